/*
 * Robolectric tests for writing a member's tag from two screens: the group info screen and the
 * list of contacts about to join a new group. Each test sets up a registered user with synced
 * contacts and then opens the screen. It clicks the tag area of a member row, types a tag into
 * AddTagActivity and presses its done button. It then hands AddTagActivity's result back to the
 * opening screen by hand through receiveResult. Finally it rebuilds the row from the adapter and
 * checks that the tag is shown there.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddTagActivityTest extends YayeTestCase {

	@Test
	public void tagWrittenForAMemberShowsInTheGroupInfo() {
		registerOtherPhone("91", "9800001214");
		addPhoneContact("Asha", "+91 98000 01214");
		registerUser("91", "9800001204");
		// The group and the contact name shown in the tag screen depend on the synced contacts, so
		// nothing is opened until the prefs report the app installed.
		waitFor("the contacts synced", prefs()::isInstalled);
		ContentValues group = new ContentValues();
		group.put("group_id", "1204");
		group.put("group_name", "Walkers");
		// The members are held as a JSON array of jids as text, with the user first, so Asha's row
		// is expected at index 1, as asserted once the tag screen opens.
		group.put("group_members", "[\"919800001204@chat.example\",\"919800001214@chat.example\"]");
		group.put("group_admin", "919800001204@chat.example");
		// The row is written straight into the local GROUP_INFO table, so GroupInfoActivity has a
		// group to load for the id passed below.
		new DataBase(app).Insert("GROUP_INFO", group);

		// The extra keys must match exactly what GroupInfoActivity reads, spelling included.
		Intent open = new Intent(app, GroupInfoActivity.class).putExtra("grpupid", "1204").putExtra("groupName", "Walkers");
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
		ListView members = (ListView) info.findViewById(R.id.group_info_member);
		// getView with a null convertView inflates a fresh row, and clicking its tag_layout is
		// what launches AddTagActivity.
		members.getAdapter().getView(1, null, members).findViewById(R.id.tag_layout).performClick();
		AddTagActivity addTag = startedBy(info, AddTagActivity.class);
		assertEquals("Asha", ((TextView) addTag.findViewById(R.id.add_tag_name)).getText().toString());
		((TextView) addTag.findViewById(R.id.group_info_tag)).setText("Sister");
		addTag.getSupportActionBar().getCustomView().findViewById(R.id.done).performClick();
		assertTrue(addTag.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(addTag).getResultCode());

		// addTag's own intent is passed as the request, so the group screen matches the result to
		// the request it started and reloads the tags.
		shadowOf(info).receiveResult(addTag.getIntent(), Activity.RESULT_OK, null);
		// A new row is built after the result, so the check sees the adapter's current data rather
		// than the row inflated before the tag was saved.
		TextView tag = (TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.tagText);
		assertEquals("Sister", tag.getText().toString());
		assertEquals(View.VISIBLE, tag.getVisibility());
	}

	@Test
	public void tagWrittenForAContactToAddShowsInTheNewGroupsList() {
		addPhoneContact("Ravi", "+91 98000 01234");
		registerUser("91", "9800001224");
		waitFor("the contacts loaded", prefs()::isInstalled);
		// The participants travel as the text form of the JSON from selectYayeContacts, under the
		// literal key "String ADDED_PARTICIPANTS".
		Intent open = new Intent(app, AddedGroupParticipantsActivity.class)
				.putExtra("String ADDED_PARTICIPANTS", new DataBase(app).selectYayeContacts().toString());
		AddedGroupParticipantsActivity added = Robolectric.buildActivity(AddedGroupParticipantsActivity.class, open).setup().get();
		ListView members = (ListView) added.findViewById(R.id.added_list);
		members.getAdapter().getView(0, null, members).findViewById(R.id.tag_layout).performClick();

		AddTagActivity addTag = startedBy(added, AddTagActivity.class);
		View done = addTag.getSupportActionBar().getCustomView().findViewById(R.id.done);
		((TextView) addTag.findViewById(R.id.group_info_tag)).setText(" ");
		// A tag of only a space counts as empty, so done stays hidden; the next step shows it
		// appears once real text is typed.
		assertEquals(View.GONE, done.getVisibility());
		((TextView) addTag.findViewById(R.id.group_info_tag)).setText("Coach");
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();

		// As in the first test, the result is fed back by hand before the row is rebuilt and read.
		shadowOf(added).receiveResult(addTag.getIntent(), Activity.RESULT_OK, null);
		TextView tag = (TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.tagText);
		assertEquals("Coach", tag.getText().toString());
	}
}
