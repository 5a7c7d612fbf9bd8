/*
 * Runnable that, on the first run after install, copies every phone number in the device contacts
 * into the local CONTACT table. It then posts the stored numbers to the register endpoint and
 * writes the user details from the reply back into matching contact rows. run loads prefrences
 * before calling installTimeWork, which needs it, and the HTTP callbacks also use that field. Each
 * callback broadcasts ACTION_CONTACTSYNC and sets the installed flag, so later runs skip the sync.
 */
package com.cynolix.yaye.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Queries;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCallTimeOut;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorQueueRegistration;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchUserImage;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadPhoneContacts implements Runnable,AsyncTaskListener{
	private Context context;
	private static String TAG;
	/**
	 * Display-name column: the primary one on Honeycomb and later, the plain one before that.
	 */
	static final String CONTACT_NAME = Util.hasHoneycomb() ? Contacts.DISPLAY_NAME_PRIMARY: Contacts.DISPLAY_NAME;
	/**
	 * Passed to PostCallTimeOut as the request timeout.
	 */
	int timeOut = 120000;
	private YayePrefrences prefrences;
	private static final int REGISTER_PAGEID = 0;


	public LoadPhoneContacts(Context context) {
		this.context = context;
	}

	private void installTimeWork() {
		Uri phoneuri = Phone.CONTENT_URI;
		// Reads every phone-number row with its type, name, number, label, id and the version
		// column.
		Cursor  mCursor  =   context.getContentResolver().query(phoneuri,
				new String[] { Phone.TYPE, CONTACT_NAME, Phone.NUMBER,Phone.LABEL,Phone._ID,"version"},
				null,
				null,
				null);


		// The cursor is placed on the first row before the loop; rows are read only when the count
		// is above zero, and moveToNext returning false ends the loop after the last row.
		mCursor.moveToFirst();
		DataBase db = new DataBase(context);
		db.beginTransaction();
		try {

			while (true) {
				if (mCursor.getCount()>0){
					int numType = mCursor.getInt(mCursor.getColumnIndexOrThrow(Phone.TYPE));
					int iResultName_array = mCursor.getColumnIndex(CONTACT_NAME);
					int iResultNumber_array= mCursor.getColumnIndex(Phone.NUMBER);
					String mLabel = mCursor.getString(mCursor.getColumnIndex(Phone.LABEL));
					int iContactId = mCursor.getColumnIndex(Phone._ID);
					int iVersion= mCursor.getColumnIndex("version");

					// getTypeLabel uses mLabel for custom types and the platform's localized name
					// for built-in ones.
					String phoneType = (String) Phone.getTypeLabel(context.getResources(), numType, mLabel);

					String name = mCursor.getString(iResultName_array);
					String contactPhoneNum = mCursor.getString(iResultNumber_array);
					String contactOriginalNumber = new String(contactPhoneNum);
					// The normalized number goes into CONTACTS_NUMBER, and the text as entered is
					// kept in CONTACTS_NUMBER_OR.
					contactPhoneNum = Util.getRequiredNumber(contactPhoneNum);
					String contact_id = mCursor.getString(iContactId);
					String version = mCursor.getString(iVersion);

					String loginMobileNumber = prefrences.getMobileNumber();
					// Skips numbers that contain the logged-in user's number, when that number is
					// set, and numbers shorter than 6 characters after normalizing, such as
					// "12345".
					if((contactPhoneNum.contains(loginMobileNumber) && !loginMobileNumber.equals("")) || contactPhoneNum.length() < 6){
						// skip the user's own number and too short numbers
					}else{
						ContentValues values = new ContentValues();

						values.put("CONTACTS_NUMBER", contactPhoneNum);
						values.put("CONTACTS_NAME", name);
						values.put("TYPE", phoneType);
						values.put("VERSION", version);
						values.put("CONTACTID", contact_id);
						values.put("CONTACTS_NUMBER_OR", contactOriginalNumber);

						// Each insert is part of the transaction begun above;
						// setTransactionSuccessful is reached only if no row threw.
						db.InsertWithTraslation("CONTACT", values);
					}
				}
				if (!mCursor.moveToNext()) {
					break;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Country code plus mobile number is sent as both username and name.
		String contactnumber = prefrences.getCountryCode()+prefrences.getMobileNumber();
		JSONArray lookup = db.selectAllContactNumbers(prefrences.getMobileNumber());

		JSONObject jsonobject = new JSONObject();

		try{
			jsonobject.put("type", "syncContact");
			jsonobject.put("secret","YOUR_SECRET");
			jsonobject.put("username", contactnumber);
			jsonobject.put("name", contactnumber);
			jsonobject.put("searchUser", lookup);

			// The server is contacted only when at least one number was found; otherwise both
			// flags are set at once and no ACTION_CONTACTSYNC broadcast is sent.
			if(lookup.length() >0){
				PostCallTimeOut post = new PostCallTimeOut(Urls.REGISTER, jsonobject.toString(), null, this,
						timeOut, REGISTER_PAGEID);
				post.execute();
			} else {
				YayePrefrences prefrences = YayePrefrences.getInstance(context);
				prefrences.setRegistered(true);
				prefrences.setInstalled(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		TAG = getClass().getName();
		prefrences = YayePrefrences.getInstance(context);
		// Once the installed flag is set, run does nothing.
		if(!prefrences.isInstalled()) {
			installTimeWork();
		}
	}
	@Override
	public void onHttpResponse(String response, int pageId) {
		try {
			JSONObject jsonObject;

			// The reply must hold result.roasters, and each entry needs createdTime, jid,
			// userData, number and imageUpdatedTime; a missing key jumps to the catch below.
			jsonObject = new JSONObject(response);
			JSONObject result  = jsonObject.getJSONObject("result");
			JSONArray allresult = result.getJSONArray("roasters");
			for(int i=0;i<allresult.length();i++){
				JSONObject roasters = allresult.getJSONObject(i);
				String create_time=roasters.getString("createdTime");
				String jid=roasters.getString("jid");
				String userData = roasters.getString("userData");
				String number = roasters.getString("number");
				long imageUpdatedTime = roasters.getLong("imageUpdatedTime");
				String nickname = "";

				// A null or empty userData leaves the nickname empty and skips the picture step.
				if(!(userData != null && !userData.equals(""))) {

				} else {
					JSONObject userData_obj = new JSONObject(userData);
					nickname = userData_obj.getString("NICKNAME");
					try {
						// If PICTURE is true, a FetchUserImage is queued on the worker queue; if
						// false, any cached thumbnail file for that user is deleted.
						if(userData_obj.getBoolean("PICTURE")) {
							FetchUserImage fetchuserimage = new FetchUserImage(Util.getUserName(jid),context);
							// add this fetchuserimage to Asynchronous worker queue
							WorQueueRegistration worQueueRegistration = WorQueueRegistration.getInstance();
							worQueueRegistration.execute(fetchuserimage);
						} else {
							File file = new File(PhotoUtils.getUserThumbUriPath(Util.getUserName(jid)));
							if(file.exists())
								file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Each roster entry updates its contact row with the string built by
				// Queries.updateContact.
				String Url = Queries.updateContact(jid,create_time,nickname,number,imageUpdatedTime);
				DataBase dataBase = new DataBase(context);
				dataBase.Update(Url);

			}
			// The broadcast is sent only after every entry has been written.
			Intent mIntent = new Intent();
			mIntent.setAction("ACTION_CONTACTSYNC");
			context.sendBroadcast(mIntent);
			prefrences.setInstalled(true);

		} catch (Exception e) {
			// A reply that fails to parse still broadcasts and sets the installed flag, so run
			// will not repeat the sync.
			Intent mIntent = new Intent();
			mIntent.setAction("ACTION_CONTACTSYNC");
			context.sendBroadcast(mIntent);
			prefrences.setInstalled(true);
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String e, int pageId) {

		// An HTTP error ends the same way: the broadcast is sent and the installed flag is set.
		Intent mIntent = new Intent();
		mIntent.setAction("ACTION_CONTACTSYNC");
		context.sendBroadcast(mIntent);
		prefrences.setInstalled(true);
	}
}
