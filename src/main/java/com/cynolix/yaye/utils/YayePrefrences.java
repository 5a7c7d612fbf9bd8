/*
 * A single process-wide instance reads and writes the app's stored values. Each setter writes one
 * key through its own editor and apply(), which updates the in-memory values at once and saves to
 * disk in the background, so a getter called right after sees the new value. Defaults differ per
 * key: several texts fall back to 'N/A' or '0', some numbers to -1, and four switches to true, so
 * a caller has to know which default a key returns. setStepCount alone has a side effect: it has
 * Util recompute calories, which Util writes back here with setCalories.
 */
package com.cynolix.yaye.utils;

import java.security.SecureRandom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and state, kept in one SharedPreferences file.
 * One key per getter/setter pair.
 */
public final class YayePrefrences {

	/**
	 * Name of the preferences file. A different name opens a different, empty file, leaving
	 * everything stored under this one behind.
	 */
	private static final String FILE_NAME = "YayePrefrences";

	/**
	 * Made once per process by getInstance, and only read or written while holding its class lock.
	 */
	private static YayePrefrences instance;

	/**
	 * Every getter and setter goes through this one object, so all callers share one in-memory
	 * view of the file.
	 */
	private final SharedPreferences preferences;

	private YayePrefrences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized YayePrefrences getInstance(Context context) {
		if (instance == null) {
			// The application context lives as long as the singleton, so no activity or service is
			// held after it ends. The context passed on later calls is ignored.
			instance = new YayePrefrences(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The six-digit code sent by SMS, which is also the XMPP password: made
	 * on first use and kept from then on.
	 */
	public synchronized int getRandomNumber() {
		// 0 marks a code not yet made; this works because a made code is never 0.
		int code = preferences.getInt("randomNumber", 0);
		if (code == 0) {
			// nextInt(900000) gives 0 to 899999, so the code is always six digits, 100000 to
			// 999999. apply() updates the in-memory value at once, and synchronized on the
			// singleton keeps two first calls from making and storing two different codes.
			code = 100000 + new SecureRandom().nextInt(900000);
			preferences.edit().putInt("randomNumber", code).apply();
		}
		return code;
	}

	public int getActivityCount() {
		// activityCount and activityCountFor3 are separate int keys, both 0 when never set.
		return preferences.getInt("activityCount", 0);
	}

	public void setActivityCount(int activityCount) {
		preferences.edit().putInt("activityCount", activityCount).apply();
	}

	public int getActivityCountFor3() {
		return preferences.getInt("activityCountFor3", 0);
	}

	public void setActivityCountFor3(int activityCountFor3) {
		preferences.edit().putInt("activityCountFor3", activityCountFor3).apply();
	}

	public String getAge() {
		// An unset age reads 'N/A', a display text, so Integer.parseInt on it throws
		// NumberFormatException. The same holds for the other 'N/A' defaults.
		return preferences.getString("age", "N/A");
	}

	public void setAge(String age) {
		preferences.edit().putString("age", age).apply();
	}

	public void setAutoVerifiedBackPressed(boolean autoVerifiedBackPressed) {
		// Setter only in this class, like several flags below: the value is written, but no getter
		// here reads it.
		preferences.edit().putBoolean("autoVerifiedBackPressed", autoVerifiedBackPressed).apply();
	}

	/**
	 * A float, 0 by default. Util.updateCaloriesBurntForSteps rewrites it whole each time the step
	 * count is saved.
	 */
	public float getCalories() {
		return preferences.getFloat("calories", 0f);
	}

	public void setCalories(float calories) {
		preferences.edit().putFloat("calories", calories).apply();
	}

	public void setConnected(boolean connected) {
		preferences.edit().putBoolean("connected", connected).apply();
	}

	/**
	 * Empty text when no country has been chosen.
	 */
	public String getCountryCode() {
		return preferences.getString("countryCode", "");
	}

	public void setCountryCode(String countryCode) {
		preferences.edit().putString("countryCode", countryCode).apply();
	}

	/**
	 * Stored as text but defaults to '0', so parsing an unset value gives 0 instead of throwing.
	 */
	public String getCurrentExercises() {
		return preferences.getString("currentExercises", "0");
	}

	public void setCurrentExercises(String currentExercises) {
		preferences.edit().putString("currentExercises", currentExercises).apply();
	}

	public String getCurrentFoodCount() {
		return preferences.getString("currentFoodCount", "0");
	}

	public void setCurrentFoodCount(String currentFoodCount) {
		preferences.edit().putString("currentFoodCount", currentFoodCount).apply();
	}

	public int getCurrentGoals() {
		return preferences.getInt("currentGoals", 0);
	}

	public void setCurrentGoals(int currentGoals) {
		preferences.edit().putInt("currentGoals", currentGoals).apply();
	}

	/**
	 * This class has no setter for the key, so it returns '' unless the file already holds a
	 * value.
	 */
	public String getDeviceToken() {
		return preferences.getString("deviceToken", "");
	}

	public String getEmailOptional() {
		return preferences.getString("emailOptional", "");
	}

	public void setEmailOptional(String emailOptional) {
		preferences.edit().putString("emailOptional", emailOptional).apply();
	}

	public void setExerciseProfile(boolean exerciseProfile) {
		preferences.edit().putBoolean("exerciseProfile", exerciseProfile).apply();
	}

	public boolean isFirstTimeJoined() {
		return preferences.getBoolean("firstTimeJoined", false);
	}

	public void setFirstTimeJoined(boolean firstTimeJoined) {
		preferences.edit().putBoolean("firstTimeJoined", firstTimeJoined).apply();
	}

	/**
	 * Defaults to true, so it is on until turned off, unlike most switches here, which default to
	 * false.
	 */
	public boolean isFoodChallenge() {
		return preferences.getBoolean("foodChallenge", true);
	}

	public void setFoodChallenge(boolean foodChallenge) {
		preferences.edit().putBoolean("foodChallenge", foodChallenge).apply();
	}

	public boolean isFoodCoachSet() {
		return preferences.getBoolean("foodCoachSet", false);
	}

	public void setFoodCoachSet(boolean foodCoachSet) {
		preferences.edit().putBoolean("foodCoachSet", foodCoachSet).apply();
	}

	public int getFoodCount() {
		return preferences.getInt("foodCount", 0);
	}

	public void setFoodCount(int foodCount) {
		preferences.edit().putInt("foodCount", foodCount).apply();
	}

	/**
	 * -1 when never set, so it can be told apart from an id of 0.
	 */
	public int getFoodId() {
		return preferences.getInt("foodId", -1);
	}

	public void setFoodId(int foodId) {
		preferences.edit().putInt("foodId", foodId).apply();
	}

	public String getFoodName() {
		return preferences.getString("foodName", "");
	}

	public void setFoodName(String foodName) {
		preferences.edit().putString("foodName", foodName).apply();
	}

	public String getForSquareId() {
		return preferences.getString("forSquareId", "");
	}

	public void setForSquareId(String forSquareId) {
		preferences.edit().putString("forSquareId", forSquareId).apply();
	}

	public boolean isFromGallery() {
		return preferences.getBoolean("fromGallery", false);
	}

	public void setFromGallery(boolean fromGallery) {
		preferences.edit().putBoolean("fromGallery", fromGallery).apply();
	}

	/**
	 * Util compares this with 'Female', ignoring case; the 'N/A' default and any other text give
	 * the male stride.
	 */
	public String getGender() {
		return preferences.getString("gender", "N/A");
	}

	public void setGender(String gender) {
		preferences.edit().putString("gender", gender).apply();
	}

	public boolean isGenderAdded() {
		return preferences.getBoolean("genderAdded", false);
	}

	public void setGenderAdded(boolean genderAdded) {
		preferences.edit().putBoolean("genderAdded", genderAdded).apply();
	}

	/**
	 * Both group switches default to true.
	 */
	public boolean isGroupInvite() {
		return preferences.getBoolean("groupInvite", true);
	}

	public void setGroupInvite(boolean groupInvite) {
		preferences.edit().putBoolean("groupInvite", groupInvite).apply();
	}

	public boolean isGroupMessage() {
		return preferences.getBoolean("groupMessage", true);
	}

	public void setGroupMessage(boolean groupMessage) {
		preferences.edit().putBoolean("groupMessage", groupMessage).apply();
	}

	/**
	 * Defaults to false, so this reads as not installed until setInstalled(true) is called.
	 */
	public boolean isInstalled() {
		return preferences.getBoolean("installed", false);
	}

	public void setInstalled(boolean installed) {
		preferences.edit().putBoolean("installed", installed).apply();
	}

	public void setInvited(boolean invited) {
		preferences.edit().putBoolean("invited", invited).apply();
	}

	/**
	 * Stored under the key 'facebookPressed', which is spelled differently from the method name.
	 */
	public void setISFACEBOOKPRESSED(boolean pressed) {
		preferences.edit().putBoolean("facebookPressed", pressed).apply();
	}

	public String getLastLocation() {
		return preferences.getString("lastLocation", "");
	}

	public void setLastLocation(String lastLocation) {
		preferences.edit().putString("lastLocation", lastLocation).apply();
	}

	/**
	 * Empty text when no step date has been stored.
	 */
	public String getLastStepDate() {
		return preferences.getString("lastStepDate", "");
	}

	public void setLastStepDate(String lastStepDate) {
		preferences.edit().putString("lastStepDate", lastStepDate).apply();
	}

	public boolean isLocationCoachSet() {
		return preferences.getBoolean("locationCoachSet", false);
	}

	public void setLocationCoachSet(boolean locationCoachSet) {
		preferences.edit().putBoolean("locationCoachSet", locationCoachSet).apply();
	}

	public int getMessageCount() {
		return preferences.getInt("messageCount", 0);
	}

	public void setMessageCount(int messageCount) {
		preferences.edit().putInt("messageCount", messageCount).apply();
	}

	public boolean getMessageIncrement() {
		return preferences.getBoolean("messageIncrement", false);
	}

	public void setMessageIncrement(boolean messageIncrement) {
		preferences.edit().putBoolean("messageIncrement", messageIncrement).apply();
	}

	public void setMessageReceived(boolean messageReceived) {
		preferences.edit().putBoolean("messageReceived", messageReceived).apply();
	}

	public String getMobileNumber() {
		return preferences.getString("mobileNumber", "");
	}

	public void setMobileNumber(String mobileNumber) {
		preferences.edit().putString("mobileNumber", mobileNumber).apply();
	}

	public String getMyExerciseProgram() {
		return preferences.getString("myExerciseProgram", "");
	}

	public void setMyExerciseProgram(String myExerciseProgram) {
		preferences.edit().putString("myExerciseProgram", myExerciseProgram).apply();
	}

	public String getMyFoodProgram() {
		return preferences.getString("myFoodProgram", "");
	}

	public void setMyFoodProgram(String myFoodProgram) {
		preferences.edit().putString("myFoodProgram", myFoodProgram).apply();
	}

	public String getNickName() {
		return preferences.getString("nickName", "");
	}

	public void setNickName(String nickName) {
		preferences.edit().putString("nickName", nickName).apply();
	}

	public String getOfflineLastId() {
		return preferences.getString("offlineLastId", "");
	}

	public void setOfflineLastId(String offlineLastId) {
		preferences.edit().putString("offlineLastId", offlineLastId).apply();
	}

	public void setProfileAdded(boolean profileAdded) {
		preferences.edit().putBoolean("profileAdded", profileAdded).apply();
	}

	public boolean isRegistered() {
		return preferences.getBoolean("registered", false);
	}

	public void setRegistered(boolean registered) {
		preferences.edit().putBoolean("registered", registered).apply();
	}

	public void setResendButtonPressed(boolean resendButtonPressed) {
		preferences.edit().putBoolean("resendButtonPressed", resendButtonPressed).apply();
	}

	public int getResetDate() {
		return preferences.getInt("resetDate", 0);
	}

	public void setResetDate(int resetDate) {
		preferences.edit().putInt("resetDate", resetDate).apply();
	}

	/**
	 * -1 when nothing is stored, so it cannot be confused with a real count of 0. A long holds
	 * totals beyond the int range.
	 */
	public long getSamsungStepCount() {
		return preferences.getLong("samsungStepCount", -1);
	}

	public void setSamsungStepCount(long samsungStepCount) {
		preferences.edit().putLong("samsungStepCount", samsungStepCount).apply();
	}

	public long getSamsungStepCountRestart() {
		return preferences.getLong("samsungStepCountRestart", -1);
	}

	public void setSamsungStepCountRestart(long samsungStepCountRestart) {
		preferences.edit().putLong("samsungStepCountRestart", samsungStepCountRestart).apply();
	}

	public void setScreenId(String screenId) {
		preferences.edit().putString("screenId", screenId).apply();
	}

	/**
	 * -1 when never set, so it cannot be mistaken for 0.
	 */
	public int getSelectedCountry() {
		return preferences.getInt("selectedCountry", -1);
	}

	public void setSelectedCountry(int selectedCountry) {
		preferences.edit().putInt("selectedCountry", selectedCountry).apply();
	}

	/**
	 * The flag and the id in skipGroupMembersGroupId are separate keys, so the stored id stays
	 * when the flag is cleared.
	 */
	public boolean isSkipGroupMembers() {
		return preferences.getBoolean("skipGroupMembers", false);
	}

	public void setSkipGroupMembers(boolean skipGroupMembers) {
		preferences.edit().putBoolean("skipGroupMembers", skipGroupMembers).apply();
	}

	public String getSkipGroupMembersGroupId() {
		return preferences.getString("skipGroupMembersGroupId", "");
	}

	public void setSkipGroupMembersGroupId(String skipGroupMembersGroupId) {
		preferences.edit().putString("skipGroupMembersGroupId", skipGroupMembersGroupId).apply();
	}

	public boolean isSmsVerifing() {
		return preferences.getBoolean("smsVerifing", false);
	}

	public void setSmsVerifing(boolean smsVerifing) {
		preferences.edit().putBoolean("smsVerifing", smsVerifing).apply();
	}

	/**
	 * Defaults to the text '0', so Integer.parseInt on an unset count gives 0.
	 */
	public String getStepCount() {
		return preferences.getString("stepCount", "0");
	}

	/**
	 * The text is saved before it is parsed, so it must be a plain decimal integer; otherwise
	 * parseInt throws NumberFormatException after the save and the calories stay as they were.
	 * context is only passed on to Util, which fetches this same instance again through
	 * getInstance. That call writes calories, not steps, so there is no loop.
	 */
	public void setStepCount(String stepCount, Context context) {
		preferences.edit().putString("stepCount", stepCount).apply();
		// keeps today's calories in step with today's steps
		Util.updateCaloriesBurntForSteps(context, Integer.parseInt(stepCount));
	}

	/**
	 * Height as an int, 0 by default. Util divides it by 100 for the stride, so 0 makes every step
	 * count as no distance.
	 */
	public int getTall() {
		return preferences.getInt("tall", 0);
	}

	public void setTall(int tall) {
		preferences.edit().putInt("tall", tall).apply();
	}

	/**
	 * A separate display text with an 'N/A' default. setTall does not update it, so the two keys
	 * can differ unless both are set.
	 */
	public String getTallShow() {
		return preferences.getString("tallShow", "N/A");
	}

	public void setTallShow(String tallShow) {
		preferences.edit().putString("tallShow", tallShow).apply();
	}

	public boolean isTenThousandDone() {
		return preferences.getBoolean("tenThousandDone", false);
	}

	public void setTenThousandDone(boolean tenThousandDone) {
		preferences.edit().putBoolean("tenThousandDone", tenThousandDone).apply();
	}

	// the confirm-code screen was reached (a code is awaited); kept apart from
	// smsVerifing, which ConfirmCodeActivity tests right after writing this
	public void setVerifing(boolean verifing) {
		preferences.edit().putBoolean("verifing", verifing).apply();
	}

	public boolean isVerifing() {
		return preferences.getBoolean("verifing", false);
	}

	/**
	 * Like tall, an int with default 0, kept apart from weightShow, whose default is 'N/A'.
	 */
	public int getWeight() {
		return preferences.getInt("weight", 0);
	}

	public void setWeight(int weight) {
		preferences.edit().putInt("weight", weight).apply();
	}

	public String getWeightShow() {
		return preferences.getString("weightShow", "N/A");
	}

	public void setWeightShow(String weightShow) {
		preferences.edit().putString("weightShow", weightShow).apply();
	}

	/**
	 * Another switch that defaults to true.
	 */
	public boolean isWhistel() {
		return preferences.getBoolean("whistel", true);
	}

	public void setWhistel(boolean whistel) {
		preferences.edit().putBoolean("whistel", whistel).apply();
	}

	/**
	 * There is one flag per weekday, each under its own key and false until set. Nothing in this
	 * class resets them.
	 */
	public boolean isMonStep() {
		return preferences.getBoolean("monStep", false);
	}

	public void setMonStep(boolean monStep) {
		preferences.edit().putBoolean("monStep", monStep).apply();
	}

	public boolean isTueStep() {
		return preferences.getBoolean("tueStep", false);
	}

	public void setTueStep(boolean tueStep) {
		preferences.edit().putBoolean("tueStep", tueStep).apply();
	}

	public boolean isWedStep() {
		return preferences.getBoolean("wedStep", false);
	}

	public void setWedStep(boolean wedStep) {
		preferences.edit().putBoolean("wedStep", wedStep).apply();
	}

	public boolean isThuStep() {
		return preferences.getBoolean("thuStep", false);
	}

	public void setThuStep(boolean thuStep) {
		preferences.edit().putBoolean("thuStep", thuStep).apply();
	}

	public boolean isFriStep() {
		return preferences.getBoolean("friStep", false);
	}

	public void setFriStep(boolean friStep) {
		preferences.edit().putBoolean("friStep", friStep).apply();
	}

	public boolean isSatStep() {
		return preferences.getBoolean("satStep", false);
	}

	public void setSatStep(boolean satStep) {
		preferences.edit().putBoolean("satStep", satStep).apply();
	}

	public boolean isSunStep() {
		return preferences.getBoolean("sunStep", false);
	}

	public void setSunStep(boolean sunStep) {
		preferences.edit().putBoolean("sunStep", sunStep).apply();
	}

	/**
	 * Each weekday's step count is an int under its own key, and this class has setters only, no
	 * getters for them.
	 */
	public void setMonStepCount(int steps) {
		preferences.edit().putInt("monStepCount", steps).apply();
	}

	public void setTueStepCount(int steps) {
		preferences.edit().putInt("tueStepCount", steps).apply();
	}

	public void setWedStepCount(int steps) {
		preferences.edit().putInt("wedStepCount", steps).apply();
	}

	// Thursday's step archive ("Thus" is the callers' spelling); not the isThuStep flag
	public void setThusStepCount(int steps) {
		preferences.edit().putInt("thuStepCount", steps).apply();
	}

	public void setFriStepCount(int steps) {
		preferences.edit().putInt("friStepCount", steps).apply();
	}

	public void setSatStepCount(int steps) {
		preferences.edit().putInt("satStepCount", steps).apply();
	}

	public void setSunStepCount(int steps) {
		preferences.edit().putInt("sunStepCount", steps).apply();
	}
}
