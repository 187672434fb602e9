/*
 * Builds one PromoApp in the constructor from the app's string and drawable resources. Every
 * pickRandomApp call hands back that same instance.
 */
package com.calvenix.onet2.ads;

import android.app.Activity;

import com.calvenix.onet2.R;

/**
 * Stand-in for the cross-promotion service, which is not part of this build. It offers one app,
 * with placeholder art for its icon and its promotion image.
 */
public class PromoAppHelper {

    /**
     * An app to promote: its name, its store package, and the drawables of its icon and image.
     */
    public static class PromoApp {
        /**
         * The fields are final and set only in the constructor, so a PromoApp cannot change after
         * it is built.
         */
        public final String name;
        public final String packageName;
        public final int iconResId;
        public final int imageResId;

        public PromoApp(String name, String packageName, int iconResId, int imageResId) {
            this.name = name;
            this.packageName = packageName;
            this.iconResId = iconResId;
            this.imageResId = imageResId;
        }
    }

    private final PromoApp promoApp;

    public PromoAppHelper(Activity activity) {
        // The name is read through the activity when the helper is built, so it follows the locale
        // in force at that moment.
        promoApp = new PromoApp(activity.getString(R.string.promo_app_name),
                "com.calvenix.promo.sample", R.drawable.promo_icon, R.drawable.promo_image);
    }

    /**
     * There is one app to pick from, so it is always that one.
     */
    public PromoApp pickRandomApp() {
        return promoApp;
    }
}
