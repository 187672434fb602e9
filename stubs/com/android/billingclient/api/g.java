// Stand-in for com.android.billingclient.api.ConsumeResponseListener (shrunk name "g").
package com.android.billingclient.api;

public interface g {
    /** onConsumeResponse */
    void a(e billingResult, String purchaseToken);
}
