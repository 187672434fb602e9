/*
 * Shows the end-of-game summary for one finished game as a non-cancelable DialogFragment. It
 * records and submits a new high score, offers a paid continue whose gem price doubles with each
 * revive, and offers replay and share for challenge games past level 1. The MapItem travels
 * through the fragment arguments from newInstance to onCreateDialog. Every button except the close
 * icon reports back through the host listener obtained in onAttach. updateGemNum caches the gem
 * balance in gemNum, so the continue check sees a changed balance only after that method runs
 * again.
 */
package com.calvenix.onet2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TooltipCompat;

import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapItem;
import com.calvenix.onet2.view.CenteredButton;

/**
 * Game-over dialog built from the MapItem of the finished game. The host activity must be a
 * ControllerActivity implementing OnGameOverDialogListener. Gems for continuing are read from the
 * player's coin balance.
 */
public class GameOverDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    ControllerActivity activity;
    private View dialogView;
    private TextView currentCoinText;
    private OnGameOverDialogListener listener;
    private MapItem mapItem = null;
    /**
     * The balance as last read by updateGemNum. The continue button compares the cost against this
     * copy, not against live player data.
     */
    private int gemNum;
    /**
     * Starts at 100 but is recomputed from mapItem.reviveCount in onCreateDialog before any click
     * can read it.
     */
    private int continueGemCost = 100;

    /**
     * The MapItem is stored in the arguments under "mapItem" and read back with the same key in
     * onCreateDialog(), so the key must change in both places and MapItem must stay Serializable.
     */
    static GameOverDialog newInstance(MapItem mapItem) {
        GameOverDialog f = new GameOverDialog();
        Bundle args = new Bundle();
        args.putSerializable("mapItem", mapItem);
        f.setArguments(args);
        return f;
    }

    public interface OnGameOverDialogListener {
        void gameOverPositiveClick(MapItem mapItem);

        void exitClick(MapItem mapItem);

        void replayThisLevel();
        void continueWhenGameOverClick();

        void onGameOverShareClick();
        void showGemShop(boolean show);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails for a host that does not implement the listener. The rethrown
            // exception names the host context, so the cause is clear.
            listener = (OnGameOverDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGameOverDialogListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the fragment non-cancelable, back does not dismiss it. Only the buttons and the
        // close icon end the dialog.
        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Type TYPE_CAMPAIGN (campaign) labels the buttons restart and exit to map. Every other type gets end game
        // and exit to menu.
        mapItem = (MapItem) getArguments().getSerializable("mapItem");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setPositiveButton(mapItem.type == LevelData.TYPE_CAMPAIGN ? R.string.restart : R.string.end_game, null);
        builder.setNegativeButton(mapItem.type == LevelData.TYPE_CAMPAIGN ? R.string.exit_to_map : R.string.exit_to_menu, null);
        activity = (ControllerActivity) getActivity();
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.game_over_dialog, null);
        boolean newHScore = false;
        int highScore = MainApp.getPlayerData().getHighScore(mapItem.type, mapItem.stage);
        // The comparison is strictly greater, so tying the stored best is not a new record. With a
        // high score of 500, a score of 500 is shown plainly, while 501 is saved and shown with
        // the new_high_score format.
        if (mapItem.score > highScore) {
            newHScore = true;
            MainApp.getPlayerData().saveHighScore(mapItem.type, mapItem.stage, mapItem.score);
        }

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        AppCompatImageView imbClose = (AppCompatImageView) dialogView.findViewById(R.id.btnClose);
        TooltipCompat.setTooltipText(imbClose, getString(R.string.close));
        imbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tvTitle.setText(getString(R.string.game_over, getResources().getString(R.string.time_up)));
        TextView score = dialogView.findViewById(R.id.txtScore);
        score.setText(String.valueOf(mapItem.score));
        if (newHScore) {
            score.setText(String.format(getResources().getString(R.string.new_high_score), mapItem.score));
            // Any exception from the games client is caught and printed, so the dialog is still
            // built.
            try {
                // submit the new high score with the signed-in account
                com.google.android.gms.games.Games.getLeaderboardsClient(getActivity(), com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(getActivity()))
                        .submitScore(GameUtils.getModeTitle(getActivity(), mapItem.type, mapItem.stage), (long) mapItem.score);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        LinearLayout layoutContinue = dialogView.findViewById(R.id.layoutContinue);

        currentCoinText = dialogView.findViewById(R.id.txtCurrentCoin);
        // Must run after currentCoinText has been found, because updateGemNum writes to it.
        updateGemNum();
        TextView txtOneGem = dialogView.findViewById(R.id.txtOneGem);
        // continuing costs 100 gems, doubled for every earlier continue
        continueGemCost = (int) Math.pow(2, mapItem.reviveCount) * 100;
        // Worked values: reviveCount 0 gives 100, 1 gives 200, and 3 gives 800. From 25 upward the
        // double exceeds the int range, and the cast clamps it to Integer.MAX_VALUE.
        txtOneGem.setText(("" + continueGemCost));
        LinearLayout btnContinueGem = dialogView.findViewById(R.id.btnContinueGem);
        btnContinueGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example with a cost of 200: a balance of 150 opens the gem shop and leaves the
                // dialog open. A balance of 250 sets coins to 50, continues the game and closes
                // the dialog.
                if (gemNum < continueGemCost) {
                    listener.showGemShop(false);
                } else {
                    if (listener != null) {
                        MainApp.getPlayerData().setCoin(gemNum - continueGemCost);
                        listener.continueWhenGameOverClick();
                        dismiss();
                    }
                }
            }
        });
        // Replay and share are made visible only for TYPE_CHALLENGE games past level 1.
        if (mapItem.type == LevelData.TYPE_CHALLENGE) {
            if (mapItem.gameLevel > 1) {
                LinearLayout layoutReplay = dialogView.findViewById(R.id.layoutReplay);
                layoutReplay.setVisibility(View.VISIBLE);
                CenteredButton btnReplayLevel = (CenteredButton) dialogView.findViewById(R.id.btnReplayLevel);
                btnReplayLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.replayThisLevel();
                            dismiss();
                        }
                    }
                });
                CenteredButton btnShare = dialogView.findViewById(R.id.btnShare);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onGameOverShareClick();
                        }
                    }
                });
            }
            LinearLayout layoutAddHeart = (LinearLayout) dialogView.findViewById(R.id.layoutAddHeart);
        }

        builder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Also applied to the AlertDialog itself, so neither back nor an outside tap closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button newGameButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button exitButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Replacing the button handlers removes AlertDialog's automatic dismiss. The
                // positive button closes the dialog only when a listener is attached, while exit
                // always closes it.
                newGameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.gameOverPositiveClick(mapItem);
                            dismiss();
                        }
                    }
                });
                exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.exitClick(mapItem);
                        }
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Plays the click sound through the activity's static soundManager for any view whose
        // clicks are routed to this fragment.
        ControllerActivity.soundManager.playClickSound();
    }

    /**
     * Public so the host can refresh the shown balance while the dialog is open. It must not run
     * before onCreateDialog() has found currentCoinText.
     */
    public void updateGemNum() {
        gemNum = MainApp.getPlayerData().getCoin();
        currentCoinText.setText(" " + gemNum);
        Log.d("Alex124", "updateGemNum=" + gemNum);
    }
}
