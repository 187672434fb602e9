/*
 * Plays real games through AppRunner and checks the options, win and game-over dialogs: their
 * views, the intents they send and the player data they change. Each dialog is reached the way a
 * player reaches it: options from the board's button, win after clearBoard, and game over by
 * letting the clock run out. Numbers are read from texts with number, so the labels around them do
 * not matter. Scores are checked against 20 points a pair plus a time bonus equal to the seconds
 * left.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Jobs 6, 8, 9 and 14: the pause (options) dialog, the win dialog and the game-over dialog.
 */
public class GameDialogsTest extends AppRunner {

    private Dialog dialog(String tag) {
        DialogFragment shown = fragment(tag);
        // Fails with the tag as its message when nothing is shown under that tag, rather than with
        // a NullPointerException on getDialog.
        assertNotNull(tag, shown);
        return shown.getDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString().trim();
    }

    /** The number in a text, whatever words stand around it. */
    private static int number(View view) {
        // Strips every non-digit before parsing, so Score: 480 gives 480. A minus sign is lost,
        // two numbers in one text are merged into one, and a text with no digits throws
        // NumberFormatException.
        return Integer.parseInt(text(view).replaceAll("\\D", ""));
    }

    private IntentForResult sent() {
        // Robolectric records started activities instead of launching them. Each call takes the
        // next recorded one, so the checks must follow the order in which the taps sent them.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void optionsButtonsSendTheirIntentsToggleSoundAndRestartDealsANewBoard() {
        start();
        playEasyChallenge();
        assertTrue(removeOnePair());
        // One removed pair is worth 20 points.
        assertEquals(20, number(activity.findViewById(R.id.txt_score)));
        tap(R.id.btn_options);
        Dialog options = dialog(ControllerActivity.optionDialogTag);

        tap(options.findViewById(R.id.btnHowToPlay));
        IntentForResult howTo = sent();
        assertEquals(Intent.ACTION_VIEW, howTo.intent.getAction());
        // Checked with startsWith rather than equals, so the sent address may carry more after the
        // link.
        assertTrue(howTo.intent.getDataString().startsWith(activity.getString(R.string.link_how_to_play)));

        // rate opens the store page, when a store app is there
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calvenix.onet2"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a resolver for the market intent lets the rate button find a store app. The
        // test then expects request code 33 and the same data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        tap(options.findViewById(R.id.imbRate));
        IntentForResult rate = sent();
        assertEquals(33, rate.requestCode);
        assertEquals(market.getData(), rate.intent.getData());

        // job 14: share sends the store link
        tap(options.findViewById(R.id.imbShare));
        Intent chooser = sent().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.calvenix.onet2",
                share.getStringExtra(Intent.EXTRA_TEXT));

        View sound = options.findViewById(R.id.imbSound);
        // Sound is on in a fresh install, and the button's selected state mirrors it.
        assertTrue(sound.isSelected());
        tap(sound);
        assertFalse(sound.isSelected());
        assertFalse(activity.isSoundState());

        tap(options.findViewById(R.id.btnReplay));
        // Replay asks for confirmation first. The positive button of the latest AlertDialog
        // confirms it.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertNull(fragment(ControllerActivity.optionDialogTag));
        // An easy challenge board is 6 by 8, so a fresh deal has 48 tiles. The 298 bound allows a
        // few clock ticks of the 300 seconds before the read.
        assertEquals(48, tiles().size());
        assertEquals(0, number(activity.findViewById(R.id.txt_score)));
        assertTrue(secondsLeft() >= 298);
    }

    @Test
    public void winShowsTheTimeBonusInTheScoreExitsAndReplaysTheLevel() {
        start();
        playEasyChallenge();
        clearBoard();
        Dialog win = dialog(ControllerActivity.winDialogTag);
        int left = secondsLeft();
        // Clearing takes far less than the 300 seconds, so more than 250 should remain.
        assertTrue(left > 250);
        assertEquals(left, number(win.findViewById(R.id.txtBonus)));
        int score = number(win.findViewById(R.id.txtScore));
        // 24 pairs at 20 points each, from the easy board's 48 tiles.
        assertEquals(24 * 20, score);
        // Final score is the score plus the bonus: 480 plus 290 seconds left gives 770.
        assertEquals(score + left, number(win.findViewById(R.id.txtFinalScore)));
        tap(win.findViewById(R.id.btnClose));   // a challenge goes back to the menu
        assertNull(fragment(ControllerActivity.winDialogTag));
        // Closing a challenge win shows the menu again, with its Challenge button.
        assertTrue(activity.findViewById(R.id.challenge).isShown());

        playFirstCampaignLevel();
        clearBoard();
        win = dialog(ControllerActivity.winDialogTag);
        int best = number(win.findViewById(R.id.txtFinalScore));
        // Campaign level 1 has 24 tiles, which is 12 pairs, so the result is 240 plus the seconds
        // left. The same value is saved as level 1's best score.
        assertEquals(12 * 20 + secondsLeft(), best);
        assertEquals(best, MainApp.getPlayerData().getScore(1));
        tap(win.findViewById(R.id.btnRestart));
        settle();
        assertNull(fragment(ControllerActivity.winDialogTag));
        assertEquals(24, tiles().size());   // level 1 again: 4 by 6, its full 108 seconds
        assertEquals(0, number(activity.findViewById(R.id.txt_score)));
        assertTrue(secondsLeft() >= 106);
    }

    @Test
    public void lastCampaignLevelWonHasNoNextAndCloseGoesToTheMap() throws Exception {
        // One shuffle is given before start, so the shuffle button deals a new board instead of
        // opening the shop.
        MainApp.getPlayerData().setShuffle(1);
        start();
        JSONArray campaign = GameUtils.loadCampaign(activity);
        // Opens the campaign's last level directly, skipping the map and its locks.
        activity.showGamePlayFragment(GameUtils.parseLevelConfig(campaign.getJSONObject(campaign.length() - 1)));
        wait(Duration.ofSeconds(3));   // every tile of the 10 by 16 board shown
        for (DemoBoardView tile : tiles()) {
            tile.setKind(0, 3);   // one kind, so that the large board clears in time
        }
        tap(R.id.btn_shuffle);   // deals the one kind again, as the board keeps it
        clearBoard();
        Dialog win = dialog(ControllerActivity.winDialogTag);
        // The last level has no next level, so its Next button is gone.
        assertEquals(View.GONE, win.findViewById(R.id.btnNext).getVisibility());
        tap(win.findViewById(R.id.btnClose));
        settle();
        assertNull(fragment(ControllerActivity.winDialogTag));
        // Close on a campaign win leads to the map, while on a challenge win it leads to the menu.
        assertTrue(activity.findViewById(R.id.recycleMap).isShown());
    }

    @Test
    public void continueTakesCoinsAndGivesTimeThenCostsDoubleAndReplayDealsTheLevelAgain() {
        // 250 coins pay for the first continue at 100 and leave 150, which is short of the doubled
        // price of 200.
        MainApp.getPlayerData().setCoin(250);
        start();
        playEasyChallenge();
        clearBoard();
        // Next after an easy challenge deals level 2, and the replay further down checks the same
        // 48 tiles and full clock.
        tap(dialog(ControllerActivity.winDialogTag).findViewById(R.id.btnNext));
        settle();
        // 301 seconds runs past the 300-second limit even though settle has already used part of
        // the first second.
        wait(Duration.ofSeconds(301));   // level 2 runs out of time
        Dialog over = dialog(ControllerActivity.gameOverDialogTag);
        assertEquals(100, number(over.findViewById(R.id.txtOneGem)));
        tap(over.findViewById(R.id.btnContinueGem));
        assertNull(fragment(ControllerActivity.gameOverDialogTag));
        assertEquals(150, MainApp.getPlayerData().getCoin());
        // A continue gives 30 seconds, and the range allows for one tick.
        assertTrue(secondsLeft() >= 29 && secondsLeft() <= 30);
        controller.pause().resume();   // leaving the app keeps the continues bought
        settle();

        wait(Duration.ofSeconds(31));
        over = dialog(ControllerActivity.gameOverDialogTag);
        assertEquals(200, number(over.findViewById(R.id.txtOneGem)));
        tap(over.findViewById(R.id.btnContinueGem));   // 150 coins are too few: the shop opens
        DialogFragment shop = fragment(ControllerActivity.shopDialogTag);
        assertNotNull(shop);
        assertEquals(150, MainApp.getPlayerData().getCoin());
        // The shop's positive button closes the shop. The game-over dialog object is then reused
        // for the next tap.
        tap(((AlertDialog) shop.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        tap(over.findViewById(R.id.btnReplayLevel));
        settle();
        assertNull(fragment(ControllerActivity.gameOverDialogTag));
        assertEquals(48, tiles().size());
        // Replay keeps level 2 rather than going back to level 1.
        assertEquals(2, number(activity.findViewById(R.id.txt_level)));
        assertTrue(secondsLeft() >= 298);
    }
}
