/*
 * Pushes step counts to the REGISTER URL as a JSON POST of type sycSteps, but only when run finds
 * a network connection. updateSteps prefers the unsynced rows from DataBase; when there are none,
 * it sends a single entry built from today's step count in YayePrefrences instead. Both paths
 * share one envelope (type, secret, username, data array, currentTime). Each path marks steps
 * synced in STEPS_TABLE after a 200 or 201 reply whose result is exactly Ok. All failures are
 * printed and swallowed, so SYC_DONE is left unchanged for a later run.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateSteps implements Runnable {
	private Context context;

	public UpdateSteps(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Without a connection the run returns at once, touching neither the database nor the
		// preferences.
		if (Util.haveNetworkConnection(context)) {
			updateSteps();
		}

	}

	private void updateSteps() {
		DataBase dataBase = new DataBase(context);
		JSONArray stepsarray = dataBase.selectAllUnSyncSteps();
		// An array of length 0 sends control to the fallback branch, which uses the preference
		// step count.
		if (stepsarray.length() > 0) {
			try {

				YayePrefrences yayePrefrences = YayePrefrences
						.getInstance(context);
				JSONObject jsonObjectfinal = new JSONObject();
				jsonObjectfinal.put("type", "sycSteps");
				jsonObjectfinal.put("secret", "YOUR_API_SECRET");
				jsonObjectfinal.put("username",
						yayePrefrences.getCountryCode()
								+ yayePrefrences.getMobileNumber());
				jsonObjectfinal.put("data", stepsarray);
				// currentTime is sent as a string of epoch milliseconds, not as a JSON number.
				jsonObjectfinal.put("currentTime", "" + System.currentTimeMillis());
				HttpPost httpPost = new HttpPost(Urls.REGISTER);
				// The body is encoded as UTF-8, and the JSON content type is declared on both the
				// entity and the request headers.
				StringEntity se = new StringEntity(jsonObjectfinal.toString(),
						"UTF-8");
				se.setContentType("application/json");
				se.setContentEncoding(new BasicHeader("Content-type",
						"application/json;charset=UTF-8"));
				httpPost.setEntity(se);
				httpPost.addHeader("Content-type",
						"application/json;charset=UTF-8");
				httpPost.setHeader("Accept", "application/json");

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response;
				response = httpClient.execute(httpPost);

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					if (response.getStatusLine().getStatusCode() == 201
							|| response.getStatusLine().getStatusCode() == 200) {
						String callResponse = convertToString(entity
								.getContent());
						System.out.println("response =" + callResponse);
						JSONObject jsonObject = new JSONObject(callResponse);
						String result = jsonObject.getString("result");
						// The comparison is case-sensitive: only Ok counts, unlike the ok that the
						// upload classes check. Any other value leaves the rows unsynced.
						if (result.equals("Ok")) {
							// With no WHERE clause, every row in STEPS_TABLE gets SYC_DONE=1,
							// including any row inserted after the select above.
							dataBase.Update("UPDATE STEPS_TABLE SET SYC_DONE=1");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// nothing unsynced in the database: send today's step count instead
			try {
				YayePrefrences preference = YayePrefrences.getInstance(context);
				// getStepCount returns a string. A non-numeric value throws NumberFormatException,
				// which is caught below so nothing is sent, and a count of zero or less also sends
				// nothing.
				long stepCount = Long.parseLong(preference.getStepCount());
				if (stepCount > 0) {
					JSONArray array = new JSONArray();
					// The pattern gives a two-digit month and day and a four-digit year, in the
					// device's default time zone.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					JSONObject obj = new JSONObject();
					String date = dateFormat.format(new Date());
					obj.put("DATE", date);
					// STEPS_COUNT carries the raw preference string rather than the parsed long.
					// TIME is the value of Util.getStartOfDay_() turned into a string.
					obj.put("STEPS_COUNT", preference.getStepCount());
					obj.put("TIME", ""+Util.getStartOfDay_());
					array.put(obj);

					YayePrefrences yayePrefrences = YayePrefrences
							.getInstance(context);
					JSONObject jsonObjectfinal = new JSONObject();
					jsonObjectfinal.put("type", "sycSteps");
					jsonObjectfinal.put("secret", "YOUR_API_SECRET");
					jsonObjectfinal.put("username",
							yayePrefrences.getCountryCode()
									+ yayePrefrences.getMobileNumber());
					jsonObjectfinal.put("data", array);
					jsonObjectfinal.put("currentTime", ""+System.currentTimeMillis());
					HttpPost httpPost = new HttpPost(Urls.REGISTER);
					StringEntity se = new StringEntity(
							jsonObjectfinal.toString(), "UTF-8");
					se.setContentType("application/json");
					se.setContentEncoding(new BasicHeader("Content-type",
							"application/json;charset=UTF-8"));
					httpPost.setEntity(se);
					httpPost.addHeader("Content-type",
							"application/json;charset=UTF-8");
					httpPost.setHeader("Accept", "application/json");

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse response;
					response = httpClient.execute(httpPost);

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						if (response.getStatusLine().getStatusCode() == 201
								|| response.getStatusLine().getStatusCode() == 200) {
							String callResponse = convertToString(entity
									.getContent());
							System.out.println("response =" + callResponse);
							JSONObject jsonObject = new JSONObject(callResponse);
							String result = jsonObject.getString("result");
							if (result.equals("Ok")) {
								// This runs in the fallback branch too, where the select returned
								// no unsynced rows, so it marks whatever rows the table holds.
								dataBase.Update("UPDATE STEPS_TABLE SET SYC_DONE=1");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads with the platform default charset and joins lines with no separator, so a body split
	 * as {"result": and "Ok"} becomes {"result":"Ok"}. The JSON still parses because newlines
	 * between tokens are only whitespace.
	 */
	private String convertToString(InputStream is) throws Exception {
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

}
