/*
 * Turns a Google Play services ConnectionResult error code into a message string from the app's
 * resources. The caller passes a Context, whose resources supply the strings. The class keeps no
 * state and offers only a static method, since its constructor is private.
 */
package com.cynolix.yaye.location;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.cynolix.yaye.R;

public class LocationServiceErrorMessages {
    private LocationServiceErrorMessages() {
    }

    /**
     * Fetches Resources once from the Context, so the Context must not be null. It then switches
     * on the code: each listed code maps to its own string resource, and any other value goes to
     * the unknown-error message.
     */
    public static String getErrorString(Context mContext, int errorCode) {
        Resources mResources = mContext.getResources();
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return mResources.getString(R.string.connection_error_missing);
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return mResources.getString(R.string.connection_error_outdated);
            case ConnectionResult.SERVICE_DISABLED:
                return mResources.getString(R.string.connection_error_disabled);
            case ConnectionResult.SIGN_IN_REQUIRED:
                return mResources.getString(R.string.connection_error_sign_in_required);
            case ConnectionResult.INVALID_ACCOUNT:
                return mResources.getString(R.string.connection_error_invalid_account);
            case ConnectionResult.RESOLUTION_REQUIRED:
                return mResources.getString(R.string.connection_error_needs_resolution);
            case ConnectionResult.NETWORK_ERROR:
                return mResources.getString(R.string.connection_error_network);
            case ConnectionResult.INTERNAL_ERROR:
                return mResources.getString(R.string.connection_error_internal);
            case ConnectionResult.SERVICE_INVALID:
                return mResources.getString(R.string.connection_error_invalid);
            case ConnectionResult.DEVELOPER_ERROR:
                return mResources.getString(R.string.connection_error_misconfigured);
            case ConnectionResult.LICENSE_CHECK_FAILED:
                return mResources.getString(R.string.connection_error_license_check_failed);
            // ConnectionResult.SUCCESS is not listed among the cases, so passing it also returns
            // the unknown-error message.
            default:
                return mResources.getString(R.string.connection_error_unknown);
        }
    }
}
