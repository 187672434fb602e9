// Stand-in for the Google Play billing client (com.android.billingclient.api.BillingClient,
// called under the shrunk name "a"). The real library is not served here. This one connects
// at once, answers every SKU it is asked for with details built from the request, and answers
// a purchase as cancelled unless a test has called setPaidForTests(true). Answers arrive on the
// main thread, after the call returns, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a {
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private static boolean paidForTests = false;
    private static boolean pendingForTests = false;
    private static int purchaseCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final i purchasesListener;

    private a(i purchasesListener) {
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

    /** newBuilder */
    public static a_2 a(Context context) {
        return new a_2();
    }

    /** startConnection: always connects. */
    public void a(final c_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new e(OK, ""));
            }
        });
    }

    /** querySkuDetailsAsync: one SkuDetails for each SKU asked for. */
    public void a(k params, final l listener) {
        final List<j> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new j(sku, "$0.99", "Coins " + sku));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new e(OK, ""), details);
            }
        });
    }

    /** launchBillingFlow: unpaid (cancelled) unless a test set the stand-in to paid. */
    public e a(Activity activity, d_2 params) {
        final String sku = params.skuDetails.c();
        final boolean paid = paidForTests;
        final int state = pendingForTests ? h.PENDING : h.PURCHASED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    purchaseCount++;
                    h purchase = new h(sku, "token_" + sku + "_" + purchaseCount, state);
                    purchasesListener.a(new e(OK, ""), Collections.singletonList(purchase));
                } else {
                    purchasesListener.a(new e(USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return new e(OK, "");
    }

    /** consumeAsync: every purchase token is consumed. */
    public void a(final f params, final g listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new e(OK, ""), params.purchaseToken);
            }
        });
    }

    /** BillingClient.Builder */
    public static class a_2 {
        private i listener;

        /** enablePendingPurchases */
        public a_2 b() {
            return this;
        }

        /** setListener */
        public a_2 a(i listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public a a() {
            return new a(listener);
        }
    }
}
