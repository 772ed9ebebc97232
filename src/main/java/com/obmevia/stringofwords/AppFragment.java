/*
 * Holds screen navigation, puzzle selection and rewarded-ad state in public fields that other
 * classes read and write directly.
 */
package com.obmevia.stringofwords;

import android.app.Fragment;
import android.os.Bundle;

///
/// Attached to mainAct and not destroyed when screen rotates
///

public class AppFragment extends Fragment {

    /**
     * Both screens start at SPLASH, so the first transition records SPLASH as the previous screen.
     */
    public ScreenManager.SCREEN currentScreen   = ScreenManager.SCREEN.SPLASH;
    public ScreenManager.SCREEN previousScreen  = ScreenManager.SCREEN.SPLASH;
    public long showSplashScreenUntil;
    public int nextGameMasterPuzzleIdxInBook;
    public int nextGameBookIdx;
    public int fragmentPickPuzzleChapterIdx;
    public boolean rewardGivenForFinishingAd = false;
    public AdManager.REWARDED_VIDEO_REASON rewardedVideoReasonShowing = AdManager.REWARDED_VIDEO_REASON.GAME;
    public boolean rewardVideoAdOpened = false;
    public boolean nextGameResumingGame = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

}
