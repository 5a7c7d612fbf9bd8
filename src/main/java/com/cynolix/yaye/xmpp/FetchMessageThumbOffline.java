/*
 * Fetches a message thumbnail, saves it at the thumb path for the message id and records the
 * message as NOT_DOWNLOADED. run sends one GET request and copies a 200 or 201 body to disk
 * through saveFile. It updates the database only after the copy. When the chat screen is not in
 * the background, it then sends an ACTION_GROUP_MESSAGE broadcast with the group id. No
 * notification is posted, no sound is played and no sender JID is sent.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;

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

public class FetchMessageThumbOffline implements Runnable {
	private String mMessageId;
	private Context mContext;
	private String mGroupId;
	private  String mGroupName;
	private  String mFromJid;
	protected long amountWritten = -1;
	private static final int BUFFER_SIZE = 8192;

	public FetchMessageThumbOffline(String messageId, Context context,String groupId, String groupName, String Jid) {
		mMessageId = messageId;
		mContext = context;
		mGroupId = groupId;
		mGroupName = groupName;
		mFromJid = Jid;
	}

	@Override
	public void run() {
		// mime=thumb asks for the preview rather than the full image; the name is the message id
		// plus .png.
		String fileUri =  Urls.FILE_DOWNLOAD + "?type=download&mime=thumb&name="+ mMessageId + ".png";
		HttpGet httpget = new HttpGet(fileUri);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpget);
			HttpEntity loginentity = response.getEntity();
			if (loginentity != null
					&& (response.getStatusLine().getStatusCode() == 201 || response
							.getStatusLine().getStatusCode() == 200)) {
				response.getStatusLine().getStatusCode();
				InputStream im = loginentity.getContent();
				File file2 = new File(PhotoUtils.getThumbUri(mContext,
						mMessageId).getPath());
				FileOutputStream fop2 = new FileOutputStream(file2);
				saveFile(fop2, im);
				DataBase db = new DataBase(mContext);
				// Only the preview is stored at this point, so the message stays marked as not
				// downloaded.
				db.updateMessageStatus("NOT_DOWNLOADED", mMessageId);
				Intent j;
				// When the chat screen is in the background, no broadcast is sent.
				if (Util.isChatScreenInBackground(mContext)) {
					j = new Intent(mContext,GroupChatScreenActivity.class);
					j.putExtra("grpupid", mGroupId);
					j.putExtra("groupName", mGroupName);
					int mNotificationId=(int) Long.parseLong(mGroupId);
	        	    String user=db.getName(mFromJid);
				} else {
					if (Util.isScreenOn(mContext)) {
						j = new Intent(mContext,GroupChatScreenActivity.class);
						j.putExtra("grpupid", mGroupId);
						j.putExtra("groupName", mGroupName);
						int mNotificationId=(int) Long.parseLong(mGroupId);
		        	    String user=db.getName(mFromJid);
					}
					// The intent carries only the group id under grpupid; receivers get no message
					// id or sender.
					Intent registerBroadCast = new Intent();
					registerBroadCast.setAction("ACTION_GROUP_MESSAGE");
					registerBroadCast.putExtra("grpupid",
							mGroupId);
					mContext.sendBroadcast(registerBroadCast);
				}
			} else {
				response.getStatusLine().getStatusCode();
				response.getStatusLine().getReasonPhrase();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads into an 8192-byte buffer and writes each chunk on the next pass, stopping when read
	 * returns -1 or throws. The streams are flushed and closed in finally, so callers must not
	 * reuse them.
	 */
	private void saveFile(OutputStream os, InputStream is) {
		try {
			byte buf[] = new byte[BUFFER_SIZE];
			int c = 0;
			amountWritten = 0;
			while (true) {
				try {
					os.write(buf, 0, c);
				} catch (IOException e) {
					e.printStackTrace();
				}
				amountWritten += c;
				try {
					c = is.read(buf);
				} catch (IOException e) {
					e.printStackTrace();
					c = -1;
				}
				if (c == -1)
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.flush();
				os.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
