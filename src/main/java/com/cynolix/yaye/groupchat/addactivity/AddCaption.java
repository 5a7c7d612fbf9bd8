/*
 * Collects an optional caption for a new activity and forwards it to Preview with the activity id,
 * type, name and, when present, programId and met. For "exercise" it also passes the duration and
 * an empty location name; for "food" it passes FOOD_ID. A receiver for the "ACTIVITY_ADDED"
 * broadcast closes the screen; it is registered in onCreate and unregistered in onDestroy.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

public class AddCaption extends BaseActivity {
	private EditText add_subject_subject;
	private String activityId;
	private String activityType;
	private int time;
	private String activityName;
	private String programId,met;
	/**
	 * Finishes this screen once an "ACTIVITY_ADDED" broadcast arrives.
	 */
	private BroadcastReceiver actionDel = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};
/**
 * Skip sends an empty subject. activityType must be non-null because equals is called on it, and
 * any value other than "exercise" or "food" starts nothing.
 */
public void onSkipClick(View v){
	if (activityType.equals("exercise"))
	{

		Intent next = new Intent(this, Preview.class);
		next.putExtra("activityId", activityId);
		next.putExtra("activityType", activityType);
		next.putExtra("activity_subject", "");
		next.putExtra("activity_name", activityName);
		next.putExtra("activity_time", time);
		next.putExtra("ACTIVITY_LOCATION_NAME", "");
		if(programId!=null){
			next.putExtra("programId",programId);
		}
		if(met!=null){
			next.putExtra("met",met);
		}
		startActivity(next);

	} else if (activityType.equals("food"))
	{
		YayePrefrences.getInstance(this);
		Intent next = new Intent(this, Preview.class);
		next.putExtra("activityId", activityId);
		next.putExtra("activityType", activityType);
		next.putExtra("activity_subject", "");
		if(programId!=null)
		next.putExtra("programId",programId);
		if(met!=null){
			next.putExtra("met",met);
		}
		// Built by string concatenation, so a null programId is sent as the text "null".
		next.putExtra("FOOD_ID", ""+programId);
		next.putExtra("activity_name", activityName);
		startActivity(next);

	}
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_subject);
		getSupportActionBar().hide();
		add_subject_subject = (EditText) findViewById(R.id.add_subject_subject);

		activityType = getIntent().getStringExtra("activityType");
		activityId = getIntent().getStringExtra("activityId");
		// Falls back to 0 when the caller passed no duration.
		time = getIntent().getIntExtra("activity_time", 0);
		activityName = getIntent().getStringExtra("activity_name");
		// programId and met stay null unless the caller supplied them, and Preview only receives
		// them in that case.
		if(getIntent().hasExtra("programId"))
			programId=getIntent().getStringExtra("programId");
		if(getIntent().hasExtra("met"))
			met=getIntent().getStringExtra("met");

		registerReceivers();
	}

	private void registerReceivers() {
		IntentFilter intentFilter_actionMessage = new IntentFilter(
				"ACTIVITY_ADDED");
		registerReceiver(actionDel, intentFilter_actionMessage);
	}

	public void onCancelClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(actionDel);
	}

	public void onNextClick(View v) {
		// Only an empty caption is rejected, so text made only of spaces still passes. Otherwise
		// the same extras as onSkipClick are sent, with the typed text as the subject.
		if (!add_subject_subject.getText().toString().equals(""))
		{
			if (activityType.equals("exercise"))
			{

				Intent next = new Intent(this, Preview.class);
				next.putExtra("activityId", activityId);
				next.putExtra("activityType", activityType);
				next.putExtra("activity_subject", add_subject_subject
						.getText().toString());
				next.putExtra("activity_name", activityName);
				next.putExtra("activity_time", time);
				next.putExtra("ACTIVITY_LOCATION_NAME", "");

				if(programId!=null){
					next.putExtra("programId",programId);
				}
				if(met!=null){
					next.putExtra("met",met);
				}
				startActivity(next);

			} else if (activityType.equals("food"))
			{
				YayePrefrences.getInstance(this);
				Intent next = new Intent(this, Preview.class);
				next.putExtra("activityId", activityId);
				next.putExtra("activityType", activityType);
				next.putExtra("activity_subject", add_subject_subject
						.getText().toString());
				next.putExtra("FOOD_ID",""+programId);
				if(programId!=null){
					next.putExtra("programId",programId);
				}
				if(met!=null){
					next.putExtra("met",met);
				}
				next.putExtra("activity_name", activityName);
				startActivity(next);

			}
		} else
		{
			// An empty caption stays on this screen and shows a toast.
			ViewUtil.callToast(getApplicationContext(), "Enter Subject");
		}
	}

}
