/*
 * Drives games by tapping board cells found by id, where a cell's id is its column plus its row
 * times GamePlayView.idStride, with both counted from 1. Before each case, cells get chosen kinds
 * through setKind or are emptied with remove. match then gives two cells one kind and taps them,
 * and a score rise of 20 shows whether the pair had a path. awaitBoard sets cols and rows each
 * time a board is dealt, and every grid helper reads them, so it must run after each new deal.
 * slidingRules builds the expected grid in plain arrays with pack and compares it with the board
 * after a removal.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Play on the board (jobs 2 to 7), then the path and sliding rules it rests on. Cells are tapped as
 * a player taps them; where a case needs a certain layout, the kinds of the started board are set.
 */
public class PlayTest extends AppRunner {
    /**
     * Playable columns and rows of the current board. Index 0 of each grid stays unused.
     */
    private int cols;
    private int rows;

    /** Runs the main looper until the condition holds (map loading and the tile reveal run on threads). */
    private static void until(BooleanSupplier done) {
        // At most 500 rounds of a 10 ms real sleep plus 1 ms of looper time, about five seconds,
        // then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            wait(Duration.ofMillis(1));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private DemoBoardView cell(int col, int row) {
        View playing = activity.findViewById(R.id.layout_playing);
        // Null before a game is on screen. Cell (2,3) has the id 2 + 3 * idStride.
        return playing == null ? null : playing.findViewById(col + row * GamePlayView.idStride);
    }

    /** Waits until a new board is dealt and every tile is shown, and counts its columns and rows. */
    private void awaitBoard() {
        // Cell (1,1) being on marks a dealt board.
        until(() -> cell(1, 1) != null && cell(1, 1).getCheckOn());
        cols = 0;
        while (cell(cols + 1, 1) != null) cols++;
        rows = 0;
        while (cell(1, rows + 1) != null) rows++;
        until(() -> {
            for (int c = 1; c <= cols; c++)
                for (int r = 1; r <= rows; r++)
                    if (cell(c, r).getCheckOn() && cell(c, r).getVisibility() != View.VISIBLE) return false;
            return true;
        });
    }

    /** Starts the app first if need be; then waits for the whole easy board. */
    @Override
    protected void playEasyChallenge() {
        // Starting only when there is no activity yet lets a test call this again mid-game to deal
        // a fresh board.
        if (activity == null) {
            start();
        }
        super.playEasyChallenge();
        awaitBoard();
    }

    /** Kind of each cell, -1 where the cell is empty. */
    private int[][] grid() {
        // Sized cols + 1 by rows + 1 so that cells index by column and row from 1. Index 0 stays
        // 0.
        int[][] g = new int[cols + 1][rows + 1];
        for (int c = 1; c <= cols; c++)
            for (int r = 1; r <= rows; r++)
                g[c][r] = cell(c, r).getCheckOn() ? cell(c, r).getKind() : -1;
        return g;
    }

    /** Gives the second cell the first one's kind, taps both and lets the match run; true if it scored. */
    private boolean match(int c1, int r1, int c2, int r2) {
        int before = Integer.parseInt(score());
        // The kind is set on the second cell, so the pair always matches by kind and only the path
        // decides the result.
        cell(c2, r2).setKind(0, cell(c1, r1).getKind());
        tap(cell(c1, r1));
        tap(cell(c2, r2));
        wait(Duration.ofMillis(200));
        // A pair scores exactly 20, so a gain of 20 marks a removal.
        boolean scored = Integer.parseInt(score()) == before + 20;
        if (!scored) {
            // A failed match leaves the second cell selected. Tapping it again clears the
            // selection, so the next match starts clean.
            tap(cell(c2, r2)); // deselect
        }
        return scored;
    }

    /**
     * Takes column and row pairs: empty(3, 3, 4, 3) empties (3,3) and (4,3).
     */
    private void empty(int... colRows) {
        for (int i = 0; i < colRows.length; i += 2) {
            cell(colRows[i], colRows[i + 1]).remove();
        }
    }

    private String score() {
        return ((TextView) activity.findViewById(R.id.txt_score)).getText().toString().trim();
    }

    private static void pressOk(DialogFragment shop) {
        tap(((AlertDialog) shop.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void campaignLevelOpensFromMapWithItsBoardSize() {
        start();
        tap(R.id.campaign);
        RecyclerView map = activity.findViewById(R.id.recycleMap);
        // Row 0 enabled means the map has loaded and level 1 is open.
        until(() -> map.getChildCount() > 3 && map.getChildAt(0).isEnabled());
        assertFalse(map.getChildAt(1).isEnabled()); // level 2 is locked until level 1 is won
        tap(map.getChildAt(0));
        awaitBoard();
        // level 1 of assets/campaign.json: horizontal_size 4, vertical_size 6
        assertEquals(4, cols);
        assertEquals(6, rows);
    }

    @Test
    public void easyChallengeIsSixByEight() {
        playEasyChallenge();
        assertEquals(6, cols);
        assertEquals(8, rows);
        // 300 seconds, already running
        assertTrue(((TextView) activity.findViewById(R.id.txt_live)).getText().toString().startsWith("04:5"));
    }

    @Test
    public void connectablePairScoresAndGoesWhileUnreachablePairStays() {
        playEasyChallenge();
        assertEquals("0", score());
        // (2,2) and (5,6) are joined only by four lines: down column 2, along row 4, down column 4,
        // along row 6
        empty(2, 3, 2, 4, 3, 4, 4, 4, 4, 5, 4, 6);
        assertFalse(match(2, 2, 5, 6));
        assertTrue(cell(2, 2).getCheckOn() && cell(5, 6).getCheckOn());
        // (1,8) and (2,8) are neighbours on the bottom row, so they connect.
        assertTrue(match(1, 8, 2, 8));
        assertFalse(cell(1, 8).getCheckOn() || cell(2, 8).getCheckOn());
        assertEquals("20", score());
    }

    @Test
    public void clearingTheBoardOpensWinDialog() {
        // One shuffle in stock, so the shuffle button deals a new board instead of opening the
        // shop.
        MainApp.getPlayerData().setShuffle(1);
        playEasyChallenge();
        for (int c = 1; c <= cols; c++)
            for (int r = 1; r <= rows; r++)
                cell(c, r).setKind(0, 3);
        tap(R.id.btn_shuffle); // deals the one kind again, as the board keeps it
        for (int r = 1; r <= rows; r++) {
            // Pairs neighbours across each row: 6 columns give 3 pairs a row, 24 in all. The win
            // dialog must not show until the last pair is removed.
            for (int c = 1; c < cols; c += 2) {
                assertNull(fragment(ControllerActivity.winDialogTag));
                assertTrue(match(c, r, c + 1, r));
            }
        }
        assertNotNull(fragment(ControllerActivity.winDialogTag));
    }

    @Test
    public void timeOutOpensGameOverDialog() {
        playEasyChallenge();
        // After 290 of the 300 seconds there is still time on the clock. The 11 seconds that
        // follow pass the limit.
        wait(Duration.ofSeconds(290));
        assertNull(fragment(ControllerActivity.gameOverDialogTag));
        wait(Duration.ofSeconds(11));
        assertNotNull(fragment(ControllerActivity.gameOverDialogTag));
    }

    @Test
    public void hintAndShuffleEachTakeOneAndOpenShopAtNone() {
        MainApp.getPlayerData().setHelp(1);
        MainApp.getPlayerData().setShuffle(1);
        playEasyChallenge();
        // Each button's second child is its count label.
        TextView helps = (TextView) ((LinearLayout) activity.findViewById(R.id.btn_helps)).getChildAt(1);
        TextView shuffles = (TextView) ((LinearLayout) activity.findViewById(R.id.btn_shuffle)).getChildAt(1);
        tap(R.id.btn_helps);
        assertEquals("0", helps.getText().toString().trim());
        assertEquals(0, MainApp.getPlayerData().getHelp());
        assertTrue(match(1, 1, 2, 1)); // a new pair to look for
        // With no hints left, the button opens the shop instead.
        tap(R.id.btn_helps);
        DialogFragment shop = fragment(ControllerActivity.shopDialogTag);
        assertNotNull(shop);
        pressOk(shop);
        assertNull(fragment(ControllerActivity.shopDialogTag));

        tap(R.id.btn_shuffle);
        assertEquals("0", shuffles.getText().toString().trim());
        assertEquals(0, MainApp.getPlayerData().getShuffle());
        // Using the last shuffle does not open the shop. Only a tap at zero does.
        assertNull(fragment(ControllerActivity.shopDialogTag));
        tap(R.id.btn_shuffle);
        assertNotNull(fragment(ControllerActivity.shopDialogTag));
    }

    @Test
    public void homeSavesChallengeAndReopeningResumesItAfterPauses() {
        playEasyChallenge();
        assertTrue(match(3, 1, 4, 1));
        // The grid after one removal, to compare with the resumed game.
        int[][] before = grid();
        controller.pause().resume();   // the app left and opened again
        settle();
        tap(R.id.btn_options);
        DialogFragment options = fragment(ControllerActivity.optionDialogTag);
        int left = secondsLeft();
        // Sends a screen-off broadcast while the options dialog is open, then idles so that its
        // receiver runs before Home is tapped.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        tap(options.getDialog().findViewById(R.id.btnHome));
        assertTrue(activity.findViewById(R.id.challenge).isShown());

        // A new activity with the same data. Choosing the easy challenge again resumes the saved
        // board rather than dealing a new one.
        relaunch();
        playEasyChallenge();
        assertArrayEquals(before, grid());
        assertEquals("20", score());
        // Allows up to two seconds to pass between the read and the resume.
        assertTrue(secondsLeft() >= left - 2 && secondsLeft() <= left);
    }

    @Test
    public void backOpensOptionsAndResumeReturnsToBoard() {
        playEasyChallenge();
        activity.onBackPressed();
        idle();
        DialogFragment options = fragment(ControllerActivity.optionDialogTag);
        assertNotNull(options);
        // The board is hidden while the options dialog shows.
        assertFalse(cell(1, 1).isShown());
        tap(options.getDialog().findViewById(R.id.btnContinueGame));
        assertNull(fragment(ControllerActivity.optionDialogTag));
        assertTrue(cell(1, 1).isShown());
    }

    @Test
    public void pathRules() {
        // straight along a row, first blocked by a tile between
        playEasyChallenge();
        // Row 3 between columns 2 and 5 holds (3,3) and (4,3). While one of them remains, the
        // straight path is blocked.
        empty(3, 3);
        assertFalse(match(2, 3, 5, 3));
        empty(4, 3);
        assertTrue(match(2, 3, 5, 3));
        // straight along a column
        empty(3, 6);
        // Column 3 between rows 5 and 7 is clear once (3,6) is gone.
        assertTrue(match(3, 5, 3, 7));

        // one corner: along row 3, down column 4
        playEasyChallenge();
        empty(3, 3, 4, 3, 4, 4);
        assertTrue(match(2, 3, 4, 5));

        // two corners: down column 2, along row 5, down column 4
        playEasyChallenge();
        empty(2, 4, 2, 5, 3, 5, 4, 5);
        assertTrue(match(2, 3, 4, 6));

        // around the border, outside each side: tiles between them block the straight line
        playEasyChallenge();
        // Edge tiles connect through the empty ring outside the board, for example (1,3) and (1,6)
        // along the left side.
        assertTrue(match(1, 3, 1, 6));
        assertTrue(match(2, 1, 5, 1));
        assertTrue(match(6, 2, 6, 7));
        assertTrue(match(2, 8, 5, 8));
        // inner tiles walled in by others have no path
        assertFalse(match(3, 4, 4, 6));
    }

    /** Packs the tiles of one line (a row, or a column) toward the "from" end, between from and to. */
    private static void pack(int[][] g, boolean row, int line, int from, int to) {
        // step is +1 or -1, so the loop runs from from to to inclusive in either direction.
        int step = to > from ? 1 : -1;
        int write = from;
        for (int i = from; i != to + step; i += step) {
            int v = row ? g[i][line] : g[line][i];
            if (v >= 0) {
                // Keeps the order: tiles move toward from without passing each other.
                if (row) g[write][line] = v; else g[line][write] = v;
                write += step;
            }
        }
        // The cells after the last kept tile become empty. For example, [5, -1, 7] packed from the
        // first index gives [5, 7, -1].
        for (; write != to + step; write += step) {
            if (row) g[write][line] = -1; else g[line][write] = -1;
        }
    }

    @Test
    public void slidingRules() throws Exception {
        start();
        JSONArray campaign = GameUtils.loadCampaign(activity);
        // move_tile_style 1 removes in place; 2 to 15 slide: left, right, to the middle across, up,
        // down, to the middle up and down, then left/right/up/down followed by the second step
        String[] rules = {"", "", "L", "R", "H", "U", "D", "V", "LU", "RU", "RD", "LD", "UL", "UR", "DR", "DL"};
        for (int style = 1; style <= 15; style++) {
            int level = 0;
            while (campaign.getJSONObject(level).getInt("move_tile_style") != style) level++;
            activity.showGamePlayFragment(GameUtils.parseLevelConfig(campaign.getJSONObject(level)));
            idle();
            awaitBoard();
            String rule = rules[style];
            // Style 1 and the L, R and H rules place the pair side by side in a row. The other
            // rules use a vertical pair.
            boolean across = rule.isEmpty() || "LRH".indexOf(rule.charAt(0)) >= 0;
            // an adjacent pair either side of the middle
            int c1 = across ? cols / 2 : 2, r1 = rows / 2;
            int c2 = across ? c1 + 1 : c1, r2 = across ? r1 : r1 + 1;
            // kinds that differ along every row and column, so each shift shows
            for (int c = 1; c <= cols; c++)
                for (int r = 1; r <= rows; r++)
                    cell(c, r).setKind(0, (7 * c + 3 * r) % 40);
            cell(c2, r2).setKind(0, cell(c1, r1).getKind());
            int[][] want = grid();
            // The expected grid: the pair removed, then slid by the style's rule.
            want[c1][r1] = -1;
            want[c2][r2] = -1;
            assertTrue("style " + style, match(c1, r1, c2, r2));
            int[] ends = new int[2];
            if (!rule.isEmpty()) {
                switch (rule.charAt(0)) {
                    // Sliding left leaves the row's last two cells empty. The second step of a
                    // two-letter rule then closes them up.
                    case 'L': pack(want, true, r1, 1, cols); ends = new int[]{cols - 1, cols}; break;
                    case 'R': pack(want, true, r1, cols, 1); ends = new int[]{1, 2}; break;
                    case 'U': pack(want, false, c1, 1, rows); ends = new int[]{rows - 1, rows}; break;
                    case 'D': pack(want, false, c1, rows, 1); ends = new int[]{1, 2}; break;
                    // H packs each half toward the middle: the left half toward cols / 2 and the
                    // right half toward cols / 2 + 1.
                    case 'H': pack(want, true, r1, cols / 2, 1); pack(want, true, r1, cols / 2 + 1, cols); break;
                    case 'V': pack(want, false, c1, rows / 2, 1); pack(want, false, c1, rows / 2 + 1, rows); break;
                }
            }
            if (rule.length() == 2) {
                // the two cells left empty at the line's end close up in the second direction
                for (int end : ends) {
                    switch (rule.charAt(1)) {
                        case 'U': pack(want, false, end, 1, rows); break;
                        case 'D': pack(want, false, end, rows, 1); break;
                        case 'L': pack(want, true, end, 1, cols); break;
                        case 'R': pack(want, true, end, cols, 1); break;
                    }
                }
            }
            // Compares the whole board, so a tile moved anywhere the rule does not move it also
            // fails the test.
            assertArrayEquals("style " + style, want, grid());
        }
    }
}
