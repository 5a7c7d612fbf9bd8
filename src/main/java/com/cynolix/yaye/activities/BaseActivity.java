/*
 * Base for the app's activities that treats the app as a whole moving between foreground and
 * background. Static flags shared by all activities record whether the app went to the background,
 * whether the window has focus, and whether back was pressed. onStop with a registered user and
 * the app backgrounded disconnects XMPP on a worker thread; the next onStart reconnects through
 * ConnectAndLogIn and fetches offline messages, both on the WorkQueue. Every resume and foreground
 * return zeroes the stored message count and refreshes the launcher badge.
 */
package com.cynolix.yaye.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cynolix.yaye.http.GetOfflinMessages;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.ConnectAndLogIn;
import com.cynolix.yaye.xmpp.XmppConnection;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BaseActivity extends AppCompatActivity {

    private YayePrefrences prefrences;

    /**
     * Static, so the flags persist across activity instances: one activity's onStop can set
     * isAppWentToBg and another activity's onStart clears it.
     */
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;

    public YayePrefrences getPrefrences() {
        return prefrences;
    }

    public void setPrefrences(YayePrefrences prefrences) {
        this.prefrences = prefrences;
    }

    @Override
    protected void onStart() {

        setPrefrences(YayePrefrences.getInstance(this));

        if (getPrefrences().isRegistered()) {
            applicationWillEnterForeground();
        }

        super.onStart();

    }

    private void applicationWillEnterForeground() {

        if (isAppWentToBg) {

            isAppWentToBg = false;

            WorkQueue workQueue = WorkQueue.getInstance();

            // Coming back from the gallery skips reconnecting, because
            // applicationdidenterbackground did not disconnect in that case.
            if (!YayePrefrences.getInstance(this).isFromGallery()) {
                Log.i("Base Activity", "App is in foreground");

                ConnectAndLogIn connectAndLogIn = new ConnectAndLogIn(this);
                workQueue.execute(connectAndLogIn);

            }

            // The user's JID is built from the country code, then the mobile number, then the chat
            // domain, and used to fetch offline messages newer than the stored last id.
            String userName = getPrefrences().getCountryCode()
                    + getPrefrences().getMobileNumber() + "@chat.example";

            GetOfflinMessages getOfflinMessages = new GetOfflinMessages(
                    userName, getPrefrences().getOfflineLastId(), this);
            workQueue.execute(getOfflinMessages);

            appinforeground();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

            if (getPrefrences().isRegistered()) {
                if (Util.isApplicationBroughtToBackground(this)) {
                    applicationdidenterbackground();
                }
            }

    }

    public void applicationdidenterbackground() {

        // A window that still has focus does not count as going to the background;
        // onWindowFocusChanged forces isWindowFocused true after a back press, which makes this
        // method do nothing for back navigation.
        if (!isWindowFocused) {
            isAppWentToBg = true;
            if (getPrefrences().isFromGallery()) {
                Handler mHandler = new Handler();
                // While the gallery is open the connection is kept and the gallery flag is cleared
                // after 15 seconds, so later background transitions disconnect again.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getPrefrences().setFromGallery(false);
                    }
                }, 15000);
            } else {
                Log.i("Base Activity", "App is Going to Background");
                if (Util.isApplicationBroughtToBackground(this)) {
                    doDisConnect();
                    appinbackground();
                }
            }
        }
    }

    public void appinbackground() {
        getPrefrences().setMessageCount(0);
        getPrefrences().setMessageIncrement(true);
    }

    public void appinforeground() {
        getPrefrences().setMessageCount(0);
        getPrefrences().setMessageIncrement(false);
        // The count was just set to 0, so the badge is refreshed from that stored value.
        unreadcount(getApplicationContext(),
                YayePrefrences.getInstance(this).getMessageCount());
    }

    public static void unreadcount(Context context, int badgecount) {

        // Sets the launcher icon badge to badgecount, then resolves the default home-screen
        // activity through the package manager.
        ShortcutBadger.with(context).count(badgecount);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        final String currentLauncherPackageName = resolveInfo.activityInfo.packageName;

    }

    public void doDisConnect() {
        // The disconnect runs on its own thread because XMPP disconnect does network I/O, which
        // Android does not allow on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (XmppConnection.getInstance().getConnection() != null) {
                    if (XmppConnection.getInstance().getConnection()
                            .isConnected()) {
                        XmppConnection.getInstance().getConnection()
                                .disconnect();
                    }

                }
            }

        }.start();

    }

    @Override
    public void onBackPressed() {
        // MessageListActivity is excluded, so going back from it is not shielded by the focus
        // handling below.
        if (!(this instanceof MessageListActivity)) {
            isBackPressed = true;
        }
        appinbackground();
        Log.e("backpress", "onbackpress");
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        appinforeground();
        Log.e("resume", "onresume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;

        // When back was pressed, the loss of focus is cleared once and the window is marked
        // focused, so the coming onStop does not disconnect.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

}
