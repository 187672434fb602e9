// Stand-in for com.google.android.gms.games.Games of play-services-games (not served here).
// a(context, account) is the name the code uses for getLeaderboardsClient.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    /** getLeaderboardsClient */
    public static LeaderboardsClient a(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(context);
    }
}
