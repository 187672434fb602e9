/*
 * Tests that coins, helps, shuffles, theme unlocks, campaign scores, high scores and the ad
 * cooldown are stored in the GameDatabase from MainApp.getPlayerData() and shown by the menu,
 * shop, map, board and dialogs. The UI tests seed the player data before start(), so the first
 * screen already reads the seeded values. They then drive taps and compare both the shown labels
 * and the stored values. The text, row and mapScore helpers find views inside RecyclerView rows,
 * which exist only once laid out. The last two tests call the database readers and writers
 * directly to pin down their defaults and the rule that a write updates an existing row.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.onet2.database.GameDatabase;
import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.win.WinDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Issue 4: what the player earns and spends is kept in GameDatabase and read back by the screens.
 */
public class PlayerDataTest extends AppRunner {

    /**
     * Casts to TextView, so a wrong view fails with ClassCastException. Trimming lets labels with
     * padding spaces compare equal to plain numbers.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString().trim();
    }

    /** The count beside the board's hint button. */
    private String boardHints() {
        // The hint count is child 1 of the btn_helps group, so this depends on the child order in
        // that layout.
        return text(((ViewGroup) activity.findViewById(R.id.btn_helps)).getChildAt(1));
    }

    /** The row at a position of a list, once the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only has holders for rows it has laid out, so the position is scrolled
        // into view and given a short wait first. Without that, findViewHolderForAdapterPosition
        // returns null for an off-screen row.
        list.scrollToPosition(position);
        wait(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the row position in the message instead of a later NullPointerException.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static View row(Dialog dialog, int position) {
        return row((RecyclerView) dialog.findViewById(R.id.recyclerView), position);
    }

    /** The score shown on the map for a level, or null while it is locked. */
    private String mapScore(int level) {
        // Settling before reading lets the map bind, and settling after the scroll lets the row's
        // score visibility be bound. Levels are 1-based, so level 1 is adapter position 0.
        settle();
        View item = row((RecyclerView) activity.findViewById(R.id.recycleMap), level - 1);
        settle();
        return item.findViewById(R.id.layoutScore).getVisibility() == View.VISIBLE
                ? text(item.findViewById(R.id.txtScore)) : null;
    }

    private void playCampaignLevel(int level) {
        // Tapping a map row starts that level; idle lets the board open before the test goes on.
        tap(row((RecyclerView) activity.findViewById(R.id.recycleMap), level - 1));
        idle();
    }

    @Test
    public void helpPackBoughtInShopRaisesBoardHints() {
        // The 1000 coins pay for the pack. Zero helps make the hint button open the shop instead
        // of using a hint.
        MainApp.getPlayerData().setCoin(1000);
        MainApp.getPlayerData().setHelp(0);
        start();
        playEasyChallenge();
        assertEquals("0", boardHints());
        tap(R.id.btn_helps);   // no hint left: the shop opens on its packs
        DialogFragment shop = fragment(ControllerActivity.shopDialogTag);
        Dialog dialog = shop.getDialog();
        tap(row(dialog, 1).findViewById(R.id.btnBuy));   // +3 helps for 300
        // The dialog shows the new balance before it is confirmed: 1000 − 300 = 700.
        assertEquals("700", text(dialog.findViewById(R.id.txtCurrentCoin)));
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(700, MainApp.getPlayerData().getCoin());
        // The board count goes from 0 to 0 + 3 = 3 after the shop closes.
        assertEquals("3", boardHints());
    }

    @Test
    public void tooFewCoinsOpensNotEnoughCoinsAndChangesNothing() {
        // 200 coins are fewer than the 300 that both the help pack and the theme cost. Helps are
        // left at their default of 3.
        MainApp.getPlayerData().setCoin(200);
        start();
        tap(R.id.imbVIP);
        Dialog shop = ((DialogFragment) fragment(ControllerActivity.shopDialogTag)).getDialog();
        tap(shop.findViewById(R.id.tab1));
        tap(row(shop, 1).findViewById(R.id.btnBuy));   // helps for 300
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.need_more_coins), text(prompt.findViewById(R.id.tv_title)));
        tap(((AlertDialog) prompt).getButton(AlertDialog.BUTTON_NEGATIVE));
        tap(shop.findViewById(R.id.tab2));
        tap(row(shop, 1).findViewById(R.id.btnBuy));   // a theme for 300
        // A second shortage builds a new prompt rather than reusing the dismissed one.
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(200, MainApp.getPlayerData().getCoin());
        // Nothing changed: helps stay at the default 3 and theme 1 is still unstored (-1).
        assertEquals(3, MainApp.getPlayerData().getHelp());
        assertEquals(-1, MainApp.getPlayerData().getThemeUnlock(1));
        assertEquals("200", text(shop.findViewById(R.id.txtCurrentCoin)));
    }

    /** The tile as it is drawn on screen. */
    private static Bitmap drawn(View tile) {
        // The tile must already be laid out, because Bitmap.createBitmap throws
        // IllegalArgumentException for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The same tile drawn in a skin. */
    private Bitmap drawnInSkin(DemoBoardView tile, int skin) {
        // Makes a second view of the same size and tile kind in the given skin. It is laid out by
        // hand so that it has a size to draw into.
        DemoBoardView other = new DemoBoardView(activity, tile.getWidth(), tile.getHeight());
        other.setKind(skin, tile.getKind());
        other.layout(0, 0, tile.getWidth(), tile.getHeight());
        return drawn(other);
    }

    /**
     * Native graphics mode is needed so drawing produces real pixels for Bitmap.sameAs to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeBoughtAndSelectedIsTheNextBoardsSkin() {
        // 600 coins minus the 500 theme leaves the 100 checked below.
        MainApp.getPlayerData().setCoin(600);
        start();
        tap(R.id.imbVIP);
        AlertDialog shop = (AlertDialog) ((DialogFragment) fragment(ControllerActivity.shopDialogTag)).getDialog();
        tap(shop.findViewById(R.id.tab2));
        tap(row(shop, 2).findViewById(R.id.btnBuy));   // dinosaurs, theme 2, for 500
        assertEquals("100", text(shop.findViewById(R.id.txtCurrentCoin)));
        // This row view is held from before the list rebinds, so clicking it later tests that a
        // stale row is ignored.
        View defaultTheme = row(shop, 0);
        row(shop, 2).performClick();                  // owned now: this selects it, and the list rebinds
        defaultTheme.performClick();                  // before the list is laid out again: ignored
        idle();
        // Only theme 2 is checked, so the stale click on the default row did not win.
        assertEquals(View.VISIBLE, row(shop, 2).findViewById(R.id.imgChecked).getVisibility());
        tap(shop.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(100, MainApp.getPlayerData().getCoin());
        playEasyChallenge();
        wait(Duration.ofSeconds(2));
        DemoBoardView tile = tiles().get(0);
        Bitmap onBoard = drawn(tile);
        // The board tile must match skin 2 pixel for pixel and differ from skin 0. That shows the
        // selection reached the next board.
        assertTrue(onBoard.sameAs(drawnInSkin(tile, 2)));
        assertFalse(onBoard.sameAs(drawnInSkin(tile, 0)));
    }

    @Test
    public void campaignWinKeepsBestScoreAndRewardsOnce() {
        start();
        tap(R.id.campaign);
        // A fresh map shows level 1 unlocked with score 0 and level 2 locked.
        assertEquals("0", mapScore(1));
        assertEquals(null, mapScore(2));
        playCampaignLevel(1);
        clearBoard();
        WinDialog win = fragment(ControllerActivity.winDialogTag);
        Dialog dialog = win.getDialog();
        // Non-digits are stripped because the final-score label carries text around the number.
        int best = Integer.parseInt(text(dialog.findViewById(R.id.txtFinalScore)).replaceAll("\\D", ""));
        int helps = Integer.parseInt(text(dialog.findViewById(R.id.txtAddHelp)));
        int shuffles = Integer.parseInt(text(dialog.findViewById(R.id.txtAddShuffle)));
        // Coins start at the default 0, so the stored balance equals this label. The second win
        // shows the label is this win's earnings rather than the balance.
        int coins = Integer.parseInt(text(dialog.findViewById(R.id.txtCurrentCoin)));
        assertEquals(3, helps);   // most of the time was left: every reward of the level
        assertEquals(2, shuffles);
        assertTrue(coins > 0);
        assertEquals(best, MainApp.getPlayerData().getScore(1));
        // Helps and shuffles both start at the default 3 and gain the dialog's rewards, for
        // example 3 + 3 = 6 helps.
        assertEquals(3 + helps, MainApp.getPlayerData().getHelp());
        assertEquals(3 + shuffles, MainApp.getPlayerData().getShuffle());
        assertEquals(coins, MainApp.getPlayerData().getCoin());
        activity.recreate();   // as a rotation does: the dialog is made again, and pays nothing more
        idle();
        // recreate replaces the activity object, so the field is refreshed from the controller
        // before any view is looked up.
        activity = controller.get();
        dialog = ((WinDialog) fragment(ControllerActivity.winDialogTag)).getDialog();
        assertEquals(coins, MainApp.getPlayerData().getCoin());
        assertEquals(3 + helps, MainApp.getPlayerData().getHelp());
        tap(dialog.findViewById(R.id.btnClose));   // back to the map
        assertEquals(String.valueOf(best), mapScore(1));
        // The win unlocked level 2, which now shows 0 instead of being locked.
        assertEquals("0", mapScore(2));

        playCampaignLevel(1);   // again, slower
        wait(Duration.ofSeconds(30));
        clearBoard();
        dialog = ((WinDialog) fragment(ControllerActivity.winDialogTag)).getDialog();
        // Thirty seconds slower gives a lower score than the first win.
        assertTrue(Integer.parseInt(text(dialog.findViewById(R.id.txtFinalScore)).replaceAll("\\D", "")) < best);
        assertEquals("0", text(dialog.findViewById(R.id.txtAddHelp)));
        assertEquals("0", text(dialog.findViewById(R.id.txtAddShuffle)));
        int coins2 = Integer.parseInt(text(dialog.findViewById(R.id.txtCurrentCoin)));
        // The stored best stays at the first score. The database itself overwrites a score, as the
        // writer test shows, so keeping the best is done on the win path.
        assertEquals(best, MainApp.getPlayerData().getScore(1));
        assertEquals(3 + helps, MainApp.getPlayerData().getHelp());
        assertEquals(3 + shuffles, MainApp.getPlayerData().getShuffle());
        // Coins still accumulate on a weaker win, while item rewards stay at 0.
        assertEquals(coins + coins2, MainApp.getPlayerData().getCoin());
        tap(dialog.findViewById(R.id.btnClose));
        assertEquals(String.valueOf(best), mapScore(1));
    }

    @Test
    public void newHighScoreAtGameOverShowsInHighScoreDialog() {
        start();
        playEasyChallenge();
        // Removing one pair gives a nonzero score, so game over counts it as a new high score.
        assertTrue(removeOnePair());
        String score = text(activity.findViewById(R.id.txt_score));
        wait(Duration.ofSeconds(301));   // the easy board's 300 seconds run out
        AlertDialog over = (AlertDialog) ((DialogFragment) fragment(ControllerActivity.gameOverDialogTag)).getDialog();
        // The game-over label is the new_high_score string formatted with the board's score.
        assertEquals(activity.getString(R.string.new_high_score, Integer.parseInt(score)),
                text(over.findViewById(R.id.txtScore)));
        tap(over.getButton(AlertDialog.BUTTON_NEGATIVE));   // exit to the menu
        tap(R.id.imbHighScore);
        Dialog scores = ((DialogFragment) fragment(ControllerActivity.highScoreDialogTag)).getDialog();
        assertEquals(score, text(scores.findViewById(R.id.txtChallengeEasyScore)));
        // Only the easy challenge was played; medium keeps the default 0.
        assertEquals("0", text(scores.findViewById(R.id.txtChallengeMediumScore)));
    }

    @Test
    public void watchedAdAdds50CoinsAndMenuShowsCooldown() {
        // Starting from 30 coins, the ad's 50 gives 80.
        MainApp.getPlayerData().setCoin(30);
        start();
        assertEquals(activity.getString(R.string.free), text(activity.findViewById(R.id.txtWatchAds)));
        tap(R.id.layoutWatchAds);
        Dialog ad = ShadowDialog.getLatestDialog();
        tap(ad.findViewById(R.id.btnWatchVideo));
        // Watching closes the ad dialog at once and pays immediately.
        assertFalse(ad.isShowing());
        assertEquals(80, MainApp.getPlayerData().getCoin());
        assertEquals("80", text(activity.findViewById(R.id.txtCurrentCoin)));
        wait(Duration.ofSeconds(2));
        // Two seconds into the cooldown the label reads 1:59:58. The pattern accepts any 1:59:5x,
        // so small timing drift still passes.
        assertTrue(text(activity.findViewById(R.id.txtWatchAds)).matches("1:59:5\\d"));
        assertFalse(activity.findViewById(R.id.layoutWatchAds).isEnabled());
        tap(R.id.layoutWatchAds);   // cooling down: no second reward
        // The latest dialog is still the first ad dialog, so the disabled row opened nothing.
        assertSame(ad, ShadowDialog.getLatestDialog());
        assertEquals(80, MainApp.getPlayerData().getCoin());
    }

    /** Readers give their defaults while nothing (or only another column) is stored. */
    @Test
    public void missingRowsAndColumnsGiveDefaults() {
        // Runs on a fresh database, so every reader falls back to its default. Score -1 marks an
        // unplayed level and theme unlock -1 marks a theme never stored.
        GameDatabase db = MainApp.getPlayerData();
        assertEquals(0, db.getCoin());
        assertEquals(3, db.getHelp());
        assertEquals(3, db.getShuffle());
        assertEquals(0, db.getSelectedTheme());
        assertEquals(0L, db.getWatchAdsTime());
        assertFalse(db.hasStartTime());
        assertEquals(-1, db.getScore(1));
        assertEquals(0, db.getCampaignItem(1, 1));
        assertEquals(-1, db.getThemeUnlock(1));
        assertEquals(0, db.getHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_EASY));
        assertEquals(null, db.loadGame(LevelData.TYPE_CHALLENGE, LevelData.STAGE_EASY));
        assertEquals(1, db.getMaxLevel());
        // the settings row exists now, its other columns are still empty
        db.setCoin(5);
        // After setCoin creates the row, the other readers must still treat its null columns as
        // defaults.
        assertEquals(5, db.getCoin());
        assertEquals(3, db.getHelp());
        assertEquals(3, db.getShuffle());
        assertEquals(0, db.getSelectedTheme());
        assertFalse(db.hasStartTime());
    }

    /** Writers update the row that is there and insert only when none matched. */
    @Test
    public void writersUpdateOrInsertAndLastModeIsTheLatestChallenge() {
        GameDatabase db = MainApp.getPlayerData();
        // Setting the coins twice leaves 20, not a second row, so readers see the latest write.
        db.setCoin(10);
        db.setHelp(7);
        db.setSelectedTheme(4);
        db.setStartTime(1234L);
        db.setCoin(20);
        assertEquals(20, db.getCoin());
        assertEquals(7, db.getHelp());
        assertEquals(4, db.getSelectedTheme());
        assertTrue(db.hasStartTime());
        db.saveCampaignScore(1, 50);
        db.saveCampaignScore(1, 40);
        db.saveCampaignScore(2, 5);
        // A lower campaign score overwrites a higher one here (50 then 40 gives 40). The total is
        // 40 + 5 = 45, and a score on level 2 makes it the max level.
        assertEquals(40, db.getScore(1));
        assertEquals(45, db.getTotalScore());
        assertEquals(2, db.getMaxLevel());
        db.saveCampaign(1, 1, 2);
        db.saveCampaign(1, 0, 1);
        // Campaign items are keyed by level and index, and writing them leaves the level's score
        // at 40.
        assertEquals(2, db.getCampaignItem(1, 1));
        assertEquals(1, db.getCampaignItem(1, 0));
        assertEquals(40, db.getScore(1));
        db.setThemeUnlock(3, true);
        db.setThemeUnlock(3, false);
        // Locking after unlocking stores 0, which readers tell apart from the unstored -1.
        assertEquals(0, db.getThemeUnlock(3));
        db.saveHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_HARD, 300);
        db.saveHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_HARD, 200);
        // High scores also overwrite: 300 then 200 leaves 200.
        assertEquals(200, db.getHighScore(LevelData.TYPE_CHALLENGE, LevelData.STAGE_HARD));

        // the last played mode: no challenge saved gives normal; then the latest of the three
        assertEquals(LevelData.STAGE_MEDIUM, db.getLastPlayedMode());
        save(db, LevelData.STAGE_EASY, 11);
        assertEquals(LevelData.STAGE_EASY, db.getLastPlayedMode());
        save(db, LevelData.STAGE_HARD, 12);
        assertEquals(LevelData.STAGE_HARD, db.getLastPlayedMode());
        // Reuses easy's row, so loadGame returns the newer score 13 and easy becomes the latest
        // again.
        save(db, LevelData.STAGE_EASY, 13);   // saved again: its row is updated, not doubled
        assertEquals(LevelData.STAGE_EASY, db.getLastPlayedMode());
        assertEquals(13, db.loadGame(LevelData.TYPE_CHALLENGE, LevelData.STAGE_EASY).gameScore);
        LevelData campaign = new LevelData(LevelData.TYPE_CAMPAIGN, 0);
        // The wait makes the campaign save the newest by time. Last mode still reads easy, so
        // campaign saves are not counted.
        wait(Duration.ofSeconds(1));
        db.saveGame(campaign);                   // a campaign save is not a challenge mode
        assertEquals(LevelData.STAGE_EASY, db.getLastPlayedMode());
    }

    /** Saves a challenge game of a difficulty a second after the last save. */
    private static void save(GameDatabase db, int stage, int score) {
        // A one-second gap gives each save a later time than the one before, so the latest one can
        // be told apart.
        wait(Duration.ofSeconds(1));
        LevelData data = new LevelData(LevelData.TYPE_CHALLENGE, stage);
        data.gameScore = score;
        db.saveGame(data);
    }
}
