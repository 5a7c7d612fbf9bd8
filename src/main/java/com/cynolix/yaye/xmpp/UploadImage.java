/*
 * Uploads a chat image file to FILE_UPLOAD and, once the server accepts it, queues a SendImage to
 * deliver the message to the group. The message row in DataBase goes to UPLOADED and then SENT. It
 * goes to RETRY instead when the reply is not ok, when the connection check fails, or when
 * anything throws. After a 200/201 reply or any exception, an ACTION_GROUP_MESSAGE broadcast
 * carries the group id so listeners can refresh.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.SendImage;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class UploadImage implements Runnable {

	private String messageId;
	private String path;
	private Context context;
	private String myJid;
	private String groupJid;

	public UploadImage(String mid, String path, Context context, String myJid,String groupJid) {
		this.messageId = mid;
		this.path = path;
		this.context = context;
		this.myJid = myJid;
		this.groupJid = groupJid;
	}

	@Override
	public void run() {
		try {

			File file = new File(path);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(Urls.FILE_UPLOAD);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// When the file is missing nothing is posted, no status changes and no broadcast is
			// sent.
			if (file.exists()) {
				FileBody filebody = new FileBody(new File(file.getPath()));
				reqEntity.addPart("picture", filebody);
				// The message id and the type image travel with the picture; the profile uploads
				// post to this same URL with other type values.
				StringBody messageId_ = new StringBody(messageId);
				reqEntity.addPart("messageId", messageId_);
				StringBody type = new StringBody("image");
				reqEntity.addPart("type", type);
				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);

				HttpEntity entity = response.getEntity();

				// A null entity ends the run with no status change or broadcast, while a status
				// other than 200/201 throws to the catch.
				if (entity != null) {
					if (response.getStatusLine().getStatusCode() == 201
							|| response.getStatusLine().getStatusCode() == 200) {
						response.getStatusLine().getStatusCode();
						response.getStatusLine().getReasonPhrase();
						String response_string = Util.convertToString(entity
								.getContent());
						JSONObject jsonObject = new JSONObject(response_string);
						String result = jsonObject.getString("result");
						YayePrefrences preference = YayePrefrences
								.getInstance(context);
						DataBase dataBase = new DataBase(context);
						if (result.equals("ok")) {
							// UPLOADED is written first and then replaced, by RETRY when
							// validateConnection fails or by SENT after the SendImage hand-off.
							dataBase.updateMessageStatus("UPLOADED", messageId);
							if (!Util.validateConnection(context)) {
								dataBase.updateMessageStatus("RETRY", messageId);
							} else {
								SendImage sendImage = new SendImage(messageId, myJid, groupJid);
								// SENT, the group link and the offline last id are written right
								// after the hand-off to WorkQueue, without waiting on any result
								// from SendImage.
								WorkQueue.getInstance().execute(sendImage);
								dataBase.updateMessageStatus("SENT", messageId);
								dataBase.updateGroupInfo(messageId, Util.getGroupId(groupJid));
								preference.setOfflineLastId(messageId);
							}

						} else {
							dataBase.updateMessageStatus("RETRY", messageId);
						}
						Intent groupMessage = new Intent();
						groupMessage.setAction("ACTION_GROUP_MESSAGE");
						// The extra key is spelled grpupid, and receivers must read that exact
						// key.
						groupMessage.putExtra("grpupid", Util.getGroupId(groupJid));
						context.sendBroadcast(groupMessage);
		
					} else {
						throw new Exception("Image upload failed with status " + response.getStatusLine().getStatusCode());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a rejected status, leaves the message in RETRY and still
			// notifies the group screen.
			DataBase dataBase = new DataBase(context);
			dataBase.updateMessageStatus("RETRY", messageId);
			Intent groupMessage = new Intent();
			groupMessage.setAction("ACTION_GROUP_MESSAGE");
			groupMessage.putExtra("grpupid", Util.getGroupId(groupJid));
			context.sendBroadcast(groupMessage);
		}
	}

	
}
