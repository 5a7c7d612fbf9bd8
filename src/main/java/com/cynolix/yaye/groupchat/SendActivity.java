/*
 * A Runnable that announces one logged activity to several group chats over the shared XMPP
 * connection. It raises the stored current-goal count once, then, for each entry in array, builds
 * a JSON payload from the activity's database row and activiydata, HTML-escapes it and sends it as
 * a groupchat message whose packet id is the entry's messageId. Each sent id is stored as the
 * offline last id, so after the loop it holds the last entry's id. The first exception stops the
 * remaining sends and is only printed.
 */
package com.cynolix.yaye.groupchat;

import android.content.Context;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.XmppConnection;

import org.apache.commons.lang.StringEscapeUtils;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendActivity implements Runnable {
    private String myJid;
    private String activityId;
    private JSONArray array;
    private JSONObject activiydata;
    private Context mContext;

    /**
     * Each array entry must be an object with "messageId" and "grpupid". activiydata must contain
     * haveFile, activityType and caption.
     */
    public SendActivity(String myJid, String activityId, JSONArray array, JSONObject activiydata, Context context) {
        this.myJid = myJid;
        this.activityId = activityId;
        this.array = array;
        this.activiydata = activiydata;
        mContext = context;
    }

    @Override
    public void run() {
        try {
            YayePrefrences preference = YayePrefrences.getInstance(mContext);
            // Incremented once before the loop, so every message carries the same new value in
            // activityCount.
            preference.setCurrentGoals(preference.getCurrentGoals()+1);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                Message message_to_be_sent = new Message();
                JSONObject obj = new JSONObject();
                obj.put("type", "activity");
                obj.put("activityId", activityId);
                // The row is read again for each entry. It must have name and time_spent, or a
                // JSONException ends the run.
                DataBase base = new DataBase(mContext);
                JSONObject object = base.getActivty(activityId);
                obj.put("name", object.getString("name"));
                obj.put("time_spent", object.getString("time_spent"));
                obj.put("haveFile", activiydata.getBoolean("haveFile"));
                obj.put("activityType", activiydata.getString("activityType"));
                obj.put("caption",activiydata.getString("caption"));
                obj.put("activityCount",preference.getCurrentGoals());
                // goalCount is the stored activity count plus the food count.
                obj.put("goalCount",preference.getActivityCount()+preference.getFoodCount());

                // The body is the escaped JSON text, so a receiver has to unescape it before
                // parsing.
                String message_encoded = StringEscapeUtils.escapeHtml(obj.toString());
                message_to_be_sent.setPacketID(jsonObject.getString("messageId"));
                message_to_be_sent.setFrom(myJid+"/yaye");
                // The room address is the group id followed by the conference domain.
                message_to_be_sent.setTo(jsonObject.getString("grpupid") + "@conference.chat.example");
                message_to_be_sent.setBody(message_encoded);
                message_to_be_sent.setType(Message.Type.groupchat);
                XmppConnection.getInstance().getConnection().sendPacket(message_to_be_sent);
                preference.setOfflineLastId(jsonObject.getString("messageId"));

                // Pauses 2 ms between packets.
                Thread.sleep(2);
            }
        } catch (Exception e){e.printStackTrace();}
    }
}
