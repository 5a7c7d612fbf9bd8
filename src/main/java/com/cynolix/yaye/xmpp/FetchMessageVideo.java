/*
 * Downloads one chat video from the file server and stores it at a path derived from the group
 * name and message id. run builds a GET for the message id with an .mp4 suffix and streams a 200
 * or 201 response body into that file through saveFile. It then reads amountWritten to decide
 * whether to keep the file. On success it marks the message DOWNLOADED in the local database and,
 * unless the chat screen is reported as in the background, broadcasts ACTION_GROUP_MESSAGE
 * carrying the group id. Network and I/O errors are printed and end the run with no status change.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;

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

/**
 * This will download others video
 */
public class FetchMessageVideo implements Runnable {

	/**
	 * Used as the download name on the server, as part of the local file path, and as the key of
	 * the database row to update.
	 */
	private String mMessageId;
	private Context mContext;
	private String mGroupName,mGroupId;
	
	public FetchMessageVideo(String messageId,Context context,String groupId,String groupName) {
		mMessageId = messageId;
		mContext = context;
		mGroupId=groupId;
		mGroupName=groupName;
	}
	
	@Override
	public void run() {

		String uriString= Urls.FILE_DOWNLOAD + "?type=download&mime=video&name="+mMessageId + ".mp4"; 
		InputStream is = null;
		
		HttpGet request = new HttpGet(uriString);
		DefaultHttpClient client = new DefaultHttpClient();
		  HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
		
		
	     HttpEntity httpEntity = httpResponse.getEntity();
	     // Only status 200 or 201 with a body counts as success; any other status goes to the else
	     // branch, where nothing is written or broadcast.
	     if (httpEntity != null
		            && (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse
		                    .getStatusLine().getStatusCode() == 200)) {

			 
			 int status=httpResponse.getStatusLine().getStatusCode();
	         
	         is = httpEntity.getContent();
	         File aFile=new File(PhotoUtils.getChatVideoUri(mGroupName, mMessageId).getPath());
	         FileOutputStream os = new FileOutputStream(aFile);
	         saveFile(os, is);
	         // saveFile sets amountWritten to -1 when reading, writing or closing threw, so here
	         // the partial file is deleted and the message keeps its previous status.
	         if (amountWritten < 0) {
	             aFile.delete();
	             return;
	         }
	         DataBase db=new DataBase(mContext);
	         db.updateMessageStatus("DOWNLOADED", mMessageId);
	         
	         if(!Util.isChatScreenInBackground(mContext))
	         {
	         Intent grpIntent=new Intent();
	         grpIntent.setAction("ACTION_GROUP_MESSAGE");
	         grpIntent.putExtra("grpupid", mGroupId);
	         mContext.sendBroadcast(grpIntent);
	         }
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
    /**
     * Starts at -1, and saveFile resets it to 0 before copying, so a value of 0 or more means the
     * copy and the closes finished; a 20,000-byte body ends at 20,000 after reads of up to 8192
     * bytes each.
     */
    protected long amountWritten = -1;
    private void saveFile(OutputStream os, InputStream is) {

        try {
            byte[] bytes = new byte[BUFFER_SIZE];
            amountWritten = 0;
            // read returns -1 at end of stream; each chunk is written before its length is added
            // to the count.
            for (int i; (i = is.read(bytes)) != -1;) {
                try {
                    os.write(bytes, 0, i);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrowing sends the write failure to the outer catch, which marks the copy
                    // as failed.
                    throw e;
                }
                amountWritten += i;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            amountWritten = -1;
        }
        finally
        {
            // Both streams are closed here whether or not the copy succeeded, and a failure to
            // close also counts as a failed copy.
            try {
                os.flush();
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                amountWritten = -1;
            }
        }
    }

}
