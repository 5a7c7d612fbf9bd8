/*
 * Turns push intents into local app state and app-wide broadcasts. onReceive sends registration
 * intents to handleRegistration and every other action to handleMessage. handleMessage shows a
 * notification, parses the "message" extra as JSON and branches on its "type" field. Most branches
 * write rows through DataBase, mainly to GROUP_CHAT_TABLE, and then broadcast actions such as
 * ACTION_GROUP_MESSAGE, ACTION_GROUP_NOTIFY or ACTION_GROUP_MEMBER_UPDATED so that open screens
 * can refresh. Blocking work runs elsewhere: plain threads for the feed downloads and the room
 * join and leave, WorkQueue for image fetches, and PostCall or UpdateGoalDetails, whose replies
 * come back through the onHttpResponse callbacks using the context and toBeSearched fields set
 * while the push was handled.
 */
package com.cynolix.yaye.push;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.AsyncTaskWeekListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.http.UpdateGoalDetails;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.SoundPoolPlayer;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchActivityThumb;
import com.cynolix.yaye.xmpp.FetchGroupImage;
import com.cynolix.yaye.xmpp.FetchMessageThumb;
import com.cynolix.yaye.xmpp.FetchUserImage;
import com.cynolix.yaye.xmpp.FetchVOYThumb;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver is also the listener for both HTTP callback interfaces, so the requests it starts
 * report back to this same instance and its fields.
 */
public class ConferenceReceiver extends BroadcastReceiver implements
		AsyncTaskListener, AsyncTaskWeekListener {

	/**
	 * Set at the start of every onReceive. Read later through getContext by the HTTP callbacks and
	 * by LocalyticsFriendAddedEvent, which run after handleMessage has returned.
	 */
	private Context context;
	/**
	 * Static and rewritten with the class name on every receive; nothing else in this class
	 * assigns it.
	 */
	private static String TAG;
	/**
	 * Assigned only in the voy_image branch, where it is passed to FetchVOYThumb together with the
	 * incoming sound resource.
	 */
	private SoundPoolPlayer sound;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The context is stored first so that callbacks triggered from handleMessage can reach it. The
	 * RECEIVE action and any unrecognised action take the same handleMessage path, so only
	 * REGISTRATION is treated differently.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		setContext(context);
		TAG = getClass().getName();
		if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		} else {
			handleMessage(context, intent);
		}

	}

	/**
	 * Nothing happens unless the extras contain "message". The notification is posted before the
	 * JSON is parsed, so it appears even for unknown types or malformed payloads. A JSONException
	 * in any branch jumps to the single catch at the end; rows and broadcasts already done by that
	 * branch stay in place.
	 */
	private void handleMessage(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		String message = extras.getString("message");
		String tittle = extras.getString("title");
		if (message != null) {
			// call notification
			Intent resultIntenta = new Intent(context, MessageListActivity.class);
			// Every payload gets this notification with the fixed number 2 and the push title in
			// all three text arguments, whatever its type turns out to be.
			ViewUtil.callLocalNotification(context,
					2, tittle, tittle,
					tittle, resultIntenta);

			try {
				JSONObject remoteJsonMessage;

				remoteJsonMessage = new JSONObject(message);
				// getString throws JSONException when "type" is missing, which skips every branch;
				// an unknown type matches no branch and only the notification above remains.
				String type = remoteJsonMessage.getString("type");
				// Final alias captured by the anonymous Thread subclasses below.
				final Context myContext = context;
				// The feed is fetched on a new thread because getLastFiveFoodsData makes a
				// blocking HTTP call and onReceive runs on the main thread. recipe_id is read
				// here, before the thread starts, so a missing field aborts the whole branch.
				if (type.equals("food_challenge")) {
					final String food_id = remoteJsonMessage
							.getString("recipe_id");
					Thread tt = new Thread() {

						@Override
						public void run() {

							String lastfiveData = getLastFiveFoodsData();
							// "error" covers both a non-200/201 reply and an exception, and in
							// that case no existing rows are deleted.
							if ("error".equals(lastfiveData)) {
								return;
							}

							DataBase db = new DataBase(myContext);
							// Old fiveFoods rows are removed from every group first, so after each
							// run a group holds only the newest feed row.
							db.Delete("DELETE FROM GROUP_CHAT_TABLE where TYPE = 'fiveFoods'");
							JSONArray array = db.selectAllGroupIds();

							// One row per group id, all carrying the same fetched body.
							for (int i = 0; i < array.length(); i++) {
								try {
									String groupId = array.getString(i);
									ContentValues contentValues = new ContentValues();

									contentValues.put("BODY", lastfiveData);
									contentValues.put("DIRECTION",
											"FIVE_FOODS");
									contentValues.put("GROUP_ID", groupId);
									// MESSAGEID and TIMESTAMP come from the clock. The 1 ms sleep
									// at the end of each pass makes the next group's value at
									// least one millisecond later, e.g. ...000 for the first group
									// and ...001 or more for the second.
									contentValues.put("MESSAGEID",
											System.currentTimeMillis() + "");
									contentValues.put("TIMESTAMP",
											System.currentTimeMillis() + "");
									contentValues.put("TYPE", "fiveFoods");
									contentValues.put("STATUS", "SENT");

									db.Insert("GROUP_CHAT_TABLE",
											contentValues);
									// With one notification per loop pass, three groups and a
									// backgrounded chat screen post the food challenge
									// notification three times; otherwise ACTION_FIVE_FOOD is
									// broadcast for each group.
									if (!Util
											.isChatScreenInBackground((Context) myContext)) {
										Intent groupMessage = new Intent();
										groupMessage
												.setAction("ACTION_FIVE_FOOD");
										groupMessage.putExtra("grpupid",
												groupId);
										myContext.sendBroadcast(groupMessage);
									} else {
										openFoodListOnNotification(
												myContext, food_id);

									}

									Thread.sleep(1L);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					tt.start();
				} else if (type.equals("new_program_group")) {
					Thread tt = new Thread() {

						@Override
						public void run() {

							// getLastProgramData returns null for a reply without a usable status
							// and "error" after an exception, so both have to be checked.
							String lastfiveData = getLastProgramData(5,
									context);
							if (lastfiveData == null || "error".equals(lastfiveData)) {
								return;
							}

							DataBase db = new DataBase(myContext);
							db.Delete("DELETE FROM GROUP_CHAT_TABLE where TYPE = 'fiveFoods'");
							JSONArray array = db.selectAllGroupIds();

							for (int i = 0; i < array.length(); i++) {
								try {
									String groupId = array.getString(i);
									ContentValues contentValues = new ContentValues();

									contentValues.put("BODY", lastfiveData);
									contentValues.put("DIRECTION",
											"FIVE_FOODS");
									contentValues.put("GROUP_ID", groupId);
									contentValues.put("MESSAGEID",
											System.currentTimeMillis() + "");
									contentValues.put("TIMESTAMP",
											System.currentTimeMillis() + "");
									contentValues.put("TYPE", "fiveFoods");
									contentValues.put("STATUS", "SENT");

									db.Insert("GROUP_CHAT_TABLE",
											contentValues);
									// Unlike the food branch, this one broadcasts only when
									// Util.isChatScreenInBackground returns true and posts no
									// notification.
									if (Util
											.isChatScreenInBackground((Context) myContext)) {
										Intent groupMessage = new Intent();
										groupMessage
												.setAction("ACTION_FIVE_FOOD");
										groupMessage.putExtra("grpupid",
												groupId);
										myContext.sendBroadcast(groupMessage);
									}

									Thread.sleep(1L);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};
					tt.start();
				} else if (type.equals("offlinePushNotification")) {
					try {
						YayePrefrences pref = YayePrefrences
								.getInstance(context);
						String messageId = remoteJsonMessage
								.getString("messageId");

						if (pref.getOfflineLastId().equals("")) {
							pref.setOfflineLastId(messageId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type.equals("changeNumber")) {
					DataBase db = new DataBase(myContext);
					String oldJid = remoteJsonMessage.getString("oldJid");
					String newJid = remoteJsonMessage.getString("newJid");
					db.Update("Update CONTACT set JID='" + newJid.replace("'", "''")
							+ "' where JID='" + oldJid.replace("'", "''") + "'");
				} else if (type.equals("groupFoodGoalCompleted")) {
					String groupJid = remoteJsonMessage.getString("groupId");

					DataBase db = new DataBase(context);
					ContentValues contentValues = new ContentValues();

					contentValues
							.put("BODY",
									" You all achieved your weekly food goals! Fantastic job!");
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("GROUP_ID", groupJid);
					contentValues.put("FROM_ID", groupJid);

					// MESSAGEID is the clock minus Util.getTimeZoneMilies, while TIMESTAMP is the
					// raw clock. For example, with the clock at 10000000 and an offset of 3600000,
					// the row gets MESSAGEID "6400000" and TIMESTAMP "10000000".
					contentValues.put("MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid", groupJid);
					groupMessage.putExtra("FROM_JID", "");

					context.sendBroadcast(groupMessage);
				} else if (type.equals("groupExerciseGoalCompleted")) {
					String groupJid = remoteJsonMessage.getString("groupId");
					remoteJsonMessage
							.put("body",
									" You all achieved your weekly goals! Fantastic job!");

					DataBase db = new DataBase((Context) context);
					ContentValues contentValues = new ContentValues();

					contentValues.put("BODY", remoteJsonMessage.toString());
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("GROUP_ID", groupJid);
					contentValues.put("FROM_ID", groupJid);

					contentValues.put("MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid", groupJid);
					groupMessage.putExtra("FROM_JID", "");

					context.sendBroadcast(groupMessage);
				} else if (type.equals("groupGoalCompleted")) {
					String groupJid = remoteJsonMessage.getString("groupId");
					remoteJsonMessage
							.put("body",
									" You all achieved your weekly goals! Fantastic job!");

					DataBase db = new DataBase((Context) context);
					ContentValues contentValues = new ContentValues();

					contentValues.put("BODY", remoteJsonMessage.toString());
					contentValues.put("DIRECTION",
							"ToGROUPEXERCESE_COMPLETED");
					contentValues.put("GROUP_ID", groupJid);
					contentValues.put("FROM_ID", groupJid);

					contentValues.put("MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid", groupJid);
					groupMessage.putExtra("FROM_JID", "");

					context.sendBroadcast(groupMessage);
					Log.e("group", "groupexcer");
				} else if (type.equals("UserImageChange")) {
					// The image download is queued on the shared WorkQueue. The notification text
					// then uses the local name looked up for userId with the chat domain appended.
					String jid = remoteJsonMessage.getString("userId");
					FetchUserImage fetchGroupThumb = new FetchUserImage(jid,
							context);
					WorkQueue workQueue = WorkQueue.getInstance();
					workQueue.execute(fetchGroupThumb);

					DataBase db = new DataBase(context);
					Intent resultIntent = new Intent(context,
							MessageListActivity.class);
					ViewUtil.callLocalNotification(context,
							2, db.getName(jid + "@chat.example") + " Changed profile pic", db.getName(jid
									+ "@chat.example")
									+ " Changed profile pic",
							db.getName(jid + "@chat.example")
									+ " Changed profile pic", resultIntent);

				} else if (type.equals("groupNameChange")) {
					// The name is decoded before it is stored. GROUP_INFO and the chat row are
					// keyed by Util.getUserName(groupJid), while the broadcasts carry
					// Util.getGroupId(groupJid).
					String groupJid = remoteJsonMessage.getString("groupId");
					String name = Util.decodeMessage(remoteJsonMessage.getString("name"));
					String by = remoteJsonMessage.getString("byJid");

					DataBase db = new DataBase((Context) context);
					db.Update("UPDATE GROUP_INFO SET group_name='" + name.replace("'", "''")
							+ "' WHERE group_id='"
							+ Util.getUserName(groupJid).replace("'", "''") + "'");

					ContentValues contentValues = new ContentValues();
					contentValues.put("BODY", "changed group name");
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("GROUP_ID", Util.getUserName(groupJid));
					contentValues.put("FROM_ID", Util.getUserName(by));

					contentValues.put("MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid",
							Util.getGroupId(groupJid));
					groupMessage.putExtra("FROM_JID", by);

					context.sendBroadcast(groupMessage);

					// to change current screen

					Intent intent1 = new Intent();
					intent1.setAction("ACTION_GROUP_NAME_CHANGE");
					intent1.putExtra("grpupid", Util.getGroupId(groupJid));
					intent1.putExtra("groupName", name);
					context.sendBroadcast(intent1);

				} else if (type.equals("groupImageChange")) {
					String groupJid = remoteJsonMessage.getString("groupId");
					String by = remoteJsonMessage.getString("byJid");

					DataBase db = new DataBase((Context) context);
					ContentValues contentValues = new ContentValues();
					contentValues.put("BODY", "changed group image");
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("FROM_ID", Util.getUserName(by));
					contentValues.put("GROUP_ID", Util.getUserName(groupJid));

					contentValues.put("MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid",
							Util.getGroupId(groupJid));
					groupMessage.putExtra("FROM_JID", by);

					context.sendBroadcast(groupMessage);

					FetchGroupImage fetchGroupImage = new FetchGroupImage(
							Util.getGroupId(groupJid), context);
					WorkQueue workQueue = WorkQueue.getInstance();
					workQueue.execute(fetchGroupImage);

				} else if (type.equals("groupInvite")) {

					String name = remoteJsonMessage.getString("groupName");
					String id = remoteJsonMessage.getString("groupId");
					boolean haveImage = remoteJsonMessage
							.getBoolean("haveImage");
					String adminId = remoteJsonMessage.getString("admin");
					String members = remoteJsonMessage.getString("members");

					JSONObject screenObjects = new JSONObject();

					screenObjects.put("group_name", name);
					screenObjects.put("group_id", id);

					// Stores {"group_name": name, "group_id": id} as the screen id preference.
					YayePrefrences.getInstance(context).setScreenId(
							screenObjects.toString());

					JSONArray array = remoteJsonMessage
							.getJSONArray("membersArrayInvite");

					DataBase db = new DataBase(context);

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String jid = obj.getString("JID");
						String nickName = obj.getString("NICKNAME");

						ContentValues mContentValues = new ContentValues();
						mContentValues.put("name", nickName);
						mContentValues.put("userId", Util.getUserName(jid));

						String phone = Util.getPhoneNumber(jid);
						// Each invited member's phone number is marked through updateIsYaye with
						// the user name plus the chat domain, and their nickname goes into
						// NAME_TABLE.
						db.updateIsYaye(phone, Util.getUserName(jid)
								+ "@chat.example");

						db.Insert("NAME_TABLE", mContentValues);
					}

					if (haveImage) {
						FetchGroupImage fetchGroupImage = new FetchGroupImage(
								id, (Context) context);
						WorkQueue workQueue = WorkQueue.getInstance();
						workQueue.execute(fetchGroupImage);
					}

					// Creates the GROUP_INFO row and the "created this Group" row before the
					// broadcast below is sent.
					submitOnLocal(context, name, id, members, adminId);

					// Long.parseLong in this helper needs a numeric group id; a
					// NumberFormatException is not caught by the JSONException handler at the end
					// of handleMessage.
					openGroupChatScreenOnNotification(id, name,
							context.getApplicationContext(), adminId);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid", id);
					groupMessage.putExtra("FROM_JID", "");
					myContext.sendBroadcast(groupMessage);

					// The room join happens off the main thread and only when a connection exists
					// and is both connected and authenticated; otherwise it is skipped without
					// retry.
					new Thread() {
						@Override
						public void run() {
					if (XmppConnection.getInstance() != null
							&& XmppConnection.getInstance().getConnection() != null
							&& XmppConnection.getInstance().getConnection()
									.isConnected()
							&& XmppConnection.getInstance().getConnection()
									.isAuthenticated()) {
						MultiUserChat mChat = new MultiUserChat(
								XmppConnection.getInstance().getConnection(),
								id + "@conference.chat.example");
						try {
							String myJid = YayePrefrences.getInstance(context)
									.getCountryCode()
									+ YayePrefrences.getInstance(context)
											.getMobileNumber() + "@chat.example";
							// The join nickname is the user's own JID with "/yaye" appended.
							mChat.join(myJid + "/yaye");

							ServiceDiscoveryManager discoManager = ServiceDiscoveryManager
									.getInstanceFor(XmppConnection.getInstance()
											.getConnection());
							// Service discovery on the room lists its current occupants as items.
							DiscoverItems items = discoManager
									.discoverItems(mChat.getRoom());
							if (mChat != null) {
								// record room occupants not seen before as joined members
								Iterator<DiscoverItems.Item> it = items
										.getItems();
								while (it.hasNext()) {
									// Entity ids look like room/nick, and the part after the first
									// '/' is kept, e.g. "room@conference/nick" gives "nick".
									// Without a '/', indexOf returns -1 and the whole id is kept.
									String occupant = it.next().getEntityID();
									ContentValues occupantValues = new ContentValues();
									occupantValues.put("occupent", occupant);
									// MEMBER_JOINED prevents a second "joined the group" row for
									// an occupant already recorded by an earlier invite.
									if (!db.haveMember(occupant)) {
										db.Insert("MEMBER_JOINED",
												occupantValues);
										String occupantJid = occupant
												.substring(
														occupant.indexOf('/') + 1,
														occupant.length());

										ContentValues contentValues = new ContentValues();
										contentValues.put("BODY",
												"joined the group");
										contentValues.put("FROM_ID",
												Util.getUserName(occupantJid));
										contentValues.put("DIRECTION",
												"NOTIFICATION");
										contentValues.put("GROUP_ID", id);
										contentValues.put(
												"MESSAGEID",
												(System.currentTimeMillis() - Util
														.getTimeZoneMilies())
														+ "");
										// The timestamp "0" matches the "created this Group" row
										// written by submitOnLocal.
										contentValues.put("TIMESTAMP", "0");
										contentValues.put("TYPE",
												"notification");
										contentValues.put("STATUS", "SENT");

										db.Insert("GROUP_CHAT_TABLE",
												contentValues);

										try {
											// Caught separately so that an analytics failure does
											// not stop the remaining occupants from being
											// recorded.
											LocalyticsFriendAddedEvent();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						} catch (XMPPException e) {
							// A failed join or discovery ends the thread; rows written before the
							// failure stay.
							e.printStackTrace();
						}
					}
						}
					}.start();

				} else if (type.equals("groupMemberAdded")) {
					try {
						String groupJid = remoteJsonMessage
								.getString("groupId");
						String byJid = remoteJsonMessage.getString("byJid");

						JSONArray members = remoteJsonMessage
								.getJSONArray("members");

						JSONArray membersAdded = remoteJsonMessage
								.getJSONArray("membersAdded");

						YayePrefrences pref = YayePrefrences
								.getInstance(context);

						DataBase db = new DataBase(myContext);
						// Every listed member's phone number is marked as an app user, including
						// the user's own.
						for (int i = 0; i < members.length(); i++) {
							String jid = members.getString(i);

							String phone = Util.getPhoneNumber(jid);
							db.updateIsYaye(phone, Util.getUserName(jid)
									+ "@chat.example");

							if (jid.contains(pref.getMobileNumber())) {
								continue;
							}
						}

						// Each added member gets a NAME_TABLE entry and an "added <name>"
						// notification row attributed to byJid.
						for (int i = 0; i < membersAdded.length(); i++) {
							JSONObject ob = membersAdded.getJSONObject(i);
							String jid = ob.getString("member");
							String name = ob.getString("name");

							ContentValues mContentValues_2 = new ContentValues();
							mContentValues_2.put("userId", Util.getUserName(jid));
							mContentValues_2.put("name", name);
							db.Insert("NAME_TABLE", mContentValues_2);

							ContentValues contentValues = new ContentValues();
							contentValues.put("BODY", "added " + name);

							contentValues.put("FROM_ID", Util.getUserName(byJid));

							contentValues.put("DIRECTION", "NOTIFICATION");
							contentValues.put("GROUP_ID", groupJid);

							contentValues.put(
									"MESSAGEID",
									((System.currentTimeMillis() - Util
											.getTimeZoneMilies()))
											+ "");
							contentValues.put("TIMESTAMP",
									System.currentTimeMillis() + "");
							contentValues.put("TYPE", "notification");
							contentValues.put("STATUS", "SENT");

							db.Insert("GROUP_CHAT_TABLE", contentValues);
						}

						// The stored member list is replaced by the full members array from the
						// push, not merged with the old list.
						db.Update("UPDATE GROUP_INFO SET group_members='"
								+ (members.toString().replace("'", "''"))
								+ "' WHERE group_id ='"
								+ groupJid.replace("'", "''") + "'");

						Intent afgroupMessage = new Intent();
						afgroupMessage.setAction("ACTION_GROUP_MESSAGE");
						afgroupMessage.putExtra("grpupid", groupJid);
						afgroupMessage.putExtra("FROM_JID", "");
						context.sendBroadcast(afgroupMessage);

						Intent memberUpdatedMessage = new Intent();
						memberUpdatedMessage
								.setAction("ACTION_GROUP_MEMBER_UPDATED");
						memberUpdatedMessage.putExtra("grpupid", groupJid);
						context.sendBroadcast(memberUpdatedMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (type.equals("kicked")) {
					String id = remoteJsonMessage.getString("groupId");

					DataBase db = new DataBase((Context) context);

					Thread leave = new Thread() {
						@Override
						public void run() {
							if (XmppConnection.getInstance() != null
									&& XmppConnection.getInstance()
											.getConnection() != null) {
								if (XmppConnection.getInstance().getConnection()
										.isConnected()
										&& XmppConnection.getInstance()
												.getConnection()
												.isAuthenticated()) {

									MultiUserChat mChat = new MultiUserChat(
											XmppConnection.getInstance()
													.getConnection(), id
													+ "@conference.chat.example");

									mChat.leave();
								}
							}
						}
					};

					leave.start();

					db.Delete("DELETE FROM GROUP_INFO WHERE group_id='"
							+ id.replace("'", "''") + "'");

					Intent notificationIntent = new Intent();
					notificationIntent.setAction("ACTION_GROUP_YOU_KICKED");
					notificationIntent.putExtra("grpupid", id);
					context.sendBroadcast(notificationIntent);
				} else if (type.equals("groupMemberRemoved")) {

					String id = remoteJsonMessage.getString("groupId");
					String member = remoteJsonMessage.getString("member");
					String admin = remoteJsonMessage.getString("admin");

					DataBase db = new DataBase(context);
					JSONObject groupObject = db.selectGroupInfo(id);
					JSONArray previousMembers = new JSONArray(
							groupObject.getString("group_members"));
					JSONArray alteredMembers = new JSONArray();
					for (int i = 0; i < previousMembers.length(); i++) {
						String member_ = previousMembers.getString(i);
						if (!Util.getBareJid(member_).equals(
								Util.getBareJid(member))) {
							alteredMembers.put(member_);
						}
					}

					db.Update("UPDATE GROUP_INFO SET group_members='"
							+ (alteredMembers.toString().replace("'", "''"))
							+ "' WHERE group_id ='" + id.replace("'", "''") + "'");

					// The member-updated broadcast goes out before the "removed" row is inserted.
					Intent memberUpdatedMessage = new Intent();
					memberUpdatedMessage
							.setAction("ACTION_GROUP_MEMBER_UPDATED");
					memberUpdatedMessage.putExtra("grpupid", id);
					context.sendBroadcast(memberUpdatedMessage);

					ContentValues contentValues = new ContentValues();
					contentValues.put("BODY", "removed " + db.getName(member));
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("FROM_ID", Util.getUserName(admin));
					contentValues.put("GROUP_ID", id);

					contentValues.put(
							"MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid", id);
					groupMessage.putExtra("FROM_JID", "");

					context.sendBroadcast(groupMessage);

				} else if (type.equals("userAdded")) {
					// The JID is marked as an app user before the name lookup, and the
					// notification uses Util.getRandomNumber(1000, 9999) instead of the fixed 2.
					String jid = remoteJsonMessage.getString("jid");

					String phone = Util.getPhoneNumber(jid);
					DataBase db = new DataBase(context);

					db.updateIsYaye(phone, jid);
					String name = db.getName(jid);

					Intent resultIntent = new Intent(context,
							MessageListActivity.class);

					ViewUtil.callLocalNotification(context, Util
							.getRandomNumber(1000, 9999),
							name + " Joined Yaye", name + " Joined Yaye", name
									+ " Joined Yaye", resultIntent);

				} else if (type.equals("userDeleted")) {
					ViewUtil.callToast(context, "user deleted");
				} else if (type.equals("exitGroup")) {

					YayePrefrences pref = YayePrefrences.getInstance(context);
					String member = remoteJsonMessage.getString("member");
					String groupId = remoteJsonMessage.getString("groupJid");
					String admin = remoteJsonMessage.getString("admin");

					DataBase db = new DataBase(context);
					// Util.getGroupId(groupId) is the group key for the member update, the chat
					// row and both broadcasts.
					db.updateGroupMembers(member, Util.getGroupId(groupId),
							admin);

					DataBase db1 = new DataBase(context);
					ContentValues contentValues = new ContentValues();
					contentValues.put("BODY", "left the group");
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("FROM_ID", Util.getUserName(member));
					contentValues.put("GROUP_ID", Util.getGroupId(groupId));

					contentValues.put(
							"MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", "notification");
					contentValues.put("STATUS", "SENT");

					db1.Insert("GROUP_CHAT_TABLE", contentValues);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_MESSAGE");
					groupMessage.putExtra("grpupid", Util.getGroupId(groupId));
					groupMessage.putExtra("FROM_JID", "");

					context.sendBroadcast(groupMessage);

					Intent memberUpdatedMessage = new Intent();
					memberUpdatedMessage
							.setAction("ACTION_GROUP_MEMBER_UPDATED");
					memberUpdatedMessage.putExtra("grpupid",
							Util.getGroupId(groupId));
					context.sendBroadcast(memberUpdatedMessage);

					JSONArray array_ = new JSONArray();
					// Kept in a field because the server reply arrives later in onHttpResponse,
					// which needs this JID to find the contact to reset.
					toBeSearched = member;
					array_.put(Util.getUserName(member));

					JSONObject jsonRequest = new JSONObject();
					jsonRequest.put("type", "syncContact");
					jsonRequest.put("secret", "YOUR_API_SECRET");
					jsonRequest.put("username",
							pref.getCountryCode() + pref.getMobileNumber());
					jsonRequest.put("name",
							pref.getCountryCode() + pref.getMobileNumber());
					jsonRequest.put("searchUser", array_);

					PostCall asyncCall = new PostCall(Urls.REGISTER,
							jsonRequest.toString(), null, this,
							ON_YAYE);

					setContext(context);
					asyncCall.execute();

				} else if (type.equals("uExGoalCompleted")) {
					YayePrefrences pref = YayePrefrences
							.getInstance((Context) context);
					String jid = remoteJsonMessage.getString("jid");
					DataBase db = new DataBase(context);
					JSONArray array = db.selectAllGroupIds(jid);
					for (int i = 0; i < array.length(); i++) {
						String groupId = array.getString(i);
						remoteJsonMessage
								.put("body",
										"just achieved their weekly exercise goal! Great job!");
						int weekCount = remoteJsonMessage
								.getInt("exerciseCount");
						ContentValues contentV = new ContentValues();
						contentV.put("BODY", remoteJsonMessage.toString());
						contentV.put("DIRECTION", "TOEXERCISE_COMPLETED");
						contentV.put("FROM_ID", Util.getUserName(jid));
						contentV.put("GROUP_ID", groupId);
						contentV.put(
								"MESSAGEID",
								(System.currentTimeMillis() - Util
										.getTimeZoneMilies())
										+ "");
						contentV.put("TIMESTAMP", System.currentTimeMillis()
								+ "");
						contentV.put("TYPE", "notification");
						contentV.put("STATUS", "SENT");
						// A substring match on the user's own mobile number marks their own
						// achievement as read.
						if (jid.contains(pref.getMobileNumber())) {
							contentV.put("IS_READ", 1);
						}

						db.Insert("GROUP_CHAT_TABLE", contentV);
					}

					// A single ACTION_GROUP_NOTIFY is sent after the loop, carrying the user name
					// rather than a group id.
					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_NOTIFY");
					groupMessage.putExtra("FROM_JID", Util.getUserName(jid));

					context.sendBroadcast(groupMessage);

				} else if (type.equals("individualChunk")) {

					YayePrefrences pref = YayePrefrences
							.getInstance((Context) context);
					String jid = remoteJsonMessage.getString("user_jid");
					remoteJsonMessage.put("tittle", tittle);
					DataBase db = new DataBase(context);
					JSONArray array = db.selectAllGroupIds(jid);
					for (int i = 0; i < array.length(); i++) {
						String groupId = array.getString(i);

						ContentValues contentV = new ContentValues();
						contentV.put("BODY", remoteJsonMessage.toString());
						contentV.put("DIRECTION", "TOINVALIDATE_CHUNK");
						contentV.put("FROM_ID", Util.getUserName(jid));
						contentV.put("GROUP_ID", groupId);
						contentV.put(
								"MESSAGEID",
								(System.currentTimeMillis() - Util
										.getTimeZoneMilies())
										+ "");
						contentV.put("TIMESTAMP", System.currentTimeMillis()
								+ "");
						contentV.put("TYPE", "notification");
						contentV.put("STATUS", "SENT");
						if (jid.contains(pref.getMobileNumber())) {
							contentV.put("IS_READ", 1);
						}

						db.Insert("GROUP_CHAT_TABLE", contentV);
					}

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_NOTIFY");
					groupMessage.putExtra("FROM_JID", Util.getUserName(jid));

					context.sendBroadcast(groupMessage);
				} else if (type.equals("groupChunk")) {
					YayePrefrences pref = YayePrefrences
							.getInstance((Context) context);
					String groupId = remoteJsonMessage.getString("groupId");
					remoteJsonMessage.put("tittle", tittle);
					Log.e("titlestring", remoteJsonMessage.toString());
					DataBase db = new DataBase(context);

					ContentValues contentV = new ContentValues();
					contentV.put("BODY", remoteJsonMessage.toString());
					contentV.put("DIRECTION", "TOGROUP_CHUNK");
					contentV.put("FROM_ID", groupId);
					contentV.put("GROUP_ID", groupId);
					contentV.put(
							"MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentV.put("TIMESTAMP", System.currentTimeMillis() + "");
					contentV.put("TYPE", "notification");
					contentV.put("STATUS", "SENT");
					contentV.put("IS_READ", 1);

					db.Insert("GROUP_CHAT_TABLE", contentV);

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_NOTIFY");
					groupMessage.putExtra("FROM_JID", groupId);

					context.sendBroadcast(groupMessage);
				} else if (type.equals("voy")) {
					String group_jid = remoteJsonMessage.getString("group_jid");
					String groupId = Util.getUserName(group_jid);
					String message_ = remoteJsonMessage.getString("message");
					DataBase db = new DataBase(context);

					ContentValues contentV1 = new ContentValues();
					contentV1.put("FROM_ID", groupId);
					contentV1.put("GROUP_ID", groupId);
					contentV1.put(
							"MESSAGEID",
							(System.currentTimeMillis() - Util
									.getTimeZoneMilies())
									+ "");
					contentV1.put("TIMESTAMP", System.currentTimeMillis() + "");
					contentV1.put("TYPE", "notification");
					contentV1.put("STATUS", "SENT");

					if (remoteJsonMessage.has("voy_type")
							&& (remoteJsonMessage.getString("voy_type").equals(
									"midweek") || remoteJsonMessage.getString(
									"voy_type").equals("endweek"))) {

						contentV1.put("DIRECTION", "VOY_TYPE_MID_WEEK");
						contentV1.put("BODY", remoteJsonMessage.toString());
						// The "extra" field is sent as "key" in the goal detail request; the
						// prepared row travels with the request so the callback can complete and
						// insert it.
						String k = remoteJsonMessage.getString("extra");
						String voyMessage = remoteJsonMessage.getString("message");
						JSONObject jsonRequest1 = new JSONObject();
						jsonRequest1.put("key", k);
						UpdateGoalDetails asyncCall = new UpdateGoalDetails(
								Urls.GET_GROUP_GOAL_DETAIL,
								jsonRequest1.toString(), null, this,
								GET_GOAL_DETAIL, contentV1, groupId, group_jid,
								voyMessage);
						asyncCall.execute();

					} else if (remoteJsonMessage.has("voy_type")
							&& remoteJsonMessage.getString("voy_type").equals(
									"p_enrolled")) {
						contentV1.put("DIRECTION", "VOY_TYPE_ENROLL");
						contentV1.put("BODY", remoteJsonMessage.toString());
						contentV1.put("FROM_ID",
								remoteJsonMessage.getString("user_jid"));
						db.Insert("GROUP_CHAT_TABLE", contentV1);

						Intent groupMessage = new Intent();

						groupMessage.setAction("ACTION_GROUP_MESSAGE");
						groupMessage.putExtra("grpupid", groupId);
						groupMessage.putExtra("FROM_JID",
								remoteJsonMessage.getString("user_jid"));
						context.sendBroadcast(groupMessage);

					} else if (remoteJsonMessage.has("voy_type")
							&& (remoteJsonMessage.getString("voy_type")
									.equals("p_cancelled")

							|| remoteJsonMessage.getString("voy_type").equals(
									"program_completed"))) {
						contentV1.put("DIRECTION", "VOY");
						contentV1.put("FROM_ID",
								remoteJsonMessage.getString("user_jid"));
						contentV1.put("BODY", message_);
						db.Insert("GROUP_CHAT_TABLE", contentV1);

						Intent groupMessage = new Intent();

						groupMessage.setAction("ACTION_GROUP_MESSAGE");
						groupMessage.putExtra("grpupid", groupId);
						groupMessage.putExtra("FROM_JID",
								remoteJsonMessage.getString("user_jid"));
						context.sendBroadcast(groupMessage);
					} else {

						contentV1.put("DIRECTION", "VOY");
						contentV1.put("BODY", message_);

						db.Insert("GROUP_CHAT_TABLE", contentV1);

						Intent groupMessage = new Intent();

						groupMessage.setAction("ACTION_GROUP_MESSAGE");
						groupMessage.putExtra("grpupid", groupId);
						groupMessage.putExtra("FROM_JID",

						group_jid);

						context.sendBroadcast(groupMessage);
					}
				} else if (type.equals("voy_image")) {
					// The player is created with the incoming sound and passed to FetchVOYThumb.
					int[] sounds = new int[] { R.raw.incoming };
					sound = new SoundPoolPlayer(context, sounds);

					String group_jid = remoteJsonMessage.getString("group_jid");
					String groupId = Util.getUserName(group_jid);
					String message_ = remoteJsonMessage.getString("message");
					String imageName = remoteJsonMessage.getString("imagename");
					String messageId = remoteJsonMessage.getString("messageId");

					DataBase db = new DataBase(context);
					// The group must exist locally, or getString("group_name") throws and the
					// branch writes nothing.
					JSONObject obj1 = db.selectGroupInfo(groupId);
					String groupName = obj1.getString("group_name");

					ContentValues contentValues = new ContentValues();
					contentValues.put("BODY", message_);
					contentValues.put("DIRECTION", "VOY_IMAGE");
					contentValues.put("FROM_ID", groupId);
					contentValues.put("GROUP_ID", groupId);
					// Unlike most rows, MESSAGEID here is the server's messageId, which
					// FetchVOYThumb also receives.
					contentValues.put("MESSAGEID", messageId);
					contentValues.put("TIMESTAMP",
							System.currentTimeMillis() + "");
					contentValues.put("TYPE", "image");

					contentValues.put("STATUS", "SENT");

					db.Insert("GROUP_CHAT_TABLE", contentValues);

					FetchVOYThumb fetchMessageThumb = new FetchVOYThumb(
							messageId, context, groupId, groupName, group_jid,
							sound, imageName);
					WorkQueue workQueue = WorkQueue.getInstance();
					workQueue.execute(fetchMessageThumb);

					YayePrefrences pref = YayePrefrences
							.getInstance((Context) context);
					// The offline last id is overwritten unconditionally, unlike the
					// offlinePushNotification branch.
					pref.setOfflineLastId(messageId);
				} else if (type.equals("uFoodGoalCompleted")) {
					YayePrefrences pref = YayePrefrences
							.getInstance((Context) context);
					String jid = remoteJsonMessage.getString("jid");
					remoteJsonMessage.put("body",
							"just achieved their weekly food goal! Great job!");
					DataBase db = new DataBase(context);
					JSONArray array = db.selectAllGroupIds(jid);
					for (int i = 0; i < array.length(); i++) {
						String groupId = array.getString(i);
						int weekCount = remoteJsonMessage.getInt("foodCount");
						ContentValues contentV = new ContentValues();
						contentV.put("BODY", remoteJsonMessage.toString());
						contentV.put("DIRECTION", "TOFOODGOALS_COMPLETED");
						contentV.put("FROM_ID", Util.getUserName(jid));
						contentV.put("GROUP_ID", groupId);
						contentV.put(
								"MESSAGEID",
								(System.currentTimeMillis() - Util
										.getTimeZoneMilies())
										+ "");
						contentV.put("TIMESTAMP", System.currentTimeMillis()
								+ "");
						contentV.put("TYPE", "notification");
						contentV.put("STATUS", "SENT");
						if (jid.contains(pref.getMobileNumber())) {
							contentV.put("IS_READ", 1);
						}

						db.Insert("GROUP_CHAT_TABLE", contentV);
					}

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_NOTIFY");
					groupMessage.putExtra("FROM_JID", Util.getUserName(jid));

					context.sendBroadcast(groupMessage);

				} else if (type.equals("message")) {
					String from = remoteJsonMessage.getString("from");
					String messageId = remoteJsonMessage.getString("messageid");
					String body = remoteJsonMessage.getString("body");

					String groupJid = Util.getGroupId(from);
					String fromJid = Util.getGroupFrom(from);
					YayePrefrences pref = YayePrefrences.getInstance(context);
					String myAccount = pref.getCountryCode()
							+ pref.getMobileNumber();

					if (myAccount.equals(Util.getUserName(fromJid))) {
						return;
					}

					DataBase db = new DataBase(context);
					// The group's last message is updated before the row is inserted.
					db.updateGroupInfo(messageId, groupJid);

					// "body" is itself JSON; its inner "type" replaces the outer type and selects
					// the handling below.
					JSONObject messageJson = new JSONObject(body);
					type = messageJson.getString("type");
					JSONObject groupInfoObject = db.selectGroupInfo(groupJid);
					String groupName = groupInfoObject.getString("group_name");

					ContentValues contentValues = new ContentValues();

					// BODY is set only when the inner JSON has "text"; image, video and activity
					// rows may have no body.
					if (messageJson.has("text")) {

						contentValues.put("BODY",
								messageJson.getString("text"));
					}
					contentValues.put("DIRECTION", "FROM");
					contentValues.put("GROUP_ID", groupJid);
					contentValues.put("STATUS", "RECEIVED");
					contentValues.put("MESSAGEID", messageId);
					contentValues.put("TIMESTAMP", System.currentTimeMillis()
							+ "");
					contentValues.put("TYPE", type);
					contentValues.put("FROM_ID", Util.getUserName(fromJid));
					contentValues.put("FROM_LOCAL_NAME", db.getName(fromJid));
					contentValues.put("FROM_SERVER_NAME", "");

					if (messageJson.has("activityId")) {
						contentValues.put("ACTIVITYID",
								messageJson.getString("activityId"));
					}
					db.Insert("GROUP_CHAT_TABLE", contentValues);

					// When the chat screen is in the background, only a notification opening that
					// group's chat is posted. Otherwise a notification is posted only while the
					// screen is off, and the refresh broadcast is always sent.
					if (type.equals("text")) {
						if (Util.isChatScreenInBackground(context)) {
							Intent resultIntent_new = new Intent(context,
									GroupChatScreenActivity.class);
							resultIntent_new.putExtra("grpupid", groupJid);
							resultIntent_new.putExtra("groupName", groupName);

							// groupJid must be numeric; the long is narrowed to int, so large ids
							// wrap, e.g. 4294967297 becomes 1.
							int requestCode = (int) Long.parseLong(groupJid);
							String fromId = db.getName(fromJid);

							ViewUtil.callLocalNotification(
									context.getApplicationContext(),
									requestCode, "New Meesage", "New Meesage",
									Util.getGroupMessageString(fromId, groupName), resultIntent_new);
						} else {
							if (!Util.isScreenOn(context)) {
								// call notification
								Intent resultIntent_new = new Intent(
										context.getApplicationContext(),
										GroupChatScreenActivity.class);
								resultIntent_new.putExtra("grpupid", groupJid);
								resultIntent_new.putExtra("groupName",
										groupName);

								int requestCode = (int) Long
										.parseLong(groupJid);
								String fromId = db.getName(fromJid);

								ViewUtil.callLocalNotification(
										context.getApplicationContext(),
										requestCode, "New Meesage",
										"New Meesage",
										Util.getGroupMessageString(fromId, groupName), resultIntent_new);
							}

							Intent groupMessage = new Intent();
							groupMessage.setAction("ACTION_GROUP_MESSAGE");
							groupMessage.putExtra("grpupid", groupJid);
							groupMessage.putExtra("FROM_JID", fromJid);
							context.sendBroadcast(groupMessage);
						}

					} else if (type.equals("image")) {
						FetchMessageThumb fetchMessageThumb = new FetchMessageThumb(
								messageId, context, groupJid, groupName,
								fromJid, null);
						WorkQueue workQueue = WorkQueue.getInstance();
						workQueue.execute(fetchMessageThumb);

					} else if (type.equals("video")) {
						FetchMessageThumb fetchMessageThumb = new FetchMessageThumb(
								messageId, context, groupJid, groupName,
								fromJid, null);
						WorkQueue workQueue = WorkQueue.getInstance();
						workQueue.execute(fetchMessageThumb);

					} else if (type.equals("activity")) {
						// The activity is recorded in ACTIVITY_INFO. foodId is stored only when
						// FoodId is present, and haveFile is required because getBoolean throws
						// otherwise.
						ContentValues contentValuesActivity = new ContentValues();
						contentValuesActivity.put("activity_id",
								messageJson.getString("activityId"));
						contentValuesActivity.put("activity_type",
								messageJson.getString("activityType"));

						if (messageJson.has("FoodId")) {
							contentValuesActivity.put("foodId",
									messageJson.getString("FoodId"));
						}

						contentValuesActivity.put("haveImage",
								messageJson.getBoolean("haveFile"));
						contentValuesActivity.put("jid", fromJid);
						contentValuesActivity.put("activity_time", System
								.currentTimeMillis() + "");

						db.Insert("ACTIVITY_INFO", contentValuesActivity);

						// With a file, FetchActivityThumb gets the group details; without one, the
						// refresh broadcast is sent right away.
						if (messageJson.getBoolean("haveFile")) {
							FetchActivityThumb fetchActivityThumb = new FetchActivityThumb(
									messageJson.getString("activityId"),
									messageId, context, groupJid, groupName,
									fromJid);
							WorkQueue workQueue = WorkQueue.getInstance();
							workQueue.execute(fetchActivityThumb);

						} else {
							Intent groupMessage = new Intent();
							groupMessage.setAction("ACTION_GROUP_MESSAGE");
							groupMessage.putExtra("grpupid", groupJid);
							groupMessage.putExtra("FROM_JID", fromJid);

							context.sendBroadcast(groupMessage);
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void openGroupChatScreenOnNotification(String id, String name,
			Context context, String admin) {
		Intent resultIntent = new Intent(context, GroupChatScreenActivity.class);
		resultIntent.putExtra("grpupid", id);
		resultIntent.putExtra("groupName", name);

		DataBase db = new DataBase(context);
		int requestCode = (int) Long.parseLong(id);
		String fromId = db.getName(admin);

	}

	/**
	 * Opens the message list with the recipe id under FOOD_ID. A random number from
	 * Util.getRandomNumber(1000, 9999) is used instead of the fixed 2, and the same text fills all
	 * three text arguments.
	 */
	private void openFoodListOnNotification(Context context, String recipe_id) {
		Intent resultIntent = new Intent(context, MessageListActivity.class);
		resultIntent.putExtra("FOOD_ID", recipe_id);
		ViewUtil.callLocalNotification(context, Util
				.getRandomNumber(1000, 9999), "New food challenge from yaye",
				"New food challenge from yaye", "New food challenge from yaye",
				resultIntent);
	}

	/**
	 * Checks run in order: error first, then unregistered, then a registration id. An error is
	 * forwarded on AccountSetUpErrorAction and a new id on AccountSetUpAction; an intent carrying
	 * none of these does nothing.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null) {
			// Registration failed

			Intent errorintent = new Intent("AccountSetUpErrorAction");
			errorintent.putExtra("message", intent.getStringExtra("error"));
			context.sendBroadcast(errorintent);
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done
			Log.d("c2dm", "unregistered");
		} else if (registration != null) {
			Log.d("c2dm", registration);

			Intent welcomeScreenIntent = new Intent("AccountSetUpAction");
			welcomeScreenIntent.putExtra("registrationID", registration);
			context.sendBroadcast(welcomeScreenIntent);
		}
	}

	/**
	 * One-shot analytics: the preference flag is set before the event is tagged, so the event is
	 * sent at most once even if tagging fails. It is called from the room-join thread and relies
	 * on the context field.
	 */
	public void LocalyticsFriendAddedEvent() {
		if (!YayePrefrences.getInstance(getContext()).isFirstTimeJoined()) {
			YayePrefrences.getInstance(getContext()).setFirstTimeJoined(true);
			Localytics.tagEvent(Constants.LocalaticsEvents.FRIEND_JOINED);
		}

	}

	/**
	 * JSON of the last member handled by exitGroup; read by the two-argument onHttpResponse.
	 */
	private String toBeSearched;
	/**
	 * Page id matched by the five-argument callback; ON_YAYE is passed with the syncContact
	 * request, and the two-argument callback does not check its page id.
	 */
	private static int GET_GOAL_DETAIL = 1;
	private static final int ON_YAYE = 0;

	/**
	 * Inserts the GROUP_INFO row (decoded name, raw members string, bare admin JID, current time
	 * as last message id and time) and then the "created this Group" row.
	 */
	private void submitOnLocal(Context context, String name, String groupId,
			String members, String admin) {

		try {
			String adminId = Util.getBareJid(admin);

			DataBase db = new DataBase(context);

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("group_id", groupId);
			mContentValues.put("group_name", Util
					.decodeMessage(name));
			mContentValues.put("group_members", members);
			mContentValues.put("group_admin", adminId);
			mContentValues.put("last_message_id", System.currentTimeMillis()
					+ "");
			mContentValues.put("last_message_time", System.currentTimeMillis()
					+ "");

			db.Insert("GROUP_INFO", mContentValues);

			ContentValues contentValues = new ContentValues();
			contentValues.put("BODY", "created this Group");
			contentValues.put("DIRECTION", "NOTIFICATION");
			contentValues.put("FROM_ID", Util.getUserName(adminId));
			contentValues.put("GROUP_ID", groupId);

			contentValues.put(
					"MESSAGEID",
					(System.currentTimeMillis() - Util.getTimeZoneMilies())
							+ "");
			contentValues.put("TIMESTAMP", "0" + "");
			contentValues.put("TYPE", "notification");
			contentValues.put("STATUS", "SENT");

			db.Insert("GROUP_CHAT_TABLE", contentValues);

			// members must be a JSON array string; if parsing fails, the exception is caught here
			// after both inserts have been made.
			JSONArray membersObjects = new JSONArray(members);

			for (int i = 0; i < membersObjects.length(); i++) {

				YayePrefrences pref = YayePrefrences.getInstance(context);

				String myJid = pref.getCountryCode() + pref.getMobileNumber()
						+ "@chat.example";

				String jid = membersObjects.getString(i);
				jid = Util.getBareJid(jid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Blocking GET. It returns the body only for status 200 or 201 with an entity; any other
	 * status or an exception yields "error".
	 */
	private String getLastFiveFoodsData() {
		String result = "error";
		HttpGet httppost = new HttpGet(Urls.GET_LAST_FIVE_FOODS);

		HttpClient httpclient = new DefaultHttpClient();
		try {

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String responseString;
			if (resEntity != null
					&& (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED || response
							.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {

				int code = response.getStatusLine().getStatusCode();
				String msg = response.getStatusLine().getReasonPhrase();
				InputStream is = resEntity.getContent();
				responseString = convertToString(is);

				System.out.println("response =" + responseString);

			} else {
				responseString = result;
			}
			return responseString;

		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

	}// end getLastFiveFoodsData

	/**
	 * Blocking POST of {"username": country code plus mobile number, "limit": 5} with 20-second
	 * connect and read timeouts. It returns the body on 200 or 201, null on any other status or a
	 * missing entity, and "error" after an exception.
	 */
	private String getLastProgramData(int numberOfRecords, Context context) {
		String result = null;
		try {
			HttpPost httppost = new HttpPost(Urls.LATEST_PROGRAM_GROUPS);
			JSONObject obj = new JSONObject();
			YayePrefrences pref = YayePrefrences.getInstance(context);
			obj.put("username", pref.getCountryCode()
					+ pref.getMobileNumber());
			obj.put("limit", 5);

			StringEntity se = new StringEntity(obj.toString(), HTTP.UTF_8);
			se.setContentType("application/json");
			se.setContentEncoding(new BasicHeader("Content-type",
					"application/json;charset=UTF-8"));
			httppost.setEntity(se);
			httppost.addHeader("Content-type",
					"application/json;charset=UTF-8");
			httppost.setHeader("Accept", "application/json");

			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			String responseString;
			if (resEntity != null
					&& (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED || response
							.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {

				int code = response.getStatusLine().getStatusCode();
				String msg = response.getStatusLine().getReasonPhrase();
				InputStream is = resEntity.getContent();
				responseString = convertToString(is);
				result = responseString;

			} else {
				int code = response.getStatusLine().getStatusCode();
				String msg = response.getStatusLine().getReasonPhrase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		return result;

	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". The reader uses the platform
	 * default charset.
	 */
	private String convertToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Handles the syncContact reply. If result.roasters is empty, the contact whose JID equals
	 * toBeSearched is set to ISYAYE='N' with an empty JID; a non-empty list changes nothing, and
	 * parse errors are only printed.
	 */
	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		try {
			JSONObject object = new JSONObject(callResponse);
			JSONObject resultObject = object.getJSONObject("result");
			JSONArray array = resultObject.getJSONArray("roasters");

			if (array.length() == 0) {
				DataBase db = new DataBase(getContext());
				db.Update("UPDATE CONTACT set ISYAYE='N' , JID='' WHERE JID='"
						+ toBeSearched.replace("'", "''") + "'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only GET_GOAL_DETAIL is handled. The reply is parsed and re-serialised into the BODY of the
	 * row prepared in the voy branch, then the row is inserted and the group is refreshed with the
	 * ids the request passed back.
	 */
	@Override
	public void onHttpResponse(String callResponse, int pageId,
			ContentValues contentV, String groupId, String fromJid) {
		if (pageId == GET_GOAL_DETAIL) {
			try {
				DataBase db = new DataBase(getContext());
				JSONObject object = new JSONObject(callResponse);
				contentV.put("BODY", object.toString());
				db.Insert("GROUP_CHAT_TABLE", contentV);

				Intent groupMessage = new Intent();
				groupMessage.setAction("ACTION_GROUP_MESSAGE");
				groupMessage.putExtra("grpupid", groupId);
				groupMessage.putExtra("FROM_JID", fromJid);
				getContext().sendBroadcast(groupMessage);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Errors from both requests are ignored, so a failed goal detail request never inserts its
	 * prepared row.
	 */
	@Override
	public void onError(String errorMessage, int pageId) {

	}

}
