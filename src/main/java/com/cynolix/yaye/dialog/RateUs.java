/*
 * Rating prompt that routes the user by answer. The dislike and neutral choices open the feedback
 * screen, the positive one opens the like screen, and each choice closes this prompt after
 * starting the next.
 */
package com.cynolix.yaye.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Util;

public class RateUs extends Activity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_us);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (Util.hasHoneycomb())
			setFinishOnTouchOutside(true);
	}
	
	public void onDontLikeClick(View v){
		Intent intent = new Intent(this, HelpUsImprove.class);
		startActivity(intent);
		// Finishing right after startActivity keeps this prompt out of the back stack behind the
		// next screen.
		finish();
	}
	
	public void onItsOkClick(View v){
		Intent intent = new Intent(this, HelpUsImprove.class);
		startActivity(intent);
		finish();
	}
	
	public void onLoveItClick(View v){
		Intent intent = new Intent(this, LikeUs.class);
		startActivity(intent);
		finish();
	}

	public void onCloseClick(View v) {
		finish();
	}
}
