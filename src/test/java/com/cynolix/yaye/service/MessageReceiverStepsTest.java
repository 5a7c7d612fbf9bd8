package com.cynolix.yaye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.cynolix.yaye.YayeTestCase;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.old.StepDetector;
import sr.ryap.steps.widget.boot.alaram.manager.AlarmManagerBroadcastReceiver;

/** Step counting on the phone's accelerometer (MessageReceiver with StepDetector), the day's count and its upload. */
public class MessageReceiverStepsTest extends YayeTestCase {

	/**
	 * The format of the stored last step date and of STEPS_TABLE's DATE column.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("MM/dd/yyyy");

	private SensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void resetStepState() {
		// Step state lives in singletons and statics, so it is cleared or one test's steps would
		// carry into the next.
		ReflectionHelpers.setStaticField(StepDetector.class, "instance", null);
		ReflectionHelpers.setStaticField(UserProfile.class, "instance", null);
		MessageReceiver.mIncrement = 0;
		MessageReceiver.isFirstTime = false;
		MessageReceiver.isAlaramActivated = false;
		MessageReceiver.flag = false;
		MessageListActivity.currentLocation = null;
	}

	@Test
	public void walkingRaisesTheDaysCountAndAFewJoltsDoNot() {
		// Today's date keeps the stored 20 as today's count instead of closing a day.
		prefs().setLastStepDate(DAY.format(new Date()));
		prefs().setStepCount("20", app);
		startCounting();

		for (int i = 0; i < 8; i++)
			stride(true);
		assertEquals("20 + 8 steps", "28", prefs().getStepCount());
		assertEquals(28, lastStepsBroadcast());

		// standing still after a walk keeps the steps and arms the stationary timer
		stride(false);
		stride(false);
		assertEquals("28", prefs().getStepCount());
		assertTrue(AlarmManagerBroadcastReceiver.isAlaramManager(app));

		// three jolts are counted at once, then taken back when still: no walk is shorter than five steps
		for (int i = 0; i < 3; i++)
			stride(true);
		assertEquals(31, lastStepsBroadcast());
		stride(false);
		stride(false);
		assertEquals("28", prefs().getStepCount());
		assertEquals(28, lastStepsBroadcast());
	}

	@Test
	public void aNewDayStoresYesterdaysCountAndUploadsItOnceTheServerKnowsTheUser() {
		prefs().setCountryCode("91");
		prefs().setMobileNumber("9000000702");
		// A date 24 hours back makes the first step close the stored count as yesterday's.
		String yesterday = DAY.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		prefs().setLastStepDate(yesterday);
		prefs().setStepCount("4321", app);
		startCounting();

		// the first step of the day closes yesterday; the server does not know this phone yet: not synced
		stride(true);
		// Yesterday's row is written off the main thread.
		waitForWorkQueue();
		// Shown as count/SYC_DONE: 4321 steps, not yet synced.
		assertEquals("4321/0", stepsRow(yesterday));
		assertEquals(DAY.format(new Date()), prefs().getLastStepDate());

		// registered, the 10-minute upload sends the row and the server's "Ok" marks it synced
		registerOtherPhone("91", "9000000702");
		// Moves the main looper's clock 10 minutes ahead, to the scheduled upload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitFor("yesterday's steps synced", () -> stepsRow(yesterday).equals("4321/1"));
	}

	private void startCounting() {
		ServiceController<MessageReceiver> service = Robolectric.buildService(MessageReceiver.class).create();
		sensors = (SensorManager) service.get().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the start command, so the service finds it when it registers.
		shadowOf(sensors).addSensor(accelerometer);
		service.startCommand(0, 1);
	}

	/**
	 * One window of StepDetector: the peak of 15 samples before and 15 after is judged on the next one (a step
	 * above 12 m/s2), then a second passes.
	 */
	private void stride(boolean step) {
		// 31 samples: 15 before the peak, the peak and 15 after; with a step, sample 7 reads 15,
		// above 12.
		for (int i = 0; i < 31; i++) {
			float g = step && i == 7 ? 15f : 9.8f;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0f, 0f, g }).build());
		}
		// Over a second passes, so the next window is taken as a new step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	private long lastStepsBroadcast() {
		// -2 means no steps broadcast was seen; no real count can be negative.
		long steps = -2;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ("sr.ryap.steps.service.synch.UPDATE_STEPS_COUNT_SUCESS".equals(intent.getAction()))
				steps = intent.getLongExtra("steps", -2);
		return steps;
	}

	private String stepsRow(String date) {
		try (Cursor row = new DataBase(app).getReadableDatabase().rawQuery("SELECT STEPS_COUNT, SYC_DONE FROM STEPS_TABLE WHERE DATE=?",
				new String[] { date })) {
			// "none" when the day has no row.
			return row.moveToFirst() ? row.getString(0) + "/" + row.getInt(1) : "none";
		}
	}
}
