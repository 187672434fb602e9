/*
 * Tracks one loaded flag: load sets it, and show and destroy clear it. So isLoaded is true only
 * between a load and the next show or destroy.
 */
package com.calvenix.onet2.ads;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service, which is not part of this build. Loading succeeds at
 * once and showing displays nothing.
 */
public class InterstitialAdHelper {

    private boolean loaded;

    public InterstitialAdHelper(Activity activity) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
    }

    /**
     * Shows nothing; the ad counts as used, so the next menu loads another.
     */
    public void show() {
        loaded = false;
    }

    public void destroy() {
        loaded = false;
    }
}
