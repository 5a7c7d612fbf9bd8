/*
 * Sends a group-member removal to the server as an HTTP PUT on a background thread and reports the
 * reply to a listener on the UI thread. The group id and the caller's own id travel as custom
 * headers, with "Action-Type" set to groupMemberRemoved, while the member string is the whole
 * body. The flow matches the JSON PUT task: three-second timeouts, the body returned only on
 * status 200 or 201, null on any other status or exception, and null mapped to onError.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RemoveGroupMemberPutCall extends
		AsyncTask<Void, Void, String> {

	private String url;
	private AsyncTaskListener callListener;
	private int pageId;
	private ProgressDialog dialog;
	private String member;
	/**
	 * Sent verbatim as the GroupJid and MyJid header values.
	 */
	private String mGroupJid, mMyJid;

	public RemoveGroupMemberPutCall(String url, ProgressDialog dialog,
			AsyncTaskListener callListener, int pageId, String groupJid,
			String myjid, String member) {
		super();
		this.url = url;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		mGroupJid = groupJid;
		mMyJid = myjid;
		this.member = member;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		try {
			HttpPut post = new HttpPut(url);
			post.setHeader("Action-Type", "groupMemberRemoved");
			post.setHeader("GroupJid", mGroupJid);
			post.setHeader("MyJid", mMyJid);
			// The member goes out with no explicit content type or charset, so the library
			// defaults for StringEntity apply.
			StringEntity entity = new StringEntity(member);
			post.setEntity(entity);
			HttpResponse httpResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// 3000 ms for both connecting and reading; a timeout throws, is logged, and leaves the
			// result null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			HttpEntity resEntity = null;
			httpResponse = client.execute(post);
			resEntity = httpResponse.getEntity();
			// Success needs both a body and status 200 or 201; any other case returns null, which
			// onPostExecute reports as "Please try again.".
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
	 * Joins the reply's lines without separators, decoding with the default charset.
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
		// Without a listener the result is dropped and the dialog stays up.
		if (callListener != null) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// An IllegalStateException thrown by the listener is only logged, so dismissal
					// still happens.
					callListener.onHttpResponse(result, pageId);
				} catch (IllegalStateException e) {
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
