/*
 * Launches ControllerActivity through an ActivityController and drives the paused main looper by
 * hand. The helpers act through the views as a player does. Call start before any helper that uses
 * activity, because activity and controller stay null until then. Board tiles are found by walking
 * the window's view tree for DemoBoardView instances that are still on (getCheckOn). clearBoard
 * builds on removeOnePair, which builds on tiles, so every board helper sees only tiles still in
 * play.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the app started as the launcher starts it, and a tap as a player makes it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
    protected ActivityController<ControllerActivity> controller;
    protected ControllerActivity activity;

    /**
     * Each test is a fresh install: the database that an earlier test in this JVM opened is let go.
     * Background tasks (the map's levels, the shop's themes) run at once, their results on the next idle.
     */
    @Before
    public void freshPlayerData() {
        MainApp.playerData = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected ControllerActivity start() {
        // A launcher intent, so the activity sees the same action and category as when it is
        // opened from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, post-create, resume and visible, so the activity is fully
        // shown when the call returns.
        controller = Robolectric.buildActivity(ControllerActivity.class, launch).setup();
        activity = controller.get();
        // Runs whatever onCreate and onResume posted, before any test reads the views.
        idle();
        return activity;
    }

    /** Leaves the app and opens it again, with the same app data. */
    protected void relaunch() {
        // The activity is finished before the controller's lifecycle calls, so it goes down as a
        // finished activity, the way it does when the app is closed.
        activity.finish();
        controller.pause().stop().destroy();
        // A new controller and activity replace the old ones. MainApp.playerData is not reset
        // here, which is how the app data carries over.
        start();
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the clock run, so timers and delayed posts fire. */
    protected static void wait(Duration duration) {
        // Moves the paused looper's clock forward by the duration and runs every message due by
        // then, in time order.
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static void tap(View view) {
        // performClick calls the click listener directly, without touch events, so the tap does
        // not depend on where the view sits on screen.
        view.performClick();
        idle();
    }

    protected void tap(int id) {
        // Searches only the activity's window. A view that lives only in a dialog's window comes
        // back null here, so dialog buttons go through tap(View).
        tap(activity.findViewById(id));
    }

    /** A fragment or dialog fragment shown under the given tag, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(String tag) {
        // The cast is unchecked: asking for the wrong type fails with a ClassCastException at the
        // caller's assignment, not here.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Seconds on the board's clock (mm:ss). */
    protected int secondsLeft() {
        // Splits the clock text on the colon. For 04:58 this gives 4 * 60 + 58 = 298. Text with no
        // colon throws ArrayIndexOutOfBoundsException.
        String[] clock = ((TextView) activity.findViewById(R.id.txt_live)).getText().toString().trim().split(":");
        return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
    }

    /** Runs what background tasks posted, and lets the dealt tiles show. */
    protected static void settle() {
        // Half a second of looper time. Callers use it after any step that deals a board or loads
        // a list.
        wait(Duration.ofMillis(500));
    }

    /** The menu's Challenge button (from a running game, the same call), easy, Play. */
    protected void playEasyChallenge() {
        // When the Challenge view is not in the window, as during a game, the activity's handler
        // is called directly instead.
        View challenge = activity.findViewById(R.id.challenge);
        if (challenge != null) {
            tap(challenge);
        } else {
            activity.onChallengeClick();
            idle();
        }
        // Takes the most recently shown dialog as the difficulty chooser. If another dialog opened
        // in between, that one would be taken instead.
        Dialog choose = ShadowDialog.getLatestDialog();
        tap(choose.findViewById(R.id.rdEasyMode));
        tap(choose.findViewById(R.id.btnPlay));
        settle();
    }

    /** Campaign, then the map's first level. */
    protected void playFirstCampaignLevel() {
        tap(R.id.campaign);
        settle();   // the map loads its levels in the background
        RecyclerView map = activity.findViewById(R.id.recycleMap);
        // Measured and laid out by hand at 1000 by 4000 pixels so that the RecyclerView binds its
        // first rows. Without this, findViewHolderForAdapterPosition(0) may return null and the
        // tap throws.
        map.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 1000, 4000);
        tap(map.findViewHolderForAdapterPosition(0).itemView);
        settle();
    }

    /** The tiles still on the board. */
    protected List<DemoBoardView> tiles() {
        List<DemoBoardView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<DemoBoardView> found) {
        // A collected tile is not searched further. Every other group is walked depth first, so
        // the list follows the order of the view tree.
        if (view instanceof DemoBoardView && ((DemoBoardView) view).getCheckOn()) {
            found.add((DemoBoardView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps pairs of one kind, as a player tries them, until one pair is removed. */
    protected boolean removeOnePair() {
        // A snapshot of the board taken before any tap. Its size is compared after each try to see
        // whether a pair was removed.
        List<DemoBoardView> left = tiles();
        for (DemoBoardView a : left) {
            for (DemoBoardView b : left) {
                // Tries every ordered pair of the same kind, so each pair is tried at most twice
                // and a tile is never paired with itself.
                if (a == b || a.getKind() != b.getKind()) {
                    continue;
                }
                tap(a);
                tap(b);
                // 200 ms of looper time lets delayed posts run before the tiles are counted again.
                wait(Duration.ofMillis(200));
                if (tiles().size() < left.size()) {
                    return true;
                }
                tap(b);   // no path: b is selected now, tap it again to drop it
            }
        }
        // False means that no same-kind pair left on the board has a path.
        return false;
    }

    /** Clears the board pair by pair; the game then opens its win dialog. */
    protected void clearBoard() {
        // Each round removes at least one pair or the assertion fails, so the loop ends within
        // half the starting tile count in rounds.
        while (!tiles().isEmpty()) {
            assertTrue("no pair left to remove", removeOnePair());
        }
        // Callers rely on this extra second of looper time to find the win dialog already shown.
        wait(Duration.ofSeconds(1));
    }
}
