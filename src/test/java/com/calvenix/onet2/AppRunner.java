package com.calvenix.onet2;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * What the tests share: the app started as the launcher starts it, and a tap as a player makes it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
    protected ActivityController<ControllerActivity> controller;
    protected ControllerActivity activity;

    /** Each test is a fresh install: the database that an earlier test in this JVM opened is let go. */
    @Before
    public void freshPlayerData() {
        MainApp.playerData = null;
    }

    protected ControllerActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(ControllerActivity.class, launch).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the clock run, so timers and delayed posts fire. */
    protected static void wait(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected void tap(int id) {
        tap(activity.findViewById(id));
    }

    /** A fragment or dialog fragment shown under the given tag, or null. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
