/*
 * Posts a JSON request on a background thread and, on success, relays the reply to a week listener
 * together with values the caller supplied at construction. doInBackground builds the same JSON
 * request as the PUT calls but uses POST and thirty-second timeouts, returning the body only for
 * status 200 or 201. onPostExecute parses that body as a JSON object, adds the stored message
 * under "message", and passes it to onHttpResponse with pageId, contentValues, groupId and fromId.
 * A null body goes to onError instead.
 */
package com.cynolix.yaye.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.cynolix.yaye.utils.YayePrefrences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class UpdateGoalDetails extends
		AsyncTask<Void, Void, String> {

	private String url;
	private String request;
	private AsyncTaskWeekListener callListener;
	private int pageId;
	private ProgressDialog dialog;
	/**
	 * Not used in the request; held only to be handed back with the response.
	 */
	private ContentValues contentValues;
	private Activity context;
	private LinearLayout linearLayout;
	private YayePrefrences yayePrefrences;
	/**
	 * message is put into the reply object under "message", replacing any key of that name the
	 * server sent.
	 */
	private String groupId, fromId, message;

	public UpdateGoalDetails(String url, String request, ProgressDialog dialog,
			AsyncTaskWeekListener callListener, int pageId,
			ContentValues contentValues, String groupId, String from,
			String message) {
		super();
		this.url = url;
		this.request = request;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		this.contentValues = contentValues;
		this.groupId = groupId;
		this.fromId = from;
		this.message = message;
		yayePrefrences = YayePrefrences.getInstance(context);
	}

	@Override
	protected String doInBackground(Void... params) {

		String response = null;
		try {
			HttpPost post = new HttpPost(url);
			// The request body is UTF-8 JSON, and both the entity and the request carry the JSON
			// content type.
			StringEntity entity = new StringEntity(request, "UTF-8");
			entity.setContentType("application/json");
			entity.setContentEncoding(new BasicHeader("Content-type",
					"application/json;charset=UTF-8"));
			post.setEntity(entity);
			post.addHeader("Content-type", "application/json;charset=UTF-8");

			post.setHeader("Accept", "application/json");

			HttpResponse httpResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Thirty-second connect and read timeouts, ten times those of the PUT calls.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpEntity resEntity = null;
			httpResponse = client.execute(post);
			resEntity = httpResponse.getEntity();
			// A 200 or 201 with a body yields its text; anything else, or an exception, yields
			// null.
			if (resEntity != null
					&& (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse
							.getStatusLine().getStatusCode() == 200)) {

				httpResponse.getStatusLine().getStatusCode();
				httpResponse.getStatusLine().getReasonPhrase();
				response = convertToString(resEntity.getContent());
			} else {
				httpResponse.getStatusLine().getStatusCode();
				httpResponse.getStatusLine().getReasonPhrase();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;

	}

	/**
	 * Concatenates the reply's lines with no separator, decoding with the default charset.
	 */
	private String convertToString(InputStream is) throws Exception {
		InputStreamReader in = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(in);
		String readed;
		StringBuffer buffer = new StringBuffer();
		while ((readed = reader.readLine()) != null) {
			buffer.append(readed);
		}
		return buffer.toString();
	}

	@Override
	protected void onPostExecute(String result) {

		// As in the other calls, the dialog is dismissed only when a listener exists.
		if (callListener != null) {
			super.onPostExecute(result);
			if (result != null) {
				try {

					// A reply that is not a JSON object throws here and is only logged, so neither
					// callback fires, though the dialog is still dismissed.
					JSONObject jsonObject = new JSONObject(result);
					jsonObject.put("message", message);
					// The listener receives the augmented JSON text plus the four values stored at
					// construction, in constructor order.
					callListener.onHttpResponse(jsonObject.toString(), pageId,
							contentValues, groupId, fromId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				callListener.onError("Please try again.", pageId);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		this.cancel(true);

	}

}
