package io.branch.referral;

import android.app.Application;

/*
 * MyBranchApp is the Application base that YayeApplication extends.
 */
public class MyBranchApp extends Application {
}
