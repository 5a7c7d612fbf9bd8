/*
 * Fetches a group's offline messages over HTTP and stores them in the local database; it
 * implements Runnable so it can be handed to a thread or queue. run checks connectivity, then
 * getGroupOfflineMessages sends a GET with the message id and group jid, reads the body through
 * convertToString, and walks the nested JSON arrays one message at a time. Each new message goes
 * into the group chat table and is then dispatched by type. Text messages raise a local
 * notification, a broadcast or both. Image and video messages queue a thumbnail fetch on the
 * shared WorkQueue, activity messages also fill the activity table, and notification messages are
 * inserted and broadcast.
 */
package com.cynolix.yaye.xmpp;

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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetOfflineMessages implements Runnable{

	/**
	 * Jid of the group whose messages are requested; sent as the jid query parameter.
	 */
	private String groupId;
	/**
	 * Message id sent as the messageid query parameter.
	 */
	private String messageId;
	/**
	 * Used for preferences, database access, notifications and broadcasts, so it must stay valid
	 * while the task runs.
	 */
	private Context context;
	public GetOfflineMessages(String groupId, String messageId, Context context) {
		this.groupId=groupId;
		this.messageId=messageId;
		this.context=context;
	}
	/**
	 * Nothing is fetched or stored when Util.haveNetworkConnection returns false.
	 */
	@Override
	public void run() {
		if(Util.haveNetworkConnection(context))
		{
			getGroupOfflineMessages();
		}
		
	}
	
	private void getGroupOfflineMessages()
	{
		try{
			// Both values are appended to the URL without encoding, so they must already be
			// URL-safe.
			HttpGet httppost = new HttpGet(Urls.GET_OFFLINE_MESSAGES +"&messageid="+messageId +"&jid="+groupId);  
				// DefaultHttpClient is default implementation of AbstractHttpClient
		        DefaultHttpClient httpClient = new DefaultHttpClient();
			
			// Execute GET request which will return HTTP response
		        HttpResponse response = httpClient.execute(httppost);
		        HttpEntity entity = response.getEntity(); // get response entity
		        /**
				 * 200: OK the standard response for successful HTTP requests.
				 */
		        if(entity!=null&&(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200)){
					// Only 200 and 201 reach this branch; any other status skips parsing entirely.
					final int statusCode = response.getStatusLine().getStatusCode();
					final String reasonPhrase = response.getStatusLine().getReasonPhrase();
					String callResponse = convertToString(entity.getContent());
					System.out.println("response =" +callResponse);
					try{
						// Expected shape is result.messages[i].conversation[j].message, with
						// result.serverTime alongside; a missing key throws and ends the loop
						// through the catch below.
						JSONObject object = new JSONObject(callResponse);
						JSONObject result = object.getJSONObject("result");
						JSONArray messages = result.getJSONArray("messages");
						Long setverTime = result.getLong("serverTime");
						// Offset that moves server timestamps onto the device clock. For example,
						// with serverTime 1000 and local time 1500 the difference is 500, so a
						// message stamped 800 is stored as 1300.
						long timeDiffrence = System.currentTimeMillis()-setverTime;
						YayePrefrences prefrences = YayePrefrences.getInstance(context);
						// Own jid, built from the stored country code and mobile number; it is
						// compared against each sender to decide the direction.
						String myJid = prefrences.getCountryCode()+prefrences.getMobileNumber()+"@chat.example";
						for(int i =0;i<messages.length();i++)
						{
							JSONObject jsonObject = messages.getJSONObject(i);
							JSONArray message = jsonObject.getJSONArray("conversation");
							for(int j = 0;j<message.length();j++)
							{
							JSONObject message_body = message.getJSONObject(j) ;
							message_body = message_body.getJSONObject("message");
							String body = message_body.getString("body");
							String with = message_body.getString("with");
							long time = message_body.getLong("time");
							time= time+timeDiffrence;
							String messageid = message_body.getString("messageid");
							// The with field carries both the group id and the sender jid, split
							// apart by the Util helpers.
							String groupId = Util.getGroupId(with);
							String fromJid = Util.getGroupFrom(with);
							DataBase base = new DataBase(context);
							
							// exist is read once, before any insert, and gates most of the
							// branches below, so a re-delivered message is not stored twice.
							boolean exist = base.haveMessage(messageid);
							if(!exist)
							{
								base.updateGroupInfo(messageid, groupId);
							}
							// The body arrives HTML-escaped and holds a JSON object of its own, so
							// it is unescaped before parsing; type chooses the branch.
							body = StringEscapeUtils.unescapeHtml(body);
							
							JSONObject jsonBody=new JSONObject(body);
							String type=jsonBody.getString("type");
							
							// selectGroupInfo must return a row with group_name for this group, or
							// getString throws and processing stops.
							JSONObject groupInfo = base.selectGroupInfo(groupId);
							String groupName = groupInfo.getString("group_name");
							
							ContentValues contentValues=new ContentValues();
							
							if(jsonBody.has("text"))
							contentValues.put("BODY", jsonBody.getString("text"));
							
							// A message sent by this user is stored as TO, and any other sender is
							// stored as FROM.
							if(fromJid.equals(myJid))					contentValues.put("DIRECTION","TO");
							else							
								contentValues.put("DIRECTION","FROM");
							
							contentValues.put("GROUP_ID", groupId);
							contentValues.put("STATUS","RECEIVED");
							contentValues.put("MESSAGEID", messageid);
							contentValues.put("TIMESTAMP", time);
							contentValues.put("TYPE", type);
							contentValues.put("FROM_ID",Util.getUserName(fromJid));
							contentValues.put("FROM_LOCAL_NAME", base.getName(fromJid));
							contentValues.put("FROM_SERVER_NAME", "");
							if(jsonBody.has("activityId"))
							contentValues.put("ACTIVITYID",jsonBody.getString("activityId"));
							
							
							
							try{
								// Notifications are skipped here because the notification branch
								// inserts its own row; a failed insert is only logged and the loop
								// carries on.
								if(!type.equals("notification")&&!exist)
									base.Insert("GROUP_CHAT_TABLE", contentValues);
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// Text messages are announced even when they already exist, because
							// this branch does not check exist.
							if(type.equals("text"))
							{
								// If the chat screen is in the background, a local notification
								// opens GroupChatScreenActivity for this group; its id is the
								// group id narrowed to int.
								if(Util.isChatScreenInBackground(context))
								{
									Intent resultIntent=new Intent(context, GroupChatScreenActivity.class);
									resultIntent.putExtra("grpupid", groupId);
									resultIntent.putExtra("groupName", groupName);
									long groupIdLong = Long.parseLong(groupId);
									// The cast keeps only the low 32 bits: a group id of
									// 4294967297 gives notification id 1. A non-numeric group id
									// throws and ends processing.
									int  id = (int) groupIdLong;
									ViewUtil.callLocalNotification(context,id,groupName, groupName, base.getName(fromJid)+" : "+jsonBody.getString("text"), resultIntent);
								}
								else
								{
									// While the chat screen is in front, a notification is shown
									// only when the screen is off; the broadcast is always sent so
									// listeners can refresh the group.
									if(!Util.isScreenOn(context))
									{
										Intent resultIntent=new Intent(context.getApplicationContext(), GroupChatScreenActivity.class);
										resultIntent.putExtra("grpupid", groupId);
										resultIntent.putExtra("groupName", groupName);
										long groupIdLong = Long.parseLong(groupId);
										int  id = (int) groupIdLong;
										ViewUtil.callLocalNotification(context,id,groupName, groupName, base.getName(fromJid)+" : "+jsonBody.getString("text"), resultIntent);
									}
									Intent broadCastIntent=new Intent();
									broadCastIntent.setAction("ACTION_GROUP_MESSAGE");
									broadCastIntent.putExtra("grpupid", groupId);
									context.sendBroadcast(broadCastIntent);
								}
							}else if(!exist&&type.equals("image"))
							{
								// Image thumbnails are fetched only for new messages, off this
								// thread on the shared WorkQueue.
								FetchMessageThumbOffline offline = new FetchMessageThumbOffline(messageid, context, groupId,groupName,fromJid);
								WorkQueue queue = WorkQueue.getInstance();
								queue.execute(offline);
							}else if(type.equals("video"))
							{
								// Unlike the image case, video thumbnails are queued even when the
								// message already exists.
								FetchMessageThumbOffline offline = new FetchMessageThumbOffline(messageid, context, groupId,groupName,fromJid);
								WorkQueue queue = WorkQueue.getInstance();
								queue.execute(offline);
							}
							else if(!exist&&type.equals("activity"))
							{
								// Fills the activity table from the body; name, time_spent,
								// caption, activityId and activityType are required, while FoodId
								// and activityCount are optional.
								ContentValues activityData = new ContentValues();
								String name = jsonBody.getString("name");
								String time_ = jsonBody.getString("time_spent");
								String caption = jsonBody.getString("caption");
								activityData.put("activity_id", jsonBody.getString("activityId"));
								activityData.put("activity_type", jsonBody.getString("activityType"));
								if(jsonBody.has("FoodId"))
									activityData.put("foodId", jsonBody.getString("FoodId"));
								activityData.put("haveImage", true);
								activityData.put("jid", fromJid);
								activityData.put("activity_time", time+"");
								activityData.put("name", name);
								activityData.put("time_spent", time_);
								activityData.put("caption", caption);
								if(jsonBody.has("activityCount"))
								{
									JSONObject activityObject = new JSONObject();
									// goalCount is read only when activityCount is present, and
									// both are saved together as a JSON string.
									activityObject.put("activityCount", jsonBody.getInt("activityCount"));
									activityObject.put("goalCount", jsonBody.getInt("goalCount"));
									activityData.put("activity_data", activityObject.toString());
								}
								contentValues.put("DIRECTION", "FROM");
								try{
									base.Insert("ACTIVITY_INFO", activityData);
								}catch(Exception e){e.printStackTrace();}
								FetchActivityThumbOffline offline = new FetchActivityThumbOffline(jsonBody.getString("activityId"), messageid, context, groupId, groupName, fromJid);
								WorkQueue queue = WorkQueue.getInstance();
								queue.execute(offline);
							}else if(!exist&&type.equals("notification"))
							{
																				
								// The notification row gets the current device time instead of the
								// adjusted server time, and its insert is not wrapped, so a
								// failure here ends processing.
								base.updateGroupInfo(messageid,groupId);
								if(jsonBody.has("text"))
									contentValues.put("BODY", jsonBody.getString("text"));
								contentValues.put("DIRECTION", "NOTIFICATION");
								contentValues.put("GROUP_ID", groupId);
								contentValues.put("STATUS","RECEIVED");
								contentValues.put("MESSAGEID", messageid);
								contentValues.put("TIMESTAMP", System.currentTimeMillis()+"");
								contentValues.put("TYPE", type);
								contentValues.put("FROM_ID",Util.getUserName(fromJid));
								contentValues.put("FROM_LOCAL_NAME", base.getName(fromJid));
								contentValues.put("FROM_SERVER_NAME", "");
								if(jsonBody.has("activityId"))
								contentValues.put("ACTIVITYID",jsonBody.getString("activityId"));
								base.Insert("GROUP_CHAT_TABLE", contentValues);
								// optString returns null when text is absent, so no local
								// notification is built for an empty notification.
								String notification=jsonBody.optString("text", null);
								if(Util.isChatScreenInBackground(context))
								{
									if( notification!=null)
									{
										Intent resultIntent=new Intent(context, GroupChatScreenActivity.class);
										resultIntent.putExtra("grpupid", groupId);
										resultIntent.putExtra("groupName", groupName);
										int id = (int)Long.parseLong(groupId);
										String name = base.getName(fromJid);
										ViewUtil.callLocalNotification(context,id,groupName, groupName, name+" : "+jsonBody.getString("text"), resultIntent);
									}
								}

								// The same intent is sent twice, first as ACTION_GROUP_MESSAGE and
								// then, after its action is changed, as ACTION_NEW_ACTIVITY, so
								// both sets of receivers see the group id and sender jid.
								Intent broadCastIntent=new Intent();
								broadCastIntent.setAction("ACTION_GROUP_MESSAGE");
								broadCastIntent.putExtra("grpupid", groupId);
								broadCastIntent.putExtra("FROM_JID", fromJid);
								context.sendBroadcast(broadCastIntent);
								
								broadCastIntent.setAction("ACTION_NEW_ACTIVITY");
								context.sendBroadcast(broadCastIntent);
				
							}
							
							}
						}
					
					
				}catch(Exception e){
					// Any parse or database exception stops the remaining messages, but rows
					// inserted before it stay in place.
					e.printStackTrace();
				}
		        }
				else{
					final int statusCode = response.getStatusLine().getStatusCode();
					final String reasonPhrase = response.getStatusLine().getReasonPhrase();
		        }
		}catch(Exception e)
		{e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Reads the stream line by line and joins the lines without their line breaks, so "a\nb"
	 * becomes "ab"; this does no harm to JSON. An empty stream gives an empty string.
	 */
	private String convertToString(InputStream in) throws Exception{
		InputStreamReader is = new InputStreamReader(in);
		StringBuilder sb=new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();

		while(read != null) {
		    sb.append(read);
		    read =br.readLine();

		}
		return sb.toString();
	}

}
