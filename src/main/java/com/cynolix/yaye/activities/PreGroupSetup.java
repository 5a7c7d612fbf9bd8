/*
 * Screen shown before group setup, with three ways forward: open the video splash, open group
 * creation, or try group chat at once with a placeholder group. The try-first path marks the
 * group-member step as skipped, stores a local group row, opens the chat screen, then broadcasts
 * ACTION_USER_PROFILE_ACTIVITY and finishes. The activity's own receiver for that action is
 * registered in onCreate and removed in onDestroy, and it finishes the screen whenever the
 * broadcast arrives. The create and try-first paths both tag a Localytics event saying whether
 * inviting was put off.
 */
package com.cynolix.yaye.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.YayePrefrences;

import java.util.HashMap;
import java.util.Map;

public class PreGroupSetup extends Activity {

    TextView create_group, video_yaye, back_button;

    private YayePrefrences yayePrefrences;
    /**
     * Finishes on any ACTION_USER_PROFILE_ACTIVITY broadcast, including the one onTryYayeFirst
     * sends from this activity.
     */
    private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public YayePrefrences getYayePrefrences() {
        return yayePrefrences;
    }

    public void setYayePrefrences(YayePrefrences yayePrefrences) {
        this.yayePrefrences = yayePrefrences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_group_setup);
        setYayePrefrences(YayePrefrences.getInstance(this));
        create_group = (TextView) findViewById(R.id.button_setupgroup);
        video_yaye = (TextView) findViewById(R.id.button_video_yaye);
        back_button = (TextView) findViewById(R.id.back_button_pregroup);

        video_yaye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goneHome = new Intent(PreGroupSetup.this, VideoSplash_Activity.class);
                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
                startActivity(goneHome);

            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The registration lasts for the whole life of the activity; onDestroy unregisters it to
        // match.
        IntentFilter intentFilter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
        registerReceiver(activityReceiver, intentFilter);
    }

    public void creategroupclick(View v) {
        Intent goneHome = new Intent(this, CreateGroupAdminActivity.class);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        startActivity(goneHome);
        // Passes false, so the event records "No" for inviting later.
        localyticsGroupInstructionalEvent(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(activityReceiver);
    }

    public void onTryYayeFirst(View view) {
        getYayePrefrences().setSkipGroupMembers(true);
        // The current time in milliseconds as a decimal string serves as the group id; the same
        // string goes into preferences, the local row and the chat intent, so all three match.
        String groupid = "" + System.currentTimeMillis();
        getYayePrefrences().setSkipGroupMembersGroupId(groupid);
        Log.e("submitpuppy", "submitpuppy");
        submitOnLocal(groupid);

        Intent next = new Intent(this, GroupChatScreenActivity.class);
        // The extra key is spelled "grpupid", so the chat screen must read it with that exact key.
        next.putExtra("grpupid", groupid);
        next.putExtra("groupName", "X");
        startActivity(next);
        Intent intent = new Intent();
        intent.setAction("ACTION_USER_PROFILE_ACTIVITY");
        // The broadcast reaches this activity's own receiver too, which calls finish() on it.
        sendBroadcast(intent);
        localyticsGroupInstructionalEvent(true);
        finish();
    }

    /**
     * Writes one GROUP_INFO row for the placeholder group: name "X", an empty JSON member array,
     * and this user as admin.
     */
    private void submitOnLocal(String groupid) {
        DataBase dataBase = new DataBase(this);
        ContentValues saveGroupvalues = new ContentValues();
        saveGroupvalues.put("group_id", groupid);
        saveGroupvalues.put("group_name", "X");
        saveGroupvalues.put("group_members", "[]");
        // Each timestamp reads the clock on its own, so the last message id and time can differ by
        // a millisecond.
        saveGroupvalues.put("last_message_id", "" + System.currentTimeMillis());
        saveGroupvalues.put("last_message_time", "" + System.currentTimeMillis());
        // The admin id is country code + mobile number + "@chat.example", the same form the
        // notification settings request uses.
        saveGroupvalues.put("group_admin", (getYayePrefrences().getCountryCode() + getYayePrefrences().getMobileNumber() + "@chat.example"));
        dataBase.Insert("GROUP_INFO", saveGroupvalues);
        Log.e("submitpuppy", "submitpuppy");

    }

    /**
     * true (from onTryYayeFirst) records "Yes"; false (from creategroupclick) records "No".
     */
    private void localyticsGroupInstructionalEvent(boolean invitelater) {
        String invite = invitelater ? "Yes" : "No";
        Map<String, String> values_verify = new HashMap<String, String>();
        values_verify.put(Constants.LocalaticsEventsAttributes.INVITE_LATER, invite);
        Localytics.tagEvent(Constants.LocalaticsEvents.GROUP_INSTRUCTIONAL, values_verify);
    }

    /**
     * Tags GROUP_CREATED_SIGN_UP with fixed counts: one Yaye friend invited, zero new friends, one
     * member in total.
     */
    private void localaticsEventAfterCreation() {
        int totalMemberOfGroup = 1;//This is for admin
        final int yayeFriendeInvite = 1;
        final int newFriendsInvite = 0;
        Map<String, String> values_verify = new HashMap<String, String>();
        values_verify.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_YAYE_FRIENDS_INVITED, "" + yayeFriendeInvite);
        values_verify.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_NEW_FRIENDS_INVITED, "" + newFriendsInvite);
        values_verify.put(Constants.LocalaticsEventsAttributes.TOTAL_NUMBER_OF_MEMBERS, "" + totalMemberOfGroup);
        Localytics.tagEvent(Constants.LocalaticsEvents.GROUP_CREATED_SIGN_UP, values_verify);

    }

    /**
     * Sends the same fixed counts as localaticsEventAfterCreation, but under the
     * FRIENDS_INVITED_DURING_SIGN_UP event.
     */
    private void localyticsEventBeforeGroupCreation() {
        int totalMemberOfGroup = 1;
        final int yayeFriendeInvite = 1;
        final int newFriendsInvite = 0;
        Map<String, String> values_verify = new HashMap<String, String>();
        values_verify.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_YAYE_FRIENDS_INVITED, "" + yayeFriendeInvite);
        values_verify.put(Constants.LocalaticsEventsAttributes.NUMBER_OF_NEW_FRIENDS_INVITED, "" + newFriendsInvite);
        values_verify.put(Constants.LocalaticsEventsAttributes.TOTAL_NUMBER_OF_MEMBERS, "" + totalMemberOfGroup);
        Localytics.tagEvent(Constants.LocalaticsEvents.FRIENDS_INVITED_DURING_SIGN_UP, values_verify);
    }
}
