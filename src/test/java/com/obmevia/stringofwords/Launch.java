/*
 * Runs one Robolectric test from a plain main method so the started game can be inspected outside
 * a test run. main sets the system properties, prepares the reward-code file, runs Screen.show
 * through JUnitCore, prints any failure traces and exits with the result. show builds
 * MainActivity, prints the current screen before and after the splash delay, and renders the decor
 * view into a PNG.
 */
package com.obmevia.stringofwords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric: splash, then the lobby. Prints the screen shown and writes a
 * screenshot to target/screen.png.
 * mvn -q test-compile exec:java -Dexec.mainClass=com.obmevia.stringofwords.Launch -Dexec.classpathScope=test
 */
public final class Launch {
    public static void main(String[] args) throws Exception {
        // Set before JUnitCore starts the Robolectric runner, which reads its system properties as
        // it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the reward-code store reads and writes a copy of the sample documents
        Files.copy(Paths.get("stubs/rewards.json"), Paths.get("target/rewards.json"), StandardCopyOption.REPLACE_EXISTING);
        // Points the Firestore client at the fresh copy; REPLACE_EXISTING discards whatever an
        // earlier run wrote there.
        System.setProperty(FirebaseFirestore.FILE_PROPERTY, "target/rewards.json");
        // Request.method runs only the show method, so Screen needs no other tests.
        Result r = new JUnitCore().run(Request.method(Screen.class, "show"));
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads: exec:java would wait forever
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void show() throws Exception {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("screen: " + a.appFragment.currentScreen);
            // Idling 3000 ms past SPLASH_SCREEN_DISPLAY_MILLIS lets the swap to the lobby and the
            // tasks it schedules run, so the second print shows the screen after the splash.
            Play.idle(MainActivity.SPLASH_SCREEN_DISPLAY_MILLIS + 3000);
            System.out.println("screen: " + a.appFragment.currentScreen);
            View root = a.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw
            // produce real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/screen.png " + shot.getWidth() + "x" + shot.getHeight());
        }
    }
}
