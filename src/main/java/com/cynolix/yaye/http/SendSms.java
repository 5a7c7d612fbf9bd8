/*
 * Fires a single HTTP GET at a prebuilt URL when run, with three-second connect and read timeouts,
 * and ignores the response. Nothing is returned to the caller, and protocol or I/O errors are only
 * printed. Whatever thread calls run blocks until the request completes or times out.
 */
package com.cynolix.yaye.http;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SendSms implements Runnable {

    private String url;

    public SendSms(String url) {
	super();
	this.url = url;

    }

    @Override
    public void run() {

	HttpGet post = new HttpGet(url);
	DefaultHttpClient client = new DefaultHttpClient();
	HttpParams httpParams = client.getParams();
	HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
	HttpConnectionParams.setSoTimeout(httpParams, 3000);

	try {
	    // The response is neither read nor checked, so every status is treated alike.
	    client.execute(post);

	} catch (ClientProtocolException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}
