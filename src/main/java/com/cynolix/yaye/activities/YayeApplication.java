/*
 * Application subclass that sets up process-wide services when the app starts. It gives the
 * UserProfile singleton the application context, registers Localytics activity lifecycle
 * callbacks, copies the server IP string resource into Constants.ServerConfig.IP, starts Stetho
 * with dumpapp and the inspector, and caches the YayePrefrences instance that getPrefrences
 * returns.
 */
package com.cynolix.yaye.activities;

import com.facebook.stetho.Stetho;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.cynolix.yaye.R;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.YayePrefrences;

import io.branch.referral.MyBranchApp;
import sr.ryap.steps.UserProfile;

public class YayeApplication extends MyBranchApp {
    private YayePrefrences prefrences;

    public YayePrefrences getPrefrences() {
        return prefrences;
    }

    public void setPrefrences(YayePrefrences prefrences) {
        this.prefrences = prefrences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UserProfile.getInstance().setContext(this);

        registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(this));

        // Application.onCreate runs before any activity, so activities that read
        // Constants.ServerConfig.IP see this value.
        Constants.ServerConfig.IP = getString(R.string.ip);

        Stetho.initialize(
                Stetho.newInitializerBuilder(this)
                        .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                        .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                        .build());

        // getPrefrences returns null until this line has run.
        setPrefrences(YayePrefrences.getInstance(this.getApplicationContext()));
    }
}
