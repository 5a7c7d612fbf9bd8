/*
 * Profile setup step for gender. Tapping the male or female view saves "Male" or "Female" to
 * preferences right away and moves on to the age screen with a right-to-left slide. The confirm
 * button is hidden in onCreate, and its branch relies on the two selection flags, showing a toast
 * when neither is set. The first visit marks gender as added and shows the header with one
 * selector style; later visits hide the header and use another. An "ACTION_USER_PROFILE_ACTIVITY"
 * broadcast finishes the screen.
 */
package com.cynolix.yaye.setprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProfileSetUpAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

public class SetUpMyProfileGenderActivity extends BaseActivity {

	public static final String Tag = SetUpMyProfileGenderActivity.class.getSimpleName();

	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileGenderActivity";

	private TextView maleGender;
	private TextView femaleGender;

	private boolean isMaleSelected = false;
	private boolean isFemaleSelected = false;

	/**
	 * Holds the last gender string written to preferences, "Male" or "Female"; it is null until
	 * one is chosen.
	 */
	private String selectedString = null;

	private YayePrefrences prefrences;

	private TextView headerText;

	/**
	 * Copy of the stored gender, read once in onCreate.
	 */
	private String gender;

	/**
	 * Sets exactly one of the two flags, so male and female are never both true after this call.
	 */
	private void selectedGender(boolean male) {

		if (male) {
			isMaleSelected = true;
			isFemaleSelected = false;
		} else {
			isMaleSelected = false;
			isFemaleSelected = true;
		}
	}

	public void nextTask(View v) {

		switch (v.getId()) {

		case R.id.female_gender:
			selectedString = "Female";
			prefrences.setGender(selectedString);
			Util.GoToSetProfileOldActivity(this);
            overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
			break;

		case R.id.male_gender:
			selectedString = "Male";
			prefrences.setGender(selectedString);
			Util.GoToSetProfileOldActivity(this);
            overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
			break;

		case R.id.home_login_btn:

			// Goes through onBackPressed so the slide-out-bottom transition is applied.
			onBackPressed();
			break;

		case R.id.home_learn_more_btn:

			if (isFemaleSelected || isMaleSelected) {

				// Male takes precedence if both flags were set; the outer check guarantees at
				// least one is.
				if (isMaleSelected) {

					selectedString = "Male";
				} else if (isFemaleSelected) {

					selectedString = "Female";
				}
				prefrences.setGender(selectedString);
				Util.GoToSetProfileOldActivity(this);
	            overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
			} else {

				ViewUtil.callToast(this, "Please select your gender");
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.empty, R.anim.abc_slide_out_bottom);
	}

	/**
	 * For either gender id, both views return to the plain ellipse background, and both flags are
	 * cleared for any id.
	 */
	private void buttonSelected(int selection) {

		switch (selection) {

		case R.id.female_gender:

			maleGender.setBackgroundResource(R.drawable.elipse);
			femaleGender.setBackgroundResource(R.drawable.elipse);
			break;
		case R.id.male_gender:

			maleGender.setBackgroundResource(R.drawable.elipse);
			femaleGender.setBackgroundResource(R.drawable.elipse);
			break;
		default:
			break;
		}
		isMaleSelected = false;
		isFemaleSelected = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_gender_screen);
		ProfileSetUpAction.addAction(this);
		findViewById(R.id.home_learn_more_btn).setVisibility(View.GONE);
		maleGender = (TextView) findViewById(R.id.male_gender);
		femaleGender = (TextView) findViewById(R.id.female_gender);
		prefrences = YayePrefrences.getInstance(this);
		gender = prefrences.getGender();
		
		headerText = (TextView)findViewById(R.id.headerText);
		Util.setBookFont(headerText, this);
		
		// isGenderAdded is checked before it is set, so only the first launch takes the else
		// branch; every later launch, recreations included, takes this one.
		if(prefrences.isGenderAdded()){
		
			headerText.setVisibility(View.GONE);
			maleGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.elipse_selector));
			femaleGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.elipse_selector));
			
		}else{
			prefrences.setGenderAdded(true);
			headerText.setVisibility(View.VISIBLE);
			
			maleGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.elipse_selector_));
			femaleGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.elipse_selector_));
		}
		IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilter);
	}

	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
	}
}
