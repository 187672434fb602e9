// Stand-in for com.android.billingclient.api.ConsumeParams (shrunk name "f").
package com.android.billingclient.api;

public class f {
    final String purchaseToken;

    private f(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static a b() {
        return new a();
    }

    /** ConsumeParams.Builder */
    public static class a {
        private String purchaseToken;

        /** setPurchaseToken */
        public a a(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public f a() {
            return new f(purchaseToken);
        }
    }
}
