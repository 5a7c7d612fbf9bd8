/*
 * Handles broadcasts for a step-tracking app. On boot it archives the previous weekday's step
 * count once per day, queues an upload and resets today's step data. On shutdown it saves the
 * current count. On custom timer actions it records the current location, manages the location
 * alarm and runs a background task that merges the current step timeline into today's JSON report
 * file. State is shared through the UserProfile singleton, the preference singleton and
 * SyncService's static fields, and every broadcast ends by starting the message receiver service.
 */
package sr.ryap.steps.widget.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.UpdateSteps;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.foursquare.Location;
import sr.ryap.steps.model.StepData;
import sr.ryap.steps.model.StepsData;
import sr.ryap.steps.model.SyncData;
import sr.ryap.steps.service.synch.SyncService;
import sr.ryap.steps.util.Const;
import sr.ryap.steps.util.JsonUtil;
import sr.ryap.steps.util.Util;
import sr.ryap.steps.util.calculation.Calculation;
import sr.ryap.steps.widget.boot.alaram.manager.TrackLocationAlarmManagerBroadcastReceiver;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	/**
	 * Profile singleton fetched during boot handling; only the boot branch assigns it, and the
	 * other actions read the singleton directly.
	 */
	private UserProfile mProfile;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String receive = intent.getAction();
		if (receive != null) {
			if ("android.intent.action.BOOT_COMPLETED".equals(receive)) {
				Calendar calendar = Calendar.getInstance();
				YayePrefrences pref = YayePrefrences.getInstance(context);
				// currentday is the day of the month; the calendar is then moved back one day and
				// its DAY_OF_WEEK is read (1 is Sunday, 7 is Saturday), so a boot on a Tuesday
				// gives previous_day 2, the Monday branch.
				int currentday = calendar.get(Calendar.DAY_OF_MONTH);
				calendar.add(Calendar.DAY_OF_WEEK, -1);
				int previous_day = calendar.get(Calendar.DAY_OF_WEEK);
				mProfile = UserProfile.getInstance();
				int oldday = pref.getResetDate();
				// The stored reset date limits the archive to once per day, but only the day of
				// the month is compared, so a boot on the 5th is skipped if the last reset was on
				// the 5th of an earlier month.
				if (currentday != oldday) {
					pref.setResetDate(currentday);
					// Each weekday branch is guarded by its own flag, so that weekday's count is
					// archived at most once until the Sunday branch clears all the flags.
					if (previous_day == 2) {
						if (!pref.isMonStep()) {
							// Integer.parseInt throws NumberFormatException if the stored step
							// count is not numeric, and nothing in onReceive catches it.
							pref.setMonStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							// The upload is queued before the steps data is reset.
							queue.execute(steps);
							pref.setMonStep(true);
							mProfile = UserProfile.getInstance();
							// Today's steps data is replaced by a reset copy, the separate step
							// counter preference is set to -1, and listeners receive the reset
							// value of today's count.
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);
						}
					} else if (previous_day == 3) {
						if (!pref.isTueStep()) {
							pref.setTueStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							queue.execute(steps);
							pref.setTueStepCount(Integer.parseInt(pref
									.getStepCount()));
							pref.setTueStep(true);
							mProfile = UserProfile.getInstance();
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);
						}
					} else if (previous_day == 4) {
						if (!pref.isWedStep()) {
							pref.setWedStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							queue.execute(steps);
							pref.setWedStepCount(Integer.parseInt(pref
									.getStepCount()));
							pref.setWedStep(true);
							mProfile = UserProfile.getInstance();
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);
						}
					} else if (previous_day == 5) {
						if (!pref.isThuStep()) {
							pref.setThusStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							queue.execute(steps);
							pref.setThusStepCount(Integer.parseInt(pref
									.getStepCount()));
							pref.setThuStep(true);
							mProfile = UserProfile.getInstance();
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);
						}
					} else if (previous_day == 6) {
						if (!pref.isFriStep()) {
							pref.setFriStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							queue.execute(steps);
							pref.setFriStepCount(Integer.parseInt(pref
									.getStepCount()));
							pref.setFriStep(true);
							mProfile = UserProfile.getInstance();
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);
						}
					} else if (previous_day == 7) {
						if (!pref.isSatStep()) {
							pref.setSatStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							queue.execute(steps);
							pref.setSatStepCount(Integer.parseInt(pref
									.getStepCount()));
							pref.setSatStep(true);
							mProfile = UserProfile.getInstance();
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);
						}
					} else if (previous_day == 1) {
						// In the Sunday branch, the count is archived like the other days, then
						// every weekday flag is cleared.
						if (!pref.isSunStep()) {
							pref.setSunStepCount(Integer.parseInt(pref
									.getStepCount()));
							UpdateSteps steps = new UpdateSteps(context);
							WorkQueue queue = WorkQueue.getInstance();
							queue.execute(steps);
							pref.setSunStepCount(Integer.parseInt(pref
									.getStepCount()));
							pref.setSunStep(true);
							mProfile = UserProfile.getInstance();
							StepsData stepsData = Util
									.resetStepsDataPreference(context);
							pref.setSamsungStepCount(-1);
							mProfile.setStepsData(stepsData);
							Util.upDateStepBroadCast(mProfile.getStepsData().today,
									false, context);

							/**
							 * when we get sunday we are reset all day's
							 * [mon-sun] boolean data
							 * 
							 */

							pref.setSatStep(false);
							pref.setFriStep(false);
							pref.setThuStep(false);
							pref.setWedStep(false);
							pref.setTueStep(false);
							pref.setMonStep(false);
							// The Sunday flag is cleared right after being set at the top of this
							// branch, so the daily reset date is the only guard against repeating
							// the Sunday archive.
							pref.setSunStep(false);
						}
					}
				}

			} else if ("android.intent.action.BATTERY_OKAY".equals(receive)) {

			} else if ("android.intent.action.ACTION_SHUTDOWN".equals(receive)) {
				// On shutdown the current count is stored as a long for use after restart;
				// parseLong throws if the stored count is not numeric.
				YayePrefrences pref = YayePrefrences.getInstance(context);
				pref.setSamsungStepCountRestart(Long.parseLong(pref
						.getStepCount()));
			} else if ("sr.ryap.steps.widget.boot.START_TIMER_FOR_30_MINUTES"
					.equals(receive)) {
				Util.getLocationNotification(context);
				Location loc = new Location();
				// The location comes from a static field on another activity; if it is null, or no
				// timeline exists, no point is recorded but the alarm and report steps still run.
				android.location.Location l = MessageListActivity.currentLocation;
				StepTimeLine stepTimeLine = UserProfile.getInstance()
						.getStepTimeLine();

				if (stepTimeLine != null && l != null) {
					loc.setLat(l.getLatitude());
					loc.setLng(l.getLongitude());
					// The new point is appended to the timeline's track, and the timeline is
					// stored back through the profile with the context.
					stepTimeLine.getTrackLocation().add(loc);
					UserProfile.getInstance().setStepTimeLine(context,
							stepTimeLine);
				}

				// restart the location tracking alarm
				if (TrackLocationAlarmManagerBroadcastReceiver
						.isAlaramManager(context)) {
					TrackLocationAlarmManagerBroadcastReceiver
							.stopAlaramManager(context);
				}
				TrackLocationAlarmManagerBroadcastReceiver
						.startAlaramManager(context);

				// Running mode makes the task compare the last two tracked points before updating
				// the report.
				CreateReportAsynch reportAsynch = new CreateReportAsynch(
						context, true);
				reportAsynch.execute();
			} else if ("sr.ryap.steps.widget.boot.STOP_TIMER_INBETWEEN_30_MINUTES"
					.equals(receive)) {
				// The stop action only cancels the alarm and leaves the report untouched.
				if (TrackLocationAlarmManagerBroadcastReceiver
						.isAlaramManager(context)) {
					TrackLocationAlarmManagerBroadcastReceiver
							.stopAlaramManager(context);
				}

			} else if ("sr.ryap.steps.widget.boot.SAVE_RECORD_AFTER_30_MINUTES"
					.equals(receive)) {
				// Clears the service's alarm flag, then writes the report in non-running mode,
				// which extends or appends the timeline without a distance check.
				SyncService.isAlaramActivated = false;
				// a asynch task for creating report object
				CreateReportAsynch reportAsynch = new CreateReportAsynch(
						context, false);
				reportAsynch.execute();

			} else if ("sr.ryap.steps.widget.boot.UPDATE_DATA_TO_DATA_BASE"
					.equals(receive)) {

				// The sender chooses the mode through the isRunning extra, which defaults to
				// false.
				boolean isRunning = intent.getBooleanExtra("isRunning", false);
				CreateReportAsynch reportAsynch = new CreateReportAsynch(
						context, isRunning);
				reportAsynch.execute();
			}
		}

		/*
		 * Every received broadcast makes sure our message receiver service is started
		 */
		Intent service = new Intent(context, MessageReceiver.class);
		// Reached for every broadcast, including a null or unknown action.
		context.startService(service);

	}

	/**
	 * Uses the file <report dir>/<report_uuid>.json; if it is absent, savevalue first rolls the
	 * seven-day sync history and Util.CreateReport builds the report; otherwise the existing JSON
	 * is read and parsed.
	 */
	public Report CreateAndRead(Context context, String report_uuid) {
		Report mReport = null;
		File file = new File(JsonUtil.getReportDir(context), report_uuid
				+ ".json");
		if (!file.exists()) {
			// Create report and store data into it
			savevalue(report_uuid, context);
			mReport = Util.CreateReport(context, report_uuid);
		} else {
			// read the existing file for updating record
			String json = JsonUtil.readJSONFile(context, report_uuid);
			mReport = JsonUtil.readJson(json);
		}
		return mReport;
	}

	/**
	 * Copies the live step count from SyncService.mSteps into the profile's steps data and saves
	 * it; does nothing when the profile has no steps data.
	 */
	public void updateSharePreferenceData(Context context) {
		UserProfile mProfile = UserProfile.getInstance();
		if (mProfile.getStepsData() != null) {
			mProfile.getStepsData().today = SyncService.mSteps;
			Util.saveStepsDataPreference(context, mProfile.getStepsData());

		}
	}

	/**
	 * Called only when today's report file does not yet exist. compareDate returns 3 when no date
	 * is stored yet, and a new history starts with one zero-step entry keyed by report_uuid. It
	 * returns 2 when a date is stored, and the previous day is closed out.
	 */
	private void savevalue(String report_uuid, Context context) {
		// A result of -1, meaning no steps data, matches neither branch, so nothing is saved or
		// broadcast.
		int val = compareDate(report_uuid);
		if (val == 3) {
			SyncData syncData = new SyncData();
			syncData.getSynch().add(new StepData(report_uuid, 0 + ""));

			String j = Util.writeJSONFile(context, syncData);
			UserProfile.getInstance().getStepsData().todayDate = report_uuid;
			UserProfile.getInstance().getStepsData().syncData = j;

			Util.saveStepsDataPreference(context, UserProfile.getInstance()
					.getStepsData());
		} else if (val == 2) {

			Gson gson = new Gson();
			// The stored sync history is kept as JSON text in the profile and parsed back with
			// Gson.
			SyncData syncData = gson.fromJson(UserProfile.getInstance()
					.getStepsData().syncData, SyncData.class);

			int size = syncData.getSynch().size();
			// An empty history writes nothing and leaves todayDate as it is, though the seven-day
			// broadcast below is still sent.
			if (size > 0) {
				String date = syncData.getSynch().get(size - 1).getDate();

				String pDate = Util.getPreviousDate();

				// If the last entry is dated yesterday, its count is overwritten with today's
				// count; for example, an entry of "1200" becomes "1500" when today is 1500.
				// Otherwise a new entry keyed by the stored todayDate is appended.
				if (date.equalsIgnoreCase(pDate)) {
					// date will be update
					syncData
							.getSynch()
							.get(size - 1)
							.setNoOfSteps(
									"" + UserProfile.getInstance().getStepsData().today);
				} else {
					syncData
							.getSynch()
							.add(
									new StepData(UserProfile.getInstance().getStepsData().todayDate,
											""
													+ UserProfile
															.getInstance()
															.getStepsData().today));
				}

				String j = Util.writeJSONFile(context, syncData);

				// Rolls the day forward: todayDate becomes the current report UUID, the count
				// resets to 0, and the updated history and steps data are saved.
				UserProfile.getInstance().getStepsData().todayDate = Util
						.getReportUUID();
				UserProfile.getInstance().getStepsData().syncData = j;
				UserProfile.getInstance().getStepsData().today = 0;

				Util.saveStepsDataPreference(context, UserProfile
						.getInstance().getStepsData());

			}
			// Sent on every pass through the stored-date branch, even when the history was empty.
			context
					.sendBroadcast(new Intent()
							.setAction("sr.ryap.steps.service.synch.UPDATE_SEVEN_DAY_DATA"));
		}
	}

	/**
	 * The date argument is not consulted. The result is -1 with no steps data, 2 when todayDate is
	 * non-empty and 3 when it is empty.
	 */
	public int compareDate(String date) {
		int flag = -1;
		StepsData stepData = UserProfile.getInstance().getStepsData();
		if (stepData != null) {
			String d = stepData.todayDate;
			if (d.length() > 0) {
				flag = 2;
			} else {
				flag = 3;
			}
		}
		return flag;
	}

	/**
	 * Background task that updates today's report file from the profile's current step timeline.
	 */
	class CreateReportAsynch extends AsyncTask<Void, Void, Void> {

		private Context context;

		/** The is running true. */
		private boolean isRunning;

		private String report_uuid;

		/**
		 * Creates the task for today's report.
		 * 
		 * @param mcontext
		 * @param isRunningTrue
		 */
		public CreateReportAsynch(final Context mcontext,
				final boolean isRunningTrue) {
			context = mcontext;
			isRunning = isRunningTrue;

			// The report UUID is fixed when the task is created, not when it runs.
			report_uuid = Util.getReportUUID();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// Saving the live count first means savevalue sees the latest count if it has to roll
			// the day.
			updateSharePreferenceData(context);

			try {
				Report mReport = CreateAndRead(context, report_uuid);
				if (mReport != null) {
					StepTimeLine stepTimeLine = UserProfile.getInstance()
							.getStepTimeLine();

					// In running mode the update depends on how far the last two tracked points
					// are apart; with fewer than two points, the alarm is started and nothing is
					// written.
					if (isRunning) {
						double mDistance;
						List<Location> loc = stepTimeLine.getTrackLocation();
						int size = loc.size();
						if (size > 1) {
							Log
									.v(
											"Boot Completed Intent Reciever",
											loc.size()
													+ " :  size");
							// Measure two footstep location
							mDistance = Calculation.distanceBetweenCoordinate(
									loc.get(size - 1).getLat(), loc.get(
											size - 1).getLng(), loc.get(
											size - 2).getLat(), loc.get(
											size - 2).getLng(), "K");
							// A NaN or infinite distance is treated as 0, so it takes the
							// stationary branch below.
							if (Double.isNaN(mDistance)
									|| Double.isInfinite(mDistance))
								mDistance = 0;
							Log
									.v(
											"Boot Completed Intent Reciever",
											mDistance
													+ " :  distance");

							if ((mDistance >= 0) && (mDistance <= 0.03)) {
								// two location size difference is less than 30
								// meter,
								// Update Location
								// and StepDataLine endTime
								int index = mReport.getReportField().size();
								if (index > 0) {
									// A timeline with the same name as the report's last entry
									// extends that entry's end time instead of adding a duplicate
									// entry.
									if (stepTimeLine.getName().equals(
											mReport.getReportField().get(
													index - 1).getName())) {
										mReport
												.getReportField()
												.get(index - 1)
												.setEndTime(
														Util
																.currentDateAsString());
									} else {
										// A new timeline gets the current time as its end time
										// before it is appended.
										stepTimeLine
												.setEndTime(Util
														.currentDateAsString());
										mReport.addReportField(stepTimeLine);

									}
									JsonUtil.writeJSONFile(context, report_uuid
											+ ".json", mReport);
								} else {
									mReport.addReportField(stepTimeLine);
									JsonUtil.writeJSONFile(context, report_uuid
											+ ".json", mReport);
								}
							} else {
								// Add location to step list
								int index = mReport.getReportField().size();
								if (index > 0) {
									if (stepTimeLine.getName().equals(
											mReport.getReportField().get(
													index - 1).getName())) {
										mReport
												.getReportField()
												.get(index - 1)
												.setEndTime(
														Util
																.currentDateAsString());
									} else {
										// In the moving branch a "Walking" step line report is
										// requested and the timeline is appended without setting
										// its end time.
										Util.getStepLineReport(context,
												"Walking");
										mReport.addReportField(stepTimeLine);
									}
									JsonUtil.writeJSONFile(context, report_uuid
											+ ".json", mReport);
								} else {
									Util.getStepLineReport(context, "Walking");
									mReport.addReportField(stepTimeLine);

									JsonUtil.writeJSONFile(context, report_uuid
											+ ".json", mReport);
								}

							}
						} else {
							TrackLocationAlarmManagerBroadcastReceiver
									.startAlaramManager(context);
						}

					} else {
						// add data to
						// list to file
						int index = mReport.getReportField().size();
						// In non-running mode the last entry is extended if the names match;
						// otherwise the timeline is stamped with an end time and appended, even
						// into an empty report.
						if (index > 0) {
							if (stepTimeLine.getName().equals(
									mReport.getReportField().get(index - 1)
											.getName())) {
								mReport
										.getReportField()
										.get(index - 1)
										.setEndTime(
												Util.currentDateAsString());
							} else {
								stepTimeLine.setEndTime(Util
										.currentDateAsString());
								mReport.addReportField(stepTimeLine);
							}
							JsonUtil.writeJSONFile(context, report_uuid
									+ ".json", mReport);
						} else {
							stepTimeLine.setEndTime(Util
									.currentDateAsString());
							mReport.addReportField(stepTimeLine);

							JsonUtil.writeJSONFile(context, report_uuid
									+ ".json", mReport);
						}

					}
				}
				// Sent even when no report was loaded; skipped if any step above throws.
				context.sendBroadcast(new Intent().setAction(Const.WS_RESPONSE_ACTIONS.UPDATE_REPORT_DATA_ACTIVITY));

			} catch (Exception e) {
				// Any exception, including one from a missing timeline, ends the task after
				// printing the stack trace.
				e.printStackTrace();
			}

			return null;
		}
	}
}
