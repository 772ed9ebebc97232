/*
 * Reports in-game events to Firebase Analytics through one FirebaseAnalytics instance, taken in
 * the constructor from the main activity. Achievements go out as an unlock_achievement event with
 * an achievement_id parameter. Every other report uses the view_item event and encodes what
 * happened in the item_name parameter, sometimes with a number appended. The earlier methods catch
 * and print their own exceptions. The last four let exceptions from building or logging the event
 * reach the caller.
 */
package com.obmevia.stringofwords;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AppTracker {
    private MainActivity mainActivity;

    /**
     * Set once in the constructor and used by every report method.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    public AppTracker(MainActivity _mainActivity) {
        mainActivity = _mainActivity;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
    }

    private static final String UNLOCK_ACHIEVEMENT_EVENT_NAME = "unlock_achievement";
    /**
     * achievementId becomes the achievement_id parameter unchanged.
     */
    public void reportAchievement(String achievementId) {
        try {
            Bundle params = new Bundle();
            params.putString("achievement_id", achievementId);
            mFirebaseAnalytics.logEvent(UNLOCK_ACHIEVEMENT_EVENT_NAME, params);
        } catch (Exception e){ e.printStackTrace();}
    }

    private static final String VIEW_ITEM = "view_item";
    private static final String ITEM_NAME = "item_name";
    public void reportPlayPassUnlockEvent() {
        try {
            Bundle params = new Bundle();
            params.putString(ITEM_NAME, "play_pass_unlock");
            mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
        } catch (Exception e){ e.printStackTrace();}
    }

    /**
     * The count is appended as text, so howMany 4 gives item_name star_rating_4.
     */
    public void reportStarRating(int howMany) {
        try {
            Bundle params = new Bundle();
            params.putString(ITEM_NAME, "star_rating_"+howMany);
            mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
        } catch (Exception e){ e.printStackTrace();}
    }

    public void reportReviewQuestionAnswer(boolean clickedYes)
    {
        try {
            Bundle params = new Bundle();
            // Both names share the worthy_yes_ prefix and differ only in the review answer.
            params.putString(ITEM_NAME, clickedYes ? "worthy_yes_review_yes" : "worthy_yes_review_no");
            mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
        } catch (Exception e){ e.printStackTrace();}

    }

    public void reportWorthy(boolean clickedYes) {
        try {
            Bundle params = new Bundle();
            params.putString(ITEM_NAME, clickedYes ? "worthy_yes" : "worthy_no");
            mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
        } catch (Exception e){ e.printStackTrace();}
    }

    public void reportChapterComplete(int chapterNumber, int bookNum) {
        try {
            Bundle params = new Bundle();
            // Books 1 to 5 are tagged one higher, as b2 to b6: chapterNumber 3 with bookNum 2
            // gives chapter_complete_b3_3. Any other bookNum, such as 0, gives chapter_complete_3
            // with no book tag.
            if (1==bookNum) params.putString(ITEM_NAME, "chapter_complete_b2_"+chapterNumber);
            else if (2==bookNum) params.putString(ITEM_NAME, "chapter_complete_b3_"+chapterNumber);
            else if (3==bookNum) params.putString(ITEM_NAME, "chapter_complete_b4_"+chapterNumber);
            else if (4==bookNum) params.putString(ITEM_NAME, "chapter_complete_b5_"+chapterNumber);
            else if (5==bookNum) params.putString(ITEM_NAME, "chapter_complete_b6_"+chapterNumber);

            else params.putString(ITEM_NAME, "chapter_complete_"+chapterNumber);
            mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
        } catch (Exception e){ e.printStackTrace();}
    }

    public void reportBankEmptyHintMessageShown() {
        try {
            Bundle params = new Bundle();
            params.putString(ITEM_NAME, "bank_empty_msg_shown");
            mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
        } catch (Exception e){ e.printStackTrace();}
    }

    /**
     * bookToUnlock is appended unshifted, so 2 logs unlock_book_2, unlike the book tags in
     * reportChapterComplete.
     */
    public void reportUnlockBookWithCoins(int bookToUnlock) {
        Bundle params = new Bundle();
        params.putString(ITEM_NAME, "unlock_book_"+bookToUnlock);
        mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
    }

    /**
     * Launch logs daily_launch and reportDailyMiniSolved logs daily_finish, both under view_item.
     */
    public void reportDailyMiniLaunch() {
        Bundle params = new Bundle();
        params.putString(ITEM_NAME, "daily_launch");
        mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
    }

    public void reportDailyMiniSolved() {
        Bundle params = new Bundle();
        params.putString(ITEM_NAME, "daily_finish");
        mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
    }

    public void reportErrorLaunchingMiniPuzzle() {
        Bundle params = new Bundle();
        params.putString(ITEM_NAME, "mini_launch_error");
        mFirebaseAnalytics.logEvent(VIEW_ITEM,params);
    }
}
