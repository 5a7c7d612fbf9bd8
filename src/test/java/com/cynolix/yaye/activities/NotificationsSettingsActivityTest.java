/*
 * Drives the notification toggles of the settings screen against the test server. Server-backed
 * toggles are checked both in the server's stored settings and in local prefs. The whistle toggle
 * is only read back from prefs. A second test drops the network and expects a toggle to stay in
 * its old state everywhere.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ToggleButton;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import yayeserver.YayeServer;

public class NotificationsSettingsActivityTest extends YayeTestCase {

	@Test
	public void togglesReachTheServerAndTheClapSoundStaysOnThePhone() throws Exception {
		registerUser("91", "9708000001");
		NotificationsSettingsActivity settings = Robolectric.buildActivity(NotificationsSettingsActivity.class).setup().get();
		ToggleButton invites = (ToggleButton) settings.findViewById(R.id.groupNotifications_on_off);
		ToggleButton food = (ToggleButton) settings.findViewById(R.id.food_on_off);
		ToggleButton whistle = (ToggleButton) settings.findViewById(R.id.whistel_on_off);
		assertTrue(invites.isChecked());

		invites.performClick();
		// Each click waits for the server's value before the next click, so two updates never
		// race.
		waitFor("invites off on the server", () -> !settings("isGroupInvite"));
		food.performClick();
		waitFor("food challenges off on the server", () -> !settings("isFoodChallenge"));
		// Messages were never touched and stay on, showing that each toggle changes only its own
		// key.
		assertTrue(settings("isGroupMessages"));
		assertFalse(prefs().isGroupInvite());
		assertFalse(prefs().isFoodChallenge());

		whistle.performClick();
		assertFalse(prefs().isWhistel());
		// Turning invites back on must leave food off, so an update of one key does not reset the
		// others.
		invites.performClick();
		waitFor("invites on again", () -> settings("isGroupInvite"));
		assertFalse(settings("isFoodChallenge"));
	}

	@Test
	public void withoutNetworkAToggleSpringsBack() throws Exception {
		registerUser("91", "9708000002");
		NotificationsSettingsActivity settings = Robolectric.buildActivity(NotificationsSettingsActivity.class).setup().get();
		// With a null active network, the connectivity manager reports no connection for clicks
		// made from here on.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ToggleButton messages = (ToggleButton) settings.findViewById(R.id.message_on_off);

		messages.performClick();
		// Once the queued work has run, the toggle, prefs and server must all still read on.
		waitForWorkQueue();
		assertTrue(messages.isChecked());
		assertTrue(prefs().isGroupMessage());
		assertTrue(settings("isGroupMessages"));
	}

	private boolean settings(String key) throws Exception {
		// The server keys users by country code followed by number, e.g. 91 and 9708000001 give
		// 919708000001.
		String me = prefs().getCountryCode() + prefs().getMobileNumber();
		return new JSONObject(YayeServer.notificationSettings(me)).getBoolean(key);
	}
}
