/*
 * A Runnable that posts one notification text to each group id in array as an XMPP groupchat
 * message. Each payload is a JSON object of type "notification", HTML-escaped before sending. Its
 * packet id is the current time in milliseconds, which is also stored as the offline last id. The
 * first exception stops the loop and is only printed.
 */
package com.cynolix.yaye.groupchat;

import android.content.Context;

import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.XmppConnection;

import org.apache.commons.lang.StringEscapeUtils;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendGoal implements Runnable {
    private String myJid;
    private JSONArray array;
    private String notification;
    private Context context;

    /**
     * array must hold group ids as strings.
     */
    public SendGoal(String myJid, JSONArray array, Context context, String notification) {
        this.myJid = myJid;
        this.array = array;
        this.notification = notification;
        this.context=context;
    }

    @Override
    public void run() {
        try {
            YayePrefrences prefrences=YayePrefrences.getInstance(context);
            for (int i = 0; i < array.length(); i++) {
                String groupId = array.getString(i);

                Message message_to_be_sent = new Message();
                JSONObject obj = new JSONObject();
                obj.put("type", "notification");
                obj.put("text", notification);

                String message_encoded = StringEscapeUtils.escapeHtml(obj.toString());
                // The id is the decimal string of the current epoch milliseconds.
                String pcketId="" + System.currentTimeMillis();
                message_to_be_sent.setPacketID(pcketId);
                message_to_be_sent.setFrom(myJid+"/yaye");
                // The room address is the group id followed by the conference domain.
                message_to_be_sent.setTo(groupId + "@conference.chat.example");
                message_to_be_sent.setBody(message_encoded);
                message_to_be_sent.setType(Message.Type.groupchat);
                XmppConnection.getInstance().getConnection().sendPacket(message_to_be_sent);
                prefrences.setOfflineLastId(pcketId);

                // Pauses 2 ms between sends.
                Thread.sleep(2);
            }
        } catch (Exception e){e.printStackTrace();}
    }
}
