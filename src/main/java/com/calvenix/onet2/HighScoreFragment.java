/*
 * Builds a dialog that shows the campaign total score and the challenge high scores for the easy,
 * medium and hard stages, all read from the shared player data when the dialog is created. Four
 * image buttons forward to the activity's leaderBoardClick with a mode and a stage. The layout is
 * inflated by hand inside onCreateDialog, which then calls onViewCreated itself to attach the
 * click listeners. For that reason the button fields must be assigned before that call. onAttach
 * requires the host activity to implement iGoogleGameAPI.
 */
package com.calvenix.onet2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.calvenix.onet2.database.LevelData;

public class HighScoreFragment extends DialogFragment {
    private View rootView;
    private iGoogleGameAPI listener;
    private AppCompatImageView campaignButton, easyButton, mediumButton, hardButton;
    private TextView campaignScoreText, easyScoreText, mediumScoreText, hardScoreText;

    static HighScoreFragment newInstance(int num) {
        HighScoreFragment f = new HighScoreFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onPause() {
        Log.i("HighScoreFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Rethrows as a ClassCastException carrying the activity's string, so a host without the
        // interface fails on attach and not later on a button click.
        try {
            listener = (iGoogleGameAPI) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    /**
     * onCreateDialog calls this directly and it dereferences all four button fields, so those must
     * already be found or it throws a NullPointerException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The campaign button sends -1 as the stage, while the three challenge buttons send their
        // LevelData stage constants.
        campaignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.leaderBoardClick(LevelData.TYPE_CAMPAIGN, -1);
            }
        });
        easyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.leaderBoardClick(LevelData.TYPE_CHALLENGE, LevelData.STAGE_EASY);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.leaderBoardClick(LevelData.TYPE_CHALLENGE, LevelData.STAGE_MEDIUM);
            }
        });
        hardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.leaderBoardClick(LevelData.TYPE_CHALLENGE, LevelData.STAGE_HARD);
            }
        });
    }

    @Override
    public void onResume() {
        Log.i("HighScoreFragment", "onResume");
        super.onResume();
    }

    /**
     * With a null container, as onCreateDialog passes, inflate returns the inflated root itself;
     * with a container it would attach the layout and return the container instead.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.highscore_layout, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        // The empty listener still gives an OK button, and AlertDialog buttons dismiss the dialog
        // by default.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        rootView = createContentView(getActivity().getLayoutInflater(), null, null);
        TextView tv = rootView.findViewById(R.id.tv_title);

        campaignScoreText = (TextView) rootView.findViewById(R.id.txtCampaignScore);
        // Scores are read once here, so the text does not change while the dialog stays open.
        campaignScoreText.setText("" + MainApp.getPlayerData().getTotalScore());

        easyScoreText = (TextView) rootView.findViewById(R.id.txtChallengeEasyScore);
        easyScoreText.setText("" + MainApp.getPlayerData().getHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_EASY));

        mediumScoreText = (TextView) rootView.findViewById(R.id.txtChallengeMediumScore);
        mediumScoreText.setText("" + MainApp.getPlayerData().getHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_MEDIUM));

        hardScoreText = (TextView) rootView.findViewById(R.id.txtChallengeHardScore);
        hardScoreText.setText("" + MainApp.getPlayerData().getHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_HARD));

        campaignButton = (AppCompatImageView) rootView.findViewById(R.id.btnCampaignScore);
        easyButton = (AppCompatImageView) rootView.findViewById(R.id.btnChallengeEasyScore);
        mediumButton = (AppCompatImageView) rootView.findViewById(R.id.btnChallengeMediumScore);
        hardButton = (AppCompatImageView) rootView.findViewById(R.id.btnChallengeHardScore);
        // Must run after the four findViewById calls above, and before setView, so listeners exist
        // when the dialog is built.
        onViewCreated(rootView, null);
        builder.setView(rootView);

        Dialog dialog = builder.create();
        // Back closes the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * mode is a LevelData type and stage is a LevelData stage constant, or -1 for campaign.
     */
    public interface iGoogleGameAPI {
        void leaderBoardClick(int mode, int stage);

        void isSignIn();
    }
}
