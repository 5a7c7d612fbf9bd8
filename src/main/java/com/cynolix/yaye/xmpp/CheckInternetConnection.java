/*
 * Connectivity receiver that, when a connection is present, announces it by broadcast, schedules a
 * fetch of offline messages if a last offline id is stored, and asks Util to validate the XMPP
 * link when none exists.
 */
package com.cynolix.yaye.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cynolix.yaye.http.GetOfflinMessages;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;

public class CheckInternetConnection extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context =context;
		if (Util.haveNetworkConnection(context)) {
			sendNewActivityBroadcast(context);
			YayePrefrences yayePrefrences = YayePrefrences.getInstance(context);
			if(!yayePrefrences.getOfflineLastId().equals("")){
				// The handler posts to the looper of the thread running onReceive; the fetch runs
				// 10000 ms, ten seconds, later.
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Preferences are read again at run time, so the latest offline id is
						// used, and the JID is country code plus mobile number at chat.example.
						YayePrefrences yayePrefrences = YayePrefrences.getInstance(CheckInternetConnection.this.context);
						String user = yayePrefrences.getCountryCode() + yayePrefrences.getMobileNumber() +"@chat.example";
						GetOfflinMessages offlinMessages = new GetOfflinMessages(user, yayePrefrences.getOfflineLastId(), CheckInternetConnection.this.context);
						
						WorkQueue workQueue = WorkQueue.getInstance();
				        workQueue.execute(offlinMessages);
					}
				}, 10000);
			}
			
			
			
			if (XmppConnection.getInstance().getConnection() == null) {
				Util.validateConnection(context);
			}
		}
	}

	private void sendNewActivityBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("ACTION_INTERTENT_CONNECTED");
		context.sendBroadcast(intent);
	}
}
