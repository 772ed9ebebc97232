/* Stand-in for Play Games Services, which no registry here serves: achievements are recorded here, not sent to a server. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Unlocks and increments are recorded by achievement id, as steps reported so far. */
public class AchievementsClient {
    private static final String TAG = "AchievementsClient";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final Map<String, Integer> reported = new HashMap<>();

    public void unlock(String id) {
        Log.i(TAG, "unlock " + id);
        reported.put(id, 1);
    }

    public void increment(String id, int numSteps) {
        Log.i(TAG, "increment " + id + " by " + numSteps);
        Integer steps = reported.get(id);
        reported.put(id, (steps == null ? 0 : steps) + numSteps);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
