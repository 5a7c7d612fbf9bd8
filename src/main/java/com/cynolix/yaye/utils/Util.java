/*
 * Static helpers shared across the app: splitting XMPP addresses into user, room, sender and phone
 * parts, checking the login, the network, the screen and which app is in front, loading typefaces
 * and JSON assets, formatting times, and starting the profile set-up screens. The methods keep no
 * state of their own except the typeface cache that getFont fills under the class lock.
 * updateCaloriesBurntForSteps reads gender and height from YayePrefrences and writes the calories
 * back there. YayePrefrences.setStepCount calls it on each step update, so the two classes call
 * each other.
 */
package com.cynolix.yaye.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.TextView;

import com.cynolix.yaye.setprofile.SetUpMyProfileActivitiesActivity;
import com.cynolix.yaye.setprofile.SetUpMyProfileFoodActivity;
import com.cynolix.yaye.setprofile.SetUpMyProfileGenderActivity;
import com.cynolix.yaye.setprofile.SetUpMyProfileOldActivity;
import com.cynolix.yaye.setprofile.SetUpMyProfileTallActivity;
import com.cynolix.yaye.setprofile.SetUpMyProfileWeightActivity;
import com.cynolix.yaye.xmpp.XmppConnection;

public class Util {

	private static final String TAG = "Util";

	/**
	 * Asset paths of the three typefaces. Each path is also the key under which getFont caches the
	 * loaded Typeface, so a file is loaded at most once however many views use it.
	 */
	private static final String HEAVY_FONT = "fonts/AVENIR LT 85 HEAVY.TTF";
	private static final String BLOCK_FONT = "fonts/AVENIR LT 55 ROMAN.TTF";
	private static final String BOOK_FONT = "fonts/AVENIR LT 45 BOOK.TTF";

	private static final String COUNTRIES_ASSET = "countries.json";
	private static final String EXERCISES_ASSET = "exercises.json";

	/**
	 * Compared as plain text with the front activity's class name, so renaming or moving that
	 * activity makes isChatScreenInBackground return true even while the screen is shown.
	 */
	private static final String CHAT_SCREEN = "com.cynolix.yaye.groupchat.GroupChatScreenActivity";
	private static final String MESSAGE_RECEIVER = "com.cynolix.yaye.service.MessageReceiver";

	// walking speed (m/s) and stride (share of height) for the calories of steps
	private static final float WALKING_SPEED = 1.34f;
	/**
	 * Stride is this share of height: 170 cm gives 0.415 × 170 / 100 = 0.7055 m per step for a
	 * man, and 0.7021 m for a woman.
	 */
	private static final float MALE_STRIDE = 0.415f;
	private static final float FEMALE_STRIDE = 0.413f;

	/**
	 * Keyed by asset path. A failed load stores Typeface.DEFAULT, so a missing asset is tried and
	 * logged only once. It is touched only inside getFont, which holds the class lock.
	 */
	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	// "919876543210@chat.example/yaye" -> "919876543210"
	public static String getUserName(String jid) {
		int at = jid.indexOf('@');
		if (at < 0) {
			return jid;
		}
		return jid.substring(0, at);
	}

	public static String getBareJid(String jid) {
		int slash = jid.indexOf('/');
		if (slash < 0) {
			return jid;
		}
		return jid.substring(0, slash);
	}

	public static String getGroupId(String mucFrom) {
		return getUserName(mucFrom);
	}

	// a room occupant's nick is the sender's JID with resource
	public static String getGroupFrom(String mucFrom) {
		int slash = mucFrom.indexOf('/');
		if (slash < 0) {
			return mucFrom;
		}
		return getBareJid(mucFrom.substring(slash + 1));
	}

	// the national part of "<country code><mobile>", to match address-book numbers by their end
	public static String getPhoneNumber(String jid) {
		// The bare JID is taken first, then the part before '@'. Ten characters or fewer pass
		// whole; longer ones keep the last ten, so '919876543210' becomes '9876543210'.
		String number = getUserName(getBareJid(jid));
		if (number.length() > 10) {
			number = number.substring(number.length() - 10);
		}
		return number;
	}

	// the server keeps text HTML-escaped
	public static String decodeMessage(String s) {
		return StringEscapeUtils.unescapeHtml(s);
	}

	public static String encodeString(String s) {
		return StringEscapeUtils.escapeHtml(s);
	}

	// when not logged in, MessageReceiver connects and logs in again
	public static boolean validateConnection(Context context) {
		// Returns true only when a connection exists and is both connected and authenticated.
		// Otherwise the service is asked to start and false comes back at once. startService does
		// not wait for the login, so a caller that gets false has to try again later.
		XMPPConnection connection = XmppConnection.getInstance().getConnection();
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			return true;
		}
		Intent intent = new Intent();
		intent.setClassName(context, MESSAGE_RECEIVER);
		context.startService(intent);
		return false;
	}

	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static ComponentName getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is asked for. A null or empty list yields null, and each caller
		// below maps that to its own answer.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0).topActivity;
	}

	public static boolean isApplicationBroughtToBackground(Context context) {
		ComponentName top = getTopActivity(context);
		return top != null && !top.getPackageName().equals(context.getPackageName());
	}

	public static boolean isChatScreenInBackground(Context context) {
		ComponentName top = getTopActivity(context);
		// An unknown front activity counts as in background (true), the opposite choice to
		// isApplicationBroughtToBackground, which returns false then.
		return top == null || !CHAT_SCREEN.equals(top.getClassName());
	}

	public static boolean isPhoneConactAppIsUp(Context context) {
		ComponentName top = getTopActivity(context);
		if (top == null) {
			return false;
		}
		// Finds the app that would open the contacts list by default and compares its package with
		// the front activity's. Returns false when nothing resolves or the front activity is
		// unknown.
		Intent contacts = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
		ResolveInfo info = context.getPackageManager().resolveActivity(contacts,
				PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null
				&& top.getPackageName().equals(info.activityInfo.packageName);
	}

	public static boolean isScreenOn(Context context) {
		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return manager.isScreenOn();
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isFacebookInstalled(Context context) {
		return isInstalled(context, "com.facebook.katana");
	}

	public static boolean isInstagramInstalled(Context context) {
		return isInstalled(context, "com.instagram.android");
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	// the default font when the asset is not in the package
	private static synchronized Typeface getFont(Context context, String asset) {
		// static synchronized takes the Util class lock, so lookup and insert cannot interleave
		// and two threads never both create the same typeface.
		Typeface typeface = fonts.get(asset);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), asset);
			} catch (RuntimeException e) {
				Log.w(TAG, "font asset missing: " + asset);
				typeface = Typeface.DEFAULT;
			}
			fonts.put(asset, typeface);
		}
		return typeface;
	}

	public static void setHeavyFont(TextView textView, Context context) {
		textView.setTypeface(getFont(context, HEAVY_FONT));
	}

	public static void setBlockFont(TextView textView, Context context) {
		textView.setTypeface(getFont(context, BLOCK_FONT));
	}

	public static void setBookFont(TextView textView, Context context) {
		textView.setTypeface(getFont(context, BOOK_FONT));
	}

	public static String convertToString(InputStream inputStream) throws Exception {
		// Decodes as UTF-8 and joins lines with nothing between them, because readLine strips line
		// terminators: 'a\nb' becomes 'ab'. The stream is left open for the caller to close.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		return builder.toString();
	}

	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		// Copies in 8192-byte chunks until read returns -1. Neither stream is flushed or closed
		// here.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, count);
		}
	}

	// initials for a placeholder picture: "John Doe" -> "JD"
	public static String getName(String fullName) {
		if (fullName == null) {
			return "";
		}
		// Trimming first keeps leading spaces from making an empty first word, and an all-blank
		// name returns ''. One word gives one letter; more words give the first and last initials,
		// so 'Ann Marie Lee' becomes 'AL'. Case is kept, so 'john doe' gives 'jd'.
		String[] words = fullName.trim().split("\\s+");
		String first = words[0];
		if (first.length() == 0) {
			return "";
		}
		String initials = first.substring(0, 1);
		if (words.length > 1) {
			initials += words[words.length - 1].substring(0, 1);
		}
		return initials;
	}

	/**
	 * Ticks in a reloaded contact list the contacts ticked in the one it
	 * replaces (matched by number) and returns how many are ticked.
	 */
	public static int keepChecked(JSONArray old, JSONArray fresh) {
		int checked = 0;
		try {
			// Each fresh entry is compared with every old one, so the work grows as the product of
			// the two lengths. The break stops at the first ticked match, so an entry is counted
			// once. Unmatched fresh entries keep whatever 'checked' they had and are not counted.
			for (int k = 0; k < fresh.length(); k++) {
				JSONObject f = fresh.getJSONObject(k);
				for (int n = 0; n < old.length(); n++) {
					JSONObject o = old.getJSONObject(n);
					if (o.optBoolean("checked")
							&& o.getString("CONTACTS_NUMBER").equals(
									f.getString("CONTACTS_NUMBER"))) {
						f.put("checked", true);
						checked++;
						break;
					}
				}
			}
		} catch (JSONException e) {
			// An entry missing CONTACTS_NUMBER makes getString throw, which ends both loops. Ticks
			// already set stay, and the count so far is returned.
			e.printStackTrace();
		}
		return checked;
	}

	public static String getRequiredNumber(String rawPhone) {
		// Keeps digits only, then strips leading zeros: '(0) 98765-43210' becomes '09876543210',
		// then '9876543210'. Zeros after the first non-zero digit stay, and an all-zero or
		// digit-free input gives ''.
		String digits = rawPhone.replaceAll("[^0-9]", "");
		return digits.replaceFirst("^0+", "");
	}

	public static boolean validateString(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetterOrDigit(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static String parseNullString(String s) {
		if (s == null || s.equals("null")) {
			return "";
		}
		return s;
	}

	public static String parseEmptyString(String s) {
		if (s == null || s.equals("null") || s.equals("")) {
			return "0";
		}
		return s;
	}

	public static int getRandomNumber(int min, int max) {
		// Both ends are included: (5, 10) is 5 + nextInt(6), one of 5 to 10. If max is below min,
		// or the span overflows int, the bound becomes zero or negative and nextInt throws
		// IllegalArgumentException.
		return min + new Random().nextInt(max - min + 1);
	}

	public static String getGroupMessageString(String fromName, String groupName) {
		return fromName + " @ " + groupName;
	}

	// the exercise duration wheel: item i is i*5 minutes
	public static String[] getDurationArray() {
		String[] durations = new String[61];
		for (int i = 0; i < durations.length; i++) {
			durations[i] = (i * 5) + " min";
		}
		return durations;
	}

	public static long getTimeZoneMilies() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	public static long getStartOfDay_() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	// a STEPS_TABLE date
	public static long getDateToMilliSeconds(String date) throws ParseException {
		// The month comes first, and the result is local midnight. The parser is lenient by
		// default, so an out-of-range month or day rolls over into a later date instead of
		// throwing.
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date).getTime();
	}

	// weeks run Monday to Sunday
	public static long getMilliTillWeekEnd() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getStartOfDay_());
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so on a Wednesday (4) this is (2 - 4 +
		// 7) % 7 = 5, and on a Sunday it is 1. On a Monday it is 0, which is moved to 7 so the
		// week ends at next Monday's midnight, not today's.
		int daysToMonday = (Calendar.MONDAY - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		if (daysToMonday == 0) {
			daysToMonday = 7;
		}
		calendar.add(Calendar.DAY_OF_MONTH, daysToMonday);
		return calendar.getTimeInMillis();
	}

	public static String getTime(int minutes) {
		int hours = minutes / 60;
		int rest = minutes % 60;
		if (hours > 0) {
			return hours + "h " + rest + "m";
		}
		return rest + "m";
	}

	public static String getYesOrToday(long time) {
		long today = getStartOfDay_();
		if (time >= today) {
			return "Today";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(today);
		// Stepping back one calendar day instead of 24 hours keeps 'Yesterday' right when a
		// daylight-saving change makes that day 23 or 25 hours long.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= calendar.getTimeInMillis()) {
			return "Yesterday";
		}
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(time);
	}

	private static JSONObject loadJSONAsset(Context context, String asset) {
		try {
			InputStream inputStream = context.getAssets().open(asset);
			String json = convertToString(inputStream);
			inputStream.close();
			return new JSONObject(json);
		} catch (Exception e) {
			// Any failure, from a missing asset to malformed JSON, is logged and gives an empty
			// object, so callers see no entries rather than an exception.
			Log.e(TAG, "cannot read asset " + asset, e);
			return new JSONObject();
		}
	}

	// {country name: dial code}
	public static JSONObject loadJSONobjectOfCountriesWithCountryName(Context context) {
		return loadJSONAsset(context, COUNTRIES_ASSET);
	}

	public static JSONObject loadJSONobjectOfExercises(Context context) {
		return loadJSONAsset(context, EXERCISES_ASSET);
	}

	// the walking time of the steps, costed as in Calculations
	public static void updateCaloriesBurntForSteps(Context context, int steps) {
		YayePrefrences prefrences = YayePrefrences.getInstance(context);
		// Case is ignored, and any other value, the 'N/A' default included, takes the male stride.
		float stride = "Female".equalsIgnoreCase(prefrences.getGender()) ? FEMALE_STRIDE : MALE_STRIDE;
		// Negative counts count as 0, and height is divided by 100; with the default height of 0
		// the distance is 0. For example, 10000 steps, male, 170 cm gives 10000 × 0.415 × 170 /
		// 100 = 7055 m, and 7055 / 1.34 ≈ 5265 s of walking.
		float metres = Math.max(steps, 0) * stride * prefrences.getTall() / 100f;
		float seconds = metres / WALKING_SPEED;
		// Replaces the stored calories rather than adding to them, so each call reflects the full
		// step count passed in.
		prefrences.setCalories(Calculations.getCaloriesBurnForDuration(seconds, "Walking", context));
	}

	public static boolean userImageExsists(String userName) {
		return new File(PhotoUtils.getUserThumbUriPath(userName)).exists();
	}

	public static boolean userBigImageExsists(String userName) {
		return new File(PhotoUtils.getUserImageUriPath(userName)).exists();
	}

	// isAdmin leads on to the group set-up, else to the congratulations
	public static void GoToActivityCount(Activity activity, boolean isAdmin) {
		Intent intent = new Intent(activity, SetUpMyProfileActivitiesActivity.class);
		intent.putExtra("isAdmin", isAdmin);
		activity.startActivity(intent);
	}

	public static void GoToFoodCount(Activity activity) {
		activity.startActivity(new Intent(activity, SetUpMyProfileFoodActivity.class));
	}

	// the body profile wizard stays out of the back stack: the weight screen's finish returns to where it began
	private static void goToWizardStep(Activity activity, Class<?> step) {
		Intent intent = new Intent(activity, step);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
	}

	public static void GoToSetProfileGenderActivity(Activity activity) {
		goToWizardStep(activity, SetUpMyProfileGenderActivity.class);
	}

	public static void GoToSetProfileOldActivity(Activity activity) {
		goToWizardStep(activity, SetUpMyProfileOldActivity.class);
	}

	public static void GoToSetProfileTallActivity(Activity activity) {
		goToWizardStep(activity, SetUpMyProfileTallActivity.class);
	}

	public static void GoToSetProfileWeightActivity(Activity activity) {
		goToWizardStep(activity, SetUpMyProfileWeightActivity.class);
	}
}
