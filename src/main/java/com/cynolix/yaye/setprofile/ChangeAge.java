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
import com.cynolix.yaye.utils.YayePrefrences;

public class ChangeAge extends BaseActivity {

	private AbstractWheel oldWheel;
	private YayePrefrences prefrences;
	private TextView title_text;

	public void nextTask(View v) {

		switch (v.getId()) {

		case R.id.home_learn_more_btn:

			String agestring = Constants.SET_POFILE_NAMES.OLD[oldWheel.getCurrentItem()];
			prefrences.setAge(agestring);
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_old_screen);
		ProfileSetUpAction.addAction(this);
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		findViewById(R.id.home_login_btn).setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_text);
		Util.setBlockFont(title_text, this);
		oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);
		prefrences = YayePrefrences.getInstance(this);
		title_text.append(" you " + prefrences.getNickName() + " ?");
		oldWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				updateSelectedValues(wheel, oldValue, newValue);
			}
		});

		String ageString = prefrences.getAge();
		if ("N/A".equals(ageString)) {
			ageString = "0";
		}

		int selected = 23;
		if ((ageString != null) && (ageString.length() > 0)) {
			int ageCount = Integer.parseInt(ageString.trim());
			if ((ageCount >= 12) && (ageCount < 90)) {
				selected = ageCount - 12;
			}
		}
		CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.OLD, selected);
		old.setTextColor(getResources().getColor(R.color.wheel_selection));
		oldWheel.setViewAdapter(old);
		oldWheel.setCurrentItem(selected);

		IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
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

		CommonViewAdapter old = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.OLD, oldWheel.getCurrentItem());
		old.setTextColor(getResources().getColor(R.color.wheel_selection));
		oldWheel.setViewAdapter(old);
	}
}
