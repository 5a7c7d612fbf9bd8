/*
 * Fetches a user's thumbnail, requested as the user name plus .png with mime thumb, and writes it
 * to the thumb path from PhotoUtils, with no database update or broadcast. run sets 20-second
 * connect and read timeouts, then issues the GET. Only for a 200 or 201 response with a body does
 * it hand the content and a new file stream to saveFile. saveFile copies in 8 KB chunks, counts
 * bytes in amountWritten and closes both streams at the end.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;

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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FetchUserImage implements Runnable {

	private String mUserName;
	private Context mContext;

	public FetchUserImage(String username, Context context) {
		mUserName = username;
		mContext = context;
	}
	

	@Override
	public void run() {

		String uriString = Urls.FILE_DOWNLOAD
				+ "?type=download&mime=thumb&name=" + mUserName + ".png";
		InputStream is = null;

		HttpGet request = new HttpGet(uriString);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			// Sets connection and socket timeouts
			HttpParams params = client.getParams();
			// 20000 ms for connecting and for each socket read; a timeout inside execute surfaces
			// as an IOException caught below, while one during the copy is caught inside saveFile.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			httpResponse = client.execute(request);

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null
					&& (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse
							.getStatusLine().getStatusCode() == 200)) {

				int status = httpResponse.getStatusLine().getStatusCode();

				is = httpEntity.getContent();
				// Opening the output stream creates or truncates the thumb file before any byte of
				// the body arrives.
				File aFile = new File(PhotoUtils.getThumbUri(mContext,
						mUserName).getPath());
				FileOutputStream os = new FileOutputStream(aFile);
				saveFile(os, is);

			} else {
				int code = httpResponse.getStatusLine().getStatusCode();
				String s = httpResponse.getStatusLine().getReasonPhrase();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
    private static final int BUFFER_SIZE = 8*1024;//8 K
    protected long amountWritten = -1;
    private void saveFile(OutputStream os, InputStream is) {

        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            amountWritten = 0;
            // Loops until read returns -1, writing each chunk of up to 8192 bytes and adding its
            // length to amountWritten.
            for (int i; (i = is.read(bytes)) != -1;) {
                try {
                    os.write(bytes, 0, i);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                amountWritten += i;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        finally
        {
            // Runs after the copy in every case and closes both streams, printing any close error.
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
