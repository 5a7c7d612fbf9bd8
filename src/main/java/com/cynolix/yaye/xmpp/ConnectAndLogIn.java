package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.service.MessageReceiver;

/*
 * ConnectAndLogIn logs in to the chat server again (app back in the
 * foreground, screen on): MessageReceiver connects, logs in and adds its
 * message and connection listeners when it is started.
 */
public class ConnectAndLogIn implements Runnable {

	private Context context;

	public ConnectAndLogIn(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Starting a service that is already running only delivers another start command to it.
		context.startService(new Intent(context, MessageReceiver.class));
	}
}
