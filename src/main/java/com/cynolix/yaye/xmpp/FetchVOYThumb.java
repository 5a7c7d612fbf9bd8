/*
 * Downloads one chat image, requested under the caller's image name with no extension added, and
 * stores it under the message id. run streams a 200 or 201 body to the chat image path through
 * saveFile and stops if amountWritten shows a failure. On success it marks the message DOWNLOADED
 * in the database and plays the incoming sound when a player was supplied. It then broadcasts
 * ACTION_GROUP_MESSAGE with the group id and the sender jid. Unlike the video fetch, this
 * broadcast does not depend on whether the chat screen is in the background.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.R;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.SoundPoolPlayer;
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

public class FetchVOYThumb implements Runnable {

	private String mMessageId;
	private Context mContext;
	private String mGroupName,mGroupId;
	private String mFromJid;
	private String mImageName;
	/**
	 * Optional player; when null the download still completes and broadcasts, only without the
	 * incoming sound.
	 */
	private SoundPoolPlayer sound;
	
	public FetchVOYThumb(String messageId,Context context,String groupId,String groupName,String fromJid,SoundPoolPlayer sound,String imageName) {
		mMessageId = messageId;
		mContext = context;
		mGroupId=groupId;
		mGroupName=groupName;
		mFromJid=fromJid;
		this.sound = sound;
		mImageName = imageName;
	}
	
	@Override
	public void run() {

		String uriString = Urls.FILE_DOWNLOAD
				+ "?type=download&mime=image&name=" + mImageName;
		InputStream is = null;

		HttpGet request = new HttpGet(uriString);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null
					&& (httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse
							.getStatusLine().getStatusCode() == 200)) {

				int status = httpResponse.getStatusLine().getStatusCode();

				is = httpEntity.getContent();
				// The local file is keyed by message id, while mImageName appears only in the
				// request URL.
				File aFile = new File(PhotoUtils.getChatImageUri(mMessageId)
						.getPath());
				FileOutputStream os = new FileOutputStream(aFile);
				saveFile(os, is);
				// A negative count means reading, writing or the stream setup failed; the run then
				// ends before the status update, sound and broadcast.
				if (amountWritten < 0)
					return;
				DataBase db = new DataBase(mContext);
				db.updateMessageStatus("DOWNLOADED", mMessageId);

				Intent grpIntent = new Intent();
				grpIntent.setAction("ACTION_GROUP_MESSAGE");
				grpIntent.putExtra("grpupid", mGroupId);
				grpIntent.putExtra("FROM_JID", mFromJid);
				// The sound is triggered before the broadcast is sent.
				if(sound != null)
					sound.playShortResource(R.raw.incoming);
				mContext.sendBroadcast(grpIntent);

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
            for (int i; (i = is.read(bytes)) != -1;) {
                try {
                    os.write(bytes, 0, i);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here leaves the loop early but still runs finally, which closes
                    // both streams; the -1 tells run to stop before the database update.
                    amountWritten = -1;
                    return;
                }
                amountWritten += i;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any failure while reading is recorded as -1 as well, so run treats it the same as a
            // failed write.
            amountWritten = -1;
        }
        finally
        {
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
