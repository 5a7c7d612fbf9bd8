package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.util.Log;

import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.YayePrefrences;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;

/*
 * XmppConnection holds the app's one XMPP connection to the chat server.
 */
public class XmppConnection {

	private static final String TAG = "XmppConnection";
	private static final int PORT = 5222;
	private static final String SERVICE_NAME = "chat.example";
	private static final String RESOURCE = "yaye";

	private static XmppConnection instance;

	/**
	 * volatile because connectAndLogin writes it under the lock while getConnection reads it
	 * without one.
	 */
	private volatile XMPPConnection connection;

	private XmppConnection() {
		// The provider is registered once, in the singleton's constructor, so every later
		// connection parses UserGoalIQ answers.
		ProviderManager.getInstance().addIQProvider(UserGoalIQ.getElementName(), UserGoalIQ.getNAMESPACE(), new UserGoalProvider());
	}

	public static synchronized XmppConnection getInstance() {
		if (instance == null) {
			instance = new XmppConnection();
		}
		return instance;
	}

	/*
	 * the connection, null until one is made; it may be connected but not
	 * authenticated when the login was refused
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	/*
	 * connects to the chat server and logs in as <countrycode><number> with the
	 * SMS code as password; on failure the error is logged and the connection
	 * stays null (no connection) or unauthenticated (login refused)
	 */
	public synchronized void connectAndLogin(Context context) {
		YayePrefrences prefrences = YayePrefrences.getInstance(context);
		ConnectionConfiguration config = new ConnectionConfiguration(Constants.ServerConfig.IP, PORT, SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection xmppConnection = new XMPPConnection(config);
		// It is cleared first, so a failed connect never leaves the previous connection handed
		// out.
		connection = null;
		try {
			xmppConnection.connect();
			// It is set before login, so a refused login still leaves a connected but
			// unauthenticated connection.
			connection = xmppConnection;
			// Country code and number are joined without a separator. The int code becomes the
			// password string, e.g. 4821 gives "4821".
			xmppConnection.login(prefrences.getCountryCode() + prefrences.getMobileNumber(), "" + prefrences.getRandomNumber(), RESOURCE);
			Log.i(TAG, "logged in as " + xmppConnection.getUser());
		} catch (XMPPException e) {
			Log.e(TAG, "connect and login failed", e);
		}
	}
}
