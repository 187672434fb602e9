/*
 * An Application that saves itself in a static field when constructed and lazily creates one
 * shared GameDatabase. It wraps the base context through LocaleHelper before installing multidex.
 */
package com.calvenix.onet2;

import android.content.Context;

import com.calvenix.onet2.database.GameDatabase;

public class MainApp extends androidx.multidex.MultiDexApplication {
    static GameDatabase playerData;
    private static MainApp instance;

    public MainApp() {
        instance = this;
    }

    public static GameDatabase getPlayerData() {
        // Created on first use with the application instance, which is set as soon as the
        // Application constructor has run.
        if (playerData == null) {
            playerData = new GameDatabase(MainApp.getInstance());
        }
        return playerData;
    }

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));

        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
