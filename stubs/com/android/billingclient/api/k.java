// Stand-in for com.android.billingclient.api.SkuDetailsParams (shrunk name "k").
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<String> skus;

    private k(List<String> skus) {
        this.skus = skus;
    }

    /** newBuilder */
    public static a c() {
        return new a();
    }

    /** SkuDetailsParams.Builder */
    public static class a {
        private List<String> skus = new ArrayList<>();

        /** setSkusList */
        public a a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType: only "inapp" is asked for. */
        public a a(String type) {
            return this;
        }

        /** build */
        public k a() {
            return new k(skus);
        }
    }
}
