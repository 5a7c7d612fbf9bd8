/*
 * Checks how the phone's contacts are matched against registered users, with the CONTACT table
 * read back through a small query helper. At sign-up, each contact's ISYAYE column is set to Y or
 * N, and users also get their JID and nickname. The user's own number and short numbers get no
 * mark. Later contact changes are only synced while the Contacts app is the front task. A second
 * test checks that a contact inserted from another thread during an open transaction is still
 * stored.
 */
package com.cynolix.yaye.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.utils.Urls;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactsSyncTest extends YayeTestCase {

	@Test
	public void contactsWhoAreUsersAreMarkedAtSignUpAndWhenTheContactsChange() {
		registerOtherPhone("91", "9712000001");
		// The other user's nickname is uploaded first so the sync has one to copy into NICK_NAME.
		postMultipart(Urls.FILE_UPLOAD, "type", "profilePic", "userData", "{\"userName\":\"919712000001\",\"nickName\":\"Asha D'Souza\"}");
		addPhoneContact("Asha", "+91 97120 00001");
		addPhoneContact("Ravi", "+91 97120 00002");
		// Own number: the user registers as 9712000009 below.
		addPhoneContact("Me", "+91 97120 00009");
		addPhoneContact("Voicemail", "121");

		// sign-up loads the phone's contacts and asks the server which are users
		registerUser("91", "9712000009");
		waitFor("Asha marked a user", () -> "Y".equals(contact("Asha", "ISYAYE")));
		assertEquals("919712000001@chat.example", contact("Asha", "JID"));
		assertEquals("Asha D'Souza", contact("Asha", "NICK_NAME"));
		assertEquals("N", contact("Ravi", "ISYAYE"));
		assertNull("own number left out", contact("Me", "ISYAYE"));
		assertNull("short number left out", contact("Voicemail", "ISYAYE"));

		// Ravi joins, and Meera, a user, is added to the phone's contacts
		registerOtherPhone("91", "9712000002");
		registerOtherPhone("91", "9712000003");
		addPhoneContact("Meera", "+91 97120 00003");
		// The service is created so that the contacts change below is picked up, and the work
		// queue is drained before checking that nothing was synced.
		Robolectric.buildService(MessageReceiver.class).create();
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		waitForWorkQueue();
		assertNull("not synced while the Contacts app is not in front", contact("Meera", "ISYAYE"));

		// The Contacts app is made the default for viewing contacts and the top activity of the
		// running tasks, which is the condition for syncing.
		contactsAppInFront();
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		waitFor("Ravi and Meera marked users", () -> "Y".equals(contact("Ravi", "ISYAYE")) && "Y".equals(contact("Meera", "ISYAYE")));
		assertEquals("919712000003@chat.example", contact("Meera", "JID"));
		// The earlier mark survives the second sync.
		assertEquals("Y", contact("Asha", "ISYAYE"));
	}

	@Test
	public void aContactSavedWhileTheContactsAreStoredIsKept() throws Exception {
		DataBase contacts = new DataBase(app);
		// The transaction is left open while another thread tries to insert Neha.
		contacts.beginTransaction();
		ContentValues neha = new ContentValues();
		neha.put("CONTACTS_NUMBER", "919712100001");
		neha.put("CONTACTS_NAME", "Neha");
		Thread elsewhere = new Thread(() -> new DataBase(app).Insert("CONTACT", neha));
		elsewhere.start();
		// The other thread has left the NEW and RUNNABLE states, meaning it is blocked waiting for
		// the database.
		waitFor("the save under way", () -> elsewhere.getState() != Thread.State.NEW && elsewhere.getState() != Thread.State.RUNNABLE);
		// The transaction is marked successful and the test then waits for the other thread, after
		// which Neha's row must exist.
		contacts.setTransactionSuccessful();
		elsewhere.join();
		assertEquals("919712100001", contact("Neha", "CONTACTS_NUMBER"));
	}

	private void contactsAppInFront() {
		ResolveInfo contactsApp = new ResolveInfo();
		contactsApp.activityInfo = new ActivityInfo();
		contactsApp.activityInfo.packageName = "com.android.contacts";
		contactsApp.activityInfo.name = "com.android.contacts.activities.PeopleActivity";
		contactsApp.isDefault = true;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI),
				contactsApp);
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(contactsApp.activityInfo.packageName, contactsApp.activityInfo.name);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));
	}

	// a column of the phone contact's row in the CONTACT table, null when it has none
	private String contact(String name, String column) {
		// The column name is joined into the SQL text, so callers pass only the table's own column
		// names, while the contact name is bound as a parameter.
		try (Cursor row = new DataBase(app).getReadableDatabase().rawQuery("SELECT " + column + " FROM CONTACT WHERE CONTACTS_NAME=?",
				new String[] { name })) {
			return row.moveToFirst() ? row.getString(0) : null;
		}
	}
}
