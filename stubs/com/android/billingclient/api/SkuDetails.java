// Stand-in for the Google Play billing client's details of one product.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;

    /**
     * The real class is parsed from JSON; here the fields are given directly.
     */
    SkuDetails(String sku, String price, String title) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + price + ", " + title + ")";
    }
}
