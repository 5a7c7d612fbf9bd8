/*
 * Gives the UserProfile singleton the application context when the process starts, before any
 * screen is created.
 */
package sr.ryap.steps;

import android.app.Application;

public class SRApplication extends  Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserProfile.getInstance().setContext(this);
    }
}
