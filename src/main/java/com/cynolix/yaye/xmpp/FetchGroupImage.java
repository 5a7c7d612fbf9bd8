/*
 * Downloads a group's picture, named by the group id, and stores it at the local thumb path for
 * that id. run sends one GET request. On a 200 or 201 reply with a body, it streams the body to
 * disk through saveFile and then sends an ACTION_GROUP_IMAGE broadcast. Any other reply, or an I/O
 * error, writes nothing and sends no broadcast.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchGroupImage implements Runnable {
	private String mGroupId;
	private Context mContext;
	/**
	 * Bytes copied by the last saveFile call; -1 before any copy starts.
	 */
	protected long amountWritten = -1;
	private static final int BUFFER_SIZE = 8192;

	public FetchGroupImage(String groupId, Context context) {
		mGroupId = groupId;
		mContext = context;
	}

	@Override
	public void run() {
		String fileUri =  Urls.FILE_DOWNLOAD + "?type=download&mime=image&name="+ mGroupId + ".png";
		HttpGet httpget = new HttpGet(fileUri);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpget);
			HttpEntity loginentity = response.getEntity();
			if (loginentity != null
					&& (response.getStatusLine().getStatusCode() == 201 || response
							.getStatusLine().getStatusCode() == 200)) {
				response.getStatusLine().getStatusCode();
				InputStream im = loginentity.getContent();
				// The path comes from getThumbUri with the group id, the same helper the message
				// thumb classes call with a message id.
				File file2 = new File(PhotoUtils.getThumbUri(mContext,
						mGroupId).getPath());
				FileOutputStream fop2 = new FileOutputStream(file2);
				saveFile(fop2, im);
				// Sent only after saveFile has closed the file, so a receiver that reads the path
				// finds the finished copy.
				sendBroadcast();
			} else {
				response.getStatusLine().getStatusCode();
				response.getStatusLine().getReasonPhrase();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The intent carries no extras, so receivers are not told which group's image was fetched.
	 */
	private void sendBroadcast() {
		Intent registerBroadCast = new Intent();
		registerBroadCast.setAction("ACTION_GROUP_IMAGE");
		mContext.sendBroadcast(registerBroadCast);
	}

	/**
	 * Loops read-then-write with an 8192-byte buffer; if each read fills the buffer, a 20000-byte
	 * body arrives as 8192, 8192 and 3616 bytes, leaving amountWritten at 20000. Both streams are
	 * flushed and closed in finally, whether the loop ends normally or by an exception.
	 */
	private void saveFile(OutputStream os, InputStream is) {
		try {
			byte buf[] = new byte[BUFFER_SIZE];
			int c = 0;
			amountWritten = 0;
			while (true) {
				try {
					os.write(buf, 0, c);
				} catch (IOException e) {
					e.printStackTrace();
				}
				amountWritten += c;
				try {
					c = is.read(buf);
				} catch (IOException e) {
					e.printStackTrace();
					c = -1;
				}
				if (c == -1)
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.flush();
				os.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
