package com.cynolix.yaye.setprofile;

import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.YayePrefrences;

/**
 * Changes the gender from My Profile: the sign-up gender screen, which stores
 * the picked gender and returns RESULT_OK instead of going on to the age.
 */
public class ChangeGenderActivity extends SetUpMyProfileGenderActivity {

	@Override
	public void nextTask(View v) {
		// Only the two gender buttons are taken over. Any other view goes to the base screen's
		// handling.
		if (v.getId() == R.id.female_gender || v.getId() == R.id.male_gender) {
			YayePrefrences.getInstance(this).setGender(v.getId() == R.id.male_gender ? "Male" : "Female");
			setResult(RESULT_OK);
			finish();
		} else {
			super.nextTask(v);
		}
	}
}
