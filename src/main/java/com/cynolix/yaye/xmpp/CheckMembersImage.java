/*
 * Background task that asks the server for the picture times of a set of users, posting them as a
 * getImageTime JSON request. For every returned user whose server time differs from the locally
 * stored one, it queues a picture download, deletes the cached picture file and records the new
 * time in CONTACT. Nothing happens offline, and any failure is printed and ends the run.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckMembersImage implements Runnable {
	private String members;

	private Context context;

	public CheckMembersImage(String members, Context context) {
		this.members = members;
		this.context = context;
	}

	@Override
	public void run() {

		if (Util.haveNetworkConnection(context)) {
			checkMembersImage();
		}

	}

	private void checkMembersImage() {

		try {

			HttpPost post = new HttpPost(Urls.REGISTER);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("type", "getImageTime");
			jsonObject.put("secret", "YOUR_SERVICE_SECRET");
			jsonObject.put("username", "910000000000");
			// members is sent as one string value under users, not as a JSON array.
			jsonObject.put("users", members);

			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			stringEntity.setContentType("application/json");
			// The content type is set on the entity and again as a request header, and the server
			// is asked for JSON back.
			stringEntity.setContentEncoding(new BasicHeader("Content-type", "application/json;charset=UTF-8"));
			post.setEntity(stringEntity);
			post.addHeader("Content-type", "application/json;charset=UTF-8");
			post.setHeader("Accept", "application/json");

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				String reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

				// Only 200 or 201 responses are parsed; other statuses end the run without any
				// action.
				if ((httpResponse.getStatusLine().getStatusCode() == 201)
						|| (httpResponse.getStatusLine().getStatusCode() == 200)) {

					final String response = convertToString(resEntity.getContent());
					System.out.println("response =" + response);

					JSONObject result1 = new JSONObject(response);
					JSONArray resultArray = result1.getJSONArray("result");
					DataBase dataBase = new DataBase(context);
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject jsonObject2 = resultArray.getJSONObject(i);
						String jid = jsonObject2.getString("userJid");
						long serverTime = jsonObject2.getLong("time");

						// Each returned userJid is used as given for the lookup and the CONTACT
						// update, while the download and file path take its Util.getUserName form.
						long localTime = dataBase.getUserImageTime(jid);

						if (serverTime != localTime) {
							System.out.println("serverTime=" + serverTime);
							System.out.println("localTime=" + localTime);
							FetchUserImage fetchUserImage = new FetchUserImage(Util.getUserName(jid), context);

							WorkQueue workQueue = WorkQueue.getInstance();
							workQueue.execute(fetchUserImage);

							File img = new File(
									PhotoUtils.getUserImageUri(context, Util.getUserName(jid)).getPath());
							if (img.exists())
								img.delete();

							// Only CONTACT is updated here, unlike the group path, which also
							// writes NAME_TABLE.
							dataBase.Update("UPDATE CONTACT SET IMAGE_UPDATE_TIME=" + serverTime + " WHERE JID='"
									+ jid.replace("'", "''") + "'");

						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins the body's lines with their breaks removed, reading with the default charset.
	 */
	private String convertToString(InputStream is) throws Exception {
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

}
