/*
 * Each call to run schedules a daily repeating wake-up alarm that broadcasts the action WAKE_UP,
 * starting at the next 08:00 local time.
 */
package com.cynolix.yaye.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class FoodAlaramActivity implements Runnable {

	private Context context;

	public FoodAlaramActivity(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		final String alarm = Context.ALARM_SERVICE;

		Calendar calendar = Calendar.getInstance();

		// 24hrs
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If 08:00 today has already passed, for example when run at 09:30, the first trigger
		// moves to the next day.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		AlarmManager am = (AlarmManager) context.getSystemService(alarm);

		Intent intent = new Intent("WAKE_UP");

		// Request code 0 with no flags, so each run yields a matching PendingIntent and the new
		// repeating alarm replaces the earlier one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, sender);
	}

}
