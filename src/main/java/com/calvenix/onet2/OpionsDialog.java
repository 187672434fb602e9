package com.calvenix.onet2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.s0;
import androidx.fragment.app.DialogFragment;

import com.calvenix.onet2.ads.BannerAdHelper;
import com.calvenix.onet2.ads.InterstitialAdHelper;
import com.calvenix.onet2.database.LevelData;

/**
 * Pause menu for a running map: resume, replay, how-to-play, home, plus rate, share, sound and
 * info icons, with a banner ad inside.
 */
public class OpionsDialog extends DialogFragment implements View.OnClickListener{
    private OnArticleSelectedListener selectedListener;
    private iCommonMenuClick commonMenuListener;
    private AppCompatImageButton rateButton, shareButton, infoButton;
    private AppCompatImageButton soundButton;
    private com.calvenix.onet2.map.MapItem mapItem = null;
    private ControllerActivity controller;
    private com.calvenix.onet2.ads.BannerAdHelper adBanner;
    private iSettingsClick settingsListener;
    private View dialogView;

    /**
     * The item is stored under "mapItem" and read back under the same key when the dialog is
     * built, so both keys must stay identical.
     */
    static OpionsDialog newInstance(com.calvenix.onet2.map.MapItem mapItem) {
        OpionsDialog frag = new OpionsDialog();

        Bundle args = new Bundle();
        args.putSerializable("mapItem", mapItem);

        frag.m(args);

        return frag;
    }

    @Override
    public void a(Context paramContext) {
        super.a(paramContext);
        // The host must implement all three interfaces; a failed cast on any of them is rethrown
        // with the same message.
        try {
            selectedListener = (OnArticleSelectedListener) g();
            commonMenuListener = (iCommonMenuClick) g();
            settingsListener = (iSettingsClick) g();
        } catch (ClassCastException e) {
            throw new ClassCastException(g().toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        h(false);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(g());
        dialogView = g().getLayoutInflater().inflate(R.layout.options_dialog, null);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        // mapItem.mode is read right below without a check, so the fragment must be created
        // through newInstance with a non-null item.
        mapItem = (com.calvenix.onet2.map.MapItem) l().getSerializable("mapItem");
        // A mode equal to LevelData.DEFAULT_SCORE means campaign; the home button label uses the
        // same test, so change both together.
        String gameScreen_title = mapItem.mode == LevelData.DEFAULT_SCORE ? a(R.string.game_pause, z().getString(R.string.campaign_mode)) :
                a(R.string.game_pause, z().getString(R.string.challenge_mode));
        tvTitle.setText(gameScreen_title);

        controller = (ControllerActivity) g();
        AppCompatImageView imbCloseDialog = (AppCompatImageView) dialogView.findViewById(R.id.btnClose);
        s0.a(imbCloseDialog, a(R.string.close));
        // Close and continue behave the same way: notify resume first, then t0().
        imbCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (selectedListener != null)
                    selectedListener.onResumeClick();
                t0();
            }
        });

        AppCompatButton btnContinueGame = (AppCompatButton) dialogView.findViewById(R.id.btnContinueGame);
        btnContinueGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (selectedListener != null)
                    selectedListener.onResumeClick();
                t0();
            }
        });

        AppCompatButton btnReplyGame = (AppCompatButton) dialogView.findViewById(R.id.btnReplay);
        btnReplyGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay runs only on the restart dialog's positive answer; the negative answer
                // leaves this menu as it is.
                Dialog dialog = Dialogs.createRestartDialog(g(), 1, new Dialogs.iDialogsCommonClick() {
                    @Override
                    public void positiveClick() {
                        selectedListener.replayClick(mapItem);
                        t0();
                    }

                    @Override
                    public void negativeClick() {

                    }
                });

                dialog.show();
            }
        });

        AppCompatButton btnHowToPlay = (AppCompatButton) dialogView.findViewById(R.id.btnHowToPlay);
        btnHowToPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameUtils.openHowToPlay(controller);
            }
        });

        AppCompatButton btnHome = (AppCompatButton) dialogView.findViewById(R.id.btnHome);
        btnHome.setText(mapItem.mode == LevelData.DEFAULT_SCORE ? R.string.exit_to_map : R.string.exit_to_menu);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown before the listener's home callback runs.
                t0();
                if (controller.interstitialAd != null) {
                    controller.interstitialAd.show2();
                }
                if (selectedListener != null)
                    selectedListener.backToHomeClick(mapItem);
            }
        });

        // Buttons
        rateButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbRate);
        s0.a(rateButton, a(R.string.rate_us));
        rateButton.setOnClickListener(this);

        shareButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbShare);
        s0.a(shareButton, a(R.string.share));
        shareButton.setOnClickListener(this);

        soundButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbSound);
        s0.a(soundButton, a(R.string.sound));
        // The sound icon's selected state mirrors the current setting; without a listener it keeps
        // the layout default.
        if (settingsListener != null) {
            soundButton.setSelected(settingsListener.isSoundState());
        }
        soundButton.setOnClickListener(this);

        infoButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbInfo);
        s0.a(infoButton, a(R.string.about_us));
        infoButton.setOnClickListener(this);

        adBanner = new BannerAdHelper(g(), dialogView.findViewById(R.id.layout_ad));
        adBanner.loadAd();

        // interstitialAd
        if (controller != null && controller.interstitialAd == null) {
            controller.interstitialAd = new InterstitialAdHelper(g());
        }

        // Loading only when not loaded keeps a ready ad from being requested again each time the
        // menu opens.
        if (controller != null && controller.interstitialAd != null && !controller.interstitialAd.isLoaded()) {
            controller.interstitialAd.load();
        }

        dialog.b(dialogView);
        Dialog alertDialog = dialog.a();
        // Back press and outside touches do not close the menu, so only its buttons leave it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
    }

    /**
     * Cancel is ignored; the dialog leaves only through its buttons.
     */
    @Override
    public void onCancel(DialogInterface paramDialogInterface) {
    }

    @Override
    public void b0() {
        super.b0();

        // Full width and content height; any exception here is printed and swallowed, leaving the
        // default size.
        try {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            u0().getWindow().setLayout(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Container Activity must implement this interface
     *
     */
    public interface OnArticleSelectedListener {
        void onResumeClick();

        void replayClick(com.calvenix.onet2.map.MapItem mapItem);

        void backToHomeClick(com.calvenix.onet2.map.MapItem mapItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imbRate:
                if (commonMenuListener != null)
                    commonMenuListener.onRateClick();
                break;

            case R.id.imbShare:
                if (commonMenuListener != null)
                    commonMenuListener.onShareClick();
                break;

            case R.id.imbSound:
                if (settingsListener != null && soundButton != null) {
                    // onSoundClick gets the current state and returns the new one, which becomes
                    // the icon's selected state.
                    boolean newState = settingsListener.onSoundClick(soundButton.isSelected());
                    soundButton.setSelected(newState);
                }
                break;

            case R.id.imbInfo:
                if (commonMenuListener != null)
                    commonMenuListener.onInfoClick();
                break;

            default:
                break;
        }

        // Runs for every id, including unknown ones; the static soundManager is used without a
        // null check.
        ControllerActivity.soundManager.playClickSound();
    }
}
