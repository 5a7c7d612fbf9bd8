/*
 * Runnable that adds a locally generated mascot message of type "activity" to one group's chat
 * history, without any network traffic. run() calls message(), which inserts a row into
 * GROUP_CHAT_TABLE marked as received from the fixed sender id "sparky". It then broadcasts
 * ACTION_GROUP_MESSAGE carrying the group ID. The constructor opens a DataBase on the given
 * Activity, and the setters can replace the context, group, text or database before run()
 * executes.
 */
package com.cynolix.yaye.groupchat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;

public class SparkyActivityMessage implements Runnable {
    private Activity context;
    private DataBase dataBase;
    private String groupId;
    private String message;

    public SparkyActivityMessage(Activity context, String groupId, String message) {
        setContext(context);
        setGroupId(groupId);
        setDataBase(new DataBase(context));
        setMessage(message);
    }

    public DataBase getDataBase() {
        return dataBase;
    }

    public void setDataBase(DataBase dataBase) {
        this.dataBase = dataBase;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void message() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("BODY", getMessage());
        contentValues.put("DIRECTION", "FROM");
        contentValues.put("GROUP_ID", groupId);
        contentValues.put("STATUS", "RECEIVED");
        // MESSAGEID and TIMESTAMP come from two separate currentTimeMillis calls, so they can
        // differ by a millisecond. Two messages created in the same millisecond get the same
        // MESSAGEID.
        contentValues.put("MESSAGEID", "" + System.currentTimeMillis());
        contentValues.put("TIMESTAMP", "" + System.currentTimeMillis());
        contentValues.put("TYPE", "activity");
        contentValues.put("FROM_ID", "sparky");
        contentValues.put("FROM_LOCAL_NAME", "Sparky (Yaye's office dog)");
        contentValues.put("FROM_SERVER_NAME", "Sparky (Yaye's office dog)");
        getDataBase().Insert("GROUP_CHAT_TABLE", contentValues);
        Intent groupMessage = new Intent();
        groupMessage.setAction("ACTION_GROUP_MESSAGE");
        // The extra key is spelled "grpupid"; receivers must read exactly that key.
        groupMessage.putExtra("grpupid", getGroupId());
        groupMessage.putExtra("FROM_JID", "mascot@chat.example");
        // Unlike SparkyMessage, the broadcast is sent directly on whatever thread runs this task.
        getContext().sendBroadcast(groupMessage);
    }

    @Override
    public void run() {
        message();
    }
}
