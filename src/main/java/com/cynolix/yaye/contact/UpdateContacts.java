/*
 * Reads every phone entry from the device contacts provider, stores the qualifying numbers in the
 * local CONTACT table inside one database transaction, then posts the collected numbers to the
 * server in a syncContact request. run() does the scan and the post. The server's reply arrives in
 * onHttpResponse, which writes each returned account's JID, creation time, nickname, number and
 * image time back through Queries.updateContact, and fetches or deletes its thumbnail. An
 * ACTION_CONTACTSYNC broadcast and setInstalled(true) mark the end of the work, from run() and
 * again from onError or a failed reply parse. The public static updatingContacts flag lets other
 * code see that a scan is running.
 */
package com.cynolix.yaye.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.cynolix.yaye.database.ContactTable;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.database.Queries;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.FetchUserImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class reads the contact list
 * and get the user related all information
 * like number, name, type
 * and also save it in our database
 * @see {@link Runnable}
 */
public class UpdateContacts implements Runnable, AsyncTaskListener {
	private Context mContext;

	/**
	 * Assigned only in run(); onError and the catch in onHttpResponse also use it, so those
	 * callbacks depend on run() having been called first.
	 */
	private YayePrefrences prefrences;

	/** All contact Ids come in device */
	private List<String> contactIds;

	/** All found contacts will be saved in this field */
	private JSONArray search;

	/**
	 * Passed to PostCall and handed back to both callbacks as pageId, but neither callback checks
	 * it.
	 */
	private static final int REGISTER_PAGEID = 0;

	/** Tag for debugging purpose */
	private String TAG;

	/**
	 * Stores only the context; every other field is rebuilt at the start of run(), so each run
	 * begins with empty contactIds and search lists.
	 */
	public UpdateContacts(Context context) {
		this.mContext = context;
	}

	/** While the method is working the value of this field will true */
	public static boolean updatingContacts = false;

	@Override
	public void run() {
		// Set before the scan and cleared only just before the request is built further down.
		updatingContacts = true;
		search = new JSONArray();

		TAG = getClass().getName();

		prefrences = YayePrefrences.getInstance(mContext);
		// Cleared while the scan runs and set back to true after the transaction is marked
		// successful, again at the end of run(), and in the error paths.
		prefrences.setInstalled(false);

		contactIds = new ArrayList<String>();

		Uri uri = Phone.CONTENT_URI;

		// Make an array for all type of query, as we want from contact
		String[] projection = new String[] {
				Phone.TYPE,
				ContactsQuery.CONTACT_NAME,
				Phone.NUMBER,
				Phone.LABEL,
				Phone._ID,
				"version"
		};

		// get all contacts of user
		Cursor people = mContext.getContentResolver().query(uri, projection, null, null, null);

		// With no phone rows, all database work and the server request are skipped, but the
		// broadcast below is still sent.
		if(people.moveToFirst()) {
			DataBase dataBase = new DataBase(mContext);

			// All inserts and updates for the scan share one transaction; setTransactionSuccessful
			// after the loop marks it for commit.
			dataBase.beginTransaction();

			do {

				int type = people.getInt(people
						.getColumnIndexOrThrow(Phone.TYPE));

				int indexName = people
						.getColumnIndex(ContactsQuery.CONTACT_NAME);

				int indexNumber = people.getColumnIndex(Phone.NUMBER);

				String label = people.getString(people
						.getColumnIndex(Phone.LABEL));

				int indexContactId = people.getColumnIndex(Phone._ID);

				int indexVersion = people.getColumnIndex("version");

				// Returns the localized text for a built-in type, or the contact's own label when
				// the type is TYPE_CUSTOM.
				String number_type = (String) Phone.getTypeLabel(mContext
						.getResources(), type, label);

				String contactName = people.getString(indexName);

				String contactNumber = people.getString(indexNumber);

				contactNumber = Util.getRequiredNumber(contactNumber);

				String contactId = people.getString(indexContactId);

				String version = people.getString(indexVersion);

				// Copies the already normalized number, so CONTACTS_NUMBER_OR receives the same
				// text as CONTACTS_NUMBER.
				String mobileNumber = new String(contactNumber);

				String profileNumber = prefrences.getMobileNumber();

				// Substring match: with profile number "9876543210", the contact "919876543210" is
				// treated as the user's own and skipped. The empty check is needed because every
				// string contains the empty string, so otherwise every number would be skipped.
				if (contactNumber.contains(profileNumber)
						&& !profileNumber.equals("")) {
					// the user's own number is skipped
				} else {
					// Numbers shorter than six characters after normalization, such as "12345",
					// are neither stored nor added to contactIds or search.
					if (contactNumber.length() >= 6) {
						// Quoted so the list can be turned into a parenthesised SQL value list
						// below.
						contactIds.add("'" + contactId + "'");

						boolean contactIdExist = dataBase
								.haveContactIdWithTransection(contactId);

						boolean contactNumberExist = dataBase
								.haveContactNumberWithTranslation(contactNumber);

						// A number is inserted only when neither its contact id nor its number is
						// already known; otherwise the existing row is updated. Either way the
						// number goes into search.
						if (!contactIdExist && !contactNumberExist) {
							ContentValues contentValues = new ContentValues();

							contentValues.put(ContactTable.CONTACTS_NUMBER, contactNumber);
							contentValues.put(ContactTable.CONTACTS_NAME, contactName);
							contentValues.put(ContactTable.TYPE, number_type);
							contentValues.put(ContactTable.VERSION, version);
							contentValues.put(ContactTable.CONTACTID, contactId);
							contentValues.put(ContactTable.CONTACTS_NUMBER_OR, mobileNumber);

							dataBase.InsertWithTraslation(
									"CONTACT", contentValues);

							search.put(contactNumber);
						} else {
							search.put(contactNumber);

							dataBase.updateNumberWithTransaction(contactId,
									contactName, contactNumber, version,
									mobileNumber);
						}
					}
				}
			} while (people.moveToNext());
			dataBase.setTransactionSuccessful();
			prefrences.setInstalled(true);
			try {
				// List.toString gives "['12', '34']", which becomes "('12', '34')".
				String contactIdString = contactIds.toString()
						.replace('[', '(').replace(']', ')');

				dataBase.deleteContacts(contactIdString);

				// Country code followed by mobile number, e.g. "91" + "9876543210" gives
				// "919876543210", used as both username and name.
				String accountNum = prefrences.getCountryCode()
						+ prefrences.getMobileNumber();
				JSONObject request = new JSONObject();

				request.put("type", "syncContact");
				request.put("secret", "YOUR_APP_SECRET");
				request.put("username", accountNum);
				request.put("name", accountNum);
				request.put("searchUser", search);

				updatingContacts = false;

				// The post is skipped when no number qualified, so onHttpResponse is never called
				// for that run.
				if (search.length() > 0) {
					PostCall postCall = new PostCall(Urls.REGISTER,
							request.toString(), null, this, REGISTER_PAGEID);

					postCall.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Sent whether or not a request was posted.
		Intent broadCast = new Intent();
		broadCast.setAction("ACTION_CONTACTSYNC");
		mContext.sendBroadcast(broadCast);
		prefrences.setInstalled(true);
	}

	/**
	 * Expects {"result":{"roasters":[...]}}, each entry carrying createdTime, jid, userData,
	 * number and imageUpdatedTime. Any parse failure stops the remaining entries and sends the
	 * completion broadcast; a fully parsed reply sends none.
	 */
	@Override
	public void onHttpResponse(String data, int pageId) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject jsonChild = json.getJSONObject("result");
			JSONArray roaster = jsonChild.getJSONArray("roasters");

			for (int roasterIndex = 0; roasterIndex < roaster.length(); roasterIndex++) {
				JSONObject json2 = roaster.getJSONObject(roasterIndex);

				String createTime = json2.getString("createdTime");
				String JID = json2.getString("jid");
				String userData = json2.getString("userData");
				String number = json2.getString("number");
				long imageUpdatedTime = json2.getLong("imageUpdatedTime");

				// userData is itself a JSON string; it is replaced by its NICKNAME value before
				// storing, while an empty userData is stored as it is.
				if (userData != null && !userData.equals("")) {
					JSONObject dataJsonObject = new JSONObject(userData);

					userData = dataJsonObject
							.getString("NICKNAME");

					// Picture handling has its own try, so a missing PICTURE key does not stop the
					// row update below.
					try {
						boolean hasImage = dataJsonObject
								.getBoolean("PICTURE");

						// True queues a thumbnail download on the shared WorkQueue; false deletes
						// any cached thumbnail for that user.
						if (hasImage) {
							FetchUserImage fetchUserImage = new FetchUserImage(
									Util.getUserName(JID), mContext);

							WorkQueue workQueue = WorkQueue.getInstance();

							workQueue.execute(fetchUserImage);
						} else {
							String imagePath = PhotoUtils.getUserThumbUriPath(Util.getUserName(JID));

							File file = new File(imagePath);

							if (file.exists()) {
								file.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String query = Queries.updateContact(JID, createTime, userData, number, imageUpdatedTime);

				// A new DataBase is created for each entry.
				DataBase dataBase = new DataBase(mContext);
				dataBase.Update(query);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			intent.setAction("ACTION_CONTACTSYNC");
			mContext.sendBroadcast(intent);
			prefrences.setInstalled(true);
		}
	}

	@Override
	public void onError(String data, int pageId) {
		Intent intent = new Intent();
		intent.setAction("ACTION_CONTACTSYNC");
		mContext.sendBroadcast(intent);
		prefrences.setInstalled(true);
	}
}
