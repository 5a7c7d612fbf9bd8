/*
 * Lets the user choose a number of activities on a spinner wheel, stores it, then moves on and
 * submits the profile. onCreate selects a wheel item from the stored count, and each wheel change
 * rebuilds the adapter around the new current item. The next button reads the label under the
 * wheel and picks the following screen from the "isAdmin" intent extra. An
 * "ACTION_USER_PROFILE_ACTIVITY" broadcast closes the screen.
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
import com.cynolix.yaye.activities.CongratulationsActivity;
import com.cynolix.yaye.activities.PreGroupSetup;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.SubmitProfile;

public class SetUpMyProfileActivitiesActivity extends BaseActivity{

	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileActivitiesActivity";
	
	public static final String Tag = SetUpMyProfileActivitiesActivity.class.getSimpleName();

	private boolean learnMore;

	private Dialog dialog;

	private  AbstractWheel oldWheel;

	private YayePrefrences prefrences;

	/**
	 * Shows the learn_more layout in a cancelable dialog with no title and a transparent
	 * background.
	 */
	public void onLearnMoreClick(View view) {
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.learn_more);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);
		dialog.show();
		learnMore = true;
		
	}

	public void nextTask(View view) {
		switch (view.getId()) {

		// Opens SetProfile with a slide animation without finishing this screen, so it stays in
		// the back stack.
		case R.id.home_login_btn:
			Intent setProfile = new Intent(this, SetProfile.class);
			startActivity(setProfile);
			overridePendingTransition(R.anim.slide_left_to_right, R.anim.abc_fade_out);
			
			break;
		case R.id.home_learn_more_btn:
			// The wheel label at the current index, trimmed and parsed, becomes the stored
			// activity count; a label that does not parse as an integer throws
			// NumberFormatException here.
			String activityCount = Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY[oldWheel.getCurrentItem()];
			int activityCount_ = Integer.parseInt(activityCount.trim());
			prefrences.setActivityCount(activityCount_);
			localaticsExerciseCount();
			localaticsExerciseGoal(activityCount_);

			
			// With isAdmin true the flow continues to PreGroupSetup, otherwise to
			// CongratulationsActivity; either way the profile is then marked added and
			// SubmitProfile is queued on the shared WorkQueue.
			boolean admin = getIntent().getBooleanExtra("isAdmin", false);
			if (admin) {
				
				Intent intent = new Intent(SetUpMyProfileActivitiesActivity.this, PreGroupSetup.class);
				startActivity(intent);
				overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
					
				
			} else {
				
				Intent intent = new Intent(SetUpMyProfileActivitiesActivity.this, CongratulationsActivity.class);
				startActivity(intent);
    			overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
			}
			
			
			//Submit Profile
			YayePrefrences.getInstance(this).setProfileAdded(true);
			SubmitProfile submitProfile = new SubmitProfile(SetUpMyProfileActivitiesActivity.this);
			WorkQueue workQueue = WorkQueue.getInstance();
			workQueue.execute(submitProfile);
				
			
			break;

		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_activities_screen);
		ProfileSetUpAction.addAction(this);
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		Util.setBlockFont(title_text, this);
		
		oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);

		prefrences = YayePrefrences.getInstance(this);


		oldWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				updateSelectedValues(wheel, oldValue, newValue);
			}
		});
		


		int activityCount  = prefrences.getActivityCount();
		
		// A stored count from 3 to 9 selects item count - 3, so 5 selects item 2; zero, negative
		// or any other count selects item 6.
		if (activityCount > 0) {
			
			if (activityCount >= 3 && activityCount < 10) {
			
				CommonViewAdapter oldAdapter = new CommonViewAdapter(SetUpMyProfileActivitiesActivity.this,
						Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, (activityCount - 6));
				oldAdapter.setTextColor(getResources().getColor(R.color.wheel_selection));
				oldWheel.setViewAdapter(oldAdapter);
				oldWheel.setCurrentItem(activityCount - 3);
			} else {
				
				CommonViewAdapter oldAdapter = new CommonViewAdapter(SetUpMyProfileActivitiesActivity.this,
						Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, 6);
				oldAdapter.setTextColor(getResources().getColor(R.color.wheel_selection));
				oldWheel.setViewAdapter(oldAdapter);
				oldWheel.setCurrentItem(6);
			}
		} else {
			
			CommonViewAdapter oldAdapter = new CommonViewAdapter(SetUpMyProfileActivitiesActivity.this,
					Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, 6);
			oldAdapter.setTextColor(getResources().getColor(R.color.wheel_selection));
			oldWheel.setViewAdapter(oldAdapter);
			oldWheel.setCurrentItem(6);
		}

		IntentFilter intentFilter = new IntentFilter(
				"ACTION_USER_PROFILE_ACTIVITY");
		// Unregistered in onDestroy, so every onCreate must reach this line.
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
	
	/**
	 * Runs on every wheel change, ignores oldValue and newValue, and rebuilds the adapter from the
	 * wheel's current item with the same text colour as in onCreate.
	 */
	protected void updateSelectedValues(AbstractWheel wheel, int oldValue, int newValue) {
	   
	        CommonViewAdapter oldAdapter = new CommonViewAdapter(SetUpMyProfileActivitiesActivity.this,
	                  Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY,  oldWheel.getCurrentItem());
	      oldAdapter.setTextColor(getResources().getColor(R.color.wheel_selection));
	        oldWheel.setViewAdapter(oldAdapter);
	   
	}
	
	
	
	private void localaticsExerciseGoal(int count) {
	}

	/**
	 * Tags the sign-up exercise goal event once per press of the next button.
	 */
	private void localaticsExerciseCount() {
		Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_GOAL_SET_SIGN_UP);	
	}

}
