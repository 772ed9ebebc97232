/*
 * Checks startup services and back navigation in MainActivity. One test starts the activity itself
 * and checks that consent allows ads, that the reward video has loaded, and that a daily launch is
 * logged once the mini game opens. Another stores an ads-removed flag in preferences before
 * startup and expects no ads. The last walks the lobby, chapter grid, puzzle picker, game and mini
 * game, and checks where back leads from each.
 */
package com.obmevia.stringofwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {
    @Test
    public void adsLoadOnlyAfterConsentAndEventsAreLogged() {
        // Starts the activity directly instead of through Play.start, so the splash wait is idled
        // explicitly below.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRMS.getCanRequestAds());
        assertTrue(AppRMS.getIsPrivacyFormButtonRequired());
        // Already true just after setup, so the posted consent and ad-load callbacks have run by
        // the time setup returns.
        assertTrue(a.isRewardVideoLoaded());

        Play.idle(MainActivity.SPLASH_SCREEN_DISPLAY_MILLIS);
        a.screenManager.showScreen(ScreenManager.SCREEN.GAME_MINI);
        Play.idle(500);
        boolean launchLogged = false;
        // A single matching entry under the FirebaseAnalytics tag is enough; the |= keeps the flag
        // set once it is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            launchLogged |= item.msg.equals("view_item item_name=daily_launch");
        }
        assertTrue(launchLogged);
    }

    @Test
    public void playersWhoRemovedAdsGetNoAds() {
        // Written and committed before the activity starts, so the ads-removed flag is already
        // stored when startup reads preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppRMS.PREFS_NAME, 0).edit()
                .putBoolean("ADS_REMOVED", true).commit();
        MainActivity a = Play.start();
        // Consent still allows ads; only the player's purchase stops them from loading.
        assertTrue(AppRMS.getCanRequestAds());
        assertFalse(a.isRewardVideoLoaded());
        assertFalse(a.displayInterstitialMainIfAble(0, 0));
    }

    /** Taps a chapter on the pick-pack grid. */
    private static void pickChapter(MainActivity a, int chapterIdx) {
        GridView grid = a.findViewById(R.id.pickPackGrid);
        // The item view comes from the grid's own adapter, and chapterIdx serves as both position
        // and id.
        grid.performItemClick(grid.getAdapter().getView(chapterIdx, null, grid), chapterIdx, chapterIdx);
        Play.idle(100);
    }

    @Test
    public void backLeadsFromEachScreenTowardsTheLobby() {
        MainActivity a = Play.start();
        Play.click(a.findViewById(R.id.lobbyButtonBook1));
        assertEquals(ScreenManager.SCREEN.PICK_PACK, a.appFragment.currentScreen);
        pickChapter(a, 1);
        // Tapping chapter 1 leaves the chapter grid showing, while chapter 0 opens the puzzle
        // picker.
        assertEquals(ScreenManager.SCREEN.PICK_PACK, a.appFragment.currentScreen);
        pickChapter(a, 0);
        assertEquals(ScreenManager.SCREEN.PICK_PUZZLE, a.appFragment.currentScreen);
        a.onBackPressed();
        Play.idle(100);
        assertEquals(ScreenManager.SCREEN.PICK_PACK, a.appFragment.currentScreen);
        a.onBackPressed();
        Play.idle(100);
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);

        Play.click(a.findViewById(R.id.lobbyButtonBook1));
        pickChapter(a, 0);
        Play.click(a.findViewById(R.id.pick_puzzle_2));
        // Puzzle 2 does not open the game, but puzzle 1 does.
        assertEquals(ScreenManager.SCREEN.PICK_PUZZLE, a.appFragment.currentScreen);
        Play.click(a.findViewById(R.id.pick_puzzle_1));
        assertEquals(ScreenManager.SCREEN.GAME, a.appFragment.currentScreen);
        Play.idle(5000);
        a.onBackPressed();
        Play.idle(100);
        // Back from the game goes straight to the lobby, skipping the picker and the chapter grid.
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);

        Play.click(a.findViewById(R.id.lobbyDailyRL));
        assertEquals(ScreenManager.SCREEN.GAME_MINI, a.appFragment.currentScreen);
        Play.idle(3000);
        a.onBackPressed();
        Play.idle(100);
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
    }
}
