/*
 * Pulls the user's contact and group data from the server with a GET and merges it into the local
 * database on the background thread, then reports to a listener. The reply must be a JSON object
 * whose "result" object holds a "roasterData" array of bare ids and a "groupsData" array of group
 * objects. A missing key throws, is logged, and leaves the result null. Each roster id updates its
 * row through updateIsYaye. Each unknown group is inserted with a creation notice and member
 * names, and a known group whose image time changed gets an image fetch queued and its stored time
 * updated.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorQueueRegistration;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchGroupImage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SycServerData extends AsyncTask<Void, Void, String> {

	private String url;
	private AsyncTaskListener callListener;
	private int pageId;
	private ProgressDialog dialog;
	/**
	 * Set by the constructor through setContext and read through getContext for the database, the
	 * preferences and the image fetches.
	 */
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SycServerData(String url, ProgressDialog dialog,
			AsyncTaskListener callListener, int pageId, Context context) {
		super();
		this.url = url;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		this.setContext(context);
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		try {
			HttpGet post = new HttpGet(url);
			HttpResponse httpResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Ten-second connect and read timeouts.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpEntity resEntity = null;
			httpResponse = client.execute(post);
			resEntity = httpResponse.getEntity();
			if (resEntity != null
					&& (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse
							.getStatusLine().getStatusCode() == 200)) {
				httpResponse.getStatusLine().getStatusCode();
				httpResponse.getStatusLine().getReasonPhrase();
				String callResponse = convertToString(resEntity.getContent());
				// All database writes happen here on the background thread; an exception inside
				// the loops below leaves rows already written for earlier entries in place, yet
				// the task returns null.
				JSONObject resul = new JSONObject(callResponse);
				JSONObject jsonObject = resul.getJSONObject("result");
				JSONArray groups = jsonObject.getJSONArray("groupsData");
				JSONArray roasterData = jsonObject.getJSONArray("roasterData");

				DataBase dataBase = new DataBase(getContext());

				if (roasterData.length() > 0) {
					for (int i = 0; i < roasterData.length(); i++) {
						// Each roster entry is a bare id string; Util.getPhoneNumber derives the
						// number passed alongside it to updateIsYaye.
						String bareJid = roasterData.getString(i);
						String fromId = Util.getPhoneNumber(bareJid);
						dataBase.updateIsYaye(fromId, bareJid);

					}
				}
				
				if (groups.length() > 0) {
					for (int i = 0; i < groups.length(); i++) {
						JSONObject objectGroup = groups.getJSONObject(i);
						String groupName = objectGroup.getString("groupName");
						String groupJid = objectGroup.getString("groupJid");
						// getLong, getBoolean, getString and getJSONArray throw on a missing or
						// mistyped key, which aborts the sync for this group and every later one.
						long imageUpdateTime = objectGroup
								.getLong("imageUpdatedTime");
						boolean haveImage = objectGroup.getBoolean("haveImage");
						String groupAdmin = objectGroup.getString("groupAdmin");
						JSONArray groupUserNameMembers = objectGroup.getJSONArray("groupUserNameMembers");
						JSONArray groupMembers = objectGroup.getJSONArray("groupMembers");

						// Existence is keyed on Util.getUserName(groupJid), the same value stored
						// as group_id on insert and used for the image-time lookup.
						boolean alreadyExist = groupExists(
								Util.getUserName(groupJid), dataBase);
						
						
						if (!alreadyExist) {
							// A new group's image is queued for fetching only when the server
							// reports haveImage; the group rows are written either way.
							if (haveImage) {
								FetchGroupImage image = new FetchGroupImage(
										Util.getUserName(groupJid), getContext());
								WorQueueRegistration manager = WorQueueRegistration
										.getInstance();
								manager.execute(image);
							}
							
							// Both member lists are passed as JSON text: groupMembers is stored as
							// is, while groupUserNameMembers is parsed again inside submitOnLocal
							// for names.
							submitOnLocal(getContext(), groupName,
									Util.getUserName(groupJid),
									groupMembers.toString(),
									groupUserNameMembers.toString(),
									imageUpdateTime, groupAdmin, dataBase);
							
							// A freshly inserted group skips the image-time comparison.
							continue;
						}

						long oldTime = dataBase.getGroupImageTime(Util
								.getUserName(groupJid));
						// Any difference, older or newer, triggers a refetch; equal times such as
						// 1500 and 1500 leave the group untouched.
						if (oldTime != imageUpdateTime) {
							FetchGroupImage image = new FetchGroupImage(
									Util.getUserName(groupJid), getContext());
							WorQueueRegistration manager = WorQueueRegistration
									.getInstance();
							manager.execute(image);
							// quotes are doubled so the server-provided id stays inside the SQL literal
							dataBase.Update("UPDATE GROUP_INFO SET IMAGE_UPDATE_TIME="
									+ imageUpdateTime
									+ " WHERE group_id='"
									+ Util.getUserName(groupJid).replace("'", "''") + "'");
						}
					}
				}
				// The listener gets only the groups array, serialized back to text; the roster
				// data is not included.
				response = groups.toString();
			} else {
				httpResponse.getStatusLine().getStatusCode();
				httpResponse.getStatusLine().getReasonPhrase();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	private String convertToString(InputStream is) throws Exception {
		InputStreamReader in = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(in);
		String readed;
		StringBuffer buffer = new StringBuffer();
		while ((readed = reader.readLine()) != null) {
			buffer.append(readed);
		}
		return buffer.toString();
	}

	@Override
	protected void onPostExecute(String result) {
		if (callListener != null) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					callListener.onHttpResponse(result, pageId);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else
				callListener.onError("Please try again.", pageId);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		this.cancel(true);
	}

	/**
	 * A group counts as present when selectGroupInfo returns an object holding IMAGE_UPDATE_TIME;
	 * the result is used without a null check, so that call must return an object even for unknown
	 * ids.
	 */
	private boolean groupExists(String groupId, DataBase dataBase) {
		JSONObject object = dataBase.selectGroupInfo(groupId);
		if (object.has("IMAGE_UPDATE_TIME")) {
			return true;
		}

		return false;
	}

	/**
	 * Writes one new group in three steps: a GROUP_INFO row, a "Created this Group" notification
	 * in GROUP_CHAT_TABLE, and one NAME_TABLE row per element of desc. Here from is the group id
	 * and desc is a JSON array of objects with member and name keys. Any exception is only logged,
	 * so a failure part-way leaves earlier inserts in place.
	 */
	private void submitOnLocal(Context context, String groupname, String from,
			 String members, String desc, long imageUpdateTime,String groupAdmin, DataBase dataBase) {

		try {

			YayePrefrences yayePrefrences = YayePrefrences.getInstance(context);
			
			String admin = Util.getBareJid(groupAdmin);

			ContentValues values = new ContentValues();
			values.put("group_id", from);
			values.put("group_name", Util.decodeMessage(groupname));
			values.put("group_members", members);
			// Both fields take the current epoch milliseconds as text.
			values.put("last_message_id", "" + System.currentTimeMillis());
			values.put("last_message_time", "" + System.currentTimeMillis());
			values.put("IMAGE_UPDATE_TIME", imageUpdateTime);
			values.put("group_admin", admin);
			dataBase.Insert("GROUP_INFO", values);

			// The current user's id is built from country code and mobile number plus the chat
			// domain, then compared with the admin's bare id.
			String mCurrent = yayePrefrences.getCountryCode()
					+ yayePrefrences.getMobileNumber() + "@chat.example";
			values = new ContentValues();

			if (!mCurrent.equals(admin)) {
				values.put("FROM_ID", Util.getUserName(admin));
				values.put("BODY", "Created this Group");
			} else {
				values.put("FROM_ID", Util.getUserName(admin));
				values.put("BODY", "Created this Group");
			}

			values.put("DIRECTION", "NOTIFICATION");
			values.put("GROUP_ID", from);
			// The notice's message id is the current time minus Util.getTimeZoneMilies(), while
			// TIMESTAMP is the literal "0".
			values.put("MESSAGEID", ""
					+ (System.currentTimeMillis() - Util.getTimeZoneMilies()));
			values.put("TIMESTAMP", "0");
			values.put("TYPE", "notification");
			values.put("STATUS", "SENT");
			dataBase.Insert("GROUP_CHAT_TABLE", values);
			

			JSONArray groupMembers = new JSONArray(desc);

			// Each element needs "member" and "name" string keys; a missing key stops the loop, so
			// later members get no NAME_TABLE row.
			for (int i = 0; i < groupMembers.length(); i++) {
				JSONObject groupMemberObjects = groupMembers.getJSONObject(i);

				String userId = groupMemberObjects.getString("member");
				String name = groupMemberObjects.getString("name");

				values = new ContentValues();

				values.put("userId", userId);

				values.put("name", name);

				dataBase.Insert("NAME_TABLE", values);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
