/*
 * Runnable that downloads one activity's PNG to its PhotoUtils path, updates its status, then
 * tells the user about it. When the chat screen is in the background it posts a local notification
 * that opens MessageListActivity for the group, once per activity id; otherwise it broadcasts
 * ACTION_GROUP_MESSAGE with the activity flag. Errors during the copy are only printed, so the
 * rest still runs.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchActivityThumb implements Runnable {

	private static final int BUFFER_SIZE = 8192; // 8k

	private Context mContext;

	private String mMessageId;

	protected long amountWritten = -1;

	private String mActivityId;

	private String mFromJid;

	private String mGroupName;

	private String mGroupId;

	public FetchActivityThumb(String activityId, String messageId, Context context, String groupId,
			String groupName, String fromJid) {
		mMessageId = messageId;
		mContext = context;
		mGroupId = groupId;
		mGroupName = groupName;
		mFromJid = fromJid;
		mActivityId = activityId;

	}

	@Override
	public void run() {

		// Requests name=<activity id>.png from the file download URL.
		String url = Urls.FILE_DOWNLOAD + "?type=download&mime=image&name=" + mActivityId +".png";

		HttpGet httpGet = new HttpGet(url);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();

				if (statusCode == 201 || statusCode == 200) {

					InputStream inputStream = resEntity.getContent();

					File destFile = new File(PhotoUtils.getActivityImageUri(mActivityId).getPath());
					OutputStream outputStream = new FileOutputStream(destFile);
					saveFile(outputStream, inputStream);

					DataBase db = new DataBase(mContext);

					db.updateActivityStatus("NOT_DOWNLOADED", mActivityId);

					if (Util.isChatScreenInBackground(mContext)) {

							Intent resultIntent = new Intent(mContext, MessageListActivity.class);
							resultIntent.putExtra("grpupid", mGroupId);
							resultIntent.putExtra("groupName", mGroupName);

							// The group id must parse as a long; the cast keeps its low 32 bits,
							// so 4294967297 gives id 1. A non-numeric id throws
							// NumberFormatException, which the catches below do not cover.
							int notificationId = (int) Long.parseLong(mGroupId);

							// The sender's display name is looked up by the bare form of the
							// sender JID.
							String from = db.getName(Util.getBareJid(mFromJid));

							// MessageReceiver.notificationActivityId is shared static state; a
							// match means this activity was already notified, so no second
							// notification is posted.
							if(MessageReceiver.notificationActivityId == null || !MessageReceiver.notificationActivityId.equals(mActivityId)){
								MessageReceiver.notificationActivityId = mActivityId;
								// The group name is passed twice, followed by a body of the form
								// sender : Activity.
								ViewUtil.callLocalNotification(mContext.getApplicationContext(), notificationId, mGroupName, mGroupName,
										from + " : " + "Activity", resultIntent);
							}
					} else {
						// With the chat screen in front, no notification is made; a broadcast is
						// sent instead.
						Intent intent = new Intent();
						intent.setAction("ACTION_GROUP_MESSAGE");
						intent.putExtra("grpupid", mGroupId);
						intent.putExtra("activity", true);
						mContext.sendBroadcast(intent);
					}
				} else {
					int statusCode1 = httpResponse.getStatusLine().getStatusCode();
					String reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same copy as in the retry task: 8192-byte chunks, write errors printed and still counted,
	 * read errors ending the loop, both streams closed in finally.
	 */
	private void saveFile(OutputStream destination, InputStream source) {
		try {

			byte[] buffer = new byte[BUFFER_SIZE];
			int size = 0;
			amountWritten = 0;

			try {
				while ((size = source.read(buffer)) != -1) {
					try {
						destination.write(buffer, 0, size);
					} catch (IOException iOException) {
						iOException.printStackTrace();
					}
					amountWritten += size;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			try {
				// / Close the output stream ///
				destination.flush();
				destination.close();
				// / Close the input stream ///
				source.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

}
