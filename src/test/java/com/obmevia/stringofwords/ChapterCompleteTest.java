/*
 * Plays out the end of a chapter and the end of a book through the game's own views under
 * Robolectric, with Play starting the game, typing answers and advancing the paused main looper.
 * Each test first marks the earlier puzzles of book 0 solved in AppRMS, so the lobby tile opens
 * the puzzle that closes the chapter or book. It then checks the screen in
 * appFragment.currentScreen, the saved unlock, coin and achievement state, and the dialog that
 * follows.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChapterCompleteTest {
    /**
     * Types each answer in row order and idles 3000 ms after each so the game can check and store
     * it, then idles once more so the completion screen has time to appear.
     */
    static void solve(MainActivity a, Puzzle p) {
        for (String answer : p.answers) {
            Play.type(a, answer);
            Play.idle(3000);
        }
        Play.idle(3000);
    }

    @Test
    public void lastPuzzleOfAChapterOpensTheGiftBoxVideoBonusAndNextChapter() {
        MainActivity a = Play.start();
        // With puzzles 0 to 3 of book 0 solved, the tile opens puzzle 4, and the test expects
        // solving it to unlock the second chapter.
        for (int i = 0; i < 4; i++) AppRMS.setPuzzleToSolvedState(i, 0);
        assertFalse(AppRMS.getChapterUnlockedStates(0)[1]);
        Play.click(a.findViewById(R.id.puzzleTile));
        Play.idle(5000);
        solve(a, PuzzleManager.puzzleBooks[0][4]);
        assertEquals(ScreenManager.SCREEN.CHAPTER_COMPLETE, a.appFragment.currentScreen);
        assertTrue(AppRMS.getChapterUnlockedStates(0)[1]);

        Play.idle(4000);
        // A tap, not a click, because the gift box is a game-drawn view that reacts to touch
        // events; the 4000 ms before and 8000 ms after let its animations finish before coins are
        // read.
        Play.tap(Play.views(a.getWindow().getDecorView(), GiftBox.class).get(0));
        Play.idle(8000);
        assertEquals(400, AppRMS.getNumCoins());
        // Watching the video raises the balance from 400 to 500, a bonus of 100 coins.
        Play.click(a.findViewById(R.id.videoButton));
        Play.idle(3000);
        assertEquals(500, AppRMS.getNumCoins());

        // After the first chapter, Next leads to the rating request (ASK_RATING), shown by its
        // dialog title.
        Play.click(a.findViewById(R.id.nextButton));
        assertEquals(ScreenManager.SCREEN.ASK_RATING, a.appFragment.currentScreen);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle);
        assertEquals(a.getString(R.string.ARE_WE_WORTHY_TITLE), title.getText().toString());
    }

    @Test
    public void lastPuzzleOfABookReportsTheAchievementAndShowsTheBookDialog() {
        MainActivity a = Play.start();
        // Solving puzzles 0 to 198 leaves puzzle 199, the last of book 0, for the tile to open.
        for (int i = 0; i < 199; i++) AppRMS.setPuzzleToSolvedState(i, 0);
        // With one review question already counted, Next at the end of the book goes to the lobby
        // and the book dialog, not to ASK_RATING as in the first test.
        AppRMS.incrNumTimesReviewQuestionAsked();
        Play.click(a.findViewById(R.id.puzzleTile));
        Play.idle(5000);
        solve(a, PuzzleManager.puzzleBooks[0][199]);
        assertEquals(ScreenManager.SCREEN.CHAPTER_COMPLETE, a.appFragment.currentScreen);
        // The finish-book achievement is stored as earned but not yet reported.
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED, AppRMS.getAchievementState(Achieve.ID_FINISH_BOOK_1));
        Play.idle(12000);
        Play.click(a.findViewById(R.id.nextButton));
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle);
        assertEquals("Book 1 complete!", title.getText().toString());
    }
}
