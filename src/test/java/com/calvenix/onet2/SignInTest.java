/*
 * Checks that opening the high-score dialog and tapping its leaderboard buttons each start sign-in
 * for result with request code 9001, since GoogleSignIn here never has a last account and its
 * intent result always fails. A failed result must leave the dialog open, so that the next tap
 * asks for sign-in again. Each getNextStartedActivityForResult removes one entry from the shadow
 * activity's list of started activities, so the reads must follow the order in which the
 * activities were started.
 */
package com.calvenix.onet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The high-score dialog's leaderboard buttons, on the sign-in stand-in (no account). */
public class SignInTest extends AppRunner {
    @Test
    public void leaderboardButtonSendsSignInWhileSignedOut() {
        start();
        tap(R.id.imbHighScore);
        DialogFragment highScores = fragment(ControllerActivity.highScoreDialogTag);
        Dialog dialog = highScores.getDialog();
        // Opening the dialog already asks for sign-in; the button must ask again.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        tap(dialog.findViewById(R.id.btnCampaignScore));
        // This is the entry started by the button, because the one started when the dialog opened
        // was taken off the list just above.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(9001, signIn.requestCode);
        // Only the action is compared, so the test passes only if the button started the intent
        // from getSignInIntent rather than some other activity with code 9001.
        assertEquals(
                com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, null).getSignInIntent().getAction(),
                signIn.intent.getAction());
        // The list is now empty, so the tap asked for sign-in exactly once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The sign-in result fails with ApiException: the dialog stays, no one is signed in, and the next tap asks again. */
    @Test
    public void failedSignInResultKeepsThePlayerSignedOut() {
        start();
        tap(R.id.imbHighScore);
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED with null data is enough here, because getSignedInAccountFromIntent
        // fails with ApiException whatever it is given.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        // The fragment is looked up again, and a different leaderboard button is tapped, to show
        // that the dialog survived the failure.
        tap(((DialogFragment) fragment(ControllerActivity.highScoreDialogTag)).getDialog().findViewById(R.id.btnChallengeHardScore));
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
