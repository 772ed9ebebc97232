/*
 * The app's single activity. onCreate sets up static helpers in a fixed order, attaches a retained
 * fragment that keeps screen state across restarts, shows the splash screen, and starts puzzle
 * loading, purchase queries and consent requests. Lifecycle callbacks then switch from splash to
 * lobby, stop and restart lobby countdowns, release and reload sounds, and sign in silently. The
 * ad helpers check the removed-ads flag and whether an AdManager exists. The AdManager is created
 * at most once, on the first call to initializeMobileAdsSdkIfWeHaveNotDoneItYet, and until then
 * every ad check reports that nothing is loaded.
 */
package com.obmevia.stringofwords;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
    public static final String TAG = "MainActivity";
    private static final String TAG_RETAINED_FRAGMENT = "SOWRetainedFragment";
    public static final long SPLASH_SCREEN_DISPLAY_MILLIS = 2500;

    public static final boolean DEBUG_VERSION = false; //TODO this NEEDS to be false! Check before building for Play Store!
    public static final boolean DEBUG_GOOGLE_SIGN_IN_ACTIVE = true;

    public static final boolean DEBUG_PRETEND_NOT_PLAY_PASS_USER = false;
    public static final boolean DEBUG_RESET_REMOVE_ADS_PURCHASE = false;
    public static final boolean DEBUG_RESET_BOOK_2_PURCHASE = false;

    public static final boolean DEBUG_TEST_KEYS = false;
    public static final boolean DEBUG_ALWAYS_SHOW_ADS = false;
    public static final boolean DEBUG_DAILY_MINI_TIMER_RESET = false;
    public static final boolean GDPR_ENABLED = true;


    public static final boolean DEBUG_USE_STRICT_MODE = false;

    /**
     * Request codes; RC_SIGN_IN is matched in onActivityResult to pass the sign-in result to
     * appGoo.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_ACHIEVEMENT_UI = 9003;

    public ScreenManager screenManager;
    public AppFragment appFragment;
    public AppTracker appTracker;
    public Achieve achieve;
    public AppGDPR appGDPR;
    public AppGoo appGoo;
    private AdManager adManager;
    /**
     * Starts true, is cleared at the end of onStart and is set again in onStop; the delayed
     * splash-to-lobby switch checks it, so no screen change happens while stopped.
     */
    private boolean stopped = true;
    /**
     * Atomic, so only the first initialize call, from any thread, creates the AdManager.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppCompatDelegate
                    .setDefaultNightMode(
                            AppCompatDelegate.MODE_NIGHT_NO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Remove notification bar (makes app full screen, but that is okay). Note: This must come before content view is created...
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //By initializing appUtils, we have a working reference to the context that can be used throughout the app so we don't have to pass the context around to different functions
        AppUtils.initialize(this);

        //Before initializing AppG, we want to make sure correct screen dimensions are measured
        determineScreenDimensions();

        //Initialize AppG to measure screen and do initial calculations
        AppG.initialize(this);

        //Initialize the RMS (Record Management System -- AKA Preferences in Android) -- Used for storing and retrieving data that the app needs
        AppRMS.initialize(this);

        appGoo = new AppGoo(this);

        boolean isNewlyCreated = true;
        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        // After a restart such as a rotation, the fragment is found by its tag and still holds the
        // splash deadline and the current screen. Only when no fragment is found is a new one
        // added, with the splash deadline set 2500 ms ahead.
        appFragment = (AppFragment) fm.findFragmentByTag(TAG_RETAINED_FRAGMENT);

        // create the fragment and data the first time
        if (appFragment == null) {
            // add the fragment
            appFragment = new AppFragment();
            fm.beginTransaction().add(appFragment, TAG_RETAINED_FRAGMENT).commit();
            appFragment.showSplashScreenUntil = System.currentTimeMillis() + SPLASH_SCREEN_DISPLAY_MILLIS;
        } else {
            isNewlyCreated = false;
        }

        screenManager = new ScreenManager(this);

        setContentView(R.layout.activity_main);

        //show the splash screen right away to fill the void while resources load
        if (isNewlyCreated) {
            // The splash screen is shown only on first creation; on a restart the retained
            // fragment's current screen is kept.
            screenManager.showScreen(ScreenManager.SCREEN.SPLASH);
        }


        appTracker = new AppTracker(this);

        achieve = new Achieve(this);

        // Puzzle data loads on a background thread, so onCreate returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PuzzleManager.init(MainActivity.this);
                MiniPuzzleManager.init(MainActivity.this);
            }
        }).start();

        // queryPurchases runs here and again on every resume.
        appGoo.queryPurchases();

        appGDPR = new AppGDPR(this);
        appGDPR.askUserForGDPRPermissions();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back navigation is left to screenManager; an exception there is caught and printed.
            screenManager.onBackPressed();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Stores the display size with width as the smaller side, whatever the orientation. Example:
     * metrics of 1920 x 1080 are stored as width 1080 and height 1920, giving midpoints 540 and
     * 960.
     */
    @SuppressWarnings("deprecation")
    public void determineScreenDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            AppUtils.log(TAG, "Warning! display w is bigger than h!!!!!: "
                    + displayMetrics.widthPixels
                    + ", " + displayMetrics.heightPixels);
            AppG.screenWidth = displayMetrics.heightPixels;
            AppG.screenHeight = displayMetrics.widthPixels;
        } else {
            AppG.screenWidth = displayMetrics.widthPixels;
            AppG.screenHeight = displayMetrics.heightPixels;
        }

        AppG.screenMidpointX = (AppG.screenWidth >> 1);
        AppG.screenMidpointY = (AppG.screenHeight >> 1);

        AppUtils.log(TAG, "screen w,h using sow method: " + AppG.screenWidth + ", " + AppG.screenHeight);
    }

    // onActivityCreated only when it's first constructed;
    // onStart etc when home button pressed or rotated

    @Override
    public void onStart() {
        try {
            determineScreenDimensions();

            long now = System.currentTimeMillis();

            // Still on splash if the deadline has not passed or the recorded screen is the splash.
            // Example: onStart 800 ms after creation gives timeDiff 1700, so the lobby appears 1.7
            // s later. A past deadline gives a negative delay, which Handler treats as zero.
            if (now <= appFragment.showSplashScreenUntil || ScreenManager.SCREEN.SPLASH == appFragment.currentScreen) { //still showing the splash screen
                long timeDiff = appFragment.showSplashScreenUntil - now;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
                        }
                    }
                }, timeDiff);
            } else {
                // Otherwise, if already on the lobby, restart its countdown, which onStop stopped.
                if (null != screenManager && null != screenManager.getFragmentLobby() &&
                        ScreenManager.SCREEN.LOBBY == appFragment.currentScreen) {
                    screenManager.getFragmentLobby().startTimerOrSetToReadyToOpen();
                }
            }
            // Sounds are reloaded on every start because onStop releases the sound pool.
            initializeAppSoundInSeparateThread();
            // Cleared here, before the posted lobby switch can run, because that Runnable fires
            // later on the main thread.
            stopped = false;
            super.onStart();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void initializeAppSoundInSeparateThread() {
        Runnable initializeSoundThread = new Runnable() {
            @Override
            public void run() {
                try {
                    AppSound.initialize(MainActivity.this);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        };
        new Thread(initializeSoundThread).start();
    }

    @Override
    public void onResume() {
        try {
            // Back on the game screen, the game resumes only if a puzzle was saved as active.
            if (null != screenManager && null != screenManager.getFragmentGame() &&
                    ScreenManager.SCREEN.GAME == appFragment.currentScreen) {
                if (AppRMS.getIsThereAnActivePuzzle()) {
                    screenManager.getFragmentGame().resumeSavedGame();
                }
            } else if (null != screenManager && null != screenManager.getFragmentLobby() &&
                    ScreenManager.SCREEN.LOBBY == appFragment.currentScreen) {
                // After a rewarded video, this resume only clears the flag and leaves the lobby as
                // it is; otherwise the countdown restarts and the lobby is told of the resume.
                if (appFragment.rewardVideoAdOpened) {
                    appFragment.rewardVideoAdOpened = false;
                } else {
                    screenManager.getFragmentLobby().startTimerOrSetToReadyToOpen();
                    screenManager.getFragmentLobby().onMainActivityResume();
                }
            }
            appGoo.queryPurchases();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the required super.onResume call and the silent sign-in happen
            // even if the work above throws.
            super.onResume();
            if (null != appGoo) {
                appGoo.signInSilently();
            }
        }
    }

    @Override
    public void onStop() {
        try {
            // Released here and reinitialized on a background thread in onStart.
            AppSound.releaseSoundPool();
            if (null != screenManager && null != screenManager.getFragmentLobby() &&
                    ScreenManager.SCREEN.LOBBY == appFragment.currentScreen) {
                // Countdowns stop while the activity is hidden; onStart or onResume restarts them.
                screenManager.getFragmentLobby().stopCountdownTimers();
            }
            // Blocks any pending splash-to-lobby switch posted by onStart.
            stopped = true;
            super.onStop();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            AppUtils.log(TAG, "onDestroy");
            if (null != appGoo) {
                appGoo.destroy();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // Outside the try, so the superclass teardown always runs.
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AppUtils.log(TAG, "onActivityResult: RC is " + requestCode);
            super.onActivityResult(requestCode, resultCode, data);

            if (RC_SIGN_IN == requestCode) {
                // Only sign-in results are handled; the Google Sign-In result goes to appGoo as a
                // success or a failure.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // The signed in account is stored in the result.
                    appGoo.onSignInSuccess(result);
                } else {
                    appGoo.onSignInFailure(result);
                }
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        AppUtils.log(TAG, "onUserEarnedReward");
    }

    /**
     * Reports false before the AdManager exists, instead of calling through a null reference.
     */
    public boolean isRewardVideoLoaded() {
        if (null == adManager) {
            return false;
        } else {
            return adManager.isRewardVideoLoaded();
        }
    }

    /**
     * Returns true only when the video was actually shown; the gift chest grants the reward
     * directly when this returns false.
     */
    public boolean displayRewardedVideoIfWeCan(AdManager.REWARDED_VIDEO_REASON reason) {
        if (!AppRMS.getUserHasRemovedAds() && isRewardVideoLoaded()) {
            adManager.displayRewardedVideoAd(reason);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows an interstitial after a mini puzzle only when ads are not removed and the debug flag
     * is off, an AdManager exists and an interstitial is loaded. Any exception is reported as
     * false, meaning nothing was shown.
     */
    public boolean displayInterstitialAfterMini(int numCoinsInBank, int numBonusCoinsForMiniPuzzle) {
        try {
            if (DEBUG_PRETEND_NOT_PLAY_PASS_USER || AppRMS.getUserHasRemovedAds()) {return false;}
            else if (adManager == null) {return false;}
            else if (!adManager.isInterstitialAdLoaded()) {return false;}
            else {
                adManager.displayInterstitialAfterMini(numCoinsInBank, numBonusCoinsForMiniPuzzle);
                return true;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Makes the same checks as displayInterstitialAfterMini, passing the puzzle and book indices
     * instead.
     */
    public boolean displayInterstitialMainIfAble(int puzzleIdx, int bookIdx) {
        try {
            if (DEBUG_PRETEND_NOT_PLAY_PASS_USER || AppRMS.getUserHasRemovedAds()) {return false;}
            else if (adManager == null) {return false;}
            else if (!adManager.isInterstitialAdLoaded()) {return false;}
            else {
                adManager.displayInterstitialMain(puzzleIdx, bookIdx);
                return true;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    public void initializeMobileAdsSdkIfWeHaveNotDoneItYet() {
        // Make sure that initialize is only called if we are not already trying to load ads (prevents double calling)
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        adManager = new AdManager(this);
    }
}
