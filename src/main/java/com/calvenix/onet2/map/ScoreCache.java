/*
 * Loads per-level best scores from the player data on background tasks and caches them by level
 * string, so rebinding a cell is immediate. loadScore shows a cached score directly; otherwise it
 * starts a LoadScoreTask and tags the cell's root layout with it. That tag lets cancelScoreLoad
 * stop the task when the view is rebound, and the result is applied on the main thread through
 * showScore. Only non-negative scores are cached, so a level without a score comes back as -1 and
 * is queried again on every bind.
 */
package com.calvenix.onet2.map;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.calvenix.onet2.MainApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScoreCache {
    private Map<String, Integer> scores;

    public ScoreCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        // A concurrent map because putScore runs on the task's worker thread while getScore runs
        // on the main thread.
        scores = new ConcurrentHashMap<>();
    }

    private Integer getScore(String gameLevel) {
        return scores.get(gameLevel);
    }

    private void showScore(MapJsonAdapter.LevelViewHolder largeViewHolder, int gameLevel, int gameScore) {
        // A score of 0 or more means the level is played and unlocks the cell; a negative score
        // keeps it locked, except level 1, which is always open and shows 0.
        if (gameScore >= 0) {
            largeViewHolder.scoreText.setText("" + gameScore);
            largeViewHolder.rootLayout.setEnabled(true);
            largeViewHolder.scoreLayout.setVisibility(View.VISIBLE);
            largeViewHolder.lockIcon.setVisibility(View.INVISIBLE);
        } else {
            largeViewHolder.rootLayout.setEnabled(false);
            largeViewHolder.scoreLayout.setVisibility(View.INVISIBLE);
            largeViewHolder.lockIcon.setVisibility(View.VISIBLE);
            if (gameLevel == 1) {
                largeViewHolder.scoreText.setText("0");
                largeViewHolder.rootLayout.setEnabled(true);
                largeViewHolder.scoreLayout.setVisibility(View.VISIBLE);
                largeViewHolder.lockIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void putScore(String gameLevel, Integer gameScore) {
        // The first value stored for a level is kept and later ones are ignored.
        if (getScore(gameLevel) == null)
            scores.put(gameLevel, gameScore);
    }

    public void cancelScoreLoad(LinearLayout linearLayout){
        LoadScoreTask loadScoreTask = (LoadScoreTask)linearLayout.getTag();
        if (loadScoreTask != null){
            loadScoreTask.cancelTask();
            linearLayout.setTag(null);
        }

    }
    public void loadScore(String gameLevel, MapJsonAdapter.LevelViewHolder largeViewHolder) {
        Integer gameScore = getScore(gameLevel);
        Log.d("Dev124", "loadScore, gameLevel=" + gameLevel + ",gameScore=" + gameScore);
        if (gameScore != null) {
            // Cached scores are never negative, so this branch always shows an unlocked cell.
            showScore(largeViewHolder, Integer.valueOf(gameLevel), gameScore);
            return;
        }

        androidx.core.util.Consumer<Integer> callback = new androidx.core.util.Consumer<Integer>() {
            @Override
            public void accept(Integer ret) {
                showScore(largeViewHolder, Integer.valueOf(gameLevel), ret);
            }
        };

        LoadScoreTask loadScoreTask = new LoadScoreTask(callback);
        // The tag ties this cell to its task, so cancelScoreLoad can find the task when the view
        // is rebound.
        largeViewHolder.rootLayout.setTag(loadScoreTask);
        loadScoreTask.execute(gameLevel);
    }

    class LoadScoreTask extends AsyncTask<String, Void, Integer> {
        androidx.core.util.Consumer<Integer> callback;

        public LoadScoreTask(androidx.core.util.Consumer<Integer> callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... params) {
            int gameLevel = Integer.valueOf(params[0]);
            int gameScore = MainApp.getPlayerData().getScore(gameLevel);
            // A negative stored score means no result yet; it comes back as -1 and is not cached.
            if (gameScore >= 0) {
                putScore(params[0], gameScore);
                return gameScore;
            }
            return -1;
        }

        public void cancelTask(){
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the callback
            // never updates a cell that has been rebound.
            this.cancel(true);
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            callback.accept(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }
    }
}
