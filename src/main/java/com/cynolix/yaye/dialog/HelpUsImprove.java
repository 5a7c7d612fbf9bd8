/*
 * Feedback prompt whose button opens an email compose screen with the feedback recipient and a
 * fixed subject. Close or a touch outside dismisses it.
 */
package com.cynolix.yaye.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;

public class HelpUsImprove extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_us_improve);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (Util.hasHoneycomb())
			setFinishOnTouchOutside(true);
	}
	public void onHelpUsImproveClick(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] recipients =  {" feedback@mail.example"};
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Yaye - Feedback");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the handlers to email apps, and setPackage below narrows
		// that to the Gmail app only.
		emailIntent.setType("message/rfc822");
		emailIntent.setPackage("com.google.android.gm");
		startActivity(emailIntent);
	}

	public void onCloseClick(View v) {
		finish();
	}
}
