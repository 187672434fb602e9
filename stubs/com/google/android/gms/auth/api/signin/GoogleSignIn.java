// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of play-services-auth
// (not served here). No account is ever signed in: there is no last account, and the result
// of the sign-in intent fails with ApiException SIGN_IN_REQUIRED (status code 4).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_REQUIRED = 4;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored in this stub; the real client uses them to decide what sign-in
        // asks for.
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
    }
}
