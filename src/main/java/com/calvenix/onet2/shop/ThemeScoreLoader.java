/*
 * Decides for each theme row whether the description panel and buy button are visible, based on
 * the theme's unlock value in player data. loadScore uses a stored value keyed by the id string
 * when there is one. Otherwise it starts a ScoreLoadTask that reads the value off the main thread
 * and reports back through a callback, with the task tagged on the row's root so cancelScoreLoad
 * can stop it when the row is rebound. Only non-negative values are stored, so a locked theme is
 * looked up again on each bind.
 */
package com.calvenix.onet2.shop;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenix.onet2.GameUtils;
import com.calvenix.onet2.MainApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThemeScoreLoader {

    /**
     * A ConcurrentHashMap is needed because cacheScore runs in doInBackground on a worker thread
     * while loadScore reads on the main thread.
     */
    private Map<String, Integer> scoreCache;

    public ThemeScoreLoader() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        scoreCache = new ConcurrentHashMap<>();
    }

    private Integer getCachedScore(String themeId) {
        return scoreCache.get(themeId);
    }

    /**
     * The buy controls are shown only for a negative value together with a theme id other than 0.
     * For example, id 3 with -1 shows them, while id 0 with -1 or id 3 with 2 hides them.
     */
    private void showScore(ThemeAdapter.ThemeViewHolder holder, int gameLevel, int gameScore) {
        Log.d("ScoreDebug", "loadScore, gameLevel=" + gameLevel + ",gameScore=" + gameScore);
        int visibilityLoad = View.INVISIBLE;
        if (gameScore < 0 && gameLevel != 0) {
            visibilityLoad = View.VISIBLE;
        } else {
            visibilityLoad = View.INVISIBLE;
        }
        holder.descLayout.setVisibility(visibilityLoad);
        holder.buyButton.setVisibility(visibilityLoad);

    }

    /**
     * The first value stored for an id is kept.
     */
    private void cacheScore(String themeId, Integer id) {
        if (getCachedScore(themeId) == null)
            scoreCache.put(themeId, id);
    }
    public void loadScore(final int themeId, final ThemeAdapter.ThemeViewHolder holder) {
        // The id string is both the cache key and the task argument, and doInBackground parses it
        // back to an int.
        final String themeName = GameUtils.safeToString(themeId);
        Integer score = getCachedScore(themeName);
        if (score != null) {
            showScore(holder, themeId, score.intValue());
            return;
        }

        androidx.core.util.Consumer<Integer> callback = new androidx.core.util.Consumer<Integer>() {
            @Override
            public void accept(final Integer gameScore) {
                showScore(holder, themeId, gameScore.intValue());
            }
        };

        ScoreLoadTask task = new ScoreLoadTask(callback);
        // The tag on root is what cancelScoreLoad reads.
        holder.root.setTag(task);
        task.execute(new String []{ themeName });
    }

    public void cancelScoreLoad(ConstraintLayout root) {
        ScoreLoadTask task = (ScoreLoadTask) root.getTag();
        if (task != null) {
            task.cancelTask();
            root.setTag(null);
        }
    }

    class ScoreLoadTask extends AsyncTask<String, Void, Integer> {

        androidx.core.util.Consumer<Integer> callback;
        public ScoreLoadTask(androidx.core.util.Consumer<Integer> callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            Integer _themeId = Integer.valueOf(strings[0]);

            int gameScore = MainApp.getPlayerData().getThemeUnlock(_themeId);
            // Every negative value collapses to -1 and is not stored, so the theme is read again
            // the next time it is bound.
            if (gameScore >= 0) {
                cacheScore(strings[0], Integer.valueOf(gameScore));
                return gameScore;
            } else {
                return -1;
            }
        }

        public void cancelTask() {
            this.cancel(true);
        }

        @Override
        protected void onPostExecute(final Integer gameScore) {
            super.onPostExecute(gameScore);

            // Runs on the main thread and only if the task was not cancelled, so a rebound row
            // never receives a stale result.
            callback.accept(gameScore);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }
    }

}
