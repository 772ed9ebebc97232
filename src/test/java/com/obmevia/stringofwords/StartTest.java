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
        Play.idle(MainActivity.SPLASH_SCREEN_DISPLAY_MILLIS + 100);
        assertEquals(ScreenManager.SCREEN.LOBBY, a.appFragment.currentScreen);
        TextView coins = a.findViewById(R.id.coin_display_tv);
        assertEquals("300", coins.getText().toString());
    }
}
