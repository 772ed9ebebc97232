/*
 * Plays short game sound effects through one shared SoundPool. initialize must run first. It
 * creates the pool, loads each raw resource, overwrites the static sound fields with the IDs that
 * load returns, and prepares the runnable and thread that later release the pool. play checks the
 * sound-effects setting in AppRMS before playing, and stores each returned stream ID in a ring of
 * numSounds slots. stopPlayingAllSounds walks that ring to stop the streams. Every method catches
 * and prints its own exceptions instead of throwing them.
 */
package com.obmevia.stringofwords;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class AppSound {
    /**
     * These start as 0 to 18 but hold SoundPool load IDs once initialize has run, so callers must
     * pass the field's current value to play, not a fixed number.
     */
    public static int sKey0 = 0;
    public static int sKey1=1;
    public static int sKeyDelete=2;
    public static int sKey3=3;
    public static int sBubbles=4;
    public static int sTiles=5;
    public static int sError=6;
    public static int sFanfare=7;
    public static int sButtonPrevious=8;
    public static int sButtonNext=9;
    public static int sLevelComplete=10;
    public static int sCoins=11;
    public static int sButtonUI=12;
    public static int sRevealA=13;
    public static int sRevealB=14;
    public static int sRevealC=15;
    public static int sRevealD=16;
    public static int sRevealE=17;
    public static int sRevealF=18;

    /**
     * Sets the length of the stream-ID ring as well as the count of sounds, and
     * stopPlayingAllSounds visits exactly this many slots.
     */
    private static int numSounds=19;
    // The stream IDs play() returned last, which stopPlayingAllSounds stops.
    private static int[] streamIDs = new int[numSounds];
    private static int numStreamsPlayed = 0;
    private static final String TAG = "AppSound";

    private static SoundPool soundPool;
    private MainActivity mainActivity;
    private static Runnable releaseRunnable;
    private static Thread releaseThread;

    public AppSound(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public static void initialize(Context c) {
        try {
            // Up to 10 streams can play at once on the music stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

            sKey0 = soundPool.load(c,R.raw.s_key0,1);
            sKey1 = soundPool.load(c,R.raw.s_key1,1);
            sKeyDelete = soundPool.load(c,R.raw.s_key2,1);
            sKey3 = soundPool.load(c,R.raw.s_key3,1);
            sBubbles = soundPool.load(c,R.raw.s_bubbles,1);
            sTiles = soundPool.load(c,R.raw.s_tiles,1);
            sError = soundPool.load(c,R.raw.s_denied,1);
            sFanfare = soundPool.load(c,R.raw.s_fanfare,1);
            sButtonNext = soundPool.load(c,R.raw.s_button_next,1);
            sButtonPrevious = soundPool.load(c,R.raw.s_button_previous,1);
            sLevelComplete = soundPool.load(c,R.raw.s_level_complete,1);
            sCoins = soundPool.load(c,R.raw.sound_coins_collecting,1);
            sButtonUI = soundPool.load(c,R.raw.s_button_ui,1);
            sRevealA = soundPool.load(c,R.raw.s_reveal_6a,1);
            sRevealB = soundPool.load(c,R.raw.s_reveal_6b,1);
            sRevealC = soundPool.load(c,R.raw.s_reveal_6c,1);
            sRevealD = soundPool.load(c,R.raw.s_reveal_6d,1);
            sRevealE = soundPool.load(c,R.raw.s_reveal_6e,1);
            sRevealF = soundPool.load(c,R.raw.s_reveal_6f,1);

            releaseRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (releaseRunnable) {
                        try {
                            // Streams are stopped before the release because their IDs belong to
                            // this pool. Setting soundPool to null afterwards makes the null
                            // checks in stopPlayingAllSounds and releaseSoundPool skip it.
                            stopPlayingAllSounds();

                            if (soundPool!=null) soundPool.release();
                            soundPool = null;
                        }catch (Exception e) { e.printStackTrace();}
                    }
                }
            };

            releaseThread = new Thread(releaseRunnable);

        }catch (Exception e) {e.printStackTrace();}
    }

    public static void play(int soundID) {
        try {
            Log.d(TAG,"playSound: "+soundID);
            if (!AppRMS.getAreSoundEffectsEnabled()) return;
            // The counter modulo numSounds picks the slot. With 19 slots, the 20th play (counter
            // 19) writes slot 0, so only the 19 most recent stream IDs are kept for stopping.
            // Nothing is recorded while sound effects are off.
            streamIDs[numStreamsPlayed++ % numSounds] = soundPool.play(soundID, 1f, 1f, 0, 0, 1);
        } catch (Exception e) {e.printStackTrace();}
    }

    public static void stopPlayingAllSounds()
    {
        try {
            // Slots that play has not filled yet still hold 0, and they are passed to stop as
            // well.
            for (int i = 0; i < numSounds; i++) {
                if (soundPool != null) soundPool.stop(streamIDs[i]);
            }
        }catch (Exception e) { e.printStackTrace();}
    }

    public static void releaseSoundPool() {
        try {
            // The stop and release run on releaseThread, not on the caller's thread, and nothing
            // starts when the pool is already null.
            if (soundPool!=null) releaseThread.start();
        }catch (Exception e) { e.printStackTrace();}
    }

    public static void playKeySound() {
        try {
            // rndInt(3) yields 0, 1 or 2, which picks one of three key sounds; sKeyDelete is kept
            // for playKeySoundBackspace.
            int keyIdx = AppUtils.rndInt(3);
            switch (keyIdx) {
                case 0: play(AppSound.sKey0);   break;
                case 1: play(AppSound.sKey1);   break;
                case 2: play(AppSound.sKey3);   break;
            }
        } catch (Exception e){e.printStackTrace();}
    }

    public static void playKeySoundBackspace() {
        try {
            play(AppSound.sKeyDelete);
        } catch (Exception e){e.printStackTrace();}

    }
}
