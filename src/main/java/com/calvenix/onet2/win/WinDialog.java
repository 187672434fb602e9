/*
 * A non-cancelable dialog fragment shown after a level is won, which reports the score, the time
 * bonus and the final score. For campaign levels it turns the share of time left into power
 * rewards and coins, saves them in the player data, unlocks a theme, keeps the best score, and
 * submits the total score to a Play Games leaderboard. It then loads the next level's config.
 * Every button forwards to the host activity through OnWinDialogListener; onAttach makes the host
 * implement it. For other modes, Next reuses the current map item with the level raised by one.
 */
package com.calvenix.onet2.win;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.DialogFragment;

import com.calvenix.onet2.ControllerActivity;
import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.MainApp;
import com.calvenix.onet2.R;
import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapItem;
import com.calvenix.onet2.view.CenteredButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinDialog extends DialogFragment implements View.OnClickListener {
    private OnWinDialogListener listener;
    /**
     * nextMapItem is what Next passes on. It stays null for the last campaign level, when Next is
     * hidden.
     */
    private MapItem mapItem = null, nextMapItem = null;
    private TextView bonusText;
    private ProgressBar timeProgress;
    private int percent, shuffleCount, helpCount;

    private AppCompatImageView reward30Icon;
    private AppCompatImageView reward50Icon;
    private AppCompatImageView reward60Icon;
    private AppCompatImageView reward70Icon;
    private AppCompatImageView reward80Icon;

    private View dialogView;
    private ControllerActivity controller;

    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * These checks read helpCount and shuffleCount, the per-level number of each power granted by
     * earlier wins, so each reward tier can be won only once per level.
     */
    private boolean shuffleBelowOne(){return shuffleCount < 1;}
    private boolean shuffleBelowTwo(){return shuffleCount < 2;}
    private boolean helpBelowOne(){return helpCount < 1;}
    private boolean helpBelowTwo(){return helpCount < 2;}
    private boolean helpBelowThree(){return helpCount < 3;}

    /**
     * Set only in onCreateDialog, each from a time threshold and the matching power limit.
     */
    boolean earned80 = false;
    boolean earned70 = false;
    boolean earned60 = false;
    boolean earned50 = false;
    boolean earned30 = false;

    /**
     * The map item travels as a serializable argument, so onCreateDialog can read it again when
     * the fragment is recreated.
     */
    public static WinDialog newInstance(MapItem mapItem) {
        WinDialog f = new WinDialog();

        Bundle args = new Bundle();
        args.putSerializable("mapItem", mapItem);
        f.setArguments(args);

        return f;
    }



    public interface OnWinDialogListener {
        int bonusScore();
        void restartClick(int mode);
        void exitClick(MapItem mapItem);
        void nextClick(MapItem mapItem);
        void loadRate();
    }

    /**
     * Casting the host here makes a host without the listener fail at once with a clear message,
     * not later on a click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnWinDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnWinDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("WinDialog", "onViewCreated()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("WinDialog", "onActivityCreated()");
        // Half a second after the dialog is set up, the host's loadRate is called on the current
        // thread's looper. The null check covers a listener that is no longer set.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(listener != null){
                    listener.loadRate();
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with setCancelable on the AlertDialog, this means back and outside taps do
        // nothing, and the dialog closes only through its buttons.
        setCancelable(false);
    }

    // Nothing is saved
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mapItem = (MapItem) getArguments().getSerializable("mapItem");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        JSONArray campaignList;

        controller = (ControllerActivity)getActivity();
        // Inflate and set the layout for the dialog
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.win_dialog, null);

        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        titleText.setText(String.format(getResources().getString(R.string.level), mapItem.gameLevel));


        final ImageButton btnRestart = (AppCompatImageButton) dialogView.findViewById(R.id.btnRestart);
        TooltipCompat.setTooltipText(btnRestart, getString(R.string.restart));
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restart and Close always dismiss, even with no listener. Next, below, dismisses
                // only when a listener exists.
                if (listener != null) {
                    listener.restartClick(mapItem.type);
                }
                dismiss();
            }
        });

        final CenteredButton btnNext = (CenteredButton) dialogView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.nextClick(nextMapItem);
                    dismiss();
                }
            }
        });

        final ImageView btnExit = (AppCompatImageView) dialogView.findViewById(R.id.btnClose);
        TooltipCompat.setTooltipText(btnExit, getString(R.string.close));
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.exitClick(mapItem);
                }
                dismiss();
            }
        });

        TextView txtScore = (TextView) dialogView.findViewById(R.id.txtScore);
        txtScore.setText("" + mapItem.score);

        bonusText = (TextView) dialogView.findViewById(R.id.txtBonus);
        bonusText.setText("" + mapItem.timeRemaining);

        TextView txtFinalScore = (TextView) dialogView.findViewById(R.id.txtFinalScore);
        // The time bonus is the time remaining added one-to-one: a score of 500 with 45 left gives
        // 545.
        int finalScore = mapItem.score + mapItem.timeRemaining;
        txtFinalScore.setText(String.format(getResources().getString(R.string.score_d), finalScore));

        if(mapItem.type == LevelData.TYPE_CAMPAIGN) {
            final LinearLayout layoutCampaignReward = (LinearLayout) dialogView.findViewById(R.id.layout_campaign);
            timeProgress = (ProgressBar) dialogView.findViewById(R.id.pbTime);
            timeProgress.setMax(100);
            // Integer percentage of the time limit still left: 45 left of 120 gives 37.
            percent = mapItem.timeRemaining * 100 / mapItem.timeLimit;
            timeProgress.setProgress(percent);

            // power type 1 is help, 0 is shuffle
            helpCount = MainApp.getPlayerData().getCampaignItem(mapItem.gameLevel, 1);
            shuffleCount = MainApp.getPlayerData().getCampaignItem(mapItem.gameLevel, 0);

            // Example: 75 percent with help 1 and shuffle 0 wins the 70, 60 and 50 tiers but not
            // the 30 tier (help is not below 1). The 80 tier is missed because 75 is below 80, so
            // the level earns 2 helps and 1 shuffle.
            if(percent >= 80 && shuffleBelowTwo()) earned80 = true;
            if(percent >= 70 && helpBelowThree()) earned70 = true;
            if(percent >= 60 && shuffleBelowOne()) earned60 = true;
            if(percent >= 50 && helpBelowTwo()) earned50 = true;
            if(percent >= 30 && helpBelowOne()) earned30 = true;

            reward30Icon = (AppCompatImageView) dialogView.findViewById(R.id.rewards30);
            reward30Icon.setVisibility(View.INVISIBLE);
            reward50Icon = (AppCompatImageView) dialogView.findViewById(R.id.rewards50);
            reward50Icon.setVisibility(View.INVISIBLE);
            reward60Icon = (AppCompatImageView) dialogView.findViewById(R.id.rewards60);
            reward60Icon.setVisibility(View.INVISIBLE);
            reward70Icon = (AppCompatImageView) dialogView.findViewById(R.id.rewards70);
            reward70Icon.setVisibility(View.INVISIBLE);
            reward80Icon = (AppCompatImageView) dialogView.findViewById(R.id.rewards80);
            reward80Icon.setVisibility(View.INVISIBLE);

            // Icons mark the tiers still open for this level, judged by the counts before this
            // win, whatever the time reached.
            if(shuffleBelowTwo()) reward80Icon.setVisibility(View.VISIBLE);
            if(helpBelowThree()) reward70Icon.setVisibility(View.VISIBLE);
            if(shuffleBelowOne()) reward60Icon.setVisibility(View.VISIBLE);
            if(helpBelowTwo()) reward50Icon.setVisibility(View.VISIBLE);
            if(helpBelowOne()) reward30Icon.setVisibility(View.VISIBLE);

            // Shuffles come from the 80 and 60 tiers, helps from the 70, 50 and 30 tiers, so at
            // most 2 shuffles and 3 helps per level.
            int addShuffle = (earned80?1:0) + (earned60?1:0);
            int addHelp = (earned70?1:0) + (earned50?1:0) + (earned30?1:0);

            TextView txtAddHelp = (TextView) dialogView.findViewById(R.id.txtAddHelp);
            txtAddHelp.setText("" + addHelp);
            // The per-level counts are saved as the new totals so later wins of the same level
            // cannot grant the same tier again. The amounts are then added to the player's global
            // stock.
            MainApp.getPlayerData().saveCampaign(mapItem.gameLevel, 1, helpCount + addHelp);

            TextView txtAddShuffle = (TextView) dialogView.findViewById(R.id.txtAddShuffle);
            txtAddShuffle.setText("" + addShuffle);
            MainApp.getPlayerData().saveCampaign(mapItem.gameLevel, 0, shuffleCount + addShuffle);

            MainApp.getPlayerData().setHelp(MainApp.getPlayerData().getHelp() + addHelp);
            MainApp.getPlayerData().setShuffle(MainApp.getPlayerData().getShuffle() + addShuffle);

            // Integer division: a bonus of 45 gives 4 coins. A dialog made again for the same
            // result (savedInstanceState set, as after a rotation) shows them but pays none.
            int addCoin = mapItem.timeRemaining/10;
            TextView txtCurrentCoin = (TextView) dialogView.findViewById(R.id.txtCurrentCoin);
            txtCurrentCoin.setText("" + addCoin);

            if (savedInstanceState == null)
                MainApp.getPlayerData().setCoin(MainApp.getPlayerData().getCoin() + addCoin);

            // A positive result from findSizeLevel unlocks that theme. Zero or less unlocks
            // nothing.
            int sizeLevel = GameUtils.findSizeLevel(mapItem.gameLevel);
            if (sizeLevel > 0) {
                MainApp.getPlayerData().setThemeUnlock(sizeLevel, true);
            }

            // Only a better score for this level is saved and submitted. The leaderboard gets the
            // player's total across levels, in a board picked by mode and stage. Any failure in
            // that call is only logged, so the rewards already saved stay.
            if(finalScore > MainApp.getPlayerData().getScore(mapItem.gameLevel)) {
                MainApp.getPlayerData().saveCampaignScore(mapItem.gameLevel, finalScore);

                int score = MainApp.getPlayerData().getTotalScore();
                try {
                    com.google.android.gms.games.Games.getLeaderboardsClient(getActivity(), com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(getActivity())).submitScore(GameUtils.getModeTitle(getActivity(), mapItem.type, mapItem.stage), score);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            layoutCampaignReward.setVisibility(View.VISIBLE);

            // A negative stored score for the following level is raised to 0.
            if (MainApp.getPlayerData().getScore(mapItem.gameLevel + 1) < 0) {
                MainApp.getPlayerData().saveCampaignScore(mapItem.gameLevel + 1, 0);
            }

            campaignList = GameUtils.loadCampaign(getActivity());
            try {
                // After the last level the lookup fails: nextMapItem stays null and Next is hidden.
                nextMapItem = GameUtils.parseLevelConfig((JSONObject)campaignList.get(mapItem.gameLevel));
            } catch (Exception e) {
                e.printStackTrace();
                btnNext.setVisibility(View.GONE);
            }
        } else {
            btnRestart.setVisibility(View.GONE);
            // nextMapItem and mapItem are the same object here, so the level increment and the new
            // score are also seen through mapItem by the Close handler.
            nextMapItem = mapItem;
            nextMapItem.gameLevel += 1;
            nextMapItem.score = finalScore;
        }

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog's own positive, negative and neutral buttons get the same actions as Next,
        // Close and Restart. They can only be wired after show, once the buttons exist.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);


                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.nextClick(nextMapItem);
                            dismiss();
                        }
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.exitClick(mapItem);
                        }
                        dismiss();
                    }
                });

                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.restartClick(mapItem.type);
                        }
                        dismiss();
                    }
                });
            }
        });

        return dialog;
    }



    @Override
    public void onClick(View view)
    {
        // The id is read but nothing depends on it: every click only plays the shared click sound.
        int id = view.getId();


        ControllerActivity.soundManager.playClickSound();

    }

}
