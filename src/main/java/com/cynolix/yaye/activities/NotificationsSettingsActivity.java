/*
 * Shows four notification toggles, sets them from the stored YayePrefrences flags, and reacts when
 * the user flips one. Flipping group invite, group message or food challenge saves that flag. If a
 * network connection exists, it then sends all three current flags to the server in one GET
 * request and shows a dialog. With no connection the flip is undone. The whistle toggle only saves
 * its flag locally and sends nothing. The activity itself is the listener for those requests, and
 * its response and error callbacks close the dialog.
 */
package com.cynolix.yaye.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.NotificationsActionBar;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

public class NotificationsSettingsActivity extends BaseActivity implements
        AsyncTaskListener {

    private ToggleButton whistel_on_off, message_on_off, food_on_off, groupNotifications_on_off;
    /**
     * Read to set the toggles and written by every listener; each request reads all three server
     * flags back from here, so the flipped flag must be saved before the URL is built.
     */
    private YayePrefrences prefrences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom action bar view is installed first, so the back view can be looked up in it
        // and given a click handler.
        NotificationsActionBar.addAction(this);
        View customActionBarView = getSupportActionBar().getCustomView();
        customActionBarView.findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       onBackClick(v);
                    }
                });
        setContentView(R.layout.notifications_settings);
        whistel_on_off = (ToggleButton) findViewById(R.id.whistel_on_off);
        message_on_off = (ToggleButton) findViewById(R.id.message_on_off);
        food_on_off = (ToggleButton) findViewById(R.id.food_on_off);
        groupNotifications_on_off = (ToggleButton) findViewById(R.id.groupNotifications_on_off);

        prefrences = YayePrefrences.getInstance(this);
        food_on_off.setChecked(prefrences.isFoodChallenge());
        message_on_off.setChecked(prefrences.isGroupMessage());
        groupNotifications_on_off.setChecked(prefrences.isGroupInvite());
        whistel_on_off.setChecked(prefrences.isWhistel());
        // Listeners are attached only after the initial setChecked calls above, so setting the
        // toggles from stored values sends no request and writes nothing back.
        checkWhistel();
        checkMessage();
        checkFood();
        checkGroupNotification();

    }

    private void checkGroupNotification() {
        groupNotifications_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The flag is saved only when online, so a flip made offline never reaches
                // preferences or the server.
                if (Util.haveNetworkConnection(NotificationsSettingsActivity.this)) {
                    // Saving before the three reads below makes the request carry the new value;
                    // the other two flags come from their stored state, not from their toggles.
                    prefrences.setGroupInvite(isChecked);
                    String groupInvite = prefrences.isGroupInvite() ? "1" : "0";
                    String groupMessage = prefrences.isGroupMessage() ? "1" : "0";
                    String foodChallenge = prefrences.isFoodChallenge() ? "1" : "0";
                    // Example: invite on, messages off, food on gives "...=" + country code +
                    // mobile number +
                    // "@chat.example&isGroupInvite=1&isGroupMessages=0&isFoodChallenge=1", with
                    // page id 1 and this activity as the listener.
                    GetCall call = new GetCall(Urls.UPDATE_NOTIFICATION_SETTINGS + "=" + prefrences.getCountryCode() + prefrences.getMobileNumber() + "@chat.example&isGroupInvite=" + groupInvite + "&isGroupMessages=" + groupMessage + "&isFoodChallenge=" + foodChallenge, null, NotificationsSettingsActivity.this, 1);
                    call.execute();
                    // The dialog stays up until onHttpResponse or onError closes it.
                    ViewUtil.showDialog(NotificationsSettingsActivity.this);
                } else {
                    // Sets the toggle back to its state before the tap, so the UI again matches
                    // the unchanged preference.
                    buttonView.setChecked(isChecked ? false : true);
                }

            }
        });
    }


    private void checkFood() {
        food_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (Util.haveNetworkConnection(NotificationsSettingsActivity.this)) {
                    // Same flow as the group-invite listener, applied to the food-challenge flag.
                    prefrences.setFoodChallenge(isChecked);
                    String groupInvite = prefrences.isGroupInvite() ? "1" : "0";
                    String groupMessage = prefrences.isGroupMessage() ? "1" : "0";
                    String foodChallenge = prefrences.isFoodChallenge() ? "1" : "0";
                    GetCall call = new GetCall(Urls.UPDATE_NOTIFICATION_SETTINGS + "=" + prefrences.getCountryCode() + prefrences.getMobileNumber() + "@chat.example&isGroupInvite=" + groupInvite + "&isGroupMessages=" + groupMessage + "&isFoodChallenge=" + foodChallenge, null, NotificationsSettingsActivity.this, 1);
                    call.execute();
                    ViewUtil.showDialog(NotificationsSettingsActivity.this);
                } else {
                    buttonView.setChecked(isChecked ? false : true);
                }
            }
        });
    }


    private void checkMessage() {
        message_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (Util.haveNetworkConnection(NotificationsSettingsActivity.this)) {
                    // Same flow as the group-invite listener, applied to the group-message flag.
                    prefrences.setGroupMessage(isChecked);
                    String groupInvite = prefrences.isGroupInvite() ? "1" : "0";
                    String groupMessage = prefrences.isGroupMessage() ? "1" : "0";
                    String foodChallenge = prefrences.isFoodChallenge() ? "1" : "0";
                    GetCall call = new GetCall(Urls.UPDATE_NOTIFICATION_SETTINGS + "=" + prefrences.getCountryCode() + prefrences.getMobileNumber() + "@chat.example&isGroupInvite=" + groupInvite + "&isGroupMessages=" + groupMessage + "&isFoodChallenge=" + foodChallenge, null, NotificationsSettingsActivity.this, 1);
                    call.execute();
                    ViewUtil.showDialog(NotificationsSettingsActivity.this);
                } else {
                    buttonView.setChecked(isChecked ? false : true);
                }
            }
        });
    }

    private void checkWhistel() {
        whistel_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unlike the other three toggles, this flag is saved with no network check and no
                // server request.
                prefrences.setWhistel(isChecked);
            }
        });
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onHttpResponse(String callResponse, int pageId) {
        // The response body and page id are ignored; success only closes the progress dialog.
        ViewUtil.closeDialog();


    }

    @Override
    public void onError(String error, int pageId) {
        ViewUtil.closeDialog();
        // The preference keeps the value that was saved before the request, while the toggle stays
        // where the user set it.
        ViewUtil.callToast(getApplicationContext(), "Server time out");
    }
}
