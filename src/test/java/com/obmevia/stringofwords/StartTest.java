/*
 * Checks what a new player sees first: the splash screen, then the lobby with 300 coins. Also
 * checks that loading another book's puzzles leaves the lobby tile showing the first puzzle of
 * book 1.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newPlayerSeesSplashThenLobbyWithStartingCoins() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ScreenManager.SCREEN.SPLASH, a.appFragment.currentScreen);
        // The extra 100 ms lets the switch scheduled for the end of the splash time run.
        Play.idle(MainActivity.SPLASH_SCREEN_DISPLAY_MILLIS + 100);
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        TextView coins = a.findViewById(R.id.coin_display_tv);
        assertEquals("300", coins.getText().toString());
    }

    @Test
    public void theLobbyTileKeepsTheCurrentBooksPuzzleWhenAnotherBookLoads() {
        MainActivity a = Play.start();
        PuzzleManager.loadPuzzlesFromFile(AppRMS.BOOK_3);
        Play.idle(100);
        TextView begin = a.findViewById(R.id.line1LeftTV);
        // The tile still shows the upper-cased start word of book 1's first puzzle after book 3
        // has loaded.
        assertEquals(PuzzleManager.puzzleBooks[AppRMS.BOOK_1][0].wordBegin.toUpperCase(), begin.getText().toString());
    }
}
