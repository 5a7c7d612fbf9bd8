/*
 * Takes the PDUs of an incoming SMS, turns each into a message body and checks it for the stored
 * random verification number; the first body that contains it triggers an ACTION_VERIFICATION
 * broadcast.
 */
package com.cynolix.yaye.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.cynolix.yaye.utils.YayePrefrences;

// Confirms the sign-up by itself when the SMS with the code arrives (ConfirmCodeActivity listens for ACTION_VERIFICATION)
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		// The code is the stored number as decimal text, and contains() matches it anywhere, so a
		// code of 4821 also matches a body holding 948210.
		String code = String.valueOf(YayePrefrences.getInstance(context).getRandomNumber());
		for (Object pdu : pdus) {
			String body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
			if (body != null && body.contains(code)) {
				Intent verification = new Intent();
				verification.setAction("ACTION_VERIFICATION");
				context.sendBroadcast(verification);
				// Returning after the first match sends at most one broadcast per delivered SMS,
				// even if it was split into several PDUs.
				return;
			}
		}
	}
}
