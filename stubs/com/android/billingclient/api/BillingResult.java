// Stand-in for the Google Play billing client's result of a call.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    /** 0 is OK, 1 is USER_CANCELED. */
    public int getResponseCode() {
        return responseCode;
    }
}
