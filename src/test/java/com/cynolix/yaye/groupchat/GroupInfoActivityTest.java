/*
 * The admin of a group works through GroupInfoActivity in one run: rename, new picture, add a
 * member, remove a member, open the album, then leave. Two other phones are registered and saved
 * as phone contacts first, so the add screen can list them. Screens started for a result are built
 * from the captured intent, and their results are passed back by hand where the info screen needs
 * them. After each step the test checks the screen or local database, the server's group record
 * and the pushes the server sent to the members affected.
 */
package com.cynolix.yaye.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.ConfirmBoxActivity;
import com.cynolix.yaye.activities.UpdateGroupParticipantsActivity;
import com.cynolix.yaye.database.DataBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import yayeserver.YayeServer;

/** The admin manages his group from its info screen; the server holds each change and tells the members. */
public class GroupInfoActivityTest extends YayeTestCase {

	@Test
	public void adminRenamesPicturesAddsRemovesThenLeaves() throws Exception {
		// Each id is "91" joined to the number registered below; me is the app's own user.
		String me = "919816100000", asha = "919816100001", ravi = "919816100002";
		registerOtherPhone("91", "9816100001");
		registerOtherPhone("91", "9816100002");
		// Contact numbers are stored in a spaced "+91" form, yet the wait below expects Ravi as a
		// Yaye contact under his plain id.
		addPhoneContact("Asha", "+91 98161 00001");
		addPhoneContact("Ravi", "+91 98161 00002");
		registerUser("91", "9816100000");
		// Both contacts must be known as Yaye contacts before the add screen lists them.
		waitFor("the contacts on Yaye", () -> new DataBase(app).selectYayeContacts().toString().contains(ravi + "@chat.example"));
		myGroup("9816100", "Swimmers", asha);
		Intent open = new Intent(app, GroupInfoActivity.class).putExtra("grpupid", "9816100").putExtra("groupName", "Swimmers");
		ActivityController<GroupInfoActivity> screen = Robolectric.buildActivity(GroupInfoActivity.class, open).setup();
		GroupInfoActivity info = screen.get();
		ListView members = (ListView) info.findViewById(R.id.group_info_member);
		// Two rows: the admin and Asha.
		assertEquals(2, members.getAdapter().getCount());

		// rename
		info.findViewById(R.id.groupinfo_name).performClick();
		IntentForResult toRename = nextStartedForResult(info);
		ConfirmBoxActivity rename = Robolectric.buildActivity(ConfirmBoxActivity.class, toRename.intent).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.add_subject_subject);
		assertEquals("Swimmers", name.getText().toString());
		name.setText("Sea Swimmers");
		rename.onNextClick(null);
		// The rename screen's result is passed back by hand; the info screen then shows the new
		// name and stores it.
		shadowOf(info).receiveResult(toRename.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("Sea Swimmers", ((TextView) info.findViewById(R.id.groupinfo_name)).getText().toString());
		assertEquals("Sea Swimmers", new DataBase(app).selectGroupInfo("9816100").getString("group_name"));
		// The server's record changes later than the local one, so this waits.
		waitFor("the new name on the server", () -> "Sea Swimmers".equals(new JSONObject(YayeServer.group("9816100")).getString("name")));

		// new picture, taken with the camera
		info.findViewById(R.id.setGroupImage).performClick();
		takePhoto(info);
		waitFor("the picture on the server", () -> YayeServer.hasImage("9816100.png"));
		// Asha, as a member, is sent a groupImageChange push for this group.
		assertTrue(YayeServer.sent().toString().contains("PUSH to " + asha + ": {\"type\":\"groupImageChange\",\"groupId\":\"9816100\""));

		// add Ravi from the contacts on Yaye (Asha is ticked already)
		info.findViewById(R.id.onAddParticipantsClick).performClick();
		UpdateGroupParticipantsActivity add = startedBy(info, UpdateGroupParticipantsActivity.class);
		// The add screen sets its mChat field later; clicking create before that would find no
		// chat room.
		waitFor("the group's chat room", () -> ReflectionHelpers.getField(add, "mChat") != null);
		ListView contacts = (ListView) add.findViewById(R.id.yaye_contact_list_container);
		// Both contacts are listed; position 1 is Ravi, since Asha is already ticked.
		assertEquals(2, contacts.getCount());
		contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 0);
		add.onCreateClick(null);
		waitFor("Ravi added", add::isFinishing);
		// The server appends the new member after the existing ones, keeping the order: me, Asha,
		// Ravi.
		assertEquals("[\"" + me + "\",\"" + asha + "\",\"" + ravi + "\"]", new JSONObject(YayeServer.group("9816100")).getJSONArray("members").toString());
		assertTrue(YayeServer.sent().toString().contains("PUSH to " + ravi + ": {\"type\":\"groupInvite\",\"groupName\":\"Sea Swimmers\""));

		// remove Asha: a long press on her row
		screen.pause().resume();
		assertEquals(3, members.getAdapter().getCount());
		// The long-click listener is called directly, with no row view, at the position rowOf
		// finds for Asha.
		members.getOnItemLongClickListener().onItemLongClick(members, null, rowOf(members, "Asha"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("Asha removed", () -> members.getAdapter().getCount() == 2);
		assertEquals("[\"" + me + "\",\"" + ravi + "\"]", new JSONObject(YayeServer.group("9816100")).getJSONArray("members").toString());
		// contains on the list itself, not on its string, so the whole push line must match
		// exactly.
		assertTrue(YayeServer.sent().contains("PUSH to " + asha + ": {\"type\":\"kicked\",\"groupId\":\"9816100\",\"title\":\"You were removed from a group\"}"));

		// the album
		info.onMediaClick(null);
		Intent album = nextStartedForResult(info).intent;
		assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
		// The album is opened for the same group id under the "grpupid" key.
		assertEquals("9816100", album.getStringExtra("grpupid"));

		// leave the group
		info.onExitClick(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("out of the group", info::isFinishing);
		// Leaving removes the group from the local database.
		assertFalse(new DataBase(app).selectGroupInfo("9816100").has("group_name"));
		// Only Ravi is left on the server's member list.
		assertEquals("[\"" + ravi + "\"]", new JSONObject(YayeServer.group("9816100")).getJSONArray("members").toString());
		assertTrue(YayeServer.sent().toString().contains("PUSH to " + ravi + ": {\"type\":\"exitGroup\",\"member\":\"" + me + "@chat.example\""));
	}

	/**
	 * Finds the row by the name it shows; throws AssertionError if none does.
	 */
	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.yaye_contact_name)).getText().toString()))
				return i;
		throw new AssertionError(name + " not listed");
	}
}
