/*
 * Checks that a login with a changed stored number reaches the server but is not authenticated.
 */
package com.cynolix.yaye.xmpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynolix.yaye.YayeTestCase;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;

public class XmppConnectionTest extends YayeTestCase {

	/**
	 * Disconnects whatever connection the test left, since the XmppConnection singleton is static
	 * and outlives the test.
	 */
	@After
	public void disconnect() {
		XMPPConnection connection = XmppConnection.getInstance().getConnection();
		if (connection != null)
			connection.disconnect();
	}

	@Test
	public void wrongPasswordLeavesTheConnectionUnauthenticated() {
		registerUser("91", "9800000802");
		XmppConnection.getInstance().getConnection().disconnect();
		int code = prefs().getRandomNumber();
		app.getSharedPreferences("YayePrefrences", Context.MODE_PRIVATE).edit()
				.putInt("randomNumber", code == 999999 ? 100000 : code + 1).commit();

		XmppConnection.getInstance().connectAndLogin(app);

		XMPPConnection connection = XmppConnection.getInstance().getConnection();
		assertTrue(connection.isConnected());
		assertFalse(connection.isAuthenticated());
	}
}
