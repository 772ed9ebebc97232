/*
 * Loads and shows two kinds of full-screen ads through the Mobile Ads SDK for MainActivity: an
 * interstitial shown between a solved puzzle and its end-level screen, and a rewarded video that
 * the lobby or game screen can request. The first loads start when SDK initialization completes,
 * and each ad is loaded again after it is dismissed, so each field holds the one ad that is ready
 * to show. Callers go through displayInterstitialMain or displayInterstitialAfterMini, which
 * record what should follow the ad. doThisActionIfNotShowingAd then opens the matching end-level
 * screen, whether the ad was skipped, failed or closed. Reward state is shared through fields on
 * mainActivity.appFragment.
 */
package com.obmevia.stringofwords;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.Map;

public class AdManager {

    /**
     * Tells doThisActionIfNotShowingAd which end-level screen to open once the interstitial is
     * over or skipped.
     */
    public enum ACTION_AFTER_INTERSTITIAL {REGULAR_PUZZLE, MINI_PUZZLE}
    /**
     * Stored in appFragment.rewardedVideoReasonShowing while a rewarded video plays, so the
     * dismiss callback can notify the screen that asked for it.
     */
    public enum REWARDED_VIDEO_REASON {LOBBY, GAME}

    /**
     * Ad unit IDs passed to the load requests: loadInterstitialMainAd uses INTERSTITIAL_MAIN_ID
     * and loadRewardedVideoAd uses REWARD_VIDEO_AD_ID.
     */
    private final static String
            TAG = "AdManager",
            TEST_INTERSTITAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712",             //  these are for testing
            TEST_REWARD_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917",            //      these are for testing
            INTERSTITIAL_MAIN_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID",
            REWARD_VIDEO_AD_ID = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * The loaded interstitial, or null while none is loaded or once it has appeared; it is cleared
     * in onAdShowedFullScreenContent so the same ad is not shown twice.
     */
    public InterstitialAd
            mInterstitialAd;

    /**
     * The loaded rewarded ad, or null when none is ready; isRewardVideoLoaded and
     * displayRewardedVideoAd test it, and it is cleared once shown, dismissed or failed to load.
     */
    public RewardedAd mRewardedAd;

    private MainActivity mainActivity;

    /**
     * Set false as each interstitial load starts and true when that load succeeds;
     * isInterstitialAdLoaded checks mInterstitialAd instead.
     */
    public boolean
            interstitialMainReady = false;

    /**
     * Arguments saved by the display methods so that doThisActionIfNotShowingAd, which may run
     * later from an ad callback, can pass them to the end-level screen: book and puzzle for a
     * regular puzzle, coin counts for a mini puzzle.
     */
    private int
            bookIdxToShowOnEndLevelScreen,
            puzzleIdxToShowOnEndLevelScreen,
            numCoinsInBankBeforeRewardGiven,
            numCoinsRewardedForSolvingMiniPuzzle;

    /**
     * Defaults to REGULAR_PUZZLE; each display method overwrites it before showing, so the latest
     * caller decides which screen follows the ad.
     */
    private ACTION_AFTER_INTERSTITIAL
            actionAfterInterstitial = ACTION_AFTER_INTERSTITIAL.REGULAR_PUZZLE;

    private RewardedInterstitialAd rewardedInterstitialAd;

    /**
     * Starts SDK initialization only; the ad loads begin later, from the completion callback, not
     * here.
     */
    public AdManager(MainActivity mainActivity){

        this.mainActivity = mainActivity;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AppUtils.log(TAG, "MobileAds::onInitializationComplete...");
                // Logs the state and description of every adapter the SDK reports, one line per
                // map entry.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    AdapterStatus status = entry.getValue();
                    AdapterStatus.State state = status.getInitializationState();
                    String description = status.getDescription();
                    String statusLog = "key = " + entry.getKey() +
                            ", state = " + state.name() +
                            ", desc = " + description;
                    AppUtils.log(TAG, statusLog);
                }

                AppUtils.log(TAG, "MobileAds::onInitializationComplete: creating ads now since we weren't ready before...");
                // Initialization completing is the point where the first interstitial and rewarded
                // loads begin.
                createAdsOnceGameIsLoaded();
            }
        });

    }

    /**
     * When the user has removed ads, both loads are skipped and both ad fields stay null, so the
     * display methods go straight to the end screen and isRewardVideoLoaded returns false.
     */
    public void createAdsOnceGameIsLoaded(){
        try{
            if(AppRMS.getUserHasRemovedAds()) return;
            loadInterstitialMainAd();
            loadRewardedVideoAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Attaches the full-screen callbacks to the rewarded ad just loaded; it is called from
     * onAdLoaded and does nothing if no ad is held.
     */
    private void setRewardedAdListeners(){

        try {
            if(mRewardedAd == null) return;

            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    try{
                        AppUtils.log(TAG, "Rewarded Ad was shown.");
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        mRewardedAd = null;
                        // Flags on the shared fragment state that the video opened;
                        // isRewardVideoLoaded already reports false because the reference was
                        // cleared just before.
                        mainActivity.appFragment.rewardVideoAdOpened = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    try {
                        AppUtils.log(TAG, "Rewarded Ad failed to show.");
                        // Tells the lobby, if it is the current screen, that no video is
                        // available.
                        onRewardVideoLoaded(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    try {
                        AppUtils.log(TAG, "Rewarded Ad was dismissed");
                        mRewardedAd = null;

                        // Routes the result to the screen that requested the video, passing
                        // whether onUserEarnedReward fired during playback; a reason other than
                        // GAME or LOBBY notifies neither screen.
                        if (REWARDED_VIDEO_REASON.GAME == mainActivity.appFragment.rewardedVideoReasonShowing)
                            mainActivity.screenManager.screenPuzzleComplete.onRewardVideoAdDismissed(mainActivity.appFragment.rewardGivenForFinishingAd);
                        else if (REWARDED_VIDEO_REASON.LOBBY == mainActivity.appFragment.rewardedVideoReasonShowing)
                            mainActivity.screenManager.getFragmentLobby().onRewardVideoAdDismissed(mainActivity.appFragment.rewardGivenForFinishingAd);
                        // Starts the next load, which also resets rewardGivenForFinishingAd, so
                        // the flag has to be read before this call, as the lines above do.
                        loadRewardedVideoAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new rewarded ad; the result arrives in one of the two callbacks below, and
     * mRewardedAd is only replaced when a load succeeds.
     */
    private void loadRewardedVideoAd() {

        try {
            // Cleared before every load so a reward earned in an earlier video does not carry over
            // to the next one.
            mainActivity.appFragment.rewardGivenForFinishingAd = false; //  reset this value

            AppUtils.log(TAG, "loading real rewarded ad...");
            String adUnitId = REWARD_VIDEO_AD_ID;        //  real one
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(mainActivity,
                    adUnitId,
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            try {
                                AppUtils.log(TAG, "Rewarded Ad failed to load: " + loadAdError.getMessage());
                                // With no ad held, isRewardVideoLoaded returns false and
                                // displayRewardedVideoAd only logs.
                                mRewardedAd = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            try {
                                mRewardedAd = rewardedAd; //keep this reference to display it later
                                AppUtils.log(TAG, "onAdLoaded for rewarded ad");
                                // The listeners are attached after the field is set, because
                                // setRewardedAdListeners returns early when mRewardedAd is null.
                                setRewardedAdListeners();

                                onRewardVideoLoaded(true); //  let the appropriate fragment know that its loaded now
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the held rewarded ad and records why it was requested; when no ad is loaded it only
     * logs, and no screen receives a dismiss callback.
     */
    public void displayRewardedVideoAd(REWARDED_VIDEO_REASON reason){
        try{
            if(mRewardedAd == null){
                AppUtils.log(TAG, "The rewarded ad wasn't ready yet.");
                return;
            }

            // Set before show because the dismiss callback reads it to decide which screen to
            // notify.
            mainActivity.appFragment.rewardedVideoReasonShowing = reason;

            mRewardedAd.show(mainActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    try{
                        // Handle the reward.
                        AppUtils.log(TAG, "The user earned the reward.");
                        // Read by onAdDismissedFullScreenContent; it stays false if the user
                        // closes the video before earning the reward.
                        mainActivity.appFragment.rewardGivenForFinishingAd = true;
                    } catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only between a successful load and the ad being shown, dismissed or failing to load.
     */
    public boolean isRewardVideoLoaded(){
        return mRewardedAd != null;
    }

    /**
     * Only the lobby hears about load changes, and only while it is the current screen.
     */
    private void onRewardVideoLoaded(boolean isLoaded) {

        try {
            if (ScreenManager.SCREEN.LOBBY == mainActivity.appFragment.currentScreen)
                mainActivity.screenManager.getFragmentLobby().onRewardVideoAdLoaded(isLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the coin counts for the mini-puzzle end screen, then either shows the interstitial or,
     * when ads are removed or none is loaded, opens that end screen at once; after a show, the end
     * screen opens from the ad's dismiss or failure callback.
     */
    public void displayInterstitialAfterMini(int numCoinsInBank,
                                             int numBonusCoinsForMiniPuzzle
    ) {
        AppUtils.log(TAG, "EEEE displayInterstitialAfterMini called....");
        // The state is saved before the try block so the fallback in the catch block still has the
        // values it needs.
        actionAfterInterstitial = ACTION_AFTER_INTERSTITIAL.MINI_PUZZLE;
        numCoinsInBankBeforeRewardGiven = numCoinsInBank;
        numCoinsRewardedForSolvingMiniPuzzle = numBonusCoinsForMiniPuzzle;

        try {
            if (AppRMS.getUserHasRemovedAds() || mInterstitialAd == null) {
                AppUtils.log(TAG, "EEEE displayInterstitialAfterMini no ad so just starting....");
                doThisActionIfNotShowingAd();
            } else {
                AppUtils.log(TAG, "EEEE displayInterstitialAfterMini showing....");
                mInterstitialAd.show(mainActivity);
            }
        } catch (Exception e) {
            // If show throws, the player still reaches the end screen.
            doThisActionIfNotShowingAd();
        }
    }

    /**
     * Follows the same path as displayInterstitialAfterMini but records the puzzle and book for
     * the regular end screen; for example, displayInterstitialMain(3, 1) with no ad loaded opens
     * the game fragment's end screen for puzzle 3 of book 1 immediately.
     */
    public void displayInterstitialMain(int puzzleIdx, int bookIdx) {
        AppUtils.log(TAG, "EEEE displayInterstitialMain called....");
        actionAfterInterstitial = ACTION_AFTER_INTERSTITIAL.REGULAR_PUZZLE;
        puzzleIdxToShowOnEndLevelScreen = puzzleIdx;
        bookIdxToShowOnEndLevelScreen = bookIdx;
        try {
            if (AppRMS.getUserHasRemovedAds() || mInterstitialAd == null) {
                AppUtils.log(TAG, "EEEE displayInterstitialMain no ad so just starting....");
                doThisActionIfNotShowingAd();
            } else {
                AppUtils.log(TAG, "EEEE displayInterstitialMain showing....");
                mInterstitialAd.show(mainActivity);
            }
        } catch (Exception e) {
            doThisActionIfNotShowingAd();
        }
    }

    private void createInterstitialMain() {
        try {
            loadInterstitialMainAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the callbacks that move the game on after an interstitial; it is called from
     * onAdLoaded right after mInterstitialAd is assigned.
     */
    public void setInterstitialListeners() {
        try {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    try {
                        // Cleared as soon as the ad appears, so isInterstitialAdLoaded returns
                        // false and another display call goes straight to the end screen.
                        mInterstitialAd = null;
                        AppUtils.log(TAG, "The ad was shown.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    try {
                        AppUtils.log(TAG, "The ad failed to show.");
                        // The player still moves on to the end screen although the ad never
                        // appeared, and a replacement ad is requested.
                        doThisActionIfNotShowingAd();
                        loadInterstitialMainAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    AppUtils.log(TAG, "EEEE onAdDismissedFullScreenContent interstitial!");
                    // The saved action runs first so the end screen opens when the ad closes, then
                    // the next interstitial is loaded for the following puzzle.
                    doThisActionIfNotShowingAd();
                    try {
                        AppUtils.log(TAG, "onAdClosed");
                        loadInterstitialMainAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the end screen chosen by actionAfterInterstitial, using the arguments saved by the
     * latest display call; the final else branch only logs.
     */
    private void doThisActionIfNotShowingAd() {
        try {

            if (ACTION_AFTER_INTERSTITIAL.REGULAR_PUZZLE == actionAfterInterstitial)
                mainActivity.screenManager.getFragmentGame().displayEndLevelScreen(puzzleIdxToShowOnEndLevelScreen, bookIdxToShowOnEndLevelScreen);
            else if (ACTION_AFTER_INTERSTITIAL.MINI_PUZZLE == actionAfterInterstitial)
                mainActivity.screenManager.getFragmentGameMini().displayEndLevelScreen(numCoinsInBankBeforeRewardGiven, numCoinsRewardedForSolvingMiniPuzzle);
            else
                AppUtils.log(TAG, "EEEE onAdClosed: ERROR!!!! actionAfterInstitial is weird: " + actionAfterInterstitial);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitialMainAd() {

        try {

            String adUnitId = INTERSTITIAL_MAIN_ID;                   //  real one
            AdRequest adRequest = new AdRequest.Builder().build();

            // Cleared before the request so the flag becomes true only after this particular load
            // succeeds.
            interstitialMainReady = false;
            InterstitialAd.load(mainActivity, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            try {

                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;
                                AppUtils.log(TAG, "onAdLoaded");
                                // The callbacks are attached only after the field is assigned,
                                // since setInterstitialListeners calls through mInterstitialAd.
                                setInterstitialListeners();
                                interstitialMainReady = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            try {
                                // Handle the error
                                AppUtils.log(TAG, loadAdError.getMessage());
                                // With no ad held, the next display call opens the end screen
                                // directly.
                                mInterstitialAd = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            AppUtils.log(TAG, "EXCEPTION LOADING INTER AD!!!!!!!!!!!!!!!!!");
            e.printStackTrace();
        }

    }

    public boolean isInterstitialAdLoaded(){
        return mInterstitialAd != null;
    }

}
