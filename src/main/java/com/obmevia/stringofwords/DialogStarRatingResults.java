package com.obmevia.stringofwords;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/*
 *  - The layout for this dialog
 *     dialog_star_rating_results.xml
 *
 */

public class DialogStarRatingResults {

    private static final String TAG = "DialogStarRatingResults";

    //----------------------------------------------
    private MainActivity        mainActivity;
    private AlertDialog         dialogStarRatingResults;
    private View                viewAskRatings;
    /**
     * Read only by showScreen, so it must be set before that call. Any value other than exactly 5,
     * including the default 0, gets the plain thanks message.
     */
    private int                 numStarsPicked;

    public DialogStarRatingResults(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setNumStarsPicked(int numStarsPicked) {
        this.numStarsPicked = numStarsPicked;
    }

    /**
     * Builds a new dialog on each call. The dialog cannot be cancelled, so its buttons are the
     * only way out, and every one of them goes through dismissWindow and ends in the lobby.
     */
    public void showScreen() {

        // create a dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // Disable closing this dialog via the back button
        builder.setCancelable(false);

        // Inflated with no parent because the builder's setView below supplies the container.
        viewAskRatings = inflater.inflate(R.layout.dialog_star_rating_results, null);

        TextView tv = viewAskRatings.findViewById(R.id.ratingThanksTitle);
        if (tv != null) {
            tv.setTypeface(AppG.tfUI);
        }

        // Five Stars picked?
        if (5 == numStarsPicked) {

            // Set up custom text message, texts and listeners
            tv = viewAskRatings.findViewById(R.id.ratingThanksMsg);
            tv.setTypeface(AppG.tfUI);
            tv.setText(mainActivity.getString(R.string.RATING_THANKS_MSG_WITH_REVIEW));

            // Set text and listeners on the confirm button.
            Button button = viewAskRatings.findViewById(R.id.buttonOK);
            button.setText(mainActivity.getString(R.string.SURE));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog closes and the lobby is requested before the Play Store opens and
                    // the answer is reported.
                    dismissWindow();

                    // Prompt the user to rate the app in the Play Store.
                    AppUtils.launchPlayStore();

                    // Report this answer to the App Tracker
                    mainActivity.appTracker.reportReviewQuestionAnswer(true);

                }
            });
            button.setTypeface(AppG.tfUI);

            // Set text and listeners on the Review button.
            button = viewAskRatings.findViewById(R.id.buttonReview);
            button.setText(mainActivity.getString(R.string.NO_THANKS));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissWindow();

                    // Report this answer to the App Tracker
                    mainActivity.appTracker.reportReviewQuestionAnswer(false);
                }
            });
            button.setTypeface(AppG.tfUI);
        } else {
            // Set up custom text message and listeners
            tv = viewAskRatings.findViewById(R.id.ratingThanksMsg);
            tv.setTypeface(AppG.tfUI);
            tv.setText(mainActivity.getString(R.string.RATING_THANKS_MSG));

            // Set text and listeners on the confirm button.
            Button button = viewAskRatings.findViewById(R.id.buttonOK);
            button.setText(mainActivity.getString(R.string.OK));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissWindow();
                }
            });
            button.setTypeface(AppG.tfUI);

            // Set up review button but do not show it
            button = viewAskRatings.findViewById(R.id.buttonReview);
            // Only OK stays visible here. The review button gets no listener in this branch.
            button.setVisibility(View.GONE);
            button.setTypeface(AppG.tfUI);
        }

        // set the inflated view to the dialog
        builder.setView(viewAskRatings);

        // create the alert dialog
        dialogStarRatingResults = builder.create();

        // Set transparent background and animations
        dialogStarRatingResults.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogStarRatingResults.getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;

        // Show the dialog
        dialogStarRatingResults.show();
    }

    /**
     * Shared close path for every button. Exceptions are caught and printed, so a failure here
     * does not stop the caller's later calls, such as the Play Store launch or the tracker report.
     */
    private void dismissWindow() {
        try {
            if (dialogStarRatingResults != null) {
                dialogStarRatingResults.dismiss();
            }

            // Change Screens
            mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
