/*
 * Background task that refreshes one group's stored details from the server when the device is
 * online. It fetches the group record and writes members and admin into GROUP_INFO. It then
 * reconciles each member's name and picture time and queues picture downloads for members, and for
 * the group, whose server time differs from the local one. It ends by broadcasting
 * ACTION_GROUP_MEMBER_UPDATED with the invited list. Any network, JSON or database exception is
 * printed and ends the run, skipping the remaining steps and the broadcast.
 */
package com.cynolix.yaye.xmpp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorQueueRegistration;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckGroupInfo implements Runnable {
	private String groupId;

	private Context context;

	private YayePrefrences yayePrefrences;

	public CheckGroupInfo(String groupId, Context context) {
		this.groupId = groupId;
		this.context = context;
		yayePrefrences = YayePrefrences.getInstance(context);
	}

	@Override
	public void run() {

		// Without a connection the run does nothing, with no retry.
		if (Util.haveNetworkConnection(context)) {
			checkGroupInfo();
		}
	}

	private void checkGroupInfo() {

		try {

			HttpGet post = new HttpGet(Urls.GET_GROUP_INFO + groupId);

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(post);
			HttpEntity resEntity = httpResponse.getEntity();
			// Only status 200 or 201 with a body is handled; any other response is dropped
			// silently.
			if (resEntity != null && ((httpResponse.getStatusLine().getStatusCode() == 201)
					|| (httpResponse.getStatusLine().getStatusCode() == 200))) {

				final String response = convertToString(resEntity.getContent());
				System.out.println("response =" + response);

				JSONObject result1 = new JSONObject(response);
				result1 = result1.getJSONObject("result");
				String grouId = result1.getString("groupJid");
				String groupAdmin = result1.getString("groupAdmin");
				long imageUpdatedTime = result1.getLong("imageUpdatedTime");
				JSONArray groupMemberNames = result1.getJSONArray("groupUserNameMembers");
				JSONArray groupMembers = result1.getJSONArray("groupMembers");
				JSONArray invitedMembers = result1.getJSONArray("invitedMembers");

				DataBase dataBase = new DataBase(context);

				// Single quotes are doubled in each value so the SQL string literals stay intact;
				// the row key is Util.getUserName of the returned groupJid, not the constructor's
				// groupId.
				dataBase.Update("UPDATE GROUP_INFO SET group_members='" + groupMembers.toString().replace("'", "''") + "',"
						+ "group_admin='" + groupAdmin.replace("'", "''") + "'" + " WHERE group_id='"
						+ Util.getUserName(grouId).replace("'", "''") + "'");

				// Clears the skip-members flag when anyone is invited, or when this group is the
				// one stored as skipped and now has more than one member; for example, two members
				// in the skipped group clears it, one member leaves it set.
				if (invitedMembers.length() > 0
						|| (groupMembers.length() > 1 && yayePrefrences.getSkipGroupMembersGroupId().equals(groupId))) {
					yayePrefrences.setSkipGroupMembers(false);
				}

				for (int i = 0; i < groupMemberNames.length(); i++) {
					JSONObject jsonObject = groupMemberNames.getJSONObject(i);

					String member = jsonObject.getString("member");
					String name = jsonObject.getString("name");
					String phoneNumber = Util.getPhoneNumber(member);
					dataBase.updateIsYaye(phoneNumber, Util.getUserName(member)+"@chat.example");

					long serverTime = jsonObject.getLong("imageUpdatedTime");

					long localTime = dataBase.getUserImageTime(member + "@" + "chat.example");

					// A local time of zero is taken as no stored record for the member, so a
					// NAME_TABLE row is inserted first; the name update below then runs for new
					// and existing rows alike.
					if (localTime == 0) {
						ContentValues cv = new ContentValues();
						cv.put("userId", member);
						cv.put("name", name);
						dataBase.Insert("NAME_TABLE", cv);
					}

					if (serverTime != localTime) {
						System.out.println("serverTime=" + serverTime);
						System.out.println("localTime=" + localTime);
						// The download is only queued here; the stored times are updated right
						// away, without waiting for it to finish.
						FetchUserImage fetchUserImage = new FetchUserImage(member, context);

						WorQueueRegistration workQueue = WorQueueRegistration.getInstance();
						workQueue.execute(fetchUserImage);

						dataBase.Update("UPDATE CONTACT SET IMAGE_UPDATE_TIME=" + serverTime + " WHERE JID='"
								+ member.replace("'", "''") + "@" + "chat.example" + "'");

						dataBase.Update("UPDATE NAME_TABLE SET IMAGE_UPDATE_TIME=" + serverTime + " WHERE userId='"
								+ member.replace("'", "''") + "'");

					}
					// single quotes in the name are doubled so the SQL literal stays intact
					dataBase.Update("UPDATE NAME_TABLE SET name='" + name.replace("'", "''") + "' WHERE userId='"
							+ member.replace("'", "''") + "'");
				}

				// Same timestamp comparison for the group picture, keyed by the same name used for
				// GROUP_INFO.
				long localTime = dataBase.getGroupImageTime(Util.getUserName(grouId));

				if (localTime != imageUpdatedTime) {
					FetchGroupImage fetchUserImage = new FetchGroupImage(Util.getUserName(grouId), context);

					WorQueueRegistration workQueue = WorQueueRegistration.getInstance();
					workQueue.execute(fetchUserImage);

					
					// Removes the cached group picture at the path the user picture helper gives
					// for this name.
					File img = new File(
							PhotoUtils.getUserImageUri(context, Util.getUserName(grouId)).getPath());
					if (img.exists())
						img.delete();

					dataBase.Update("UPDATE GROUP_INFO SET IMAGE_UPDATE_TIME=" + imageUpdatedTime
							+ " WHERE group_id='" + Util.getUserName(grouId).replace("'", "''") + "'");

				}

				Intent intent = new Intent();
				intent.setAction("ACTION_GROUP_MEMBER_UPDATED");
				// The extra carries the groupId passed in, not the one in the response.
				intent.putExtra("grpupid", groupId);
				intent.putExtra("invitedMembers", invitedMembers.toString());
				context.sendBroadcast(intent);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the body line by line with the platform default charset; line breaks are dropped, so
	 * the JSON arrives as one line.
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
