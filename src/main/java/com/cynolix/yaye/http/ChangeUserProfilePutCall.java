/*
 * Collects the user's profile from YayePrefrences, the last network location and whether a profile
 * thumbnail exists, and sends it as a UTF-8 JSON object in a PUT with UserProfileChange and
 * username headers. The work runs in doInBackground, which returns the reply text only for status
 * 200 or 201 with a body. onPostExecute then calls the AsyncTaskListener's onHttpResponse, or
 * onError when the result is null, and dismisses the dialog.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ChangeUserProfilePutCall extends AsyncTask<Void, Void, String> {

	private ProgressDialog dialog;
	private AsyncTaskListener callListener;
	private String url;
	private int pageId;
	private String username;
	
	/**
	 * Needed in doInBackground for the preferences instance and the location service.
	 */
	private Context context;
	
	/**
	 * These stay 0.0 when no last-known network location exists, and the server then receives lat
	 * 0.0 and lng 0.0.
	 */
	private double lat=0.0d;
	private double lng=0.0d;
	
	public ChangeUserProfilePutCall(String url, ProgressDialog dialog,
			AsyncTaskListener callListener, int pageId,String username,Context context) {
		this.url = url;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		this.context = context;
		this.username = username;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		String str = null;
		HttpResponse response = null;
		try {

			HttpPut put = new HttpPut(url);
			put.setHeader("Action-Type", "UserProfileChange");
			put.setHeader("username", username);
			
			JSONObject ob = new JSONObject();
			String filePathThumb = PhotoUtils.getMyProfileThumbUriPath();
			File file=new File(filePathThumb);
			// haveFile only reports whether the thumbnail file exists; the image itself is not
			// part of this request.
			if(file.exists()){
				ob.put("haveFile", true);
			}else{
				ob.put("haveFile", false);
			}
			
			YayePrefrences pref=YayePrefrences.getInstance(context);
			LocationManager mlocManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Reads only the cached network-provider fix; no fresh location is requested.
			Location loc=mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(loc!=null){
				lat=loc.getLatitude();
				lng=loc.getLongitude();
			}
			
			ob.put("activityCount", pref.getActivityCount());
			ob.put("foodCount", pref.getFoodCount());
			ob.put("weight", pref.getWeight());
			ob.put("age", pref.getAge());
			ob.put("gender", pref.getGender());
			ob.put("nickName", pref.getNickName());
			ob.put("height", pref.getTall());
			ob.put("email", pref.getEmailOptional());
			ob.put("lat", lat);
			ob.put("lng", lng);
			ob.put("foodId", pref.getFoodId());
			// Plain string concatenation of country code and mobile number, e.g. "1" and "5550100"
			// give "15550100".
			ob.put("userName", pref.getCountryCode()+pref.getMobileNumber());
			
			// The body is encoded as UTF-8 and labelled so in the content type, so non-ASCII nick
			// names survive.
			StringEntity stringEntity = new StringEntity(ob.toString(), "UTF-8");
			stringEntity.setContentType("application/json; charset=UTF-8");
			put.setEntity(stringEntity);
			
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			response = client.execute(put);

			HttpEntity entity = response.getEntity();
			// Only 200 or 201 with a body counts as success; anything else leaves str null.
			if (entity == null || (response.getStatusLine().getStatusCode() != 201&&response.getStatusLine().getStatusCode() != 200)) {
				response.getStatusLine().getStatusCode();
				response.getStatusLine().getReasonPhrase();
			} else {
				response.getStatusLine().getStatusCode();
				response.getStatusLine().getReasonPhrase();

				str = convertToString(entity.getContent());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return str;
	}

	/**
	 * Joins the reply's lines with nothing between them.
	 */
	private String convertToString(InputStream content) throws Exception {
		InputStreamReader strReader = new InputStreamReader(content);
		BufferedReader reader = new BufferedReader(strReader);
		StringBuffer buffer = new StringBuffer();
		String s = "";
		while ((s = reader.readLine()) != null) {
			buffer.append(s);
		}
		return buffer.toString();
	}

	/**
	 * Skips all reporting and the dialog dismissal if no listener was set, then cancels the task.
	 */
	protected void onPostExecute(String result) {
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
		this.cancel(true);
	}

}
