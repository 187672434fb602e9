// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (shrunk name "i").
package com.android.billingclient.api;

import java.util.List;

public interface i {
    /** onPurchasesUpdated */
    void a(e billingResult, List<h> purchases);
}
