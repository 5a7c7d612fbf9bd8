/*
 * Walks sign-up after registration through its real screens against the test server. On the admin
 * path the user sets a photo, nickname and email, picks a weekly goal, creates a group and selects
 * two phone contacts, only one of them registered. The test then checks the server's group, the
 * invite push, the SMS for the unregistered contact and the uploaded profile. A second test skips
 * adding friends. A third registers a number that another user already invited, which leads
 * through SetProfile and the goal wheel to home with no photo.
 */
package com.cynolix.yaye.setprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.AddGroupParticipantsAdminActivity;
import com.cynolix.yaye.activities.AddedGroupParticipantsAdminActivity;
import com.cynolix.yaye.activities.CongratulationsActivity;
import com.cynolix.yaye.activities.CongratulationsAdminActivity;
import com.cynolix.yaye.activities.CreateGroupAdminActivity;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.activities.PreGroupSetup;
import com.cynolix.yaye.activities.SendSmsActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.utils.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import yayeserver.YayeServer;

/** Sign-up after the SMS code: the profile, the weekly exercise goal, then the first group (admin) or home (invited). */
public class SignUpTest extends YayeTestCase {

	@Test
	public void adminSetsUpHisProfileAndFirstGroup() throws Exception {
		// Only the first contact is registered; the second stays a plain phone contact and is
		// invited by SMS.
		registerOtherPhone("91", "9811100001");
		addPhoneContact("Asha", "+91 98111 00001");
		addPhoneContact("Ravi", "+91 98111 00002");
		Intent next = registerUser("91", "9811100000");
		// Contacts are matched against the server in the background, and the wait ends when the
		// registered one is stored among the app's contacts.
		waitFor("Asha found on Yaye", () -> new DataBase(app).selectYayeContacts().toString().contains("919811100001@chat.example"));

		// The profile screen is built with the intent that registerUser returns.
		SetProfileAdmin profile = Robolectric.buildActivity(SetProfileAdmin.class, next).setup().get();
		profile.findViewById(R.id.set_profile_picture).performClick();
		takePhoto(profile);
		((EditText) profile.findViewById(R.id.set_profile_nickname)).setText("Sam");
		((EditText) profile.findViewById(R.id.email_optional)).setText("sam@mail.example");
		profile.findViewById(R.id.home_learn_more_btn).performClick();

		SetUpMyProfileActivitiesActivity wheel = startedBy(profile, SetUpMyProfileActivitiesActivity.class);
		((AbstractWheel) wheel.findViewById(R.id.old_wheel)).setCurrentItem(2);
		// The goal wheel starts at 3, so index 2 stores 5 exercises a week.
		wheel.findViewById(R.id.home_learn_more_btn).performClick();
		assertEquals(5, prefs().getActivityCount());

		PreGroupSetup preGroup = startedBy(wheel, PreGroupSetup.class);
		preGroup.findViewById(R.id.button_setupgroup).performClick();
		CreateGroupAdminActivity create = startedBy(preGroup, CreateGroupAdminActivity.class);
		((EditText) create.findViewById(R.id.create_room_name)).setText("Runners");
		create.findViewById(R.id.home_learn_more_btn).performClick();

		AddGroupParticipantsAdminActivity add = startedBy(create, AddGroupParticipantsAdminActivity.class);
		// The group id is read from the grpupid extra the create screen passed on.
		String groupId = add.getIntent().getStringExtra("grpupid");
		ListView contacts = (ListView) add.findViewById(R.id.yaye_contact_list_container);
		// Both phone contacts are listed, registered or not.
		assertEquals(2, contacts.getCount());
		for (int i = 0; i < 2; i++)
			contacts.performItemClick(contacts.getAdapter().getView(i, null, contacts), i, 0);
		assertEquals("2 Selected", ((TextView) add.findViewById(R.id.groupchat_selected)).getText().toString());
		// The create handler is called directly with a null view.
		add.onCreateClick(null);

		AddedGroupParticipantsAdminActivity added = startedBy(add, AddedGroupParticipantsAdminActivity.class);
		assertEquals(2, ((ListView) added.findViewById(R.id.added_list)).getCount());
		added.getSupportActionBar().getCustomView().findViewById(R.id.next).performClick();
		// The server's record and exactly one group on the phone are both awaited before the rest
		// is checked.
		waitFor("the group on the server and the phone",
				() -> YayeServer.group(groupId) != null && new DataBase(app).selectGroupInfo().length() == 1);
		waitForWorkQueue();
		JSONObject group = new JSONObject(YayeServer.group(groupId));
		assertEquals("Runners", group.getString("name"));
		// Members are the admin followed by the registered contact; the unregistered contact is
		// listed only as invited.
		assertEquals("[\"919811100000\",\"919811100001\"]", group.getJSONArray("members").toString());
		assertEquals("[\"919811100002\"]", group.getJSONArray("invited").toString());
		assertTrue(YayeServer.sent().toString().contains("PUSH to 919811100001: {\"type\":\"groupInvite\",\"groupName\":\"Runners\""));
		// An SMS screen is opened for the invited number, in the form stored in the contacts.
		Intent sms = nextStartedForResult(added).intent;
		assertEquals(SendSmsActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("[\"+91 98111 00002\"]", sms.getStringExtra("TO_NUMBERS"));

		CongratulationsAdminActivity congratulations = startedBy(added, CongratulationsAdminActivity.class);
		congratulations.onStartClick(null);
		MessageListActivity home = startedBy(congratulations, MessageListActivity.class);
		ListView groups = (ListView) home.findViewById(R.id.message_list);
		assertEquals(1, groups.getCount());
		waitForWorkQueue();
		// Once the work queue drains, the nickname, the goal of 5 and the photo are all on the
		// server.
		JSONObject me = new JSONObject(YayeServer.profile("919811100000"));
		assertEquals("Sam", me.getString("nickName"));
		assertEquals(5, me.getInt("activityCount"));
		assertTrue(me.getBoolean("haveFile") && YayeServer.hasImage("919811100000.png"));
	}

	@Test
	public void adminMaySkipAddingFriends() throws Exception {
		registerUser("91", "9811300000");
		AddGroupParticipantsAdminActivity add = Robolectric.buildActivity(AddGroupParticipantsAdminActivity.class,
				new Intent().putExtra("grpupid", "9811300").putExtra("groupName", "Solo")).setup().get();
		View skip = add.findViewById(R.id.skip_adding_friends);
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		startedBy(add, CongratulationsAdminActivity.class);
		// Skipping still creates the group, with the admin as its only member.
		waitFor("the group on the server", () -> YayeServer.group("9811300") != null);
		assertEquals("[\"919811300000\"]", new JSONObject(YayeServer.group("9811300")).getJSONArray("members").toString());
	}

	@Test
	public void invitedUserSetsUpHisProfileAndGoesHome() throws Exception {
		registerOtherPhone("91", "9811200001");
		// The invite exists before the number registers, so registration leads to SetProfile
		// instead of the admin screens.
		groupInvitingNumber("919811200001", "9811200", "Walkers", "919811200002");
		Intent next = registerUser("91", "9811200002");
		assertEquals(SetProfile.class.getName(), next.getComponent().getClassName());
		// Right after registration the server already lists the invited number among the members,
		// after the inviter.
		assertEquals("[\"919811200001\",\"919811200002\"]", new JSONObject(YayeServer.group("9811200")).getJSONArray("members").toString());

		SetProfile profile = Robolectric.buildActivity(SetProfile.class, next).setup().get();
		((EditText) profile.findViewById(R.id.set_profile_nickname)).setText("Kim");
		profile.findViewById(R.id.home_learn_more_btn).performClick();
		SetUpMyProfileActivitiesActivity wheel = startedBy(profile, SetUpMyProfileActivitiesActivity.class);
		((AbstractWheel) wheel.findViewById(R.id.old_wheel)).setCurrentItem(0);
		// Index 0 of the goal wheel is 3, the activityCount checked on the server.
		wheel.findViewById(R.id.home_learn_more_btn).performClick();
		CongratulationsActivity congratulations = startedBy(wheel, CongratulationsActivity.class);
		congratulations.onStartClick(null);
		startedBy(congratulations, MessageListActivity.class);
		waitForWorkQueue();
		// Going home finishes both profile screens.
		assertTrue("the profile screens closed", profile.isFinishing() && wheel.isFinishing());

		JSONObject me = new JSONObject(YayeServer.profile("919811200002"));
		assertEquals("Kim", me.getString("nickName"));
		assertEquals(3, me.getInt("activityCount"));
		// No photo was taken, so no image is stored for this number.
		assertFalse(YayeServer.hasImage("919811200002.png"));
	}

	/** Another phone's user creates a group that invites a number not yet on Yaye (SubmitGroupInfo's request). */
	private static void groupInvitingNumber(String admin, String groupId, String name, String number) {
		// Only the invited number is sent; the members field is left out of the request.
		postMultipart(Urls.FILE_UPLOAD, "type", "groupInfo", "groupJid", groupId + "@conference.chat.example", "groupName", name,
				"admin", admin + "@chat.example/yaye", "membersInvited", "[\"" + number + "\"]");
	}
}
