/*
 * Lets the user pick a body weight on a spinner wheel in pounds or kilograms and saves it to
 * preferences. onCreate always preselects kilograms and places the wheel from the stored weight,
 * or from a gender-based default index when that weight is outside 30–250. nextTask routes clicks:
 * the two unit buttons swap the wheel's list while keeping its index, and the confirm button reads
 * the chosen entry, stores a whole-kilogram weight plus a display string, returns RESULT_OK and
 * finishes. isSelected is the shared state telling each step which list is on the wheel. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy closes the screen on
 * demand.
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
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

public class ChangeWeightActivity extends BaseActivity {

	public static final String ACTION = "cynolix.ndor.fn.home.setprofile.SetUpMyProfileWeightActivity";
	public static final String Tag = ChangeWeightActivity.class
			.getSimpleName();

	private AbstractWheel oldWheel;
	private Button ftButton,cmButton;
	/**
	 * True while the WEIGHT_LBS list is on the wheel and false for WEIGHT_KG; every branch of
	 * onCreate sets it false.
	 */
	private boolean isSelected = true;
	/**
	 * Wheel index carried across unit switches and seeded from the stored weight.
	 */
	private int selectedValue = 0;
	private TextView title_text;

	private YayePrefrences prefrences;

	/**
	 * Dispatches clicks by view id; unknown ids are ignored.
	 */
	public void nextTask(View view) {
		switch (view.getId()) {
		case R.id.lbs_weight:
			isSelected = true;
			selectedRadioButton(true);
			break;

		case R.id.kg_weight:
			isSelected = false;
			selectedRadioButton(false);
			break;

		case R.id.home_login_btn:
			Util.GoToSetProfileTallActivity(this);
			overridePendingTransition(R.anim.slide_left_to_right,
					R.anim.abc_fade_out);
			break;

		case R.id.home_learn_more_btn:
			int weight;
			// Pounds are converted to whole kilograms by dividing by 2.2 and truncating, e.g. 150
			// lbs gives 68.18, stored as 68, while the display string keeps the float as "150.0
			// lbs".
			if (isSelected) {
				float weights = Float.parseFloat(Constants.SET_POFILE_NAMES.WEIGHT_LBS[oldWheel
							.getCurrentItem()]);
				weight=(int) (weights/2.2);
				prefrences.setWeightShow(weights+" "+"lbs");
			} else {
				// Kilogram entries are stored unchanged; parseInt needs the entry to be an integer
				// string.
				weight = Integer.parseInt(Constants.SET_POFILE_NAMES.WEIGHT_KG[oldWheel
						.getCurrentItem()]);
				float weights = Float.parseFloat(Constants.SET_POFILE_NAMES.WEIGHT_KG[oldWheel
                           .getCurrentItem()]);
				prefrences.setWeightShow(weights+" "+"kg");
			}
			// The caller gets RESULT_OK only after both preference values are written.
			prefrences.setWeight(weight);
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;

		}
	}

	private void selectedRadioButton(boolean isFfID) {
		// The current index is reused on the other list, so the wheel keeps its position rather
		// than the same weight.
		selectedValue = oldWheel.getCurrentItem();
		if (isFfID) {
			
			// cmButton holds the lbs_weight view, so true highlights the pounds button and clears
			// the kilogram one.
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick, 0,0,0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio, 0,0,0);
			selectedWheel(isFfID, selectedValue);

		} else {
			
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio, 0,0,0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick, 0,0,0);
			selectedWheel(isFfID, selectedValue);
		}

	}

	/**
	 * Builds a fresh adapter over the chosen unit's list, passes pos as the selected row, and
	 * installs it on the wheel.
	 */
	private void selectedWheel(boolean isFfID, int pos) {
		if (isFfID) {
			CommonViewAdapter adapter2 = new CommonViewAdapter(this,
					Constants.SET_POFILE_NAMES.WEIGHT_LBS, pos);
			adapter2.setTextColor(getResources().getColor(
					R.color.wheel_selection));
			oldWheel.setViewAdapter(adapter2);
		} else {
			CommonViewAdapter adapter2 = new CommonViewAdapter(this,
					Constants.SET_POFILE_NAMES.WEIGHT_KG, pos);
			adapter2.setTextColor(getResources().getColor(
					R.color.wheel_selection));
			oldWheel.setViewAdapter(adapter2);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_weight_screen);
		ProfileSetUpAction.addAction(this);
		
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		findViewById(R.id.home_login_btn).setVisibility(View.GONE);
		prefrences = YayePrefrences.getInstance(this);
		title_text = (TextView) findViewById(R.id.title_text);
		Util.setBlockFont(title_text, this);
		cmButton = (Button) findViewById(R.id.lbs_weight);
		ftButton = (Button) findViewById(R.id.kg_weight);

		oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);
		// Rebuilds the adapter for the current unit on each change so it receives the new
		// position.
		oldWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				selectedWheel(isSelected, oldWheel.getCurrentItem());
			}
		});

		String Gender = prefrences.getGender();

		// The stored weight is turned into a string, reparsed as a float and truncated to an int.
		String tall = prefrences.getWeight() + "";
		if (tall != null && tall.length() > 0) {
			int tallss = (int) Float.parseFloat(tall);
			// A stored weight of 30–250 maps to index weight minus 30 on the kilogram list, e.g.
			// 70 becomes index 40.
			if (tallss >= 30 && tallss <= 250) {
				isSelected = false;
				selectedValue = tallss - 30;
				cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio, 0,0,0);
				ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick, 0,0,0);
				// selectedWheel runs before setCurrentItem, so the kilogram list is on the wheel
				// when the index is set.
				selectedWheel(isSelected, selectedValue);
				oldWheel.setCurrentItem(selectedValue);
			} else {

				isSelected = false;
				isSelected = false;
				// Out-of-range weights fall back to index 50 for Male and 35 otherwise; the
				// comparison ignores case.
				if (Gender.equalsIgnoreCase("Male")) {
					selectedWheel(isSelected, 50);
					oldWheel.setCurrentItem(50);
				} else {
					selectedWheel(isSelected, 35);
					oldWheel.setCurrentItem(35);
				}
				cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio, 0,0,0);
				ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick, 0,0,0);
					
			}
		} else {
			// Fallback indexes here are 40 for Male and 30 otherwise.
			isSelected = false;
			if (Gender.equalsIgnoreCase("Male")) {
				selectedWheel(isSelected, 40);
				oldWheel.setCurrentItem(40);
			} else {
				selectedWheel(isSelected, 30);
				oldWheel.setCurrentItem(30);
			}
			cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio, 0,0,0);
			ftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_onclick, 0,0,0);
		}

		// Any broadcast with this action string closes the screen through activityReceiver.
		IntentFilter filter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, filter);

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
		// Pairs with registerReceiver in onCreate; Android reports a leaked receiver if an
		// activity is destroyed while still registered.
		unregisterReceiver(activityReceiver);
	}
}
