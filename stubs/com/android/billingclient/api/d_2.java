// Stand-in for com.android.billingclient.api.BillingFlowParams (shrunk name "d_2").
package com.android.billingclient.api;

public class d_2 {
    final j skuDetails;

    private d_2(j skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder */
    public static a i() {
        return new a();
    }

    /** BillingFlowParams.Builder */
    public static class a {
        private j skuDetails;

        /** setSkuDetails */
        public a a(j skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(skuDetails);
        }
    }
}
