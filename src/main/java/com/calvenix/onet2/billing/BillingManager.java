/*
 * Sells consumable coin packs through the Play Billing client. The constructor builds the client
 * and connects at once; a successful setup queries details for the coin SKUs and hands them to the
 * BillingUpdatesListener, and launchPurchaseFlow starts a purchase from one of those SkuDetails.
 * Finished purchases come back through the PurchasesUpdatedListener into handlePurchase. It adds
 * the pack's coins to the player's balance, consumes the purchase so the pack can be bought again,
 * and notifies the listener. Every result arrives through an asynchronous callback rather than a
 * return value.
 */
package com.calvenix.onet2.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.MainApp;
import com.calvenix.onet2.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingManager {
    private BillingClient billingClient;
    private BillingUpdatesListener listener;
    private Context context;

    public BillingManager(final Context context, final BillingUpdatesListener listener) {
        this.context = context;
        this.listener = listener;
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                Log.i("Dev123", "onPurchasesUpdated = " + list + ", code= " + billingResult.getResponseCode());
                int responseCode = billingResult.getResponseCode();
                // Response code 0 is the library's OK; on cancel or error nothing is granted, and
                // an OK with a null list is ignored as well.
                if (responseCode == 0 && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        });
        billingClient = builder.build();
        // Connecting from the constructor means SKU details are requested as soon as the manager
        // exists, with no separate call needed.
        startConnection();
    }

    private void querySkuDetails() {
        List<String> skuList = CoinSkuList.getCoinSkus();
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList);
        // "inapp" selects one-time products, which is what lets handlePurchase consume them
        // afterwards.
        paramsBuilder.setType("inapp");
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                Log.i("Dev123", "billingResult = " + billingResult.getDebugMessage() + ", list= " + list);
                // The list is forwarded only on OK; on any other code the listener receives no
                // call at all.
                if (billingResult.getResponseCode() == 0) {
                    // Pass the SKU details to the listener
                    Log.i("abc", "2 Unsuccessful query for type: 1. Error code: " + billingResult.getResponseCode());
                    listener.onRespondSkuDetail(list);
                }
            }
        });
    }


    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Details are queried only after a successful setup, and the disconnect callback
                // below does nothing, so no reconnection is attempted from this class.
                if (responseCode == 0) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Consuming by purchase token frees the same coin SKU to be bought again; the consume result
     * is not inspected.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder paramsBuilder = ConsumeParams.newBuilder();
        paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams params = paramsBuilder.build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            }
        });
    }

    /**
     * skuDetails has to be one delivered through onRespondSkuDetail; the outcome of the flow
     * arrives later in onPurchasesUpdated.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
        flowParamsBuilder.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = flowParamsBuilder.build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    void handlePurchase(Purchase purchase) {
        Log.i("Dev123", "handlePurchase = " + purchase.getSku());
        // State 1 is PURCHASED; a pending purchase grants nothing here and is handled only if it
        // is reported again.
        if (purchase.getPurchaseState() == 1) {
            // The pack's coin amount is looked up from the SKU string and added to the stored
            // balance, e.g. 100 coins plus a pack worth 500 stores 600.
            int coin = MainApp.getPlayerData().getCoin() + GameUtils.getCoinPrice(purchase.getSku());
            MainApp.getPlayerData().setCoin(coin);
            if (context != null) {
                Toast.makeText(context, R.string.str_successfully_purchase, Toast.LENGTH_SHORT).show();
            }
            // Coins are credited before the consume request is sent, and the listener is told
            // right after, without waiting for the consume result.
            consumePurchase(purchase);
            listener.onUpdatePurchase();
        }
    }
}
