/*
 * Reuses the parent's count screen, but its confirm button stores the picked weekly count in
 * preferences, shows a progress dialog and starts a PUT call. The dialog closes in either
 * callback, and only a successful response sets the result and finishes the screen.
 */
package com.cynolix.yaye.setprofile;

import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeUserProfilePutCall;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

/**
 * Changes the weekly exercise count: the sign-up count screen, which saves the
 * new count to the server and returns RESULT_OK once it is there, so callers
 * re-reading the goals see it.
 */
public class ChangeActivity extends SetUpMyProfileActivitiesActivity implements AsyncTaskListener {

	/**
	 * Page id handed to the call and passed back in the callbacks; this screen starts only this
	 * one request, so the callbacks ignore it.
	 */
	private static final int CHANGE_ACTIVITY_COUNT = 1;

	@Override
	public void nextTask(View view) {
		if (view.getId() == R.id.home_learn_more_btn) {
			AbstractWheel oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);
			YayePrefrences prefrences = YayePrefrences.getInstance(this);
			String activityCount = Constants.SET_POFILE_NAMES.NUMBER_OF_ACTIVITY[oldWheel.getCurrentItem()];
			// The wheel index picks from NUMBER_OF_ACTIVITY, so index 2 gives "5", stored as 5
			// before the upload starts.
			prefrences.setActivityCount(Integer.parseInt(activityCount.trim()));
			ViewUtil.showDialog(this);
			// The user is identified by the country code followed directly by the mobile number,
			// with no separator.
			new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null, this, CHANGE_ACTIVITY_COUNT,
					prefrences.getCountryCode() + prefrences.getMobileNumber(), this).execute();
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
		// The screen stays open so the user can try again; the count stored locally before the
		// call is kept.
		ViewUtil.callToast(getApplicationContext(), error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sign-up layout's login button has no use when changing a single value.
		findViewById(R.id.home_login_btn).setVisibility(View.GONE);
	}
}
