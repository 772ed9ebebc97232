/*
 * Checks the puzzle data the game loads at start: every book's puzzles and the 40 minis, then a
 * book file whose count line does not parse. The second test swaps one entry of PuzzleManager's
 * static resource table by reflection and puts it back in finally, so the swapped id does not
 * remain in place for later loads.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PuzzleDataTest {
    @Test
    public void everyBookAndMiniLoadsCompleteAsTheGameStarts() {
        Play.start();
        for (int book = 0; book < AppRMS.NUM_BOOKS; book++) {
            assertTrue(PuzzleManager.puzzlesLoaded[book]);
            assertEquals(AppRMS.getNumPuzzlesInBook(book), PuzzleManager.getNumPuzzlesInBook(book));
            for (Puzzle p : PuzzleManager.puzzleBooks[book]) {
                assertNotNull(p);
                String[] words = {p.wordBegin, p.answers[0], p.answers[5], p.wordEnd};
                // Each of these words must be 1 to 11 capital letters A to Z; the word is the
                // failure message.
                for (String w : words) assertTrue(w, w.matches("[A-Z]{1,11}"));
                assertFalse(p.clues[6].isEmpty());
            }
        }
        assertTrue(MiniPuzzleManager.getAreMiniPuzzlesLoaded());
        assertEquals(40, MiniPuzzleManager.getTotalNumPuzzlesLoaded());
        assertNotNull(MiniPuzzleManager.getProperMiniPuzzleToShowUser().wordMiddle);
    }

    @Test
    public void aBookWhoseCountLineIsNotANumberStaysUnloaded() {
        Play.start();
        int[] ids = ReflectionHelpers.getStaticField(PuzzleManager.class, "puzzleResourceIds");
        int kept = ids[1];
        // Points book 1 at R.raw.s_key0, a file this test expects to fail the count parse.
        ids[1] = R.raw.s_key0;
        try {
            PuzzleManager.puzzlesLoaded[1] = false; // as init does before loading
            PuzzleManager.loadPuzzlesFromFile(1);
            assertFalse(PuzzleManager.puzzlesLoaded[1]);
            // The failure is kept in eText, which also serves as the assertion message.
            assertTrue(PuzzleManager.eText, PuzzleManager.eText.contains("NumberFormatException"));
        } finally {
            ids[1] = kept;
        }
    }
}
