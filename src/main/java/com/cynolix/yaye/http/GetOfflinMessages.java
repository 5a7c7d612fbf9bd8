/*
 * Fetches the group chat messages this device missed while offline. It posts the user name and
 * last known message id as JSON to a server endpoint, then walks the returned messages array. For
 * each message it moves the server timestamp onto the device clock, decodes the HTML-escaped JSON
 * body and stores new rows in the local database. Depending on the body type it then raises a
 * local notification, sends broadcasts, or queues thumbnail fetches on the shared WorkQueue. The
 * id of each handled message is saved in preferences, and an uncaught error prints its stack trace
 * and ends the run.
 */
package com.cynolix.yaye.http;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchActivityThumbOffline;
import com.cynolix.yaye.xmpp.FetchMessageThumbOffline;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each call to run performs one complete fetch using the three fields below, which the constructor
 * sets.
 */
public class GetOfflinMessages implements Runnable {

	public String getLastMessageId() {
		return lastMessageId;
	}


	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public void setLastMessageId(String lastMessageId) {
		this.lastMessageId = lastMessageId;
	}



	/**
	 * Used for preferences, the database, notifications and broadcasts, so run needs it to be
	 * non-null.
	 */
	private Context context ;

	 
	/**
	 * Sent to the server as last_msg_id in the request body.
	 */
	private String lastMessageId;
	
	
	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String userName;
	

	
	
	public GetOfflinMessages(String userName,String lastMessageId,Context context)
	{
	
		setLastMessageId(lastMessageId);
		setUserName(userName);
		setContext(context);
	
	}
	

	


	@Override
	public void run() 
	{


	
		try
		{

			// Create a new HttpClient and Post Header
			
			HttpPost httppost = new HttpPost(Urls.GET_OFFLINE_MESSAGES_PHP);

		
			JSONObject data = new JSONObject();
		  
			data.put("user_name", getUserName());
			data.put("last_msg_id", getLastMessageId());
	
			
			StringEntity se;
			

			se = new StringEntity( data.toString(),"UTF-8");
		
	
		
			se.setContentType("application/json");
			se.setContentEncoding(new BasicHeader("Content-type","application/json;charset=UTF-8"));
			httppost.setEntity(se);
			httppost.addHeader("Content-type", "application/json;charset=UTF-8");
			
			httppost.setHeader("Accept","application/json");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();
			// Both the connect and read timeouts are 15 seconds; a timeout throws into the outer
			// catch, so nothing is stored for that run.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
		
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			
			// Only a 200 or 201 response with a body is processed; any other status goes to the
			// else branch, which reads the status line and does nothing more.
			if (resEntity != null && (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 )) 
			{
				
				int statusCodeOfServer = response.getStatusLine().getStatusCode();
				String reasonOfSoap = response.getStatusLine().getReasonPhrase();
				
				
			
					String response_string = convertToString(resEntity.getContent());

					

					
					// The response must be a JSON object with server_time and messages, since
					// getLong and getJSONArray throw when either is missing and that ends the run.
					JSONObject messsages = new JSONObject(response_string);
					
					Long setverTime =  messsages.getLong("server_time");
					JSONArray allmMessages = messsages.getJSONArray("messages");
					
					// offset between the device clock and the server clock
					long timeDiffrence = System.currentTimeMillis() - setverTime;
					
					YayePrefrences yayePrefrences = YayePrefrences.getInstance(getContext());
					// Own JID, built from the stored country code and mobile number plus a fixed
					// domain; comparing it with the sender decides DIRECTION.
					String myJid = yayePrefrences.getCountryCode()+yayePrefrences.getMobileNumber()+"@chat.example";
					for(int i=0;i<allmMessages.length();i++)
					{
						JSONObject message = allmMessages.getJSONObject(i);
						String body = message.getString("body");
						String with = message.getString("withJid");
						// If the device clock reads 1,000,500 and server_time is 1,000,000, the
						// difference is 500, so a message stamped 999,000 is stored as 999,500.
						long time = message.getLong("time") + timeDiffrence;
					
						String messageid = message.getString("messageId");

						

						// withJid carries both the group and the sender, and the Util helpers
						// split it into the two.
						String groupId =Util.getGroupId(with);
						String fromJid =Util.getGroupFrom(with);
					
						DataBase dataBase = new DataBase(context);

						// exist is checked once per message; it blocks the inserts and the image,
						// activity and notification branches, but the text and video branches
						// still do some work for known ids.
						boolean exist = dataBase.haveMessage(messageid);
					
						if(!exist)
						{
							dataBase.updateGroupInfo(messageid,groupId);
						}
						// The body arrives HTML-escaped and must be unescaped before it parses as
						// JSON; a body without "type" throws.
						body = StringEscapeUtils.unescapeHtml(body);
						JSONObject jsonBody = new JSONObject(body);
					
						String type = jsonBody.getString("type");
					
					
						// The group must already exist locally with a group_name, otherwise
						// getString throws and the remaining messages are skipped.
						JSONObject groupInfo = dataBase.selectGroupInfo(groupId);
					
						String groupName = groupInfo.getString("group_name");
					
						ContentValues contentValues = new ContentValues();

						if(jsonBody.has("text"))
							contentValues.put("BODY",jsonBody.getString("text"));

						if(fromJid.equals(myJid))
						{
							contentValues.put("DIRECTION","TO");
						}

						else
						{
							contentValues.put("DIRECTION","FROM");

						}
						contentValues.put("GROUP_ID",groupId);
						contentValues.put("STATUS","RECEIVED");
						contentValues.put("MESSAGEID",messageid);
						contentValues.put("TIMESTAMP",time);
						contentValues.put("TYPE",type);

						contentValues.put("FROM_ID",Util.getUserName(fromJid));
						contentValues.put("FROM_LOCAL_NAME", dataBase.getName(fromJid));
						contentValues.put("FROM_SERVER_NAME","");
					
						if(jsonBody.has("activityId"))
							contentValues.put("ACTIVITYID",jsonBody.getString("activityId") );
					
						try 
						{
							// Notification rows are left out here because their own branch inserts
							// them with a different DIRECTION and timestamp; an insert failure is
							// printed and the loop goes on.
							if(!type.equals("notification") && !exist)
							{
								dataBase.Insert("GROUP_CHAT_TABLE", contentValues);
							}
						
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}


						// When the chat screen is in the background, only new messages notify and
						// broadcast. Otherwise a notification is shown only while the screen is
						// off, and the broadcast, without FROM_JID, is sent even for known
						// messages.
						if(type.equals("text"))
						{
							if(Util.isChatScreenInBackground(context))
							{
								if(!exist)
								{
									Intent resultIntent = new Intent(context, GroupChatScreenActivity.class);
									resultIntent.putExtra("grpupid", groupId);
									resultIntent.putExtra("groupName", groupName);

									// The group id is parsed as a long and cast to int, so
									// 4294967297 becomes 1; a non-numeric id throws
									// NumberFormatException and ends the run.
									int notiId = (int) Long.parseLong(groupId);

									ViewUtil.callLocalNotification(context, notiId, groupName, groupName, dataBase.getName(fromJid)+" : "+jsonBody.getString("text"), resultIntent);
					
					
									Intent groupMessageIntent = new Intent();
									groupMessageIntent.setAction("ACTION_GROUP_MESSAGE");
									groupMessageIntent.putExtra("grpupid", groupId);
									groupMessageIntent.putExtra("FROM_JID", fromJid);
									context.sendBroadcast(groupMessageIntent);
								}
							}
							
							else
							{

								if(!Util.isScreenOn(context))
								{
									Intent resultIntent = new Intent(context.getApplicationContext(), GroupChatScreenActivity.class);
									resultIntent.putExtra("grpupid", groupId);
									resultIntent.putExtra("groupName", groupName);
									
									int notiId = (int) Long.parseLong(groupId);

									ViewUtil.callLocalNotification(context, notiId, groupName, groupName, dataBase.getName(fromJid)+" : "+jsonBody.getString("text"), resultIntent);
									
								}
								
									Intent groupMessageIntent = new Intent();
									groupMessageIntent.setAction("ACTION_GROUP_MESSAGE");
									groupMessageIntent.putExtra("grpupid", groupId);
									context.sendBroadcast(groupMessageIntent);
							

							}
						
						}
						else if(!exist && type.equals("image"))
						{
							FetchMessageThumbOffline fetchMessageThumb = new FetchMessageThumbOffline(messageid,context,groupId,groupName,fromJid);
	 						WorkQueue workQueue = WorkQueue.getInstance();
	 						workQueue.execute(fetchMessageThumb);
							
						}
						else if(type.equals("video"))
						{
							FetchMessageThumbOffline fetchMessageThumb = new FetchMessageThumbOffline(messageid,context,groupId,groupName,fromJid);
	 						WorkQueue workQueue = WorkQueue.getInstance();
	 						workQueue.execute(fetchMessageThumb);

						}
						else if(!exist && type.equals("activity"))
						{
							// Builds an ACTIVITY_INFO row from the body; name, time_spent and
							// caption are required, and getString throws if any is missing.
							ContentValues activity = new ContentValues();
						
							String name =jsonBody.getString("name");
							String time_ =jsonBody.getString("time_spent");
							String caption =jsonBody.getString("caption");
						
							activity.put("activity_id"	, jsonBody.getString("activityId"));
							activity.put("activity_type", jsonBody.getString("activityType"));
							if(jsonBody.has("FoodId"))
								activity.put("foodId", jsonBody.getString("FoodId"));
							activity.put("haveImage"	, true);
							activity.put("jid", fromJid);
							// Stored as text, using the clock-adjusted time.
							activity.put("activity_time", time + "");
							activity.put("name", name);
						
							// When activityCount is present, goalCount must be present too, or
							// getInt throws.
							if(jsonBody.has("activityCount")){
								JSONObject object = new JSONObject();
								object.put("activityCount", jsonBody.getInt("activityCount"));
								object.put("goalCount", jsonBody.getInt("goalCount"));
								activity.put("activity_data",object.toString()) ;
							}
						
							activity.put("time_spent", time_);
							activity.put("caption", caption);
						
							contentValues.put("DIRECTION","FROM");
						
							try {
								dataBase.Insert("ACTIVITY_INFO", activity);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
							FetchActivityThumbOffline fetchActivityThumb = new FetchActivityThumbOffline(jsonBody.getString("activityId")
							,messageid
							,context
							,groupId
							,groupName
							,fromJid);
							
							WorkQueue workQueue = WorkQueue.getInstance();
							workQueue.execute(fetchActivityThumb);


						}

						else if(!exist && type.equals("notification"))
						{
							dataBase.updateGroupInfo(messageid,groupId);
							if(jsonBody.has("text"))
								contentValues.put("BODY",jsonBody.getString("text"));
							contentValues.put("DIRECTION","NOTIFICATION");
							contentValues.put("GROUP_ID",groupId);
							contentValues.put("STATUS","RECEIVED");
							contentValues.put("MESSAGEID",messageid);
							contentValues.put("TIMESTAMP",System.currentTimeMillis() + "");
							contentValues.put("TYPE",type);
							contentValues.put("FROM_ID",Util.getUserName(fromJid));
							contentValues.put("FROM_LOCAL_NAME", dataBase.getName(fromJid));
							contentValues.put("FROM_SERVER_NAME","");
						
							if(jsonBody.has("activityId"))
								contentValues.put("ACTIVITYID",jsonBody.getString("activityId") );
						
							dataBase.Insert("GROUP_CHAT_TABLE", contentValues);
						
							// The text may be absent; with a null default, no local notification
							// is raised for such a message.
							String notification =jsonBody.optString("text", null);

							if(Util.isChatScreenInBackground(context))
							{
								if(notification != null)
								{
									Intent resultIntent = new Intent(context, GroupChatScreenActivity.class);
									resultIntent.putExtra("grpupid", groupId);
									resultIntent.putExtra("groupName", groupName);
								
									int notiId = (int) Long.parseLong(groupId);
								
									ViewUtil.callLocalNotification(context, notiId, groupName, groupName, dataBase.getName(fromJid)+" : "+notification, resultIntent);

								}
							}
						

							// The same intent is broadcast twice, first as ACTION_GROUP_MESSAGE
							// and then, after the action is changed, as ACTION_NEW_ACTIVITY.
							Intent groupMessageIntent = new Intent();
							groupMessageIntent.setAction("ACTION_GROUP_MESSAGE");
							groupMessageIntent.putExtra("grpupid", groupId);
							groupMessageIntent.putExtra("FROM_JID", fromJid);
							context.sendBroadcast(groupMessageIntent);
							
							groupMessageIntent.setAction("ACTION_NEW_ACTIVITY");
							context.sendBroadcast(groupMessageIntent);

						}
					
						// Saved after every message, including known ones and unhandled types, so
						// after a failure the preferences hold the id of the last message that
						// completed.
						yayePrefrences.setOfflineLastId(messageid);
					}

			}

			else
			{


				int statusCodeOfServer = response.getStatusLine().getStatusCode();
				String reasonOfSoap = response.getStatusLine().getReasonPhrase();
			
			}



		}
		catch(Exception e)
		{

			e.printStackTrace();

		}


	}








	/**
	 * Reads the stream line by line and joins the lines without separators, dropping line breaks.
	 * The reader uses the platform default charset.
	 */
	private String convertToString(InputStream resEntity) throws Exception 
	{


		InputStreamReader inputStreamReader = new InputStreamReader( resEntity);

		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String readedText = "";
		StringBuffer sb = new StringBuffer();
		while ((readedText = bufferedReader.readLine()) != null) 
		{
			sb.append(readedText);
		}	
		readedText = sb.toString();
		return readedText;


	}



}
