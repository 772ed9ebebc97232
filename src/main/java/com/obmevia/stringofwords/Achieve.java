/*
 * Tracks game achievements locally and reports them to Google Play Games. Each achievement is an
 * int index, and getUniqueGoogleAchievementID maps it to a Play Games ID held in string resources.
 * AppRMS stores per-index progress: a completion state for standard achievements, and earned and
 * reported counters for incremental ones. Game events enter through reportMiniPuzzleSolved and
 * reportFinishBookAchievement, which route to unlockAchievement or incrementAchievement. Those two
 * record progress locally first and send it only when appGoo reports a signed-in player, and
 * reportUnreportedAchievementsIfSignedIn later replays whatever was recorded while signed out.
 */
package com.obmevia.stringofwords;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

class Achieve {
    private static final String TAG = "Achieve";

    //Note the order that these ids are in is important: they index achievementNames.

    public static final int ID_FINISH_BOOK_1 = 0;
    public static final int ID_FINISH_BOOK_2 = 1;
    public static final int ID_FINISH_BOOK_3 = 2;
    public static final int ID_FINISH_BOOK_4 = 3;
    public static final int ID_FINISH_BOOK_5 = 4;
    public static final int ID_FINISH_BOOK_6 = 5;

    /**
     * Index of the achievement tried on each solved mini by reportMiniPuzzleSolved until AppRMS
     * holds it as reported.
     */
    public static final int ID_FINISH_1_DAILY_MINI = 6;//or more
    public static final int ID_DAILY_MINI_7_IN_A_ROW = 7;
    public static final int ID_DAILY_MINI_30_IN_A_ROW = 8;

    /**
     * The only incremental achievement. Its progress lives in AppRMS earned and reported levels
     * rather than in a completion state.
     */
    public static final int ID_FINISH_100_DAILY_MINI = 9;//incremental

    /**
     * Equals the length of achievementNames and is one more than the highest index.
     */
    public static final int NUM_ACHIEVEMENTS = 10;//keep the same as above!
    /**
     * Indices replayed through unlockAchievement; incrAchievementsIDs holds those replayed through
     * incrementAchievement. Each index from 0 to 9 appears in exactly one of the two arrays.
     */
    public static final int[] stdAchievementsIDs = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] incrAchievementsIDs = {9};
    /**
     * Read by index only to build log messages, in unlockAchievement and
     * reportUnreportedAchievementsIfSignedIn.
     */
    private static final String[] achievementNames = new String[]{//ORDER MATTERS!
            "ID_FINISH_BOOK_1",
            "ID_FINISH_BOOK_2",
            "ID_FINISH_BOOK_3",
            "ID_FINISH_BOOK_4",
            "ID_DID_FINISH_BOOK_5OUBLE_SKUNK_ELSA",
            "ID_FINISH_BOOK_6",
            "ID_FINISH_1_DAILY_MINI",
            "ID_DAILY_MINI_7_IN_A_ROW",
            "ID_DAILY_MINI_30_IN_A_ROW",
            "ID_FINISH_100_DAILY_MINI"
    };

    //---------------------------------------------------------------------------------------
    private MainActivity mainActivity;
    /**
     * Every method uses the activity for resource strings, the sign-in check through appGoo, the
     * tracker, and as the context for Play Games clients.
     */
    public Achieve(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    /**
     * Resolves an index to the Play Games ID stored as a string resource. Any index outside 0 to 9
     * yields null, which unlockAchievement and incrementAchievement treat as a reason to return
     * without doing anything.
     */
    private String getUniqueGoogleAchievementID(int achievementIdx)
    {
        //do NOT change the mapping once released
        String uniqueGooglePlayAchievementID = null;
        switch(achievementIdx) {
            case ID_FINISH_BOOK_1: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_finish_book_1); break;
            case ID_FINISH_BOOK_2: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_finish_book_2); break;
            case ID_FINISH_BOOK_3: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_finish_book_3); break;
            case ID_FINISH_BOOK_4: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_finish_book_4); break;
            case ID_FINISH_BOOK_5: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_finish_book_5); break;
            case ID_FINISH_BOOK_6: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_finish_book_6); break;
            case ID_FINISH_1_DAILY_MINI: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_try_a_mini); break;
            case ID_DAILY_MINI_7_IN_A_ROW: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_1_week_streak); break;
            case ID_DAILY_MINI_30_IN_A_ROW: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_30_day_streak); break;
            case ID_FINISH_100_DAILY_MINI: uniqueGooglePlayAchievementID = this.mainActivity.getString(R.string.achievement_100_days_of_mini); break;
            default:
                uniqueGooglePlayAchievementID = null; //an bogus idx, might happen if a developer messes up
                break;
        }
        return uniqueGooglePlayAchievementID;
    }


    public void unlockAchievement(int achievementIdx)
    {

        try{
            String uniqueGooglePlayAchievementID = getUniqueGoogleAchievementID(achievementIdx);
            if(uniqueGooglePlayAchievementID == null) // then someone messed up!
            {
                AppUtils.log(TAG, "unknown achievement idx: " + achievementIdx);
                return;
            }
            // Only the fully reported state stops a repeat. A COMPLETE_NOT_REPORTED index passes
            // this check, which is how reportUnreportedAchievementsIfSignedIn retries it.
            if(AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED == AppRMS.getAchievementState(achievementIdx))
            {
                AppUtils.log(TAG, "This achievement already reported!: " + achievementIdx);
                return;
            }

            //mark that I'm now in the process of reporting this achievement
            AppRMS.setAchievementState(achievementIdx, AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED);

            //do the actual reporting
            if(this.mainActivity.appGoo.getIsSignedIn())
            {
                // The state was written as not reported before this branch, so if the player is
                // signed out or the client call throws, the achievement stays pending for a later
                // retry. After unlock is issued, the state is set to reported without waiting on
                // the task it returns.
                Games.getAchievementsClient(
                        this.mainActivity,
                        GoogleSignIn.getLastSignedInAccount(this.mainActivity))
                        .unlock(uniqueGooglePlayAchievementID);
                // mark as reported
                AppRMS.setAchievementState(achievementIdx, AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED);
                this.mainActivity.appTracker.reportAchievement(uniqueGooglePlayAchievementID);
            }
            // Logged whether or not the player was signed in, so this line alone does not show
            // that Play Games received the unlock.
            AppUtils.log(TAG, "reportAchievement: " + achievementNames[achievementIdx] + ", " + uniqueGooglePlayAchievementID);
        }catch(Exception e) {e.printStackTrace();}

    }

    /**
     * Called once per solved mini. The streak length comes from AppRMS.getNumMinisSolvedInARow: a
     * streak of 8 unlocks the 7-in-a-row achievement but not the 30-in-a-row one, while a streak
     * of 30 qualifies for both.
     */
    public void reportMiniPuzzleSolved()
    {
        try{
            // Checking the state here skips the call into unlockAchievement, and its
            // already-reported log line, on every later solve.
            if(AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED != AppRMS.getAchievementState(ID_FINISH_1_DAILY_MINI))//unlock the first time
            {
                unlockAchievement(ID_FINISH_1_DAILY_MINI);
            }
            int numMinisSolvedInARow = AppRMS.getNumMinisSolvedInARow();
            if(AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED != AppRMS.getAchievementState(ID_DAILY_MINI_7_IN_A_ROW) && numMinisSolvedInARow >= 7)
            {
                unlockAchievement(ID_DAILY_MINI_7_IN_A_ROW);
            }
            if(AppRMS.ACHIEVEMENT_COMPLETE_AND_REPORTED != AppRMS.getAchievementState(ID_DAILY_MINI_30_IN_A_ROW) && numMinisSolvedInARow >= 30)
            {
                unlockAchievement(ID_DAILY_MINI_30_IN_A_ROW);
            }
            // Runs on every solve, with no upper bound checked here.
            incrementAchievement(ID_FINISH_100_DAILY_MINI, 1);
        }catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Book indices 0 to 5 map one-to-one onto ID_FINISH_BOOK_1 through ID_FINISH_BOOK_6, so
     * bookIdx 2 unlocks ID_FINISH_BOOK_3. Any other value is only logged.
     */
    public void reportFinishBookAchievement(int bookIdx)
    {
        try{
            if(0 == bookIdx){unlockAchievement(ID_FINISH_BOOK_1);}
            else if(1 == bookIdx){unlockAchievement(ID_FINISH_BOOK_2);}
            else if(2 == bookIdx){unlockAchievement(ID_FINISH_BOOK_3);}
            else if(3 == bookIdx){unlockAchievement(ID_FINISH_BOOK_4);}
            else if(4 == bookIdx){unlockAchievement(ID_FINISH_BOOK_5);}
            else if(5 == bookIdx){unlockAchievement(ID_FINISH_BOOK_6);}
            else {
                AppUtils.log(TAG, "reportFinishBookAchievement: ERROR!!!! Unknown bookIdx: " + bookIdx);
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Returns early when signed out, because unlockAchievement and incrementAchievement would
     * again record the progress without sending it.
     */
    public void reportUnreportedAchievementsIfSignedIn()
    {
        try{
            if(!this.mainActivity.appGoo.getIsSignedIn())
            {
                AppUtils.log(TAG, "reportUnreportedAchievementsIfSignedIn: not signed in!");
                return;
            }
            // iterate over achievements. if one hasn't successfully reported (maybe because the
            // player wasn't signed in) report it now.
            for(int std : stdAchievementsIDs)
            {
                // Only COMPLETE_NOT_REPORTED is retried. Achievements never earned and those
                // already reported are left alone.
                if(AppRMS.getAchievementState(std) == AppRMS.ACHIEVEMENT_COMPLETE_NOT_REPORTED)
                {
                    AppUtils.log(TAG, "Found an achievement that wasn't reported!!!: " + std + ", " + achievementNames[std]);
                    unlockAchievement(std);
                }
            }

            for(int incr : incrAchievementsIDs)
            {
                // The gap between earned and reported is replayed as one increment, e.g. earned 5,
                // reported 3 -> incrementAchievement(incr, 2). The earned count already holds
                // the gap, so it is taken off first for incrementAchievement to add back.
                int numIncToStillReport = AppRMS.getIncrementAchievementLevelEarned(incr) -
                        AppRMS.getIncrementAchievementLevelReported(incr);
                // A zero or negative gap sends nothing.
                if(numIncToStillReport > 0 )
                {
                    // Without this reduction, incrementAchievement would add the gap to earned a
                    // second time. With earned 5 and reported 3, earned would become 7 while
                    // reported became 5, leaving a false gap of 2 that the next replay would send
                    // again.
                    AppRMS.incrIncrementalAchievementLevelEarned(incr, -numIncToStillReport);
                    incrementAchievement(incr, numIncToStillReport);
                }
            }
        }catch(Exception e) {e.printStackTrace();}

    }

    /**
     * Opens the Play Games achievements screen, and only when signed in. The intent arrives
     * asynchronously, so the activity is started from the success listener with RC_ACHIEVEMENT_UI
     * as the request code. Only a success listener is attached, so a failed task shows nothing.
     */
    public void launchAchievements()
    {
        try {
            if(this.mainActivity.appGoo.getIsSignedIn()) {
                Games.getAchievementsClient(this.mainActivity, GoogleSignIn.getLastSignedInAccount(this.mainActivity))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                try {
                                    // The listener runs after this method has returned, so both
                                    // the activity field and the delivered intent are checked
                                    // before use.
                                    if (null != Achieve.this.mainActivity && null != intent) {
                                        Achieve.this.mainActivity.startActivityForResult(intent, MainActivity.RC_ACHIEVEMENT_UI);
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Adds numToIncrement to the earned level first, then, only when signed in, sends the
     * increment and adds the same amount to the reported level. While signed out, each call widens
     * the gap between the two levels by numToIncrement, and reportUnreportedAchievementsIfSignedIn
     * later replays that gap as one increment.
     */
    public void incrementAchievement(int achievementIdx, int numToIncrement)
    {
        try{
            AppUtils.log(TAG, "incrementAchievement: idx: " + achievementIdx + ", numToIncr: " + numToIncrement);
            String uniqueGooglePlayAchievementID = getUniqueGoogleAchievementID(achievementIdx);
            if(uniqueGooglePlayAchievementID == null)
            {
                //an invalid achievement idx was passed in
                return;
            }

            //record the earned increment locally
            AppRMS.incrIncrementalAchievementLevelEarned(achievementIdx, numToIncrement);

            if(this.mainActivity.appGoo.getIsSignedIn())
            {
                Games.getAchievementsClient(
                        this.mainActivity,
                        GoogleSignIn.getLastSignedInAccount(this.mainActivity))
                        .increment(uniqueGooglePlayAchievementID, numToIncrement);
                //mark the increment as reported
                AppRMS.incrIncrementalAchievementLevelReported(achievementIdx, numToIncrement);
            }

        }catch(Exception e) {e.printStackTrace();}
    }

}
