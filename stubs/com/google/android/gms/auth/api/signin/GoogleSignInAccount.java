// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of play-services-auth
// (not served here). The stand-in never signs anyone in, so none is ever made.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }
}
