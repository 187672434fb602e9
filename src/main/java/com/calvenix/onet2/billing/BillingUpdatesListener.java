/*
 * Callbacks from BillingManager: onRespondSkuDetail delivers the queried coin products and
 * onUpdatePurchase signals that a purchase was credited.
 */
package com.calvenix.onet2.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface BillingUpdatesListener {
    void onBillingError(String error);

    void onUpdatePurchase();

    void isSubscribe(boolean purchased);

    void onRespondSkuDetail(List<SkuDetails> skuDetailsList);
}
