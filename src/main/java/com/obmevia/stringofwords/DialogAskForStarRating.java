package com.obmevia.stringofwords;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Modal prompt with five star images. It cannot be cancelled, so tapping a star is the only way to
 * close it.
 */
public class DialogAskForStarRating {
    private static final String TAG = "DialogAskForStarRating";

    // host activity
    private MainActivity mainActivity;

    // the star rating prompt (as a modal dialog)
    private AlertDialog dialogAskForStarRating;
    private View viewAskRatings;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // The constructor
    //
    ///////////////////////////////////////////////////////////////////////////////
    public DialogAskForStarRating(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Show the screen
    //
    ///////////////////////////////////////////////////////////////////////////////
    public void showScreen() {

        // alert dialog builder
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mainActivity);
        LayoutInflater inflater = mainActivity.getLayoutInflater();

        // they have to select an option
        alertDialog.setCancelable(false);

        // get the rating view and set to our dialog
        viewAskRatings = inflater.inflate(R.layout.dialog_ask_star_rating, null);

        // for each star
        int[] starIds = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
        int[] starTextIds = {R.id.star_1_text, R.id.star_2_text, R.id.star_3_text, R.id.star_4_text, R.id.star_5_text};
        // starIds and starTextIds must stay the same length and in matching order. Each star and
        // its label are looked up without a null check, so a missing id throws here.
        for (int starIdx = 0; starIdx < starIds.length; starIdx++) {
            final int starIdxFinal = starIdx;

            // create callback
            ImageView img = viewAskRatings.findViewById(starIds[starIdx]);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // handle the star click
                    doStarClick(starIdxFinal + 1);
                }
            });

            // set the TFs
            TextView tv = viewAskRatings.findViewById(starTextIds[starIdx]);
            tv.setTypeface(AppG.tfUI);
        }
        TextView txtAskTitle = viewAskRatings.findViewById(R.id.askRateTitle);
        if (null != txtAskTitle) txtAskTitle.setTypeface(AppG.tfUI);

        TextView txtMsg = viewAskRatings.findViewById(R.id.askRateMsg);
        if (null != txtMsg) txtMsg.setTypeface(AppG.tfUI);

        // set the view and show dialog
        alertDialog.setView(viewAskRatings);
        // getWindow() is used only after create(). The animation style is set before show() so the
        // entrance uses it.
        dialogAskForStarRating = alertDialog.create();

        // transparent window so we can see the background
        dialogAskForStarRating.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // this style has the transition animations
        dialogAskForStarRating.getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;

        dialogAskForStarRating.show();
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // A star was clicked - report rating and dismiss dialog
    //
    ///////////////////////////////////////////////////////////////////////////////
    private void doStarClick(int numStars) {

        try {
            // The prompt is dismissed before the results screen is shown. If showing that screen
            // throws, the rating is not reported.
            AppUtils.log(TAG, "User clicked star: " + numStars);

            // done with screen
            if (null != dialogAskForStarRating) {
                dialogAskForStarRating.dismiss();
            }

            // go to the rating results screen
            mainActivity.screenManager.showScreen(ScreenManager.SCREEN.ASK_RATING_RESULTS);

            // report the rating
            mainActivity.appTracker.reportStarRating(numStars);

        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

}
