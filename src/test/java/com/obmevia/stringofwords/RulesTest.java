/*
 * Checks AppRMS, AppUtils and Achieve rules by calling them directly rather than through the
 * views: chapter unlocking and the current puzzle, the coin floor, the daily mini rotation and
 * streak, answer matching, time formatting and achievement reporting while signed out. startGame
 * builds a new MainActivity before each test, without waiting for loading as Play.start does; the
 * activity is needed only for its achieve field.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private MainActivity a;

    @Before
    public void startGame() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void chaptersUnlockOneAtATimeAndTheCurrentPuzzleIsTheFirstUnsolved() {
        assertTrue(AppRMS.getChapterUnlockedStates(0)[0]);
        assertFalse(AppRMS.getChapterUnlockedStates(0)[1]);
        // Solving puzzles 0 to 4 and puzzle 6 unlocks the second chapter but not the third, and
        // the current puzzle is the lowest unsolved index, 5.
        for (int i = 0; i < 5; i++) AppRMS.setPuzzleToSolvedState(i, 0);
        AppRMS.setPuzzleToSolvedState(6, 0);
        assertTrue(AppRMS.getChapterUnlockedStates(0)[1]);
        assertFalse(AppRMS.getChapterUnlockedStates(0)[2]);
        assertEquals(5, AppRMS.getCurrentPuzzleIdx());
        // setActivePuzzle overrides that choice: puzzle 6 becomes current although it is solved.
        AppRMS.setActivePuzzle(6, 0);
        assertEquals(6, AppRMS.getCurrentPuzzleIdx());
        assertTrue(AppRMS.getChapterUnlockedStates(1)[0]);
        assertFalse(AppRMS.getChapterUnlockedStates(1)[1]);
        // Round trip: index 13 split into a chapter and a position within it, then joined again,
        // gives 13 back.
        assertEquals(13, AppRMS.convertChapterPuzzleToSingleIndex(AppRMS.getChapterIdx(13), AppRMS.getPuzzleIdxWithinChapter(13, 0)));
    }

    @Test
    public void coinsNeverGoBelowZero() {
        AppRMS.setNumCoins(50);
        // 50 minus 80 would be -30; the balance stops at 0.
        AppRMS.decrNumCoins(80);
        assertEquals(0, AppRMS.getNumCoins());
    }

    @Test
    public void theDailyMiniMovesOnOnlyWhenSeenAndSolvesInARowMakeAStreak() {
        int shown = AppRMS.getRawIdxOfMiniPuzzleToShow();
        // The switch timer moves the mini index only when the player looked at the current mini:
        // the first expiry leaves it, the second adds one.
        AppRMS.setDidUserLookAtCurrentMiniPuzzle(false);
        AppRMS.onDailyMiniPuzzleSwitchTimerExpired();
        assertEquals(shown, AppRMS.getRawIdxOfMiniPuzzleToShow());
        AppRMS.setDidUserLookAtCurrentMiniPuzzle(true);
        AppRMS.onDailyMiniPuzzleSwitchTimerExpired();
        assertEquals(shown + 1, AppRMS.getRawIdxOfMiniPuzzleToShow());
        assertFalse(AppRMS.getIsCurrentMiniPuzzleSolved());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(AppRMS.getTSForNextMiniPuzzleShowing());
        // The next switch is set for 11:59 local time, and it must still be in the future.
        assertEquals(11, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, next.get(Calendar.MINUTE));
        assertTrue(AppRMS.getTSForNextMiniPuzzleShowing() > System.currentTimeMillis());

        // A solve one day after the previous one extends the streak from 6 to 7.
        AppRMS.setNumMinisSolvedInARow(6);
        AppRMS.setTSPreviousMiniSolved(System.currentTimeMillis() - AppRMS.ONE_DAY_IN_MILLIS);
        AppRMS.setCurrentMiniPuzzleSolvedState(true);
        assertEquals(7, AppRMS.getNumMinisSolvedInARow());
        // At a streak of 7, the 7-in-a-row achievement is earned but not reported, the 30-in-a-row
        // one stays undone, and the 100-minis incremental achievement is earned at level 1 and
        // reported at 0.
        a.achieve.reportMiniPuzzleSolved();
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED, AppRMS.getAchievementState(Achieve.ID_DAILY_MINI_7_IN_A_ROW));
        assertEquals(AppRMS.ACHIEVEMENT_NOT_DONE, AppRMS.getAchievementState(Achieve.ID_DAILY_MINI_30_IN_A_ROW));
        assertEquals(1, AppRMS.getIncrementAchievementLevelEarned(Achieve.ID_FINISH_100_DAILY_MINI));
        assertEquals(0, AppRMS.getIncrementAchievementLevelReported(Achieve.ID_FINISH_100_DAILY_MINI));

        // A gap of three days resets the streak to 1.
        AppRMS.setTSPreviousMiniSolved(System.currentTimeMillis() - 3 * AppRMS.ONE_DAY_IN_MILLIS);
        AppRMS.setCurrentMiniPuzzleSolvedState(true);
        assertEquals(1, AppRMS.getNumMinisSolvedInARow());

        // After 60 steps, more than the number of minis loaded, the raw index is still below that
        // total.
        for (int i = 0; i < 60; i++) AppRMS.incrMiniIdxToBeShown();
        assertTrue(AppRMS.getRawIdxOfMiniPuzzleToShow() < MiniPuzzleManager.getTotalNumPuzzlesLoaded());
    }

    @Test
    public void answersMatchWhateverTheCaseAndTimesShowTheTwoLargestUnits() {
        // "FLOWER " with its trailing space matches "flower", so case and that space are ignored;
        // "PO" fails against "POT", null fails, and index 6, past the last answer, accepts an
        // empty answer.
        String[] answers = {"FLOWER ", "POT", "LUCK", "CHARM", "BRACELET", "WATCH"};
        assertTrue(AppUtils.isUserAnswerCorrect(0, answers, "flower"));
        assertFalse(AppUtils.isUserAnswerCorrect(1, answers, "PO"));
        assertFalse(AppUtils.isUserAnswerCorrect(2, answers, null));
        assertTrue(AppUtils.isUserAnswerCorrect(6, answers, ""));
        // 3,725,000 ms is 1h 2m 5s and shows as "1h 2m"; 125,000 ms shows as "2m 5s"; 5000 ms
        // shows only "5s".
        assertEquals("1h 2m", AppUtils.convertTimestampToTimeStr(3725000));
        assertEquals("2m 5s", AppUtils.convertTimestampToTimeStr(125000));
        assertEquals("5s", AppUtils.convertTimestampToTimeStr(5000));
    }

    @Test
    public void achievementsEarnedSignedOutWaitAndReportedOnesAreNotSentAgain() {
        // While signed out, unlocking stores the achievement as earned but not reported.
        a.achieve.unlockAchievement(Achieve.ID_FINISH_BOOK_3);
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED, AppRMS.getAchievementState(Achieve.ID_FINISH_BOOK_3));
        AppRMS.setAchievementState(Achieve.ID_FINISH_BOOK_4, AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED);
        // Book index 3 maps to ID_FINISH_BOOK_4, which was already reported and stays so.
        a.achieve.reportFinishBookAchievement(3);
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED, AppRMS.getAchievementState(Achieve.ID_FINISH_BOOK_4));
        // Book index 9 and achievement id 42 leave the stored state unchanged; 42 stays not done.
        a.achieve.reportFinishBookAchievement(9);
        a.achieve.unlockAchievement(42);
        assertEquals(AppRMS.ACHIEVEMENT_NOT_DONE, AppRMS.getAchievementState(42));
    }
}
