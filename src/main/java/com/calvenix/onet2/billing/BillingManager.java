package com.calvenix.onet2.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.MainApp;
import com.calvenix.onet2.R;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;

import java.util.List;

public class BillingManager {
    private com.android.billingclient.api.a billingClient;
    private BillingUpdatesListener listener;
    private Context context;

    public BillingManager(final Context context, final BillingUpdatesListener listener) {
        this.context = context;
        this.listener = listener;
        com.android.billingclient.api.a.a_2 builder = com.android.billingclient.api.a.a(context);
        builder.b();
        builder.a(new i() {
            @Override
            public void a(e billingResult, List<h> list) {
                Log.i("Dev123", "onPurchasesUpdated = " + list + ", code= " + billingResult.b());
                int responseCode = billingResult.b();
                if (responseCode == 0 && list != null) {
                    for (h purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        });
        billingClient = builder.a();
        startConnection();
    }

    private void querySkuDetails() {
        List<String> skuList = CoinSkuList.getCoinSkus();
        k.a paramsBuilder = k.c();
        paramsBuilder.a(skuList);
        paramsBuilder.a("inapp");
        billingClient.a(paramsBuilder.a(), new l() {
            @Override
            public void a(e billingResult, List<j> list) {
                Log.i("Dev123", "billingResult = " + billingResult.a() + ", list= " + list);
                if (billingResult.b() == 0) {
                    // Pass the SKU details to the listener
                    Log.i("abc", "2 Unsuccessful query for type: 1. Error code: " + billingResult.b());
                    listener.onRespondSkuDetail(list);
                }
            }
        });
    }


    private void startConnection() {
        billingClient.a(new c_2() {
            @Override
            public void a(e billingResult) {
                int responseCode = billingResult.b();
                if (responseCode == 0) {
                    querySkuDetails();
                }
            }

            @Override
            public void a() {

            }
        });
    }

    private void acknowledgePurchase(h purchase) {
        f.a paramsBuilder = f.b();
        paramsBuilder.a(purchase.c());
        f params = paramsBuilder.a();
        billingClient.a(params, new g() {
            @Override
            public void a(e billingResult, String purchaseToken) {
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, j skuDetails) {
        d_2.a flowParamsBuilder = d_2.i();
        flowParamsBuilder.a(skuDetails);
        d_2 flowParams = flowParamsBuilder.a();
        billingClient.a(activity, flowParams);
    }

    void handlePurchase(h purchase) {
        Log.i("Dev123", "handlePurchase = " + purchase.e());
        if (purchase.b() == 1) {
            int coin = MainApp.getPlayerData().getCoin() + GameUtils.getCoinPrice(purchase.e());
            MainApp.getPlayerData().setCoin(coin);
            if (context != null) {
                Toast.makeText(context, R.string.str_successfully_purchase, Toast.LENGTH_SHORT).show();
            }
            acknowledgePurchase(purchase);
            listener.onUpdatePurchase();
        }
    }
}
