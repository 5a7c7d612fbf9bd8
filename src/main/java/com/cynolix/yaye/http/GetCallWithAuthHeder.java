/*
 * Performs an HTTP GET with JSON Content-type and Accept headers plus an authtoken header on an
 * AsyncTask background thread, then delivers the result to an AsyncTaskListener on the UI thread.
 * doInBackground waits at most 3 seconds to connect and 3 seconds per read. It returns the body as
 * one string only for status 200 or 201 with an entity, and any other status, a missing body or an
 * exception gives null. onPostExecute turns that into onHttpResponse or onError("Please try
 * again."), both with pageId, dismisses the dialog if present and cancels the task.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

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

public class GetCallWithAuthHeder extends AsyncTask<Void, Void, String> {
	private String url;
	private AsyncTaskListener callListener;
	private int pageId;
	private ProgressDialog dialog;
	/**
	 * Sent as given as the authtoken header value.
	 */
	private String auth;

	public GetCallWithAuthHeder(String url, ProgressDialog dialog,
			AsyncTaskListener callListener, int pageId, String auth) {
		this.url = url;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		this.auth = auth;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		try {
			HttpGet httpRequest = new HttpGet(url);
			// addHeader appends a Content-type header, while setHeader replaces any existing
			// Accept or authtoken header, so each of those two appears once.
			httpRequest.addHeader("Content-type",
					"application/json;charset=UTF-8");
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("authtoken", auth);

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpParams params1 = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params1, 3000);
			HttpConnectionParams.setSoTimeout(params1, 3000);
			// Blocks this background thread; a timeout or network failure throws into the catch
			// below and the result stays null.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity responseEntity = httpResponse.getEntity();
			if (responseEntity != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_CREATED
						|| statusCode == HttpURLConnection.HTTP_OK) {

					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();
					String responseMessage = httpResponse.getStatusLine()
							.getReasonPhrase();
					response = convertToString(responseEntity.getContent());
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
		return response;
	}

	/**
	 * Concatenates lines with the line breaks dropped, so "[1,\n2]" becomes "[1,2]"; decoding uses
	 * the platform default charset.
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

	@Override
	protected void onPostExecute(String result) {
		// With no listener nothing is reported and the dialog is left showing.
		if (callListener != null) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					callListener.onHttpResponse(result, pageId);

				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				callListener.onError("Please try again.", pageId);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		// Reached on every path, after delivery.
		cancel(true);
	}
}
