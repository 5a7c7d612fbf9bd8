/*
 * Tests changes made from the profile and goals screens, each checked against the test server.
 * They cover a new age, a new profile photo, the weekly exercise count, and a count the server
 * refuses because the number never registered.
 */
package com.cynolix.yaye.setprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.GoalsActivity;
import com.cynolix.yaye.activities.MyProfileActivity;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import yayeserver.YayeServer;

public class ChangeProfileTest extends YayeTestCase {

	@Test
	public void newAgeFromMyProfileReachesTheServer() throws Exception {
		registerUser("91", "9800001201");
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.age_text).performClick();
		// The age wheel starts at 12, so index 29 is 41.
		ChangeAge changeAge = startedBy(profile, ChangeAge.class);
		((AbstractWheel) changeAge.findViewById(R.id.old_wheel)).setCurrentItem(41 - 12);
		changeAge.findViewById(R.id.home_learn_more_btn).performClick();
		assertTrue(changeAge.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(changeAge).getResultCode());

		// The result is fed back by hand with ChangeAge's own intent as the request, and the
		// profile re-reads the age into its text.
		shadowOf(profile).receiveResult(changeAge.getIntent(), Activity.RESULT_OK, null);
		assertEquals("41", ((TextView) profile.findViewById(R.id.age_text)).getText().toString());
		// The server's copy changes without the screen waiting for it, so the test polls for it.
		waitFor("the new age on the server",
				() -> "41".equals(new JSONObject(YayeServer.profile("919800001201")).optString("age")));
	}

	@Test
	public void newPhotoFromMyProfileReachesTheServer() throws Exception {
		registerUser("91", "9800001203");
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.set_profile_picture).performClick();
		// the upload runs as soon as it is started, as a free background thread may
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The finally block brings back the default executor even when takePhoto fails, so later
		// tests get normal AsyncTasks.
		try {
			takePhoto(profile);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		assertTrue("the picture went with the upload", YayeServer.hasImage("919800001203.png"));
	}

	@Test
	public void weeklyExerciseCountReachesGoalsThroughTheServer() {
		registerUser("91", "9800001202");
		GoalsActivity goals = Robolectric.buildActivity(GoalsActivity.class).setup().get();
		// The goals load behind a dialog, and its closing marks them read.
		waitFor("the goals", () -> !ShadowDialog.getLatestDialog().isShowing());
		goals.findViewById(R.id.onChangeExercises).performClick();
		ChangeActivity changeActivity = startedBy(goals, ChangeActivity.class);
		((AbstractWheel) changeActivity.findViewById(R.id.old_wheel)).setCurrentItem(7 - 3);
		// The exercise wheel starts at 3, so index 4 asks for 7 a week.
		changeActivity.findViewById(R.id.home_learn_more_btn).performClick();
		assertFalse("returns only after the server has the count", changeActivity.isFinishing());
		waitFor("the count saved", changeActivity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(changeActivity).getResultCode());

		// the screen shows what the server answers, not what the prefs held
		prefs().setActivityCount(0);
		// Prefs now hold 0, so the 7 shown can only be the count the server saved.
		shadowOf(goals).receiveResult(changeActivity.getIntent(), Activity.RESULT_OK, null);
		waitFor("the goals re-read", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0/7", ((TextView) goals.findViewById(R.id.exercise_text)).getText().toString());
	}

	@Test
	public void countTheServerRefusesKeepsTheScreenOpen() {
		prefs().setCountryCode("91");
		prefs().setMobileNumber("9800001299"); // never registered
		// Started with no intent from a caller; only the Next click and the server's refusal are
		// tested.
		ChangeActivity changeActivity = Robolectric.buildActivity(ChangeActivity.class).setup().get();
		changeActivity.findViewById(R.id.home_learn_more_btn).performClick();
		// The refusal shows as a toast while the screen stays open.
		waitFor("the refusal", () -> "Please try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(changeActivity.isFinishing());
	}
}
