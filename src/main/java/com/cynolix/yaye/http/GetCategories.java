/*
 * Fetches a category tree as JSON from a fixed venue-categories URL and stores one category id
 * through setForSquareId on YayePrefrences. run executes on whatever thread the caller picks and
 * requests the URL with 5-second connect and read timeouts. It reads a 200 or 201 body into a
 * string and walks response.categories for the entry named "Shop & Service", then that entry's own
 * categories for "Gym / Fitness Center", passing each match's id to preferences. Other statuses
 * leave preferences untouched, and any exception, including a missing JSON key, is printed and
 * ends the run.
 */
package com.cynolix.yaye.http;

import android.content.Context;

import com.cynolix.yaye.utils.YayePrefrences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategories implements Runnable {
	private YayePrefrences prefrences;
	private Context context;

	public YayePrefrences getPrefrences() {
		return prefrences;
	}

	public void setPrefrences(YayePrefrences prefrences) {
		this.prefrences = prefrences;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The preferences object is obtained once here from the given context and is what run writes
	 * into.
	 */
	public GetCategories(Context context) {
		setContext(context);
		setPrefrences(YayePrefrences.getInstance(getContext()));

	}

	@Override
	public void run() {
		// The query fixes locale=en, so the names compared below are expected in English.
		String url = "https://api.foursquare.com/v2/venues/categories?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20140503&locale=en";
		HttpGet getRequest = new HttpGet(url);

		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(getRequest);
			HttpEntity responseEntity = httpResponse.getEntity();
			if (responseEntity != null) {

				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_CREATED
						|| statusCode == HttpURLConnection.HTTP_OK) {

					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();
					String responseMessage = httpResponse.getStatusLine()
							.getReasonPhrase();
					String response_string = convertToString(responseEntity
							.getContent());

					// Expected shape:
					// {"response":{"categories":[{"name":...,"categories":[{"name":...,"id":...}]}]}}.
					// A missing key throws JSONException, which the catch below prints.
					JSONObject json = new JSONObject(response_string);
					json = json.getJSONObject("response");
					JSONArray jarray = json.getJSONArray("categories");
					// Every top-level entry is checked; an entry without a "name" throws and stops
					// the whole walk, including any later matches.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject innerJsonObject = jarray.getJSONObject(i);
						String innerName = innerJsonObject.getString("name");
						if (innerName.equals("Shop & Service")) {
							JSONArray jarray2 = innerJsonObject
									.getJSONArray("categories");
							for (int j = 0; j < jarray2.length(); j++) {
								JSONObject innerJObject = jarray2
										.getJSONObject(j);
								String innerJName = innerJObject
										.getString("name");
								// Exact, case-sensitive match; if several subcategories match,
								// each id is stored in turn and the last one wins.
								if (innerJName.equals("Gym / Fitness Center")) {
									String id = innerJObject.getString("id");
									getPrefrences().setForSquareId(id);
								}
							}

						}

					}

				} else {

					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();
					String responseMessage = httpResponse.getStatusLine()
							.getReasonPhrase();

				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Joins the body's lines with no separator before JSON parsing; line breaks between JSON
	 * tokens are not needed, so the parse still works.
	 */
	private String convertToString(InputStream inputStream) throws Exception {
		InputStreamReader reader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}

}
