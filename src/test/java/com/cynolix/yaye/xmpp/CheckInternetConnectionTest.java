/*
 * Takes a signed-in group chat off the network and back, and checks that the app reconnects and
 * fetches the group messages sent while it was away. While the network is down, the connectivity
 * broadcast starts nothing. When the network returns, the broadcast starts the chat service, which
 * the test runs by hand until the connection is authenticated. The missed messages are fetched
 * only after a delay, played on the main looper. They are then stored in order, the last fetched
 * id is kept, and a notification names the group.
 */
package com.cynolix.yaye.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cynolix.yaye.groupchat.GroupChatTestCase;
import com.cynolix.yaye.service.MessageReceiver;

import java.time.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class CheckInternetConnectionTest extends GroupChatTestCase {

	@Test
	public void networkBackLogsInAgainAndFetchesWhatCameMeanwhile() throws Exception {
		sendFromOther("m1-" + groupId, "{\"type\":\"text\",\"text\":\"Walk at 7?\"}");
		// The last fetched id is where the later fetch resumes.
		waitFor("the first message", () -> row("m1-" + groupId) != null && prefs().getOfflineLastId().equals("m1-" + groupId));

		// off the network: the chat connection is gone (the app started again meanwhile, unable to connect)
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current Wi-Fi info is kept so the network can be restored later.
		NetworkInfo wifi = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		XmppConnection.getInstance().getConnection().disconnect();
		// The singleton is cleared as well, so the app must build a new connection.
		ReflectionHelpers.setStaticField(XmppConnection.class, "instance", null);
		// Cleared so the check below sees only what this broadcast started.
		shadowOf(app).clearStartedServices();
		deliverToManifestReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNull("nothing done without network", shadowOf(app).getNextStartedService());
		sendFromOther("m2-" + groupId, "{\"type\":\"text\",\"text\":\"I'm in\"}");
		sendFromOther("m3-" + groupId, "{\"type\":\"text\",\"text\":\"Me too\"}");

		// back on the network
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		// Exactly one manifest receiver handles the broadcast.
		assertEquals(1, deliverToManifestReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		Intent login = shadowOf(app).getNextStartedService();
		assertEquals(MessageReceiver.class.getName(), login.getComponent().getClassName());
		// Robolectric does not run started services itself, so this one is run with start id 2.
		Robolectric.buildService(MessageReceiver.class, login).create().startCommand(0, 2);
		waitFor("logged in again", () -> {
			XMPPConnection c = XmppConnection.getInstance().getConnection();
			return c != null && c.isAuthenticated();
		});
		assertNull("fetched after a pause only", row("m2-" + groupId));
		// Ten seconds of main-looper time pass, enough for the delayed fetch to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor("the messages sent meanwhile", () -> row("m2-" + groupId) != null && row("m3-" + groupId) != null);
		ContentValues m3 = row("m3-" + groupId);
		assertEquals("Me too", m3.getAsString("BODY"));
		assertEquals("FROM", m3.getAsString("DIRECTION"));
		assertEquals(other, m3.getAsString("FROM_ID"));
		assertEquals("I'm in", row("m2-" + groupId).getAsString("BODY"));
		assertEquals("m3-" + groupId, prefs().getOfflineLastId());
		// the chat screen not in front: the messages that came meanwhile are told of
		Notification told = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification((int) Long.parseLong(groupId));
		assertTrue(told.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" : Me too"));
	}
}
