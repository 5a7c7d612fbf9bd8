package com.cynolix.yaye.groupchat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.push.ConferenceReceiver;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import yayeserver.YayeServer;

/**
 * Two registered users in one group: "me" is the app (its MessageReceiver logged in and
 * listening, the group stored from the server's groupInvite push by ConferenceReceiver);
 * "other" is a second device, a plain Smack connection whose groupchat messages land in
 * {@link #received}.
 */
public abstract class GroupChatTestCase extends YayeTestCase {

	protected String me, other, groupId;
	protected XMPPConnection otherSide;
	protected final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

	@Before
	public void twoUsersInOneGroup() throws Exception {
		// The last nine digits of the current time, zero-padded, give fresh numbers per run. For
		// example, 1700000123456 gives "000123456", so other is 916000123456 and me is
		// 917000123456.
		String n = String.format("%09d", System.currentTimeMillis() % 1000000000L);
		other = "91" + "6" + n;
		me = "91" + "7" + n;
		registerOtherPhone("91", "6" + n);
		registerUser("91", "7" + n);

		// as ConfirmCodeActivity does after registering: MessageReceiver logs in again and listens
		Robolectric.buildService(MessageReceiver.class).create().startCommand(0, 1);
		// The app must be logged in and have MessageReceiver listening before the other side
		// sends. Otherwise an early message can arrive with no one listening for it.
		waitFor("the app's login and message listener", () -> {
			XMPPConnection c = XmppConnection.getInstance().getConnection();
			if (c == null || !c.isAuthenticated())
				return false;
			// The listener map is private in Smack, so it is read by reflection.
			Map<PacketListener, ?> listeners = ReflectionHelpers.getField(c, "recvListeners");
			return listeners.keySet().stream().anyMatch(l -> l instanceof MessageReceiver);
		});

		// This is a plain connection to the local server: no TLS, no SASL, service name
		// chat.example.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chat.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		otherSide = new XMPPConnection(config);
		otherSide.connect();
		otherSide.login(other, "123456", "yaye"); // the code registerOtherPhone registers with
		otherSide.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Only groupchat messages sent by me through the room are kept; the room's echo of
				// the other side's own messages is dropped.
				if (packet.getFrom().endsWith("/" + me + "@chat.example/yaye"))
					received.add((Message) packet);
			}
		}, new MessageTypeFilter(Message.Type.groupchat));

		// the other user makes the group with me in it; my phone gets the invitation push
		groupId = "" + System.currentTimeMillis();
		// A groupInfo upload with no picture creates the group on the server, with other as admin
		// and me invited.
		post(Urls.FILE_UPLOAD, null, "type", "groupInfo", "groupJid", groupId + "@conference.chat.example",
				"groupName", "Walkers", "members", "[\"" + me + "@chat.example\"]", "membersInvited", "[]",
				"admin", other + "@chat.example/yaye", "nickName", other, "haveFile", "no");
		// ConferenceReceiver stores the group from the invitation push.
		deliverPush("\"groupId\":\"" + groupId + "\"");
		assertTrue("group stored", new DataBase(app).selectGroupInfo(groupId).has("group_name"));
	}

	/** hands the server's push to me that contains this text to the app, as the push service does */
	protected void deliverPush(String containing) throws Exception {
		// A one-slot array, so the lambda can hand back the line it found.
		String[] push = new String[1];
		waitFor("a push to " + me + " with " + containing, () -> {
			// Every try rescans all lines sent so far; the last match wins.
			for (String line : YayeServer.sent())
				if (line.startsWith("PUSH to " + me + ": ") && line.contains(containing))
					push[0] = line.substring(line.indexOf(": ") + 2);
			return push[0] != null;
		});
		new ConferenceReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", push[0]).putExtra("title", new JSONObject(push[0]).getString("title")));
	}

	@After
	public void disconnect() {
		// Both connections close, so the next test logs in again from scratch.
		otherSide.disconnect();
		XmppConnection.getInstance().getConnection().disconnect();
	}

	/** Multipart POST as the app's uploads send it; parts are name, value pairs; returns the body */
	protected static String post(String url, File picture, String... parts) throws Exception {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (picture != null)
			entity.addPart("picture", new FileBody(picture));
		// The parts come in name, value pairs. An odd count throws on the missing value.
		for (int i = 0; i < parts.length; i += 2)
			entity.addPart(parts[i], new StringBody(parts[i + 1]));
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
	}

	/** opens the group's chat, which is then the screen in front */
	protected GroupChatScreenActivity openChat() {
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, GroupChatScreenActivity.class);
		// The fake task list puts the chat screen on top of the running tasks.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
		Intent intent = new Intent(app, GroupChatScreenActivity.class).putExtra("grpupid", groupId)
				.putExtra("groupName", "Walkers");
		return Robolectric.buildActivity(GroupChatScreenActivity.class, intent).setup().get();
	}

	/** the next groupchat message of mine the other side got */
	protected Message nextMessage() throws InterruptedException {
		// Waits up to 20 seconds; null fails with the message below.
		Message message = received.poll(20, TimeUnit.SECONDS);
		assertNotNull("a message at the other side", message);
		return message;
	}

	/** the JSON a groupchat message carries */
	protected static JSONObject body(Message message) throws Exception {
		// Bodies travel HTML-escaped, as sendFromOther escapes them, so they are unescaped before
		// parsing.
		return new JSONObject(StringEscapeUtils.unescapeHtml(message.getBody()));
	}

	protected void sendFromOther(String id, String json) {
		// Sent to the room's JID as groupchat, so the room passes it on to me.
		Message message = new Message(groupId + "@conference.chat.example", Message.Type.groupchat);
		message.setPacketID(id);
		message.setBody(StringEscapeUtils.escapeHtml(json));
		otherSide.sendPacket(message);
	}

	protected static void type(GroupChatScreenActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_message)).setText(text);
	}

	/** clicks the button (or other text view) that shows this label */
	protected static void click(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				click(((ViewGroup) root).getChildAt(i), label);
	}

	/** the GROUP_CHAT_TABLE row of that message, or null */
	protected ContentValues row(String messageId) {
		// The id is bound as a query argument.
		Cursor cursor = new DataBase(app).getReadableDatabase().rawQuery("SELECT * FROM GROUP_CHAT_TABLE WHERE MESSAGEID=?",
				new String[] { messageId });
		ContentValues row = null;
		if (cursor.moveToFirst()) {
			row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, row);
		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
		return row;
	}

	/** the texts the chat list shows, one per row, sender and text */
	protected static String shown(GroupChatScreenActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView, each row is built anew; its layout must hold both the
			// sender and text views.
			View item = list.getAdapter().getView(i, null, list);
			b.append(((TextView) item.findViewById(R.id.chat_item_sender)).getText()).append(": ")
					.append(((TextView) item.findViewById(R.id.chat_item_text)).getText()).append('\n');
		}
		return b.toString();
	}
}
