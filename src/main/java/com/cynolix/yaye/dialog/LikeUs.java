/*
 * Follow-up screen reached from the positive rating answer. Its button opens the in-app web view
 * on a fixed URL passed as the "URL" extra, and close or a touch outside dismisses it.
 */
package com.cynolix.yaye.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.WebViewActivity;
import com.cynolix.yaye.utils.Util;

public class LikeUs extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_app);
		// Color 0 makes the window background transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (Util.hasHoneycomb())
			setFinishOnTouchOutside(true);
	}
	
	public void onHelpUsImproveClick(View v) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("URL", "\thttp://app.example/dl/");
		startActivity(intent);
	}
	public void onCloseClick(View v) {
		finish();
	}
}
