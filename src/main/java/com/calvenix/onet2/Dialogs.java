/*
 * Builds the game's dialogs as static factory methods: language choice, restart or end-game
 * confirmation, challenge difficulty, rewarded-video offer, rating request, app promotion and
 * settings. Each returned dialog comes from an appcompat AlertDialog builder, is wired to a
 * listener interface declared here, and is returned without being shown, so the caller decides
 * when to show it. Several dialogs replace a button's default handler inside an OnShowListener,
 * because the button views are only available once the dialog is shown, and then call dismiss
 * themselves. The settings dialog opens the language dialog, which stores the chosen locale and
 * recreates the host activity.
 */
package com.calvenix.onet2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.TooltipCompat;

import com.calvenix.onet2.ads.AdsRewardedVideoHelper;
import com.calvenix.onet2.ads.PromoAppHelper;
import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapItem;
import com.calvenix.onet2.view.CenteredButton;

public class Dialogs {
    /**
     * Callbacks for two-button dialogs. createRateDialog calls both of them, while
     * createRestartDialog calls only positiveClick.
     */
    interface iDialogsCommonClick {
        void positiveClick();

        void negativeClick();
    }


    interface iDialogsClick extends iDialogsCommonClick {
        void replayClick();

        void shareClick();
    }

    /**
     * Marks the current language by finding its position in languages_key. That array must stay
     * parallel to languages_value, whose labels are the ones listed, so that position i names the
     * same language in both. Example: keys {"en", "fr"} with a current language of "fr" give index
     * 1, so the second label starts checked.
     */
    public static Dialog createLanguageDialog(Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.languages));
        int selectedLanguageIndex = 0;
        String mLanguage = LocaleHelper.getLanguage(context);
        String[] mLanguageKeys = context.getResources().getStringArray(R.array.languages_key);
        for (String mLanguageKey : mLanguageKeys) {
            // Breaking here leaves the index at the matching position. The increment below only
            // runs for keys that did not match.
            if (mLanguageKey.equals(mLanguage)) {
                break;
            }
            selectedLanguageIndex++;
        }

        builder.setSingleChoiceItems(context.getResources().getStringArray(R.array.languages_value), selectedLanguageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The tapped position i is mapped back to a key through the same parallel array
                // that was used to compute the initial selection.
                String mLanguage = context.getResources().getStringArray(R.array.languages_key)[i];
                LocaleHelper.setLanguage(context, mLanguage, true);
                // The context must be an Activity for the cast on the next line. Recreating it
                // rebuilds its views, so the language stored just above can be applied to the
                // rebuilt views.
                dialogInterface.dismiss();
                ((Activity) context).recreate();
            }
        });
        return builder.create();
    }

    /**
     * convertType picks the text. A value of 1 asks whether to restart and appends "?" to the
     * title, 2 warns that ending the game loses its data, and any other value leaves the layout's
     * own text. Only OK reaches the listener. Cancel and an outside tap close the dialog through
     * default handling without calling negativeClick.
     */
    public static Dialog createRestartDialog(final Context context, int convertType, iDialogsCommonClick listener) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both buttons are registered with null handlers so that they exist. OK gets its real
        // handler later, in onShow.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);

        View view = inflater.inflate(R.layout.play_new_game_dialog, null);
        builder.setView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvDes = (TextView) view.findViewById(R.id.txtDes);

        switch (convertType) {
            case 1:
                tvTitle.setText(context.getResources().getString(R.string.restart) + "?");
                tvDes.setText(R.string.do_you_want_to_replay);
                break;
            case 2:
                tvTitle.setText(R.string.end_game);
                tvDes.setText(R.string.lose_game_data);
                break;
        }

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button playAgainButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Setting a click listener on the button replaces AlertDialog's automatic dismiss.
                // For that reason dismiss() is called explicitly, after the listener has been
                // notified.
                playAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.positiveClick();
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    public interface OnChallengeDifficult {
        void onPlayClick(MapItem difficult);
    }

    /**
     * Preselects the radio button of the last played mode. On Play, it builds a MapItem preset for
     * the checked mode, hands it to the listener and then dismisses. An outside tap does not close
     * the dialog, but back does.
     */
    public static Dialog createChallengeDifficultDialog(final Context context, final OnChallengeDifficult listener) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.challenge_difficult_dialog, null);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.challenge);

        // If the stored mode matches none of the three stage constants, no radio button starts
        // checked.
        int lastPlayedMode = MainApp.getPlayerData().getLastPlayedMode();

        final RadioGroup rdgMode = view.findViewById(R.id.rdgMode);
        final AppCompatRadioButton easyMode = rdgMode.findViewById(R.id.rdEasyMode);
        final AppCompatRadioButton normalMode = rdgMode.findViewById(R.id.rdNormalMode);
        final AppCompatRadioButton hardMode = rdgMode.findViewById(R.id.rdHardMode);

        // The comparisons use the same constants that are written to mapItem.stage below, so a
        // mode is found again by its stage value: easy is STAGE_EASY, normal is STAGE_MEDIUM and
        // hard is STAGE_HARD.
        if (lastPlayedMode == LevelData.STAGE_EASY) {
            easyMode.setChecked(true);
        } else if (lastPlayedMode == LevelData.STAGE_MEDIUM) {
            normalMode.setChecked(true);
        } else if (lastPlayedMode == LevelData.STAGE_HARD) {
            hardMode.setChecked(true);
        }

        CenteredButton btnPlay = view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no radio button is checked, the MapItem keeps its default field values and is
                // still passed to the listener.
                MapItem mapItem = new MapItem();
                // Boards grow with difficulty: easy is 6 × 8 = 48 cells with 6 tile types, normal
                // is 8 × 11 = 88 with 15, and hard is 9 × 16 = 144 with 28. Every preset uses type
                // TYPE_CHALLENGE and group 1.
                if (easyMode.isChecked()) {
                    mapItem.type = LevelData.TYPE_CHALLENGE;
                    mapItem.stage = LevelData.STAGE_EASY;
                    mapItem.type = 1;
                    mapItem.horizontalSize = 6;
                    mapItem.verticalSize = 8;
                    mapItem.tileTypeCount = 6;
                    // maxKinds and timeLimit also rise with difficulty: 14 and 300 for easy, 30
                    // and 480 for normal, 40 and 600 for hard.
                    mapItem.maxKinds = 14;
                    mapItem.timeLimit = 300;
                } else if (normalMode.isChecked()) {
                    mapItem.type = LevelData.TYPE_CHALLENGE;
                    mapItem.stage = LevelData.STAGE_MEDIUM;
                    mapItem.type = 1;
                    mapItem.horizontalSize = 8;
                    mapItem.verticalSize = 11;
                    mapItem.tileTypeCount = 15;
                    mapItem.maxKinds = 30;
                    mapItem.timeLimit = 480;
                } else if (hardMode.isChecked()) {
                    mapItem.type = LevelData.TYPE_CHALLENGE;
                    mapItem.stage = LevelData.STAGE_HARD;
                    mapItem.type = 1;
                    mapItem.horizontalSize = 9;
                    mapItem.verticalSize = 16;
                    mapItem.tileTypeCount = 28;
                    mapItem.maxKinds = 40;
                    mapItem.timeLimit = 600;
                }
                listener.onPlayClick(mapItem);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface OnHintDialogListener {
        void onCloseClick();
        void onComplete();
        void onAdsLeft();
    }

    /**
     * Offers a rewarded video. It shows a loading state until the rewardedVideoHelper held by the
     * ControllerActivity reports a loaded ad, then enables the watch button. Completion and
     * ads-left events are forwarded to hintListener. The context must be a ControllerActivity
     * because of the cast below. The helper is created on the activity the first time it is
     * needed, and this dialog installs its own event listener on it.
     */
    public static Dialog createWatchAdsDialog(final Context context, final OnHintDialogListener hintListener) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.watch_ads_dialog, null);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        final ControllerActivity activity = (ControllerActivity) context;
        TextView textViewTitle = view.findViewById(R.id.tv_title);
        TextView textViewCoin = view.findViewById(R.id.txtCoin);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // The loading state is the starting state. It is cleared below if an ad is already loaded,
        // or later in onLoaded.
        progressBar.setVisibility(View.VISIBLE);

        final TextView txtLoadingVideo = view.findViewById(R.id.txtLoadingVideo);
        txtLoadingVideo.setText(R.string.loading_video_ads);

        AppCompatImageView imageViewClose = view.findViewById(R.id.btnClose);
        TooltipCompat.setTooltipText(imageViewClose, context.getString(R.string.close));
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hintListener != null) {
                    hintListener.onCloseClick();
                }
                dialog.dismiss();
            }
        });

        final Button watchVideo = view.findViewById(R.id.btnWatchVideo);
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    if (activity.rewardedVideoHelper != null) {
                        // With no ad loaded, a tap requests one and restores the loading views.
                        // The button is then disabled until onLoaded or onFail enables it again.
                        if (!activity.rewardedVideoHelper.isAdLoaded()) {
                            activity.rewardedVideoHelper.loadAd();
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            if (txtLoadingVideo != null) {
                                txtLoadingVideo.setVisibility(View.VISIBLE);
                                txtLoadingVideo.setText(R.string.loading_video_ads);
                            }
                        } else {
                            // When showAd returns true, the handler returns and the button stays
                            // enabled. A false result falls through and disables the button.
                            if (activity.rewardedVideoHelper.showAd()) {
                                return;
                            }
                        }
                        watchVideo.setEnabled(false);
                    }
                }
            }
        });

        // The helper is kept on the activity so that it outlives this dialog. It is created, and a
        // first load started, only when the activity has none yet.
        if (activity != null) {
            if (activity.rewardedVideoHelper == null) {
                activity.rewardedVideoHelper = new AdsRewardedVideoHelper(activity);
                activity.rewardedVideoHelper.loadAd();
            }
        }

        boolean adsLoaded = true;
        // If an ad is already loaded, the loading views are hidden and the button is enabled at
        // once. Otherwise a load is requested, and the views change when the event listener below
        // fires.
        if (activity != null && activity.rewardedVideoHelper.isAdLoaded()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (txtLoadingVideo != null) {
                txtLoadingVideo.setVisibility(View.GONE);
            }
            if (watchVideo != null) {
                watchVideo.setEnabled(adsLoaded);
            }
        } else {
            activity.rewardedVideoHelper.loadAd();
        }


        // onLoaded and onFail both re-enable the button, labelled "watch video" and "reload"
        // respectively. onFail leaves the text view visible with the failure message, so the next
        // tap goes through the button's load path.
        activity.rewardedVideoHelper.setEventListener(new AdsRewardedVideoHelper.eventListener() {
            @Override
            public void onLoaded() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (txtLoadingVideo != null) {
                    txtLoadingVideo.setVisibility(View.GONE);
                }
                if (watchVideo != null) {
                    watchVideo.setEnabled(true);
                    watchVideo.setText(R.string.watch_video);
                }
            }

            @Override
            public void onFail() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (txtLoadingVideo != null) {
                    txtLoadingVideo.setVisibility(View.VISIBLE);
                    txtLoadingVideo.setText(R.string.loading_video_ads_fail);
                }
                watchVideo.setEnabled(true);
                watchVideo.setText(R.string.reload_ads_video);
            }

            @Override
            public void onCompleted() {
                if (hintListener != null) {
                    hintListener.onComplete();
                }
            }

            // Notifies the listener and then closes the dialog, which in turn runs the dismiss
            // listener below.
            @Override
            public void onAdsLeft() {
                if (hintListener != null) {
                    hintListener.onAdsLeft();
                }
                dialog.dismiss();
            }

        });


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Runs on every dismissal: after onAdsLeft, after the close icon (which has already called
        // onCloseClick itself), and after back. hintListener must therefore be non-null here, even
        // though the other paths check it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hintListener.onCloseClick();
            }
        });
        return dialog;
    }

    /**
     * Neither back nor an outside tap closes this dialog, so its two buttons are the only way out.
     * Each forwards to the listener, and the dialog then closes through AlertDialog's default
     * button handling.
     */
    public static Dialog createRateDialog(Context context, final iDialogsCommonClick listener) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        View view = inflater.inflate(R.layout.rate_dialog, null);
        builder.setView(view);

        // Calling setPositiveButton again replaces the text and handler set above. The same
        // happens for the negative button below, so the final buttons are rate_us and cancel, both
        // with real handlers.
        builder.setPositiveButton(R.string.rate_us, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.positiveClick();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.negativeClick();
            }
        });

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createPromoteDialog(final Context context, final PromoAppHelper.PromoApp promo) {
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builder.setPositiveButton(R.string.get_it, null);

        View view = inflater.inflate(R.layout.ads_promote_dialog, null);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ControllerActivity activity = (ControllerActivity) context;

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(context.getString(R.string.cool_app));

        AppCompatImageView imbClose = (AppCompatImageView) view.findViewById(R.id.btnClose);
        TooltipCompat.setTooltipText(imbClose, context.getString(R.string.close));
        imbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        AppCompatImageView content = (AppCompatImageView) view.findViewById(R.id.content);
        content.setBackgroundResource(promo.imageResId);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Any failure to start the intent is caught and printed, such as
                // ActivityNotFoundException when nothing handles the market scheme. In that case
                // the tap only closes the dialog.
                try {
                    Intent rate = new Intent(Intent.ACTION_VIEW);
                    rate.setData(Uri.parse("market://details?id=" + promo.packageName));
                    context.startActivity(rate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // The same handler as the image's. It is installed in onShow because it replaces
                // the button's default automatic dismiss.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        try {
                            Intent rate = new Intent(Intent.ACTION_VIEW);
                            rate.setData(Uri.parse("market://details?id=" + promo.packageName));
                            context.startActivity(rate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Hosts the about, sound and language controls. settingsListener must be non-null for the
     * sound button, whose selected state is both read from the listener and set from it.
     */
    public static Dialog createSettingsDialog(final Context context, final iSettingsClick settingsListener) {

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, R.style.AppTheme);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(themeWrapper);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builder.setPositiveButton(android.R.string.ok, null);

        View view = inflater.inflate(R.layout.settings_layout, null);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        final AppCompatImageButton imbInfo = (AppCompatImageButton) view.findViewById(R.id.imbInfo);
        TooltipCompat.setTooltipText(imbInfo, context.getString(R.string.about_us));
        imbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsListener != null) {
                    settingsListener.onInfoClick();
                }
            }
        });

        final AppCompatImageButton imbSound = (AppCompatImageButton) view.findViewById(R.id.imbSound);
        TooltipCompat.setTooltipText(imbSound, context.getString(R.string.sound));
        imbSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the current state and returns the new one, and the button
                // shows whatever it returns. Example: true goes in, false comes back, and the
                // button is deselected.
                boolean result = settingsListener.onSoundClick(imbSound.isSelected());
                imbSound.setSelected(result);
            }
        });

        // The initial state comes from the listener, so the button matches the current sound
        // setting when the dialog opens.
        imbSound.setSelected(settingsListener.isSoundState());

        AppCompatButton changeLanguage = view.findViewById(R.id.btnChangeLanguage);
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language dialog opens on top of this one. Choosing a language recreates the
                // activity, which removes both dialogs along with it.
                Dialog languageDialog = Dialogs.createLanguageDialog(context);
                languageDialog.show();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Replacing OK's default handler means dismissal happens only through this
                // explicit call.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }
}
