// Stand-in for com.google.android.gms.games.LeaderboardsClient of play-services-games (not
// served here). Scores are accepted and only logged; the leaderboard intent is always given.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";

    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD)
                .setPackage(context.getPackageName())
                .putExtra("leaderboard_id", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i("LeaderboardsClient", "submitScore " + leaderboardId + " = " + score);
    }
}
