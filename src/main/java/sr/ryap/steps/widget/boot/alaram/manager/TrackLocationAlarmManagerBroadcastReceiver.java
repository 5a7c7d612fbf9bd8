package sr.ryap.steps.widget.boot.alaram.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sr.ryap.steps.util.Const;
import sr.ryap.steps.widget.boot.BootCompletedIntentReceiver;

/**
 * Location tracking timer: armed while the user moves; when it fires,
 * BootCompletedIntentReceiver takes a location sample and updates the day's
 * report.
 */
public class TrackLocationAlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent(context,
				BootCompletedIntentReceiver.class)
				.setAction(Const.DEVICE.START_TIMER_FOR_30_MINUTES));
	}

	private static PendingIntent getPendingIntent(Context context, int flags) {
		Intent intent = new Intent(context, TrackLocationAlarmManagerBroadcastReceiver.class);
		return PendingIntent.getBroadcast(context,
				Const.ALARAM_MANAGER.TRACK_UNIQUE_ID, intent, flags);
	}

	public static void startAlaramManager(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ Const.ALARAM_MANAGER.DELAY_MINUTE * 60 * 1000,
				getPendingIntent(context, 0));
	}

	public static void stopAlaramManager(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getPendingIntent(context, 0);
		am.cancel(pi);
		pi.cancel();
	}

	public static boolean isAlaramManager(Context context) {
		return getPendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
	}
}
