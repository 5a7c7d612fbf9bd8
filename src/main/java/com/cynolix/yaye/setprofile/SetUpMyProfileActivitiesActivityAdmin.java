/*
 * Final step of admin profile setup, where a wheel picks how many activities are targeted.
 * Confirming stores that count, tags an analytics event and opens the congratulations screen with
 * the group id and name from the launching intent. It then marks the profile as added and queues a
 * SubmitProfile job on the shared WorkQueue. onCreate restores the wheel from the stored count,
 * and every wheel change rebuilds its adapter around the new selection. A broadcast with action
 * "ACTION_USER_PROFILE_ACTIVITY" closes the screen; its receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cynolix.yaye.setprofile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProfileSetUpAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.activities.CongratulationsAdminActivity;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.SubmitProfile;

public class SetUpMyProfileActivitiesActivityAdmin extends BaseActivity {

	public static final String Tag = SetUpMyProfileActivitiesActivityAdmin.class.getSimpleName();

	private AbstractWheel oldWheel;
	private Dialog dialog;
	private YayePrefrences prefrences;
	/**
	 * Group name and id are read from the launching intent extras and are only forwarded to the
	 * congratulations screen.
	 */
	private String mGroupName;
	private String mGroupId;
	/**
	 * Shows the learn_more layout in an untitled, cancelable dialog with a transparent background;
	 * the dialog is kept in a field but not reused.
	 */
	public void onLearnMoreClick(View v) {

		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.learn_more);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		dialog.setCancelable(true);
		dialog.show();
	}

	public void nextTask(View v) {

		switch (v.getId()) {

		// This button is hidden in onCreate, so this branch runs only if the button is made
		// visible again; it returns to SetProfileAdmin.
		case R.id.home_login_btn:

			Intent setProfile = new Intent(this, SetProfileAdmin.class);
			startActivity(setProfile);
            overridePendingTransition(R.anim.slide_left_to_right, R.anim.abc_fade_out);

			break;

		case R.id.home_learn_more_btn:

			// The wheel index selects an entry of NUMBER_OF_ACTIVITY, whose trimmed text must
			// parse as an int; otherwise NumberFormatException escapes before anything is stored.
			String activityCount = Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY[oldWheel.getCurrentItem()];
			int activityNumber = Integer.parseInt(activityCount.trim());
			prefrences.setActivityCount(activityNumber);
			localaticsExerciseCount();

			Intent intent = new Intent(this, CongratulationsAdminActivity.class);
			// The extra key is spelled "grpupid" both here and in onCreate, so the receiving
			// screen must read the same spelling.
			intent.putExtra("grpupid", mGroupId);
			intent.putExtra("groupName", mGroupName);
			startActivity(intent);
			overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
			// The count is saved before SubmitProfile is queued; the job runs on the work queue,
			// so this method returns without waiting for it.
			YayePrefrences.getInstance(this).setProfileAdded(true);
			SubmitProfile profile = new SubmitProfile(this);
			WorkQueue queue = WorkQueue.getInstance();
			queue.execute(profile);

			break;

		default:
			break;
		}
	}

	/**
	 * The empty body swallows the back button, so the user can leave only through the buttons or
	 * the closing broadcast.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupId = getIntent().getStringExtra("grpupid");
		mGroupName = getIntent().getStringExtra("groupName");
		setContentView(R.layout.activity_set_profile_activities_screen);
		ProfileSetUpAction.addAction(this);
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		
		TextView title_text = (TextView) findViewById(R.id.title_text);
		
		findViewById(R.id.home_login_btn).setVisibility(View.GONE);
		Util.setBlockFont(title_text, this);
		oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);
		prefrences = YayePrefrences.getInstance(this);
		oldWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				updateSelectedValues(wheel, oldValue, newValue);
			}
		});

		int activityCount = prefrences.getActivityCount();

		// Stored counts 3 to 9 map to wheel index count − 3, so 5 selects item 2. Zero, negatives
		// and 10 or more fall back to item 6, which a stored 9 also reaches.
		if (activityCount > 0) {

			if ((activityCount >= 3) && (activityCount < 10)) {

				CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, activityCount - 3);
				old.setTextColor(getResources().getColor(R.color.wheel_selection));
				oldWheel.setViewAdapter(old);
				oldWheel.setCurrentItem(activityCount - 3);

			} else {

				CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, 6);
				old.setTextColor(getResources().getColor(R.color.wheel_selection));
				oldWheel.setViewAdapter(old);
				oldWheel.setCurrentItem(6);
			}
		} else {

			CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, 6);
			old.setTextColor(getResources().getColor(R.color.wheel_selection));
			oldWheel.setViewAdapter(old);
			oldWheel.setCurrentItem(6);
		}

		IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerReceiver(activityReceiver, intentFilter);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
	}
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	/*
	 * rebuilds the wheel adapter around the currently selected item
	 */
	protected void updateSelectedValues(AbstractWheel wheel, int oldValue, int newValue) {

		// Uses the wheel's current item rather than newValue and builds a fresh adapter on each
		// change, so the highlighted row follows the selection.
		CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, oldWheel.getCurrentItem());
		old.setTextColor(getResources().getColor(R.color.wheel_selection));
		oldWheel.setViewAdapter(old);

	}
	/**
	 * Fires the exercise-goal event once per confirmation, just before the congratulations screen
	 * opens.
	 */
	private void localaticsExerciseCount() {

		Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_GOAL_SET_SIGN_UP);
	}
}
