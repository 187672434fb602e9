// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (shrunk name "l").
package com.android.billingclient.api;

import java.util.List;

public interface l {
    /** onSkuDetailsResponse */
    void a(e billingResult, List<j> skuDetailsList);
}
