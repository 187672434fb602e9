package com.calvenix.onet2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.calvenix.onet2.about.AboutDialogFactory;
import com.calvenix.onet2.about.OpenLicenseDialogFragment;
import com.calvenix.onet2.about.iAboutClick;
import com.calvenix.onet2.ads.AdsRewardedVideoHelper;
import com.calvenix.onet2.ads.InterstitialAdHelper;
import com.calvenix.onet2.ads.PromoAppHelper;
import com.calvenix.onet2.database.LevelData;
import com.calvenix.onet2.map.MapFragment;
import com.calvenix.onet2.map.MapItem;
import com.calvenix.onet2.shop.ShopDialog;
import com.calvenix.onet2.win.WinDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;

/**
 * This activity is the controller of the game play's states
*/
public class ControllerActivity extends AppCompatActivity
        implements OptionsDialog.OnOptionsDialogListener, iCommonMenuClick,
        GamePlayFragment.iPLayingListener,
        MenuFragment.MenuFragmentClick, MapFragment.iPLayingListener, WinDialog.OnWinDialogListener, HighScoreFragment.iGoogleGameAPI, iSettingsClick, ShopDialog.onShopDialogListener, GameOverDialog.OnGameOverDialogListener, iAboutClick {

    private static final String TAG = "ControllerActivity";

    //The fragments stored in ControllerActivity
    private MenuFragment menuFragment;
    private MapFragment mapFragment;
    private GamePlayFragment gamePlayFragment;
    private GameOverDialog gameOverDialog;
    private WinDialog winDialog;
    private OptionsDialog optionsDialog;
    private HighScoreFragment highScoreFragment;
    private OpenLicenseDialogFragment openLicenseDialog;
    private ShopDialog shopDialog;
    private Dialog rateDialog;

    public static String winDialogTag = "WinDialogTag";
    public static String shopDialogTag = "ShopDialog";
    public static String gameOverDialogTag = "GameOverDialog";
    public static String optionDialogTag = "OptionDialog";
    public static String highScoreDialogTag = "HighScoreDialog";
    public static String openLicenseDialogTag = "OpenLicenseDialog";

    public static SoundManager soundManager;
    public PromoAppHelper promoAppHelper;

    public InterstitialAdHelper interstitialAd;
    public AdsRewardedVideoHelper rewardedVideoHelper;
    private SharedPreferences sharedPreferences;
    private Context context;
    private Analytics analytics;

    private GoogleSignInClient googleSignInClient = null;
    private GoogleSignInAccount googleAccount = null;

    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which is two hours. The product fits in int range before
     * it is widened to long.
     */
    public static long intervalMillis = (1000 * 60 * 60 * 2); // 2 hours

    /**
     * Shows the rate prompt only on certain open counts of "open_main_activity". Once "rate_app"
     * is true, it never shows again.
     */
    @Override
    public void loadRate() {

        if (analytics.getBoolean("rate_app")) {
            return;
        }

        long openAppNumTimes = analytics.getCount("open_main_activity");

        // The prompt fires on opens 3, 5, 7, 9, 12, 13, 15 and 17, and then on every multiple of 3
        // above 19 (21, 24, 27 and so on). Declining resets the count to 0, so the schedule starts
        // again from the top.
        if (analytics != null && !analytics.getBoolean("rate_app") &&
                (openAppNumTimes == 3 || openAppNumTimes == 5 ||
                        openAppNumTimes == 7 || openAppNumTimes == 9 || openAppNumTimes ==
                        12 || openAppNumTimes ==
                        13 || openAppNumTimes == 15 || openAppNumTimes ==
                        17 || (openAppNumTimes > 19 && openAppNumTimes %
                        3 == 0))) {
            rateDialog =
                    Dialogs.createRateDialog(this, new Dialogs.iDialogsCommonClick() {
                                @Override
                                public void positiveClick() {
                                    try {
                                        Intent intent =
                                                new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(
                                                "market://details?id=" +
                                                        getPackageName()));
                                        // Starting the store intent only when some activity
                                        // resolves it avoids ActivityNotFoundException on devices
                                        // without a store app. The press time is recorded only in
                                        // that case.
                                        if (getPackageManager().queryIntentActivities(intent,
                                                PackageManager.MATCH_DEFAULT_ONLY)
                                                .size() >= 1) {
                                            // The result comes back under request code 33, where
                                            // the time since "time_press_rate" decides whether the
                                            // app counts as rated.
                                            startActivityForResult(intent, 33);

                                            analytics
                                                    .putLong("time_press_rate",
                                                            System.currentTimeMillis());
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Resetting the open counter, rather than setting "rate_app",
                                // means the user is asked again as the count climbs back through
                                // the schedule.
                                @Override
                                public void negativeClick() {
                                    // not rate this time
                                    analytics.putLong("open_main_activity", 0L);
                                }
                            });

            rateDialog.show();

        }

    }

    /**
     * Type 0 comes from the VIP and gem shop entries, and type 1 comes from showShopClick. Any
     * exception is printed and swallowed, so a failed show leaves the current screen as it is.
     */
    public void openShopDialog(boolean shopFromGame, int type) {
        try {
            // While the previous shop dialog is added, no new instance is created and the
            // existing one is kept.
            if (shopDialog != null && shopDialog.isAdded()) {
                return;
            }
            shopDialog = ShopDialog.newInstance(shopFromGame, type);

            shopDialog.show(getSupportFragmentManager(), shopDialogTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // All resources of this activity, strings included, resolve through the context returned
        // by LocaleHelper.wrapContext.
        super.attachBaseContext(LocaleHelper.wrapContext(context));
    }

    /**
     * Back to home click from the game fragment
     */
    @Override
    public void backToHomeClick(MapItem item) {
        // For TYPE_CAMPAIGN levels, the map reopens at the same level. Every other type stops play
        // and returns to the menu.
        if (item.type == LevelData.TYPE_CAMPAIGN) {
            showMapFragment(item.gameLevel);
        } else {
            stopGamePlay();
            if (item.type == LevelData.TYPE_CHALLENGE){
                // Only TYPE_CHALLENGE games get the auto-save notice.
                Toast.makeText(this, R.string.game_will_automatically_save, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Get bonus score
     */
    @Override
    public int bonusScore() {
        if (gamePlayFragment != null) {
            return gamePlayFragment.decreaseTime();
        }
        // With no game fragment, the bonus defaults to 1.
        return 1;
    }

    /**
     * Show the map fragment with mapIndex as the level
     */
    public void showMapFragment(int mapIndex) {
        // Each call builds a new MapFragment for the gamePlaying container, and the field always
        // points to the latest one. onCampaignClick passes -1.
        mapFragment = MapFragment.newInstance(mapIndex);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.gamePlaying, mapFragment);
        fragmentTransaction.commit();
    }

    /**
     * Continue the game after the game is over
     */
    @Override
    public void continueWhenGameOverClick() {
        if (gamePlayFragment != null) {
            gamePlayFragment.continueWithExtraTime();
        }

    }

    /**
     * Exit the current game. If it is a campaign game, we will back to the map fragment
     * Otherwise, we will back to the home fragment
     */
    @Override
    public void exitClick(MapItem item) {
        if (item.type == LevelData.TYPE_CAMPAIGN) {
            showMapFragment(item.gameLevel);
        } else {
            showMenuFragment();
        }
    }

    /**
     * Replay the level of the campaign, or finish the free play and back to the home fragment
     * @param item the level model
     */
    @Override
    public void gameOverPositiveClick(MapItem item) {
        // Does nothing when no game fragment exists. Types other than TYPE_CAMPAIGN and
        // TYPE_CHALLENGE are ignored.
        if (gamePlayFragment != null) {
            if (item.type == LevelData.TYPE_CAMPAIGN) {
                gamePlayFragment.restartLevel();
            } else if(item.type == LevelData.TYPE_CHALLENGE){
                gamePlayFragment.saveOnExit();
                showMenuFragment();
            }
        }
    }

    @Override
    public int getCurrentMode() {
        // Always 0, so onCreate locks the screen to portrait until onModeClick changes it.
        return 0;
    }

    @Override
    public boolean isShowingGameOption() {
        return optionsDialog != null && optionsDialog.isAdded();
    }

    @Override
    public boolean isShowingGameOver() {
        return gameOverDialog != null && gameOverDialog.isAdded();
    }

    @Override
    public boolean isShowingShop() {
        return shopDialog != null && shopDialog.isAdded();
    }

    /**
     * Check if the user turned the sound on or off
     */
    @Override
    public boolean isSoundState() {
        // Sound defaults to on when the key is missing. It reads as off if preferences were not
        // loaded yet.
        return sharedPreferences != null && sharedPreferences
                .getBoolean("sound_state", true);

    }

    /**
     * Show the leaderboard, signing in with Google first if needed
     */
    @Override
    public void leaderBoardClick(int mode, int levelType) {
        // Without a signed-in account, this only starts sign-in. The leaderboard is not opened
        // after sign-in completes; a second click is needed.
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            startGoogleSignIn();
        } else {
            showLeaderboard(mode, levelType);
        }
    }

    /**
     * Play the next level
     * @param item the level model data
     */
    @Override
    public void nextClick(MapItem item) {
        if (gamePlayFragment != null) {
            gamePlayFragment.loadMap(item);
        }
    }

    /**
     * Getter for the fragment game play
     */
    public GamePlayFragment getGamePlayFragment() {
        return gamePlayFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: the user leaves for the store and comes back after 5 s. Since 5000 > 3000, the
        // app counts as rated. A return after 2 s shows the toast, and later prompts still follow
        // the schedule.
        if (requestCode == 33) {
            // Rate app result. If the user stayed away more than 3 seconds, we stop asking,
            // otherwise, keep asking until we rate the app
            if ((System.currentTimeMillis() - analytics
                    .getLong("time_press_rate")) > 3000) {
                analytics.putBoolean("rate_app", true);
            } else {
                Toast.makeText(this, R.string.rate_us, Toast.LENGTH_SHORT).show();
            }
        }

        // Only request codes 33 and 9001 are acted on here; results for 9004 and 500 pass through
        // with no effect.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task
                        .getResult(ApiException.class);
                // Signed in successfully
                setGoogleAccount(account);
            } catch (ApiException e) {
                String message = e.getMessage();

                if (message != null) {
                    message.isEmpty();
                }
            }
        }
    }

    /**
     * Let the map fragment or the game fragment handle the back press,
     * otherwise finish the activity
     */
    @Override
    public void onBackPressed() {

        // The map fragment gets the first chance at the back press. When it handles it, the game
        // fragment is not consulted.
        if (mapFragment != null && mapFragment.isVisible()) {

            mapFragment.showMenu();

            return;

        }

        if (gamePlayFragment != null && gamePlayFragment.isVisible()) {

            gamePlayFragment.showOptionDialog();

        } else {

            // This is reached only when neither fragment's isVisible() holds.
            finish();

        }
    }

    /**
     * Start the game with the campaign mode.
     */
    @Override
    public void onCampaignClick() {
        showMapFragment(-1);
    }

    /**
     * Pick the difficulty of the challenge and start the game
     */
    @Override
    public void onChallengeClick() {
        Dialogs.createChallengeDifficultDialog(this,
                new Dialogs.OnChallengeDifficult() {
            @Override
            public void onPlayClick(MapItem item) {
                showGamePlayFragment(item);
            }
        }).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged=" + newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The secure flag is set before the content is created, so the window is flagged from its
        // first frame. It keeps the screen out of system screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        super.onCreate(savedInstanceState);

        context = this;

        analytics = new Analytics(this);
        if (savedInstanceState == null) analytics.putLong("open_main_activity", analytics.getCount("open_main_activity") + 1);

        // Preferences must be loaded before initSoundManager. Otherwise isSoundState reads a null
        // reference and the sound manager starts muted.
        loadPreferences();

        setScreenOrientation(getCurrentMode());

        // The layout must be set before showMenuFragment, because the fragment goes into
        // R.id.gamePlaying from this layout.
        setContentView(R.layout.activity_main);

        initSoundManager();

        showMenuFragment();

        // The start time is written only once, on the first launch. Later launches keep the
        // original value.
        if (!MainApp.getPlayerData().hasStartTime()) {
            // first use, register the current time
            long registeredTime = System.currentTimeMillis();
            MainApp.getPlayerData().setStartTime(registeredTime);
        }
        googleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        // This is paired with unregisterReceiver in onDestroy. The receiver must stay registered
        // for the activity's whole life, since unregistering one that is not registered throws
        // IllegalArgumentException.
        registerScreenReceiver();
    }

    /**
     * This receiver listens for ACTION_SCREEN_OFF and ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Pause the game when the screen turns off or the system dialogs close
            if (gamePlayFragment != null && gamePlayFragment.isVisible()) {
                // The game pauses unless the game over dialog is shown.
                if (gameOverDialog == null || !gameOverDialog.isAdded()) {

                    gamePlayFragment.saveGame();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must match the registration done in onCreate.
        unregisterReceiver(screenReceiver);

        Log.d(TAG, "onDestroy()");

        if (soundManager != null) {
            soundManager.release();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (rewardedVideoHelper != null) {
            rewardedVideoHelper.destroy();
            rewardedVideoHelper = null;
        }

        if (menuFragment != null) {
            menuFragment.onDestroy();
            menuFragment = null;
        }
        if (gamePlayFragment != null) {
            gamePlayFragment.onDestroy();
            gamePlayFragment = null;
        }
    }

    /**
     * Back to the menu when the game is over
     */
    @Override
    public void onGameOver() {

        showMenuFragment();
        Log.i(TAG, "handleMessage: GAME_OVER");

    }

    /**
     * Share a screenshot of the game to another application
     */
    @Override
    public void onGameOverShareClick() {
        // Every share writes to the same cache file, images/OnetX2.png, and overwrites the
        // previous screenshot.
        File imagePath = new File(getCacheDir(), "images");
        imagePath.mkdirs();
        File newFile = new File(imagePath, "OnetX2.png");
        ScreenshotHelper.takeScreenshot(this, newFile);
        // The authority string must equal the FileProvider authority declared for this package.
        // Otherwise getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Grants the receiving app temporary read access to the content URI. Without it, the
        // chosen app cannot open the image.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        try {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_des)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show the highscore fragment.
     * If the user has not signed in yet, sign in with Google.
     */
    @Override
    public void onHighScore() {
        // Creates a new dialog only while the previous one's isAdded() is false.
        if (highScoreFragment != null && highScoreFragment.isAdded()) {
            return;
        }
        highScoreFragment = HighScoreFragment.newInstance(1);

        highScoreFragment.show(getSupportFragmentManager(), highScoreDialogTag);


        // The dialog is shown first. Sign-in then starts on top of it when no account is signed
        // in.
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            startGoogleSignIn();
        }
    }

    /**
     * Show the about dialog
     */
    @Override
    public void onInfoClick() {
        AboutDialogFactory.createAboutDialog(this, this).show();
    }

    @Override
    public boolean onModeClick(RadioGroup group, int mode) {
        // Mode 2 switches to landscape; every other value switches to portrait. Returning false
        // leaves the RadioGroup event unconsumed by this method.
        MainApp.getPlayerData().setDifficult(mode);
        setScreenOrientation(mode);
        return false;
    }

    /**
     * Pause the game if it is playing and the game over dialog is not showing
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Same rule as the screen receiver: the game pauses unless the game over dialog is shown.
        if (gamePlayFragment != null && (gamePlayFragment.isVisible())) {
            if (gameOverDialog == null || !gameOverDialog.isAdded()) {
                gamePlayFragment.saveGame();
            }
        }
    }

    /**
     * Rate the app
     * @see ControllerActivity#rateApp()
     */
    @Override
    public void onRateClick() {
        rateApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gamePlayFragment != null && gamePlayFragment.isVisible()) {
            // Passes false, unlike the resume button, which passes true.
            gamePlayFragment.continueGameSameLevel(false);
        }
    }

    /**
     * Continue the game
     */
    @Override
    public void onResumeClick() {
        if (gamePlayFragment != null) {
            gamePlayFragment.continueGameSameLevel(true);
        }
    }

    /**
     * Show the settings dialog
     */
    @Override
    public void onSettingsClick() {
        Dialogs.createSettingsDialog(context, this).show();
    }

    /**
     * Share the store link of the game to another application
     */
    @Override
    public void onShareClick() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivityForResult(Intent.createChooser(shareIntent, "share"), 500);

        } catch (ActivityNotFoundException e) {

            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Close the shop
     */
    @Override
    public void onShopClose() {
        // An open game over dialog takes priority. The game fragment is resumed only when no such
        // dialog reports isAdded().
        if (gameOverDialog != null && gameOverDialog.isAdded()) {
            gameOverDialog.updateGemNum();

        } else if (gamePlayFragment != null && gamePlayFragment.isAdded()) {
            gamePlayFragment.updateSkin();
            gamePlayFragment.continueGameSameLevel(true);
        }
    }

    /**
     * Save the state of the on off state of the sound and apply it
     */
    @Override
    public boolean onSoundClick(boolean on) {
        // The argument is the current state, and the method stores and returns its inverse.
        // Example: on = true stores "sound_state" = false and returns false. With no preferences
        // loaded, it returns false and leaves the sound manager untouched.
        if (sharedPreferences == null) {

            return false;
        } else {
            sharedPreferences.edit().putBoolean("sound_state", !on)
                    .apply();

            soundManager.setSoundOn(!on);

            return !on;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onVipClick() {
        openShopDialog(false, 0);
    }

    private void showLeaderboard(int mode, int type) {
        // The leaderboard intent is started under request code 9004.
        Games.getLeaderboardsClient(this,
                GoogleSignIn.getLastSignedInAccount(this))
                .getLeaderboardIntent(GameUtils.getModeTitle(this, mode, type))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, 9004);
                    }
                });
    }

    private void setGoogleAccount(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        // The field is reassigned only when a different account object arrives.
        if (this.googleAccount != googleSignInAccount) {
            this.googleAccount = googleSignInAccount;
        }
    }

    public void startGoogleSignIn() {
        // The result arrives in onActivityResult under 9001. A sign-in ApiException is caught
        // there and leaves googleAccount unchanged.
        startActivityForResult(googleSignInClient.getSignInIntent(),
                9001);
    }

    private void setScreenOrientation(int mode) {
        // Only mode 2 gives landscape.
        setRequestedOrientation((mode == 2) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Open the store page of the app to rate it
     */
    private void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // Like the rate prompt, this records "time_press_rate" only when the store intent
        // resolves, so the 3-second check in onActivityResult compares against this press.
        if (getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() >= 1) {
            startActivityForResult(intent, 33);
            if (analytics != null) {
                analytics.putLong("time_press_rate", System.currentTimeMillis());
            }
        }
    }

    /**
     * Replay the level in the campaign mode, otherwise restart the game
     * @param item the level model data
     */
    @Override
    public void replayClick(MapItem item) {
        // TYPE_CAMPAIGN levels replay the campaign level. Every other type restarts the game.
        if (item.type == LevelData.TYPE_CAMPAIGN) {
            if (gamePlayFragment != null) {
                gamePlayFragment.restartLevel();
            }
        } else {
            if (gamePlayFragment != null) {
                gamePlayFragment.startNewGame();
            }
        }
    }

    @Override
    public void replayThisLevel() {
        if (gamePlayFragment != null) {
            gamePlayFragment.continueGame();
        }
    }

    @Override
    public void restartClick(int levelType) {
        if (gamePlayFragment != null) {
            if (levelType == LevelData.TYPE_CAMPAIGN)
                gamePlayFragment.restartLevel();
            else
                gamePlayFragment.startNewGame();
        }
    }

    /**
     * Show the game over dialog with the level item model.
     * @param item the level model
     * @see GameOverDialog#newInstance(MapItem item)
     */
    @Override
    public void showGameOverDialog(MapItem item) {
        try {
            if (gameOverDialog != null && gameOverDialog.isAdded()) {
                return;
            }
            gameOverDialog = GameOverDialog.newInstance(item);

            // Exceptions from showing the dialog fall through to the toast below, so the game over
            // message still appears.
            gameOverDialog.show(getSupportFragmentManager(), gameOverDialogTag);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to a toast when the dialog can't be shown
            String message = getString(R.string.game_over,
                    getResources().getString(R.string.time_up));

            FrameLayout toastLayout = new FrameLayout(context);
            toastLayout.setBackgroundResource(R.drawable.toast_bg);

            TextView textView = new TextView(context);

            textView.setGravity(Gravity.CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            textView.setTextColor(ContextCompat.getColor(context, R.color.bodyTextColor));

            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
            // scaling it twice.
            float textsize = getResources()
                    .getDimension(R.dimen.optionsbar_textsize);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            textView.setLayoutParams(params);
            textView.setText(message);

            toastLayout.addView(textView);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);

            toast.setView(toastLayout);
            toast.show();
        }
    }

    /**
     * Load the preferences of the game
     */
    private void loadPreferences() {
        // "sound_state" is read from and written to this file.
        this.sharedPreferences = getSharedPreferences("DataGameState",
                MODE_PRIVATE); // save the all of the game state

        getSharedPreferences("DataGamePlay", MODE_PRIVATE);
    }

    /**
     * Show the game play fragment for the level
     * @param item the level model item
     */
    @Override
    public void showGamePlayFragment(MapItem item) {
        // The field is replaced on every call. Lifecycle code and click handlers act only on the
        // latest instance.
        gamePlayFragment = GamePlayFragment.newInstance(item);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.gamePlaying, gamePlayFragment);
        fragmentTransaction.commit();
    }

    /**
     * Show the Gem Shop
     */
    @Override
    public void showGemShop(boolean shopType) {
        openShopDialog(shopType, 0);
    }

    /**
     * Show the menu fragment of the game
     */
    @Override
    public void showMenuFragment() {
        menuFragment = MenuFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.gamePlaying, menuFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void showOpenLicenseDialog() {
        try {
            if (openLicenseDialog != null && openLicenseDialog.isAdded()) {
                return;
            }
            openLicenseDialog = OpenLicenseDialogFragment.newInstance();

            openLicenseDialog.show(getSupportFragmentManager(), openLicenseDialogTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the option dialog of the game
     *
     * @param nextMap the item of the level we will have to continue the game.
     */
    @Override
    public void showOptionDialogClick(MapItem nextMap) {
        try {
            if (optionsDialog != null && optionsDialog.isAdded()) {
                return;
            }
            optionsDialog = OptionsDialog.newInstance(nextMap);

            optionsDialog.show(getSupportFragmentManager(), optionDialogTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the shop dialog
     */
    @Override
    public void showShopClick(boolean shopType) {
        openShopDialog(shopType, 1);
    }

    /**
     * Show the win dialog when the user completes the level
     *
     * @param item the item of the current level in win state
     */
    @Override
    public void showWinDialog(MapItem item) {
        try {
            if (winDialog != null && winDialog.isAdded()) {
                return;
            }

            winDialog = WinDialog.newInstance(item);

            winDialog.show(getSupportFragmentManager(), winDialogTag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Create the sound manager with the saved sound state
    private void initSoundManager() {
        soundManager = new SoundManager(this, isSoundState());
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenReceiver, filter);

    }

    /**
     * The game is stopped before the menu replaces it in the container.
     */
    private void stopGamePlay() {
        if (gamePlayFragment != null) {
            gamePlayFragment.saveBoard();
            gamePlayFragment.onDestroy();
        }
        showMenuFragment();
    }

    @Override
    public void isSignIn() {

    }

    }
