/*
 * Runnable task that sends a whistle marker to a group chat. run() builds {"type":"whistle"},
 * HTML-escapes it and sends it as a groupchat packet with the caller's message ID, from the sender
 * JID plus "/yaye" to the group JID, over the shared XMPP connection. It then tags a sent-message
 * analytics event. The constructor only stores the three strings; nothing is sent until run()
 * executes.
 */
package com.cynolix.yaye.groupchat;

import com.localytics.android.Localytics;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.xmpp.XmppConnection;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class SendWhistle implements Runnable {
    private String messageId;
    private String myJid;
    private String groupJid;

    public SendWhistle(String messageId, String myJid, String groupJid) {
        this.messageId = messageId;
        this.myJid = myJid;
        this.groupJid = groupJid;
    }


    @Override
    public void run() {
        Message message_to_be_sent = new Message();
        JSONObject body = new JSONObject();
        try {
            body.put(Type.TYPE, Type.WHISTLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After escaping, the body is {&quot;type&quot;:&quot;whistle&quot;}.
        String message_encoded = StringEscapeUtils.escapeHtml(body.toString());

        message_to_be_sent.setPacketID(messageId);
        message_to_be_sent.setFrom(myJid + "/yaye");
        message_to_be_sent.setTo(groupJid);
        message_to_be_sent.setBody(message_encoded);
        message_to_be_sent.setType(Message.Type.groupchat);
        XmppConnection.getInstance().getConnection()
                .sendPacket(message_to_be_sent);

        localyticsEvent();

    }
    private void localyticsEvent() {
        Map<String, String> values = new HashMap<>();
        // The analytics label "Claps" is separate from the wire type "whistle"; changing one does
        // not change the other.
        values.put(Constants.LocalaticsEventsAttributes.MESSAGE_TYPE, "Claps");
        Localytics.tagEvent(Constants.LocalaticsEvents.MESSAGE_SENT, values);
    }
}
