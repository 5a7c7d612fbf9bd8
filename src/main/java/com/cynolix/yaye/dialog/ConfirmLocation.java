/*
 * Confirms a location prompt. On yes, it reads the first stored group from the local database,
 * opens that group's chat screen flagged as a reminder, and then closes. The close button or a
 * touch outside dismisses it without setting a result.
 */
package com.cynolix.yaye.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ConfirmLocation extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_location);
		// Color 0 is fully transparent, so only the layout's own shape shows and the screen looks
		// like a floating dialog.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		if (Util.hasHoneycomb())
			setFinishOnTouchOutside(true);
		
		getIntent().getStringExtra("LOCATION_NAME");
		TextView headerText = (TextView)findViewById(R.id.headerText);
		Util.setHeavyFont(headerText, this);
		TextView contentText = (TextView)findViewById(R.id.contentText);
		Util.setBlockFont(contentText, this);
	}

	public void onCloseClick(View v) {
		finish();
	}
	
	public void onYesClick(View v) {
		setResult(RESULT_OK);
		DataBase db = new DataBase(this);
		JSONArray messageContent =  db.selectGroupInfo();
        // With no stored group, nothing is opened, but the screen still closes with RESULT_OK.
        if(messageContent.length()>0){
        	try {
	        	JSONObject groupInfo = messageContent.getJSONObject(0);
	        	Intent intent = new Intent(this, GroupChatScreenActivity.class);
				intent.putExtra("grpupid", groupInfo.getString("group_id"));
				intent.putExtra("groupName", groupInfo.getString("group_name"));
				intent.putExtra("isReminder", true);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		finish();
	}

	public void onNoClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
