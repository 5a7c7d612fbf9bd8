/*
 * Sends one JSON POST on a background thread and adds the caller's token as an "authtoken" header.
 * It uses 3-second timeouts and returns the response text for status 200 or 201, otherwise null.
 * onPostExecute then calls onHttpResponse or onError on the listener, each time with the caller's
 * pageId, and dismisses the optional progress dialog.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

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

public class PostCallWithAuthHeder extends AsyncTask<Void, Void, String>{
	
	private AsyncTaskListener callListener;
	private ProgressDialog dialog;
	private String request;
	/**
	 * Sent unchanged as the value of the "authtoken" request header.
	 */
	private String auth;
	private String url;
	private int pageId;
	
	public PostCallWithAuthHeder(String url,String request, ProgressDialog dialog,AsyncTaskListener callListener,int pageId,String auth)
	{
		this.url = url;
		this.request = request;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		this.auth = auth;
		
	}
	@Override
	protected String doInBackground(Void... params) 
	{
		String response_string = null;
		try
		{
	     // Create a new HttpClient and Post Header
			
			HttpPost httppost = new HttpPost(url);

			StringEntity se;
			se = new StringEntity( request,"UTF-8");
			se.setContentType("application/json");
			se.setContentEncoding(new BasicHeader("Content-type","application/json;charset=UTF-8"));
			httppost.setEntity(se);
			httppost.addHeader("Content-type", "application/json;charset=UTF-8");
			
			httppost.setHeader("Accept","application/json");
			// setHeader replaces any earlier authtoken header, so each request carries exactly
			// one.
			httppost.setHeader("authtoken",auth);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			// Three seconds for the connect and for each read; a timeout throws, the catch leaves
			// the result null, and the listener gets onError.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			HttpResponse response = httpClient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			
			// Any status other than 200 or 201, or a response without a body, returns null.
			if (resEntity != null && (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 )) 
			{
				
				int statusCodeOfServer = response.getStatusLine().getStatusCode();
				String reasonOfSoap = response.getStatusLine().getReasonPhrase();
				
					 response_string = convertToString(resEntity.getContent());	

					
				
		
			}

			else
			{
			

				int statusCodeOfServer = response.getStatusLine().getStatusCode();
				String reasonOfSoap = response.getStatusLine().getReasonPhrase();
				
				
			}
			
			
		
		}
		catch(Exception e)
		{
			
			
			
			e.printStackTrace();
			
		}
		return response_string;
	}
	
	
	
	
	
	
	/**
	 * Joins the lines with no separator, so line breaks in the response are dropped.
	 */
	private String convertToString(InputStream resEntity) throws Exception 
	{
		
		
			 InputStreamReader inputStreamReader = new InputStreamReader( resEntity);
		
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String readedText = "";
			StringBuffer sb = new StringBuffer();
			while ((readedText = bufferedReader.readLine()) != null) 
			{
				sb.append(readedText);
			}	
			readedText = sb.toString();
			return readedText;
	
		
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		
		{

			// Without a listener the result is dropped and the dialog stays on screen.
			if(callListener !=null)
			{
				super.onPostExecute(result);
				if(result!=null)
				{							
					// An IllegalStateException thrown by the listener is printed and ignored, so
					// the dialog is still dismissed.
					try
					{
						callListener.onHttpResponse(result,pageId);
					}
					catch(IllegalStateException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					callListener.onError("Please try again.",pageId);
				}	
				if(dialog!=null)
				{
					dialog.dismiss();
				}

			}
			
			// cancel(true) runs on every path, whether or not a listener was given.
			this.cancel(true);
		}
	}
	

}
