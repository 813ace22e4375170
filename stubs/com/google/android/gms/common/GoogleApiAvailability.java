// Stand-in for Google Play services' GoogleApiAvailability (play-services-base asks the Play
// services app, which this machine lacks): the stand-ins in stubs/ play the part of Play services,
// so they are reported available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here, whatever the device; the real class checks the installed Play
        // services.
        return ConnectionResult.SUCCESS;
    }

    /** A readable name of an availability code (the login environment check logs it). */
    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
