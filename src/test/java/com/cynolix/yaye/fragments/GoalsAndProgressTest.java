/*
 * Builds a week of activity on the test server, plus today's steps for the user and a friend and a
 * two-member group. It then checks the numbers shown on two screens: the Goals screen and the
 * group chat's progress tab. Server state is created through the app's endpoints and through
 * SubmitProfile and UpdateSteps, run directly, before either screen is opened. The expected
 * fractions are worked out from these inputs in the comments below.
 */
package com.cynolix.yaye.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.GoalsActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.xmpp.SubmitProfile;
import com.cynolix.yaye.xmpp.UpdateSteps;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The week's goals as the server counts them: the Goals screen, and a group's progress tab. */
public class GoalsAndProgressTest extends YayeTestCase {

	@Test
	public void goalsScreenAndGroupProgressShowTheServersCounts() throws Exception {
		String me = "919813100000", friend = "919813100001";
		registerOtherPhone("91", "9813100001");
		registerUser("91", "9813100000");
		myGroup("9813100", "Rowers", friend);
		// my goals (4 exercises, 2 foods a week), then a program that sets 3 exercises; this week one run and one meal
		prefs().setActivityCount(4);
		prefs().setFoodCount(2);
		// run is called on this thread, so the goals reach the server before the program
		// enrollment.
		new SubmitProfile(app).run();
		// Program 11 sets 3 exercises a week, and the exercise count is checked against 3 instead
		// of the user's own 4.
		postJson(Urls.ENROLL_PROGRAM, "{\"username\":\"" + me + "\",\"program_id\":\"11\"}");
		postMultipart(Urls.ACTIVITY_UPLOAD, "data", "{\"activityId\":\"9813100a\",\"userName\":\"" + me + "\",\"activityType\":\"Running\",\"time_spent\":\"30\"}");
		postMultipart(Urls.ACTIVITY_UPLOAD, "data", "{\"activityId\":\"9813100b\",\"userName\":\"" + me + "\",\"activityType\":\"food\"}");
		// steps today: mine counted by this phone and sent by UpdateSteps, the friend's by his phone
		prefs().setStepCount("2500", app);
		new UpdateSteps(app).run();
		// Today's date in MM/dd/yyyy, the format used in the friend's step record.
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		postJson(Urls.REGISTER, "{\"type\":\"sycSteps\",\"username\":\"" + friend + "\",\"data\":[{\"DATE\":\"" + today + "\",\"STEPS_COUNT\":4000}]}");

		GoalsActivity goals = Robolectric.buildActivity(GoalsActivity.class).setup().get();
		View program = goals.findViewById(R.id.exerciseProgram);
		waitFor("the goals", () -> program.getVisibility() == View.VISIBLE);
		// One run of the program's 3 exercises, one meal of the 2 food goals, and together 2 done
		// out of 3 + 2 = 5.
		assertEquals("1/3", text(goals, R.id.exercise_text));
		assertEquals("1/2", text(goals, R.id.food_text));
		assertEquals("2/5", text(goals, R.id.goal_text));
		assertEquals("Walk to Run", text(goals, R.id.exerciseProgramTittle));
		assertEquals("ON STEP 1", text(goals, R.id.stepNumberExercise));
		assertEquals(View.GONE, goals.findViewById(R.id.foodProgram).getVisibility());

		// The fragment container is held in a static field; clearing it makes the chat screen
		// build a fresh one instead of reusing one left over from an earlier test.
		ReflectionHelpers.setStaticField(ProgressFragmentContainer.class, "progressFragmentContainer", null);
		Intent open = new Intent(app, GroupChatScreenActivity.class).putExtra("grpupid", "9813100").putExtra("groupName", "Rowers");
		GroupChatScreenActivity chat = Robolectric.buildActivity(GroupChatScreenActivity.class, open).setup().get();
		chat.findViewById(R.id.tab_progress).performClick();
		// The progress load counts as done once the locally stored group row gains user_data.
		waitFor("the group's progress", () -> new DataBase(app).selectGroupInfo("9813100").has("user_data"));
		JSONObject stored = new DataBase(app).selectGroupInfo("9813100");
		// yaye_steps is the sum of both members' steps, 2500 + 4000 = 6500, and dog_steps holds
		// 4000, the friend's count.
		assertEquals("6500", stored.getString("yaye_steps"));
		assertEquals("4000", stored.getString("dog_steps"));
		assertEquals("2/5", text(chat, R.id.individual_goal_progress_text));
		// 30 minutes of running, formatted through the app's own Util.getTime, so the test follows
		// the app's time format.
		assertEquals(Util.getTime(30), text(chat, R.id.individualTime));
		assertEquals("2500", text(chat, R.id.individual_steps));

		chat.findViewById(R.id.goals_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("WEEKLY GOALS", text(chat, R.id.progressHeader));
		assertEquals("2/5", text(chat, R.id.totalGoals));
		// Back leaves the goals detail for the progress tab before the steps detail is opened.
		chat.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.steps_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView members = (ListView) chat.findViewById(R.id.dataList);
		assertEquals("STEPS TODAY", text(chat, R.id.progressHeader));
		// Row 0 is the user with 2500 steps and row 1 is the friend with 4000.
		assertEquals("2500", ((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.rightText)).getText().toString());
		assertEquals("4000", ((TextView) members.getAdapter().getView(1, null, members).findViewById(R.id.rightText)).getText().toString());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
