package com.obmevia.stringofwords;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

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

    /** Runs the main looper's tasks due in the next millis, one at a time, and moves the clock on. */
    static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        Duration next;
        while (!(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
            looper.runOneTask();
        }
        SystemClock.setCurrentTimeMillis(end);
    }

    static void click(View view) {
        view.performClick();
        idle(100);
    }

    /** A finger press and release on a view drawn by the game (keys, custom buttons, gift boxes). */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** Types a word on the game keyboard, one key at a time; '-' is backspace. */
    static void type(MainActivity a, String word) {
        for (char c : word.toUpperCase().toCharArray()) {
            for (TypewriterKey key : views(a.getWindow().getDecorView(), TypewriterKey.class)) {
                if (key.getKeyValue() == c) tap(key);
            }
            idle(400);
        }
    }

    /** The game screen's button with this label ("" for back). */
    static CustomButton button(MainActivity a, String label) {
        for (CustomButton b : views(a.getWindow().getDecorView(), CustomButton.class)) {
            if (label.equals(ReflectionHelpers.getField(b, "text"))) return b;
        }
        throw new AssertionError("no button " + label);
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
