/*
 * Tests the rate prompt, the promo dialog, the game-over share and pausing. The rate prompt is
 * checked two ways: by real relaunches, and by writing the open counter in Analytics and calling
 * activity.loadRate directly, which gives its full schedule. rateDialog finds the prompt among all
 * shown dialogs by its positive button's text, since the win dialog is showing at the same time.
 * The rate-us flow registers a store activity for the market link and sends back a result after
 * either a short or a long absence. The share test checks the written PNG file and the chooser
 * intent that wraps a FileProvider content URI.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 9, 14 and 15: the rate prompt, the promo dialog, the game-over share, and the pause when
 * the player leaves the app or the screen turns off.
 */
public class PromptsTest extends AppRunner {

    /**
     * Returns the showing AlertDialog whose positive button reads rate_us, or null if there is
     * none.
     */
    private AlertDialog rateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                TextView positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                if (positive != null && activity.getString(R.string.rate_us).contentEquals(positive.getText())) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    @Test
    public void ratePromptShowsOnTheThirdOpenAndDecliningStartsTheCountAgain() throws Exception {
        start();
        // Only the relaunch below counts as the second open.
        activity.recreate();   // as a language change does: not an open
        idle();
        activity = controller.get();
        relaunch();
        playFirstCampaignLevel();
        clearBoard();
        assertNotNull(fragment(ControllerActivity.winDialogTag));
        assertNull("not on the second open", rateDialog());

        relaunch();
        playFirstCampaignLevel();
        clearBoard();
        AlertDialog rate = rateDialog();
        assertNotNull("on the third open", rate);
        // Declining resets the open count to 0.
        tap(rate.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(rate.isShowing());

        // Counted again from 0: two more opens are the second, not the fifth.
        relaunch();
        relaunch();
        playFirstCampaignLevel();
        clearBoard();
        assertNotNull(fragment(ControllerActivity.winDialogTag));
        assertNull(rateDialog());
    }

    /** The win dialog's rate call on the given open count; returns whether the prompt showed. */
    private boolean rateOnOpen(Analytics analytics, long open) {
        // Writes the open count under the key loadRate reads, so any count can be tried without
        // relaunching.
        analytics.putLong("open_main_activity", open);
        activity.loadRate();
        idle();
        AlertDialog rate = rateDialog();
        if (rate != null) {
            // Dismissed so the next call's search cannot find this prompt again.
            rate.dismiss();
        }
        return rate != null;
    }

    @Test
    public void rateScheduleAndTheRatedState() throws InterruptedException {
        start();
        Analytics analytics = new Analytics(activity);
        List<Long> shown = new ArrayList<>();
        for (long open = 1; open <= 25; open++) {
            if (rateOnOpen(analytics, open)) {
                shown.add(open);
            }
        }
        // These are the exact opens between 1 and 25 on which the prompt appears.
        assertEquals(Arrays.asList(3L, 5L, 7L, 9L, 12L, 13L, 15L, 17L, 21L, 24L), shown);

        // Rate us opens the store under request 33; back within 3 s only asks again later.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Gives the package manager an activity for the market link, so the store intent resolves.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        // After 0 ms the prompt only comes back later. After 3100 ms, which is over 3 s, the
        // player counts as having rated.
        for (int away : new int[]{0, 3100}) {
            analytics.putLong("open_main_activity", 3);
            activity.loadRate();
            idle();
            tap(rateDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            // Reading the intent consumes it, so each round sees its own request.
            ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(33, sent.requestCode);
            assertEquals(market.getData(), sent.intent.getData());
            Thread.sleep(away);   // the check reads the wall clock
            // The result code is always CANCELED; only the time away decides the outcome.
            shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
            idle();
        }
        // The rated state is confirmed by a toast with the rate_us text.
        assertEquals(activity.getString(R.string.rate_us), ShadowToast.getTextOfLatestToast());
        assertFalse("rated: never asked again", rateOnOpen(analytics, 3));
    }

    @Test
    public void promoButtonSendsTheStoreIntentForItsApp() {
        start();
        tap(R.id.layoutPromote);
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(promo.getButton(AlertDialog.BUTTON_POSITIVE));

        assertFalse(promo.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected package is taken from the same helper the promo dialog uses.
        assertEquals(Uri.parse("market://details?id=" + activity.promoAppHelper.pickRandomApp().packageName),
                store.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gameOverShareWritesAPngAndGrantsReadAccessToIt() throws Exception {
        start();
        playEasyChallenge();
        clearBoard();
        DialogFragment win = fragment(ControllerActivity.winDialogTag);
        tap(win.getDialog().findViewById(R.id.btnNext));
        settle();
        // Level 2 is then left to run out, which opens the game-over dialog with its share button.
        wait(Duration.ofSeconds(301));   // level 2 runs out of time
        DialogFragment gameOver = fragment(ControllerActivity.gameOverDialogTag);
        assertNotNull(gameOver);
        tap(gameOver.getDialog().findViewById(R.id.btnShare));

        // Sharing writes the image to this path under the cache directory.
        File png = new File(activity.getCacheDir(), "images/OnetX2.png");
        assertTrue(png.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The receiving app gets read permission through this flag on the URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // The URI is also set as the intent's data, not just the stream extra.
        assertEquals(uri, share.getData());
        assertEquals("image/png", activity.getContentResolver().getType(uri));
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        // These are the first four bytes of the PNG file signature, so the file really is a PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    /** Whether the board's clock moves over the next seconds. */
    private boolean clockRuns() {
        // The board clock is running if its label changes within three seconds.
        TextView time = activity.findViewById(R.id.txt_live);
        String before = time.getText().toString();
        wait(Duration.ofSeconds(3));
        return !before.equals(time.getText().toString());
    }

    @Test
    public void leavingTheAppOrScreenOffPausesARunningGame() throws Exception {
        start();
        playFirstCampaignLevel();
        assertTrue(clockRuns());
        // Pausing through the controller stands for the player leaving the app.
        controller.pause();
        assertFalse("left: paused", clockRuns());
        controller.resume();
        // Settling after resume gives the board time to restart its clock before it is measured.
        settle();
        assertTrue("back: runs again", clockRuns());

        // The screen-off broadcast alone must pause the game, without an activity pause.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse("screen off: paused", clockRuns());
    }
}
