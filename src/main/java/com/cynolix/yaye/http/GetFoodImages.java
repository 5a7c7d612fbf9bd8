/*
 * Downloads a food image to the PhotoUtils.getFoodUri path for the id, then broadcasts
 * ACTION_FOOD_IMAGE with the id in the "ID" extra. run requests the URL with the HTTP client's
 * default timeouts and accepts status 200 or 201 with a body. saveFile copies that body in
 * 8192-byte chunks and tracks the running total in amountWritten. Any other status, a missing body
 * or an I/O error ends run without a broadcast.
 */
package com.cynolix.yaye.http;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.utils.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetFoodImages implements Runnable {

	private String imageUrl;
	private String id;
	private Context context;
	private final static int BUFFER_SIZE = 8192;

	/**
	 * -1 before any copy; afterwards the number of bytes read from the body during the last
	 * saveFile call.
	 */
	protected long amountWritten = -1;

	public GetFoodImages(String image, String id, Context context) {
		imageUrl = image;
		this.id = id;
		this.context = context;
	}

	@Override
	public void run() {

		try {
			// Result unused; the URL is requested as given.
			URLDecoder.decode(imageUrl, "UTF-8");
			HttpGet getRequest = new HttpGet(imageUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Blocks with no timeout set here; failures land in the catch blocks below and are
			// only printed.
			HttpResponse httpResponse = httpClient.execute(getRequest);
			HttpEntity responseEntity = httpResponse.getEntity();
			if (responseEntity != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_CREATED
						|| statusCode == HttpURLConnection.HTTP_OK) {

					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();

					InputStream input = responseEntity.getContent();
					File file = new File(PhotoUtils.getFoodUri(context, id)
							.getPath());

					OutputStream output = new FileOutputStream(file);
					saveFile(output, input);
					// Sent after saveFile returns, so receivers of ACTION_FOOD_IMAGE act only
					// after the copy loop has finished.
					Intent foodImageBroadCastIntent = new Intent();
					foodImageBroadCastIntent
							.setAction("ACTION_FOOD_IMAGE");
					foodImageBroadCastIntent.putExtra(
							"ID", id);
					context.sendBroadcast(foodImageBroadCastIntent);

				} else {

					int responseCode = httpResponse.getStatusLine()
							.getStatusCode();
					String responseMessage = httpResponse.getStatusLine()
							.getReasonPhrase();
				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each pass writes before it reads and readSize starts at 0, so pass one writes nothing. An
	 * 8192-byte body read whole gives writes of 0 and 8192, then read returns -1 and amountWritten
	 * is 8192. Write errors are caught and the loop goes on; read errors end the copy.
	 */
	private void saveFile(OutputStream output, InputStream input) {

		byte[] buffer = new byte[BUFFER_SIZE];
		int readSize = 0;
		amountWritten = 0;

		do {
			try {
				output.write(buffer, 0, readSize);

			} catch (IOException e) {
			}
			amountWritten += readSize;

			try {
				readSize = input.read(buffer);
			} catch (IOException e) {
				readSize = -1;
			}
		} while (readSize != -1);

	}
}
