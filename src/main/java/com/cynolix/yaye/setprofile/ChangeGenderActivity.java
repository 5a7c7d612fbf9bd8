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
import com.cynolix.yaye.utils.YayePrefrences;

public class ChangeGenderActivity extends BaseActivity {

	private TextView maleGender;
	private TextView femaleGender;
	private TextView headerText;
	private YayePrefrences prefrences;

	public void nextTask(View v) {

		switch (v.getId()) {

		case R.id.female_gender:
			prefrences.setGender("Female");
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.male_gender:
			prefrences.setGender("Male");
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.home_login_btn:
			onBackPressed();
			break;

		default:
			break;
		}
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

		headerText = (TextView) findViewById(R.id.headerText);
		headerText.setVisibility(View.GONE);
		maleGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.elipse_selector));
		femaleGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.elipse_selector));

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
