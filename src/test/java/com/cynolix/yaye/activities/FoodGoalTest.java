/*
 * Follows the weekly food goal from the recipe list to the description screen, where "Add to Food
 * Goal" stores it. The stored goal is checked in the prefs, the local table, the group message and
 * the server profile. Next it finds the weekly alarm set at registration and fires its intent
 * through the manifest receivers, which opens the check screen, where "No" clears the goal
 * everywhere. It ends by running FoodAlaramActivity and checking the daily 8:00 alarm it
 * schedules.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.model.MessageModel;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import yayeserver.YayeServer;

/** The weekly food goal: picked from the recipes, then the weekly check that clears it; the groups are told each time. */
public class FoodGoalTest extends YayeTestCase {

	@Test
	public void foodGoalPickedThenClearedAtTheWeeklyCheck() throws Exception {
		registerOtherPhone("91", "9815100001");
		registerUser("91", "9815100000");
		myGroup("9815100", "Cooks", "919815100001");

		FoodListActivity list = Robolectric.buildActivity(FoodListActivity.class).setup().get();
		list.onCloseCoachClick(null);
		ListView foods = (ListView) list.findViewById(R.id.foodList);
		// The recipes load in the background; the adapter is set only once they arrive, and three
		// are expected.
		waitFor("the recipes", () -> foods.getAdapter() != null);
		assertEquals(3, foods.getAdapter().getCount());
		// The second of the three recipes is opened, and it is stored with food id 2, as asserted
		// after adding.
		foods.getAdapter().getView(1, null, foods).performClick();
		FoodDescActivity desc = startedBy(list, FoodDescActivity.class);
		assertEquals("Quinoa Salad", text(desc, R.id.foodHeader));
		assertEquals("Quinoa with cucumber, tomato, lemon and olive oil.", text(desc, R.id.decText));
		assertEquals("Add to Food Goal", text(desc, R.id.add_remove_food_goal));
		desc.findViewById(R.id.add_remove_food_goal).performClick();
		assertEquals(2, prefs().getFoodId());
		assertEquals(1, new DataBase(app).getAddedFoodList().length());
		waitFor("the group told of the new goal",
				() -> YayeServer.sent().toString().contains("new food goal is - Quinoa Salad - 3 times a week"));
		// The server profile must end up with the same food id that the prefs hold.
		waitFor("the goal on the server", () -> "2".equals(new JSONObject(YayeServer.profile("919815100000")).optString("foodId")));

		// the weekly alarm ConfirmCodeActivity set at registration opens the check
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm weekly = null;
		// Every scheduled alarm is scanned for the weekly action; if several match, the last one
		// wins.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if ("com.cynolix.yaye.groupchat.UpdateFoodGoal.weekly".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				weekly = alarm;
		assertNotNull(weekly);
		assertEquals(AlarmManager.INTERVAL_DAY * 7, weekly.getIntervalMs());
		// first as this week ends (weeks run Monday to Sunday)
		Calendar weekEnd = Calendar.getInstance();
		// Adding 100 ms lets a trigger set just before midnight still land on Monday; for example,
		// Sunday 23:59:59.950 becomes Monday 00:00:00.050, where hour, minute and second are all
		// 0.
		weekEnd.setTimeInMillis(weekly.getTriggerAtMs() + 100);
		assertEquals(Calendar.MONDAY, weekEnd.get(Calendar.DAY_OF_WEEK));
		// Each field is non-negative, so a sum of 0 means all three are 0.
		assertEquals(0, weekEnd.get(Calendar.HOUR_OF_DAY) + weekEnd.get(Calendar.MINUTE) + weekEnd.get(Calendar.SECOND));
		assertTrue(weekEnd.getTimeInMillis() - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY * 7);
		// Exactly one manifest receiver must take the weekly intent; it is what opens the check
		// screen below.
		assertEquals(1, deliverToManifestReceivers(shadowOf(weekly.operation).getSavedIntent()));
		FoodListConfirmActivity check = startedBy(desc, FoodListConfirmActivity.class);
		ListView goal = (ListView) check.findViewById(R.id.addedList);
		assertEquals("Quinoa Salad", ((TextView) goal.getAdapter().getView(0, null, goal).findViewById(R.id.foodTittle)).getText().toString());
		// Answering "No" clears the goal: the food id falls back to -1 and the added list empties.
		check.onNoClick(null);
		assertTrue(check.isFinishing());
		assertEquals(-1, prefs().getFoodId());
		assertEquals(0, new DataBase(app).getAddedFoodList().length());
		waitFor("the group told the goal is cleared", () -> YayeServer.sent().toString().contains("just cleared food goal"));
		waitFor("no goal on the server", () -> "0".equals(new JSONObject(YayeServer.profile("919815100000")).optString("foodCount")));
		boolean noted = false;
		for (MessageModel row : new DataBase(app).selectGroupChatMessages("9815100"))
			noted |= "just cleared food goal".equals(row.getBODY());
		assertTrue(noted);

		// FoodAlaramActivity wakes the app every day at 8:00, the next one to come
		new FoodAlaramActivity(app).run();
		// After the run, the next scheduled alarm must be the daily one.
		ScheduledAlarm daily = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals("WAKE_UP", shadowOf(daily.operation).getSavedIntent().getAction());
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis());
		// The trigger falls strictly after now and within one day, i.e. the next 8:00 to come.
		assertTrue(daily.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(daily.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
	}

	/**
	 * Reads a TextView's text as a String.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
