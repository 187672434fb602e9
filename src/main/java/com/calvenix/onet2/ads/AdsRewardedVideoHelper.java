/*
 * Keeps one flag, loaded, which loadAd sets and showAd or destroy clears. The listener, if one is
 * set, hears each change at once on the calling thread. Set the listener before calling loadAd,
 * because onLoaded fires inside loadAd and a listener set later misses it. The Activity passed to
 * the constructor is not kept.
 */
package com.calvenix.onet2.ads;

import android.app.Activity;

/**
 * Stand-in for the rewarded video ad service, which is not part of this build. A load succeeds at
 * once; showing plays no video but reports, through the listener, that the video was watched to
 * the end (onCompleted) and then closed (onAdsLeft), so the reward and its cooldown run.
 */
public class AdsRewardedVideoHelper {

    /**
     * Events of the rewarded video: loaded, failed to load, watched to the end, and closed.
     */
    public interface eventListener {
        void onLoaded();

        void onFail();

        void onCompleted();

        void onAdsLeft();
    }

    /**
     * Null until setEventListener runs, and null again after destroy. Every callback checks it, so
     * events with no listener are dropped.
     */
    private eventListener listener;
    private boolean loaded;

    public AdsRewardedVideoHelper(Activity activity) {
    }

    public void setEventListener(eventListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    /**
     * Returns false when no ad is loaded. Otherwise the ad is used up and the listener hears
     * onCompleted, then onAdsLeft.
     */
    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        // Cleared before the callbacks run, so a listener that calls isAdLoaded or loadAd from
        // onCompleted sees the ad as already used.
        loaded = false;
        if (listener != null) {
            listener.onCompleted();
            listener.onAdsLeft();
        }
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
