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

	private static PendingIntent getPendingIntent(Context context, int flags) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		return PendingIntent.getBroadcast(context,
				Const.ALARAM_MANAGER.UNIQUE_ID, intent, flags);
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
