/*
 * Walks both answers to the rating dialog, opened directly with
 * screenManager.showScreen(ASK_RATING). A yes leads to a thank-you dialog and the store page, a no
 * to a sorry dialog and a chooser. title reads a dialog's title, and logged searches Robolectric's
 * captured log for an analytics event string.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialogTitle)).getText().toString();
    }

    private static boolean logged(String event) {
        // Finds an event only if it is written to the log under the FirebaseAnalytics tag;
        // ShadowLog keeps every entry made during the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains(event)) return true;
        }
        return false;
    }

    @Test
    public void worthyPlayersAreThankedAndSentToTheStorePage() {
        MainActivity a = Play.start();
        a.screenManager.showScreen(ScreenManager.SCREEN.ASK_RATING);
        assertEquals(a.getString(R.string.ARE_WE_WORTHY_TITLE), title(ShadowDialog.getLatestDialog()));
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOKRL));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.GREAT), title(thanks));
        Play.click(thanks.findViewById(R.id.buttonOKRL));
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        assertEquals("market://details?id=com.obmevia.stringofwords", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(true, logged("item_name=worthy_yes_review_yes"));
    }

    @Test
    public void unhappyPlayersAreAskedForFeedbackByEmail() {
        MainActivity a = Play.start();
        a.screenManager.showScreen(ScreenManager.SCREEN.ASK_RATING);
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancelRL));
        Dialog sorry = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.SORRY_TO_HEAR_THAT), title(sorry));
        Play.click(sorry.findViewById(R.id.buttonOKRL));
        // The feedback is sent through a chooser, so only the chooser's action is checked.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(true, logged("item_name=worthy_no"));
    }
}
