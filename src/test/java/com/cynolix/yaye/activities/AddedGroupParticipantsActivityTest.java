/*
 * End-to-end test of creating a group from the home screen. Asha is registered on the server and
 * Ravi exists only in the phonebook, so the two picked contacts split into one member and one
 * invitee. The flow passes from home's menu through CreateGroupActivity and
 * AddGroupParticipantsActivity to AddedGroupParticipantsActivity, carrying the group id in the
 * "grpupid" extra. The test checks the group stored on the server and the SMS invite sent to Ravi.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.utils.Urls;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

public class AddedGroupParticipantsActivityTest extends YayeTestCase {

	@Test
	public void groupCreatedFromHomeHasItsMembersOnTheServerAndInvitesTheOthersBySms() throws Exception {
		registerOtherPhone("91", "9800001215");
		addPhoneContact("Asha", "+91 98000 01215");
		addPhoneContact("Ravi", "+91 98000 01225");
		registerUser("91", "9800001205");
		waitFor("the contacts synced", prefs()::isInstalled);

		MessageListActivity home = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		shadowOf(home).clickMenuItem(1); // New group
		CreateGroupActivity create = startedBy(home, CreateGroupActivity.class);
		((TextView) create.findViewById(R.id.create_room_name)).setText("Runners");
		create.findViewById(R.id.home_learn_more_btn).performClick();

		AddGroupParticipantsActivity pick = startedBy(create, AddGroupParticipantsActivity.class);
		// The id exists before any contact is picked; it is kept here to read the group back from
		// the server at the end.
		String groupId = pick.getIntent().getStringExtra("grpupid");
		assertEquals("no Skip where nothing handles it", View.GONE, pick.findViewById(R.id.skip_adding_friends).getVisibility());
		ListView contacts = (ListView) pick.findViewById(R.id.yaye_contact_list_container);
		// Both contacts are picked by item click on freshly built rows, indices 0 and 1.
		for (int i = 0; i < 2; i++)
			contacts.performItemClick(contacts.getAdapter().getView(i, null, contacts), i, 0);
		// a contact sync ends meanwhile: the list reloads with the two still picked
		app.sendBroadcast(new Intent("ACTION_CONTACTSYNC"));
		// Idling the main looper runs the sync receiver and the list reload before the picks are
		// submitted, which is what proves the picks survive a reload.
		shadowOf(Looper.getMainLooper()).idle();
		// The click handler is called directly, with a null view, instead of through a button.
		pick.onCreateClick(null);

		AddedGroupParticipantsActivity added = startedBy(pick, AddedGroupParticipantsActivity.class);
		added.getSupportActionBar().getCustomView().findViewById(R.id.next).performClick();
		// The added screen finishes only once group creation has been handled.
		waitFor("the group created", added::isFinishing);

		// the group is on the server before the invite screen opens
		waitFor("the SMS invite screen", () -> shadowOf(added).peekNextStartedActivity() != null);
		// The server's group record is read over plain HTTP, with no app code involved.
		JSONObject group = new JSONObject(get(Urls.GET_GROUP_INFO + groupId)).getJSONObject("result");
		assertEquals("[\"919800001205@chat.example\",\"919800001215@chat.example\"]", group.getJSONArray("groupMembers").toString());
		// Ravi is not a member but an invitee, stored as his number in digits only.
		assertEquals("[\"919800001225\"]", group.getJSONArray("invitedMembers").toString());

		startedBy(added, SendSmsActivity.class);
		TextSmsParams invite = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+91 98000 01225", invite.getDestinationAddress());
		assertEquals("Hi Ravi, join my group \"Runners\" on Yaye: http://app.example/dl/", invite.getText());
	}

	/**
	 * Reads the whole response body as UTF-8; try-with-resources closes the stream even when
	 * reading fails.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
