// Stand-in for com.android.billingclient.api.BillingResult (shrunk name "e").
package com.android.billingclient.api;

public class e {
    private final int responseCode;
    private final String debugMessage;

    e(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getDebugMessage */
    public String a() {
        return debugMessage;
    }

    /** getResponseCode: 0 is OK, 1 is USER_CANCELED. */
    public int b() {
        return responseCode;
    }
}
