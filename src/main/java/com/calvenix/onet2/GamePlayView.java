/*
 * Runs one round of a tile-pairing board game on an Android view: it lays out a grid of tile cells
 * inside a one-cell border ring, fills it with pairs of kinds, and removes two same-kind tiles
 * when a route of up to three straight segments through empty cells joins them. Tile ids pack
 * column and row as col + row * idStride, and board, the per-kind lists in gBoard and tileCount
 * are kept in step through every removal, slide and shuffle. All view work runs on a main-looper
 * Handler: a worker thread posts one reveal message per cell, runnableSetTime ticks the countdown
 * once a second, and a matched pair is cleared after matchDelay ms by message 3. A level is
 * prepared by showLevel (sizes, cells), filled by generateBoard or loadGameData, then revealed by
 * showBoard or startLevelThread, which also starts the timer. State is saved as LevelData with
 * Gson-encoded cell arrays, and results go to the iPLayingListener dialogs.
 */
package com.calvenix.onet2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.calvenix.onet2.database.GameDatabase;
import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

public class GamePlayView extends View implements View.OnClickListener {

    public static String TAG = "GamePlayInner";
    // tile ids are packed as col + row * idStride
    public static int idStride = 10;
    /**
     * Added once per completed match. continueGame and continueGameFromMessage subtract a whole
     * board's worth, cols * rows / 2 * scorePerPair, so a 9 by 12 board costs 108 / 2 * 20 = 1080
     * points.
     */
    private static int scorePerPair = 20;

    /**
     * Sized cols + 2 by rows + 2 in buildBoardCell. Index 0 and cols + 1 (or rows + 1) hold border
     * cells that generateBoard never fills, so the path searches can run a route around the
     * outside of the play area.
     */
    private DemoBoardView[][] board;
    /**
     * Defaults only; showLevel replaces cols and rows with the map's size, and rows may be lowered
     * by one to keep the cell count even.
     */
    private int cols = 9;
    private int rows = 12;
    /**
     * Tile size in pixels, computed in showLevel from the display size; initPaints derives the
     * path stroke width from btWidth, so it must be set first.
     */
    public int btWidth;
    public int btHeight;
    private AssetManager assets;
    private Activity baseActivity;
    private Random rng;
    private GamePlayFragment.iPLayingListener iListener;
    private ProgressBar timeProgress;
    private TextView scoreText;
    private TextView levelText;
    private TextView timeText;
    private TextView assistCountText;
    private TextView shuffleCountText;
    private LinearLayout hintButton;
    private LinearLayout optionsButton;
    private LinearLayout shuffleButton;

    /**
     * Endpoints of the pair under test, written by canConnect and findPath right before each
     * search. The search methods read these fields rather than parameters, so they must be set
     * first; one ordering gives startX <= endX for the vertical-middle search, the other startY <=
     * endY for the horizontal-middle search.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    /**
     * Packed id of the selected tile, with 0 meaning none. No play cell has id 0 because col and
     * row start at 1; calls that act on firstTile while it is 0 land on the border cell
     * board[0][0].
     */
    private int firstTile = 0;
    /**
     * Packed id of the tile clicked last, set by onClick and read by checkSelectedPair and the
     * straight-line cases of the path finders.
     */
    private int secondTile;

    private Paint linePaint;
    private Paint paintText;
    /**
     * line1 records the route with a horizontal middle segment, line2 the route with a vertical
     * one, and line the route findPath picked for drawing.
     */
    private ConnectPath line1;
    private ConnectPath line2;
    private ConnectPath line;

    /**
     * drawMatchPath appends and completeMatch removes index 0, so the list works as a queue of
     * routes shown until their pair is cleared.
     */
    private ArrayList<ConnectPath> lList;//The array to store the class path
    /**
     * Drawn by onDraw only while effectTime is above 0.
     */
    private CountdownDrawer effectBackground;

    private FrameLayout screen;
    private GridPoint tile1;//first tile of the current hint pair
    private GridPoint tile2;//second tile of the current hint pair
    /**
     * Scratch list of grid points: generateBoard keeps the unfilled cells in it and
     * showTilesRunnable the unrevealed ones, both while holding its lock, and each empties it
     * before releasing.
     */
    private final ArrayList<GridPoint> gameBoard;//cell array
    /**
     * One list per kind id holding the cells that show that kind. findHint and shuffleGameTiles
     * read only these lists, so every change to a cell's kind must also move its entry here.
     */
    private KindList[] gBoard;
    /**
     * Number of distinct kinds used by generateBoard, set by computeKindCount.
     */
    private int kindCount;
    /**
     * Tiles still on the board; completeMatch lowers it by two and ends the level at exactly 0.
     */
    private int tileCount;
    private int level = 1;
    /**
     * Selects the slide used by removePair once a pair is removed; 1 and any value it does not
     * list mean plain removal.
     */
    private int moveType = 1;
    private int gameScore;//game score
    private int skin;
    private int lives = 9999;
    /**
     * When true, findHint matches the first connectable pair itself instead of only marking it as
     * the hint.
     */
    private boolean autoPlay = false;
    /**
     * Milliseconds between drawing a match path and removing the pair.
     */
    private int matchDelay = 100;
    private boolean inGame;
    private boolean isLevelFailed = false;
    private MapItem mapItem = null;
    /**
     * timeOfLevel is the level limit in seconds and the divisor in tickTime; timeRemaining is the
     * seconds left.
     */
    private int timeOfLevel;
    private int timeRemaining;
    private int effectTime = 0;
    /**
     * Counters for warningRunnable: alphaTimeWarning counts the blink steps, alphaTemp holds the
     * alpha times 1000.
     */
    private float alphaTimeWarning = 0.0F;
    float alphaTemp = 1000.0F;
    private int adsBottomHeight = 0;
    private int hintCount;
    private int shuffleCount = 0;
    private boolean hintUsed = false;
    private boolean isTimerOff = false;
    private int themeIndex = 1;
    /**
     * Saved as score in LevelData and restored by loadGameData.
     */
    private int gInfo = 0;
    /**
     * Base text size of scoreText in pixels, captured in buildOptionBar; scoreEffectRunnable grows
     * the text from it and returns to it.
     */
    float textPlusSize = 10.0F;
    int scoreEffectStep = 0;
    /**
     * Set by findVerticalPath only for a straight or in-between route, which findPath then takes
     * without trying the horizontal search.
     */
    private boolean foundLinePath;
    private boolean hasBonus;
    private int reviveCount = 0;
    /**
     * True while a first tile is selected and onClick waits for the second.
     */
    private boolean isSelected;

    private int optionBarHeight;
    private int statusBarHeight;
    private int optionViewHeight;

    /**
     * mainLayoutPlaying holds the tile cells; secLayoutPlaying holds the option bar and the time
     * bar and is shown once the reveal finishes.
     */
    private FrameLayout mainLayoutPlaying;
    private FrameLayout secLayoutPlaying;

    /**
     * Serializes timed and cross-thread work on the main thread and drops every message once the
     * activity is finishing. Code 0 reveals one cell (arg1 column, arg2 row), 1 follows the last
     * reveal, 2 and 8 tick the clock, 3 removes a matched pair whose packed ids are in arg1 and
     * arg2, 7 shows the board and starts it, and the three large codes restyle the end state,
     * continue the game, or show game over.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // baseActivity must be a ControllerActivity, or this cast throws a ClassCastException.
            Activity activity = (ControllerActivity) baseActivity;
            if (activity != null && !activity.isFinishing()) {
                switch (message.what) {
                    case 0:
                        showTileAt(message.arg1, message.arg2);
                        break;
                    case 1:
                        onTilesShown();
                        break;
                    case 2:
                    case 8:
                        tickTime();
                        break;
                    case 3:
                        // arg1 and arg2 carry firstTile and secondTile as set by drawMatchPath.
                        completeMatch(new GridPoint(message.arg1), new GridPoint(message.arg2));
                        break;
                    case 7:
                        if (mainLayoutPlaying != null) {
                            mainLayoutPlaying.setVisibility(View.VISIBLE);
                        }
                        // Same steps as showBoard: reveal the cells, start the timer, then pick a
                        // hint pair.
                        startLevelThread();
                        findHint(false);
                        break;
                    case 525214:
                        setBackGroundWhenEndGame(true);
                        break;
                    case 5342919:
                        continueGameFromMessage();
                        break;
                    case 6323123:
                        Fragment fragment = ((ControllerActivity) baseActivity).getGamePlayFragment();
                        // Game over is shown only when a fragment is current and isVisible() returns
                        // true. Otherwise the message is dropped and isLevelFailed stays set.
                        if (fragment != null && fragment.isVisible()) {
                            ControllerActivity.soundManager.gameOverSound();
                            setBackGroundWhenEndGame(true);
                            showGameOver();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * A self-repeating one-second tick that runs until stopTimer removes it or the level fails.
     */
    private Runnable runnableSetTime = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "call runableSetTime timeRemaining=" + timeRemaining + ", timeOfLevel=" + timeOfLevel);
            // A failed level ends the loop simply by not posting the next tick.
            if (isLevelFailed) {
                return;
            }
            // Removing before posting keeps at most one tick pending from this runnable.
            handler.removeCallbacks(runnableSetTime);
            handler.postDelayed(runnableSetTime, 1000L);
            // Each tick below 30 seconds restarts the blinking warning, so the bar keeps flashing
            // until time runs out.
            if (timeRemaining < 30) {
                startWarning();
            }
            tickTime();
            // Time is up with tiles left: the level fails. A board already cleared does not fail
            // even at 0 seconds.
            if (timeRemaining <= 0 && tileCount > 0) {
                // isLevelFailed is set before createLevelData so the saved record has levelFailed
                // true.
                isLevelFailed = true;
                stopTimer();
                LevelData data = createLevelData();
                MainApp.getPlayerData().saveGame(data);
                Log.i(TAG, "SCORE: " + gameScore);
                Message message = new Message();
                message.what = 6323123;
                if (handler != null) {
                    // Removing a queued copy first leaves only one game-over message pending.
                    handler.removeMessages(6323123);
                    handler.sendMessageDelayed(message, 0L);
                }
            }
        }
    };

    // fills the board in random order, one tile per message
    private Runnable showTilesRunnable = new Runnable() {
        @Override
        public void run() {
            // Holds the gameBoard lock for the whole reveal, so generateBoard and clearBoard wait
            // until this loop has emptied the list. This runs on a worker thread, which is why it
            // only posts messages and the cells are touched on the main thread by showTileAt.
            synchronized (gameBoard) {
                for (int col = 1; col <= cols; col++) {
                    for (int row = 1; row <= rows; row++) {
                        gameBoard.add(new GridPoint(col, row));
                    }
                }
                // Takes a random remaining cell each step, so a 9 by 12 board sends 108 reveal
                // messages in random order.
                while (!gameBoard.isEmpty()) {
                    int index = rng.nextInt(gameBoard.size());
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = gameBoard.get(index).col;
                    message.arg2 = gameBoard.get(index).row;
                    gameBoard.remove(index);
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                    // Spaces the messages at least 2 ms apart, so 108 cells take at least about
                    // 216 ms to reveal.
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                }
                // Sent after all reveal messages; the handler delivers undelayed messages in the
                // order sent, so onTilesShown runs after the last cell is shown.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        }
    };

    // blinks the time bar while little time is left
    private Runnable warningRunnable = new Runnable() {
        @Override
        public void run() {
            // Over ten runs 100 ms apart, alphaTimeWarning steps 0, 100, ..., 900. The first five
            // runs lower alphaTemp by 100 and the last five raise it, so the alpha goes 0.9 down
            // to 0.5 and back up to 1.0, after which the repost stops.
            if (alphaTimeWarning >= 0.0F && alphaTimeWarning < 500.0F) {
                alphaTemp = alphaTemp - 100.0F;
            } else {
                alphaTemp = alphaTemp + 100.0F;
            }
            Log.d("Robin", "alphaTemp=" + alphaTemp);
            timeProgress.setAlpha(alphaTemp / 1000.0F);
            // Switches the bar to the warning drawable; startTimer puts the normal one back.
            timeProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom_warning));
            alphaTimeWarning = alphaTimeWarning + 100.0F;
            if (alphaTimeWarning < 1000.0F) {
                handler.removeCallbacks(warningRunnable);
                handler.postDelayed(warningRunnable, 100L);
            }
        }
    };

    // briefly enlarges the score text
    private Runnable scoreEffectRunnable = new Runnable() {
        @Override
        public void run() {
            // scoreEffectStep runs 1 to 8, growing the text by that many pixels with a repost
            // every 1 ms. On the ninth run the test 8 >= 8 holds, so the size returns to
            // textPlusSize and the step goes back to 0.
            if (scoreEffectStep++ >= 8) {
                scoreEffectStep = 0;
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPlusSize);
                return;
            }
            scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPlusSize + scoreEffectStep);
            handler.removeCallbacks(scoreEffectRunnable);
            handler.postDelayed(scoreEffectRunnable, 1L);
        }
    };

    /**
     * Builds the layouts and the option bar but no board, so showLevel must run before any method
     * that touches board or mapItem. mainLayoutPlaying is added to layoutBottomBar here and
     * buildOptionBar adds secLayoutPlaying after it, so in that FrameLayout the bar draws above
     * the tiles.
     */
    public GamePlayView(Activity activity, FrameLayout layoutBottomBar, int adsBottomHeight, SharedPreferences mPrefsPrivate) {
        super(activity);
        Log.d("RobinGamlePlay", "adsBottomHeight = " + adsBottomHeight);
        assets = activity.getAssets();
        baseActivity = activity;
        screen = layoutBottomBar;
        rng = new Random();
        isSelected = false;
        tile1 = new GridPoint();
        tile2 = new GridPoint();
        gameBoard = new ArrayList<>();

        this.optionBarHeight = getResources().getDimensionPixelSize(R.dimen.option_bar_height);
        this.statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        this.optionViewHeight = getResources().getDimensionPixelSize(R.dimen.option_view_height);
        this.adsBottomHeight = adsBottomHeight;

        mainLayoutPlaying = new FrameLayout(activity);
        mainLayoutPlaying.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        screen.addView(mainLayoutPlaying);

        secLayoutPlaying = new FrameLayout(activity);
        secLayoutPlaying.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, optionViewHeight));

        buildOptionBar();

        // Keeps onDraw enabled for this view, where the match paths are drawn.
        setWillNotDraw(false);
    }

    /**
     * Adds a new ConnectPath built from line to lList, because later searches replace line, line1
     * and line2. It then posts message 3 with the pair's ids after matchDelay ms (100 by default),
     * so the route stays visible that long before completeMatch removes the pair.
     */
    private void drawMatchPath() {
        lList.add(new ConnectPath(line));
        invalidate();
        Message message = new Message();
        message.what = 3;
        message.arg1 = firstTile;
        message.arg2 = secondTile;
        handler.sendMessageDelayed(message, matchDelay);
    }

    /**
     * score holds gInfo, and horizontalSize and verticalSize hold cols and rows. The key is built
     * from the map's type and stage. loadGameData reads the same fields back, so a change here
     * must be matched there.
     */
    private LevelData createLevelData() {
        // mapItem is set by showLevel; before that this throws a NullPointerException.
        MapItem item = mapItem;
        LevelData data = new LevelData(item.type, item.stage);
        data.inGame = inGame;
        data.levelFailed = isLevelFailed;
        data.score = gInfo;
        data.themeIndex = themeIndex;
        Gson codec = new Gson();
        // Both arrays are sized cols + 2 by rows + 2 like board, and only play cells are filled,
        // so border entries stay false and 0. They are stored through codec.toJson in title and
        // description, and loadGameData decodes them with codec.fromJson and
        // indexes them the same way.
        boolean[][] arrayCellValid = new boolean[cols + 2][rows + 2];
        int[][] arrayCellKey = new int[cols + 2][rows + 2];
        for (int col = 1; col <= cols; col++) {
            for (int row = 1; row <= rows; row++) {
                arrayCellValid[col][row] = board[col][row].getCheckOn();
                arrayCellKey[col][row] = board[col][row].getKind();
            }
        }
        data.cellStates = codec.toJson(arrayCellValid);// store board for cells
        data.cellKinds = codec.toJson(arrayCellKey);// store kinds
        data.horizontalSize = cols;
        data.verticalSize = rows;
        data.timeRemaining = timeRemaining;
        data.timerOff = isTimerOff;
        data.level = level;
        data.gameScore = gameScore;
        data.lives = lives;
        data.hasBonus = hasBonus;
        data.reviveCount = reviveCount;
        return data;
    }

    /**
     * Called from showLevel after btWidth is known, because the stroke width is btWidth / 8 in
     * integer pixels, for example 14 for a 112 px tile. It also replaces lList, so any queued
     * paths are dropped.
     */
    private void initPaints() {
        effectBackground = new CountdownDrawer(baseActivity);

        line1 = new ConnectPath();
        line2 = new ConnectPath();
        line = new ConnectPath();
        lList = new ArrayList<>();

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(btWidth / 8);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setColor(Color.WHITE);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(ResourcesCompat.getFont(baseActivity, R.font.baloo));
    }

    /**
     * Restarts the level with a new board after game over. The score is charged a full board, cols
     * * rows / 2 * scorePerPair, which is 54 * 20 = 1080 on 9 by 12, and it can drop below zero.
     * The steps match continueGame.
     */
    private void continueGameFromMessage() {
        isLevelFailed = false;
        reviveCount = 0;
        inGame = true;
        // Lives at 0 or below are refilled to 5; a positive count is kept.
        if (lives <= 0) {
            lives = 5;
        }
        gameScore -= cols * rows / 2 * scorePerPair;
        if (mainLayoutPlaying != null) {
            mainLayoutPlaying.setVisibility(View.VISIBLE);
        }
        // Adding 0 only refreshes the score text with the charged value.
        addScore(0, false);
        generateBoard();
        startLevelThread();
    }

    /**
     * Reveals the board, starts the timer and picks a hint pair for the hint button.
     */
    private void showBoard() {
        if (mainLayoutPlaying != null) {
            mainLayoutPlaying.setVisibility(View.VISIBLE);
        }
        startLevelThread();
        findHint(false);
    }

    /**
     * Each call starts a new reveal thread that refills gameBoard with every cell, and posts the
     * tick loop. generateBoard leaves gameBoard empty, so calling this after it reveals each cell
     * once.
     */
    private void startLevelThread() {
        new Thread(showTilesRunnable).start();
        startTimer();
    }

    /**
     * post only queues the runnable, and this runs on the main thread, so the counters are reset
     * before warningRunnable first reads them.
     */
    private void startWarning() {
        handler.post(warningRunnable);
        alphaTimeWarning = 0.0F;
        alphaTemp = 1000.0F;
    }

    /**
     * Writes the theme into static fields of DemoBoardView, so it applies to every cell at once;
     * themeIndex must be a valid index of the ThemeBackgrounds arrays.
     */
    private void applyTheme() {
        int[] backgrounds = ThemeBackgrounds.backgrounds;
        int index = this.themeIndex;
        DemoBoardView.themeBackground = backgrounds[index];
        DemoBoardView.themeTileColor = ThemeBackgrounds.tileColors[index];
        DemoBoardView.themeLineColor = ThemeBackgrounds.lineColors[index];
    }

    /**
     * TYPE_CAMPAIGN uses the map's tileTypeCount. TYPE_CHALLENGE adds one kind per level after the first,
     * so 10 kinds at level 5 gives 14. Other groups keep the previous kindCount. The result never
     * exceeds maxKinds, and maxKinds itself is capped at 40 in the map item.
     */
    private void computeKindCount() {
        // Writes back into the shared MapItem when capping maxKinds, so the cap persists in the
        // map item.
        MapItem item = mapItem;
        int group = item.type;
        if (group == LevelData.TYPE_CAMPAIGN) {
            this.kindCount = item.tileTypeCount;
        } else if (group == LevelData.TYPE_CHALLENGE) {
            this.kindCount = item.tileTypeCount + (level - 1);
        }
        if (mapItem.maxKinds > 40) {
            mapItem.maxKinds = 40;
        }
        if (kindCount > mapItem.maxKinds) {
            kindCount = mapItem.maxKinds;
        }
    }

    /**
     * tickTime divides by timeOfLevel, so a map timeLimit of 0 makes it throw.
     */
    private void resetLevelTime() {
        timeOfLevel = mapItem.timeLimit;
    }

    /**
     * Copies level, score and revive count into mapItem before handing it to the dialog; with no
     * listener set nothing is shown.
     */
    private void showGameOver() {
        if (iListener != null) {
            mapItem.gameLevel = level;
            mapItem.score = gameScore;
            mapItem.reviveCount = reviveCount;
            iListener.showGameOverDialog(mapItem);
        }
    }

    /**
     * Reloads both counts from player data, so the stored values replace the fields. useHintMagic
     * and shuffleMagic store their new count first and then call this.
     */
    private void updateHelpInfo() {
        shuffleCount = MainApp.getPlayerData().getShuffle();
        hintCount = MainApp.getPlayerData().getHelp();
        if (shuffleCountText != null) {
            shuffleCountText.setText("" + shuffleCount);
        }
        if (assistCountText != null) {
            assistCountText.setText("" + hintCount);
        }
    }

    /**
     * Runs on message 1 after the last reveal: shows the level text, makes the option bar visible
     * and enables the hint button.
     */
    private void onTilesShown() {
        updateLevelText();
        if (secLayoutPlaying != null) {
            secLayoutPlaying.setVisibility(View.VISIBLE);
        }
        if (hintButton != null) {
            hintButton.setEnabled(true);
        }
    }

    /**
     * Formats level into the lv_2 string and makes only its first character bold.
     */
    private void updateLevelText() {
        String text = String.format(getResources().getString(R.string.lv_2), Integer.valueOf(level));
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        levelText.setText(builder);
    }

    /**
     * animate true starts the grow effect on the score text; callers pass 0 and false just to
     * redraw the current score.
     */
    private void addScore(int number, boolean animate) {
        gameScore += number;
        if (scoreText != null) {
            scoreText.setText(" " + gameScore);
            if (animate) {
                handler.post(scoreEffectRunnable);
            }
        }
    }

    // type 1 is the hint item, type 0 the shuffle item
    private boolean openShopIfEmpty(int type) {
        // With no items left the board is hidden, the timer stopped and the shop opened, and true
        // tells the caller to stop. A count above 0, or any type other than 0 and 1, returns
        // false.
        if (type == 1) {
            if (hintCount <= 0) {
                markGameLayerDisappeared();
                if (iListener != null) {
                    iListener.showShopClick(inGame);
                }
                return true;
            }
        } else if (type == 0 && shuffleCount <= 0) {
            markGameLayerDisappeared();
            if (iListener != null) {
                iListener.showShopClick(inGame);
            }
            return true;
        }
        return false;
    }

    /**
     * Formats seconds as mm:ss with each part padded to two digits, so 125 gives 02:05; minutes
     * are not capped, so 6000 gives 100:00.
     */
    private void setTimeText(int time) {
        int seconds = time % 60;
        String minuteText = String.valueOf(time / 60);
        String secondText = String.valueOf(seconds);
        String text = (minuteText.length() < 2 ? "0" + minuteText : minuteText) + ":"
                + (secondText.length() < 2 ? "0" + secondText : secondText);
        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Clears the cell view and removes its gBoard entry, so hints stop seeing the tile.
     */
    private void removeTile(GridPoint point) {
        board[point.col][point.row].remove();
        removeFromKindList(point);
    }

    /**
     * Decides how the remaining tiles close the gap: 2 to 7 slide along one axis, 8 to 15 slide
     * along one axis and then the other, 16 picks one of six single-axis slides at random, and any
     * other value removes the two tiles without moving the rest.
     */
    private void removePair(GridPoint first, GridPoint second) {
        switch (moveType) {
            case 2:
                moveLeft(first, second);
                break;
            case 3:
                moveRight(first, second);
                break;
            case 4:
                moveHorizontalToCenter(first, second);
                break;
            case 5:
                moveUp(first, second);
                break;
            case 6:
                moveDown(first, second);
                break;
            case 7:
                moveVerticalToCenter(first, second);
                break;
            case 8:
                moveLeftThenUp(first, second);
                break;
            case 9:
                moveRightThenUp(first, second);
                break;
            case 10:
                moveRightThenDown(first, second);
                break;
            case 11:
                moveLeftThenDown(first, second);
                break;
            case 12:
                moveUpThenLeft(first, second);
                break;
            case 13:
                moveUpThenRight(first, second);
                break;
            case 14:
                moveDownThenRight(first, second);
                break;
            case 15:
                moveDownThenLeft(first, second);
                break;
            case 16:
                moveRandom(first, second);
                break;
            default:
                removeTile(first);
                removeTile(second);
                break;
        }
    }

    // looks for a connectable pair, starting at a random kind; shuffles when none is left
    private void findHint(boolean countLife) {
        // The start kind is random, so repeated hints do not always favour low kind ids; empty
        // lists are passed over because their inner loops do not run.
        int kindTotal = gBoard.length;
        int kind = rng.nextInt(kindTotal);
        int tried = -1;
        // tried counts visited kinds, so each of the kindTotal lists is checked once, with kind
        // wrapping to 0 after the last.
        while (++tried < kindTotal) {
            for (int first = 0; first < gBoard[kind].cells.size() - 1; first++) {
                for (int second = first + 1; second < gBoard[kind].cells.size(); second++) {
                    // In autoPlay the first connectable pair is matched at once through findPath
                    // and drawMatchPath. Otherwise canConnect only tests the pair and tile1 and
                    // tile2 store it for the hint button.
                    if (autoPlay) {
                        firstTile = gBoard[kind].cells.get(first).col + gBoard[kind].cells.get(first).row * idStride;
                        int target = secondTile = gBoard[kind].cells.get(second).col + gBoard[kind].cells.get(second).row * idStride;
                        if (findPath(firstTile, target)) {
                            tile1 = gBoard[kind].cells.get(first).clone();
                            tile2 = gBoard[kind].cells.get(second).clone();
                            drawMatchPath();
                            return;
                        }
                    } else if (canConnect(gBoard[kind].cells.get(first).col + gBoard[kind].cells.get(first).row * idStride,
                            gBoard[kind].cells.get(second).col + gBoard[kind].cells.get(second).row * idStride)) {
                        tile1 = gBoard[kind].cells.get(first).clone();
                        tile2 = gBoard[kind].cells.get(second).clone();
                        return;
                    }
                }
            }
            if (++kind == kindTotal) {
                kind = 0;
            }
        }
        // No pair can connect anywhere: with countLife a life is taken first. shuffleGameTiles
        // then deals the kinds again and calls findHint, which searches the new layout.
        if (countLife) {
            lives--;
            updateLevelText();
        }
        shuffleGameTiles();
    }

    /**
     * Clears only the view. The pull methods have already removed the gBoard entry of the cell
     * they return, so this is all that is left to do for that cell.
     */
    private void hideTile(GridPoint point) {
        board[point.col][point.row].remove();
    }

    /**
     * Tiles close toward the middle: cols / 2 splits the halves, 4 for 9 columns, so columns 1 to
     * 4 are the left half. Both tiles on the left slide right, both on the right slide left, and a
     * split pair pulls each side in toward the centre.
     */
    private void moveHorizontalToCenter(GridPoint first, GridPoint second) {
        if (first.col <= cols / 2 && second.col <= cols / 2) {
            moveRight(first, second);
        } else if (first.col > cols / 2 && second.col > cols / 2) {
            moveLeft(first, second);
        } else {
            GridPoint last;
            if (first.col > cols / 2 && second.col <= cols / 2) {
                hideTile(pullRight(second));
                last = pullLeft(first);
            } else {
                hideTile(pullRight(first));
                last = pullLeft(second);
            }
            hideTile(last);
        }
    }

    // tiles above the point move down one cell; returns the emptied cell
    private GridPoint pullDown(GridPoint point) {
        // Walks up from point.row: each cell takes the kind of the cell above and is re-registered
        // in gBoard under that kind, until the cell above is empty. From row 5 with rows 3 and 4
        // filled and row 2 empty, row 5 takes row 4's kind, row 4 takes row 3's, and (col, 3) is
        // returned. The walk needs an empty cell above it, which border row 0 gives at the latest
        // when border cells report getCheckOn() false.
        int row = point.row;
        while (true) {
            int above = row - 1;
            if (!board[point.col][above].getCheckOn()) {
                // resetState goes to the starting cell, which now shows the kind moved into it;
                // the emptied cell is returned for the caller to hide.
                board[point.col][point.row].resetState();
                removeFromKindList(new GridPoint(point.col, row));
                return new GridPoint(point.col, row);
            }
            // The entry is removed before updateKind, because removeFromKindList searches the list
            // of the cell's current kind; after the change it would look in the wrong list.
            removeFromKindList(new GridPoint(point.col, row));
            board[point.col][row].updateKind(skin, board[point.col][above].getKind());
            gBoard[board[point.col][row].getKind()].cells.add(board[point.col][row].getXandY());
            row--;
        }
    }

    /**
     * Same as moveHorizontalToCenter along rows: rows / 2 is 6 for 12 rows, so rows 1 to 6 are the
     * upper half and move down.
     */
    private void moveVerticalToCenter(GridPoint first, GridPoint second) {
        if (first.row <= rows / 2 && second.row <= rows / 2) {
            moveDown(first, second);
        } else if (first.row > rows / 2 && second.row > rows / 2) {
            moveUp(first, second);
        } else {
            GridPoint last;
            if (first.row <= rows / 2 && second.row > rows / 2) {
                hideTile(pullUp(second));
                last = pullDown(first);
            } else {
                hideTile(pullUp(first));
                last = pullDown(second);
            }
            hideTile(last);
        }
    }

    // tiles right of the point move left one cell; returns the emptied cell
    private GridPoint pullLeft(GridPoint point) {
        // Mirror of pullDown toward higher columns: from column 3 with columns 4 and 5 filled and
        // column 6 empty, 3 takes 4's kind, 4 takes 5's, and column 5 is returned.
        int col = point.col;
        while (true) {
            int next = col + 1;
            if (!board[next][point.row].getCheckOn()) {
                board[point.col][point.row].resetState();
                removeFromKindList(new GridPoint(col, point.row));
                return new GridPoint(col, point.row);
            }
            removeFromKindList(new GridPoint(col, point.row));
            board[col][point.row].updateKind(skin, board[next][point.row].getKind());
            gBoard[board[col][point.row].getKind()].cells.add(board[col][point.row].getXandY());
            col = next;
        }
    }

    /**
     * The tile in the higher row is pulled first. Pulling the lower one first would shift the
     * upper tile down a cell in a shared column, and the second pull at its old row would take the
     * wrong tile.
     */
    private void moveDown(GridPoint first, GridPoint second) {
        GridPoint last;
        if (first.row < second.row) {
            hideTile(pullDown(first));
            last = pullDown(second);
        } else {
            hideTile(pullDown(second));
            last = pullDown(first);
        }
        hideTile(last);
    }

    // tiles left of the point move right one cell; returns the emptied cell
    private GridPoint pullRight(GridPoint point) {
        // Mirror of pullLeft toward lower columns; the walk stops at the first empty cell to the
        // left, at the latest the border column 0.
        int col = point.col;
        while (true) {
            int previous = col - 1;
            if (!board[previous][point.row].getCheckOn()) {
                board[point.col][point.row].resetState();
                removeFromKindList(new GridPoint(col, point.row));
                return new GridPoint(col, point.row);
            }
            removeFromKindList(new GridPoint(col, point.row));
            board[col][point.row].updateKind(skin, board[previous][point.row].getKind());
            gBoard[board[col][point.row].getKind()].cells.add(board[col][point.row].getXandY());
            col--;
        }
    }

    /**
     * The columns close downward first; the cell each pull leaves empty then goes through
     * moveLeft, so each row closes leftward over its gap.
     */
    private void moveDownThenLeft(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.row < second.row) {
            firstEnd = pullDown(first);
            hideTile(firstEnd);
            secondEnd = pullDown(second);
        } else {
            secondEnd = pullDown(second);
            hideTile(secondEnd);
            firstEnd = pullDown(first);
        }
        moveLeft(firstEnd, secondEnd);
    }

    // tiles below the point move up one cell; returns the emptied cell
    private GridPoint pullUp(GridPoint point) {
        // Mirror of pullDown toward higher rows; the walk stops at the first empty cell below, at
        // the latest the border row rows + 1.
        int row = point.row;
        while (true) {
            int below = row + 1;
            if (!board[point.col][below].getCheckOn()) {
                board[point.col][point.row].resetState();
                removeFromKindList(new GridPoint(point.col, row));
                return new GridPoint(point.col, row);
            }
            removeFromKindList(new GridPoint(point.col, row));
            board[point.col][row].updateKind(skin, board[point.col][below].getKind());
            gBoard[board[point.col][row].getKind()].cells.add(board[point.col][row].getXandY());
            row = below;
        }
    }

    /**
     * As moveDownThenLeft, with the rows then closing rightward.
     */
    private void moveDownThenRight(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.row < second.row) {
            firstEnd = pullDown(first);
            hideTile(firstEnd);
            secondEnd = pullDown(second);
        } else {
            secondEnd = pullDown(second);
            hideTile(secondEnd);
            firstEnd = pullDown(first);
        }
        moveRight(firstEnd, secondEnd);
    }

    private int getHelpRemain() {
        return 3;
    }

    private int getRealAdsHeight() {
        return adsBottomHeight;
    }

    /**
     * The tile in the higher column is pulled first, so the pull on the other tile still finds it
     * at its own column.
     */
    private void moveLeft(GridPoint first, GridPoint second) {
        GridPoint last;
        if (first.col > second.col) {
            hideTile(pullLeft(first));
            last = pullLeft(second);
        } else {
            hideTile(pullLeft(second));
            last = pullLeft(first);
        }
        hideTile(last);
    }

    /**
     * Errors are printed and skipped, so a reveal message for a cell that no longer exists, or
     * after board is set to null, does not stop the main thread.
     */
    private void showTileAt(int col, int row) {
        try {
            board[col][row].show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The rows close leftward first, then the emptied cells go through moveDown.
     */
    private void moveLeftThenDown(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.col > second.col) {
            firstEnd = pullLeft(first);
            hideTile(firstEnd);
            secondEnd = pullLeft(second);
        } else {
            secondEnd = pullLeft(second);
            hideTile(secondEnd);
            firstEnd = pullLeft(first);
        }
        moveDown(firstEnd, secondEnd);
    }

    /**
     * The rows close leftward first, then the emptied cells go through moveUp.
     */
    private void moveLeftThenUp(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.col > second.col) {
            firstEnd = pullLeft(first);
            hideTile(firstEnd);
            secondEnd = pullLeft(second);
        } else {
            secondEnd = pullLeft(second);
            hideTile(secondEnd);
            firstEnd = pullLeft(first);
        }
        moveUp(firstEnd, secondEnd);
    }

    /**
     * Each of the six single-axis slides is picked with equal chance; nextInt(6) gives 0 to 5, so
     * one branch always runs.
     */
    private void moveRandom(GridPoint first, GridPoint second) {
        int choice = rng.nextInt(6);
        if (choice == 0) {
            moveLeft(first, second);
        } else if (choice == 1) {
            moveHorizontalToCenter(first, second);
        } else if (choice == 2) {
            moveVerticalToCenter(first, second);
        } else if (choice == 3) {
            moveDown(first, second);
        } else if (choice == 4) {
            moveUp(first, second);
        } else if (choice == 5) {
            moveRight(first, second);
        }
    }

    /**
     * The tile in the lower column is pulled first, so pulling the other one still finds it where
     * it was.
     */
    private void moveRight(GridPoint first, GridPoint second) {
        GridPoint last;
        if (first.col < second.col) {
            hideTile(pullRight(first));
            last = pullRight(second);
        } else {
            hideTile(pullRight(second));
            last = pullRight(first);
        }
        hideTile(last);
    }

    /**
     * The rows close rightward first, then the emptied cells go through moveDown.
     */
    private void moveRightThenDown(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.col < second.col) {
            firstEnd = pullRight(first);
            hideTile(firstEnd);
            secondEnd = pullRight(second);
        } else {
            secondEnd = pullRight(second);
            hideTile(secondEnd);
            firstEnd = pullRight(first);
        }
        moveDown(firstEnd, secondEnd);
    }

    /**
     * The rows close rightward first, then the emptied cells go through moveUp.
     */
    private void moveRightThenUp(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.col < second.col) {
            firstEnd = pullRight(first);
            hideTile(firstEnd);
            secondEnd = pullRight(second);
        } else {
            secondEnd = pullRight(second);
            hideTile(secondEnd);
            firstEnd = pullRight(first);
        }
        moveUp(firstEnd, secondEnd);
    }

    /**
     * The tile in the lower row is pulled first, so the other pull still finds its tile in place.
     */
    private void moveUp(GridPoint first, GridPoint second) {
        GridPoint last;
        if (first.row > second.row) {
            hideTile(pullUp(first));
            last = pullUp(second);
        } else {
            hideTile(pullUp(second));
            last = pullUp(first);
        }
        hideTile(last);
    }

    /**
     * The columns close upward first, then the emptied cells go through moveLeft.
     */
    private void moveUpThenLeft(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.row > second.row) {
            firstEnd = pullUp(first);
            hideTile(firstEnd);
            secondEnd = pullUp(second);
        } else {
            secondEnd = pullUp(second);
            hideTile(secondEnd);
            firstEnd = pullUp(first);
        }
        moveLeft(firstEnd, secondEnd);
    }

    /**
     * The columns close upward first, then the emptied cells go through moveRight.
     */
    private void moveUpThenRight(GridPoint first, GridPoint second) {
        GridPoint firstEnd;
        GridPoint secondEnd;
        if (first.row > second.row) {
            firstEnd = pullUp(first);
            hideTile(firstEnd);
            secondEnd = pullUp(second);
        } else {
            secondEnd = pullUp(second);
            hideTile(secondEnd);
            firstEnd = pullUp(first);
        }
        moveRight(firstEnd, secondEnd);
    }

    /**
     * true puts the hint pair in the selected look when the game ends; false puts the pair and the
     * current selection back to normal. Errors are printed and dropped, for example a
     * NullPointerException when board is null.
     */
    private void setBackGroundWhenEndGame(boolean selected) {
        try {
            if (selected) {
                board[firstTile % idStride][firstTile / idStride].setNormal();
                board[tile1.col][tile1.row].markSelected();
                board[tile2.col][tile2.row].markSelected();
            } else {
                board[firstTile % idStride][firstTile / idStride].setNormal();
                board[tile1.col][tile1.row].setNormal();
                board[tile2.col][tile2.row].setNormal();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts only when the selected theme changed, and redraws only cells still holding a tile,
     * keeping each cell's kind.
     */
    public void updateSkin() {
        int newSkin = MainApp.getPlayerData().getSelectedTheme();
        if (skin != newSkin) {
            skin = newSkin;
            for (int col = 1; col <= cols; col++) {
                for (int row = 1; row <= rows; row++) {
                    if (board[col][row].getCheckOn()) {
                        int kind = board[col][row].getKind();
                        board[col][row].setKind(skin, kind);
                    }
                }
            }
        }
    }

    // path whose middle segment is horizontal
    public ConnectPath findHorizontalPath(int from, int to) {
        // Same search as canConnectHorizontally, but it records the route in line1. Needs startY <= endY,
        // as findPath sets. Of the routes below and above the pair, the shorter by isLongerThan is
        // returned, below on a tie. Returns null when there is none.
        int minX = this.startX;
        // Same search as canConnectHorizontally but it records the route; a straight same-row line
        // is built from secondTile to firstTile, so those fields must name the same pair as from
        // and to.
        int maxX = this.endX;
        if (minX > maxX) {
            int temp = maxX;
            maxX = minX;
            minX = temp;
        }
        if (this.startY == this.endY) {
            boolean clear = true;
            for (int x = minX + 1; x < maxX; x++) {
                if (board[x][this.startY].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                line1.setEndAndCorner(new GridPoint(board[secondTile % idStride][secondTile / idStride].getXPath(),
                                board[secondTile % idStride][secondTile / idStride].getYPath()),
                        new GridPoint(board[firstTile % idStride][firstTile / idStride].getXPath(),
                                board[firstTile % idStride][firstTile / idStride].getYPath()));
                return line1;
            }
        }
        int reachFirst;
        // reachFirst ends at the lowest row the start column is open down to, capped at endY;
        // reachSecond ends at the highest row the end column is open up to, floored at startY.
        for (reachFirst = this.startY; reachFirst < this.endY; reachFirst++) {
            if (board[this.startX][reachFirst + 1].getCheckOn()) {
                break;
            }
        }
        int reachSecond;
        for (reachSecond = this.endY; reachSecond > this.startY && !board[this.endX][reachSecond - 1].getCheckOn(); reachSecond--) {
        }
        // Without overlap no row between the tiles can carry the middle segment, and the outer
        // routes need a full reach on one side, which then cannot hold, so there is no route.
        if (reachFirst < reachSecond) {
            return null;
        }
        // Tries the shared rows from top to bottom and takes the first clear one. With start (2,3)
        // and end (5,6), both columns open over rows 3 to 6, it tries rows 3, 4, 5 and 6 in turn.
        for (int y = reachSecond; y <= reachFirst; y++) {
            boolean clear = true;
            for (int x = minX + 1; x < maxX; x++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                line1.setEndAndCorner(new GridPoint(board[minX][y].getXPath(), board[minX][y].getYPath()),
                        new GridPoint(board[maxX][y].getXPath(), board[maxX][y].getYPath()));
                return line1;
            }
        }
        ConnectPath below;
        // An outer route below needs the start column open all the way to endY, and one above
        // needs the end column open up to startY.
        if (reachFirst == this.endY) {
            below = findPathBelow(minX, maxX);
        } else {
            below = null;
        }
        ConnectPath above;
        if (reachSecond == this.startY) {
            above = findPathAbove(minX, maxX);
        } else {
            above = null;
        }
        // The NullPointerException is caught so a missing route just stays null.
        try {
            below.setStart(new GridPoint(board[from % idStride][from / idStride].getXPath(), board[from % idStride][from / idStride].getYPath()));
            below.setTail(new GridPoint(board[to % idStride][to / idStride].getXPath(), board[to % idStride][to / idStride].getYPath()));
        } catch (NullPointerException ignored) {
        }
        try {
            above.setStart(new GridPoint(board[from % idStride][from / idStride].getXPath(), board[from % idStride][from / idStride].getYPath()));
            above.setTail(new GridPoint(board[to % idStride][to / idStride].getXPath(), board[to % idStride][to / idStride].getYPath()));
        } catch (NullPointerException ignored) {
        }
        if (below == null && above == null) {
            return null;
        }
        if (below == null && above != null) {
            return above;
        }
        if (below != null && above == null) {
            return below;
        }
        if (below.isLongerThan(above)) {
            return above;
        }
        return below;
    }

    /**
     * Border cells are created but not added to mainLayoutPlaying, so they are never shown or
     * clicked; the corners are made twice, and the second loop's left and right border cells
     * replace the top and bottom ones. onClick decodes view.getId() as col + row * idStride, so
     * play cells must carry that packing, with idStride already set by showLevel.
     */
    public void buildBoardCell() {
        mainLayoutPlaying.removeAllViews();
        board = new DemoBoardView[cols + 2][rows + 2];
        for (int col = 0; col <= cols + 1; col++) {
            board[col][rows + 1] = new DemoBoardView(baseActivity, col, rows + 1, btWidth, btHeight);
            board[col][rows + 1].setBorderBottom();
            board[col][0] = new DemoBoardView(baseActivity, col, 0, btWidth, btHeight);
            board[col][0].setBorderTop();
        }
        for (int row = 0; row <= rows + 1; row++) {
            board[0][row] = new DemoBoardView(baseActivity, 0, row, btWidth, btHeight);
            board[0][row].setBorderLeft();
            board[cols + 1][row] = new DemoBoardView(baseActivity, cols + 1, row, btWidth, btHeight);
            board[cols + 1][row].setBorderRight();
        }
        for (int col = 1; col <= cols; col++) {
            for (int row = 1; row <= rows; row++) {
                board[col][row] = new DemoBoardView(baseActivity, btWidth, btHeight);
                board[col][row].setOnClickListener(this);
                mainLayoutPlaying.addView(board[col][row]);
                board[col][row].setPosition(col, row);
            }
        }
    }

    /**
     * Removes the first entry at this position from the list of the cell's current kind; if the
     * kind changed before this call the entry would stay in the old list, which is why the pull
     * methods call this before updateKind.
     */
    public void removeFromKindList(GridPoint point) {
        int kind = board[point.col][point.row].getKind();
        for (int i = 0; i < gBoard[kind].cells.size(); i++) {
            if (gBoard[kind].cells.get(i).isSamePosition(point)) {
                gBoard[kind].cells.remove(i);
                break;
            }
        }
    }

    /**
     * Runs from message 3 once the route has been shown. The oldest queued route is dropped, which
     * matches drawMatchPath's order. After the slide the tile count falls by two: at zero the
     * level is won and saved, otherwise a new hint pair is looked up because the slide may have
     * moved the old one.
     */
    public void completeMatch(GridPoint first, GridPoint second) {
        addScore(scorePerPair, true);
        hintUsed = false;
        if (lList != null) {
            lList.remove(0);
        }
        invalidate();
        ControllerActivity.soundManager.matchSound();
        removePair(first, second);
        if ((tileCount -= 2) == 0) {
            ControllerActivity.soundManager.winSound();
            autoPlay = false;
            onLevelCompleted(true);
            return;
        }
        findHint(false);
    }

    /**
     * Must run before generateBoard or loadGameData: it sets cols, rows, idStride and tile sizes,
     * creates the paints and rebuilds board.
     */
    public void showLevel(MapItem item) {
        mapItem = item;
        level = item.gameLevel;
        gameScore = item.score;
        skin = MainApp.getPlayerData().getSelectedTheme();
        MapItem current = mapItem;
        // TYPE_CAMPAIGN maps take the map's moveType. Other groups use the level number, so level
        // 5 slides up.
        moveType = current.type == LevelData.TYPE_CAMPAIGN ? current.moveTileStyle : level;
        // A value above 16 is replaced by one from 0 to 79; removePair slides only for 2 to 16, so
        // most of those draws remove the pair without sliding.
        if (moveType > 16) {
            moveType = rng.nextInt(80);
        }
        addScore(0, false);
        updateLevelText();
        setTimeText(mapItem.timeLimit);
        updateHelpInfo();
        MapItem sized = mapItem;
        int columnCount = cols = sized.horizontalSize;
        int rowCount = sized.verticalSize;
        rows = rowCount;
        // keep the number of tiles even
        if (columnCount % 2 == 1 && rowCount % 2 == 1) {
            // For example 9 by 11 becomes 9 by 10, 90 cells; when either side is even the product
            // is already even.
            rows = rowCount - 1;
        }
        // Play columns run 1 to cols, all below cols + 1, so id % idStride gives the column and id
        // / idStride the row: with 9 columns, cell (3,7) has id 3 + 7 * 10 = 73.
        idStride = cols + 1;
        // Screen width minus the horizontal margin, split evenly: 1080 px minus a 72 px margin
        // over 9 columns gives 112 px.
        btWidth = (GameUtils.getDisplayMetrics(baseActivity).widthPixels
                - getResources().getDimensionPixelSize(R.dimen.tile_margin_space_horizontal)) / cols;
        // Height also leaves room for the option view and the ad area before splitting across
        // rows.
        btHeight = (GameUtils.getDisplayMetrics(baseActivity).heightPixels - optionViewHeight - getRealAdsHeight()
                - getResources().getDimensionPixelSize(R.dimen.tile_margin_space_vertical)) / rows;
        initPaints();
        buildBoardCell();
    }

    /**
     * Resumes the current board. Unless ignorePause is true, it does nothing while options, shop
     * or game over is showing. It reveals the cells again and restarts the tick loop.
     */
    public void continueGameSameLevel(boolean ignorePause) {
        if (!ignorePause) {
            if (iListener != null && (iListener.isShowingGameOption() || iListener.isShowingShop() || iListener.isShowingGameOver())) {
                return;
            }
        }
        if (mainLayoutPlaying != null) {
            mainLayoutPlaying.setVisibility(View.VISIBLE);
        }
        updateHelpInfo();
        inGame = true;
        startLevelThread();
    }

    /**
     * Scans rows below endY down to border row rows + 1. The scan stops once either tile's column
     * is blocked in that row, since its leg cannot pass; the first row clear between minX and maxX
     * becomes the corner row of a new path.
     */
    public ConnectPath findPathBelow(int minX, int maxX) {
        ConnectPath path = new ConnectPath();
        for (int y = endY + 1; y < rows + 2 && !board[startX][y].getCheckOn() && !board[endX][y].getCheckOn(); y++) {
            boolean clear = true;
            for (int x = minX + 1; x < maxX; x++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                path.setEndAndCorner(new GridPoint(board[minX][y].getXPath(), board[minX][y].getYPath()),
                        new GridPoint(board[maxX][y].getXPath(), board[maxX][y].getYPath()));
                return path;
            }
        }
        return null;
    }

    /**
     * Builds the top bar inside secLayoutPlaying: options at the right end, hint to its left and
     * shuffle to the left of hint, with level, time and score texts in a row at the left. The
     * LEFT_OF and START_OF rules read ids at the time they are added, so each button's id is set
     * before the next button's rules.
     */
    public void buildOptionBar() {
        // Icons take 3/5 of the bar height, 60 px for a 100 px bar.
        int iconSize = this.optionBarHeight * 3 / 5;
        RelativeLayout barLayout = new RelativeLayout(baseActivity);
        FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.optionBarHeight);
        barLayoutParams.topMargin = statusBarHeight;
        barLayout.setLayoutParams(barLayoutParams);
        secLayoutPlaying.addView(barLayout);

        optionsButton = new LinearLayout(baseActivity);
        TooltipCompat.setTooltipText(optionsButton, getResources().getString(R.string.options));
        LinearLayout.LayoutParams optionsWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsButton.setLayoutParams(optionsWrapParams);
        optionsButton.setId(R.id.btn_options);
        optionsButton.setBackgroundResource(R.drawable.btn_1);
        RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(optionBarHeight, optionBarHeight);
        optionsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        optionsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        optionsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        optionsParams.setMargins(getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin));
        ImageView optImg = new ImageView(baseActivity);
        optImg.setImageResource(R.drawable.ic_pause_white_24dp);
        LinearLayout.LayoutParams optImgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 17.0F);
        optImgParams.gravity = Gravity.CENTER;
        optImg.setLayoutParams(optImgParams);
        optionsButton.addView(optImg);
        barLayout.addView(optionsButton);
        // The RelativeLayout params set after addView replace the wrap params set earlier.
        optionsButton.setLayoutParams(optionsParams);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markGameLayerDisappeared();
                showOptionDialog();
                ControllerActivity.soundManager.playClickSound();
            }
        });

        assistCountText = new TextView(baseActivity);
        assistCountText.setText("" + hintCount);
        assistCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.optionsbar_textsize_small));
        assistCountText.setTextColor(ContextCompat.getColor(baseActivity, R.color.optionTextColor));
        LinearLayout.LayoutParams hintTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintTextParams.gravity = Gravity.CENTER_VERTICAL;
        assistCountText.setLayoutParams(hintTextParams);
        ImageView hintIcon = new ImageView(baseActivity);
        LinearLayout.LayoutParams hintIconParams = new LinearLayout.LayoutParams(optionBarHeight * 3 / 4, optionBarHeight * 3 / 4);
        hintIconParams.gravity = Gravity.CENTER_VERTICAL;
        hintIcon.setLayoutParams(hintIconParams);
        hintIcon.setImageResource(R.drawable.ic_search_white_24dp);
        hintButton = new LinearLayout(baseActivity);
        TooltipCompat.setTooltipText(hintButton, getResources().getString(R.string.help));
        hintButton.setPadding(3, 3, 3, 3);
        LinearLayout.LayoutParams hintWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintButton.setLayoutParams(hintWrapParams);
        hintButton.setOrientation(LinearLayout.HORIZONTAL);
        hintButton.setId(R.id.btn_helps);
        hintButton.setBackgroundResource(R.drawable.btn_5);
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.optionBarHeight);
        hintParams.addRule(RelativeLayout.CENTER_VERTICAL);
        hintParams.addRule(RelativeLayout.LEFT_OF, optionsButton.getId());
        hintParams.addRule(RelativeLayout.START_OF, optionsButton.getId());
        hintParams.setMargins(getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin));
        hintButton.addView(hintIcon);
        hintButton.addView(assistCountText);
        barLayout.addView(hintButton);
        hintButton.setLayoutParams(hintParams);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A hint press on an empty board is ignored.
                if (tileCount == 0) {
                    return;
                }
                useHintMagic();
            }
        });

        shuffleCountText = new TextView(baseActivity);
        shuffleCountText.setText("" + shuffleCount);
        shuffleCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.optionsbar_textsize_small));
        shuffleCountText.setTextColor(ContextCompat.getColor(baseActivity, R.color.optionTextColor));
        LinearLayout.LayoutParams shuffleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shuffleTextParams.gravity = Gravity.CENTER_VERTICAL;
        shuffleCountText.setLayoutParams(shuffleTextParams);
        ImageView shuffleIcon = new ImageView(baseActivity);
        LinearLayout.LayoutParams shuffleIconParams = new LinearLayout.LayoutParams(optionBarHeight * 3 / 4, optionBarHeight * 3 / 4);
        shuffleIconParams.gravity = Gravity.CENTER_VERTICAL;
        shuffleIcon.setLayoutParams(shuffleIconParams);
        shuffleIcon.setImageResource(R.drawable.ic_shuffle_white_24dp);
        shuffleButton = new LinearLayout(baseActivity);
        TooltipCompat.setTooltipText(shuffleButton, getResources().getString(R.string.shuffle));
        shuffleButton.setPadding(3, 3, 3, 3);
        LinearLayout.LayoutParams shuffleWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shuffleButton.setLayoutParams(shuffleWrapParams);
        shuffleButton.setOrientation(LinearLayout.HORIZONTAL);
        shuffleButton.setId(R.id.btn_shuffle);
        shuffleButton.setBackgroundResource(R.drawable.btn_5);
        RelativeLayout.LayoutParams shuffleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.optionBarHeight);
        shuffleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shuffleParams.addRule(RelativeLayout.LEFT_OF, hintButton.getId());
        shuffleParams.addRule(RelativeLayout.START_OF, hintButton.getId());
        shuffleParams.setMargins(getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin),
                getResources().getDimensionPixelSize(R.dimen.option_button_margin));
        shuffleButton.addView(shuffleIcon);
        shuffleButton.addView(shuffleCountText);
        barLayout.addView(shuffleButton);
        shuffleButton.setLayoutParams(shuffleParams);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shuffleMagic();
            }
        });

        LinearLayout leftLayout = new LinearLayout(baseActivity);
        leftLayout.setId(R.id.layout_option_left);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.optionBarHeight));

        levelText = new TextView(baseActivity);
        levelText.setId(R.id.txt_level);
        levelText.setSingleLine();
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.optionsbar_textsize));
        levelText.setTextColor(getResources().getColor(R.color.optionTextColor));
        levelText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams levelTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        levelTextParams.gravity = Gravity.CENTER_VERTICAL;
        levelTextParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        levelText.setLayoutParams(levelTextParams);
        leftLayout.addView(levelText);
        levelText.setFocusable(false);

        timeText = new TextView(baseActivity);
        timeText.setId(R.id.txt_live);
        timeText.setSingleLine();
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.optionsbar_textsize));
        timeText.setTextColor(getResources().getColor(R.color.optionTextColor));
        timeText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        Bitmap liveBitmap = GameUtils.drawableToBitmap(baseActivity, R.drawable.live);
        BitmapDrawable liveDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(liveBitmap, iconSize, iconSize, true));
        timeText.setCompoundDrawablesWithIntrinsicBounds(liveDrawable, null, null, null);
        LinearLayout.LayoutParams timeTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeTextParams.gravity = Gravity.CENTER_VERTICAL;
        timeTextParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        timeText.setLayoutParams(timeTextParams);
        leftLayout.addView(timeText);
        timeText.setFocusable(false);

        scoreText = new TextView(baseActivity);
        scoreText.setId(R.id.txt_score);
        scoreText.setSingleLine();
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.optionsbar_textsize));
        // Captured right after the size is set, so the score effect grows from the real base size.
        textPlusSize = scoreText.getTextSize();
        scoreText.setTextColor(getResources().getColor(R.color.optionTextColor));
        scoreText.setText(" 0");
        scoreText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        Bitmap scoreBitmap = GameUtils.drawableToBitmap(baseActivity, R.drawable.favorite);
        BitmapDrawable scoreDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(scoreBitmap, iconSize, iconSize, true));
        scoreText.setCompoundDrawablesWithIntrinsicBounds(scoreDrawable, null, null, null);
        LinearLayout.LayoutParams scoreTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scoreTextParams.gravity = Gravity.CENTER_VERTICAL;
        scoreTextParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        leftLayout.addView(scoreText);
        scoreText.setMinWidth(getResources().getDimensionPixelSize(R.dimen.txt_score_min_width));
        scoreText.setLayoutParams(scoreTextParams);
        scoreText.setFocusable(false);
        barLayout.addView(leftLayout);

        // Max 100 matches the percent that tickTime computes.
        timeProgress = new ProgressBar(baseActivity, null, android.R.attr.progressBarStyleHorizontal);
        timeProgress.setId(R.id.txt_time);
        timeProgress.setMax(100);
        timeProgress.setProgress(50);
        timeProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        secLayoutPlaying.addView(timeProgress);
        timeProgress.setLayoutParams(progressParams);
        // Added after mainLayoutPlaying, so the bar and time bar draw over the tiles.
        screen.addView(secLayoutPlaying);
    }

    /**
     * Only TYPE_CAMPAIGN maps restart from score 0; other groups keep map.score. showLevel
     * rebuilds the board before generateBoard fills it.
     */
    public void playAgain(MapItem map) {
        // Clears the failed flag first, so clicks and hint presses work normally on the new board.
        this.isLevelFailed = false;
        if (map.type == LevelData.TYPE_CAMPAIGN) {
            map.score = 0;
        }
        this.reviveCount = 0;
        this.showLevel(map);
        this.generateBoard();
        this.showBoard();
    }

    /**
     * Stops at 0: returns 0 without change when time is already out, otherwise the new remaining
     * time.
     */
    public int decreaseTime() {
        int time = this.timeRemaining;
        if (time <= 0) {
            return 0;
        }
        time--;
        this.timeRemaining = time;
        this.setTimeText(time);
        return this.timeRemaining;
    }

    /**
     * Mirror of findPathBelow: scans rows above startY up to border row 0 and stops once either
     * tile's column is blocked.
     */
    public ConnectPath findPathAbove(int minX, int maxX) {
        ConnectPath path = new ConnectPath();
        for (int y = startY - 1; y >= 0 && !board[startX][y].getCheckOn() && !board[endX][y].getCheckOn(); y--) {
            boolean clear = true;
            for (int x = minX + 1; x < maxX; x++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                path.setEndAndCorner(new GridPoint(board[minX][y].getXPath(), board[minX][y].getYPath()),
                        new GridPoint(board[maxX][y].getXPath(), board[maxX][y].getYPath()));
                return path;
            }
        }
        return null;
    }

    /**
     * Collects every tile's position and kind from gBoard, clears all lists, then deals the kinds
     * back to random positions. The set of occupied cells and the count of each kind stay the
     * same, so every kind still pairs off. It ends with findHint, which shuffles again if no pair
     * connects.
     */
    public synchronized void shuffleGameTiles() {
        ArrayList<GridPoint> bcellList = new ArrayList<>();
        ArrayList<Integer> kindList = new ArrayList<>();
        for (int k = 0; k < gBoard.length; k++) {
            for (int f = 0; f < gBoard[k].cells.size(); f++) {
                bcellList.add(gBoard[k].cells.get(f).clone());
                // The kind comes from the cell itself; with consistent lists it equals k.
                kindList.add(Integer.valueOf(board[gBoard[k].cells.get(f).col][gBoard[k].cells.get(f).row].getKind()));
            }
        }
        for (int k = 0; k < gBoard.length; k++) {
            gBoard[k].cells.clear();
        }
        while (kindList.size() != 0) {
            // Both indices are drawn at random, and each step shrinks both lists by one, so the
            // loop runs once per tile.
            int kindIndex = rng.nextInt(kindList.size());
            int cellIndex = rng.nextInt(bcellList.size());
            board[bcellList.get(cellIndex).col][bcellList.get(cellIndex).row].updateKind(skin, kindList.get(kindIndex).intValue());
            gBoard[kindList.get(kindIndex).intValue()].cells.add(bcellList.get(cellIndex).clone());
            kindList.remove(kindIndex);
            bcellList.remove(cellIndex);
        }
        findHint(false);
    }

    /**
     * Yes/no form of findPath used for hints, and it builds no drawable path. Both cells must
     * still be on the board. Kinds are not compared, so callers pass a same-kind pair. Both
     * orderings are tried because canConnectVertically needs startX <= endX and
     * canConnectHorizontally needs startY <= endY.
     */
    public boolean canConnect(int p1, int p2) {
        if (board[p1 % idStride][p1 / idStride].getCheckOn() && board[p2 % idStride][p2 / idStride].getCheckOn()) {
            line1 = new ConnectPath();
            line2 = new ConnectPath();
            if (p2 % idStride >= p1 % idStride) {
                startX = p1 % idStride;
                startY = p1 / idStride;
                endX = p2 % idStride;
                endY = p2 / idStride;
            } else {
                endX = p1 % idStride;
                endY = p1 / idStride;
                startX = p2 % idStride;
                startY = p2 / idStride;
            }
            if (canConnectVertically()) {
                return true;
            }
            if (p2 / idStride >= p1 / idStride) {
                startX = p1 % idStride;
                startY = p1 / idStride;
                endX = p2 % idStride;
                endY = p2 / idStride;
            } else {
                endX = p1 % idStride;
                endY = p1 / idStride;
                startX = p2 % idStride;
                startY = p2 / idStride;
            }
            if (canConnectHorizontally()) {
                return true;
            }
        }
        return false;
    }

    // path whose middle segment is vertical
    public ConnectPath findVerticalPath(int from, int to) {
        // Vertical-middle twin of findHorizontalPath, recording into line2 and needing startX <=
        // endX. foundLinePath is set only for the straight and in-between routes, so after a left
        // or right outer route findPath still tries the horizontal search.
        int minY = this.startY;
        int maxY = this.endY;
        if (minY > maxY) {
            int temp = maxY;
            maxY = minY;
            minY = temp;
        }
        if (this.startX == this.endX) {
            boolean clear = true;
            for (int y = minY + 1; y < maxY; y++) {
                if (board[this.startX][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                line2.setEndAndCorner(new GridPoint(board[secondTile % idStride][secondTile / idStride].getXPath(),
                                board[secondTile % idStride][secondTile / idStride].getYPath()),
                        new GridPoint(board[firstTile % idStride][firstTile / idStride].getXPath(),
                                board[firstTile % idStride][firstTile / idStride].getYPath()));
                foundLinePath = true;
                return line2;
            }
        }
        int reachFirst;
        // reachFirst ends at the farthest column the start row is open to on the right, capped at
        // endX; reachSecond ends at the farthest column the end row is open to on the left,
        // floored at startX.
        for (reachFirst = this.startX; reachFirst < this.endX; reachFirst++) {
            if (board[reachFirst + 1][this.startY].getCheckOn()) {
                break;
            }
        }
        int reachSecond;
        for (reachSecond = this.endX; reachSecond > this.startX && !board[reachSecond - 1][this.endY].getCheckOn(); reachSecond--) {
        }
        // Without overlap there is no column for the middle segment and neither outer route can be
        // reached, so null.
        if (reachFirst < reachSecond) {
            return null;
        }
        for (int x = reachSecond; x <= reachFirst; x++) {
            boolean clear = true;
            for (int y = minY + 1; y < maxY; y++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                line2.setEndAndCorner(new GridPoint(board[x][minY].getXPath(), board[x][minY].getYPath()),
                        new GridPoint(board[x][maxY].getXPath(), board[x][maxY].getYPath()));
                foundLinePath = true;
                return line2;
            }
        }
        ConnectPath right;
        // An outer route right needs the start row open all the way to endX, and one left needs
        // the end row open back to startX.
        if (reachFirst == this.endX) {
            right = findPathRight(minY, maxY);
        } else {
            right = null;
        }
        ConnectPath left;
        if (reachSecond == this.startX) {
            left = findPathLeft(minY, maxY);
        } else {
            left = null;
        }
        try {
            right.setStart(new GridPoint(board[from % idStride][from / idStride].getXPath(), board[from % idStride][from / idStride].getYPath()));
            right.setTail(new GridPoint(board[to % idStride][to / idStride].getXPath(), board[to % idStride][to / idStride].getYPath()));
        } catch (NullPointerException ignored) {
        }
        try {
            left.setStart(new GridPoint(board[from % idStride][from / idStride].getXPath(), board[from % idStride][from / idStride].getYPath()));
            left.setTail(new GridPoint(board[to % idStride][to / idStride].getXPath(), board[to % idStride][to / idStride].getYPath()));
        } catch (NullPointerException ignored) {
        }
        if (left == null && right == null) {
            return null;
        }
        if (left == null && right != null) {
            return right;
        }
        if (left != null && right == null) {
            return left;
        }
        if (right.isLongerThan(left)) {
            return left;
        }
        return right;
    }

    /**
     * Called on the second click with a tile selected. Same kind and a route: both tiles are
     * marked matched, the route is drawn and the selection cleared, and removal follows in
     * completeMatch. Otherwise the new tile becomes the selection and the old one returns to
     * normal, with the wrong sound when the kinds match but no route exists.
     */
    public void checkSelectedPair() {
        if (board[secondTile % idStride][secondTile / idStride].getKind() == board[firstTile % idStride][firstTile / idStride].getKind()
                && findPath(this.secondTile, this.firstTile)) {
            if (board[secondTile % idStride][secondTile / idStride].getCheckOn()) {
                board[secondTile % idStride][secondTile / idStride].markSelected();
                board[secondTile % idStride][secondTile / idStride].setMatched();
                board[firstTile % idStride][firstTile / idStride].setMatched();
                drawMatchPath();
                isSelected = false;
                return;
            }
        }
        board[secondTile % idStride][secondTile / idStride].markSelected();
        board[firstTile % idStride][firstTile / idStride].setNormal();
        if (board[secondTile % idStride][secondTile / idStride].getKind() == board[firstTile % idStride][firstTile / idStride].getKind()) {
            ControllerActivity.soundManager.wrongSound();
        } else {
            ControllerActivity.soundManager.playClickSound();
        }
        // The newly clicked tile becomes the selection, so isSelected stays true.
        this.firstTile = this.secondTile;
    }

    /**
     * Scans columns left of startX down to border column 0; stops once either tile's row is
     * blocked in that column.
     */
    public ConnectPath findPathLeft(int minY, int maxY) {
        ConnectPath path = new ConnectPath();
        for (int x = startX - 1; x >= 0 && !board[x][startY].getCheckOn() && !board[x][endY].getCheckOn(); x--) {
            boolean clear = true;
            for (int y = minY + 1; y < maxY; y++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                path.setEndAndCorner(new GridPoint(board[x][minY].getXPath(), board[x][minY].getYPath()),
                        new GridPoint(board[x][maxY].getXPath(), board[x][maxY].getYPath()));
                return path;
            }
        }
        return null;
    }

    // true if the tiles connect through a horizontal middle segment
    public boolean canConnectHorizontally() {
        // Transposed form of canConnectVertically: the middle segment is horizontal and startY <= endY
        // is required. reachFirst walks down the start column and reachSecond walks up the end
        // column. Outer routes use rows below endY down to the border row rows + 1, or rows above
        // startY up to row 0.
        int minX = this.startX;
        int maxX = this.endX;
        if (minX > maxX) {
            int temp = maxX;
            maxX = minX;
            minX = temp;
        }
        if (this.startY == this.endY) {
            boolean clear = true;
            for (int x = minX + 1; x < maxX; x++) {
                if (board[x][this.startY].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return true;
            }
        }
        int reachFirst;
        for (reachFirst = this.startY; reachFirst < this.endY; reachFirst++) {
            if (board[this.startX][reachFirst + 1].getCheckOn()) {
                break;
            }
        }
        int reachSecond;
        for (reachSecond = this.endY; reachSecond > this.startY && !board[this.endX][reachSecond - 1].getCheckOn(); reachSecond--) {
        }
        if (reachFirst < reachSecond) {
            return false;
        }
        for (int y = reachSecond; y <= reachFirst; y++) {
            boolean clear = true;
            for (int x = minX + 1; x < maxX; x++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return true;
            }
        }
        // The below route needs reachFirst == endY, so the start column is open to the end tile's
        // row; the loop then keeps both columns open row by row as it goes further down.
        if (reachFirst == this.endY) {
            for (int y = reachFirst + 1; y < rows + 2 && !board[this.startX][y].getCheckOn() && !board[this.endX][y].getCheckOn(); y++) {
                boolean clear = true;
                for (int x = minX + 1; x < maxX; x++) {
                    if (board[x][y].getCheckOn()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    return true;
                }
            }
        }
        if (reachSecond == this.startY) {
            for (int y = reachSecond - 1; y >= 0 && !board[this.startX][y].getCheckOn() && !board[this.endX][y].getCheckOn(); y--) {
                boolean clear = true;
                for (int x = minX + 1; x < maxX; x++) {
                    if (board[x][y].getCheckOn()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans columns right of endX up to border column cols + 1; stops once either tile's row is
     * blocked in that column.
     */
    public ConnectPath findPathRight(int minY, int maxY) {
        ConnectPath path = new ConnectPath();
        for (int x = endX + 1; x < cols + 2 && !board[x][startY].getCheckOn() && !board[x][endY].getCheckOn(); x++) {
            boolean clear = true;
            for (int y = minY + 1; y < maxY; y++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                path.setEndAndCorner(new GridPoint(board[x][minY].getXPath(), board[x][minY].getYPath()),
                        new GridPoint(board[x][maxY].getXPath(), board[x][maxY].getYPath()));
                return path;
            }
        }
        return null;
    }

    // true if the tiles connect through a vertical middle segment
    public boolean canConnectVertically() {
        // Needs startX <= endX, as canConnect sets. It tries a direct line in one column, then a
        // middle column between the reaches, then columns right of endX up to cols + 1, then
        // columns left of startX down to 0.
        int minY = this.startY;
        int maxY = this.endY;
        if (minY > maxY) {
            int temp = maxY;
            maxY = minY;
            minY = temp;
        }
        if (this.startX == this.endX) {
            boolean clear = true;
            for (int y = minY + 1; y < maxY; y++) {
                if (board[this.startX][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return true;
            }
        }
        int reachFirst;
        for (reachFirst = this.startX; reachFirst < this.endX; reachFirst++) {
            if (board[reachFirst + 1][this.startY].getCheckOn()) {
                break;
            }
        }
        int reachSecond;
        for (reachSecond = this.endX; reachSecond > this.startX && !board[reachSecond - 1][this.endY].getCheckOn(); reachSecond--) {
        }
        // Without overlap no middle column exists and neither outer route can be reached.
        if (reachFirst < reachSecond) {
            return false;
        }
        for (int x = reachSecond; x <= reachFirst; x++) {
            boolean clear = true;
            for (int y = minY + 1; y < maxY; y++) {
                if (board[x][y].getCheckOn()) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                return true;
            }
        }
        if (reachFirst == this.endX) {
            for (int x = this.endX + 1; x < cols + 2 && !board[x][this.startY].getCheckOn() && !board[x][this.endY].getCheckOn(); x++) {
                boolean clear = true;
                for (int y = minY + 1; y < maxY; y++) {
                    if (board[x][y].getCheckOn()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    return true;
                }
            }
        }
        if (reachSecond == this.startX) {
            for (int x = this.startX - 1; x >= 0 && !board[x][this.startY].getCheckOn() && !board[x][this.endY].getCheckOn(); x--) {
                boolean clear = true;
                for (int y = minY + 1; y < maxY; y++) {
                    if (board[x][y].getCheckOn()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds 30 seconds capped at the level limit: 100 left of 120 gives 120, 40 left gives 70, and
     * 0 or less gives 30 when the limit is above 30. It counts one more revive and restores the
     * normal look of the hint pair.
     */
    public void continueWithExtraTime() {
        int remaining = timeRemaining;
        int total = timeOfLevel;
        if (remaining + 30 >= total) {
            timeRemaining = total;
        } else if (remaining <= 0) {
            timeRemaining = 30;
        } else {
            timeRemaining = remaining + 30;
        }
        isLevelFailed = false;
        reviveCount++;
        inGame = true;
        // Lives at 0 or below are refilled to 3 here, unlike the 5 of continueGame.
        if (lives <= 0) {
            lives = 3;
        }
        addScore(0, false);
        continueGameSameLevel(true);
        setBackGroundWhenEndGame(false);
        findHint(false);
    }

    // finds the connecting path between two tile ids and stores it in line
    public boolean findPath(int from, int to) {
        // First the vertical-middle search runs with startX <= endX, and a straight or in-between
        // route there is taken at once. Otherwise the horizontal search runs with startY <= endY,
        // and the shorter of the two results goes to line, the horizontal one on a tie. Kinds are
        // not compared here.
        foundLinePath = false;
        if (board[from % idStride][from / idStride].getCheckOn()) {
            if (board[to % idStride][to / idStride].getCheckOn()) {
                this.line1 = new ConnectPath();
                line2 = new ConnectPath();
                if (to % idStride >= from % idStride) {
                    startX = from % idStride;
                    startY = from / idStride;
                    endX = to % idStride;
                    endY = to / idStride;
                } else {
                    endX = from % idStride;
                    endY = from / idStride;
                    startX = to % idStride;
                    startY = to / idStride;
                }
                // line2 may be null here; the try below catches that case.
                line2 = findVerticalPath(from, to);
                try {
                    line2.setStart(new GridPoint(board[from % idStride][from / idStride].getXPath(), board[from % idStride][from / idStride].getYPath()));
                    line2.setTail(new GridPoint(board[to % idStride][to / idStride].getXPath(), board[to % idStride][to / idStride].getYPath()));
                } catch (NullPointerException ignored) {
                }
                if (foundLinePath) {
                    line = line2;
                    return true;
                }
                if (to / idStride >= from / idStride) {
                    startX = from % idStride;
                    startY = from / idStride;
                    endX = to % idStride;
                    endY = to / idStride;
                } else {
                    endX = from % idStride;
                    endY = from / idStride;
                    startX = to % idStride;
                    startY = to / idStride;
                }
                this.line1 = findHorizontalPath(from, to);
                try {
                    this.line1.setStart(new GridPoint(board[from % idStride][from / idStride].getXPath(), board[from % idStride][from / idStride].getYPath()));
                    this.line1.setTail(new GridPoint(board[to % idStride][to / idStride].getXPath(), board[to % idStride][to / idStride].getYPath()));
                } catch (NullPointerException ignored) {
                }
                if (this.line1 == null && line2 == null) {
                    return false;
                }
                ConnectPath best;
                if (this.line1 == null) {
                    best = line2;
                } else if (line2 == null) {
                    best = this.line1;
                } else if (this.line1.isLongerThan(line2)) {
                    best = line2;
                } else {
                    best = this.line1;
                }
                line = best;
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a random theme on each generateBoard and applies it to all cells.
     */
    public void themeInit() {
        themeIndex = rng.nextInt(ThemeBackgrounds.backgrounds.length);
        applyTheme();
    }

    /**
     * The hint count drops only on the first press after each match; while hintUsed is true a
     * press re-marks tile1 and tile2 for free and skips the shop check. completeMatch clears
     * hintUsed.
     */
    public void useHintMagic() {
        if (isLevelFailed) {
            showGameOver();
            return;
        }
        if (!hintUsed && openShopIfEmpty(1)) {
            return;
        }
        // Clears the current selection so the hint pair is the only highlight.
        board[firstTile % idStride][firstTile / idStride].setNormal();
        isSelected = false;
        this.firstTile = 0;
        board[tile1.col][tile1.row].getXandY().clone();
        board[tile2.col][tile2.row].getXandY().clone();
        board[tile1.col][tile1.row].setHint();
        board[tile2.col][tile2.row].setHint();
        if (!hintUsed) {
            hintCount--;
            MainApp.getPlayerData().setHelp(hintCount);
            hintUsed = true;
            ControllerActivity.soundManager.equipSFXSound();
        }
        updateHelpInfo();
    }

    /**
     * Restores a game stored by createLevelData. It returns false, having changed only tileCount,
     * when the saved inGame is false. It needs showLevel first, because board, cols and rows must
     * match the saved arrays.
     */
    public boolean loadGameData() {
        this.tileCount = 0;
        GameDatabase database = MainApp.getPlayerData();
        MapItem item = mapItem;
        LevelData data = database.loadGame(item.type, item.stage);
        boolean playing = data.inGame;
        if (!playing) {
            return false;
        }
        inGame = playing;
        isLevelFailed = data.levelFailed;
        hasBonus = data.hasBonus;
        reviveCount = data.reviveCount;
        lives = data.lives;
        gInfo = data.score;
        themeIndex = data.themeIndex;
        applyTheme();
        timeRemaining = data.timeRemaining;
        hintCount = data.hintCount;
        isTimerOff = data.timerOff;
        // level is restored before computeKindCount because TYPE_CHALLENGE maps add level - 1 kinds.
        level = data.level;
        computeKindCount();
        resetLevelTime();
        // 40 lists as in generateBoard, since TYPE_CAMPAIGN kinds are drawn from 0..39.
        this.gBoard = new KindList[40];
        for (int i = 0; i < this.gBoard.length; i++) {
            this.gBoard[i] = new KindList();
        }
        Gson codec = new Gson();
        String cellStates = data.cellStates;
        String cellKinds = data.cellKinds;
        // The saved arrays must be at least cols + 2 by rows + 2, so showLevel must have set the
        // same size the record was saved with.
        boolean[][] arrayCellValid = codec.fromJson(cellStates, boolean[][].class);
        int[][] arrayCellKey = codec.fromJson(cellKinds, int[][].class);
        for (int col = 1; col <= cols; col++) {
            for (int row = 1; row <= rows; row++) {
                if (!arrayCellValid[col][row]) {
                    board[col][row].remove();
                } else {
                    int kind = arrayCellKey[col][row];
                    board[col][row].setKind(skin, kind);
                    // Each restored tile is registered under its kind and counted, so tileCount
                    // equals the tiles on the board.
                    this.gBoard[kind].cells.add(board[col][row].getXandY());
                    this.tileCount++;
                }
            }
        }
        gameScore = data.gameScore;
        scoreText.setText(" " + gameScore);
        assistCountText.setText(" " + hintCount);
        tickTime();
        updateLevelText();
        Log.i(TAG, "loadGameData(), timeRemaining1 = " + timeRemaining);
        int remaining = this.tileCount;
        // A cleared board goes straight to the win dialog, without saving again.
        if (remaining == 0) {
            onLevelCompleted(false);
            return true;
        }
        // Time already out with tiles left: the same game-over message as runnableSetTime, without
        // saving.
        if (timeRemaining <= 0 && remaining > 0) {
            isLevelFailed = true;
            stopTimer();
            Log.i(TAG, "SCORE: " + gameScore);
            Message message = new Message();
            message.what = 6323123;
            handler.sendMessageDelayed(message, 0L);
            return true;
        }
        findHint(false);
        Log.i(TAG, "loadGameData(), timeRemaining = " + timeRemaining);
        return true;
    }

    /**
     * Adds a life, hides the board and stops the timer, saves when asked, then passes level, time
     * and score to the win dialog.
     */
    private void onLevelCompleted(boolean save) {
        lives++;
        markGameLayerDisappeared();
        if (save) {
            saveGame();
        }
        if (iListener != null) {
            mapItem.gameLevel = level;
            mapItem.timeLimit = timeOfLevel;
            mapItem.timeRemaining = timeRemaining;
            mapItem.score = gameScore;
            iListener.showWinDialog(mapItem);
        }
    }

    /**
     * Sets level 1 before generateBoard, so computeKindCount uses level 1; the score is set to 0
     * after the board is built and then shown by addScore.
     */
    public void startNewGame() {
        isLevelFailed = false;
        level = 1;
        inGame = true;
        reviveCount = 0;
        hasBonus = false;
        if (mainLayoutPlaying != null) {
            mainLayoutPlaying.setVisibility(View.VISIBLE);
        }
        generateBoard();
        showBoard();
        hintButton.setVisibility(View.VISIBLE);
        gameScore = 0;
        addScore(0, false);
    }

    /**
     * markGameLayerDisappeared runs first because stopTimer needs the handler, which this method
     * sets to null at the end. The class never builds a new handler, so no timer or message runs
     * afterwards.
     */
    public void clearBoard() {
        markGameLayerDisappeared();
        if (screen != null) {
            screen.removeAllViews();
            screen = null;
        }
        if (secLayoutPlaying != null) {
            secLayoutPlaying.removeAllViews();
            secLayoutPlaying = null;
        }
        if (gameBoard != null) {
            // Under the reveal thread's lock, so its loop never sees the list emptied mid-step.
            synchronized (gameBoard) {
                // Clearing under the lock makes this wait for a running reveal to finish.
                gameBoard.clear();
            }
        }
        if (board != null) {
            board = null;
        }
        if (lList != null) {
            lList.clear();
            lList = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Saving inGame false makes loadGameData return false for this record, so it is not resumed.
     */
    public void saveOnExit() {
        inGame = false;
        reviveCount = 0;
        LevelData data = createLevelData();
        MainApp.getPlayerData().saveGame(data);
    }

    /**
     * Hides the board and stops the timer; mainLayoutPlaying must still exist.
     */
    public void markGameLayerDisappeared() {
        mainLayoutPlaying.setVisibility(View.INVISIBLE);
        effectTime = 0;
        stopTimer();
    }

    /**
     * Clears the hint highlight first, then acts by state: after game over any click reopens the
     * game-over dialog, clicks on empty cells do nothing, the selected tile clicked again is
     * deselected, a first click selects, and a second different tile goes to checkSelectedPair.
     */
    @Override
    public void onClick(View view) {
        if (isLevelFailed) {
            showGameOver();
            return;
        }
        board[tile1.col][tile1.row].setNormal();
        board[tile2.col][tile2.row].setNormal();
        int id = view.getId();
        this.secondTile = id;
        if (!board[id % idStride][id / idStride].getCheckOn()) {
            return;
        }
        // view.getId() equals secondTile here, so this is a click on the tile already selected.
        if (firstTile == view.getId() && isSelected) {
            board[secondTile % idStride][secondTile / idStride].setNormal();
            isSelected = false;
            firstTile = 0;
        } else if (!isSelected) {
            int tile = this.secondTile;
            firstTile = tile;
            isSelected = true;
            board[tile % idStride][tile / idStride].markSelected();
            ControllerActivity.soundManager.playClickSound();
        } else {
            checkSelectedPair();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int time = effectTime;
        if (time > 0) {
            // Integer division: an effectTime of 1800 passes 3.
            effectBackground.draw(canvas, paintText, time / 600);
        }
        // Full alpha each frame, and every queued route is drawn over the background.
        linePaint.setAlpha(255);
        for (int i = 0; i < lList.size(); i++) {
            lList.get(i).draw(canvas, linePaint);
        }
    }

    /**
     * Same steps as continueGameFromMessage: a new board, the full-board score charge and lives
     * refilled to 5.
     */
    public void continueGame() {
        isLevelFailed = false;
        reviveCount = 0;
        inGame = true;
        if (lives <= 0) {
            lives = 5;
        }
        gameScore -= cols * rows / 2 * scorePerPair;
        if (mainLayoutPlaying != null) {
            mainLayoutPlaying.setVisibility(View.VISIBLE);
        }
        addScore(0, false);
        generateBoard();
        startLevelThread();
    }

    public void resetTime() {
        // Acts only once the option bar exists, restoring the full time and a full bar.
        if (assistCountText != null && timeProgress != null) {
            isTimerOff = false;
            resetLevelTime();
            timeRemaining = timeOfLevel;
            timeProgress.setProgress(100);
        }
    }

    /**
     * Replays the current map through playAgain.
     */
    public void restartLevel() {
        playAgain(mapItem);
    }

    public void saveGame() {
        LevelData data = createLevelData();
        MainApp.getPlayerData().saveGame(data);
    }

    public void setListener(GamePlayFragment.iPLayingListener listener) {
        this.iListener = listener;
    }

    /**
     * Fills every play cell with pairs: each kind in kinds is placed once as a pair, then random
     * kinds fill the rest two cells at a time, so every kind appears an even number of times. It
     * needs an even cell count, which showLevel ensures. With 108 cells and 14 kinds, 14 pairs
     * come first and 40 random pairs follow.
     */
    public void generateBoard() {
        if (gameBoard != null && secLayoutPlaying != null) {
            // Under the reveal thread's lock: an earlier reveal may still be draining this list.
            synchronized (gameBoard) {
                // Starting from an empty list keeps cells from an earlier fill from being placed
                // twice.
                gameBoard.clear();
                resetTime();
                themeInit();
                firstTile = 0;
                computeKindCount();
                // There are 40 lists because TYPE_CAMPAIGN kinds are drawn from 0..39.
                // computeKindCount caps kindCount at 40, so the distinct draw below always finishes.
                this.gBoard = new KindList[40];
                for (int i = 0; i < this.gBoard.length; i++) {
                    this.gBoard[i] = new KindList();
                }
                // Every cell gets a tile, so the count starts at the full board.
                tileCount = cols * rows;
                for (int col = 1; col <= cols; col++) {
                    for (int row = 1; row <= rows; row++) {
                        gameBoard.add(new GridPoint(col, row));
                    }
                }
                ArrayList<Integer> kinds = new ArrayList<>();
                for (int i = 0; i < kindCount; i++) {
                    int group = mapItem.type;
                    Integer kind;
                    if (group == LevelData.TYPE_CAMPAIGN) {
                        int next;
                        do {
                            next = rng.nextInt(40);
                        } while (kinds.contains(next));
                        kind = next;
                    } else {
                        // A group other than TYPE_CAMPAIGN and TYPE_CHALLENGE leaves kinds empty, and the
                        // fill below then calls rng.nextInt(0), which throws.
                        if (group != LevelData.TYPE_CHALLENGE) {
                            // The index still advances, so no kind is added for that pass.
                            continue;
                        }
                        // Challenge maps use kinds 0 to kindCount - 1 in order.
                        kind = i;
                    }
                    kinds.add(kind);
                }
                // every kind is placed at least once, then random kinds fill the rest in pairs
                int used = 0;
                while (gameBoard.size() != 0) {
                    int kind;
                    if (used < kinds.size()) {
                        kind = kinds.get(used);
                        used++;
                    } else {
                        // Once every kind is placed, any kind from the list may be drawn again.
                        kind = kinds.get(rng.nextInt(kinds.size()));
                    }
                    for (int pair = 0; pair < 2; pair++) {
                        int index = rng.nextInt(gameBoard.size());
                        board[gameBoard.get(index).col][gameBoard.get(index).row].setKind(skin, kind);
                        this.gBoard[kind].cells.add(gameBoard.get(index).clone());
                        gameBoard.remove(index);
                    }
                }
            }
            // Runs after the lock is released, once gBoard is complete.
            findHint(false);
        }
    }

    public void tickTime() {
        if (tileCount >= 0) {
            int remaining = timeRemaining;
            int next = timeRemaining = remaining - 1;
            // This is integer math. With 45 seconds
            // left of 120, it gives 44 * 100 / 120 = 36. timeOfLevel must not be 0, or the
            // division throws.
            int progress = (remaining - 1) * 100 / timeOfLevel;
            // The bar shows at least 1 while a second or more remains: going from 2 to 1 of 120
            // gives 100 / 120 = 0, shown as 1.
            if (progress == 0 && next >= 1) {
                progress = 1;
            }
            if (timeProgress != null) {
                timeProgress.setProgress(progress);
            }
        }
        // Clamps at 0 so the text never shows a negative time.
        if (timeRemaining <= 0) {
            timeRemaining = 0;
        }
        setTimeText(timeRemaining);
    }

    public void showOptionDialog() {
        if (iListener != null) {
            iListener.showOptionDialogClick(mapItem);
        }
    }

    /**
     * Every press costs one shuffle, unlike hints; with none left the shop opens instead.
     */
    public void shuffleMagic() {
        if (isLevelFailed) {
            showGameOver();
            return;
        }
        if (openShopIfEmpty(0)) {
            return;
        }
        firstTile = 0;
        board[tile1.col][tile1.row].getXandY().clone();
        board[tile2.col][tile2.row].getXandY().clone();
        // The old hint pair goes back to normal because the shuffle changes its kinds.
        board[tile1.col][tile1.row].setNormal();
        board[tile2.col][tile2.row].setNormal();
        shuffleGameTiles();
        shuffleCount--;
        MainApp.getPlayerData().setShuffle(shuffleCount);
        ControllerActivity.soundManager.equipSFXSound();
        updateHelpInfo();
    }

    /**
     * Posts the tick loop and restores full alpha and the normal bar drawable, undoing the warning
     * blink.
     */
    protected final void startTimer() {
        handler.post(runnableSetTime);
        if (timeProgress != null) {
            timeProgress.setAlpha(1.0F);
            timeProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_custom));
        }
        Log.i(TAG, "startTimer timeRemaining=" + timeRemaining);
    }

    /**
     * Returns at once after clearBoard has set the handler to null; otherwise removes the tick,
     * warning and score-effect callbacks.
     */
    protected final void stopTimer() {
        if (handler == null) {
            return;
        }
        if (runnableSetTime != null && warningRunnable != null) {
            handler.removeCallbacks(runnableSetTime);
            handler.removeCallbacks(warningRunnable);
            handler.removeCallbacks(scoreEffectRunnable);
            Log.i(TAG, "stopTimer timeRemaining=" + timeRemaining);
        }
    }
}
