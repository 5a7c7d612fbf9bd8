/*
 * Shows one group's chat and sends new messages. Each outgoing message is first inserted into
 * GROUP_CHAT_TABLE with status SENDING and the list is reloaded; a task on WorkQueue then sends
 * it. For text and claps, SendMessage updates the row's status and broadcasts
 * ACTION_GROUP_MESSAGE, which the refresh receiver turns into another reload. Photos go through
 * the camera or gallery, a rotation and a 3:4 crop before upload, while videos are copied to the
 * cache, thumbnailed and uploaded. Tapping a row downloads pending media, plays a video or opens
 * the sender's profile.
 */
package com.cynolix.yaye.groupchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.UserProfileActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Direction;
import com.cynolix.yaye.database.Status;
import com.cynolix.yaye.list.ChatListItems;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.YayeImageCamera;
import com.cynolix.yaye.xmpp.FetchMessageImage;
import com.cynolix.yaye.xmpp.FetchMessageVideo;
import com.cynolix.yaye.xmpp.UploadImage;
import com.cynolix.yaye.xmpp.UploadVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fensalix.CropImage;

/**
 * The chat tab of GroupChatScreenActivity: the messages of one group as
 * MessageReceiver, ConferenceReceiver and the offline fetchers store them, and
 * the composer (text, clap, photo, video).
 */
public class GroupChatScreenFragment extends Fragment {

	private static final String TAG = "GroupChatScreenFragment";

	private static final int IMAGE_GALLERY = 100;
	private static final int IMAGE_CAMERA = 101;
	private static final int REQUEST_CODE_CROP_IMAGE = 102;
	private static final int VIDEO_GALLERY = 104;

	/**
	 * id of the message being composed (photo between camera, crop and upload)
	 */
	public static String messageId;

	private String groupId;
	private String groupName;
	/**
	 * The user's own JID is the country code plus the mobile number at the chat domain; rows store
	 * only its user part as FROM_ID.
	 */
	private String myJid;
	private DataBase dataBase;
	/**
	 * The shared ChatListItems list rather than a copy: the adapter and the click handler read
	 * whatever that list holds when they run.
	 */
	private List<MessageModel> messages = ChatListItems.getInstance();
	private ChatAdapter adapter;
	private ListView chat_list;
	private EditText chat_message;

	/**
	 * Reloads for this group's events and for any event that carries no group id.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("grpupid");
			if (id == null || id.equals(groupId)) {
				loadMessages();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_group_chat, container, false);
		GroupChatScreenActivity chatScreen = (GroupChatScreenActivity) getActivity();
		// The group id and name come from the hosting activity, so the cast ties this fragment to
		// GroupChatScreenActivity.
		groupId = chatScreen.mGroupId;
		groupName = GroupChatScreenActivity.mGroupName;
		YayePrefrences prefrences = YayePrefrences.getInstance(getActivity());
		myJid = prefrences.getCountryCode() + prefrences.getMobileNumber() + "@chat.example";
		dataBase = new DataBase(getActivity());

		chat_list = (ListView) rootView.findViewById(R.id.chat_list);
		chat_message = (EditText) rootView.findViewById(R.id.chat_message);
		adapter = new ChatAdapter();
		chat_list.setAdapter(adapter);
		chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMessageClick(messages.get(position));
			}
		});

		rootView.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		rootView.findViewById(R.id.chat_clap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendClap();
			}
		});
		rootView.findViewById(R.id.chat_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		rootView.findViewById(R.id.chat_video).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickVideo();
			}
		});

		// Registered here and unregistered in onDestroyView, so each view creation pairs with
		// exactly one unregister; a tab switch replaces this fragment and stops the refreshes.
		IntentFilter filter = new IntentFilter("ACTION_GROUP_MESSAGE");
		filter.addAction("ACTION_GROUP_MESSAGE_NOTIFY");
		filter.addAction("ACTION_GROUP_NOTIFY");
		filter.addAction("ACTION_GROUP_ACTIVITY");
		filter.addAction("ACTION_FIVE_FOOD");
		getActivity().registerReceiver(refreshReceiver, filter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume also marks as read any messages that arrived while the screen
		// was away.
		loadMessages();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(refreshReceiver);
	}

	/**
	 * Reads the group's messages and marks them read
	 */
	private void loadMessages() {
		// Every row of the group is marked read. The id is quoted with sqlEscapeString, so it goes
		// into the statement as a single SQL string literal.
		dataBase.selectGroupChatMessages(groupId);
		dataBase.Update("UPDATE GROUP_CHAT_TABLE SET IS_READ=1 WHERE GROUP_ID="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(groupId)));
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message, which is the last row.
		chat_list.setSelection(adapter.getCount() - 1);
	}

	private String newMessageId() {
		// The current time in milliseconds as a decimal string; that one id names the table row,
		// the sent message and the photo's files.
		return "" + System.currentTimeMillis();
	}

	/**
	 * Own message, shown as sending until it has gone out
	 */
	private void insertOwnMessage(String id, String type, String body) {
		// BODY is left out for claps and media, so those rows carry no body.
		ContentValues values = new ContentValues();
		if (body != null)
			values.put("BODY", body);
		values.put("DIRECTION", Direction.TO);
		values.put("GROUP_ID", groupId);
		// SENDING makes getText add "Sending..." to the row's text.
		values.put("STATUS", Status.SENDING);
		values.put("MESSAGEID", id);
		values.put("TIMESTAMP", "" + System.currentTimeMillis());
		values.put("TYPE", type);
		values.put("FROM_ID", Util.getUserName(myJid));
		values.put("FROM_LOCAL_NAME", "");
		values.put("FROM_SERVER_NAME", "");
		// Own messages are stored as already read.
		values.put("IS_READ", 1);
		dataBase.Insert("GROUP_CHAT_TABLE", values);
		loadMessages();
	}

	private void sendText() {
		String text = chat_message.getText().toString();
		// Whitespace-only input sends nothing; the stored row gets the trimmed text, while the
		// network send gets the text as typed.
		if (text.trim().length() == 0) {
			return;
		}
		String id = newMessageId();
		insertOwnMessage(id, Type.TEXT, text.trim());
		chat_message.setText("");
		// The application context is passed because the task may outlive this fragment's activity.
		WorkQueue.getInstance().execute(new SendMessage(new SendTextMessage(text, id, myJid,
				GroupChatScreenActivity.groupJid), id, groupId, getActivity().getApplicationContext()));
	}

	private void sendClap() {
		String id = newMessageId();
		insertOwnMessage(id, Type.WHISTLE, null);
		WorkQueue.getInstance().execute(new SendMessage(new SendWhistle(id, myJid,
				GroupChatScreenActivity.groupJid), id, groupId, getActivity().getApplicationContext()));
	}

	private void takePhoto() {
		// The id is fixed before the camera opens because the photo's file location is derived
		// from it.
		messageId = newMessageId();
		Intent intent = new Intent(getActivity(), YayeImageCamera.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoUtils.getChatImageUri(messageId));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, IMAGE_CAMERA);
	}

	private void pickVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, VIDEO_GALLERY);
	}

	private void startCropImage(String path) {
		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, path);
		intent.putExtra(CropImage.SCALE, true);
		// Crops to a 3:4 aspect; the crop screen answers with the result's path under
		// CropImage.IMAGE_PATH.
		intent.putExtra(CropImage.ASPECT_X, 3);
		intent.putExtra(CropImage.ASPECT_Y, 4);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the camera returns OK, the photo sits at the URI derived from messageId. It is
		// rotated by the orientation the camera recorded; if the rotation throws, the unrotated
		// file still goes on to cropping.
		if (requestCode == IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
			Uri uri = PhotoUtils.getChatImageUri(messageId);
			try {
				PhotoUtils.rotate(uri.getPath(), uri, ImageCleanupTask.imageOrientation, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			startCropImage(uri.getPath());
		} else if (requestCode == IMAGE_CAMERA && resultCode == Activity.RESULT_CANCELED) {
			if (data != null && data.getBooleanExtra("fromGallery", false)) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			}
		} else if (requestCode == IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
			try {
				// The picked image is copied to the chat-image path of messageId, so cropping and
				// upload work on a local file.
				String path = PhotoUtils.getChatImagePath(messageId);
				copy(data.getData(), path);
				startCropImage(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
			// A crop result without a path ends the flow with no row and no upload.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path != null) {
				// The row is inserted before the upload is queued, so the list shows it at once as
				// sending.
				insertOwnMessage(messageId, Type.IMAGE, null);
				WorkQueue.getInstance().execute(new UploadImage(messageId, path,
						getActivity().getApplicationContext(), myJid, GroupChatScreenActivity.groupJid));
			}
		} else if (requestCode == VIDEO_GALLERY && resultCode == Activity.RESULT_OK) {
			try {
				// A video gets its own fresh id rather than messageId, so it cannot collide with a
				// photo still in progress.
				String id = newMessageId();
				// UploadVideo copies the video to its place in the group's folder itself
				String videoPath = new File(getActivity().getCacheDir(), id + ".mp4").getAbsolutePath();
				copy(data.getData(), videoPath);
				String thumbPath = PhotoUtils.getThumbUri(getActivity(), id).getPath();
				// If no frame can be taken from the video, no thumbnail file is written, but the
				// upload is still queued.
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
				if (thumb != null) {
					FileOutputStream outputStream = new FileOutputStream(thumbPath);
					// PNG is lossless, so the quality value of 100 has no effect.
					thumb.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.close();
				}
				insertOwnMessage(id, Type.VIDEO, null);
				WorkQueue.getInstance().execute(new UploadVideo(id, videoPath, thumbPath,
						getActivity().getApplicationContext(), myJid, GroupChatScreenActivity.groupJid, groupName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void copy(Uri uri, String path) throws Exception {
		// Streams the bytes behind the content URI into path; an exception from either stream
		// propagates to the caller's catch.
		InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
		FileOutputStream fileOutputStream = new FileOutputStream(path);
		Util.copyStream(inputStream, fileOutputStream);
		fileOutputStream.close();
		inputStream.close();
	}

	/**
	 * A received photo or video is downloaded on a tap; a video on hand is played; another member's message shows his
	 * picture
	 */
	private void onMessageClick(MessageModel model) {
		String type = model.getTYPE();
		// Pending means the message was received from someone else and is not yet DOWNLOADED; own
		// media are never fetched.
		boolean notDownloaded = Direction.FROM.equals(model.getDIRECTION())
				&& !Status.DOWNLOADED.equals(model.getSTATUS());
		Context context = getActivity().getApplicationContext();
		if (Type.IMAGE.equals(type) && notDownloaded) {
			WorkQueue.getInstance().execute(new FetchMessageImage(model.getMESSAGEID(), context, groupId, groupName));
		} else if (Type.VIDEO.equals(type) && notDownloaded) {
			WorkQueue.getInstance().execute(new FetchMessageVideo(model.getMESSAGEID(), context, groupId, groupName));
		} else if (Type.VIDEO.equals(type)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(PhotoUtils.getChatVideoUri(groupName, model.getMESSAGEID()), "video/*");
			startActivity(intent);
		} else if (Direction.FROM.equals(model.getDIRECTION()) && !Type.IMAGE.equals(type)) {
			startActivity(new Intent(context, UserProfileActivity.class).putExtra("userId", model.getFROM_ID()));
		}
	}

	private String getSender(MessageModel model) {
		String direction = model.getDIRECTION();
		// Own rows show "You". Received rows show the local name, falling back to FROM_ID when
		// that name is null or empty. Rows with any other direction get an empty sender, which
		// getView hides.
		if (Direction.TO.equals(direction)) {
			return "You";
		} else if (Direction.FROM.equals(direction)) {
			String name = model.getFROM_LOCAL_NAME();
			return name == null || name.length() == 0 ? model.getFROM_ID() : name;
		}
		return "";
	}

	private String getText(MessageModel model) {
		String type = model.getTYPE();
		String text;
		// Any type not listed here is read as a notification body.
		if (Type.TEXT.equals(type)) {
			text = model.getBODY();
		} else if (Type.WHISTLE.equals(type)) {
			text = "Yaye!";
		} else if (Type.IMAGE.equals(type)) {
			text = "";
		} else if (Type.VIDEO.equals(type)) {
			text = "Video";
		} else if (Type.ACTIVITY.equals(type)) {
			text = getActivityText(model);
		} else if (Type.FIVE_FOODS.equals(type)) {
			text = getFiveFoodsText(model.getBODY());
		} else {
			text = getNotificationText(model.getBODY());
		}
		// A status line is appended: own rows get "Sending..." or "Not sent", with RETRY counting
		// as not sent, and received media that are not yet downloaded get "Tap to download". An
		// image's base text is empty, so after trimming only the status line remains.
		String status = model.getSTATUS();
		if (Direction.TO.equals(model.getDIRECTION())) {
			if (Status.SENDING.equals(status)) {
				text += "\nSending...";
			} else if (Status.NOT_SENT.equals(status) || Status.RETRY.equals(status)) {
				text += "\nNot sent";
			}
		} else if (Direction.FROM.equals(model.getDIRECTION()) && !Status.DOWNLOADED.equals(status)
				&& (Type.IMAGE.equals(type) || Type.VIDEO.equals(type))) {
			text += "\nTap to download";
		}
		return text.trim();
	}

	/**
	 * exercise: name, minutes and caption; food: name and caption (ACTIVITY_INFO)
	 */
	private String getActivityText(MessageModel model) {
		// Without an activity id the body stands in for the text, or an empty string when there is
		// no body.
		if (model.getACTIVITY_ID() == null) {
			return model.getBODY() == null ? "" : model.getBODY();
		}
		// An exercise line gets its minutes appended; for example, name "Run" with time_spent 30
		// gives "Run - 30 min". Missing keys read as "" or 0 through optString and optInt.
		JSONObject activity = dataBase.getActivty(model.getACTIVITY_ID());
		String text = activity.optString("name");
		if (ActivityType.EXERCISE.equals(activity.optString("activity_type"))) {
			text += " - " + activity.optInt("time_spent") + " min";
		}
		String caption = activity.optString("caption");
		if (caption.length() > 0) {
			text += "\n" + caption;
		}
		return text;
	}

	/**
	 * the recipes of the food challenge, as the server's getFiveRecipes answer lists them
	 */
	private String getFiveFoodsText(String body) {
		String text = "This week's recipes:";
		try {
			// Expects {"recipesList":[{"name":...},...]}. On a parse error the heading is kept
			// with whatever names were appended before the failure, and the body is logged.
			JSONArray recipes = new JSONObject(body).getJSONArray("recipesList");
			for (int i = 0; i < recipes.length(); i++) {
				text += "\n" + recipes.getJSONObject(i).optString("name");
			}
		} catch (Exception e) {
			Log.e(TAG, "five foods: " + body);
		}
		return text;
	}

	/**
	 * plain text, or the JSON of a server notification (body / message / tittle, and the member it is about)
	 */
	private String getNotificationText(String body) {
		if (body == null) {
			return "";
		}
		if (!body.startsWith("{")) {
			return body;
		}
		try {
			JSONObject json = new JSONObject(body);
			// Takes "body", else "message", else "tittle", else an empty string. For example,
			// {"message":"joined","jid":"x"} gives getName's result for x, a space, then "joined".
			// A body that fails to parse is shown as it is.
			String text = json.optString("body", json.optString("message", json.optString("tittle")));
			if (json.has("jid")) {
				text = dataBase.getName(json.getString("jid")) + " " + text;
			}
			return text;
		} catch (Exception e) {
			return body;
		}
	}

	private String getImagePath(MessageModel model) {
		String type = model.getTYPE();
		if (Type.IMAGE.equals(type)) {
			// An image uses the full file when it exists and its thumbnail otherwise; a video
			// always uses its thumbnail. An activity row uses the activity's picture, and other
			// types have no image.
			String path = PhotoUtils.getChatImagePath(model.getMESSAGEID());
			if (new File(path).exists()) {
				return path;
			}
			return PhotoUtils.getThumbUri(getActivity(), model.getMESSAGEID()).getPath();
		} else if (Type.VIDEO.equals(type)) {
			return PhotoUtils.getThumbUri(getActivity(), model.getMESSAGEID()).getPath();
		} else if (Type.ACTIVITY.equals(type) && model.getACTIVITY_ID() != null) {
			return PhotoUtils.getActivityImagePath(model.getACTIVITY_ID());
		}
		return null;
	}

	/**
	 * Sends one message and marks its row sent (or not sent)
	 */
	private static class SendMessage implements Runnable {
		/**
		 * The wrapped runnable does the network send; SendMessage only adds the row's status
		 * bookkeeping around it.
		 */
		private Runnable send;
		private String id;
		private String groupId;
		private Context context;

		SendMessage(Runnable send, String id, String groupId, Context context) {
			this.send = send;
			this.id = id;
			this.groupId = groupId;
			this.context = context;
		}

		@Override
		public void run() {
			// With no connection the row goes straight to NOT_SENT without trying, and an
			// exception from the send also leaves it NOT_SENT.
			DataBase base = new DataBase(context);
			try {
				if (Util.validateConnection(context)) {
					send.run();
					// On success the row becomes SENT, the group's info is updated with this
					// message, and its id is saved as the last offline id.
					base.updateMessageStatus(Status.SENT, id);
					base.updateGroupInfo(id, groupId);
					YayePrefrences.getInstance(context).setOfflineLastId(id);
				} else {
					base.updateMessageStatus(Status.NOT_SENT, id);
				}
			} catch (Exception e) {
				Log.e(TAG, "message " + id + " not sent", e);
				base.updateMessageStatus(Status.NOT_SENT, id);
			}
			// The broadcast goes out in every case, so an open chat reloads and shows the new
			// status.
			Intent intent = new Intent("ACTION_GROUP_MESSAGE");
			intent.putExtra("grpupid", groupId);
			context.sendBroadcast(intent);
		}
	}

	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view's tag, which saves the
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_item, parent, false);
				holder = new ViewHolder();
				holder.chat_item_sender = (TextView) convertView.findViewById(R.id.chat_item_sender);
				holder.chat_item_text = (TextView) convertView.findViewById(R.id.chat_item_text);
				holder.chat_item_image = (ImageView) convertView.findViewById(R.id.chat_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageModel model = messages.get(position);
			String sender = getSender(model);
			holder.chat_item_sender.setText(sender);
			holder.chat_item_sender.setVisibility(sender.length() > 0 ? View.VISIBLE : View.GONE);
			String text = getText(model);
			holder.chat_item_text.setText(text);
			holder.chat_item_text.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
			String path = getImagePath(model);
			Bitmap bitmap = null;
			// The image is decoded on the UI thread at each bind, sampled toward 300x300. A
			// missing file sets a null bitmap and hides the view, so a recycled row never shows
			// the previous row's picture.
			if (path != null && new File(path).exists()) {
				bitmap = PhotoUtils.decodeSampledBitmapFromFile(path, 300, 300);
			}
			holder.chat_item_image.setImageBitmap(bitmap);
			holder.chat_item_image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView chat_item_sender;
		TextView chat_item_text;
		ImageView chat_item_image;
	}
}
