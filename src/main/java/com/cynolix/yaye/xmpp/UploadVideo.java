/*
 * Background task that uploads one group-chat video with its thumbnail and then moves that
 * message's row through its status values. run posts a multipart form to Urls.FILE_UPLOAD and, on
 * HTTP 200 or 201, reads the JSON result. An "ok" result marks the row UPLOADED and then, by
 * connectivity, either SENT with SendVideo queued or NOT_SENT; any other result marks it RETRY.
 * After a 2xx reply it copies the video into the group's chat video path and broadcasts
 * ACTION_GROUP_MESSAGE, while other replies and any exception go through markRetry.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.SendVideo;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class UploadVideo implements Runnable {

    /**
     * videoPath and thumbPath are local files, and only videoPath is checked for existence before
     * the upload.
     */
    private String videoPath;
    private String thumbPath;
    private Context context;
    private String myJid;
    private String groupJid;
    /**
     * Id of the message row: it is sent as a form field, used for every status update and used to
     * name the copied video.
     */
    private String messageId;
    private String groupName;

    /**
     * groupJid goes through Util.getGroupId for broadcasts and group info, and groupName picks the
     * folder for the copied video.
     */
    public UploadVideo(String messageId, String videoPath,String thumbPath, Context context, String myjid, String groupJid,String groupName) {
        this.messageId = messageId;
        this.videoPath = videoPath;
        this.thumbPath =thumbPath;
        this.context = context;
        this.myJid = myjid;
        this.groupJid = groupJid;
        this.groupName=groupName;
    }

    @Override
    public void run() {
        HttpResponse response = null;

        try {

            File video = new File(videoPath);
            File thumb = new File(thumbPath);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(Urls.FILE_UPLOAD);
            MultipartEntity reqEntity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // Without a video file the method ends quietly, with no request, no status change and
            // no broadcast.
            if (video.exists()) {
                FileBody videoBody = new FileBody(new File(video.getPath()));
                reqEntity.addPart("video", videoBody);
                FileBody thumbBody = new FileBody(new File(thumb.getPath()));
                // The part names "video", "thunb", "messageId" and "type" are what the upload
                // endpoint receives, so renaming any of them changes the request.
                reqEntity.addPart("thunb", thumbBody);
                StringBody messageIdBody = new StringBody(messageId);
                reqEntity.addPart("messageId", messageIdBody);
                StringBody type = new StringBody("video");
                reqEntity.addPart("type", type);
                postRequest.setEntity(reqEntity);
                response = httpClient.execute(postRequest);

                HttpEntity entity = response.getEntity();
                // A reply without a body also ends the run with the status unchanged and no
                // broadcast.
                if (null != entity) {
                    // Both 200 and 201 count as success, and any other code goes to markRetry.
                    if(response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200){
                        int status = response.getStatusLine().getStatusCode();
                        String statusLine = response.getStatusLine().getReasonPhrase();
                        String response_string = Util.convertToString(entity
                                .getContent());
                        JSONObject jsonObject = new JSONObject(response_string);
                        // The body must be JSON with a "result" key; a missing key or bad JSON
                        // throws, and the catch below turns that into a retry.
                        String result = jsonObject.getString("result");
                        DataBase base = new DataBase(context);
                        if(result.equals("ok")){
                            base.updateMessageStatus("UPLOADED",
                                    messageId);
                            // SENT is written right after SendVideo is queued, not after it has
                            // run. When offline, the row becomes NOT_SENT and no send is queued.
                            if (Util.validateConnection(context)) {
                                SendVideo sendVideo = new SendVideo(
                                        messageId, myJid, groupJid);
                                WorkQueue queue = WorkQueue.getInstance();
                                queue.execute(sendVideo);
                                base.updateMessageStatus("SENT",
                                        messageId);
                                base.updateGroupInfo(messageId,
                                        Util.getGroupId(groupJid));
                            } else {
                                base.updateMessageStatus("NOT_SENT",
                                        messageId);
                            }
                        }
                        else{
                            base.updateMessageStatus("RETRY",
                                    messageId);
                        }

                        // Runs for every 2xx reply, including one with a result other than "ok",
                        // so the chat copy exists even when the row is marked RETRY.
                        copyFile(Uri.fromFile(new File(videoPath)),context,groupName);
                        Intent intent = new Intent();
                        intent.setAction("ACTION_GROUP_MESSAGE");
                        intent.putExtra("grpupid",Util.getGroupId(groupJid));
                        context.sendBroadcast(intent);

                    } else {
                        markRetry();
                    }}

            }

        }catch (Exception e) {
            // Any exception, including one from parsing or the database, ends in markRetry, so the
            // chat screen still refreshes.
            e.printStackTrace();
            markRetry();
        }
    }

    /**
     * Marks the row RETRY and sends the same group refresh broadcast as a finished upload, so the
     * chat list shows the new status.
     */
    private void markRetry() {
        new DataBase(context).updateMessageStatus("RETRY", messageId);
        Intent intent = new Intent();
        intent.setAction("ACTION_GROUP_MESSAGE");
        intent.putExtra("grpupid",Util.getGroupId(groupJid));
        context.sendBroadcast(intent);
    }

    /**
     * Reads the uploaded video back through the content resolver from a file Uri and writes it to
     * the path PhotoUtils gives for this group and message id, overwriting any file already there.
     * Failures are printed and swallowed, so run still broadcasts afterwards.
     */
    private void copyFile(Uri mImageCaptureUri,Context context,String mGroupName) {
        try {

            InputStream inputStream = null;
            inputStream = context.getContentResolver().openInputStream(
                    mImageCaptureUri);
            Uri uri = PhotoUtils.getChatVideoUri(mGroupName, messageId);
            File file = new File(uri.getPath());
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Util.copyStream(inputStream, fileOutputStream);
            fileOutputStream.close();
            inputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
