/*
 * A non-cancelable dialog fragment whose three tabs share one RecyclerView: store coin packs
 * loaded through BillingManager, item packs paid with in-game coins, and themes. onCreateDialog
 * starts billing, fills the fixed item and theme lists, finds the counter views and opens the tab
 * named by "shopType". selectTab restyles the tab headers, and setupAdapter then makes a new
 * adapter for the chosen tab. Coins, shuffles, helps and theme state live in
 * MainApp.getPlayerData(); each purchase writes there and then calls updateCounters. The OK button
 * tells the host, which must implement onShopDialogListener.
 */
package com.calvenix.onet2.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.ControllerActivity;
import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.MainApp;
import com.calvenix.onet2.R;
import com.calvenix.onet2.billing.BillingManager;
import com.calvenix.onet2.billing.BillingUpdatesListener;
import com.calvenix.onet2.billing.CoinSkuList;
import com.calvenix.onet2.view.BottomSpacingDecoration;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private ControllerActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private BillingManager billingHelper;
    /**
     * These three id arrays are indexed by tab number from 0 to 2, so tab i uses tabIds[i],
     * tabTextIds[i] and tabUnderIds[i].
     */
    private int[] tabIds = {R.id.tab0, R.id.tab1, R.id.tab2};
    private int[] tabTextIds = {R.id.tabText0, R.id.tabText1, R.id.tabText2};
    private int[] tabUnderIds = {R.id.tabUnder0, R.id.tabUnder1, R.id.tabUnder2};
    /**
     * Index of the tab on show: 0 coin packs, 1 item packs, 2 themes. The billing callback reads
     * it to decide whether to show the gold list right away.
     */
    private int selectedTab = 0;
    /**
     * Stays null until billing returns SKU details; a GoldAdapter built before then shows zero
     * rows.
     */
    private List<SkuDetails> goldProducts;
    private List<ShopCounters> itemProducts;
    private List<ShopTheme> themeProducts;
    private onShopDialogListener listener;
    private TextView shuffleCountText;
    private TextView helpCountText;
    private TextView coinCountText;
    private GoldAdapter goldAdapter;
    private ItemAdapter itemAdapter;
    private ThemeAdapter themeAdapter;
    /**
     * Maps each tab header view to its index; clicks from any other id are ignored.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab0:
                    selectTab(0);
                    break;
                case R.id.tab1:
                    selectTab(1);
                    break;
                case R.id.tab2:
                    selectTab(2);
                    break;
            }
        }
    };
    /**
     * Coin packs cost real money, so a tap starts the billing purchase flow. Nothing happens if
     * billingHelper has not been created yet.
     */
    GoldAdapter.ClickListener goldClickListener = new GoldAdapter.ClickListener() {
        @Override
        public void onItemClicked(int position, SkuDetails itemInfo) {
            if (billingHelper != null) {
                billingHelper.launchPurchaseFlow(getActivity(), itemInfo);
            }
        }

        @Override
        public boolean onItemLongClicked(int position) {
            return false;
        }
    };
    ItemAdapter.ClickListener itemClickListener = new ItemAdapter.ClickListener() {
        @Override
        public void onItemClicked(int position, ShopCounters itemInfo) {
            // Equal coins are enough. For example, 500 coins buying the 450-coin pack of 3
            // shuffles leaves 50 coins and adds 3 shuffles. A kind of 1 grants helps; any other
            // value grants shuffles.
            if (itemInfo.price <= MainApp.getPlayerData().getCoin()) {
                if (itemInfo.kind == 1) {
                    addHelps(itemInfo.amount);
                } else {
                    addShuffles(itemInfo.amount);
                }
                MainApp.getPlayerData().setCoin(MainApp.getPlayerData().getCoin() - itemInfo.price);
                // updateCounters redraws all three labels, so the new coin total and the new
                // shuffle or help count appear together.
                updateCounters();

            } else {
                // With too few coins, a prompt opens whose OK button switches to the coin-pack
                // tab.
                buildNotEnoughCoinsDialog(getActivity()).show();
            }


        }

        @Override
        public boolean onItemLongClicked(int position) {
            return false;
        }
    };

    ThemeAdapter.ClickListener themeClickListener = new ThemeAdapter.ClickListener() {

        @Override
        public void onBuyClick(int position, ShopTheme itemInfo) {
            // Same rule as for items: a balance equal to the price is enough. For example, 1000
            // coins buying a 1000-coin theme leaves 0 and unlocks it.
            if (itemInfo.price <= MainApp.getPlayerData().getCoin()) {


                MainApp.getPlayerData().setCoin(MainApp.getPlayerData().getCoin() - itemInfo.price);
                MainApp.getPlayerData().setThemeUnlock(itemInfo.id, true);
                // Only the bought row is redrawn, so it can show its new unlocked state without
                // rebinding the whole list.
                themeAdapter.notifyItemChanged(position);
                updateCounters();
            } else {
                buildNotEnoughCoinsDialog(getActivity()).show();
            }
        }

        @Override
        public boolean onItemClick(int position, ShopTheme itemInfo) {
            // The tapped theme is saved as the player's choice, and the adapter is told about it
            // so it can mark that row.
            MainApp.getPlayerData().setSelectedTheme(itemInfo.id);
            themeAdapter.setSelectedId(itemInfo.id);
            return false;
        }
    };

    /**
     * The arguments go in a Bundle so they survive the fragment being recreated. "is_playing"
     * chooses the title text and "shopType" chooses the first tab, from 0 to 2.
     */
    public static ShopDialog newInstance(boolean isPlay, int shopType) {
        ShopDialog dialog = new ShopDialog();
        Bundle args = new Bundle();
        args.putBoolean("is_playing", isPlay);
        args.putInt("shopType", shopType);
        dialog.setArguments(args);
        return dialog;
    }

    private void addHelps(int i) {
        MainApp.getPlayerData().setHelp(MainApp.getPlayerData().getHelp() + i);
    }

    private void addShuffles(int i) {
        MainApp.getPlayerData().setShuffle(MainApp.getPlayerData().getShuffle() + i);
    }

    /**
     * The number put into the message is GameUtils.getSizeForLevel(level), not level itself.
     */
    private String levelRequirementText(int level) {
        return String.format(getResources().getString(R.string.reach_level_d_to_unlock), GameUtils.getSizeForLevel(level));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try
        {
            // The host activity must implement onShopDialogListener. Otherwise this fails right
            // away with a ClassCastException instead of later on close.
            listener = (onShopDialogListener) getActivity();
        } catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds the prompt without showing it. It reuses the play_new_game_dialog layout with a new
     * title and text. The negative button has no listener, so it only closes the prompt. The OK
     * button's handler is replaced once the dialog is shown and then calls selectTab(0) before
     * dismissing.
     */
    public Dialog buildNotEnoughCoinsDialog(final Context context) {

        int theme = R.style.AppTheme;
        // ContextThemeWrapper applies AppTheme to the builder and to everything it inflates.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, theme);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(contextThemeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout;
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.no, null);

        dialogLayout = inflater.inflate(R.layout.play_new_game_dialog, null);
        builder.setView(dialogLayout);

        ((TextView) dialogLayout.findViewById(R.id.tv_title)).setText(R.string.need_more_coins);
        ((TextView) dialogLayout.findViewById(R.id.txtDes)).setText(R.string.would_you_like_get_more_coins);


        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Requested before show, because window features have to be set before the dialog installs
        // its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);


        // getButton returns the buttons only after the dialog has been shown, so the OK handler is
        // wired in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button ok = dialog.getButton(dialog.BUTTON_POSITIVE);
                Button cancel = dialog.getButton(dialog.BUTTON_NEGATIVE);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectTab(0);
                        dialog.dismiss();
                    }
                });

            }
        });

        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Widens the dialog window to the full screen width once it exists. Any exception
            // here, such as a missing dialog or window, is only printed.
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null container, as onCreateDialog passes, inflate returns the root view of the
        // layout itself.
        return inflater.inflate(R.layout.shop_dialog , container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses do not close the fragment, so closing is left to the OK button, which also
        // calls listener.onShopClose.
        setCancelable(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // The host is notified first; AlertDialog then dismisses itself after a button
                // click by default.
                listener.onShopClose();
            }
        });

        // Inflated with no parent, then handed to the builder as the dialog's content.
        rootView = createRootView(getActivity().getLayoutInflater(), null, null);
        ((TextView)(rootView.findViewById(R.id.tv_title))).setText(getArguments().getBoolean("is_playing") ? getString(R.string.game_pause, getResources().getString(R.string.shop)) : getResources().getString(R.string.shop) );
        // Every tab header gets tabClickListener, which turns the clicked view id into a tab
        // index.
        for (int i = 0; i < tabIds.length; i++)
        {
            rootView.findViewById(tabIds[i]).setOnClickListener(tabClickListener);
        }

        // Fails with a ClassCastException if any other kind of activity hosts the dialog. The
        // adapters get this activity as their context.
        activity = (ControllerActivity) getActivity();

        // The SKU callback reads recyclerView, which is assigned later in this method.
        billingHelper = new BillingManager(activity, new BillingUpdatesListener() {
            @Override
            public void onBillingError(String message) {

            }

            @Override
            public void isSubscribe(boolean isSub) {

            }

            @Override
            public void onRespondSkuDetail(List<SkuDetails> details) {

                // Packs are ordered by the index of their SKU in CoinSkuList.getCoinSkus(). A SKU
                // missing from that list gets index -1 and sorts first. For example, with the list
                // [a, b, c], details [c, a] become [a, c].
                Collections.sort(details, new Comparator<SkuDetails>() {
                    @Override
                    public int compare(SkuDetails o1, SkuDetails o2) {
                        return Integer.compare(CoinSkuList.getCoinSkus().indexOf(o1.getSku()),CoinSkuList.getCoinSkus().indexOf(o2.getSku()));
                    }
                });
                goldProducts = details;

                // A new adapter is built so the new list shows. It replaces the current adapter
                // only while the gold tab is open; otherwise setupAdapter picks up goldProducts
                // when the user switches back to that tab.
                goldAdapter = new GoldAdapter(activity, goldProducts, recyclerView, goldClickListener);
                if (selectedTab == 0)
                {
                    recyclerView.setAdapter(goldAdapter);
                }
            }

            @Override
            public void onUpdatePurchase() {
                // After a purchase update, the counters are redrawn from player data.
                updateCounters();
            }
        });
        // Item packs in display order. kind 1 grants helps and 0 grants shuffles.
        itemProducts = new ArrayList<>();
        {
            ShopCounters item;

        item = new ShopCounters();
        getResources().getString(R.string.shuffle);
        item.kind = 0;
        item.iconRes = R.drawable.ic_shuffle_white_24dp;
        // Prices are in in-game coins, and larger packs cost less per unit: 3 shuffles cost 450
        // coins, while 10 cost 800.
        item.amount = 3;
        item.price = 450;

        itemProducts.add(item);

        item = new ShopCounters();
        getResources().getString(R.string.help);
        item.kind = 1;
        item.iconRes = R.drawable.ic_search_white_24dp;

        item.amount = 3;
        item.price = 300;

        itemProducts.add(item);

        item = new ShopCounters();
        getResources().getString(R.string.shuffle);
        item.kind = 0;
        item.iconRes = R.drawable.ic_shuffle_white_24dp;
        item.amount = 10;
        item.price = 800;

        itemProducts.add(item);

        item = new ShopCounters();
        getResources().getString(R.string.help);
        item.kind = 1;
        item.iconRes = R.drawable.ic_search_white_24dp;
        item.amount = 10;
        item.price = 700;

        itemProducts.add(item);

        }

        // Ids run 0 to 14 in list order, so each id equals its position in themeProducts. Only the
        // default has price 0 and no description.
        themeProducts = new ArrayList<>();
        {
            ShopTheme item;

        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_default);
            item.id = 0;
            item.price = 0;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_flags);
            item.id = 1;
            // Theme i always gets levelRequirementText(i), so its requirement text follows its id.
            item.description = levelRequirementText(1);
            item.price = 300;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_dinosaurs);
            item.id = 2;
            item.description = levelRequirementText(2);
            item.price = 500;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_emoji);
            item.id = 3;
            item.description = levelRequirementText(3);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_fruits);
            item.id = 4;
            item.description = levelRequirementText(4);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_kawaii_animals);
            item.id = 5;
            item.description = levelRequirementText(5);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_animals_avatar);
            item.id = 6;
            item.description = levelRequirementText(6);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_candy);
            item.id = 7;
            item.description = levelRequirementText(7);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_insects);
            item.id = 8;
            item.description = levelRequirementText(8);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_animals_avatar_2);
            item.id = 9;
            item.description = levelRequirementText(9);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_kitty);
            item.id = 10;
            item.description = levelRequirementText(10);
            item.price = 1000;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_animals_2);
            item.id = 11;
            item.description = levelRequirementText(11);
            item.price = 1500;

        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_transportation);
            item.id = 12;
            item.description = levelRequirementText(12);
            item.price = 2000;
        themeProducts.add(item);
        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_default_flat);
            item.id = 13;
            item.description = levelRequirementText(13);
            item.price = 3000;

        themeProducts.add(item);

        item = new ShopTheme();
        item.title = getResources().getString(R.string.str_transportation_2);
            item.id = 14;
            item.description = levelRequirementText(14);
            item.price = 3000;

        themeProducts.add(item);
        }
        // recyclerView is found only after billing has been started. Both setupAdapter and the
        // billing callback use it.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds space below each row, sized from the list_vertical_spacing dimension.
        recyclerView.addItemDecoration(new BottomSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.list_vertical_spacing)));
        coinCountText = (TextView)rootView.findViewById(R.id.txtCurrentCoin);
        shuffleCountText = (TextView)rootView.findViewById(R.id.txtCurrentShuffle);
        helpCountText = (TextView)rootView.findViewById(R.id.txtCurrentHelp);
        // Filled now that the views have been found; updateCounters skips any label that is still
        // null.
        updateCounters();

        // shopType chooses the opening tab, and selectTab also builds that tab's adapter.
        selectedTab = getArguments().getInt("shopType");
        selectTab(selectedTab);

        // onCreateView is not overridden, so the framework has no view to pass here and the call
        // is made directly with the built view.
        onViewCreated(rootView, null);

        builder.setView(rootView);

        Dialog dialog = builder.create();
        // Both flags keep Back presses and outside taps from closing the dialog, which leaves OK
        // as the exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    @Override
    public void onClick(View view) {

        view.getId();

        // Plays the shared click sound; the view's id does not change what happens.
        ControllerActivity.soundManager.playClickSound();
    }

    /**
     * Stores the index first, then greys every tab label, colors the chosen one, shows only its
     * underline and loads its adapter. Any exception inside, such as an index of 3, which passes
     * the check but is past the arrays, is printed and leaves the rest undone.
     */
    private void selectTab(int i)
    {
        selectedTab = i;
        if (i > 3) return;

        try
        {
            for (int j = 0; j < tabTextIds.length; j++)
            {
                TextView tv = (TextView) rootView.findViewById(tabTextIds[j]);
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setTextColor(getResources().getColor(R.color.summary_text_color));
                tv.invalidate();
            }

            TextView ti = (TextView) rootView.findViewById(tabTextIds[i]);
            ti.setTextColor(getResources().getColor(R.color.text_selected_color));
            for (int j = 0; j < tabUnderIds.length; j++)
            {
                rootView.findViewById(tabUnderIds[j]).setVisibility(View.INVISIBLE);
            }
            rootView.findViewById(tabUnderIds[i]).setVisibility(View.VISIBLE);

            setupAdapter(i);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is made on every switch, so each tab shows the current lists. Indices other
     * than 0 to 2 leave the current adapter in place.
     */
    private void setupAdapter(int i)
    {
        switch (i)
        {
            case 0:
                goldAdapter = new GoldAdapter(activity, goldProducts, recyclerView, goldClickListener);
                recyclerView.setAdapter(goldAdapter);

                break;
            case 1:
                itemAdapter = new ItemAdapter(activity, itemProducts, recyclerView, itemClickListener);
                recyclerView.setAdapter(itemAdapter);
                break;
            case 2:
                themeAdapter = new ThemeAdapter(activity, themeProducts, recyclerView, themeClickListener);
                // The saved theme id is marked selected in the adapter and also passed to
                // recyclerView.scrollToPosition. Theme ids equal their index in themeProducts.
                int selectedId = MainApp.getPlayerData().getSelectedTheme();
                themeAdapter.setSelectedId(selectedId);
                recyclerView.setAdapter(themeAdapter);
                recyclerView.scrollToPosition(selectedId);
                break;
        }
    }

    private void updateCounters()
    {
        // Each label is null-checked, so this can run before the views are found; a missing label
        // is simply skipped.
        if (shuffleCountText != null)
        {
            shuffleCountText.setText(""  + MainApp.getPlayerData().getShuffle());
        }
        if (helpCountText != null)
        {
            helpCountText.setText(""  + MainApp.getPlayerData().getHelp());
        }
        if (coinCountText != null)
        {
            coinCountText.setText(""  + MainApp.getPlayerData().getCoin());
        }
    }

    /**
     * Implemented by the host activity, as onAttach checks; onShopClose is called when the
     * dialog's OK button is pressed.
     */
    public interface onShopDialogListener {
        void onShopClose();
    }
}
