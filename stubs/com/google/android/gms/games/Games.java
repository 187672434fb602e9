// Stand-in for com.google.android.gms.games.Games of play-services-games (not served here).
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        // The account is ignored here; the real client acts for that account.
        return new LeaderboardsClient(context);
    }
}
