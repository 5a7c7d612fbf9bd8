/*
 * Runs the SMS-code step of registration. The user types a six-digit code into six one-digit
 * fields; the code is checked against the random number in preferences, and on a match a
 * registration request is posted to the server. Focus moves between the fields through the
 * TextWatcher callbacks and a back-key broadcast, and an "ACTION_VERIFICATION" broadcast triggers
 * the same request without typing. onHttpResponse stores the reply's invite and goal data, starts
 * background work, opens a profile screen and finishes. On first entry a countdown of about a
 * minute runs before the keyboard appears, and preference flags remember that across launches.
 */
package com.cynolix.yaye.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsee.Appsee;
import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.RegisterUserAction;
import com.cynolix.yaye.contact.LoadPhoneContacts;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.http.SendSms;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.setprofile.SetProfile;
import com.cynolix.yaye.setprofile.SetProfileAdmin;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.BackKeyEdit;
import com.cynolix.yaye.xmpp.FetchMyImage;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCodeActivity extends BaseActivity implements AsyncTaskListener, TextWatcher {

	/**
	 * The six digit fields, read in order 1 to 6 and joined into the code by validate and
	 * afterTextChanged.
	 */
	private BackKeyEdit confirm_code_code1;

	private BackKeyEdit confirm_code_code2;

	private BackKeyEdit confirm_code_code3;

	private BackKeyEdit confirm_code_code4;

	private BackKeyEdit confirm_code_code5;

	private BackKeyEdit confirm_code_code6;

	/**
	 * These four labels are only given fonts in onCreate.
	 */
	private TextView confirm_code_text1;

	private TextView confirm_code_text2;

	private TextView confirm_code_text3;

	private TextView confirm_code_text4;

	/**
	 * Reloaded from R.anim.bounce each time it plays on validationBar after a failed check or
	 * request error.
	 */
	private Animation animBounce;

	private LinearLayout validationBar;

	/**
	 * Passed to PostCall and checked in onHttpResponse to route the reply; it is the only page id
	 * this activity uses.
	 */
	private static final int REGISTER_PAGEID = 0;

	private String TAG;

	/**
	 * Set from the server's "isInvited" field; it picks SetProfile when true, SetProfileAdmin when
	 * false.
	 */
	private boolean isInvited;

	/**
	 * Assigned near the end of onCreate; onConfirmClick, onResendClick, validate and the
	 * verification receiver all read the phone number and code through it.
	 */
	private YayePrefrences prefrences;
	/**
	 * Holds the countdown bar; visible only while the first-run countdown is running.
	 */
	private LinearLayout confirm_layout;
	private ProgressBar wait_progressbar;

	/**
	 * Click-handler form used from the layout; it delegates so both paths set the same preference
	 * flag.
	 */
	public void onBackPressed(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// finish() from the superclass does not stop this method, so the flag below is still
		// written as the screen closes.
		super.onBackPressed();
		(YayePrefrences.getInstance(ConfirmCodeActivity.this)).setAutoVerifiedBackPressed(true);
	}

	/**
	 * Tags the AUTHENTICATION event with JOIN_FROM_INVITE set to "Yes" when the flag is true and
	 * "No" otherwise.
	 */
	private void localiticsAuth(boolean param_isInvitiom) {

		String invited = "No";
		if (param_isInvitiom) {
			invited = "Yes";
		}

		Map<String, String> values_verify = new HashMap<String, String>();

		values_verify.put(Constants.LocalaticsEventsAttributes.JOIN_FROM_INVITE, invited);

		Localytics.tagEvent(Constants.LocalaticsEvents.AUTHENTICATION, values_verify);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getName();

		setContentView(R.layout.confirm_code);

		RegisterUserAction.addAction(this);
		confirm_layout = (LinearLayout) findViewById(R.id.confirm_layout);
		wait_progressbar = (ProgressBar) findViewById(R.id.wait_progressbar);
		// The bar runs 0 to 60 and the thread below adds one per second.
		wait_progressbar.setMax(pBarMax);
		(YayePrefrences.getInstance(ConfirmCodeActivity.this)).setVerifing(true);

		confirm_code_code1 = (BackKeyEdit) this.findViewById(R.id.confirm_code_code1);
		confirm_code_code2 = (BackKeyEdit) this.findViewById(R.id.confirm_code_code2);
		confirm_code_code3 = (BackKeyEdit) this.findViewById(R.id.confirm_code_code3);
		confirm_code_code4 = (BackKeyEdit) this.findViewById(R.id.confirm_code_code4);
		confirm_code_code5 = (BackKeyEdit) this.findViewById(R.id.confirm_code_code5);
		confirm_code_code6 = (BackKeyEdit) this.findViewById(R.id.confirm_code_code6);
		// isSmsVerifing is false only until a countdown completes or the else branch runs, so
		// later openings skip the wait and show the keyboard at once.
		if (!(YayePrefrences.getInstance(ConfirmCodeActivity.this)).isSmsVerifing()) {
			confirm_layout.setVisibility(View.VISIBLE);
			// Background countdown: the loop writes progress, then posts the UI changes to the
			// main thread with runOnUiThread. If interrupted, it exits without hiding the layout
			// or setting the flag.
			Thread pBarThread = new Thread() {
				public void run() {
					try {
						// The condition is <=, so progress 0 through 60 is shown, 61 updates one
						// second apart; it leaves once progress reaches 61.
						while (progress <= pBarMax) {
							wait_progressbar.setProgress(progress);
							sleep(1000);
							progress++;
						}
						// Views may only be changed on the main thread, so hiding the bar, setting
						// the flag and raising the keyboard are posted there.
						runOnUiThread(new Runnable() {
							public void run() {
								confirm_layout.setVisibility(View.GONE);
								(YayePrefrences.getInstance(ConfirmCodeActivity.this)).setSmsVerifing(true);
								ViewUtil.showKeyBord(confirm_code_code1, ConfirmCodeActivity.this);
							}
						});

					} catch (InterruptedException e) {
						// interrupted
					}
				}
			};
			// start thread
			pBarThread.start();
		} else {
			confirm_layout.setVisibility(View.GONE);
			(YayePrefrences.getInstance(ConfirmCodeActivity.this)).setSmsVerifing(true);
			// Forces the soft keyboard open at once, since no countdown will raise it.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			confirm_code_code1.requestFocus();

		}

		confirm_code_text1 = (TextView) this.findViewById(R.id.confirm_code_text1);
		confirm_code_text2 = (TextView) this.findViewById(R.id.confirm_code_text2);
		confirm_code_text3 = (TextView) this.findViewById(R.id.confirm_code_text3);
		confirm_code_text4 = (TextView) this.findViewById(R.id.confirm_code_text4);
		validationBar = (LinearLayout) this.findViewById(R.id.validationBar);

		// Set fonts
		Util.setBlockFont(confirm_code_text1, this);
		Util.setHeavyFont(confirm_code_text2, this);
		Util.setBlockFont(confirm_code_text3, this);
		Util.setBlockFont(confirm_code_text4, this);
			
		// The activity is one shared watcher for all six fields; beforelength and afterlength
		// carry state between its callbacks.
		addTextChangeListener();
		prefrences = (YayePrefrences.getInstance(ConfirmCodeActivity.this));
		// Both receivers registered here are unregistered in onDestroy; the two calls must stay
		// paired.
		registerReceivers();

	}

	/**
	 * actionDel handles "BACK_KEY_EVENT" and actionVerification handles "ACTION_VERIFICATION".
	 */
	private void registerReceivers() {

		IntentFilter intentFilter_actionMessage = new IntentFilter("BACK_KEY_EVENT");
		registerReceiver(actionDel, intentFilter_actionMessage);
		IntentFilter intentFilter_actionVerification = new IntentFilter("ACTION_VERIFICATION");
		registerReceiver(actionVerification, intentFilter_actionVerification);

	}

	private void addTextChangeListener() {

		confirm_code_code1.addTextChangedListener(this);
		confirm_code_code2.addTextChangedListener(this);
		confirm_code_code3.addTextChangedListener(this);
		confirm_code_code4.addTextChangedListener(this);
		confirm_code_code5.addTextChangedListener(this);
		confirm_code_code6.addTextChangedListener(this);
	}

	/**
	 * Sends the registration only when validate() passes. Username, name and email all come from
	 * country code plus mobile number, and the password is the stored code as text. searchUser is
	 * an empty array here, unlike the broadcast path. The reply reaches onHttpResponse with
	 * REGISTER_PAGEID; updateGoals and submitSteps run right after execute() without waiting for
	 * it.
	 */
	public void onConfirmClick(View view) {
		if (validate()) {
			JSONArray searchUser = new JSONArray();
			JSONObject param = new JSONObject();
			try {
				param.put("type", "add");
				param.put("secret", "YOUR_SECRET");
				param.put("username", prefrences.getCountryCode() + prefrences.getMobileNumber());
				param.put("password", "" + prefrences.getRandomNumber());
				param.put("name", prefrences.getCountryCode() + prefrences.getMobileNumber());
				param.put("email", prefrences.getCountryCode() + prefrences.getMobileNumber() + "@mail.example");
				param.put("searchUser", searchUser);
				param.put("mobileNumber", prefrences.getMobileNumber());
				param.put("deviceToken", prefrences.getDeviceToken());
				param.put("deviceType", 2);
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				// getDeviceId needs the READ_PHONE_STATE permission at runtime.
				String imei = telephonyManager.getDeviceId();
				param.put("imei", imei);
				// Closed again by onHttpResponse on success or by onError on failure.
				ViewUtil.showDialog(this);
				PostCall call = new PostCall(Urls.REGISTER, param.toString(), null, ConfirmCodeActivity.this, REGISTER_PAGEID);
				call.execute();
				updateGoals();
				submitSteps();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Schedules a repeating wake-up alarm that broadcasts the weekly food-goal action. The first
	 * trigger is 100 ms before the value from Util.getMilliTillWeekEnd(), then every INTERVAL_DAY
	 * * 7. With request code 0 and flags 0 the same PendingIntent comes back for this intent each
	 * time, so a repeated call replaces the earlier alarm.
	 */
	private void updateGoals() {
		// weekly food goal update alarm
		Intent intent = new Intent("com.cynolix.yaye.groupchat.UpdateFoodGoal.weekly");
		PendingIntent alarmpendingintent = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmmanager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmmanager.setRepeating(AlarmManager.RTC_WAKEUP, Util.getMilliTillWeekEnd() - 100, AlarmManager.INTERVAL_DAY * 7, alarmpendingintent);

	}

	/**
	 * Stores today's day of the month (1 to 31) as the reset date; on the 15th it stores 15. The
	 * local variable shadows the field but reads the same singleton.
	 */
	private void submitSteps() {

		Calendar c = Calendar.getInstance();

		YayePrefrences prefrences = (YayePrefrences.getInstance(this));
		int todayDate = c.get(Calendar.DAY_OF_MONTH);
		prefrences.setResetDate(todayDate);

	}

	public void onResendClick(View view) {
		// The text sent is the same stored random number, so a resend repeats the earlier code.
		// Uri.encode escapes the joined country code and number for the query string.
		SendSms sendSms = new SendSms(Urls.SEND_SMS + "&to=" + Uri.encode(prefrences.getCountryCode() + prefrences.getMobileNumber()) + "&text=" + prefrences.getRandomNumber());
		WorkQueue workQueue = WorkQueue.getInstance();
		workQueue.execute(sendSms);
		// The toast is shown as soon as the send is queued, not after it completes.
		ViewUtil.callToast(this, "sent");
		(YayePrefrences.getInstance(ConfirmCodeActivity.this)).setResendButtonPressed(true);

	}

	/**
	 * Checks the network first, then the code. Both failures clear all six fields and bounce the
	 * bar; only the wrong-code path moves focus back to field 1. Each setText("") also fires
	 * afterTextChanged, whose shrink branch moves focus back a field.
	 */
	private boolean validate() {
		boolean valid = false;
		String s1 = confirm_code_code1.getText().toString().trim();
		String s2 = confirm_code_code2.getText().toString().trim();
		String s3 = confirm_code_code3.getText().toString().trim();
		String s4 = confirm_code_code4.getText().toString().trim();
		String s5 = confirm_code_code5.getText().toString().trim();
		String s6 = confirm_code_code6.getText().toString().trim();

		if (!Util.haveNetworkConnection(this)) {
			ViewUtil.callToast(getApplicationContext(), "No Internet Connection");
			confirm_code_code1.setText("");
			confirm_code_code2.setText("");
			confirm_code_code3.setText("");
			confirm_code_code4.setText("");
			confirm_code_code5.setText("");
			confirm_code_code6.setText("");
			animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
			validationBar.startAnimation(animBounce);
		} else if (!String.valueOf(prefrences.getRandomNumber()).equals((s1 + s2 + s3 + s4 + s5 + s6))) {
			ViewUtil.callToast(getApplicationContext(), "Enter a valid code on the sms");
			confirm_code_code1.setText("");
			confirm_code_code2.setText("");
			confirm_code_code3.setText("");
			confirm_code_code4.setText("");
			confirm_code_code5.setText("");
			confirm_code_code6.setText("");

			confirm_code_code1.requestFocus();
			animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
			validationBar.startAnimation(animBounce);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so this relies on registerReceivers having run in onCreate.
		unregisterReceiver(actionVerification);
		unregisterReceiver(actionDel);

	}

	@Override
	public void onHttpResponse(String httpResponse, int pageID) {

		// A null response is ignored. Any exception, including a missing "result" or "isInvited",
		// goes to onError, even one raised after the profile screen has been started.
		try {
			if (httpResponse != null) {

				if (pageID == REGISTER_PAGEID) {
					JSONObject jsonObject = new JSONObject(httpResponse);
					jsonObject = jsonObject.getJSONObject("result");
					isInvited = (boolean) jsonObject.getBoolean("isInvited");
					YayePrefrences prefrences = YayePrefrences.getInstance(this);
					localiticsAuth(isInvited);

					// The goal block and each of its fields are optional; only those present are
					// stored.
					if (jsonObject.has("goal")) {
						JSONObject jsonObj = jsonObject.getJSONObject("goal");
						if (jsonObj.has("foodCount")) {
							int fCount = jsonObj.getInt("foodCount");
							prefrences.setFoodCount(fCount);
						}

						if (jsonObj.has("exerciseCount")) {
							jsonObj.getInt("exerciseCount");
						}

						if (jsonObj.has("foodId")) {
							int foodId = jsonObj.getInt("foodId");
							prefrences.setFoodId(foodId);
						}
						if (jsonObj.has("foodName")) {
							String foodName = jsonObj.getString("foodName");
							prefrences.setFoodName(foodName);
						}
					}

					prefrences.setInvited(isInvited);
					// Tells other components that registration finished, before the dialog is
					// closed and the next screen opens.
					Intent registerBroadCast = new Intent();
					registerBroadCast.setAction("ACTION_USER_REGISTERED_ACTIVITY");
					sendBroadcast(registerBroadCast);
					ViewUtil.closeDialog();
					Intent service = new Intent(this, MessageReceiver.class);
					startService(service);
					Appsee.setUserId(prefrences.getCountryCode() + prefrences.getMobileNumber());

					if (isInvited) {
						Intent setProfile = new Intent(this, SetProfile.class);
						overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
						startActivity(setProfile);

					} else {
						Intent setProfile = new Intent(this, SetProfileAdmin.class);
						overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
						startActivity(setProfile);
					}
					// The old profile thumbnail is deleted before the download is queued, so the
					// file on disk comes from this account's image.
					String path = PhotoUtils.getMyProfileThumbUriPath();
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					// The image name is country code plus mobile number plus ".png".
					FetchMyImage fetchMyImage = new FetchMyImage(this, Urls.FILE_DOWNLOAD + "?type=download&mime=image&name=" + prefrences.getCountryCode()
							+ prefrences.getMobileNumber() + ".png");
					WorkQueue workQueue = WorkQueue.getInstance();
					workQueue.execute(fetchMyImage);
					loadContacts();
					// Set after the image and contact loaders are queued, just before the activity
					// finishes.
					prefrences.setRegistered(true);
					finish();

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			onError(e.getMessage(), pageID);
		}
	}

	/**
	 * Queues phone-contact loading on the shared WorkQueue instead of running it on the main
	 * thread.
	 */
	private void loadContacts() {
		LoadPhoneContacts phoneContactLoader = new LoadPhoneContacts(this);
		WorkQueue workQueue = WorkQueue.getInstance();
		workQueue.execute(phoneContactLoader);
	}

	/**
	 * Called by PostCall on failure and by the catch in onHttpResponse. It shows one fixed message
	 * whatever param_error holds, then resets the fields and bounces the bar like a failed
	 * validate.
	 */
	@Override
	public void onError(String param_error, int pageId) {
		ViewUtil.closeDialog();
		ViewUtil.callToast(this, "Server time out plese try again");
		confirm_code_code1.setText("");
		confirm_code_code2.setText("");
		confirm_code_code3.setText("");
		confirm_code_code4.setText("");
		confirm_code_code5.setText("");
		confirm_code_code6.setText("");
		animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		validationBar.startAnimation(animBounce);
	}
	
    /**
     * Length of the edited field's text before and after one change. Comparing them separates
     * typing (growth) from deletion; this works across six fields because each edit fires its
     * before and after callbacks as a pair.
     */
    int beforelength;
    int afterlength;
	// Moves focus forward as digits are typed and back on deletion; submits when all six are entered
	@Override
	public void afterTextChanged(Editable s) {
		// On growth, the joined length picks the case. If field n has focus when the code has n
		// digits, focus moves to n+1; at six digits with field 6 focused the code is submitted.
		// Example: fields 1 and 2 hold digits and 5 is typed into focused field 3, so the length
		// is 3 and focus moves to field 4. In any other pairing all six fields are cleared and the
		// whole joined code is written into field 1.
		afterlength=s.length();
		if(beforelength<afterlength)
		{
		String s1 = confirm_code_code1.getText().toString().trim();
		String s2 = confirm_code_code2.getText().toString().trim();
		String s3 = confirm_code_code3.getText().toString().trim();
		String s4 = confirm_code_code4.getText().toString().trim();
		String s5 = confirm_code_code5.getText().toString().trim();
		String s6 = confirm_code_code6.getText().toString().trim();

		String code=s1+s2+s3+s4+s5+s6;
		 
					switch (code.length()) {
					case 1:
							if (confirm_code_code1.hasFocus())
									confirm_code_code2.requestFocus();
							else{
								confirm_code_code1.setText("");
								confirm_code_code2.setText("");
								confirm_code_code3.setText("");
								confirm_code_code4.setText("");
								confirm_code_code5.setText("");
								confirm_code_code6.setText("");
					            confirm_code_code1.requestFocus();
					            confirm_code_code1.setText(code);
							}
						
						break;
	
					case 2:
							if (confirm_code_code2.hasFocus())
									confirm_code_code3.requestFocus();
							else{
								confirm_code_code1.setText("");
								confirm_code_code2.setText("");
								confirm_code_code3.setText("");
								confirm_code_code4.setText("");
								confirm_code_code5.setText("");
								confirm_code_code6.setText("");
					            confirm_code_code1.requestFocus();
					            confirm_code_code1.setText(code);
							}
						
						break;
	
					case 3:
							if (confirm_code_code3.hasFocus())
									confirm_code_code4.requestFocus();
							else{
								confirm_code_code1.setText("");
								confirm_code_code2.setText("");
								confirm_code_code3.setText("");
								confirm_code_code4.setText("");
								confirm_code_code5.setText("");
								confirm_code_code6.setText("");
					            confirm_code_code1.requestFocus();
					            confirm_code_code1.setText(code);
							}
						
						break;
	
					case 4:
							if (confirm_code_code4.hasFocus())
									confirm_code_code5.requestFocus();
							else{
								confirm_code_code1.setText("");
								confirm_code_code2.setText("");
								confirm_code_code3.setText("");
								confirm_code_code4.setText("");
								confirm_code_code5.setText("");
								confirm_code_code6.setText("");
					            confirm_code_code1.requestFocus();
					            confirm_code_code1.setText(code);
							}
						
						break;
	
					case 5:
							if (confirm_code_code5.hasFocus())
									confirm_code_code6.requestFocus();
							else{
								confirm_code_code1.setText("");
								confirm_code_code2.setText("");
								confirm_code_code3.setText("");
								confirm_code_code4.setText("");
								confirm_code_code5.setText("");
								confirm_code_code6.setText("");
					            confirm_code_code1.requestFocus();
					            confirm_code_code1.setText(code);
							}
						
						break;
					case 6:
							if (confirm_code_code6.hasFocus())
								onConfirmClick(confirm_code_code1);
							else{
								confirm_code_code1.setText("");
								confirm_code_code2.setText("");
								confirm_code_code3.setText("");
								confirm_code_code4.setText("");
								confirm_code_code5.setText("");
								confirm_code_code6.setText("");
					            confirm_code_code1.requestFocus();
					            confirm_code_code1.setText(code);
							}
						
						break;
					}
		
		}else{
			 // No growth, from a deletion or a clearing setText: focus steps back one field from
			 // fields 2 to 6, and field 1 keeps it.
			 if (confirm_code_code2.hasFocus())
				 confirm_code_code1.requestFocus();
		else if (confirm_code_code3.hasFocus())
				confirm_code_code2.requestFocus();
		else 	if (confirm_code_code4.hasFocus())
				confirm_code_code3.requestFocus();
		else 	if (confirm_code_code5.hasFocus())
				confirm_code_code4.requestFocus();
		else 	if (confirm_code_code6.hasFocus())
				confirm_code_code5.requestFocus();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
		
		// Records the edited field's length before the change for afterTextChanged to compare.
		beforelength=cs.length();

	}

	/**
	 * Required by TextWatcher; all logic is in the before and after callbacks.
	 */
	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {

	}

	/**
	 * Both the bar's maximum and the loop bound, so with one-second sleeps the countdown takes
	 * about 61 seconds.
	 */
	private final int pBarMax = 60;
	/**
	 * Written only by the countdown thread and never reset, so each activity instance counts down
	 * once.
	 */
	private int progress = 0;
	/**
	 * On a back-key broadcast, clears the field before the focused one and moves focus there; with
	 * field 4 focused, field 3 is emptied and focused. Nothing happens when field 1 or no field
	 * has focus.
	 */
	private BroadcastReceiver actionDel = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (confirm_code_code2.hasFocus()) {
				confirm_code_code1.setText("");
				confirm_code_code1.requestFocus();
			} else if (confirm_code_code3.hasFocus()) {
				confirm_code_code2.setText("");
				confirm_code_code2.requestFocus();
			} else if (confirm_code_code4.hasFocus()) {
				confirm_code_code3.setText("");
				confirm_code_code3.requestFocus();
			} else if (confirm_code_code5.hasFocus()) {
				confirm_code_code4.setText("");
				confirm_code_code4.requestFocus();

			} else if (confirm_code_code6.hasFocus()) {
				confirm_code_code5.setText("");
				confirm_code_code5.requestFocus();

			}

		}
	};

	/**
	 * Sends the same registration as onConfirmClick, but skips validate() and fills searchUser
	 * from the database's contact numbers for the user's own mobile number. The reply uses
	 * REGISTER_PAGEID, so it goes through the same onHttpResponse path. A receiver registered
	 * without a handler runs on the main thread, so this query runs there.
	 */
	private BroadcastReceiver actionVerification = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DataBase dataBase = new DataBase(ConfirmCodeActivity.this);

				JSONArray searchUser = dataBase.selectAllContactNumbers(prefrences.getMobileNumber());
				JSONObject param = new JSONObject();
				try {

					param.put("type", "add");
					param.put("secret", "YOUR_SECRET");
					param.put("username", prefrences.getCountryCode() + prefrences.getMobileNumber());
					param.put("password", "" + prefrences.getRandomNumber());
					param.put("name", prefrences.getCountryCode() + prefrences.getMobileNumber());
					param.put("email", prefrences.getCountryCode() + prefrences.getMobileNumber() + "@mail.example");
					param.put("searchUser", searchUser);
					param.put("mobileNumber", prefrences.getMobileNumber());
					param.put("deviceToken", prefrences.getDeviceToken());
					param.put("deviceType", 2);

					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String imei = telephonyManager.getDeviceId();
					param.put("imei", imei);
					ViewUtil.showDialog(ConfirmCodeActivity.this);

					PostCall call = new PostCall(Urls.REGISTER, param.toString(), null, ConfirmCodeActivity.this, REGISTER_PAGEID);
					call.execute();
					updateGoals();
					submitSteps();
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
	};

}
