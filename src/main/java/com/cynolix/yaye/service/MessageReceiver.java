/*
 * Runs a long-lived Android service that keeps an XMPP chat connection open, stores incoming group
 * and one-to-one messages in the local database, and counts the user's steps. onStartCommand
 * connects on a worker thread, starts either the Samsung pedometer or the accelerometer
 * StepDetector, and loads the saved step count; onCreate registers a contacts observer, a screen
 * on/off receiver and a ten-minute step sync. Step totals and the moving/stable state live in
 * static fields written by pedometer callbacks, step detector callbacks and the once-a-minute
 * motion check. Packet handlers write rows to GROUP_CHAT_TABLE or ACTIVITY_INFO and send broadcast
 * intents so open screens can refresh. Date checks and preference writes depend on dateFormat and
 * prefrences, which onStartCommand creates.
 */
package com.cynolix.yaye.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.localytics.android.Localytics;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.contact.UpdateContacts;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.groupchat.ResetSteps;
import com.cynolix.yaye.groupchat.SendGoal;
import com.cynolix.yaye.http.GetOfflinMessages;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.SoundPoolPlayer;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.ConnectAndLogIn;
import com.cynolix.yaye.xmpp.FetchActivityThumb;
import com.cynolix.yaye.xmpp.FetchMessageThumb;
import com.cynolix.yaye.xmpp.FetchVOYThumb;
import com.cynolix.yaye.xmpp.UpdateSteps;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.old.StepDetector;
import sr.ryap.steps.old.StepListener;
import sr.ryap.steps.util.Util;
import sr.ryap.steps.widget.boot.alaram.manager.AlarmManagerBroadcastReceiver;
import sr.ryap.steps.widget.boot.alaram.manager.TrackLocationAlarmManagerBroadcastReceiver;

/**
 * One instance serves as the Smack connection listener, the group chat packet listener and the
 * StepDetector listener, so all of those callbacks share its fields.
 */
public class MessageReceiver extends Service implements
		ConnectionListener, PacketListener, StepListener {

	private YayePrefrences prefrences;
	private MyContentContactsObserver contactsObserver;
	boolean broadcastPush = true;
	/**
	 * Set true by reconnectingIn; cleared when the connection closes, closes on error, or
	 * reconnects successfully.
	 */
	public static boolean reconnecting = false;
	/**
	 * Set whenever steps arrive and cleared by the next motion check or the next non-moving
	 * onStep, so it means "steps seen since the last check".
	 */
	public static boolean isFirstTime = false;
	/**
	 * Filled with the runtime class name in onCreate and onStartCommand and used as the wake lock
	 * tag.
	 */
	private static String TAG;
	static final int myID = 1234;
	private Roster roster;
	/**
	 * Partial wake lock, only acquired on screen off when the Samsung pedometer is not in use.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Created in onStartCommand with pattern MM/dd/yyyy; a new day is detected when two of these
	 * strings differ.
	 */
	private SimpleDateFormat dateFormat;
	private String currentDate = "";
	/**
	 * Handler created on the service's creating thread; it runs the step sync every 600000 ms,
	 * that is every ten minutes.
	 */
	private Handler stepSync;
	/**
	 * Sound pool loaded in onStartCommand with the incoming and whistle sounds.
	 */
	private SoundPoolPlayer sound;

	@Override
	public void onCreate() {
		super.onCreate();
		TAG = getClass().getName();
		contactsObserver = new MyContentContactsObserver();
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, false, contactsObserver);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mReceiver, filter);

		stepSync = new Handler();
		stepSync.postDelayed(runnable, 600000);

	}

	private StepDetector stepDetector;
	private SensorManager sensorManager;
	/**
	 * Highest cumulative pedometer reading seen so far; readings not above it are ignored.
	 */
	long lastSteps;
	/**
	 * True while the stable state is active and the stationary alarm manager has been started.
	 */
	public static boolean isAlaramActivated = false;
	public static String notificationActivityId;
	/**
	 * True while the moving state is active; it keeps "Moving" from being reported twice in a row.
	 */
	public static boolean flag = false;
	/**
	 * Today's step count as shown to the user and saved to preferences, shared by every step path.
	 */
	public static long mSteps = 0;
	/**
	 * Steps counted since the last non-moving onStep; a burst of four or fewer is later subtracted
	 * from mSteps again.
	 */
	public static long mIncrement = 0;

	private Smotion mMotion;
	private SmotionPedometer mPedometer;

	/**
	 * Builds a new Smotion on each call and reports whether initialize succeeded; any exception,
	 * such as a device without motion support, yields false.
	 */
	private boolean isMotionSensor() {
		mMotion = new Smotion();
		boolean result = false;
		try {
			mMotion.initialize(this);
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Copies today's count from UserProfile only when both the profile and its step data exist;
	 * onStartCommand then overwrites mSteps from the saved preference.
	 */
	private void setStepCount() {
		if (UserProfile.getInstance() == null
				|| UserProfile.getInstance().getStepsData() == null) {

		} else {

			mSteps = UserProfile.getInstance().getStepsData().today;
		}
	}

	private void resetSteps() {
		ResetSteps resetSteps = new ResetSteps();
		resetSteps.resetSteps(this);
	}

	/**
	 * Posts the 10,000-step milestone. Every group id in the database gets a local notification
	 * row, marked read and sent, that uses the current time as both id and timestamp. The goal
	 * message is then sent to all groups through SendGoal on the WorkQueue, ACTION_GROUP_NOTIFY is
	 * broadcast with the user's own name, and notification id 2 is shown when the chat screen is
	 * in the background. Any exception stops the remaining steps and is only printed.
	 */
	private void stepMilestoneReached() {
		try {
			final DataBase data = new DataBase(MessageReceiver.this);
			JSONArray groups = data.selectAllGroupIds();
			YayePrefrences preferance = YayePrefrences
					.getInstance(MessageReceiver.this);
			for (int index = 0; index < groups.length(); index++) {
				final String grupId = groups.getString(index);
				ContentValues values = new ContentValues();
				values.put("BODY", "Way to go! you just walked 10,000 steps today!");
				values.put("DIRECTION", "NOTIFICATION");
				values.put(
						"FROM_ID",
						preferance.getCountryCode()
								+ preferance.getMobileNumber());
				values.put("GROUP_ID", grupId);
				// When the loop runs within one millisecond, rows for different groups get the
				// same MESSAGEID value.
				values.put("MESSAGEID", "" + System.currentTimeMillis());
				values.put("TIMESTAMP", "" + System.currentTimeMillis());
				values.put("IS_READ", 1);
				values.put("TYPE", "notification");
				values.put("STATUS", "SENT");
				data.Insert("GROUP_CHAT_TABLE", values);
			}

			// Localytics
			Localytics.tagEvent(Constants.LocalaticsEvents.TENKSteps);

			SendGoal sendGoal = new SendGoal(
					preferance.getCountryCode() + preferance.getMobileNumber()
							+ "@chat.example",
					groups, this, "Way to go! " + preferance.getNickName()
							+ " just walked 10,000 steps today!");
			WorkQueue workQueue = WorkQueue.getInstance();
			workQueue.execute(sendGoal);

			Intent intent = new Intent();
			intent.setAction("ACTION_GROUP_NOTIFY");
			intent.putExtra(
					"FROM_JID",
					preferance.getCountryCode()
							+ preferance.getMobileNumber());
			sendBroadcast(intent);
			if (com.cynolix.yaye.utils.Util
					.isChatScreenInBackground(MessageReceiver.this)) {
				Intent intent2 = new Intent(MessageReceiver.this,
						MessageListActivity.class);
				ViewUtil.callLocalNotification(getApplicationContext(),

				2, "Way to go! you just walked 10,000 steps today!",
						"Way to go! you just walked 10,000 steps today!",
						"Way to go! you just walked 10,000 steps today!",
						intent2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the Samsung pedometer on the main looper when Smotion initializes, and queues the first
	 * motion check one second later. If building or starting the pedometer throws, or Smotion is
	 * not supported, it falls back to the shared StepDetector singleton on the accelerometer at
	 * the fastest rate, with this service added as its step listener.
	 */
	private void setUpSensor() {

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (isMotionSensor()) {
			try {
				mPedometer = new SmotionPedometer(getMainLooper(), mMotion);
				mPedometer.start(changeListener);
				motionHandler
						.sendMessageDelayed(
								motionHandler
										.obtainMessage(SMOTION_NORMAL_ES_INDICATOR),
								1000);
			} catch (Exception e) {
				stepDetector = StepDetector.getInstance();
				stepDetector.addStepListener(this);
				sensorManager.registerListener(stepDetector,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						sensorManager.SENSOR_DELAY_FASTEST);
			}

		} else {
			stepDetector = StepDetector.getInstance();
			stepDetector.addStepListener(this);
			sensorManager.registerListener(stepDetector,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					sensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	/**
	 * Receives cumulative pedometer counts from getCount(0) and turns them into today's count
	 * against a baseline stored in preferences. Example: restart -1, baseline 500, reading 620
	 * gives 620 - 500 = 120. With restart 0 the added baseline cancels, so a reading of 620 gives
	 * 620 + 0 = 620. The very first reading, with baseline 0 or -1, is stored as the baseline and
	 * the count starts at 0.
	 */
	final SmotionPedometer.ChangeListener changeListener = new SmotionPedometer.ChangeListener() {
		@Override
		public void onChanged(SmotionPedometer.Info curInfo) {

			// Marks for the next motion check that steps were seen.
			if (!isFirstTime)
				isFirstTime = true;

			YayePrefrences prefrences = YayePrefrences.getInstance(MessageReceiver.this);
			long steps = curInfo.getCount(0);

			if (steps > lastSteps) {
				lastSteps = steps;
				mSteps = steps;

				long stepSamsung = prefrences.getSamsungStepCount();

				if (prefrences.getSamsungStepCountRestart() >= 0)
					mSteps += prefrences.getSamsungStepCountRestart()
							+ stepSamsung;

				// The first reading is stored as the baseline for later counts
				if (stepSamsung == -1 || stepSamsung == 0) {
					prefrences.setSamsungStepCount(mSteps);
					mSteps = 0;
				} else
					mSteps -= stepSamsung;

				Util.upDateStepBroadCast(mSteps, true, MessageReceiver.this);
				prefrences.setStepCount(mSteps + "", MessageReceiver.this);

				// The milestone fires on the fourth qualifying update at or above 10001, because
				// checkCounter must pass 3. The counter is shared with onStep and is not reset
				// when an update falls below 10001.
				if (!prefrences.isTenThousandDone()) {
					if (mSteps >= 10001) {

						checkCounter++;
						if (checkCounter > 3) {
							prefrences.setTenThousandDone(true);
							stepMilestoneReached();
							checkCounter = 0;
						}
					}
				}

				// When the formatted date differs from the stored last step date, steps are reset
				// first and only then is the new date stored.
				currentDate = dateFormat.format(new Date());
				String lastdate = YayePrefrences.getInstance(MessageReceiver.this)
						.getLastStepDate();

				if (!currentDate.equals(lastdate))
					resetSteps();

				prefrences.setLastStepDate(currentDate);
			}
		}
	};

	/**
	 * Message code for the periodic motion check run by motionHandler.
	 */
	private static final int SMOTION_NORMAL_ES_INDICATOR = 40;
	// Checks every minute whether steps were counted and switches between moving and stable state
	private Handler motionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMOTION_NORMAL_ES_INDICATOR:
				// Pending copies are removed first, so only one check is queued once it
				// reschedules itself at the end.
				motionHandler.removeMessages(SMOTION_NORMAL_ES_INDICATOR);

				// Steps were seen since the last tick: the marker is cleared and the state
				// switches to moving once, stopping the stationary alarm and reporting "Moving".
				// While flag is true, later ticks do nothing here.
				if (isFirstTime) {
					isFirstTime = false;
					if (!flag) {
						flag = true;
						isAlaramActivated = false;
						if (AlarmManagerBroadcastReceiver
								.isAlaramManager(MessageReceiver.this))
							AlarmManagerBroadcastReceiver
									.stopAlaramManager(MessageReceiver.this);
						Util.getStepLineReport(MessageReceiver.this, "Moving");
						Util.sendNotificationBroadCast(true,
								MessageReceiver.this);
					}
				} else {

					// No steps since the last tick: the state switches to stable once, stopping
					// location tracking, reporting "Stable" and starting the stationary alarm.
					if (!isAlaramActivated) {
						isAlaramActivated = true;
						flag = false;
						if (TrackLocationAlarmManagerBroadcastReceiver
								.isAlaramManager(MessageReceiver.this))
							TrackLocationAlarmManagerBroadcastReceiver
									.stopAlaramManager(MessageReceiver.this);
						Util.getStepLineReport(MessageReceiver.this, "Stable");

						AlarmManagerBroadcastReceiver
								.startAlaramManager(MessageReceiver.this);
					}
				}

				// Re-queues itself 60 seconds later, so checks continue until onDestroy removes
				// the message.
				motionHandler.sendMessageDelayed(
						motionHandler.obtainMessage(SMOTION_NORMAL_ES_INDICATOR),
						60 * 1000);
				break;
			}
		}
	};

	/**
	 * Counts step updates at or above 10001 before the milestone is posted; reset to 0 once it
	 * fires.
	 */
	int checkCounter;
	/**
	 * Every ten minutes it resets steps if the day has changed, and otherwise queues UpdateSteps
	 * on the WorkQueue. It then reposts itself, so only removeCallbacks in onDestroy stops it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			currentDate = dateFormat.format(new Date());
			String lastdate = YayePrefrences.getInstance(MessageReceiver.this)
					.getLastStepDate();
			if (!currentDate.equals(lastdate)) {
				resetSteps();
				prefrences.setLastStepDate(currentDate);
			} else {
				UpdateSteps updateSteps = new UpdateSteps(MessageReceiver.this);
				WorkQueue workQueue = WorkQueue.getInstance();
				workQueue.execute(updateSteps);
			}
			stepSync.postDelayed(runnable, 600000);

		}
	};

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Each start reconnects XMPP, rebuilds the sound pool and sets up the step sensor. mSteps is
	 * then replaced by the saved count, and Long.parseLong throws if that saved value is not a
	 * decimal number. START_NOT_STICKY stops the system from recreating the service after it is
	 * killed unless a new start intent arrives.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TAG = getClass().getName();
		doConnect();
		prefrences = YayePrefrences.getInstance(this);
		sound = new SoundPoolPlayer(this, new int[] { R.raw.incoming,
				R.raw.whesal, R.raw.incoming });
		setUpSensor();

		setStepCount();

		dateFormat = new SimpleDateFormat("MM/dd/yyyy");

		prefrences = YayePrefrences.getInstance(this);
		String sc = prefrences.getStepCount();
		mSteps = Long.parseLong(sc);
		return START_NOT_STICKY;
	}

	/**
	 * Works on a new thread, off the main thread. A live connection is disconnected first, with
	 * one retry if disconnect throws. Only with a network connection does it log in, then register
	 * this service for connection events and groupchat packets, and a new OnetoOne for chat
	 * packets, on the resulting connection.
	 */
	public void doConnect() {

		new Thread() {
			public void run() {
				super.run();
				if (XmppConnection.getInstance().getConnection() != null
						&& XmppConnection.getInstance().getConnection()
								.isConnected()) {
					try {
						XmppConnection.getInstance().getConnection()
								.disconnect();
					} catch (Exception e) {
						try {
							XmppConnection.getInstance().getConnection()
									.disconnect();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}

				if (com.cynolix.yaye.utils.Util.haveNetworkConnection(MessageReceiver.this)) {
					XmppConnection.getInstance().connectAndLogin(
							getApplicationContext());
					if (XmppConnection.getInstance().getConnection() != null) {

						XmppConnection.getInstance().getConnection()
								.addConnectionListener(MessageReceiver.this);
						PacketFilter filter = new MessageTypeFilter(
								org.jivesoftware.smack.packet.Message.Type.groupchat);
						XmppConnection.getInstance().getConnection()
								.addPacketListener(MessageReceiver.this,
										filter);
						PacketFilter filter2 = new MessageTypeFilter(
								org.jivesoftware.smack.packet.Message.Type.chat);
						OnetoOne listener = new OnetoOne();
						XmppConnection.getInstance().getConnection()
								.addPacketListener(listener, filter2);
					}
				}
			};
		}.start();
	}

	/**
	 * Disconnects on a new thread, and only when a connected connection exists; it does not
	 * reconnect.
	 */
	public void doDisConnect() {

		new Thread() {
			public void run() {
				super.run();
				if (XmppConnection.getInstance().getConnection() != null
						&& XmppConnection.getInstance().getConnection()
								.isConnected())
					XmppConnection.getInstance().getConnection().disconnect();
			};
		}.start();
	}

	/**
	 * Handles groupchat packets. The group id and sender come from the From address; messages
	 * whose user name matches the user's own country code plus mobile number are skipped. The body
	 * is decoded and parsed as JSON with a required "type", and the group must have a stored
	 * group_name. The packet id is then stored as the offline resume point before the row is
	 * inserted and the type is dispatched. Any exception drops the rest of the packet.
	 */
	@Override
	public void processPacket(Packet packet) {
		try {
			prefrences = YayePrefrences.getInstance(this);
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

			if (message.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
				String body, grpupid;
				grpupid = message.getFrom();
				grpupid = com.cynolix.yaye.utils.Util.getGroupId(grpupid);
				String fromJid = message.getFrom();
				fromJid = com.cynolix.yaye.utils.Util.getGroupFrom(fromJid);
				String myUserName = prefrences.getCountryCode()
						+ prefrences.getMobileNumber();

				if (!myUserName
						.equals(com.cynolix.yaye.utils.Util.getUserName(fromJid))) {

					body = message.getBody();

					body = com.cynolix.yaye.utils.Util.decodeMessage(body);

					DataBase base = new DataBase(this);

					JSONObject object2 = new JSONObject(body);
					String type = object2.getString("type");

					String messageId = message.getPacketID();

					JSONObject groupInfo2 = base.selectGroupInfo(grpupid);
					String groupName = groupInfo2.getString("group_name");

					JSONObject groupInfo = new JSONObject();
					groupInfo.put("group_name", groupName);
					groupInfo.put("group_id", grpupid);

					// Recording the packet id as the last offline id lets GetOfflinMessages start
					// after it when the screen next turns on.
					prefrences.setMessageReceived(true);
					prefrences.setOfflineLastId(messageId);
					base.updateGroupInfo(messageId, grpupid);

					ContentValues values = new ContentValues();
					// BODY is only filled when the JSON has "text", so image, video and activity
					// rows can have no body.
					if (object2.has("text"))
						values.put("BODY", object2.getString("text"));

					if (type.equals("notification"))
						values.put("DIRECTION", "NOTIFICATION");
					else
						values.put("DIRECTION", "FROM");

					values.put("GROUP_ID", grpupid);
					values.put("STATUS", "RECEIVED");
					values.put("MESSAGEID", messageId);
					values.put("TIMESTAMP", "" + System.currentTimeMillis());
					values.put("TYPE", type);
					values.put("FROM_ID",
							com.cynolix.yaye.utils.Util.getUserName(fromJid));
					values.put("FROM_LOCAL_NAME", base.getName(fromJid));
					values.put("FROM_SERVER_NAME", "");
					if (object2.has("activityId"))
						values.put("ACTIVITYID",
								object2.getString("activityId"));

					base.Insert("GROUP_CHAT_TABLE", values);
					// Notification messages show a local notification when the chat screen is in
					// the background, then reuse one intent to broadcast ACTION_GROUP_MESSAGE and
					// then ACTION_NEW_ACTIVITY with the same extras.
					if (type.equals("notification")) {
						String ongroupClick = object2.getString("text");
						if (com.cynolix.yaye.utils.Util
								.isChatScreenInBackground(MessageReceiver.this)
								&& ongroupClick != null) {

							Intent intent2 = new Intent(MessageReceiver.this,
									GroupChatScreenActivity.class);
							intent2.putExtra("grpupid", grpupid);
							intent2.putExtra("groupName", groupName);

							// The notification id comes from the group id. parseLong needs a
							// numeric id, and the int cast keeps only the low 32 bits; for
							// example, 4294967297 becomes 1.
							int mId = (int) Long.parseLong(grpupid);
							String myUSerName = base.getName(fromJid);

							ViewUtil.callLocalNotification(
									getApplicationContext(), mId, groupName,
									groupName,
									myUSerName + " : "
											+ object2.getString("text"),
									intent2);
						}

						Intent intent = new Intent();
						intent.setAction("ACTION_GROUP_MESSAGE");
						intent.putExtra("grpupid", grpupid);
						intent.putExtra("FROM_JID", fromJid);
						sendBroadcast(intent);
						intent.setAction("ACTION_NEW_ACTIVITY");
						sendBroadcast(intent);
					}

					// Text: with the chat screen in the background it notifies and broadcasts.
					// Otherwise it notifies only while the screen is off, then plays the incoming
					// sound and broadcasts.
					if (type.equals("text")) {

						if (com.cynolix.yaye.utils.Util
								.isChatScreenInBackground(MessageReceiver.this)) {

							Intent intent2 = new Intent(MessageReceiver.this,
									GroupChatScreenActivity.class);
							intent2.putExtra("grpupid", grpupid);
							intent2.putExtra("groupName", groupName);

							int mId = (int) Long.parseLong(grpupid);
							String myUSerName = base.getName(fromJid);

							ViewUtil.callLocalNotification(
									getApplicationContext(), mId, groupName,
									groupName,
									myUSerName + " : "
											+ object2.getString("text"),
									intent2);
							Intent intent = new Intent();
							intent.setAction("ACTION_GROUP_MESSAGE");
							intent.putExtra("grpupid", grpupid);
							intent.putExtra("FROM_JID", fromJid);
							sendBroadcast(intent);

						} else {
							if (!com.cynolix.yaye.utils.Util.isScreenOn(MessageReceiver.this)) {
								Intent intent = new Intent(MessageReceiver.this,
										GroupChatScreenActivity.class);
								intent.putExtra("grpupid", grpupid);
								intent.putExtra("groupName", groupName);

								int mId = (int) Long.parseLong(grpupid);
								String myUSerName = base.getName(fromJid);

								ViewUtil.callLocalNotification(
										getApplicationContext(), mId,
										groupName, groupName,
										myUSerName + " : "
												+ object2.getString("text"),
										intent);
							}
							sound.playShortResource(R.raw.incoming);
							Intent intent = new Intent();
							intent.setAction("ACTION_GROUP_MESSAGE");
							intent.putExtra("grpupid", grpupid);
							intent.putExtra("FROM_JID", fromJid);
							sendBroadcast(intent);
						}
					} else if (type.equals("whistle")) {
						Intent intent = new Intent();
						intent.setAction("ACTION_GROUP_MESSAGE");
						intent.putExtra("grpupid", grpupid);
						intent.putExtra("FROM_JID", fromJid);
						sendBroadcast(intent);
						if (prefrences.isWhistel())
							sound.playShortResource(R.raw.whesal);
						if (com.cynolix.yaye.utils.Util
								.isChatScreenInBackground(MessageReceiver.this)) {

							Intent intent2 = new Intent(MessageReceiver.this,
									GroupChatScreenActivity.class);
							intent2.putExtra("grpupid", grpupid);
							intent2.putExtra("groupName", groupName);

							int mId = (int) Long.parseLong(grpupid);
							String myUSerName = base.getName(fromJid);

							ViewUtil.callLocalNotification(
									getApplicationContext(), mId, groupName,
									groupName, myUSerName + " : Yaye!", intent2);
						} else if (!com.cynolix.yaye.utils.Util.isScreenOn(MessageReceiver.this)) {
							intent = new Intent(MessageReceiver.this,
									GroupChatScreenActivity.class);
							intent.putExtra("grpupid", grpupid);
							intent.putExtra("groupName", groupName);

							int mId = (int) Long.parseLong(grpupid);
							String myUSerName = base.getName(fromJid);

							ViewUtil.callLocalNotification(
									getApplicationContext(), mId, groupName,
									groupName, myUSerName + " : Yaye Clap",
									intent);
						}

					} else if (type.equals("image")) {
						// Image and video thumbnails are fetched off this thread by
						// FetchMessageThumb, which is given the sound player.
						FetchMessageThumb fetchMessageThumb = new FetchMessageThumb(
								messageId, MessageReceiver.this, grpupid,
								groupName, fromJid, sound);
						WorkQueue workQueue = WorkQueue.getInstance();
						workQueue.execute(fetchMessageThumb);
					} else if (type.equals("video")) {
						FetchMessageThumb fetchMessageThumb = new FetchMessageThumb(
								messageId, MessageReceiver.this, grpupid,
								groupName, fromJid, sound);
						WorkQueue workQueue = WorkQueue.getInstance();
						workQueue.execute(fetchMessageThumb);
					} else if (type.equals("activity")) {

						// Keys activityId, activityType, name, time_spent, caption and haveFile
						// are required; if one is missing, getString or getBoolean throws after
						// the chat row was already inserted. goalCount is read only when
						// activityCount is present and is then required too.
						ContentValues contentValues = new ContentValues();
						contentValues.put("activity_id",
								object2.getString("activityId"));
						contentValues.put("activity_type",
								object2.getString("activityType"));

						String act_name = object2.getString("name");
						String time_spent = object2.getString("time_spent");
						String caption = object2.getString("caption");

						if (object2.has("FoodId"))
							contentValues.put("foodId",
									object2.getString("FoodId"));

						contentValues.put("haveImage",
								object2.getBoolean("haveFile"));
						contentValues.put("jid", fromJid);
						contentValues.put("activity_time",
								"" + System.currentTimeMillis());
						contentValues.put("name", act_name);
						contentValues.put("time_spent", time_spent);
						contentValues.put("caption", caption);
						if (object2.has("activityCount")) {
							JSONObject activityData = new JSONObject();
							activityData.put("activityCount",
									object2.getInt("activityCount"));
							activityData.put("goalCount",
									object2.getInt("goalCount"));
							contentValues.put("activity_data",
									activityData.toString());
						}

						values.put("DIRECTION", "FROM");
						base.Insert("ACTIVITY_INFO", contentValues);
						Intent intent = new Intent();
						intent.setAction("ACTION_NEW_ACTIVITY");
						sendBroadcast(intent);
						// When the activity has a file, FetchActivityThumb is queued; otherwise
						// the group refresh broadcast is sent at once.
						if (object2.getBoolean("haveFile")) {
							FetchActivityThumb thumb = new FetchActivityThumb(
									object2.getString("activityId"), messageId,
									MessageReceiver.this, grpupid, groupName,
									fromJid);
							WorkQueue workQueue = WorkQueue.getInstance();
							workQueue.execute(thumb);
						} else {

							intent = new Intent();
							intent.setAction("ACTION_GROUP_MESSAGE");
							intent.putExtra("grpupid", grpupid);
							intent.putExtra("FROM_JID", fromJid);
							sendBroadcast(intent);
						}
					}

				}
			} else if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts ACTION_CONNECTION false, clears reconnecting and stores the disconnected state.
	 */
	@Override
	public void connectionClosed() {

		Intent intent = new Intent();
		intent.setAction("ACTION_CONNECTION");
		intent.putExtra("ACTION_CONNECTION", false);
		sendBroadcast(intent);
		reconnecting = false;
		YayePrefrences.getInstance(this).setConnected(false);
	}

	/**
	 * Stops the step sync and motion check, releases the sound pool and stops the step sensors.
	 * The wake lock is only released under the same no-pedometer condition in which it is
	 * acquired.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stepSync.removeCallbacks(runnable);
		motionHandler.removeMessages(SMOTION_NORMAL_ES_INDICATOR);
		sound.release();
		resetSensor();

		if (mPedometer == null && wakeLock != null)
			wakeLock.release();

		getContentResolver().unregisterContentObserver(contactsObserver);

	}

	/**
	 * Same broadcast and stored state as connectionClosed, after printing the error.
	 */
	@Override
	public void connectionClosedOnError(Exception e) {
		e.printStackTrace();
		Intent intent = new Intent();
		intent.setAction("ACTION_CONNECTION");
		intent.putExtra("ACTION_CONNECTION", false);
		sendBroadcast(intent);
		YayePrefrences.getInstance(this).setConnected(false);
		reconnecting = false;
	}

	/**
	 * Only records that a reconnect is pending; the delay is not used.
	 */
	@Override
	public void reconnectingIn(int seconds) {
		reconnecting = true;
	}

	@Override
	public void reconnectionSuccessful() {
		Intent intent = new Intent();
		intent.setAction("ACTION_CONNECTION");
		intent.putExtra("ACTION_CONNECTION", true);
		sendBroadcast(intent);
		reconnecting = false;
		YayePrefrences.getInstance(this).setConnected(true);
	}

	/**
	 * Broadcasts the disconnected state and stores it; reconnecting keeps its current value.
	 */
	@Override
	public void reconnectionFailed(Exception e) {
		e.printStackTrace();

		Intent intent = new Intent();
		intent.setAction("ACTION_CONNECTION");
		intent.putExtra("ACTION_CONNECTION", false);
		sendBroadcast(intent);
		YayePrefrences.getInstance(this).setConnected(false);
	}

	@Override
	public void onStep() {

	}

	/**
	 * Accelerometer path. A moving step marks steps seen, handles a day rollover, counts the step
	 * in both mSteps and mIncrement, saves and broadcasts the count, and checks the milestone. A
	 * non-moving event closes the burst and may switch to the stable state.
	 */
	@Override
	public void onStep(long time, boolean isMoving) {

		if (isMoving) {

			if (!isFirstTime)
				isFirstTime = true;

			currentDate = dateFormat.format(new Date());

			String lastdate = prefrences.getLastStepDate();
			if (!currentDate.equals(lastdate)) {

				resetSteps();
			}

			prefrences.setLastStepDate(currentDate);
			mSteps++;
			mIncrement++;

			Util.upDateStepBroadCast(mSteps, isMoving, this);
			prefrences.setStepCount(mSteps + "", this);

			if (!prefrences.isTenThousandDone()) {
				if (mSteps >= 10001) {

					checkCounter++;
					if (checkCounter > 3) {
						prefrences.setTenThousandDone(true);
						stepMilestoneReached();
						checkCounter = 0;
					}
				}
			}

			// The switch to moving only happens after more than four steps in a burst, while
			// stable and not already moving; for example, mIncrement 5, isAlaramActivated true and
			// flag false passes.
			if (!(mIncrement > 4) || !isAlaramActivated || flag)
				return;

			if (AlarmManagerBroadcastReceiver.isAlaramManager(this))
				AlarmManagerBroadcastReceiver.stopAlaramManager(this);

			if (!flag) {
				flag = true;
				Util.getStepLineReport(this, "Moving");
				Util.sendNotificationBroadCast(true, this);
			}

		} else {
			// The first non-moving event after steps only clears the marker and keeps the burst
			// open, so the count is not touched yet.
			if (isFirstTime) {
				isFirstTime = false;
				return;
			}

			// A burst of four or fewer steps is treated as noise and removed; for example, 3 steps
			// taking mSteps from 97 to 100 bring it back to 97. A longer burst clears
			// isAlaramActivated so that the block below reports "Stable" again.
			if (mIncrement <= 4) {
				mSteps -= mIncrement;
			} else {
				isAlaramActivated = false;
				if (TrackLocationAlarmManagerBroadcastReceiver
						.isAlaramManager(this))
					TrackLocationAlarmManagerBroadcastReceiver
							.stopAlaramManager(this);
			}

			mIncrement = 0;
			prefrences.setStepCount(mSteps + "", this);
			Util.upDateStepBroadCast(mSteps, isMoving, this);

			if (!prefrences.isTenThousandDone()) {
				if (mSteps >= 10001) {

					checkCounter++;
					if (checkCounter > 3) {
						prefrences.setTenThousandDone(true);
						stepMilestoneReached();
						checkCounter = 0;
					}
				}
			}

			// Entering stable also clears flag, so the next burst of more than four steps can
			// report "Moving".
			if (!isAlaramActivated) {
				isAlaramActivated = true;
				flag = false;
				Util.getStepLineReport(this, "Stable");
				AlarmManagerBroadcastReceiver.startAlaramManager(this);
			}
		}

	}

	@Override
	public void isMoving(boolean value) {

	}

	/**
	 * Calls isMotionSensor again, creating a fresh Smotion. When it is supported, the pedometer is
	 * stopped; if stop throws, including when mPedometer was never created, the accelerometer
	 * listener is unregistered instead.
	 */
	private void resetSensor() {
		if (isMotionSensor()) {
			try {
				mPedometer.stop();
			} catch (Exception e) {
				if (sensorManager != null)
					sensorManager.unregisterListener(stepDetector);
			}
		} else {
			if (sensorManager != null)
				sensorManager.unregisterListener(stepDetector);
		}

	}

	/**
	 * Screen off: the accelerometer listener is unregistered and registered again so it ends up
	 * registered once; without the pedometer, the wake lock is replaced by a fresh partial one so
	 * the CPU keeps running; XMPP disconnects when isApplicationBroughtToBackground returns false.
	 * Screen on: ConnectAndLogIn is queued unless isFromGallery is set, and offline messages are
	 * always fetched from the last stored id.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

				if (sensorManager != null) {
					sensorManager.unregisterListener(stepDetector);
					sensorManager.registerListener(stepDetector, sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							sensorManager.SENSOR_DELAY_FASTEST);
				}

				if (mPedometer == null) {
					if (wakeLock != null)
						wakeLock.release();
					acquireWakeLock();
				}

				if (!com.cynolix.yaye.utils.Util.isApplicationBroughtToBackground(MessageReceiver.this)) {
					Log.i("MessageReceiver", "screen off");
					doDisConnect();
				}

			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.i("MessageReceiver", "screen on");
				WorkQueue workQueue = WorkQueue.getInstance();

				if (!YayePrefrences.getInstance(MessageReceiver.this)
						.isFromGallery()) {
					Log.i("Base Activity", "App is in foreground");
					ConnectAndLogIn connectAndLogIn = new ConnectAndLogIn(
							MessageReceiver.this);
					workQueue.execute(connectAndLogIn);
				}

				YayePrefrences prefrences = YayePrefrences
						.getInstance(MessageReceiver.this);
				String user = prefrences.getCountryCode()
						+ prefrences.getMobileNumber() + "@chat.example";
				GetOfflinMessages offlinMessages = new GetOfflinMessages(user,
						prefrences.getOfflineLastId(), MessageReceiver.this);
				workQueue.execute(offlinMessages);
			}
		}
	};

	/**
	 * Creates and acquires a new partial wake lock only when the pedometer is not in use; the
	 * caller releases any previous lock first.
	 */
	private void acquireWakeLock() {
		if (mPedometer == null) {
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = manager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.acquire();
		}
	}

	/**
	 * Handles one-to-one chat packets with a body, skipping the user's own messages. The JSON
	 * needs "type" and "message". Text becomes a VOY notification row in every group, with one
	 * broadcast per group. Any other type becomes a VOY_IMAGE row per group plus a queued
	 * FetchVOYThumb for "imagename". Only this non-text branch records the packet id as the
	 * offline resume point.
	 */
	class OnetoOne implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			try {
				prefrences = YayePrefrences.getInstance(MessageReceiver.this);

				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				if (message.getBody() != null) {

					String body, grpupid;
					grpupid = message.getFrom();

					grpupid = com.cynolix.yaye.utils.Util.getGroupId(grpupid);

					String fromJid = message.getFrom();
					fromJid = com.cynolix.yaye.utils.Util.getBareJid(fromJid);

					String myUserName = prefrences.getCountryCode()
							+ prefrences.getMobileNumber();

					if (!myUserName.equals(com.cynolix.yaye.utils.Util
							.getUserName(fromJid))) {

						body = message.getBody();

						JSONObject object2 = new JSONObject(body);
						String type = object2.getString("type");
						body = object2.getString("message");

						String groupName = "";
						if (type.equals("text")) {

							DataBase base = new DataBase(MessageReceiver.this);

							JSONArray grouIds = base.selectAllGroupIds();

							for (int i = 0; i < grouIds.length(); i++) {

								String grpupIId = grouIds.getString(i);

								ContentValues values = new ContentValues();
								values.put("BODY", body);
								values.put("DIRECTION", "VOY");
								values.put("FROM_ID", grpupIId);
								values.put("GROUP_ID", grpupIId);
								// The message id is the current time minus the offset returned by
								// getTimeZoneMilies.
								values.put(
										"MESSAGEID",
										""
												+ (System.currentTimeMillis() - com.cynolix.yaye.utils.Util
														.getTimeZoneMilies()));
								values.put("TIMESTAMP",
										"" + System.currentTimeMillis());
								values.put("TYPE", "notification");
								values.put("STATUS", "SENT");
								base.Insert("GROUP_CHAT_TABLE", values);

								Intent intent = new Intent();
								intent.setAction("ACTION_GROUP_MESSAGE");
								intent.putExtra("grpupid", grpupIId);
								intent.putExtra("FROM_JID", grpupIId);
								sendBroadcast(intent);
							}

						} else {

							DataBase base = new DataBase(MessageReceiver.this);

							JSONArray grouIds = base.selectAllGroupIds();

							for (int i = 0; i < grouIds.length(); i++) {

								String grupId = grouIds.getString(i);

								ContentValues values = new ContentValues();
								values.put("BODY", body);
								values.put("DIRECTION", "VOY_IMAGE");
								values.put("FROM_ID", grupId);
								values.put("GROUP_ID", grupId);
								// Every group's row shares the packet id as its MESSAGEID.
								values.put("MESSAGEID", packet.getPacketID());
								values.put("TIMESTAMP",
										"" + System.currentTimeMillis());
								values.put("TYPE", "image");
								values.put("STATUS", "SENT");
								base.Insert("GROUP_CHAT_TABLE", values);

								FetchVOYThumb fetchMessageThumb = new FetchVOYThumb(
										packet.getPacketID(),
										MessageReceiver.this, grupId, groupName,
										grupId, sound,
										object2.getString("imagename"));
								WorkQueue workQueue = WorkQueue.getInstance();
								workQueue.execute(fetchMessageThumb);
							}

							prefrences.setOfflineLastId(packet.getPacketID());
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues an UpdateContacts job on each contacts change, but only when isPhoneConactAppIsUp
	 * returns true.
	 */
	private class MyContentContactsObserver extends ContentObserver {
		public MyContentContactsObserver() {

			// With a null handler, onChange is called directly rather than posted to a handler.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (com.cynolix.yaye.utils.Util.isPhoneConactAppIsUp(MessageReceiver.this)) {
				UpdateContacts updateContacts = new UpdateContacts(
						MessageReceiver.this);
				WorkQueue workQueue = WorkQueue.getInstance();
				workQueue.execute(updateContacts);
			}
		}
	}
}
