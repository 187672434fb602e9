// Stand-in for com.android.billingclient.api.BillingClientStateListener (shrunk name "c_2").
package com.android.billingclient.api;

public interface c_2 {
    /** onBillingSetupFinished */
    void a(e billingResult);

    /** onBillingServiceDisconnected */
    void a();
}
