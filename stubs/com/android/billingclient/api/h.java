// Stand-in for com.android.billingclient.api.Purchase (shrunk name "h").
package com.android.billingclient.api;

public class h {
    static final int PURCHASED = 1;
    static final int PENDING = 2;

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;

    h(String sku, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    /** getPurchaseState: 1 is PURCHASED, 2 is PENDING. */
    public int b() {
        return purchaseState;
    }

    /** getPurchaseToken */
    public String c() {
        return purchaseToken;
    }

    /** getSku */
    public String e() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", " + purchaseToken + ")";
    }
}
