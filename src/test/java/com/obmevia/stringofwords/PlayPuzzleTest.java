package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayPuzzleTest {
    @Test
    public void solvingThePuzzleFromTheLobbyTileSavesItAndMovesOn() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.puzzleTile));
        assertEquals(ScreenManager.SCREEN.GAME, a.appFragment.currentScreen);
        Play.idle(5000);
        Puzzle p = PuzzleManager.puzzleBooks[0][0];

        Play.type(a, "zq");
        assertEquals("ZQ", AppRMS.getUserAnswer(0));
        Play.type(a, "--");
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
        assertEquals(1, AppRMS.getCurrentPuzzleIdx());
        assertFalse(AppRMS.getPuzzleSolvedStatusInBook(1, 0));
    }
}
