/*
 * Variant of the congratulations screen that also reads group id and name extras and records when
 * the screen opened and when start was pressed. Its start button opens the message list, marks the
 * profile as added, queues SubmitProfile and broadcasts ACTION_USER_PROFILE_ACTIVITY.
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

public class CongratulationsAdminActivity extends BaseActivity {
	private String mGroupId;
	private String mGroupName;
	
	private long startTime;
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congratulations);
		CongratulationAction.addAction(this);

		// The extra key is read as "grpupid" exactly as spelled here, so the sender must use the
		// same key.
		mGroupId = getIntent().getStringExtra("grpupid");
		mGroupName = getIntent().getStringExtra("groupName");
		startTime = System.currentTimeMillis();

	}

	/**
	 * finish() only marks the activity to close. The preference update, the queued SubmitProfile
	 * and the broadcast after it still run in this same call.
	 */
	public void onStartClick(View view) {
		Intent intent_ = new Intent(CongratulationsAdminActivity.this,
				MessageListActivity.class);
		startActivity(intent_);

		finish();
		YayePrefrences.getInstance(this).setProfileAdded(true);
		SubmitProfile profile = new SubmitProfile(this);
		WorkQueue queue = WorkQueue.getInstance();
		queue.execute(profile);
		Intent closeProfile = new Intent();
		closeProfile.setAction("ACTION_USER_PROFILE_ACTIVITY");
		sendBroadcast(closeProfile);
		endTime = System.currentTimeMillis();
		
		

	}
}
