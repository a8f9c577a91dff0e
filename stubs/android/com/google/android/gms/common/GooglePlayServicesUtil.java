// Stand-in for Play services' GooglePlayServicesUtil: the stand-ins are the Play services, so they
// are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error code the stand-in can give is one the user could fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
