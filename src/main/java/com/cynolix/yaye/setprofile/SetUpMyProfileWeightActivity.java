/*
 * Shows a spinner wheel for picking the user's weight in pounds or kilograms, starting from the
 * stored weight and gender. On confirm it saves the weight, broadcasts profile updates, queues a
 * profile submission and closes. The two unit buttons swap the wheel's list between the pound and
 * kilogram arrays but keep the wheel index. The isSelected flag is the state shared across these
 * methods: true means the pound list is showing. The screen finishes when it receives
 * ACTION_USER_PROFILE_ACTIVITY, and its own confirm step sends that same action.
 */
package com.cynolix.yaye.setprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProfileSetUpAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.fragments.ProgressFragment;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.SubmitProfile;

public class SetUpMyProfileWeightActivity extends BaseActivity{
	
	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileWeightActivity";
	
	public static final String Tag = SetUpMyProfileWeightActivity.class.getSimpleName();
	
	private TextView title_text;	
	
	private Button cmButton;	
	private Button ftButton;
	private AbstractWheel oldWheel;
	private YayePrefrences prefrences;
	
	/**
	 * True while the pound list is on the wheel, false for kilograms. nextTask, the wheel listener
	 * and the confirm step all read it to pick a list. onCreate always sets it to false, so the
	 * screen opens in kilograms.
	 */
	private boolean isSelected= true;
	
	public void nextTask(View v){
		switch(v.getId()){
		case R.id.lbs_weight:
			isSelected = true;
			selectedRadioButton(isSelected);
			break;
			
		case R.id.kg_weight:
			isSelected = false;
			selectedRadioButton(isSelected);
			break;
		case R.id.home_login_btn:
			Util.GoToSetProfileTallActivity(this);
			overridePendingTransition(R.anim.slide_left_to_right,
					R.anim.abc_fade_out);
			break;
		case R.id.home_learn_more_btn:
			Intent registerBroadCast = null;
			int weight = 0;
			float nl = 0f;
			// In pounds, the stored weight is converted to kilograms by dividing by 2.2 and
			// truncating. For example, 150 lbs gives 68.18, which becomes 68. The display string
			// keeps the float value, for example "150.0 lbs".
			if(isSelected){
				nl = Float.parseFloat(Constants.SET_POFILE_NAMES.WEIGHT_LBS[oldWheel.getCurrentItem()]);
				weight = (int)(nl/2.2);
				prefrences.setWeightShow(nl+" lbs");
			}else{
				// Each kilogram entry must be integer text, or parseInt throws
				// NumberFormatException.
				weight =  Integer.parseInt(Constants.SET_POFILE_NAMES.WEIGHT_KG[oldWheel.getCurrentItem()]);
				nl = Float.parseFloat(Constants.SET_POFILE_NAMES.WEIGHT_KG[oldWheel.getCurrentItem()]);
				prefrences.setWeightShow(nl+" kg");
			}
			prefrences.setWeight(weight);
			registerBroadCast = new Intent();
			registerBroadCast.setAction("ACTION_USER_PROFILE_ACTIVITY");
			sendBroadcast(registerBroadCast);
			// When ProgressFragment.FOR_CALORIES is set, the exercise broadcast is skipped and the
			// flag is cleared. Only one confirm is affected.
			if(!ProgressFragment.FOR_CALORIES){
				registerBroadCast = new Intent();
				registerBroadCast.setAction("ACTION_USER_PROFILE_ACTIVITY_EXERCISE");
				sendBroadcast(registerBroadCast);
			}else{
				ProgressFragment.FOR_CALORIES = false;
			}
			
			finish();
			
			// finish() only schedules the close, so the code below still runs. Calories are
			// recomputed with the new weight, and the stored step count must parse as an int.
			Util.updateCaloriesBurntForSteps(this,Integer.parseInt(prefrences.getStepCount()));
			overridePendingTransition(R.anim.empty, R.anim.abc_slide_out_bottom);
			SubmitProfile profile = new SubmitProfile(this);
			WorkQueue  queue = WorkQueue.getInstance();
			queue.execute(profile);
			YayePrefrences.getInstance(this).setExerciseProfile(true);
			
			overridePendingTransition(R.anim.abc_right_to_left,R.anim.abc_fade_out);
			break;
		}
	}
	private int selectedValue = 0;
	/**
	 * The wheel index is kept, not the weight value. Index 40 in the pound list stays index 40 in
	 * the kilogram list. isCM carries isSelected, so true here means pounds.
	 */
	private  void  selectedRadioButton(boolean isCM){
		selectedValue = oldWheel.getCurrentItem();
		if(isCM){
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
					0, 0, 0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
					0, 0, 0);
			selectedWheel(isSelected,selectedValue);
		}else{
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
					0, 0, 0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
					0, 0, 0);
			selectedWheel(isSelected,selectedValue);
		}
	}
	
	/**
	 * A new adapter is built on every call. The wheel listener in onCreate calls this on each
	 * wheel change with the current index.
	 */
	private  void selectedWheel(boolean isCM ,int pos){
		if(isCM){
			CommonViewAdapter adapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.WEIGHT_LBS,pos);
			adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
			oldWheel.setViewAdapter(adapter);
		}else{
			CommonViewAdapter adapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.WEIGHT_KG,pos);
			adapter.setTextColor(getResources().getColor(R.color.wheel_selection));
			oldWheel.setViewAdapter(adapter);
		}
	}
	/**
	 * Closes the screen on ACTION_USER_PROFILE_ACTIVITY, including the broadcast this screen's own
	 * confirm step sends.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_weight_screen);
		ProfileSetUpAction.addAction(this);
		
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		
		prefrences = YayePrefrences.getInstance(this);
		
		title_text = (TextView) findViewById(R.id.title_text);
		Util.setBlockFont(title_text,this);

		
		cmButton = (Button) findViewById(R.id.lbs_weight);
		ftButton = (Button) findViewById(R.id.kg_weight);

		
		oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);

		oldWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				selectedWheel(isSelected,oldWheel.getCurrentItem());
			}
		}); 
		String Gender = prefrences.getGender();
		String tallString = prefrences.getWeight()+"";

		if(tallString!=null && tallString.length()>0){
			// The stored weight is in kilograms. In the 30 to 250 range, the wheel index is weight
			// minus 30, which treats the kilogram list as starting at 30. For example, 70 kg gives
			// index 40.
			int weight = (int) Float.parseFloat(tallString);
			if(weight>=30 && weight<=250){
				isSelected = false;
				selectedValue = weight - 30;
				cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
						0, 0, 0);
				ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
					0, 0, 0);
				selectedWheel(isSelected, selectedValue);
				oldWheel.setCurrentItem(selectedValue);
			}else{
				isSelected = false;
				isSelected = false;
				// Outside that range, the start index depends on gender: 50 for "Male" and 35
				// otherwise. getGender must not return null here.
				if(Gender.equalsIgnoreCase("Male")){
					selectedWheel(isSelected, 50);
					oldWheel.setCurrentItem(50);
				}else{
					selectedWheel(isSelected, 35);
					oldWheel.setCurrentItem(35);
				}
				cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
						0, 0, 0);
				ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
						0, 0, 0);
			}
		}else{
			isSelected = false;
			if(Gender.equalsIgnoreCase("Male")){
				selectedWheel(isSelected, 40);
				oldWheel.setCurrentItem(40);
			}else{
				selectedWheel(isSelected, 30);
				oldWheel.setCurrentItem(30);
			}
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio,
					0, 0, 0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick,
					0, 0, 0);
		}

		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
	}
}
