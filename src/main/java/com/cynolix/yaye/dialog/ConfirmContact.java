/*
 * Shows a yes/no confirmation screen and reports the choice to its caller as RESULT_OK or
 * RESULT_CANCELED, then closes.
 */
package com.cynolix.yaye.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;

@SuppressLint("NewApi")
public class ConfirmContact extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_contact);
		// From Honeycomb on, a touch outside the window does not close it, so it ends only through
		// a button or the back key.
		if (Util.hasHoneycomb())
			setFinishOnTouchOutside(false);
	}

	public void onYesClick(View v) {
		setResult(RESULT_OK);
		finish();
	}

	public void onNoClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
