// Stand-in for Google Play services (needs the Play services app of a device, not available here): names one of the services a client is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
