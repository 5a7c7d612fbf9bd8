/*
 * Tests location reminders created by posting an activity from a named place through Preview. The
 * first test checks how the reminder list orders rows, switches one off and deletes one through
 * the long-press action mode, checking the LOCATION_REMINDERS rows each time. The second test
 * checks the prompt when a "Stable" step report arrives near a reminder place, and that a prompt
 * is then kept back. It is kept back within the rest time after a post or prompt, and at a place
 * that is switched off. Locations are fed through the shadow LocationManager, and geocoder answers
 * come from the GeocoderAnswer shadow.
 */
package com.cynolix.yaye.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynolix.yaye.R;
import com.cynolix.yaye.GeocoderAnswer;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.dialog.ConfirmLocation;
import com.cynolix.yaye.groupchat.addactivity.Preview;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import sr.ryap.steps.util.Util;

/**
 * Geocoder lookups return whatever GeocoderAnswer.answer was last given, instead of a real lookup.
 */
@Config(shadows = GeocoderAnswer.class)
public class LocationReminderActivityTest extends YayeTestCase {

	@Test
	public void placePostedFromIsListedSwitchedAndRemoved() throws Exception {
		postFrom("Lake Park", "12.9716", "77.5946");
		postFrom("City Gym", "12.9800", "77.6000");

		LocationReminderActivity reminders = Robolectric.buildActivity(LocationReminderActivity.class).setup().get();
		ListView list = (ListView) reminders.findViewById(R.id.location_reminder_list);
		// The rows are laid out as children so getChildAt can reach them.
		shadowOf(list).populateItems();
		// The later post, City Gym, is listed first.
		assertEquals("City Gym", name(list, 0));
		assertEquals("Lake Park", name(list, 1));
		ToggleButton gymSwitch = (ToggleButton) list.getChildAt(0).findViewById(R.id.type_on_off);
		// A new reminder starts switched on; one click turns only City Gym's SELECTED to 0.
		assertTrue(gymSwitch.isChecked());
		gymSwitch.performClick();
		assertEquals("1", column("SELECTED", "Lake Park"));
		assertEquals("0", column("SELECTED", "City Gym"));

		// long press starts the selection, delete removes the selected place
		list.getChildAt(1).performLongClick();
		// The action mode's title counts the selected rows.
		assertEquals("1 Selected ", ((TextView) reminders.mode.getCustomView()).getText().toString());
		// Runs the delete item as if tapped in the action mode's menu.
		reminders.mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("City Gym", name(list, 0));
		// column returns null once no row has that name, i.e. the place was deleted.
		assertNull(column("NAME", "Lake Park"));
	}

	@Test
	public void beingWithin30mOfAReminderAsksToPost() throws Exception {
		postFrom("Lake Park", "12.9716", "77.5946");
		postFrom("City Gym", "12.9800", "77.6000");
		// City Gym is switched off in the database directly, so only Lake Park can prompt.
		new DataBase(app).Update("UPDATE LOCATION_REMINDERS SET SELECTED=0 WHERE NAME='City Gym'");
		// reminders rest for 8 hours after the post or the last reminder
		assertEquals(0, new DataBase(app).selectLocationReminder().length());
		// Both reminders are backdated 9 hours, 9 × 3,600,000 = 32,400,000 ms, past the 8-hour
		// rest; the assertion just above shows none qualify while freshly posted.
		new DataBase(app).Update("UPDATE LOCATION_REMINDERS SET TIME='" + (System.currentTimeMillis() - 9 * 3600000L) + "'");

		// home keeps the device's location; the step counter reports a stop 20 m from Lake Park
		GeocoderAnswer.answer(GeocoderAnswer.address("Park Road", "Park Road", "Bangalore"));
		// About 0.0001° off Lake Park on each axis, some 15 m, inside the 30 m radius.
		moveTo(12.9717, 77.5947);
		// Home is built so it keeps the device's location for the reminder check.
		Robolectric.buildActivity(MessageListActivity.class).setup();
		// A "Stable" step report is what triggers the check against the reminders.
		Util.getStepLineReport(app, "Stable");
		waitFor("the reminder", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertEquals(ConfirmLocation.class.getName(), asked.getComponent().getClassName());
		assertEquals("Yaye!\nWe see that you're at Lake Park - would you like to post an activity ?", asked.getStringExtra("LOCATION_NAME"));
		// The prompt stamps the reminder's TIME with now, starting a new rest period.
		waitFor("the reminder's time kept", () -> Long.parseLong(column("TIME", "Lake Park")) > System.currentTimeMillis() - 60000);

		// not again within 8 hours, nor at a place switched off
		Util.getStepLineReport(app, "Stable");
		moveTo(12.9800, 77.6000);
		Util.getLocationNotification(app);
		shadowOf(Looper.getMainLooper()).idle();
		// Confirms home picked up the move to City Gym before the next report, so that report is
		// checked at the switched-off place.
		assertEquals(12.98, MessageListActivity.currentLocation.getLatitude(), 1e-9);
		Util.getStepLineReport(app, "Stable");
		// Gives any background check time to post its prompt before the main looper runs and the
		// absence is asserted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// an activity posted at a place chosen on SetLocation
	private void postFrom(String place, String lat, String lng) {
		// No registration happens in this class, so a country code and number are put in the prefs
		// before Preview posts.
		prefs().setCountryCode("91");
		prefs().setMobileNumber("9709000001");
		// nanoTime keeps the ids of two posts from the same place distinct.
		Intent intent = new Intent(app, Preview.class).putExtra("activityId", place + System.nanoTime()).putExtra("activityType", "exercise")
				.putExtra("activity_name", "Walking").putExtra("activity_time", 30).putExtra("ACTIVITY_LOCATION_NAME", place)
				.putExtra("ACTIVITY_LOCATION_LAT", lat).putExtra("ACTIVITY_LOCATION_LNG", lng);
		Robolectric.buildActivity(Preview.class, intent).setup().get().onPostClick(null);
		// Waits for the post's queued work, which stores the reminder, before the next step reads
		// it.
		waitForWorkQueue();
	}

	private void moveTo(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		// The fix becomes the GPS provider's last known location in the shadow LocationManager.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Scans every reminder row and returns the given column of the first row named place, or null
	 * if there is none.
	 */
	private String column(String column, String place) throws Exception {
		JSONArray rows = new DataBase(app).selectAllLocationReminders();
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("NAME").equals(place))
				return rows.getJSONObject(i).getString(column);
		return null;
	}

	private static String name(ListView list, int row) {
		// Works only on laid-out children, so populateItems must have run first.
		return ((TextView) list.getChildAt(row).findViewById(R.id.location_name)).getText().toString();
	}
}
