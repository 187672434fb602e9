// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of play-services-auth
// (not served here). q_2 is the name the code uses for DEFAULT_GAMES_SIGN_IN.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions q_2 = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
