package com.cynolix.yaye.activities;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import org.json.JSONArray;

/**
 * Sends each invitee (TO_NAMES, TO_NUMBERS) an SMS inviting to the group
 * groupName, then finishes.
 */
public class SendSmsActivity extends BaseActivity {

	private static final String DOWNLOAD_LINK = "http://app.example/dl/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String groupName = getIntent().getStringExtra("groupName");
		try {
			JSONArray toNames = new JSONArray(getIntent().getStringExtra("TO_NAMES"));
			JSONArray toNumbers = new JSONArray(getIntent().getStringExtra("TO_NUMBERS"));
			SmsManager smsManager = SmsManager.getDefault();
			for (int i = 0; i < toNumbers.length(); i++) {
				String text = "Hi " + toNames.optString(i, "") + ", join my group \"" + groupName
						+ "\" on Yaye: " + DOWNLOAD_LINK;
				if (SmsMessage.calculateLength(text, false)[0] > 1)
					smsManager.sendMultipartTextMessage(toNumbers.getString(i), null, smsManager.divideMessage(text), null, null);
				else
					smsManager.sendTextMessage(toNumbers.getString(i), null, text, null, null);
				Log.i("SendSmsActivity", "invite sent to " + toNumbers.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
