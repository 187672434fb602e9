// Stand-in for the Google Play billing client's purchase.
package com.android.billingclient.api;

public class Purchase {
    static final int PURCHASED = 1;
    static final int PENDING = 2;

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * The real Purchase is parsed from JSON and a signature; this one takes its fields directly.
     */
    Purchase(String sku, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    /** 1 is PURCHASED, 2 is PENDING. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", " + purchaseToken + ")";
    }
}
