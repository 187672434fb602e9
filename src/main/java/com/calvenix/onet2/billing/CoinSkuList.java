/*
 * Holds the fixed product IDs of the coin packs that BillingManager queries from the store.
 */
package com.calvenix.onet2.billing;

import java.util.Arrays;
import java.util.List;

public final class CoinSkuList {
    private static final String[] coinSkus = {
            "coin_1", "coin_2", "coin_3",
            "coin_4", "coin_5", "coin_6"
    };

    /**
     * Returns a fixed-size list view backed by the shared array, so callers cannot add or remove
     * SKUs.
     */
    public static List<String> getCoinSkus() {
        return Arrays.asList(coinSkus);
    }
}
