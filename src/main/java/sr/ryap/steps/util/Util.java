/*
 * Static helpers for a step-tracking app: dp conversion, soft keyboard control, random ids, date
 * and time strings, report creation, and broadcasts that other components receive. The daily step
 * data lives in the "sr_steps_data" shared preferences under the keys "today", "syncData" and
 * "todayDate", which the load, reset and save methods must all use alike. The largest path is
 * getStepLineReport. On a background thread it reads the static
 * MessageListActivity.currentLocation, checks saved location reminders within 30 metres, names the
 * place with Geocoder and stores a stationary StepTimeLine through UserProfile. If any of that
 * throws, it rebuilds the entry and tries naming it over HTTP instead.
 */
package sr.ryap.steps.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.dialog.ConfirmLocation;
import com.cynolix.yaye.location.LocationActivity;
import com.cynolix.yaye.service.MessageReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.model.StepsData;
import sr.ryap.steps.widget.boot.Report;
import sr.ryap.steps.widget.boot.StepTimeLine;

public class Util {
	/**
	 * The float result is truncated toward zero, e.g. 10dp at density 1.5 gives 15 and 3dp at
	 * density 1.5 gives 4.5, which becomes 4.
	 */
	public static int dpToPx(Resources r, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a view attached to a window; flag 0 adds no extra
		// conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void openKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED treats the keyboard as opened by the user, so it stays up until it is hidden
		// explicitly.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static String getUUID() {
		// Random UUID text of 36 characters; getStepLineReport uses it as the timeline entry id.
		return UUID.randomUUID().toString();
	}

	public static StepsData loadStepsDataPreference(Context activity) {
		StepsData stepsData = null;
		stepsData = new StepsData();
		// Mode 0 is MODE_PRIVATE. Missing keys fall back to 0 and empty strings, so a fresh
		// install gives today = 0.
		SharedPreferences pref = activity.getSharedPreferences(
				"sr_steps_data", 0);
		stepsData.today = pref.getLong("today", 0);
		stepsData.syncData = pref.getString("syncData", "");
		stepsData.todayDate = pref.getString("todayDate", "");
		return stepsData;
	}

	public static StepsData resetStepsDataPreference(Context activity) {
		StepsData stepsData = null;
		stepsData = new StepsData();
		SharedPreferences pref = activity.getSharedPreferences(
				"sr_steps_data", 0);
		// Only "today" is cleared, and commit writes it before returning; syncData and todayDate
		// are read back unchanged.
		pref.edit().putLong("today", 0).commit();
		stepsData.today = 0;
		stepsData.syncData = pref.getString("syncData", "");
		stepsData.todayDate = pref.getString("todayDate", "");
		// The static MessageReceiver.mSteps is set to -1 together with clearing the stored count.
		MessageReceiver.mSteps = -1;
		return stepsData;
	}

	public static void saveStepsDataPreference(Context context, StepsData sd) {
		SharedPreferences pref = context.getSharedPreferences("sr_steps_data",
				0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("today", sd.today);
		editor.putString("syncData", sd.syncData);
		editor.putString("todayDate", sd.todayDate);
		// All three keys are written together, synchronously on the calling thread.
		editor.commit();
	}

	public static void upDateStepBroadCast(long steps, boolean isRunning,
			Context context) {

		// Implicit broadcast carrying the extras "steps" and "isRunning"; every receiver
		// registered for this action gets it.
		Intent resp_intent = new Intent();
		resp_intent.putExtra("steps", steps);
		resp_intent.putExtra("isRunning", isRunning);
		resp_intent
				.setAction("sr.ryap.steps.service.synch.UPDATE_STEPS_COUNT_SUCESS");
		context.sendBroadcast(resp_intent);
	}

	public static void sendNotificationBroadCast(boolean isRunning,
			Context context) {

		// Same pattern, carrying only the running flag.
		Intent resp_intent = new Intent();
		resp_intent.putExtra("isRunning", isRunning);
		resp_intent
				.setAction("sr.ryap.steps.widget.boot.UPDATE_DATA_TO_DATA_BASE");
		context.sendBroadcast(resp_intent);
	}

	/**
	 * Method to get todays date
	 */
	public static String todayDate() {
		// Local date as a four-digit year, month and day joined by hyphens.
		Time time = new Time();
		time.setToNow();
		return time.format("%Y-%m-%d");
	}

	/**
	 * Method to get current time
	 */
	public static String currentDateAsString() {
		// 12-hour clock in the default zone, e.g. 14:05 gives "02:05 PM" (the marker text follows
		// the default locale).
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		return dateFormat.format(new Date());
	}

	public static String parseReportTime(String date) {
		String time = "NA";
		// Input of two characters or fewer returns "NA". Longer input must hold the hour at
		// indexes 11-12 and the minute at 14-15, as in "yyyy-MM-dd HH:mm". Shorter text throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		if (date.length() > 2) {

			String time_unparse = date.substring(11, 16);
			String hour = date.substring(11, 13);
			String minu = date.substring(14, 16);
			int hr = Integer.parseInt(hour);
			int min = Integer.parseInt(minu);

			time = getTime(hr, min);

		}
		return time;
	}

	private static String getTime(int hour, int minute) {

		String time = "";

		// 24-hour to 12-hour conversion: hour 9 gives "09:mm AM", 12 gives "12:mm PM", 15 gives
		// "03:mm PM", and 0 stays "00:mm AM".
		if (hour < 12) {
			time = pad(hour) + ":" + pad(minute) + " AM";
		} else if (hour == 12) {
			time = pad(hour) + ":" + pad(minute) + " PM";
		} else {
			time = pad(hour - 12) + ":" + pad(minute) + " PM";
		}

		return time;
	}

	private static String pad(int n) {
		// Pads to two digits, e.g. 5 becomes "05" and 10 stays "10".
		if (n < 10)
			return "0" + n;
		return "" + n;
	}

	public static Report CreateReport(Context context, String report_uuid) {

		// The report is stamped with today's date and the current 12-hour time, then written to
		// "<uuid>.json" through JsonUtil before the same object is returned.
		Report report = new Report();
		report.setReportUUID(report_uuid);
		report.setReport_date(todayDate());
		report.setReport_create_time(currentDateAsString());

		JsonUtil.writeJSONFile(context, report_uuid + ".json", report);

		return report;
	}

	public static String getReportUUID() {
		Time time = new Time();
		time.setToNow();
		// Compact year-month-day digits, so there is one report id per calendar day; it is the
		// same format as TodayDate.
		return time.format("%Y%m%d");
	}

	public static <T> String writeJSONFile(Context context, T json_obj) {

		// Only serializes with Gson and returns the JSON text; nothing is written out.
		Gson gson = new Gson();
		String o_str = gson.toJson(json_obj);

		return o_str;
	}

	public static Location getLocation(Context context) {

		// Acquire a reference to the system Location Manager
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Delegates to LocationActivity.setup with the system LocationManager; the Location
		// returned is decided there.
		return new LocationActivity(context).setup(locMan, context);

	}

	public static void getStepLineReport(final Context context,
			final String name) {
		// Runs on a new thread because it does database queries and blocking geocoding and network
		// I/O. The caller returns at once and gets no result.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				StepTimeLine stepTimeLine;
				Location l;
				double lat = 0.0;
				double lng = 0.0;
				String locationName = "";
				DataBase base = new DataBase(context);
				try {
					// The broadcast does not wait for a fix, so this run reads whatever
					// currentLocation holds at that moment.
					getLocationNotification(context);
					String time = currentDateAsString();
					// For "Walking", lat stays 0.0, and that skips the whole timeline branch
					// below.
					if ("Walking".equals(name)) {
						lat = 0.0;
						lng = 0.0;
					} else {
						l = MessageListActivity.currentLocation;
						// With no fix yet, it asks once more and re-reads; l can still be null,
						// which leaves lat at 0.0.
						if (l == null) {
							getLocationNotification(context);
							l=MessageListActivity.currentLocation;
							if(l !=null){
							lat = l.getLatitude();
							lng = l.getLongitude();
							}
						} else {
							lat = l.getLatitude();
							lng = l.getLongitude();

						}
					}
					stepTimeLine = new StepTimeLine();
					// A latitude of exactly 0.0 counts as no location.
					if (lat != 0.0) {
						/*
						 * Checking with location repeat
						 */
						JSONArray locations = base.selectLocationReminder();
						System.out.println("locations ="
								+ locations.toString());
						for (int i = 0; i < locations.length(); i++) {
							JSONObject jsonObject = locations.getJSONObject(i);
							Location near_locations = new Location("locationA");
							near_locations.setLatitude(lat);
							near_locations.setLongitude(lng);

							Location selected_location = new Location(
									"locationA");
							selected_location.setLatitude(Double
									.parseDouble(jsonObject.getString("LAT")));
							selected_location.setLongitude(Double
									.parseDouble(jsonObject.getString("LNG")));

							float distance = selected_location
									.distanceTo(near_locations);

							// Each reminder within 30 metres launches the confirmation activity
							// and stores the current millis in TIME. NEW_TASK is needed to start
							// an activity from a non-activity context. Doubling single quotes
							// keeps the SQL literal well formed, and locationName keeps the last
							// match.
							if (distance <= 30) {

								locationName = jsonObject.getString("NAME");
								Intent intent = new Intent(context,
										ConfirmLocation.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("LOCATION_NAME", "Yaye!\nWe see that you're at "
										+ locationName + " - would you like to post an activity ?");
								context.startActivity(intent);
								base.Update("UPDATE LOCATION_REMINDERS SET TIME='"
										+ System.currentTimeMillis()
										+ "' WHERE NAME='"
										+ jsonObject.getString("NAME").replace("'", "''") + "'");
							}
						}

						Geocoder gcd = new Geocoder(context,
								Locale.getDefault());
						// This call blocks. If it returns an empty list, get(0) throws, and an I/O
						// failure throws too; both send control to the catch path.
						List<Address> addresses = gcd.getFromLocation(lat, lng,
								1);

						String subLoc = addresses.get(0).getThoroughfare();
						// The name falls back from street, to postal code, to "unknown".
						if (subLoc != null) {
							stepTimeLine.setName(subLoc);
						} else {
							String post = addresses.get(0).getPostalCode();
							if (post != null) {
								stepTimeLine.setName(post);
							} else {
								stepTimeLine.setName("unknown");
							}
						}

						// A stationary entry: start equals end, zero steps, not moving.
						stepTimeLine.setStartTime(time);
						stepTimeLine.setEndTime(time);
						stepTimeLine.setMoving(false);
						stepTimeLine.setSteps("0");
						stepTimeLine.setLat(lat + "");
						stepTimeLine.setLng(lng + "");
						stepTimeLine.setId(Util.getUUID());

						sr.ryap.steps.foursquare.Location loc;
						loc = new sr.ryap.steps.foursquare.Location();
						loc.setLat(lat);
						loc.setLng(lng);
						// The single point also goes into the track list before UserProfile stores
						// the entry.
						stepTimeLine.getTrackLocation().add(loc);
						UserProfile.getInstance().setStepTimeLine(context,
								stepTimeLine);
					}

				} catch (Exception e) {
					// Any exception above, including geocoding or JSON errors, lands here. The
					// entry is rebuilt from a fresh read of the location, using the same one
					// retry.
					e.printStackTrace();
					l = MessageListActivity.currentLocation;
					String time = currentDateAsString();
					lat = 0.0;
					lng = 0.0;
					if (l == null) {
						getLocationNotification(context);
						l=MessageListActivity.currentLocation;
						if(l !=null){
						lat = l.getLatitude();
						lng = l.getLongitude();
						}
					} else {
						lat = l.getLatitude();
						lng = l.getLongitude();
					}

					if (lat != 0.0) {
						stepTimeLine = new StepTimeLine();
						stepTimeLine.setStartTime(time);
						stepTimeLine.setEndTime(time);
						stepTimeLine.setMoving(false);
						stepTimeLine.setSteps("0");
						stepTimeLine.setLat(lat + "");
						stepTimeLine.setLng(lng + "");
						// locationName is set only if a reminder within 30 metres matched before
						// the failure; otherwise the name is resolved over the network.
						if (locationName != null && !locationName.equals(""))
							stepTimeLine.setName(locationName);
						else {
							if (com.cynolix.yaye.utils.Util.haveNetworkConnection(context)) {
								try {
									// Reverse-geocoding request to the Google Maps geocoding
									// service; the formatted_address of the first result becomes
									// the name.
									String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
											+ lat + "," + lng + "&sensor=false";
									HttpGet get = new HttpGet(url);

									HttpResponse response;
									DefaultHttpClient httpClient = new DefaultHttpClient();
									response = httpClient.execute(get);

									HttpEntity entity = response.getEntity();
									// Only a 200 or 201 response with a body is parsed. Any other
									// status gives "unknown", and so does empty results, since
									// getJSONObject(0) then throws into the inner catch.
									if (entity != null
											&& (response.getStatusLine()
													.getStatusCode() == 201 || response
													.getStatusLine()
													.getStatusCode() == 200)) {
										int statu_code = response
												.getStatusLine()
												.getStatusCode();
										String statu_code_msg = response
												.getStatusLine()
												.getReasonPhrase();
										String response_string = convertToString(entity
												.getContent());
										System.out.println("response ="
												+ response_string);
										JSONObject jsonObject = new JSONObject(
												response_string);
										jsonObject = jsonObject.getJSONArray(
												"results").getJSONObject(0);
										String addresses = jsonObject
												.getString("formatted_address");
										stepTimeLine.setName(addresses);
									} else {
										stepTimeLine.setName("unknown");
									}

								} catch (Exception e1) {
									stepTimeLine.setName("unknown");
									e1.printStackTrace();
								}
							}
							else{
								stepTimeLine.setName("unknown");
							}

						}

						stepTimeLine.setId(Util.getUUID());

						sr.ryap.steps.foursquare.Location loc;
						loc = new sr.ryap.steps.foursquare.Location();
						loc.setLat(lat);
						loc.setLng(lng);
						stepTimeLine.getTrackLocation().add(loc);
						UserProfile.getInstance().setStepTimeLine(context,
								stepTimeLine);

					}

				}
			}
		};
		thread.start();
	}

	/**
	 * Same year-month-day digits as getReportUUID.
	 */
	public static String TodayDate() {
		Time time = new Time();
		time.setToNow();
		return time.format("%Y%m%d");
	}

	public static String getPreviousDate() {
		// Subtracts one calendar day in the default zone, which carries across month and year
		// ends. It formats as yyyyMMdd so the result matches TodayDate.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.DATE, -1);
		Date oneHourBack = cal.getTime();
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		return myFormat.format(oneHourBack);
	}

	public static String gettimeFormat(int noofseconds) {
		String returnString = "";
		// Treats the seconds as a UTC epoch offset and keeps hours and minutes. For example, 3725
		// gives "01:02"; 90000 (25 hours) wraps to "01:00". The 1000L widens to long before
		// multiplying, so large inputs do not overflow int.
		SimpleDateFormat sdateFormat = new SimpleDateFormat("HH:mm");
		sdateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String formatedTime = sdateFormat.format(new Date(noofseconds * 1000L));
		returnString = formatedTime;
		return returnString;
	}

	public static void getLocationNotification(Context context) {

		// Action-only broadcast, which getStepLineReport sends before reading
		// MessageListActivity.currentLocation.
		Intent resp_intent = new Intent();
		resp_intent
				.setAction("sr.ryap.steps.service.synch.GET_LOCATION_NOTIFICATION_SUCESS");
		context.sendBroadcast(resp_intent);
	}

	public static void stopLocationNotification(Context context) {

		// Counterpart action with no extras; no method in this class sends it.
		Intent resp_intent = new Intent();
		resp_intent
				.setAction("sr.ryap.steps.service.synch.STOP_LOCATION_NOTIFICATION_SUCESS");
		context.sendBroadcast(resp_intent);
	}

	private static String convertToString(InputStream content) throws Exception {
		// Uses the platform default charset and joins lines without their separators, which leaves
		// JSON parsing unchanged.
		InputStreamReader inputStreamReader = new InputStreamReader(content);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuffer strBuff = new StringBuffer();
		String s = null;
		while ((s = bufferedReader.readLine()) != null) {
			strBuff.append(s);
		}
		return strBuff.toString();
	}
}
