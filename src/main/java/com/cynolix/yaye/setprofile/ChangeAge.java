package com.cynolix.yaye.setprofile;

import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.YayePrefrences;

/**
 * Changes the age from My Profile: the sign-up age screen, which stores the
 * picked age and returns RESULT_OK instead of going on to the height.
 */
public class ChangeAge extends SetUpMyProfileOldActivity {

	@Override
	public void nextTask(View v) {
		if (v.getId() == R.id.home_learn_more_btn) {
			AbstractWheel oldWheel = (AbstractWheel) findViewById(R.id.old_wheel);
			// Stores the wheel's text, e.g. index 18 stores "30", since OLD starts at 12.
			YayePrefrences.getInstance(this).setAge(Constants.SET_POFILE_NAMES.OLD[oldWheel.getCurrentItem()]);
			// Nothing is sent to the server here; the caller only gets RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.home_login_btn).setVisibility(View.GONE);
	}
}
