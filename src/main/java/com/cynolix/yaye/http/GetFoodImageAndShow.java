/*
 * Downloads a food image, writes it to the PhotoUtils.getFoodUri path for the id, shows it in a
 * given ImageView and broadcasts ACTION_FOOD_IMAGE with the id. run makes the request with the
 * HTTP client's default timeouts. On status 200 or 201 with a body, saveFile copies the body to
 * the file in 8192-byte chunks. The file is then decoded into a Bitmap on the calling thread, and
 * only setImageBitmap is posted to the view's thread. Other statuses and I/O errors leave the view
 * untouched and send no broadcast.
 */
package com.cynolix.yaye.http;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cynolix.yaye.utils.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetFoodImageAndShow implements Runnable {

	private String imageUrl;
	private String id;
	private Context context;
	/**
	 * setImageBitmap is called on it only from the Runnable posted to it, not from the download
	 * thread.
	 */
	private ImageView imageView;
	private final static int BUFFER_SIZE = 8192;

	protected long amountWritten = -1;

	public GetFoodImageAndShow(String image, String id, Context context,
			ImageView imageView) {
		imageUrl = image;
		this.id = id;
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	public void run() {

		// No timeouts are set on this client, so it uses the library defaults rather than a fixed
		// limit.
		HttpGet getRequest = new HttpGet(imageUrl);
		DefaultHttpClient httpClient = new DefaultHttpClient();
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

					InputStream input = responseEntity.getContent();
					File file = new File(PhotoUtils.getFoodUri(context, id)
							.getPath());

					OutputStream output = new FileOutputStream(file);
					saveFile(output, input);
					// BitmapFactory.decodeFile returns null for a file it cannot decode, and that
					// null is what the view then receives.
					final Bitmap bitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					// post queues the Runnable on the view's UI thread, where views may be
					// changed; bitmap is final so the anonymous class can capture it.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
					// The broadcast can go out before the posted Runnable has run.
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
	 * The first pass writes zero bytes because readSize starts at 0, and after that each write
	 * carries the previous read. A body read as 8192, 8192 and 100 bytes gives amountWritten
	 * 16484. A failed read stops the loop as at end of stream.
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
