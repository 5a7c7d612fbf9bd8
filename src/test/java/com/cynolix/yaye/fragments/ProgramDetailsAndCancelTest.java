/*
 * Drives an exercise program the user is already enrolled in, from the Goals screen through to
 * cancelling it. Server calls set things up before any screen is built: two phones are registered,
 * a group is made with both of them, and the user is enrolled in program 11. The test opens the
 * program page from Goals and checks its three steps. It then opens one step's description and the
 * program's description, going back after each, and cancels the program. Cancelling passes through
 * ChangeActivity, whose result is handed back by hand, and then the server, the preferences and
 * the group's chat are each checked.
 */
package com.cynolix.yaye.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.GoalsActivity;
import com.cynolix.yaye.activities.ProgramsPartActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.setprofile.ChangeActivity;
import com.cynolix.yaye.spinnerwheel.AbstractWheel;
import com.cynolix.yaye.utils.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** An enrolled program from the Goals screen: its steps, a step's and the program's details, then cancelling it. */
public class ProgramDetailsAndCancelTest extends YayeTestCase {

	@Test
	public void enrolledProgramShowsItsDetailsAndIsCancelled() throws Exception {
		registerOtherPhone("91", "9814100001");
		registerUser("91", "9814100000");
		// The member given here is the other phone's full id, its country code "91" joined to
		// "9814100001".
		myGroup("9814100", "Joggers", "919814100001");
		// Enrolment goes straight to the server, so GoalsActivity already finds a program when it
		// is built and shows the program view.
		postJson(Urls.ENROLL_PROGRAM, "{\"username\":\"919814100000\",\"program_id\":\"11\"}");

		GoalsActivity goals = Robolectric.buildActivity(GoalsActivity.class).setup().get();
		View program = goals.findViewById(R.id.exerciseProgram);
		waitFor("my program on the goals", () -> program.getVisibility() == View.VISIBLE);
		program.performClick();
		ProgramsPartActivity part = startedBy(goals, ProgramsPartActivity.class);
		FragmentManager fragments = part.getSupportFragmentManager();
		// The button reads "CANCEL PROGRAM" only for an enrolled program, so this text marks the
		// page as loaded; it changes to "ENROLL" once the program is cancelled.
		waitFor("the program page", () -> "CANCEL PROGRAM".equals(text(part, R.id.addOrRemove)));
		ListView steps = (ListView) part.findViewById(R.id.stepsList);
		assertEquals(3, steps.getAdapter().getCount());

		// Position 1 is zero-based, so this is the second step, shown as "Step 2".
		steps.performItemClick(null, 1, 0);
		// Idling the main looper runs the work the click queued, so the step fragment is in place
		// before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragments.findFragmentByTag("stepDisc").isVisible());
		assertEquals("Step 2", text(part, R.id.stepDiscNumber));
		assertEquals("Walk and jog", text(part, R.id.stepDiscName));
		// Back leaves the step description and returns to the program page, where the description
		// button is.
		part.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		part.findViewById(R.id.onDescClick).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("From brisk walks to an easy 20 minute run.", text(part, R.id.programDiscText));
		part.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		// back on the program page (its steps loaded again): cancelling an exercise program first asks for the
		// weekly exercise count without it
		waitFor("the program page again", () -> "CANCEL PROGRAM".equals(text(part, R.id.addOrRemove)));
		part.findViewById(R.id.addOrRemove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The program page starts ChangeActivity for a result, but it is not run by itself; the
		// test builds it from the captured intent.
		IntentForResult toChange = nextStartedForResult(part);
		assertEquals(ChangeActivity.class.getName(), toChange.intent.getComponent().getClassName());
		ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class, toChange.intent).setup().get();
		((AbstractWheel) change.findViewById(R.id.old_wheel)).setCurrentItem(4 - 3);
		change.findViewById(R.id.home_learn_more_btn).performClick();
		// The save button finishes ChangeActivity once the count is stored, and isFinishing turns
		// true then.
		waitFor("the count saved", change::isFinishing);
		// Robolectric does not carry a result between separately built activities, so the code and
		// intent are handed to the program page here, which lets it go on with the cancel.
		shadowOf(part).receiveResult(toChange.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		waitFor("the program cancelled", () -> "ENROLL".equals(text(part, R.id.addOrRemove)));

		// The server's own record must also show the user with no program.
		assertEquals("not_enrolled", new JSONObject(postJson(Urls.USER_PROGRAM, "{\"username\":\"919814100000\"}")).getString("result_type"));
		assertEquals("", prefs().getMyExerciseProgram());
		boolean told = false;
		// Each row is ORed in, so any one matching message in the group's chat is enough, wherever
		// it sits.
		for (MessageModel row : new DataBase(app).selectGroupChatMessages("9814100"))
			told |= "cancelled the Walk to Run program".equals(row.getBODY());
		assertTrue("the group's chat notes the cancelled program", told);
	}

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
