// Stand-in for com.google.android.gms.common.api.ApiException of Google Play services
// (play-services-base is not served here): the failure that a Google API task ends with.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String statusMessage) {
        // The code is kept only in the message; the real class exposes getStatusCode().
        super(statusCode + ": " + statusMessage);
    }
}
