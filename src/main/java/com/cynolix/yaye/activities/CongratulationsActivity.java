/*
 * Final setup screen: its start button finishes profile setup and moves the user on to the message
 * list.
 */
package com.cynolix.yaye.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.CongratulationAction;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.SubmitProfile;

public class CongratulationsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congratulations);
		CongratulationAction.addAction(this);
	}

	/**
	 * Broadcasts ACTION_USER_PROFILE_ACTIVITY, marks the profile as added, and queues
	 * SubmitProfile on the WorkQueue. It then opens the message list and finishes, so Back does
	 * not return to this screen.
	 */
	public void onStartClick(View view) {
		Intent closeProfile = new Intent();
		closeProfile.setAction("ACTION_USER_PROFILE_ACTIVITY");
		sendBroadcast(closeProfile);
		YayePrefrences.getInstance(this).setProfileAdded(true);
		SubmitProfile profile = new SubmitProfile(this);
		WorkQueue queue = WorkQueue.getInstance();
		queue.execute(profile);
		Intent intent = new Intent(this, MessageListActivity.class);
		startActivity(intent);
		finish();
	}
}
