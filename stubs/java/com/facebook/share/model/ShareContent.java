// Stand-in for the Facebook Android SDK (a sign-in service not available here): what a share carries.
package com.facebook.share.model;

public abstract class ShareContent {
}
