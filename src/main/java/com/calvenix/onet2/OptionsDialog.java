/*
 * Shows a non-cancellable pause menu for the map item passed to newInstance and relays each choice
 * to the host activity. onAttach casts the activity to three listener interfaces. onCreateDialog
 * then reads the item, sets the title and home label from its type, wires the buttons, loads a
 * banner, and makes sure the controller's interstitial exists and is loading. Resume, replay and
 * home go to OnOptionsDialogListener; rate, share and info go to iCommonMenuClick, and sound goes
 * to iSettingsClick. The menu closes only through dismiss() in its own button handlers.
 */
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
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.DialogFragment;

import com.calvenix.onet2.ads.BannerAdHelper;
import com.calvenix.onet2.ads.InterstitialAdHelper;
import com.calvenix.onet2.database.LevelData;

/**
 * Pause menu for a running map: resume, replay, how-to-play, home, plus rate, share, sound and
 * info icons, with a banner ad inside.
 */
public class OptionsDialog extends DialogFragment implements View.OnClickListener{
    /**
     * All three listeners are set once in onAttach and refer to the same host activity.
     */
    private OnOptionsDialogListener selectedListener;
    private iCommonMenuClick commonMenuListener;
    private AppCompatImageButton rateButton, shareButton, infoButton;
    private AppCompatImageButton soundButton;
    /**
     * Set in onCreateDialog from the arguments and passed back to the replay and home callbacks.
     */
    private com.calvenix.onet2.map.MapItem mapItem = null;
    /**
     * The host activity cast to ControllerActivity; its interstitialAd field is created and loaded
     * here and shown from the home button.
     */
    private ControllerActivity controller;
    private com.calvenix.onet2.ads.BannerAdHelper adBanner;
    private iSettingsClick settingsListener;
    private View dialogView;

    /**
     * The item is stored under "mapItem" and read back under the same key when the dialog is
     * built, so both keys must stay identical.
     */
    static OptionsDialog newInstance(com.calvenix.onet2.map.MapItem mapItem) {
        OptionsDialog frag = new OptionsDialog();

        Bundle args = new Bundle();
        // putSerializable requires MapItem to be Serializable; the arguments Bundle outlives this
        // fragment instance, so a rebuilt dialog reads the same item.
        args.putSerializable("mapItem", mapItem);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement all three interfaces; a failed cast on any of them is rethrown
        // with the same message.
        try {
            // getActivity() is used rather than the context parameter.
            selectedListener = (OnOptionsDialogListener) getActivity();
            commonMenuListener = (iCommonMenuClick) getActivity();
            settingsListener = (iSettingsClick) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnOptionsDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelling is turned off at the fragment level as well as through the dialog's own flags
        // in onCreateDialog.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // Inflated with a null root because the AlertDialog, not a parent view, hosts the layout.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.options_dialog, null);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        // mapItem.type is read right below without a check, so the fragment must be created
        // through newInstance with a non-null item.
        mapItem = (com.calvenix.onet2.map.MapItem) getArguments().getSerializable("mapItem");
        // A mode equal to LevelData.TYPE_CAMPAIGN means campaign; the home button label uses the
        // same test, so change both together.
        String gameScreen_title = mapItem.type == LevelData.TYPE_CAMPAIGN ? getString(R.string.game_pause, getResources().getString(R.string.campaign_mode)) :
                getString(R.string.game_pause, getResources().getString(R.string.challenge_mode));
        // The title is game_pause filled with the campaign or challenge mode name.
        tvTitle.setText(gameScreen_title);

        // This cast throws unless the host is a ControllerActivity.
        controller = (ControllerActivity) getActivity();
        AppCompatImageView imbCloseDialog = (AppCompatImageView) dialogView.findViewById(R.id.btnClose);
        TooltipCompat.setTooltipText(imbCloseDialog, getString(R.string.close));
        // Close and continue behave the same way: notify resume first, then dismiss().
        imbCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectedListener != null)
                    selectedListener.onResumeClick();
                dismiss();
            }
        });

        AppCompatButton btnContinueGame = (AppCompatButton) dialogView.findViewById(R.id.btnContinueGame);
        btnContinueGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (selectedListener != null)
                    selectedListener.onResumeClick();
                dismiss();
            }
        });

        // Replay asks for confirmation first through the restart dialog, which is created with 1
        // as its second argument and shown over this menu.
        AppCompatButton btnReplay = (AppCompatButton) dialogView.findViewById(R.id.btnReplay);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay runs only on the restart dialog's positive answer; the negative answer
                // leaves this menu as it is.
                Dialog dialog = Dialogs.createRestartDialog(getActivity(), 1, new Dialogs.iDialogsCommonClick() {
                    @Override
                    public void positiveClick() {
                        selectedListener.replayClick(mapItem);
                        // The menu is dismissed only after the replay callback has run.
                        dismiss();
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
                // The menu is not dismissed here.
                GameUtils.openHowToPlay(controller);
            }
        });

        AppCompatButton btnHome = (AppCompatButton) dialogView.findViewById(R.id.btnHome);
        // Uses the same campaign test as the title, choosing between the exit_to_map and
        // exit_to_menu labels.
        btnHome.setText(mapItem.type == LevelData.TYPE_CAMPAIGN ? R.string.exit_to_map : R.string.exit_to_menu);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown before the listener's home callback runs.
                dismiss();
                // A null interstitial just skips the ad; the home callback still runs.
                if (controller.interstitialAd != null) {
                    controller.interstitialAd.show();
                }
                if (selectedListener != null)
                    selectedListener.backToHomeClick(mapItem);
            }
        });

        // Buttons
        rateButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbRate);
        TooltipCompat.setTooltipText(rateButton, getString(R.string.rate_us));
        rateButton.setOnClickListener(this);

        shareButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbShare);
        TooltipCompat.setTooltipText(shareButton, getString(R.string.share));
        shareButton.setOnClickListener(this);

        // Kept in a field because onClick later reads and updates its selected state.
        soundButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbSound);
        TooltipCompat.setTooltipText(soundButton, getString(R.string.sound));
        // The sound icon's selected state mirrors the current setting; without a listener it keeps
        // the layout default.
        if (settingsListener != null) {
            soundButton.setSelected(settingsListener.isSoundState());
        }
        soundButton.setOnClickListener(this);

        infoButton = (AppCompatImageButton) dialogView.findViewById(R.id.imbInfo);
        TooltipCompat.setTooltipText(infoButton, getString(R.string.about_us));
        infoButton.setOnClickListener(this);

        // The banner is bound to the layout_ad container inside this dialog's view and is loaded
        // on every onCreateDialog.
        adBanner = new BannerAdHelper(getActivity(), dialogView.findViewById(R.id.layout_ad));
        adBanner.loadAd();

        // interstitialAd
        if (controller != null && controller.interstitialAd == null) {
            // Created once and kept on the controller, so later menus reuse the same helper.
            controller.interstitialAd = new InterstitialAdHelper(getActivity());
        }

        // Loading only when not loaded keeps a ready ad from being requested again each time the
        // menu opens.
        if (controller != null && controller.interstitialAd != null && !controller.interstitialAd.isLoaded()) {
            controller.interstitialAd.load();
        }

        // The whole inflated layout, title included, becomes the dialog body.
        builder.setView(dialogView);
        // create() builds the dialog without showing it; DialogFragment shows it.
        Dialog alertDialog = builder.create();
        // Back press and outside touches do not close the menu, so only its buttons leave it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Cancel is ignored; the dialog leaves only through its buttons.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Full width and content height; any exception here is printed and swallowed, leaving the
        // default size.
        try {
            // MATCH_PARENT stretches the dialog across the window, and WRAP_CONTENT keeps its
            // height to the content.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Container Activity must implement this interface
     *
     */
    public interface OnOptionsDialogListener {
        void onResumeClick();

        /**
         * Both map callbacks receive the item this dialog was created with.
         */
        void replayClick(com.calvenix.onet2.map.MapItem mapItem);

        void backToHomeClick(com.calvenix.onet2.map.MapItem mapItem);
    }

    @Override
    public void onClick(View view) {
        // The four icons share this listener and are told apart by their view ids; each listener
        // call is skipped when that listener is null.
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
                // Both checks must pass, or the icon and the setting are left untouched.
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
