/*
 * Drives the body-profile wizard from a group's progress tab through the gender, age, height and
 * weight screens, then checks the stored preferences and the profile on the test server. Started
 * from the progress tab, the wizard does not go on to an exercise, and after a pause and resume
 * the tab hides its set-up button. The second test opens both weight screens with a stored weight
 * and checks that pressing Next unchanged keeps it.
 */
package com.cynolix.yaye.setprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.fragments.ProgressFragmentContainer;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import yayeserver.YayeServer;

/** The body profile (gender, age, height, weight) set up from a group's progress tab. */
public class BodyProfileWizardTest extends YayeTestCase {

	@Test
	public void wizardFromTheProgressTabStoresAndSendsTheProfile() throws Exception {
		registerOtherPhone("91", "9812100001");
		registerUser("91", "9812100000");
		myGroup("9812100", "Climbers", "919812100001");
		// The container is kept in a static field, so it is cleared to be built again for this
		// chat screen.
		ReflectionHelpers.setStaticField(ProgressFragmentContainer.class, "progressFragmentContainer", null);
		Intent open = new Intent(app, GroupChatScreenActivity.class).putExtra("grpupid", "9812100").putExtra("groupName", "Climbers");
		ActivityController<GroupChatScreenActivity> controller = Robolectric.buildActivity(GroupChatScreenActivity.class, open).setup();
		GroupChatScreenActivity chat = controller.get();
		chat.findViewById(R.id.tab_progress).performClick();
		// The main looper is idled so the progress tab is shown before its button is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View setUpProfile = chat.findViewById(R.id.setUpProfile);
		assertEquals(View.VISIBLE, setUpProfile.getVisibility());
		setUpProfile.performClick();

		SetUpMyProfileGenderActivity gender = startedBy(chat, SetUpMyProfileGenderActivity.class);
		gender.findViewById(R.id.female_gender).performClick();
		SetUpMyProfileOldActivity age = startedBy(gender, SetUpMyProfileOldActivity.class);
		((AbstractWheel) age.findViewById(R.id.old_wheel)).setCurrentItem(34 - 12);
		age.findViewById(R.id.home_learn_more_btn).performClick();
		SetUpMyProfileTallActivity height = startedBy(age, SetUpMyProfileTallActivity.class);
		height.findViewById(R.id.cm_gender).performClick();
		AbstractWheel tall = (AbstractWheel) height.findViewById(R.id.old_wheel);
		// In centimetres, index 78 is 168, the wheel starting at 90.
		tall.setCurrentItem(168 - 90);
		// to feet and back to centimetres: about the same height again
		height.findViewById(R.id.ft_gender).performClick();
		height.findViewById(R.id.cm_gender).performClick();
		// A tolerance of two items allows for rounding through feet, and the exact value is then
		// set again.
		assertEquals(168 - 90, tall.getCurrentItem(), 2);
		tall.setCurrentItem(168 - 90);
		height.findViewById(R.id.home_learn_more_btn).performClick();
		SetUpMyProfileWeightActivity weight = startedBy(height, SetUpMyProfileWeightActivity.class);
		weight.findViewById(R.id.kg_weight).performClick();
		((AbstractWheel) weight.findViewById(R.id.old_wheel)).setCurrentItem(61 - 30);
		weight.findViewById(R.id.home_learn_more_btn).performClick();
		assertTrue(weight.isFinishing());
		// The queued work, which includes sending the profile, runs before the checks.
		waitForWorkQueue();

		assertEquals("Female", prefs().getGender());
		assertEquals("34", prefs().getAge());
		assertEquals(168, prefs().getTall());
		assertEquals(61, prefs().getWeight());
		JSONObject sent = new JSONObject(YayeServer.profile("919812100000"));
		assertEquals("Female", sent.getString("gender"));
		assertEquals("34", sent.getString("age"));
		assertEquals(168, sent.getInt("height"));
		assertEquals(61, sent.getInt("weight"));
		// from the progress tab: the wizard does not go on to an exercise
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_USER_PROFILE_ACTIVITY_EXERCISE".equals(i.getAction())));

		// The tab checks again on resume and, with the profile now set, hides the button.
		controller.pause().resume();
		assertEquals(View.GONE, setUpProfile.getVisibility());
	}

	@Test
	public void weightScreensOpenAtTheStoredWeight() throws Exception {
		prefs().setGender("Female");
		prefs().setTall(168);
		prefs().setWeight(61);
		for (Class<? extends Activity> screen : List.of(ChangeWeightActivity.class, SetUpMyProfileWeightActivity.class)) {
			// Next is pressed without moving the wheel, so the stored 61 must come back unchanged.
			Robolectric.buildActivity(screen).setup().get().findViewById(R.id.home_learn_more_btn).performClick();
			assertEquals(screen.getSimpleName(), 61, prefs().getWeight());
		}
		waitForWorkQueue();
	}
}
