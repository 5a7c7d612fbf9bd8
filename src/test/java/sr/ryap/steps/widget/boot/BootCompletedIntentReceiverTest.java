package sr.ryap.steps.widget.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;

import com.cynolix.yaye.GeocoderAnswer;
import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.MessageListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.util.Const;
import sr.ryap.steps.util.JsonUtil;
import sr.ryap.steps.util.Util;
import sr.ryap.steps.widget.boot.alaram.manager.AlarmManagerBroadcastReceiver;
import sr.ryap.steps.widget.boot.alaram.manager.TrackLocationAlarmManagerBroadcastReceiver;

/** The day's places (files/sr_time/<day>.json) kept by the tracking and stationary timers. */
@Config(shadows = GeocoderAnswer.class)
public class BootCompletedIntentReceiverTest extends YayeTestCase {

	@Before
	public void noPlaceYet() {
		// Cleared so no place left by an earlier test counts as the current one.
		ReflectionHelpers.setStaticField(UserProfile.class, "instance", null);
		// the manifest's receiver with its timer actions (Robolectric registers no manifest receiver for this build)
		IntentFilter timers = new IntentFilter(Const.DEVICE.START_TIMER_FOR_30_MINUTES);
		timers.addAction(Const.DEVICE.SAVE_RECORD_AFTER_30_MINUTES);
		app.registerReceiver(new BootCompletedIntentReceiver(), timers);
	}

	@Test
	public void timersKeepOnePlacePerStayAndAddTheNext() throws Exception {
		// the user stops at Market Street (MessageReceiver takes the place when still) and the tracking timer fires
		standStillAt("Market Street", 52.370000, 4.890000);
		TrackLocationAlarmManagerBroadcastReceiver.startAlaramManager(app);
		fire(TrackLocationAlarmManagerBroadcastReceiver.class);
		assertEquals(Arrays.asList("Market Street"), places());

		// 10 m further the re-armed timer fires again: the same place
		MessageListActivity.currentLocation = at(52.370090, 4.890000);
		fire(TrackLocationAlarmManagerBroadcastReceiver.class);
		assertEquals(Arrays.asList("Market Street"), places());

		// still at another street, the stationary timer saves it as the next place
		standStillAt("Harbour Road", 52.380000, 4.900000);
		AlarmManagerBroadcastReceiver.startAlaramManager(app);
		fire(AlarmManagerBroadcastReceiver.class);
		assertEquals(Arrays.asList("Market Street", "Harbour Road"), places());
	}

	@Test
	public void bootInANewMonthFilesYesterdaysStepsUnderItsOwnDay() {
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_MONTH);
		// One day back, to find yesterday's weekday.
		now.add(Calendar.DAY_OF_WEEK, -1);
		int yesterday = now.get(Calendar.DAY_OF_WEEK);
		// This never equals today: on the 31st it is 30.
		prefs().setResetDate(today == 31 ? 30 : 31); // last reset late in the month before
		prefs().setStepCount("500", app);

		new BootCompletedIntentReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Booting resets the reset date to today.
		assertEquals(today, prefs().getResetDate());
		SharedPreferences saved = app.getSharedPreferences("YayePrefrences", Context.MODE_PRIVATE);
		// Calendar.SUNDAY to SATURDAY are 1 to 7, hence days[day - 1]. A -1 means no count was
		// saved for that day.
		String[] days = { "sun", "mon", "tue", "wed", "thu", "fri", "sat" };
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
			assertEquals(days[day - 1], day == yesterday ? 500 : -1, saved.getInt(days[day - 1] + "StepCount", -1));
	}

	private void standStillAt(final String street, double lat, double lng) {
		GeocoderAnswer.answer(GeocoderAnswer.address(street));
		MessageListActivity.currentLocation = at(lat, lng);
		// A "Stable" report takes the place where the user stands still.
		Util.getStepLineReport(app, "Stable");
		waitFor("the place", () -> UserProfile.getInstance().getStepTimeLine() != null
				&& street.equals(UserProfile.getInstance().getStepTimeLine().getName()));
	}

	private static Location at(double lat, double lng) {
		Location location = new Location("fused");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/**
	 * Delivers the scheduled alarm of the given timer to it, as the system does, and waits for the report it makes.
	 */
	private void fire(Class<? extends BroadcastReceiver> timer) throws Exception {
		AlarmManager manager = app.getSystemService(AlarmManager.class);
		ShadowAlarmManager alarms = shadowOf(manager);
		// If the timer has several alarms, the last one listed is fired.
		ScheduledAlarm alarm = null;
		for (ScheduledAlarm scheduled : alarms.getScheduledAlarms())
			if (timer.getName().equals(shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName()))
				alarm = scheduled;
		assertNotNull(timer.getSimpleName() + " armed", alarm);
		// Counted first, so only a report made by this firing ends the wait.
		final int before = reportUpdates();
		manager.cancel(alarm.operation); // a one-shot alarm is gone once fired: the timer must re-arm itself
		timer.newInstance().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		waitFor("the day's report", () -> reportUpdates() > before);
	}

	private int reportUpdates() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (Const.WS_RESPONSE_ACTIONS.UPDATE_REPORT_DATA_ACTIVITY.equals(intent.getAction()))
				count++;
		return count;
	}

	/**
	 * Names of the places in today's report file, in order.
	 */
	private List<String> places() {
		List<String> names = new ArrayList<String>();
		for (StepTimeLine place : JsonUtil.readJson(JsonUtil.readJSONFile(app, Util.getReportUUID())).getReportField())
			names.add(place.getName());
		return names;
	}
}
