/*
 * Final screen of an add-activity flow: it reads what earlier screens put in the launching intent,
 * shows the photo, name, minutes, caption and place, and on post records and sends the activity.
 * Posting writes one ACTIVITY_INFO row, an optional LOCATION_REMINDERS row and one
 * GROUP_CHAT_TABLE row per group in SENDING state. It then queues the upload, the group send and
 * ActivitySent on WorkQueue in that order, and ActivitySent settles the rows still SENDING. The
 * location row shows the chosen place, opens the place picker, or is hidden.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Direction;
import com.cynolix.yaye.database.Status;
import com.cynolix.yaye.groupchat.SendActivity;
import com.cynolix.yaye.groupchat.Type;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.UploadActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Last step of posting an exercise or a food: shows what the previous screens
 * chose and, on post, uploads the activity and sends it to every group.
 */
public class Preview extends BaseActivity {

	/**
	 * Key that PhotoUtils uses to find the photo file; the database rows and the queued tasks also
	 * use it to tie their work to this post.
	 */
	private String activityId;
	private String activityType;
	private String activitySubject;
	private String activityName;
	/**
	 * Minutes spent, read with a default of 0 and shown only for exercises.
	 */
	private int activityTime;
	private String locationName;
	/**
	 * Coordinates from the place screens, kept as the strings they arrived as in the intent.
	 */
	private String locationLat;
	private String locationLng;
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		getSupportActionBar().hide();

		Intent intent = getIntent();
		activityId = intent.getStringExtra("activityId");
		activityType = intent.getStringExtra("activityType");
		activitySubject = intent.getStringExtra("activity_subject");
		if (activitySubject == null)
			activitySubject = "";
		activityName = intent.getStringExtra("activity_name");
		if (activityName == null)
			activityName = "";
		activityTime = intent.getIntExtra("activity_time", 0);
		locationName = intent.getStringExtra("ACTIVITY_LOCATION_NAME");
		locationLat = intent.getStringExtra("ACTIVITY_LOCATION_LAT");
		locationLng = intent.getStringExtra("ACTIVITY_LOCATION_LNG");
		photoPath = PhotoUtils.getActivityImagePath(activityId);

		ImageView preview_image = (ImageView) findViewById(R.id.preview_image);
		// The photo is optional: when no file exists at the activity's path, the image view is
		// removed from the layout.
		if (new File(photoPath).exists()) {
			preview_image.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(photoPath, 600, 800));
		} else {
			preview_image.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.preview_name)).setText(activityName);
		TextView preview_time = (TextView) findViewById(R.id.preview_time);
		// activityType must be in the intent, because a missing extra throws here. Only "exercise"
		// shows minutes, so 30 becomes "30 min"; any other type, such as food, hides the row.
		if (activityType.equals("exercise")) {
			preview_time.setText(activityTime + " min");
		} else {
			preview_time.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.preview_caption)).setText(activitySubject);
		TextView preview_location = (TextView) findViewById(R.id.preview_location);
		// A chosen place name wins over everything else, and an empty name counts as none.
		if (locationName != null && locationName.length() > 0) {
			preview_location.setText(locationName);
		} else if (!intent.hasExtra("programId") && !intent.hasExtra("met") && !intent.hasExtra("FOOD_ID")) {
			// the place screens carry the wizard's extras only; their Skip and Next open the preview again
			preview_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLocationClick();
				}
			});
		} else {
			preview_location.setVisibility(View.GONE);
		}
	}

	private void onLocationClick() {
		// Forwards only the id, type, caption, name and minutes, so the place screens get none of
		// programId, met or FOOD_ID; finishing removes this copy of the preview.
		Intent intent = new Intent(this, SelectExpectedLocation.class);
		intent.putExtra("activityId", activityId);
		intent.putExtra("activityType", activityType);
		intent.putExtra("activity_subject", activitySubject);
		intent.putExtra("activity_name", activityName);
		intent.putExtra("activity_time", activityTime);
		startActivity(intent);
		finish();
	}

	public void onCancelClick(View v) {
		// Cancel behaves like the back key and saves nothing.
		onBackPressed();
	}

	public void onPostClick(View v) {
		// Any exception stops the remaining steps and is only printed, and the screen still
		// finishes, so rows written before the failure stay in the database.
		try {
			YayePrefrences prefrences = YayePrefrences.getInstance(this);
			// Own address built from the stored country code and mobile number; FROM_ID below uses
			// the same digits without the domain.
			String myJid = prefrences.getCountryCode() + prefrences.getMobileNumber() + "@chat.example";
			boolean haveFile = new File(photoPath).exists();
			// One timestamp string is shared by the info row, the reminder and every group
			// message, so they all carry the same time.
			String now = "" + System.currentTimeMillis();

			// Payload handed to both UploadActivity and SendActivity; each optional key appears
			// only when its extra or a place is present.
			JSONObject activity = new JSONObject();
			activity.put("activityId", activityId);
			activity.put("activityType", activityType);
			activity.put("name", activityName);
			activity.put("time_spent", activityTime);
			activity.put("caption", activitySubject);
			activity.put("haveFile", haveFile);
			if (getIntent().hasExtra("FOOD_ID"))
				activity.put("FoodId", getIntent().getStringExtra("FOOD_ID"));
			if (getIntent().hasExtra("programId"))
				activity.put("programId", getIntent().getStringExtra("programId"));
			if (getIntent().hasExtra("met"))
				activity.put("met", getIntent().getStringExtra("met"));
			if (locationName != null && locationName.length() > 0) {
				activity.put("location", locationName);
				if (locationLat != null) {
					activity.put("lat", locationLat);
					activity.put("lng", locationLng);
				}
			}

			// The ACTIVITY_INFO row records the post locally as outgoing (Direction.TO); its
			// activity_time holds the post time, while time_spent holds the minutes.
			DataBase base = new DataBase(this);
			ContentValues info = new ContentValues();
			info.put("activity_id", activityId);
			info.put("activity_type", activityType);
			info.put("jid", myJid);
			if (getIntent().hasExtra("FOOD_ID"))
				info.put("foodId", getIntent().getStringExtra("FOOD_ID"));
			info.put("activity_time", now);
			info.put("time_spent", activityTime);
			info.put("caption", activitySubject);
			info.put("name", activityName);
			info.put("DIRECTION", Direction.TO);
			info.put("haveImage", haveFile);
			base.Insert("ACTIVITY_INFO", info);

			// a place posted from becomes a location reminder (LocationReminderActivity, sr Util's 30 m check)
			if (locationName != null && locationName.length() > 0 && locationLat != null) {
				ContentValues reminder = new ContentValues();
				reminder.put("ACTIVITY_ID", activityId);
				reminder.put("NAME", locationName);
				reminder.put("LAT", locationLat);
				reminder.put("LNG", locationLng);
				reminder.put("TIME", now);
				base.Insert("LOCATION_REMINDERS", reminder);
			}

			// the activity goes to every group, one own message in each
			JSONArray groupIds = base.selectAllGroupIds();
			// groups collects one messageId/grpupid pair per group for SendActivity, in the order
			// selectAllGroupIds returns them.
			JSONArray groups = new JSONArray();
			long messageTime = System.currentTimeMillis();
			for (int i = 0; i < groupIds.length(); i++) {
				String groupId = groupIds.getString(i);
				// Each group gets its own id by adding the loop index to one clock reading: a
				// reading of 5000 with three groups gives "5000", "5001" and "5002", so ids within
				// one post differ. An empty group list writes no rows and passes an empty array
				// on.
				String messageId = "" + (messageTime + i);
				JSONObject group = new JSONObject();
				group.put("messageId", messageId);
				group.put("grpupid", groupId);
				groups.put(group);

				ContentValues values = new ContentValues();
				values.put("DIRECTION", Direction.TO);
				values.put("GROUP_ID", groupId);
				values.put("STATUS", Status.SENDING);
				values.put("MESSAGEID", messageId);
				values.put("TIMESTAMP", now);
				values.put("TYPE", Type.ACTIVITY);
				values.put("FROM_ID", prefrences.getCountryCode() + prefrences.getMobileNumber());
				values.put("FROM_LOCAL_NAME", "");
				values.put("FROM_SERVER_NAME", "");
				values.put("ACTIVITYID", activityId);
				// Own outgoing messages are stored as already read.
				values.put("IS_READ", 1);
				base.Insert("GROUP_CHAT_TABLE", values);
				// updateGroupInfo gets the new message id for its group only after the row has
				// been inserted.
				base.updateGroupInfo(messageId, groupId);
			}

			// The three tasks are queued in this order, and ActivitySent updates whatever rows are
			// still SENDING at the time it runs.
			WorkQueue workQueue = WorkQueue.getInstance();
			workQueue.execute(new UploadActivity(activityId, photoPath, getApplicationContext(), myJid, activity));
			workQueue.execute(new SendActivity(myJid, activityId, groups, activity, getApplicationContext()));
			workQueue.execute(new ActivitySent(activityId, getApplicationContext()));

			Intent activityAdded = new Intent();
			// ACTIVITY_ADDED is broadcast once, right after the tasks are queued and without
			// waiting for them.
			activityAdded.setAction("ACTIVITY_ADDED");
			sendBroadcast(activityAdded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on success and on failure alike.
		finish();
	}

	/**
	 * After SendActivity: the rows still sending are sent, or not sent without a
	 * connection (an upload failure has marked them RETRY)
	 */
	private static class ActivitySent implements Runnable {
		private String activityId;
		private Context context;

		ActivitySent(String activityId, Context context) {
			this.activityId = activityId;
			this.context = context;
		}

		@Override
		public void run() {
			DataBase base = new DataBase(context);
			// The status depends only on connectivity when this runs: connected gives SENT,
			// otherwise NOT_SENT.
			String status = Util.validateConnection(context) ? Status.SENT : Status.NOT_SENT;
			// sqlEscapeString quotes and escapes activityId, and the SENDING filter leaves
			// untouched any rows that another task has already moved to a different status.
			base.Update("UPDATE GROUP_CHAT_TABLE SET STATUS='" + status + "' WHERE ACTIVITYID="
					+ DatabaseUtils.sqlEscapeString(activityId) + " AND STATUS='" + Status.SENDING + "'");
			Intent groupMessage = new Intent();
			// ACTION_GROUP_ACTIVITY tells listening screens to reload the group rows.
			groupMessage.setAction("ACTION_GROUP_ACTIVITY");
			context.sendBroadcast(groupMessage);
		}
	}
}
