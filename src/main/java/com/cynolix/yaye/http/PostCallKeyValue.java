/*
 * Does the same background POST and UI-thread callback as the JSON variant, but sends request as a
 * URL-encoded form. The form has one field, "JsonObject", and the call uses 3-second timeouts and
 * no JSON headers. Response text for status 200 or 201 goes to onHttpResponse; anything else
 * becomes onError with "Please try again.". The optional dialog is dismissed afterwards.
 */
package com.cynolix.yaye.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PostCallKeyValue extends AsyncTask<Void, Void, String>{
	
	private AsyncTaskListener callListener;
	private ProgressDialog dialog;
	private String request;
	private String url;
	private int pageId;
	
	public PostCallKeyValue(String url,String request, ProgressDialog dialog,AsyncTaskListener callListener,int pageId)
	{
		this.url = url;
		this.request = request;
		this.callListener = callListener;
		this.pageId = pageId;
		this.dialog = dialog;
		
	}
	@Override
	protected String doInBackground(Void... params) 
	{
		String response_string = null;
		try
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

	        
	        // The whole request string becomes the value of this one field; for example {"a":1} is
	        // sent as JsonObject=%7B%22a%22%3A1%7D.
	        postParameters.add(new BasicNameValuePair("JsonObject",request));


			HttpPost request_ = new HttpPost(url);
	        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
	        request_.setEntity(formEntity);

	       
	        DefaultHttpClient httpClient = new DefaultHttpClient();
	        HttpParams httpParams = httpClient.getParams();
	        // Three seconds for the connect and for each read; a slower server makes execute
	        // throw, which leads to onError.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);

	        HttpResponse response = null;

	        // A timeout or connection failure throws here, and the catch leaves response_string
	        // null.
	        response = httpClient.execute(request_);

	      
			HttpEntity resEntity =  response.getEntity();
			
			
			
			
			// Only 200 or 201 with a body count as success; any other status returns null.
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
	 * Joins the lines with no separator, so line breaks in the body are lost.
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

			// With no listener the result is dropped and the dialog is left showing.
			if(callListener !=null)
			{
				super.onPostExecute(result);
				if(result!=null)
				{							
					// An IllegalStateException thrown by the listener is printed and swallowed, so
					// the dialog below is still dismissed.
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
					// null covers every failure, whether timeout, bad status or exception, so the
					// listener always gets this one generic message.
					callListener.onError("Please try again.",pageId);
				}	
				if(dialog!=null)
				{
					dialog.dismiss();
				}

			}
			
			// cancel(true) runs on every path, including when no listener was given.
			this.cancel(true);
		}
	}
	

}
