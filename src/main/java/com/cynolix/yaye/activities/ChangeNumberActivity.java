/*
 * Change-number screen: its custom action bar's back button calls onBackPressed, and
 * onConfirmClick opens ChangeNumberRequestActivity while leaving this screen on the back stack.
 */
package com.cynolix.yaye.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.ChangeNumberActionBar;

public class ChangeNumberActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The custom action bar has to be installed before the back button can be looked up in it.
		ChangeNumberActionBar.addAction(this);

		getSupportActionBar()
				.getCustomView()
				.findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ChangeNumberActivity.this.onBackClick(v);
					}
				});

		setContentView(R.layout.change_number);
	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	public void onConfirmClick(View view) {

		Intent intent = new Intent(this, ChangeNumberRequestActivity.class);
		startActivity(intent);
	}
}
