/*
 * Registers three numbers, the last as this phone's user, and opens the home list. The admin's
 * side is played against the test server: a multipart group creation, then PUT requests that add a
 * member, rename the group and remove the member. After each step, deliverPush finds the server's
 * logged push to this phone and broadcasts it to the manifest receivers. The test then checks the
 * stored group, the count of notification rows in the group chat and the name on the home list.
 */
package com.cynolix.yaye.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.Urls;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import yayeserver.YayeServer;

/** Another user's changes to a group reach this phone as the server's pushes, each handed to ConferenceReceiver */
public class ConferenceReceiverTest extends YayeTestCase {

	/**
	 * Full numbers as the server logs them: country code 91 followed by the numbers given to the
	 * registration calls.
	 */
	private static final String ASHA = "919711000001", RAVI = "919711000002", ME = "919711000009";

	@Test
	public void groupChangesByTheAdminReachTheDatabaseAndTheHomeList() throws Exception {
		registerOtherPhone("91", "9711000001");
		registerOtherPhone("91", "9711000002");
		registerUser("91", "9711000009");
		MessageListActivity home = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView groups = (ListView) home.findViewById(R.id.message_list);
		// The current milliseconds give a fresh group id on each run.
		String groupId = "" + System.currentTimeMillis();

		// Asha makes a group with me in it
		postMultipart(Urls.FILE_UPLOAD, "type", "groupInfo", "groupJid", groupId + "@conference.chat.example", "groupName", "Walkers",
				"members", "[\"" + ME + "@chat.example\"]", "membersInvited", "[]", "admin", ASHA + "@chat.example/yaye");
		// The group is checked only after its push is delivered; the admin sent with the /yaye
		// resource is stored as the bare JID.
		deliverPush("groupInvite");
		JSONObject group = new DataBase(app).selectGroupInfo(groupId);
		assertEquals("Walkers", group.getString("group_name"));
		assertEquals(ASHA + "@chat.example", group.getString("group_admin"));
		assertTrue(group.getString("group_members").contains(ME + "@chat.example"));
		assertEquals("Walkers", homeRow(groups));

		// she adds Ravi, renames the group, then removes Ravi
		put("groupMemberAdded", groupId, "{\"members\":[\"" + RAVI + "@chat.example\"],\"invitedMembers\":[]}");
		deliverPush("groupMemberAdded");
		assertTrue(new DataBase(app).selectGroupInfo(groupId).getString("group_members").contains(RAVI + "@chat.example"));
		// Exactly one notification row reads "added" plus the new member's number.
		assertEquals(1, notes(groupId, "added " + RAVI));

		// The name is sent escaped, the & becoming &amp;, and is stored and shown unescaped as
		// Walk & Talk.
		put("groupNameChange", groupId, StringEscapeUtils.escapeHtml("Walk & Talk"));
		deliverPush("groupNameChange");
		assertEquals("Walk & Talk", new DataBase(app).selectGroupInfo(groupId).getString("group_name"));
		assertEquals(1, notes(groupId, "changed group name"));
		assertEquals("Walk & Talk", homeRow(groups));

		// Removal sends the member's JID as the plain body, not as JSON.
		put("groupMemberRemoved", groupId, RAVI + "@chat.example");
		deliverPush("groupMemberRemoved");
		String members = new DataBase(app).selectGroupInfo(groupId).getString("group_members");
		// The checks use the bare numbers, so a JID in any form that contains the number counts.
		assertFalse(members.contains(RAVI));
		assertTrue(members.contains(ME));
		assertEquals(1, notes(groupId, "removed " + RAVI));
	}

	// the server's last push to me of this type, delivered as the push service does: a broadcast with the message and its title
	private void deliverPush(String type) throws Exception {
		String message = null;
		// Every logged line is scanned and the last match is kept, so the newest push of that type
		// wins; the message is the text after the first colon and space.
		for (String line : YayeServer.sent())
			if (line.startsWith("PUSH to " + ME + ": ") && line.contains("\"type\":\"" + type + "\""))
				message = line.substring(line.indexOf(": ") + 2);
		assertTrue("pushed " + type, message != null);
		// The broadcast carries the push receive action and the app's package as its category,
		// with the JSON message and its title as extras.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.cynolix.yaye").putExtra("message", message)
				.putExtra("title", new JSONObject(message).getString("title"));
		// Exactly one manifest receiver must take the broadcast.
		assertEquals(1, deliverToManifestReceivers(push));
	}

	// what Asha's phone sends for a change of the group
	private static void put(String action, String groupId, String body) throws Exception {
		// The kind of change, the group and the sender travel as headers and the payload as the
		// body; any status other than 200 fails the test.
		HttpPut put = new HttpPut(Urls.FILE_UPLOAD);
		put.setHeader("Action-Type", action);
		put.setHeader("GroupJid", groupId + "@conference.chat.example");
		put.setHeader("MyJid", ASHA + "@chat.example");
		put.setEntity(new StringEntity(body));
		assertEquals(200, new DefaultHttpClient().execute(put).getStatusLine().getStatusCode());
	}

	// how many notification rows of the group's chat read this text
	private int notes(String groupId, String text) {
		// The group id and text are bound as parameters, so each row must match both exactly.
		try (Cursor rows = new DataBase(app).getReadableDatabase().rawQuery(
				"SELECT * FROM GROUP_CHAT_TABLE WHERE GROUP_ID=? AND DIRECTION='NOTIFICATION' AND BODY=?", new String[] { groupId, text })) {
			return rows.getCount();
		}
	}

	// the name on the home list's only row
	private static String homeRow(ListView groups) {
		// populateItems lays out the list's rows so getChildAt can read them, and the home list
		// must show exactly one group.
		shadowOf(groups).populateItems();
		assertEquals(1, groups.getChildCount());
		return ((TextView) groups.getChildAt(0).findViewById(R.id.message_list_item_name)).getText().toString();
	}
}
