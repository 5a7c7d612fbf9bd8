/*
 * Seeds the chat database with two groups and their texts, in the shape the receivers write them.
 * It then opens the message list and checks its rows and the intent that a tap starts. The
 * expected order puts Family before Runners: Family's last text has the later timestamp, ending
 * 300 against 200, so the newest conversation comes first. Tapping row 1 must open the Runners
 * chat with its group id and name as extras.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageListActivityTest extends YayeTestCase {

	@Test
	public void listsGroupsWithTheirLastMessagesAndOpensTheTappedOne() {
		DataBase db = new DataBase(app);
		addGroup(db, "1457000000001", "Runners");
		addText(db, "1457000000001", "m1", "1457000000100", "Morning run?");
		addText(db, "1457000000001", "m2", "1457000000200", "See you at 7");
		addGroup(db, "1457000000002", "Family");
		addText(db, "1457000000002", "m3", "1457000000300", "Dinner at 8");

		MessageListActivity home = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.message_list);
		// populateItems lays the adapter's rows out as child views, so getChildAt can reach them.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertRow(list.getChildAt(0), "Family", "Dinner at 8");
		assertRow(list.getChildAt(1), "Runners", "See you at 7");

		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(GroupChatScreenActivity.class.getName(), open.getComponent().getClassName());
		// The extra key is spelled grpupid, and the test pins that exact spelling for the chat
		// screen's hand-off.
		assertEquals("1457000000001", open.getStringExtra("grpupid"));
		assertEquals("Runners", open.getStringExtra("groupName"));
	}

	// a group as ConferenceReceiver stores it, a text as MessageReceiver does
	private static void addGroup(DataBase db, String id, String name) {
		ContentValues group = new ContentValues();
		group.put("group_id", id);
		group.put("group_name", name);
		// An empty JSON array, so the group starts with no members listed.
		group.put("group_members", "[]");
		group.put("group_admin", "919800002001@chat.example");
		db.Insert("GROUP_INFO", group);
	}

	private static void addText(DataBase db, String groupId, String messageId, String time, String text) {
		ContentValues message = new ContentValues();
		message.put("BODY", text);
		message.put("DIRECTION", "FROM");
		message.put("GROUP_ID", groupId);
		message.put("STATUS", "RECEIVED");
		message.put("MESSAGEID", messageId);
		message.put("TIMESTAMP", time);
		message.put("TYPE", "text");
		message.put("FROM_ID", "919800002001");
		db.Insert("GROUP_CHAT_TABLE", message);
		// Called after every insert with the new message id, which is why Runners shows the text
		// of m2, its later message, rather than m1.
		db.updateGroupInfo(messageId, groupId);
	}

	private static void assertRow(View row, String name, String lastMessage) {
		assertEquals(name, ((TextView) row.findViewById(R.id.message_list_item_name)).getText().toString());
		assertEquals(lastMessage, ((TextView) row.findViewById(R.id.message_list_item_message)).getText().toString());
	}
}
