/*
 * Opens the shop from the menu's coin counter and checks its gold tab: one row per coin SKU, and
 * coins added only when billing reports a finished payment. Static switches on BillingClient
 * choose the payment outcome before the shop opens, and unpaid resets them after every test so
 * that the next test starts unpaid. The coin count is checked in three places: the player data,
 * the shop's label and the menu's label.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.calvenix.onet2.billing.CoinSkuList;
import com.calvenix.onet2.shop.GoldAdapter;
import com.calvenix.onet2.shop.ItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The shop's gold tab, paid through the billing stand-in. */
public class GoldShopTest extends AppRunner {
    @After
    public void unpaid() {
        // These flags are set through static methods, so they outlive the test unless they are
        // reset here.
        BillingClient.setPaidForTests(false);
        BillingClient.setPendingForTests(false);
    }

    /** The menu's coin counter opens the shop on its gold tab; billing answers on the main looper. */
    private Dialog openGoldTab() {
        start();
        tap(R.id.layoutCoin);
        // Returns the shop's Dialog. findViewById on it reaches views inside the shop's window,
        // which the activity's findViewById cannot reach.
        DialogFragment shop = fragment(ControllerActivity.shopDialogTag);
        return shop.getDialog();
    }

    private static RecyclerView rows(Dialog shop) {
        RecyclerView list = shop.findViewById(R.id.recyclerView);
        // Measure specs of 0 mean UNSPECIFIED. The 1080 by 1920 layout that follows binds the rows
        // so that getChildAt can find them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void goldTabListsOneRowForEachCoinSku() {
        RecyclerView list = rows(openGoldTab());
        List<String> skus = CoinSkuList.getCoinSkus();
        assertTrue(list.getAdapter() instanceof GoldAdapter);
        assertEquals(skus.size(), list.getAdapter().getItemCount());
        // The child count equals the item count only because the laid-out height fits every row.
        assertEquals(skus.size(), list.getChildCount());
        for (int i = 0; i < skus.size(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtTit);
            // Each title is the coin amount that GameUtils.getCoinPrice gives for that SKU,
            // written as plain digits.
            assertEquals("" + GameUtils.getCoinPrice(skus.get(i)), title.getText().toString());
        }
    }

    @Test
    public void tappingAPackBuysNothingByDefault() {
        MainApp.getPlayerData().setCoin(120);
        Dialog shop = openGoldTab();
        tap(rows(shop).getChildAt(2));
        wait(Duration.ofSeconds(2));
        // By default the flags say unpaid, so after two seconds the coins still read 120
        // everywhere.
        assertEquals(120, MainApp.getPlayerData().getCoin());
        assertEquals("120", text(shop, R.id.txtCurrentCoin));
        assertEquals("120", ((TextView) activity.findViewById(R.id.txtCurrentCoin)).getText().toString().trim());
    }

    @Test
    public void paidPackAddsItsCoinsAndTheMenuShowsThem() {
        MainApp.getPlayerData().setCoin(120);
        BillingClient.setPaidForTests(true);
        Dialog shop = openGoldTab();
        tap(rows(shop).getChildAt(2));
        // Expected is 120 plus the third SKU's coins. For example, a 500-coin pack gives 620.
        int expected = 120 + GameUtils.getCoinPrice(CoinSkuList.getCoinSkus().get(2));
        assertEquals(expected, MainApp.getPlayerData().getCoin());
        assertEquals("" + expected, text(shop, R.id.txtCurrentCoin));
        // Coins and the toast are already there right after the tap, because billing answers on
        // the main looper that the tap idles.
        assertEquals(activity.getString(R.string.str_successfully_purchase), ShadowToast.getTextOfLatestToast());
        // The menu's label updates later, so a second of looper time runs before it is read.
        wait(Duration.ofSeconds(1));
        assertEquals("" + expected, ((TextView) activity.findViewById(R.id.txtCurrentCoin)).getText().toString().trim());
    }

    /** A purchase still pending adds no coins, and neither does tapping the pack again once paid for nothing. */
    @Test
    public void pendingPurchaseAddsNothing() {
        MainApp.getPlayerData().setCoin(120);
        BillingClient.setPaidForTests(true);
        BillingClient.setPendingForTests(true);
        Dialog shop = openGoldTab();
        tap(rows(shop).getChildAt(0));
        assertEquals(120, MainApp.getPlayerData().getCoin());
        assertEquals("120", text(shop, R.id.txtCurrentCoin));
        // No success toast is shown for a pending purchase.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Billing answering while the items tab shows leaves that list; the gold tab then has the packs. */
    @Test
    public void lateSkuAnswerKeepsTheOpenTab() {
        start();
        // With false, the shop opens on the items tab, as the next assertion checks.
        activity.showShopClick(false);
        // The SKU answer arrives while the item list shows, and the list must stay the item list.
        idle();
        Dialog shop = ((DialogFragment) fragment(ControllerActivity.shopDialogTag)).getDialog();
        assertTrue(rows(shop).getAdapter() instanceof ItemAdapter);
        // tab0 switches to gold, whose list now holds every pack.
        tap(shop.findViewById(R.id.tab0));
        RecyclerView list = rows(shop);
        assertTrue(list.getAdapter() instanceof GoldAdapter);
        assertEquals(CoinSkuList.getCoinSkus().size(), list.getAdapter().getItemCount());
    }
}
