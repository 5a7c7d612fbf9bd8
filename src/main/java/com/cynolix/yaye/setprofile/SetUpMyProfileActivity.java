/*
 * Entry screen of profile setup: it hides three header controls and hands off to the gender step
 * through Util when the set_up_my_profile view is tapped. Like the other setup screens, it
 * finishes itself on an "ACTION_USER_PROFILE_ACTIVITY" broadcast, registering the receiver in
 * onCreate and removing it in onDestroy.
 */
package com.cynolix.yaye.setprofile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;

public class SetUpMyProfileActivity extends Activity {

	public static final String Tag = SetUpMyProfileActivity.class.getSimpleName();

	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileActivity";

	public void nextTask(View v) {

		switch (v.getId()) {

		case R.id.set_up_my_profile:

			Util.GoToSetProfileGenderActivity(this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_screen);

		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);

		IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilter);

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
	}
	
	/**
	 * Any broadcast matching the filter closes this screen, whatever extras it carries.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
