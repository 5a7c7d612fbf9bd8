/*
 * Uploads the user's own profile thumbnail as an image/png PUT body, tagged with a UserImageChange
 * action header and the username, then reports the result to an AsyncTaskListener. doInBackground
 * returns the reply text for status 200 or 201, and null for any other status, a missing entity or
 * an exception. onPostExecute maps those cases to onHttpResponse and onError.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynolix.yaye.utils.PhotoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ChangeUserImagePutCall extends AsyncTask<Void, Void, String> {

	private ProgressDialog dialog;
	private AsyncTaskListener callListener;
	private String url;
	private int pageId;
	private String username;
	
	public ChangeUserImagePutCall(String url, ProgressDialog dialog,
			AsyncTaskListener callListener, int pageId,String username) {
		this.url = url;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		this.username = username;
	}

	@Override
	protected String doInBackground(Void... params) {

		String str = null;
		HttpResponse response = null;
		try {

			HttpPut put = new HttpPut(url);
			put.setHeader("Action-Type", "UserImageChange");
			put.setHeader("username", username);
			
			// The file comes from PhotoUtils.getMyProfileThumbUriPath(); when it is absent the
			// request goes out with no entity.
			String filePathThumb = PhotoUtils.getMyProfileThumbUriPath();
			File file=new File(filePathThumb);
			if(file.exists()){
				// Declared as image/png whatever the file actually contains.
				FileEntity entity = new FileEntity(file, "image/png");		
				put.setEntity(entity);
			}

			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			response = client.execute(put);

			HttpEntity entity = response.getEntity();
			// For example, a 201 with a body succeeds, while a 200 with no entity or a 403 leaves
			// str null.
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
	 * Reads with the default charset and drops line breaks, so a multi-line reply arrives as one
	 * line.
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
	 * If the listener throws IllegalStateException it is only logged; with no listener the dialog
	 * is left showing.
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
