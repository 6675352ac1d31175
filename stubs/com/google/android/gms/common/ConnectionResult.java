/*
 * Plain stand-in for Google Play services (a device service this machine has not): why a
 * GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    /**
     * Unlike Play services' ConnectionResult, this stub has no getErrorCode.
     */
    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
