/* Stand-in for Play Games Services, which no registry here serves: achievements are recorded here, not sent to a server. */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    /** Pop-ups (such as "achievement unlocked") would be shown over this view. */
    public void setViewForPopups(View view) {
    }
}
