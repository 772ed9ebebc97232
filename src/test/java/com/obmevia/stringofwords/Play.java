package com.obmevia.stringofwords;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: runs the game as a player does, on Robolectric's paused main looper. */
final class Play {
    private Play() {
    }

    /** Starts MainActivity, lets the splash time pass and waits for the puzzle books to load. */
    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(MainActivity.SPLASH_SCREEN_DISPLAY_MILLIS + 100);
        long until = System.currentTimeMillis() + 20000;
        while (!(PuzzleManager.puzzlesLoaded[7] && MiniPuzzleManager.getAreMiniPuzzlesLoaded())
                && System.currentTimeMillis() < until) {
            idle(50);
        }
        idle(100);
        return controller.get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        idle(100);
    }
}
