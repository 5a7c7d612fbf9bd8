/*
 * Shows a coach-mark image on a screen with its action bar hidden. Each onMoreClick raises
 * position by one from 0, and the switch on position has only an empty case for 0.
 */
package com.cynolix.yaye.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cynolix.yaye.R;

public class Version_1_8_Activity extends BaseActivity {

	private int position = 0;

	private ImageView coachMark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_1_8_);
		this.getSupportActionBar().hide();
		coachMark = (ImageView) findViewById(R.id.coachImage);
	}

	public void onMoreClick(View view) {

		position++;

		switch (position) {
		case 0:
			break;
		}
	}
}
