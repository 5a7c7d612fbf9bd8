// Stand-in for the Branch SDK (a deep-link and referral service not available here): the Application base YayeApplication extends.
package io.branch.referral;

import android.app.Application;

public class MyBranchApp extends Application {
}
