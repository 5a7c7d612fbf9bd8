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

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ProfileSetUpAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeUserProfilePutCall;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.spinnerwheel.OnWheelChangedListener;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

/**
 * Changes the weekly exercise count; the new count is on the server before the
 * screen returns RESULT_OK, so callers re-reading the goals see it.
 */
public class ChangeActivity extends BaseActivity implements AsyncTaskListener {

	private static final int CHANGE_ACTIVITY_COUNT = 1;

	private Dialog dialog;

	private AbstractWheel oldWheel;

	private YayePrefrences prefrences;

	public void onLearnMoreClick(View view) {

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.learn_more);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(true);
		dialog.show();
	}

	public void nextTask(View view) {
		switch (view.getId()) {

		case R.id.home_learn_more_btn:
			String activityCount = Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY[oldWheel.getCurrentItem()];
			prefrences.setActivityCount(Integer.parseInt(activityCount.trim()));
			ViewUtil.showDialog(this);
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null, this, CHANGE_ACTIVITY_COUNT,
					prefrences.getCountryCode() + prefrences.getMobileNumber(), this).execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpResponse(String response, int pageId) {
		ViewUtil.closeDialog();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onError(String error, int pageId) {
		ViewUtil.closeDialog();
		ViewUtil.callToast(getApplicationContext(), error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_profile_activities_screen);
		ProfileSetUpAction.addAction(this);
		findViewById(R.id.header_plus).setVisibility(View.GONE);
		findViewById(R.id.header_toggle_btn).setVisibility(View.GONE);
		findViewById(R.id.auto_pause).setVisibility(View.GONE);
		findViewById(R.id.home_login_btn).setVisibility(View.GONE);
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

		int activityCount = prefrences.getActivityCount();
		int selected = 6;
		if (activityCount >= 3 && activityCount < 10) {
			selected = activityCount - 3;
		}
		CommonViewAdapter oldAdapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY, selected);
		oldAdapter.setTextColor(getResources().getColor(R.color.wheel_selection));
		oldWheel.setViewAdapter(oldAdapter);
		oldWheel.setCurrentItem(selected);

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

	protected void updateSelectedValues(AbstractWheel wheel, int oldValue, int newValue) {

		CommonViewAdapter oldAdapter = new CommonViewAdapter(this, Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY,
				oldWheel.getCurrentItem());
		oldAdapter.setTextColor(getResources().getColor(R.color.wheel_selection));
		oldWheel.setViewAdapter(oldAdapter);
	}
}
