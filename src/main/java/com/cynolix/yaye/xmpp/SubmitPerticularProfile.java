/*
 * Sends the user's stored profile fields and last network location to the FILE_UPLOAD URL as one
 * multipart POST, with no image attached. run builds a JSON userData part from YayePrefrences and
 * the LocationManager and pairs it with a type part of UserProfileChange. It posts on the calling
 * thread with a new DefaultHttpClient. The reply is parsed only on 200 or 201, and every caught
 * failure is printed and dropped, so callers get no result back.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class SubmitPerticularProfile implements Runnable {

	private Context mContext;
	private YayePrefrences preference;
	/**
	 * These are fields, not locals. They start at 0.0 and keep the last fix across runs of one
	 * instance, so when no last-known location exists the previous coordinates are sent, or 0.0,
	 * 0.0 on a first run.
	 */
	private double lat, lng;
	public SubmitPerticularProfile(Context mContext) {
		this.mContext = mContext;
		// The preferences handle is fetched once at construction and reused by every run.
		preference = YayePrefrences.getInstance(mContext);
	}

	@Override
	public void run() {
		try {
			String path = PhotoUtils.getMyProfileThumbUriPath();
			File file = new File(path);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(Urls.FILE_UPLOAD);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			JSONObject data = new JSONObject();

			// haveFile only reports whether the thumbnail exists on disk. No picture part is added
			// in this class, so the file itself does not go into the request.
			if (file.exists()) {
				data.put("haveFile", true);
			} else {
				data.put("haveFile", false);
			}

			LocationManager mlocManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider's cached fix is read and no update is requested, so it can
			// be stale or null. A missing location permission surfaces as SecurityException, which
			// the final catch takes.
			Location loc = mlocManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				lat = loc.getLatitude();
				lng = loc.getLongitude();
			}
			data.put("activityCount", preference.getActivityCount());
			data.put("foodCount", preference.getFoodCount());
			data.put("weight", preference.getWeight());
			data.put("age", preference.getAge());
			data.put("gender", preference.getGender());
			data.put("nickName", preference.getNickName());
			data.put("height", preference.getTall());
			data.put("lat", lat);
			data.put("lng", lng);
			// Country code and mobile number are joined with no separator, so code 1 and number
			// 5550100 give 15550100.
			data.put("userName",
					preference.getCountryCode() + preference.getMobileNumber());
			StringBody profilePic = new StringBody("UserProfileChange");
			reqEntity.addPart("type", profilePic);
			StringBody userData = new StringBody(data.toString());
			reqEntity.addPart("userData", userData);
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient
					.execute(postRequest);

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				// Only 200 and 201 lead to reading the body; any other status ends the run
				// silently.
				if (response.getStatusLine().getStatusCode() == 201
						|| response.getStatusLine().getStatusCode() == 200) {
					response.getStatusLine().getStatusCode();
					response.getStatusLine().getReasonPhrase();
					String response_string = Util.convertToString(entity
							.getContent());
					JSONObject jsonObject = new JSONObject(response_string);
					// getString throws JSONException when result is absent, and the last catch
					// swallows it.
					jsonObject.getString("result");
				}
			}

		} catch (UnsupportedEncodingException e2) {
			// UnsupportedEncodingException and ClientProtocolException are subclasses of
			// IOException, so their clauses must come before the IOException clause for this to
			// compile.
			e2.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException ex1) {
			ex1.printStackTrace();
		} catch (IllegalStateException ex2) {
			ex2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
