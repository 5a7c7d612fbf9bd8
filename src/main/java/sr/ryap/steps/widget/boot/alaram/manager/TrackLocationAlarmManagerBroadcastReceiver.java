/*
 * Same single-shot timer as the stationary one, run through AlarmManagerBroadcastReceiver's
 * helpers. It is keyed by its own class and TRACK_UNIQUE_ID, so the two timers can be armed and
 * cancelled independently.
 */
package sr.ryap.steps.widget.boot.alaram.manager;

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
		// Only forwards the broadcast. The work runs in BootCompletedIntentReceiver under the
		// START_TIMER_FOR_30_MINUTES action, which tells it apart from the stationary timer's
		// broadcast.
		context.sendBroadcast(new Intent(context,
				BootCompletedIntentReceiver.class)
				.setAction(Const.DEVICE.START_TIMER_FOR_30_MINUTES));
	}

	public static void startAlaramManager(Context context) {
		AlarmManagerBroadcastReceiver.start(context, TrackLocationAlarmManagerBroadcastReceiver.class,
				Const.ALARAM_MANAGER.TRACK_UNIQUE_ID);
	}

	public static void stopAlaramManager(Context context) {
		AlarmManagerBroadcastReceiver.stop(context, TrackLocationAlarmManagerBroadcastReceiver.class,
				Const.ALARAM_MANAGER.TRACK_UNIQUE_ID);
	}

	public static boolean isAlaramManager(Context context) {
		// Returns null before any start and after stop.
		return AlarmManagerBroadcastReceiver.getPendingIntent(context, TrackLocationAlarmManagerBroadcastReceiver.class,
				Const.ALARAM_MANAGER.TRACK_UNIQUE_ID, PendingIntent.FLAG_NO_CREATE) != null;
	}
}
