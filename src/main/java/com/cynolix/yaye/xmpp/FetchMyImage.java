/*
 * Downloads the current user's profile thumbnail from a caller-supplied URL into the fixed profile
 * thumb path, then broadcasts ACTION_MY_IMAGE. run issues the GET and, for a 200 or 201 response
 * with a body, passes the content and a new file stream to saveFile. saveFile copies in 8 KB
 * chunks and closes both streams. A file under 1 KB after the copy is deleted, but the broadcast
 * is sent either way; other statuses and thrown errors send nothing.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.YayePrefrences;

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

public class FetchMyImage implements Runnable {

	private Context mContext;
	private YayePrefrences prefrences;
	private final String url;

	public FetchMyImage(Context context, String url) {
		prefrences=YayePrefrences.getInstance(context);
		mContext=context;
		this.url=url;
	}
	
	@Override
	public void run() {

		InputStream is = null;
		
		HttpGet request = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		  HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
		
		
	     HttpEntity httpEntity = httpResponse.getEntity();
	     if (httpEntity != null
		            && (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse
		                    .getStatusLine().getStatusCode() == 200)) {

			 
			 int status=httpResponse.getStatusLine().getStatusCode();
	         
	         is = httpEntity.getContent();
	         File aFile=new File(PhotoUtils.getMyProfileThumbUri().getPath());
	         FileOutputStream os = new FileOutputStream(aFile);
	         saveFile(os, is);
	         
	         
	         // Length in bytes divided by 1024.0: a 900-byte file gives about 0.88 and is removed,
	         // while a 1024-byte file gives exactly 1.0 and is kept.
	         double sizeKB = aFile.length()/1024.0;
	         if(sizeKB < 1)
	        	 aFile.delete();

	         
	         os.flush();
	         is.close();
	         os.close();
	         
	        
	         
	         
	         
	         // The intent carries no extras; the action alone tells receivers that the profile
	         // thumb path has just been written or removed.
	         Intent grpIntent=new Intent();
	         grpIntent.setAction("ACTION_MY_IMAGE");
	         mContext.sendBroadcast(grpIntent);
	         
	         
	     }else{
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
    /**
     * Copies is to os until read returns -1, adding each chunk's length to amountWritten; errors
     * here are only printed, and a chunk whose write threw is still counted.
     */
    private void saveFile(OutputStream os, InputStream is) {

        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            amountWritten = 0;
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
            // Both streams are closed whatever happened during the copy.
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
