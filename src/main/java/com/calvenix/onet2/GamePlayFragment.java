/*
 * Hosts the game board (a GamePlayView) in a fragment and forwards the activity's commands, such
 * as save, continue, restart, skin change and time changes, to it, each guarded against a null
 * board. onCreateView builds the board from the MapItem in the arguments, the banner's ad height
 * and the private "DataGamePlay" preferences. onViewCreated then gives the board the activity as
 * its listener and starts the level according to the map type. onDestroy clears and drops the
 * board, so every forwarding method called after that does nothing.
 */
package com.calvenix.onet2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.calvenix.onet2.ads.BannerAdHelper;
import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapItem;

public class GamePlayFragment extends Fragment {
    private View rootView;
    private FrameLayout gameContainer;
    private GamePlayView gameBoard;
    private SharedPreferences prefs;
    private MapItem mapItem;
    private BannerAdHelper adManager;
    private iPLayingListener listener;
    /**
     * Bound to the main looper. handleMessage only defers to the base class, so message 11 sent
     * from loadSavedGame triggers no extra work here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the item under the key "mapItem", which onCreateView reads back with the same key, so
     * the fragment must be created here or getArguments() is null there.
     */
    public static GamePlayFragment newInstance(MapItem item) {
        GamePlayFragment nf = new GamePlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("mapItem", item);
        nf.setArguments(args);
        return nf;
    }

    /**
     * Hides the game layer before saving the game as it stands. Any exception is printed, not thrown.
     */
    public void saveGame() {
        try {
            if (gameBoard != null) {
                gameBoard.markGameLayerDisappeared();
                gameBoard.saveGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void continueGame() {
        if (gameBoard != null) {
            gameBoard.continueGame();
        }
    }

    public void restartLevel() {
        if (gameBoard != null) {
            gameBoard.restartLevel();
        }
    }

    /**
     * Unlike saveGame, this does not mark the game layer disappeared first; board exceptions are
     * still printed and swallowed.
     */
    public void saveOnExit() {
        try {
            if (gameBoard != null) {
                gameBoard.saveOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the layer disappeared before showing the dialog, in the same order that saveGame uses.
     */
    public void showOptionDialog() {
        if (gameBoard != null) {
            gameBoard.markGameLayerDisappeared();
            gameBoard.showOptionDialog();
        }
    }

    public void updateSkin() {
        if (gameBoard != null) {
            gameBoard.updateSkin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("GamePlayFragment", "onDestroy");

        // Nulling the board after clearBoard turns later calls from the activity into no-ops
        // instead of reaching a cleared board.
        if (gameBoard != null) {
            gameBoard.clearBoard();
            gameBoard = null;
        }
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root; the fragment manager attaches the returned view.
        View gameplayView = inflater.inflate(R.layout.gameplay_layout, null);
        rootView = gameplayView;
        prefs = getActivity().getSharedPreferences("DataGamePlay", Context.MODE_PRIVATE);
        gameContainer = gameplayView.findViewById(R.id.layout_playing);

        // The banner helper must exist before the board because the board's constructor takes
        // adManager.getAdHeight().
        adManager = new BannerAdHelper(getActivity(),gameplayView.findViewById(R.id.layout_ad));
        adManager.loadAd();

        // Kept in a field because onViewCreated checks its type after this method returns.
        mapItem = (MapItem) getArguments().getSerializable("mapItem");

        gameBoard = new GamePlayView(getActivity(), gameContainer,adManager.getAdHeight(),prefs);
        gameBoard.showLevel(mapItem);
        Log.d("GamePlayFragment", "onCreateView");
        gameContainer.addView(gameBoard);
        return gameplayView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("GamePlayFragment", "onAttach()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("GamePlayFragment", "onViewCreated");
        // If the activity does not implement iPLayingListener, the cast fails silently and
        // the board gets no listener.
        try {
            listener = (iPLayingListener) getActivity();
            gameBoard.setListener(listener);
        } catch (ClassCastException e) {
        }

        // Only two map types are handled. TYPE_CAMPAIGN restarts the level. TYPE_CHALLENGE
        // re-enables input when the saved game loads, and reshuffles otherwise. Any other type
        // leaves the board as loadLevel set it.
        if (mapItem.type == LevelData.TYPE_CAMPAIGN) {
            loadMap(mapItem);
        } else if (mapItem.type == LevelData.TYPE_CHALLENGE) {
            if (loadSavedGame())
                continueGameSameLevel(true);
            else
                startNewGame();
        }
    }

    /**
     * Replays the given map through playAgain; this is the campaign start path taken from
     * onViewCreated.
     */
    public void loadMap(MapItem mapItem) {
        if (gameBoard != null)
            gameBoard.playAgain(mapItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("GamePlayFragment", "onActivityCreated()");
    }

    /**
     * onViewCreated passes true here after a saved challenge game loads successfully.
     */
    public void continueGameSameLevel(boolean ignorePause) {
        if (gameBoard != null) {
            gameBoard.continueGameSameLevel(ignorePause);
        }
    }

    /**
     * Returns 1 in both branches, so the result does not show whether a board existed.
     */
    public int decreaseTime() {
        if (gameBoard != null) {
            gameBoard.decreaseTime();
            return 1;
        }
        return 1;
    }

    public void continueWithExtraTime() {
        if (gameBoard != null) {
            gameBoard.continueWithExtraTime();
        }
    }

    /**
     * Returns the result of loadGameData. Returns false when there is no board or loading throws.
     */
    public boolean loadSavedGame() {
        try {
            if (gameBoard != null) {
                return gameBoard.loadGameData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a thrown exception the method falls through to return false, so the challenge
            // path in onViewCreated starts a new game instead.
            handler.sendEmptyMessage(11);
        }
        return false;
    }

    /**
     * Calls the same board method as startNewGame, so the two behave the same.
     */
    public void shuffleBoard() {
        if (gameBoard != null) gameBoard.startNewGame();
    }

    public void startNewGame() {
        if (gameBoard != null) {
            gameBoard.startNewGame();
        }
    }

    /**
     * Does not restart anything itself; it opens the option dialog, which also marks the game
     * layer disappeared.
     */
    public void restartGame() {
        showOptionDialog();
    }

    /**
     * Saves without marking the layer disappeared and without catching exceptions, unlike
     * saveGame.
     */
    public void saveBoard() {
        if (gameBoard != null) {
            gameBoard.saveGame();
        }
    }

    /**
     * Host callbacks that onViewCreated hands to the board: the board asks which dialogs are
     * showing and asks the host to show win, game-over, shop and option dialogs for a map item.
     */
    interface iPLayingListener {
        void onGameOver();

        boolean isShowingGameOption();

        boolean isShowingShop();

        boolean isShowingGameOver();

        void showWinDialog(MapItem mapItem);

        void showGameOverDialog(MapItem mapItem);

        void showShopClick(boolean isBlur);

        void showOptionDialogClick(MapItem mapItem);
    }
}
