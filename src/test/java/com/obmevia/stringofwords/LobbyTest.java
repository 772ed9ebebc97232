/*
 * Exercises three lobby features of MainActivity: the daily mini puzzle, the video chest and
 * buying books with coins. Each test starts the game through Play, or first seeds shared
 * preferences, drives views by click or tap, and checks the screen in appFragment.currentScreen,
 * the values saved in AppRMS and the text of the latest dialog.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    @Test
    public void dailyMiniIsPlayedSolvedRewardedAndThenOnlyExplained() {
        MainActivity a = Play.start();
        View daily = a.findViewById(R.id.lobbyDailyRL);
        assertEquals(View.VISIBLE, daily.getVisibility());
        Play.click(daily);
        assertEquals(ScreenManager.SCREEN.GAME_MINI, a.appFragment.currentScreen);
        Play.idle(5000);
        // Types the middle word of whichever mini the game picks to show, so the test solves the
        // current mini whatever its index.
        Play.type(a, MiniPuzzleManager.getProperMiniPuzzleToShowUser().wordMiddle);
        Play.idle(8000);
        assertEquals(ScreenManager.SCREEN.MINI_COMPLETE, a.appFragment.currentScreen);
        assertTrue(AppRMS.getIsCurrentMiniPuzzleSolved());
        assertTrue(AppRMS.getNumCoins() > 300);
        assertEquals(AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED, AppRMS.getAchievementState(Achieve.ID_FINISH_1_DAILY_MINI));
        Play.idle(6000);
        Play.click(a.findViewById(R.id.claimButton));
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);

        // Once the mini is solved, the same tile keeps the lobby on screen and only shows the
        // daily puzzle help dialog.
        Play.click(a.findViewById(R.id.lobbyDailyRL));
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dialogHelpText);
        assertEquals(a.getString(R.string.DAILY_PUZZLE_HELP), msg.getText().toString());
    }

    @Test
    public void readyChestOpensWithAVideoForWheelCoinsAndRestartsItsTimer() {
        // a returning player whose 30 minutes have passed
        RuntimeEnvironment.getApplication().getSharedPreferences(AppRMS.PREFS_NAME, 0).edit()
                .putLong("TIME_NEXT_LOBBY_VIDEO_AD_AVAILABLE", System.currentTimeMillis() - 1000).commit();
        MainActivity a = Play.start();
        TextView timer = a.findViewById(R.id.lobbyChestTimer);
        assertEquals(a.getString(R.string.LOBBY_CHEST_READY), timer.getText().toString());
        // GiftBoxLobby is a game-drawn view, so it is tapped with touch events rather than
        // clicked.
        Play.tap(Play.views(a.getWindow().getDecorView(), GiftBoxLobby.class).get(0));
        Play.idle(5000);
        int coins = AppRMS.getNumCoins();
        // The wheel result varies, so any balance from 320 to 360 is accepted.
        assertTrue("wheel coins: " + coins, coins >= 320 && coins <= 360);
        long next = AppRMS.getTimeNextLobbyVideoAdAvailable() - System.currentTimeMillis();
        // The chest timer must restart between 20 and 30 minutes ahead: more than 1,200,000 ms and
        // at most 1,800,000 ms from now.
        assertTrue(next > 20 * 60 * 1000 && next <= 30 * 60 * 1000);
    }

    @Test
    public void booksAreBoughtWithCoinsAfterConfirmingAndRefusedWhenShort() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.lobbyButtonBook2));
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.bookNameTV);
        assertEquals(a.getString(R.string.LOBBY_BOOK_2), name.getText().toString());
        // Buying takes two clicks, the buy button in the book dialog and then confirm in the
        // dialog it opens, so the latest dialog is looked up again before each.
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buyBookRL));
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButtonRL));
        Play.idle(2000);
        assertTrue(AppRMS.getIsBookPurchased(AppRMS.BOOK_2));
        // The expected balance after buying book 2 is 50 coins.
        assertEquals(50, AppRMS.getNumCoins());
        assertEquals(View.GONE, a.findViewById(R.id.buttonBook2Lock).getVisibility());

        // With only 50 coins, book 3's buy button shows the not-enough-coins message, and both the
        // purchase flag and the balance stay as they were.
        Play.click(a.findViewById(R.id.lobbyButtonBook3));
        Play.click(ShadowDialog.getLatestDialog().findViewById(R.id.buyBookRL));
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(R.id.dialogHelpText);
        assertEquals(a.getString(R.string.NOT_ENOUGH_COINS), refusal.getText().toString());
        assertFalse(AppRMS.getIsBookPurchased(AppRMS.BOOK_3));
        assertEquals(50, AppRMS.getNumCoins());

        // Once bought, book 2's button opens the pack picker with nextGameBookIdx set to BOOK_2
        // instead of the purchase dialog.
        Play.click(a.findViewById(R.id.lobbyButtonBook2));
        assertEquals(ScreenManager.SCREEN.PICK_PACK, a.appFragment.currentScreen);
        assertEquals(AppRMS.BOOK_2, a.appFragment.nextGameBookIdx);
    }
}
