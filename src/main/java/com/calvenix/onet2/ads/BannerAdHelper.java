/*
 * Keeps only the container view and hides it on loadAd. Destroy drops the reference, and loadAd
 * then does nothing.
 */
package com.calvenix.onet2.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the banner ad service, which is not part of this build. No banner is loaded or
 * shown: the ad container is hidden, so the banner takes no room, and its height is 0.
 */
public class BannerAdHelper {

    private View adContainer;

    public BannerAdHelper(Activity activity, View adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Hides the ad container; there is nothing to load.
     */
    public void loadAd() {
        // A null container, or one dropped by destroy, is skipped.
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The room the banner takes on screen, in pixels: none.
     */
    public int getAdHeight() {
        return 0;
    }

    public void destroy() {
        adContainer = null;
    }
}
