/*
 * Creates a new group chat both locally and on the server. The constructor writes the "created"
 * and "joined" notification rows and a MEMBER_JOINED row. It then splits the chosen contacts into
 * app users, who are invited to the multi-user chat, and phone-only contacts, and tags an
 * analytics event. run then uploads the group info as a multipart POST, saves a GROUP_INFO row and
 * tags a second event. If there are phone-only contacts, it finally opens the SMS screen with
 * their names and numbers. The order matters: submitOnServer assigns prefrences and encodes
 * groupName, and submitOnLocal depends on both.
 */
package com.cynolix.yaye.xmpp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.localytics.android.Localytics;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.activities.SendSmsActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitGroupInfo implements Runnable {
	
	private String groupId;
	private JSONArray members;
	/**
	 * Holds the CONTACTS_NUMBER values of the chosen contacts that have no JID.
	 */
	private JSONArray memberes_invited;
	/**
	 * Assigned only inside submitOnServer, which run calls before submitOnLocal reads it.
	 */
	private YayePrefrences prefrences;
	/**
	 * toNumbers and toNames are parallel arrays: index i in each refers to the same phone-only
	 * contact.
	 */
	private JSONArray toNumbers;
	private JSONArray toNames;
	private Context mContext;
	private String groupName;
	private String myJid;
	private boolean isAdmin;
	
	private static String TAG= null;
	
	public SubmitGroupInfo(String groupName, String groupId,
			JSONArray membersObjects,Context context, String myJid, MultiUserChat chat,
			boolean isAdmin) {
		TAG = this.getClass().getName();
		this.groupId = groupId;		
		this.groupName = groupName;
		this.isAdmin = isAdmin;
		mContext = context;
		this.myJid = myJid;
		members = new JSONArray();
		memberes_invited = new JSONArray();
		toNumbers = new JSONArray();
		toNames = new JSONArray();
		DataBase base = new DataBase(context);
		
		
		
		ContentValues contentValues_=new ContentValues();
		contentValues_.put("BODY","created this Group");
		contentValues_.put("DIRECTION","NOTIFICATION");
		contentValues_.put("GROUP_ID",groupId);
		contentValues_.put("FROM_ID",Util.getUserName(myJid));
		// The two notification rows get different ids: this one subtracts the timezone offset from
		// Util, while the joined row below uses the raw current time.
		contentValues_.put("MESSAGEID", ""+( System.currentTimeMillis()-Util.getTimeZoneMilies()));
		contentValues_.put("TIMESTAMP","0");
		contentValues_.put("TYPE", "notification");
		contentValues_.put("STATUS","SENT");
		
		base.Insert("GROUP_CHAT_TABLE",contentValues_);
		
		// The occupant string is the group's conference jid followed by "/" and this user's jid,
		// and it is inserted only if it is not already recorded.
		String occupant = groupId+"@conference.chat.example"+"/"+myJid;
		ContentValues cv=new ContentValues();
		cv.put("occupent",occupant);
		boolean exist = base.haveMember(occupant);
		if(!exist)base.Insert("MEMBER_JOINED",cv);
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("BODY","joined the group");
		contentValues.put("FROM_ID", Util.getUserName(myJid));
		contentValues.put("DIRECTION","NOTIFICATION");
		contentValues.put("GROUP_ID",groupId);
		contentValues.put("MESSAGEID", ""+ System.currentTimeMillis());
		contentValues.put("TIMESTAMP", "0");
		contentValues.put("TYPE", "notification");
		contentValues.put("STATUS","SENT");		
		base.Insert("GROUP_CHAT_TABLE",contentValues);
		
		// A contact with a JID is added to members and invited into the chat; otherwise it is kept
		// for SMS. A JSONException skips only that one contact.
		for(int i=0;i<membersObjects.length();i++)
		{
			try {
				JSONObject object=membersObjects.getJSONObject(i);
				if(object.has("JID"))
				{
					members.put(object.getString("JID"));
					chat.invite(object.getString("JID"), "join it");
				}else{
					memberes_invited.put(object.getString("CONTACTS_NUMBER"));
					String phoneNumber = object.getString("CONTACTS_NUMBER_OR");
					String name=object.getString("CONTACTS_NAME");
					
					toNumbers.put(phoneNumber);
					toNames.put(name);
				}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The event is tagged before myJid is appended, so it counts only invited app users;
		// localaticsEventAfterCreation subtracts 1 for the same reason.
		localyticsEventBeforeGroupCreation();
		members.put(myJid);
		
	}
	
	public void sendSms(JSONArray toNames, JSONArray toNumbers)
	{
		Log.e("SErver","Log On sms screen");
		// The names and numbers are passed as JSON array strings.
		Intent i = new Intent(mContext,SendSmsActivity.class);
		i.putExtra("TO_NAMES", toNames.toString());
		i.putExtra("TO_NUMBERS", toNumbers.toString());
		i.putExtra("groupName", groupName);
		mContext.startActivity(i);
	}

	@Override
	public void run() {
		// The local save and the events run even when the server upload failed, because
		// submitOnServer catches every exception.
		submitOnServer();
		submitOnLocal();
		localaticsEventAfterCreation();
		if(toNumbers.length()>0)
		{
			sendSms(toNames, toNumbers);
		}
		
	}
	
	private void submitOnLocal(){
		DataBase base = new DataBase(mContext);
		// Before inserting the new row, this removes the GROUP_INFO row whose id is stored in
		// preferences for the skip-members flow; the id is spliced straight into the SQL text.
		base.Delete("Delete from GROUP_INFO where group_id='"+
				prefrences.getSkipGroupMembersGroupId()+"'");
			
			ContentValues values = new ContentValues();
			values.put("group_id", groupId);
			// submitOnServer encoded groupName and stored it back in the field, so it is decoded
			// here before being saved locally.
			groupName = Util.decodeMessage(groupName);
			values.put("group_name", groupName);
			values.put("group_members", members.toString());
			values.put("last_message_id", System.currentTimeMillis()+"");
			values.put("last_message_time", System.currentTimeMillis()+"");
			values.put("group_admin", myJid);
			base.Insert("GROUP_INFO", values);
			
			Intent broadCastIntent=new Intent();
			broadCastIntent.setAction("ACTION_SOLO_PROFILE_ACTIVITY");
			mContext.sendBroadcast(broadCastIntent);
			// When the skip-members flag is set, it is cleared and the message list is opened.
			if(prefrences.isSkipGroupMembers())
			{
				prefrences.setSkipGroupMembers(false);
				Intent intent = new Intent(mContext, MessageListActivity.class);			
				mContext.startActivity(intent);
			}
			Log.e("SErver","Log On local");

	}
	
		
	private void submitOnServer()
	{
		
		try{
			String path = PhotoUtils.getGroupThumbUriPath(groupId);
			File fileToUpload = new File(path);
			HttpClient httpClient = new DefaultHttpClient();
			  HttpPost postRequest = new HttpPost(Urls.FILE_UPLOAD);
			  MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			  
			  // The group thumbnail is optional; haveFile tells the server whether a picture part
			  // is attached.
			  if(fileToUpload.exists()){
			  FileBody filebody = new FileBody(new File(fileToUpload.getPath()));
			  reqEntity.addPart("picture",filebody);
			  StringBody haveFile  = new StringBody("yes");
				reqEntity.addPart("haveFile", haveFile);
			  }else{
				  StringBody haveFile  = new StringBody("no");
					reqEntity.addPart("haveFile", haveFile); 
			  }
			  StringBody type  = new StringBody("groupInfo");
				reqEntity.addPart("type", type);  
				
			  StringBody groupJid = new StringBody(groupId+"@conference.chat.example");
				reqEntity.addPart("groupJid", groupJid);  
			  
			  // This overwrites the field with the encoded name, and submitOnLocal later decodes
			  // it back.
			  groupName = Util.encodeString(groupName);
			  StringBody userName = new StringBody(groupName);
				reqEntity.addPart("groupName", userName);   
			  
				StringBody members_ = new StringBody(members.toString());
				reqEntity.addPart("members", members_);
				
				prefrences = YayePrefrences.getInstance(mContext);
				String nick = prefrences.getNickName();
				StringBody nickname = new StringBody(nick);
				reqEntity.addPart("nickName",nickname);
				
				StringBody membersInvited = new StringBody(memberes_invited.toString());
				reqEntity.addPart("membersInvited", membersInvited);
				
				StringBody admin = new StringBody(myJid);
				reqEntity.addPart("admin", admin);
				
				postRequest.setEntity(reqEntity);
				
					 HttpResponse http_response = httpClient.execute(postRequest);
					  // The status is only inspected and nothing acts on it; the upload is not
					  // retried.
					  if (http_response.getEntity() != null&&http_response.getStatusLine().getStatusCode()!=201) {
						  final int statusCode = http_response.getStatusLine().getStatusCode();
					  }
								
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		Log.e("SErver","Log On server");

	}
	
	private void localaticsEventAfterCreation(){
		// Subtracts this user's own jid, which the constructor appended: 3 invited app users plus
		// self give 4 entries, which count as 3, and with 2 phone-only contacts the total is 5.
		int yayeMembersCount = members.length()-1;
		int invitedMembersCount = memberes_invited.length();
		
		// isAdmin only decides which event name is tagged; the attributes are the same in both
		// branches.
		if(isAdmin){
			Map<String, String> values = new HashMap<String, String>();
			values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_YAYE_FRIENDS_INVITED, yayeMembersCount+"");
			values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_NEW_FRIENDS_INVITED, invitedMembersCount+"");
			values.put(Constants.LocalaticsEventsAttributes.TOTAL_NUMBER_OF_MEMBERS, (invitedMembersCount+yayeMembersCount)+"");
			Localytics.tagEvent(Constants.LocalaticsEvents.GROUP_CREATED_SIGN_UP, values);
		}else{
			Map<String, String> values = new HashMap<String, String>();
			values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_YAYE_FRIENDS_INVITED, yayeMembersCount+"");
			values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_NEW_FRIENDS_INVITED, invitedMembersCount+"");
			values.put(Constants.LocalaticsEventsAttributes.TOTAL_NUMBER_OF_MEMBERS, (invitedMembersCount+yayeMembersCount)+"");
			Localytics.tagEvent(Constants.LocalaticsEvents.FRIENDS_INVITED_AFTER_SIGN_UP, values);
		}
	}
	
	private void localyticsEventBeforeGroupCreation(){
		int yayeMembersCount = members.length();
		int invitedMembersCount = memberes_invited.length();
		Map<String, String> values = new HashMap<String, String>();
		values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_YAYE_FRIENDS_INVITED, yayeMembersCount+"");
		values.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_NEW_FRIENDS_INVITED, invitedMembersCount+"");
		values.put(Constants.LocalaticsEventsAttributes.TOTAL_NUMBER_OF_MEMBERS, (invitedMembersCount+yayeMembersCount)+"");
		Localytics.tagEvent(Constants.LocalaticsEvents.FRIENDS_INVITED_DURING_SIGN_UP, values);


	}

}
