/*
 * The static helpers, also used by the location tracking timer, key each alarm by receiver class
 * and request id. start arms a single broadcast with AlarmManager, stop cancels it, and
 * isAlaramManager tests whether its PendingIntent exists.
 */
package sr.ryap.steps.widget.boot.alaram.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sr.ryap.steps.util.Const;
import sr.ryap.steps.widget.boot.BootCompletedIntentReceiver;

/**
 * Stationary timer: armed when the user stops moving; when it fires,
 * BootCompletedIntentReceiver saves the current place to the day's report.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent(context,
				BootCompletedIntentReceiver.class)
				.setAction(Const.DEVICE.SAVE_RECORD_AFTER_30_MINUTES));
	}

	public static void startAlaramManager(Context context) {
		start(context, AlarmManagerBroadcastReceiver.class, Const.ALARAM_MANAGER.UNIQUE_ID);
	}

	public static void stopAlaramManager(Context context) {
		stop(context, AlarmManagerBroadcastReceiver.class, Const.ALARAM_MANAGER.UNIQUE_ID);
	}

	public static boolean isAlaramManager(Context context) {
		// FLAG_NO_CREATE returns null instead of making a PendingIntent, so this check never
		// creates one itself.
		return getPendingIntent(context, AlarmManagerBroadcastReceiver.class, Const.ALARAM_MANAGER.UNIQUE_ID,
				PendingIntent.FLAG_NO_CREATE) != null;
	}

	// the timers' alarm: the given receiver, once, DELAY_MINUTE after it is started

	static PendingIntent getPendingIntent(Context context, Class<?> receiver, int id, int flags) {
		Intent intent = new Intent(context, receiver);
		return PendingIntent.getBroadcast(context, id, intent, flags);
	}

	static void start(Context context, Class<?> receiver, int id) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. The time is now plus DELAY_MINUTE minutes, at 60,000 ms per
		// minute. Starting again with the same class and id reuses the PendingIntent and replaces
		// the earlier alarm.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ Const.ALARAM_MANAGER.DELAY_MINUTE * 60 * 1000,
				getPendingIntent(context, receiver, id, 0));
	}

	static void stop(Context context, Class<?> receiver, int id) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getPendingIntent(context, receiver, id, 0);
		am.cancel(pi);
		// Cancelling the PendingIntent as well removes it, so isAlaramManager reports false
		// afterwards.
		pi.cancel();
	}
}
