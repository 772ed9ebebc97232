/*
 * Checks the Google Play Games sign-in flow as the lobby drives it, using Robolectric's activity
 * shadow to catch the sign-in intent and hand a result back. The first test stores achievements
 * earned while signed out, signs in with a made-up account and expects them reported and the
 * achievements button shown, then signs out again. The second answers the sign-in screen with a
 * cancel and expects an error dialog, no sign-in, and later achievements kept for reporting.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /** Taps the sign-in/out button, answers OK and returns the sign-in screen's intent, if one opened. */

    @Test
    public void signingInReplaysEarnedAchievementsShowsThemAndSigningOutHidesThem() {
        MainActivity a = Play.start();
        View achievements = a.findViewById(R.id.lobbyButtonAchievements);
        assertEquals(View.GONE, achievements.getVisibility());
        // Progress earned while signed out: one whole achievement waiting to be reported and three
        // steps of an incremental one.
        AppRMS.setAchievementState(Achieve.ID_FINISH_BOOK_1, AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED);
        AppRMS.incrIncrementalAchievementLevelEarned(Achieve.ID_FINISH_100_DAILY_MINI, 3);

        // Signing in takes two clicks, the lobby button and OK in its confirm dialog; the intent
        // started for a result is then taken from the shadow so an answer can be sent back to it.
        Play.click(a.findViewById(R.id.lobbyButtonSignInOut));
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOKRL));
        Intent signInScreen = shadowOf(a).getNextStartedActivityForResult().intent;
        // the sign-in screen answers with the account the player picked
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google"));
        // as Google's sign-in screen does: the account becomes the last signed-in one
        zbn.zbc(a).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // receiveResult delivers the answer to the activity as the result of that intent, with
        // RESULT_OK.
        shadowOf(a).receiveResult(signInScreen, Activity.RESULT_OK, answer);
        // 500 ms of idle lets the callbacks posted by the sign-in run before the checks.
        Play.idle(500);

        assertEquals(View.VISIBLE, achievements.getVisibility());
        // Signing in reports the waiting achievement once, recorded under its string id by
        // AchievementsClient, and marks it reported.
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED, AppRMS.getAchievementState(Achieve.ID_FINISH_BOOK_1));
        assertEquals(Integer.valueOf(1), AchievementsClient.reported.get(a.getString(R.string.achievement_finish_book_1)));
        // The reported level of the incremental achievement catches up to the earned level of 3.
        assertEquals(3, AppRMS.getIncrementAchievementLevelReported(Achieve.ID_FINISH_100_DAILY_MINI));
        assertEquals(3, AppRMS.getIncrementAchievementLevelEarned(Achieve.ID_FINISH_100_DAILY_MINI));

        Play.click(achievements);
        // With the player signed in, the achievements button starts an activity with
        // ACTION_SHOW_ACHIEVEMENTS.
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(a).getNextStartedActivity().getAction());

        // The same button now offers to sign out, which the dialog message confirms.
        Play.click(a.findViewById(R.id.lobbyButtonSignInOut));
        assertEquals(a.getString(R.string.WOULD_YOU_LIKE_TO_SIGN_OUT),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMsg)).getText().toString());
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOKRL));
        Play.idle(500);
        assertFalse(a.appGoo.getIsSignedIn());
        assertEquals(View.GONE, achievements.getVisibility());
    }

    @Test
    public void aSignInWithoutAnAccountIsReportedAndLeavesThePlayerSignedOut() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.lobbyButtonSignInOut));
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOKRL));
        Intent signInScreen = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancel with an empty Intent carries no account, the case this test covers.
        shadowOf(a).receiveResult(signInScreen, Activity.RESULT_CANCELED, new Intent());
        Play.idle(500);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(a.getString(R.string.signin_other_error), shadowOf(error).getMessage().toString());
        assertFalse(a.appGoo.getIsSignedIn());
        // Book index 1 maps to ID_FINISH_BOOK_2; while signed out the finish is only stored as
        // earned and not reported.
        AppRMS.setAchievementState(Achieve.ID_FINISH_BOOK_2, AppRMS.ACHIEVEMENT_NOT_DONE);
        a.achieve.reportFinishBookAchievement(1);
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED, AppRMS.getAchievementState(Achieve.ID_FINISH_BOOK_2));
    }
}
