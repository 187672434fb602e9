// Stand-in for the Google Play billing client. The real library is not served here. This one
// connects at once, answers every SKU it is asked for with details built from the request, and
// answers a purchase as cancelled unless a test has called setPaidForTests(true). Answers arrive
// on the main thread, after the call returns, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private static boolean paidForTests = false;
    private static boolean pendingForTests = false;
    private static int purchaseCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * Test hook: while true, every launched purchase is paid and reaches the purchases listener.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /**
     * Test hook: while true, a paid purchase arrives still PENDING (state 2), as the real client
     * reports one whose payment has not cleared.
     */
    public static void setPendingForTests(boolean pending) {
        pendingForTests = pending;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, whereas the real builder needs it to reach the Play
        // service.
        return new Builder();
    }

    /** Always connects. */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(OK, ""));
            }
        });
    }

    /** One SkuDetails for each SKU asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // The price and title are fixed or built from the SKU, not fetched from Play as the
            // real client fetches them.
            details.add(new SkuDetails(sku, "$0.99", "Coins " + sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
            }
        });
    }

    /** Unpaid (cancelled) unless a test set the stand-in to paid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        final boolean paid = paidForTests;
        final int state = pendingForTests ? Purchase.PENDING : Purchase.PURCHASED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    purchaseCount++;
                    Purchase purchase = new Purchase(sku, "token_" + sku + "_" + purchaseCount, state);
                    purchasesListener.onPurchasesUpdated(new BillingResult(OK, ""),
                            Collections.singletonList(purchase));
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null);
                }
            }
        });
        // This is always OK here; the real client can report an error when the flow is launched.
        return new BillingResult(OK, "");
    }

    /** Every purchase token is consumed. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(OK, ""), params.purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            // Does nothing in this stub; the real builder requires this call, and build() throws
            // without it.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
