/*
 * Drives the main menu screen, with buttons for campaign, challenge, high scores, share, settings,
 * shop, coins, a promoted app and a timed watch-ads reward. Clicks go to two host interfaces that
 * onAttach requires. onViewCreated starts two repeating loops on handlers: one replays a shake
 * animation on the promo layout every 3 seconds, and one refreshes the coin count and the ad
 * cooldown every second. onDestroy stops both loops. The ad cooldown is kept in player data as an
 * absolute time; updateStatus turns it into the remaining milliseconds in adCooldownMs, which
 * onClick checks before it opens the ad dialog.
 */
package com.calvenix.onet2;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.Fragment;

import com.calvenix.onet2.ads.BannerAdHelper;
import com.calvenix.onet2.ads.PromoAppHelper;

public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Only these ids become menuButtons, in this order, and they share this fragment as their
     * click listener.
     */
    private static final int[] buttonIds = {
            R.id.campaign, R.id.challenge,
    };
    private View rootView;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private AppCompatButton[] menuButtons;
    private AppCompatImageButton rateButton, settingsButton, vipButton,
            highScoreButton;
    private FrameLayout promoLayout;
    private AppCompatImageView promoIcon, watchAdsIcon;
    private TextView adsText;
    private TextView coinText;
    private LinearLayout coinLayout, watchAdsLayout;
    private MenuFragmentClick menuClickListener;
    private iCommonMenuClick commonMenuListener;
    private ControllerActivity controller;
    private PromoAppHelper.PromoApp promoInfo;
    private BannerAdHelper adManager;
    private Handler animHandler;
    /**
     * Reposts itself 3000 ms after each start; if start throws, the repost is skipped and the loop
     * ends.
     */
    private Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                shakeAnimator.start();
                animHandler.postDelayed(shakeRunnable, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private AnimatorSet shakeAnimator;
    /**
     * Milliseconds left until the ad reward is free again, as last computed by updateStatus; zero
     * or less means it is available.
     */
    private long adCooldownMs = 0;
    /**
     * The repost sits outside the try, so a failing updateStatus is printed and the loop still
     * goes on; removing callbacks first leaves only one pending copy.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("GiangLoop", "updateInventory()");
            uiHandler.removeCallbacks(updateRunnable);
            uiHandler.postDelayed(updateRunnable, 1000);
        }
    };

    /**
     * Called from each updateStatus, so the button's state follows the cooldown to within about a
     * second.
     */
    private void setWatchAdsEnabled(boolean enabled) {
        if (!enabled) {
            // Còn cooldown -> disable UI + chặn click

            watchAdsIcon.setAlpha(0.5f);
            adsText.setAlpha(0.5f);

            watchAdsLayout.setEnabled(false);
            watchAdsLayout.setClickable(false);
            watchAdsLayout.setFocusable(false);

        } else {
            // Hết cooldown -> enable UI + cho phép click

            watchAdsLayout.setEnabled(true);
            watchAdsLayout.setClickable(true);
            watchAdsLayout.setFocusable(true);

            watchAdsIcon.setAlpha(1f);
            adsText.setAlpha(1f);
        }
    }

    /**
     * Needs rootView set first; it binds each view, sets tooltips from string resources, and makes
     * this fragment the click listener.
     */
    private void setupViews() {
        menuButtons = new AppCompatButton[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            AppCompatButton button = (AppCompatButton) rootView.findViewById(buttonIds[i]);
            menuButtons[i] = button;
            button.setOnClickListener(this);
        }

        highScoreButton = (AppCompatImageButton) rootView.findViewById(R.id.imbHighScore);
        TooltipCompat.setTooltipText(highScoreButton, getString(R.string.high_score));
        highScoreButton.setOnClickListener(this);

        rateButton = (AppCompatImageButton) rootView.findViewById(R.id.imbRate);
        TooltipCompat.setTooltipText(rateButton, getString(R.string.share));
        rateButton.setOnClickListener(this);

        settingsButton = (AppCompatImageButton) rootView.findViewById(R.id.imbSettings);
        TooltipCompat.setTooltipText(settingsButton, getString(R.string.settings));
        settingsButton.setOnClickListener(this);

        vipButton = (AppCompatImageButton) rootView.findViewById(R.id.imbVIP);
        TooltipCompat.setTooltipText(vipButton, getString(R.string.shop));
        vipButton.setOnClickListener(this);

        promoLayout = rootView.findViewById(R.id.layoutPromote);
        TooltipCompat.setTooltipText(promoLayout, getString(R.string.cool_app));

        promoLayout.setOnClickListener(this);
        promoIcon = (AppCompatImageView) rootView.findViewById(R.id.imgPromote);

        watchAdsLayout = rootView.findViewById(R.id.layoutWatchAds);
        watchAdsLayout.setOnClickListener(this);
        watchAdsIcon = rootView.findViewById(R.id.imgWatchAds);
        adsText = rootView.findViewById(R.id.txtWatchAds);

        coinLayout = rootView.findViewById(R.id.layoutCoin);
        coinLayout.setOnClickListener(this);


        coinText = (TextView) rootView.findViewById(R.id.txtCurrentCoin);
        adManager = new BannerAdHelper(getActivity(), rootView.findViewById(R.id.layout_ad));
        adManager.loadAd();
    }

    /**
     * Sets an empty Bundle; the fragment reads no arguments.
     */
    public static MenuFragment newInstance() {
        MenuFragment nf = new MenuFragment();
        Bundle args = new Bundle();

        nf.setArguments(args);
        return nf;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MenuFragment", "onDestroy");
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
        // Stops the once-a-second refresh so it does not touch views after destruction.
        if (uiHandler != null) uiHandler.removeCallbacks(updateRunnable);
        try {
            // An animator exists only if onViewCreated got past its null-controller check.
            if (shakeAnimator != null)
                promoLayout.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (animHandler != null) {
            // Must run before shakeRunnable is nulled below, because removeCallbacks matches the
            // same Runnable reference.
            animHandler.removeCallbacks(shakeRunnable);
            animHandler = null;
        }
        if (shakeRunnable != null) shakeRunnable = null;
    }

    @Override
    public void onPause() {
        Log.i("MenuFragment", "onPause");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View view = inflater.inflate(R.layout.menu_layout, null);
        rootView = view;

        setupViews();
        // The helper made in setupViews is destroyed and replaced by a new one on the same
        // layout_ad view, which loads its own ad.
        adManager.destroy();
        adManager = new BannerAdHelper(getActivity(), rootView.findViewById(R.id.layout_ad));
        adManager.loadAd();
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Both casts must succeed; a host missing either interface makes attach throw a
        // ClassCastException that carries the activity's string.
        try {
            commonMenuListener = (iCommonMenuClick) activity;
            menuClickListener = (MenuFragmentClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a ControllerActivity; a null host returns early and skips the promo,
        // the animation and both loops.
        controller = (ControllerActivity) getActivity();
        if (controller == null) {
            return;
        }
        // Load promo app
        if (controller.promoAppHelper == null)
            controller.promoAppHelper = new PromoAppHelper(controller);
        if (controller.promoAppHelper != null)
            promoInfo = controller.promoAppHelper.pickRandomApp();
        // A resource id of 0 is not a valid resource, so the icon is then left as the layout set
        // it.
        if (promoInfo != null && promoInfo.iconResId != 0) {
            promoIcon.setBackgroundResource(promoInfo.iconResId);
        }
        // Animation promote
        promoLayout.clearAnimation();

        shakeAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.shake_promote_icon);
        shakeAnimator.setTarget(promoLayout);
        // The no-argument Handler uses the calling thread's looper, which here is the main thread
        // that runs the lifecycle.
        animHandler = new Handler();
        animHandler.post(shakeRunnable);


        try {
            // Fills the coin and ad text at once; the loop is then started with zero delay.
            updateStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        uiHandler.removeCallbacks(updateRunnable);
        uiHandler.postDelayed(updateRunnable, 0);
    }

    @Override
    public void onResume() {
        Log.i("MenuFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("MenuFragment", "onActivityCreated()");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until onAttach has set both listeners.
        if (menuClickListener == null || commonMenuListener == null)
            return;
        Dialog dialog = null;
        switch (view.getId()) {
            case R.id.imbRate:
                commonMenuListener.onRateClick();
                break;
            case R.id.imbHighScore:
                menuClickListener.onHighScore();
                break;
            case R.id.imbSettings:
                commonMenuListener.onSettingsClick();
                break;
            case R.id.layoutPromote:
                dialog = Dialogs.createPromoteDialog(controller, promoInfo);
                dialog.show();
                break;
            case R.id.layoutWatchAds:
                // While the cooldown lasts, this returns before the dialog opens and before the
                // click sound plays.
                if (adCooldownMs > 0) return;
                dialog = Dialogs.createWatchAdsDialog(getActivity(), new Dialogs.OnHintDialogListener() {
                    @Override
                    public void onComplete() {
                        // The reward adds 50 coins and sets the next free time to now plus
                        // ControllerActivity.intervalMillis; the current count is then passed on
                        // and the view refreshed.
                        MainApp.getPlayerData().setCoin(MainApp.getPlayerData().getCoin() + 50);
                        MainApp.getPlayerData().setWatchAdsTime(System.currentTimeMillis() + ControllerActivity.intervalMillis);
                        long count = MainApp.getPlayerData().getWatchAdsCount();
                        MainApp.getPlayerData().incrementWatchAdsCount(count);
                        try {
                            updateStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCloseClick() {
                        try {
                            updateStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdsLeft() {

                    }
                });
                dialog.show();
                break;
            case R.id.layoutCoin:
            // The coin layout and the VIP button open the same shop action.
            case R.id.imbVIP:
                commonMenuListener.onVipClick();
                break;
            case R.id.campaign:
                menuClickListener.onCampaignClick();
                break;
            case R.id.challenge:
                menuClickListener.onChallengeClick();
                break;
        }
        // Runs after the switch, so it plays for every click that gets past the guards, including
        // ids not listed.
        ControllerActivity.soundManager.playClickSound();
    }

    public void updateStatus() {
        int coin = MainApp.getPlayerData().getCoin();
        coinText.setText(" " + coin);


        // For example, 3,725,000 ms left gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours
        // 1, and so the text " 1:2:5"; the parts are not zero-padded and hours wrap at 24.
        long adRemainingTime = MainApp.getPlayerData().getWatchAdsTime() - System.currentTimeMillis();
        adCooldownMs = adRemainingTime;
        int seconds = (int) (adRemainingTime / 1000) % 60;
        int minutes = (int) ((adRemainingTime / 60000) % 60);
        int hours = (int) ((adRemainingTime / 3600000) % 24);

        String adText;
        boolean enabledAd = true;
        // When the value is zero or less, the localized free text is shown and the button is
        // enabled.
        if (adRemainingTime > 0) {
            adText = " " + hours + ":" + minutes + ":" + seconds;
            enabledAd = false;
        } else
            adText = " " + getString(R.string.free);

        setWatchAdsEnabled(enabledAd);
        adsText.setText("" + adText);
    }

    /**
     * Menu actions the host activity must implement, as onAttach checks.
     */
    interface MenuFragmentClick {
        void onChallengeClick();

        void onCampaignClick();

        void onHighScore();
    }
}
