/*
 * Profile setup screen where a wheel picks a food count. onCreate restores the wheel from the
 * stored count. Confirming parses the selected NUMBER_OF_FOOD entry, saves it, marks the profile
 * as added and queues a SubmitProfile job, while the other button goes back to the activity-count
 * step. Every wheel change rebuilds the adapter around the current item, and an
 * "ACTION_USER_PROFILE_ACTIVITY" broadcast finishes the screen.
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
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.SubmitProfile;

public class SetUpMyProfileFoodActivity extends BaseActivity {

	
	public static final String Tag = SetUpMyProfileFoodActivity.class.getSimpleName();
	
	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileFoodActivity";
	
	private AbstractWheel oldWheel;
	private YayePrefrences prefrences;
	
	public void nextTask(View v) {

		switch (v.getId()) {

		case R.id.home_login_btn:

			// Goes back one step to the activity-count screen, sliding left to right.
			Util.GoToActivityCount(this, false);
            overridePendingTransition(R.anim.slide_left_to_right, R.anim.abc_fade_out);
			break;

		case R.id.home_learn_more_btn:

			// The trimmed wheel text must parse as an int; a non-numeric entry throws before the
			// count is saved or the job is queued.
			String foodCount = Constants.SET_POFILE_NAMES.NUMBER_OF_FOOD[oldWheel.getCurrentItem()];
			int foodNumber = Integer.parseInt(foodCount.trim());
			prefrences.setFoodCount(foodNumber);
			SubmitProfile profile = new SubmitProfile(this);
			WorkQueue queue = WorkQueue.getInstance();
			queue.execute(profile);
			// This branch stays on the current screen; only the queued job and the saved flags
			// record completion.
			YayePrefrences.getInstance(this).setProfileAdded(true);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_food_screen);
		IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilter);
		
		TextView title_text = (TextView)findViewById(R.id.title_text);
		Util.setBlockFont(title_text, this);
		ProfileSetUpAction.addAction(this);
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		
		oldWheel = (AbstractWheel)findViewById(R.id.old_wheel);
		prefrences = YayePrefrences.getInstance(this);
		oldWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				updateSelectedValues(wheel, oldValue, newValue);
			}
		});
		
		int foodCount = prefrences.getFoodCount();
		
		// One adapter, built with foodCount − 6 as its selected position, serves all three
		// branches; only the wheel's current item differs between them.
		CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_FOOD, foodCount-6);
		old.setTextColor(getResources().getColor(R.color.wheel_selection));
		if(foodCount>0){
			
			// Stored counts 3 to 9 map to index count − 3, so 4 selects item 1. Zero, negatives
			// and values of 10 or more select item 6.
			if((foodCount>=3)&& (foodCount<10)){
				
				oldWheel.setViewAdapter(old);
				oldWheel.setCurrentItem(foodCount-3);
			}else{
				
				oldWheel.setViewAdapter(old);
				oldWheel.setCurrentItem(6);
			}
		}else{
		
			oldWheel.setViewAdapter(old);
			oldWheel.setCurrentItem(6);
		}
	}
	/*
	 * rebuilds the wheel adapter around the currently selected item
	 */
	protected void updateSelectedValues(AbstractWheel wheel, int oldValue, int newValue) {
			
		
			// Reads the current item from the oldWheel field instead of the newValue argument, so
			// it only serves this wheel.
			CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_FOOD, oldWheel.getCurrentItem());
			old.setTextColor(getResources().getColor(R.color.wheel_selection));
			oldWheel.setViewAdapter(old);

	}
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	/**
	 * Removes the receiver registered in onCreate so it does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
	}
}
