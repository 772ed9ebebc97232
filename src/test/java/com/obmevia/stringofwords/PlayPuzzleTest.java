/*
 * Plays the first puzzle of book 0 through the on-screen keyboard and the game's custom buttons,
 * checking what AppRMS saves as the player types. The first test solves the whole puzzle from the
 * lobby tile and moves on to the next puzzle. The second moves between rows, leaves and returns,
 * and checks how the hint button treats different coin balances.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayPuzzleTest {
    @Test
    public void solvingThePuzzleFromTheLobbyTileSavesItAndMovesOn() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.puzzleTile));
        assertEquals(ScreenManager.SCREEN.GAME, a.appFragment.currentScreen);
        Play.idle(5000);
        Puzzle p = PuzzleManager.puzzleBooks[0][0];

        // Wrong letters are saved for row 0 as typed, in upper case, and the two backspaces ('-')
        // clear them before the real answers go in.
        Play.type(a, "zq");
        assertEquals("ZQ", AppRMS.getUserAnswer(0));
        Play.type(a, "--");
        // Six answers fill rows 0 to 5; the saved answer is checked for rows 0 to 4 only.
        for (int i = 0; i < 6; i++) {
            Play.type(a, p.answers[i]);
            Play.idle(3000);
            if (i < 5) assertEquals(p.answers[i], AppRMS.getUserAnswer(i));
        }
        Play.idle(3000);
        assertEquals(ScreenManager.SCREEN.PUZZLE_COMPLETE, a.appFragment.currentScreen);
        assertTrue(AppRMS.getPuzzleSolvedStatusInBook(0, 0));
        Play.idle(6000);
        Play.click(a.findViewById(R.id.nextButton));
        Play.idle(1000);
        assertEquals(ScreenManager.SCREEN.GAME, a.appFragment.currentScreen);
        // Next opens puzzle 1 of book 0, which is still unsolved.
        assertEquals(1, AppRMS.getCurrentPuzzleIdx());
        assertFalse(AppRMS.getPuzzleSolvedStatusInBook(1, 0));
    }

    @Test
    public void rowsMoveProgressIsResumedAndHintsCostCoinsOrAreRefused() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.puzzleTile));
        Play.idle(5000);
        Puzzle p = PuzzleManager.puzzleBooks[0][0];
        // The next button moves typing to row 1, so Q is saved as answer 1; the prev button
        // returns to row 0 for the first answer.
        Play.tap(Play.button(a, a.getString(R.string.next_button)));
        Play.type(a, "q");
        assertEquals("Q", AppRMS.getUserAnswer(1));
        Play.type(a, "-");
        Play.tap(Play.button(a, a.getString(R.string.prev_button)));
        Play.type(a, p.answers[0]);
        Play.idle(3000);

        // The back button is the CustomButton whose label is empty.
        Play.tap(Play.button(a, ""));
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        assertEquals(p.answers[0], ((TextView) a.findViewById(R.id.line1RightTV)).getText().toString());
        assertEquals(p.answers[0], ((TextView) a.findViewById(R.id.line2LeftTV)).getText().toString());
        Play.click(a.findViewById(R.id.puzzleTile));
        Play.idle(1000);
        assertEquals(ScreenManager.SCREEN.GAME, a.appFragment.currentScreen);
        assertEquals(p.answers[0], AppRMS.getUserAnswer(0));

        // With 10 coins, the first hint tap offers a one-time top-up, and its OK adds 100 coins,
        // giving 110.
        AppRMS.setNumCoins(10);
        Play.tap(Play.button(a, a.getString(R.string.hint_button)));
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.FIRST_TIME_OUT_OF_COINS), ((TextView) topUp.findViewById(R.id.dialogHelpText)).getText().toString());
        Play.click(topUp.findViewById(R.id.dialogHelpOK));
        assertEquals(110, AppRMS.getNumCoins());
        // The next time the balance is 10, the hint is refused with a toast and no coins move.
        AppRMS.setNumCoins(10);
        Play.tap(Play.button(a, a.getString(R.string.hint_button)));
        assertEquals(a.getString(R.string.HINT_WARNING_MSG), ShadowToast.getTextOfLatestToast());
        assertEquals(10, AppRMS.getNumCoins());

        // With 300 coins, a hint costs 20, leaving 280, and reveals the first letter of answer 1.
        AppRMS.setNumCoins(300);
        Play.tap(Play.button(a, a.getString(R.string.hint_button)));
        Play.idle(1000);
        assertEquals(280, AppRMS.getNumCoins());
        assertEquals(p.answers[1].substring(0, 1), AppRMS.getHintedAnswer(1));
    }
}
