// Stand-in for com.android.billingclient.api.SkuDetails (shrunk name "j").
package com.android.billingclient.api;

public class j {
    private final String sku;
    private final String price;
    private final String title;

    j(String sku, String price, String title) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    /** getPrice */
    public String b() {
        return price;
    }

    /** getSku */
    public String c() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + sku + ", " + price + ", " + title + ")";
    }
}
