/*
 * Shows the mini-puzzle completion overlay: showScreen inflates a full-window dialog over the
 * activity, fills in the two answer phrases and the coin reward, and schedules a timed sequence on
 * a main-thread Handler. After 800 ms the title zooms in, and when that zoom ends its listener
 * staggers four title stars, fades in the inner window, slides the title group upward and starts
 * the charm storms. Every delayed step checks screenVisible first. dismissScreen clears that flag,
 * drops pending Handler callbacks and removes the dialog. setMiniPuzzle must run before each
 * showScreen, because it supplies the puzzle and coin numbers and re-arms the showingScreen guard.
 */
package com.obmevia.stringofwords;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ScreenMiniComplete {
    private static final String TAG = "ScreenMiniComplete";
    /**
     * Set true by showScreen and false by dismissScreen; each delayed or end-of-animation step
     * returns early when it is false, so nothing is added to or animated in a dialog that has been
     * removed.
     */
    private boolean screenVisible=false;
    private RelativeLayout layoutAboveTitle;
    private MainActivity mainActivity;
    private RelativeLayout layoutFallingStars;
    private static final long DELAY_TO_SHOW_TITLE=800;
    private static final long MILLIS_BETWEEN_RAY_LAUNCHES=130;
    private static final long RAY_ZOOM_IN_DURATION=250;
    private static final long MILLIS_BETWEEN_TITLE_STAR_LAUNCHES=350;
    private static final long TITLE_STAR_ANIMATION_DURATION=600;
    private static final long MILLIS_FOR_TITLE_ZOOM_IN=800;
    private static final long MILLIS_FOR_TITLE_ZOOM_OUT=800;
    private static final long MILLIS_FOR_TAP_TO_OPEN_TITLE_ZOOM_IN=500;
    private RelativeLayout layoutBelowTitle;
    private ManagerCharm managerCharmLeft;
    private ManagerCharm managerCharmRight;
    private long cumulativeAnimDelay=0;
    private RelativeLayout titleLayout;
    /**
     * Stops showScreen from inflating a second dialog; only setMiniPuzzle sets it back to false,
     * dismissScreen does not.
     */
    private boolean showingScreen=false;
    private View dialogView;
    private RelativeLayout bottomLayout;
    private MiniPuzzle miniPuzzle;
    private Sprite[] rays;
    /**
     * Rotation in degrees for the big title stars; the small stars below use the opposite signs,
     * so on each side the big and small star turn opposite ways while flying in.
     */
    private int rotateLeftBy=-20;
    private int rotateRightBy=20;
    private int rotateLeftBySmallStar=20;
    private int rotateRightBySmallStar=-20;
    private int numCoinsRewardedForSolvingMiniPuzzle=0;
    /**
     * Start value of the lobby coin counter animation; the counter ends at this plus
     * numCoinsRewardedForSolvingMiniPuzzle.
     */
    private int numCoinsInBankBeforeReward;
    private Sprite titleSprite;
    private static final long MILLIS_TO_MOVE_TITLE_TO_TOP=2000;
    private Sprite titleStarLeftBig;
    private Sprite titleStarRightBig;
    private Sprite titleStarLeftSmall;
    private Sprite titleStarRightSmall;
    /**
     * Bound to the main looper, so every delayed step runs on the UI thread and dismissScreen can
     * cancel all pending ones with a single call.
     */
    private Handler handler;
    private static final long MILLIS_TO_FADE_IN_INNER_WINDOW=2000;
    private static final long MILLIS_TO_SHOW_GIFT_BOX=500;

    //-------------------------------------------------------------------
    //-- CONSTRUCTOR
    //-------------------------------------------------------------------
    public ScreenMiniComplete(MainActivity mainActivity) {
        this.mainActivity=mainActivity;
        handler=new Handler(Looper.getMainLooper());
    }

    //-------------------------------------------------------------------
    //-- setMiniPuzzle:
    //-------------------------------------------------------------------
    public void setMiniPuzzle(MiniPuzzle miniPuzzle, int numCoinsInBankBeforeReward, int numCoinsRewardedForSolvingMiniPuzzle){
        // Stores the data showScreen reads and re-arms it; showScreen dereferences miniPuzzle, so
        // this must come first or showScreen fails on a null puzzle.
        showingScreen=false;
        this.miniPuzzle=miniPuzzle;
        this.numCoinsInBankBeforeReward=numCoinsInBankBeforeReward;
        this.numCoinsRewardedForSolvingMiniPuzzle=numCoinsRewardedForSolvingMiniPuzzle;
    }
    //-------------------------------------------------------------------
    //-- showScreen:
    //-------------------------------------------------------------------
    public void showScreen(){
        // A repeat call before the next setMiniPuzzle is ignored, so the dialog is never stacked
        // twice.
        if(showingScreen){
            return;
        }
        showingScreen=true;
        RelativeLayout.LayoutParams windowParamsFull=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialogView =mainActivity.getLayoutInflater().inflate(R.layout.dialog_mini_complete,null);
        // The dialog is added on top of the existing content at full size; dismissScreen later
        // removes it through its parent.
        mainActivity.addContentView(dialogView,windowParamsFull);

        // These lookups go through the activity, so they find the views of the dialog just added
        // as long as those ids are not also present in the content below.
        titleLayout=mainActivity.findViewById(R.id.titleLayer);
        layoutBelowTitle=mainActivity.findViewById(R.id.starLayerBelowTitle);
        layoutAboveTitle=mainActivity.findViewById(R.id.starLayerAboveTitle);
        bottomLayout=mainActivity.findViewById(R.id.windowBkg);
        layoutFallingStars=mainActivity.findViewById(R.id.fallingStarLayer);

        // swallow taps so they don't reach the views underneath
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView answer1=dialogView.findViewById(R.id.answer_1);
        answer1.setTypeface(AppG.tfOverBold, Typeface.BOLD);
        // Both phrases share the middle word: with begin "rain", middle "bow" and end "tie" the
        // labels read "RAIN BOW" and "BOW TIE".
        answer1.setText((miniPuzzle.wordBegin+" "+miniPuzzle.wordMiddle).toUpperCase());

        TextView answer2=dialogView.findViewById(R.id.answer_2);
        answer2.setTypeface(AppG.tfOverBold, Typeface.BOLD);
        answer2.setText((miniPuzzle.wordMiddle+" "+miniPuzzle.wordEnd).toUpperCase());

        TextView coinDisplay=dialogView.findViewById(R.id.coin_display_tv);
        coinDisplay.setTypeface(AppG.tfUI);
        // Concatenating with an empty string turns the int into text; setText with a bare int
        // would be read as a string resource id instead.
        coinDisplay.setText(""+numCoinsRewardedForSolvingMiniPuzzle);

        Button button =dialogView.findViewById(R.id.claimButton);
        button.setTypeface(AppG.tfUI);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClaimButtonPressed();
            }
        });

        RelativeLayout bkgLayout=mainActivity.findViewById(R.id.complete_mini);
        // The inner window stays hidden until animateBackgroundToVisible fades it in partway
        // through the sequence.
        bkgLayout.setVisibility(View.INVISIBLE);

        cumulativeAnimDelay= DELAY_TO_SHOW_TITLE;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTitleToVisible();
            }
        },cumulativeAnimDelay);
        // Set after the post, but the title step only runs on the main looper 800 ms later, so it
        // sees true when showScreen is called on the UI thread.
        screenVisible=true;
    }

    /**
     * Starts a storm of 3 on each side after the delay; both managers are created in
     * animateTitleToVisible right after the zoom starts, before the zoom listener that schedules
     * this can fire.
     */
    private void startCharmStorms(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (screenVisible == false) {
                        return;
                    }
                    managerCharmLeft.createNewStorm(3);
                    managerCharmRight.createNewStorm(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },delay);
    }

    /**
     * Slides the title and all four title stars up together so the title is centred on the top
     * edge of the inner window. It is scheduled from the zoom listener, so the star sprites
     * already exist when it runs.
     */
    public void animateTitleAndStarsToTop(long delay){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(screenVisible==false){
                        return;
                    }
                    int bkgH=(int)mainActivity.getResources().getDimension(R.dimen.gameOverBackgroundH);
                    int titleH=titleSprite.getHeight();
                    // Target top is midpoint minus half the window height minus half the title
                    // height. With midpoint 1000, window 800 and title 200, the target is 500; the
                    // title was centred at 1000, so its Y is 900 and the shift is -400, moving
                    // everything up by 400.
                    float diffToMoveTitle = -1 * (titleSprite.getY() - (AppG.screenMidpointY - (bkgH>>1) - (titleH>>1)));
                    titleSprite.animate().translationYBy(diffToMoveTitle).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    // The same shift is applied to every star, so each keeps its place relative to
                    // the title.
                    titleStarLeftBig.animate().translationYBy(diffToMoveTitle).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    titleStarLeftSmall.animate().translationYBy(diffToMoveTitle).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    titleStarRightBig.animate().translationYBy(diffToMoveTitle).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    titleStarRightSmall.animate().translationYBy(diffToMoveTitle).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }
        },delay);
    }

    /**
     * Puts the window bitmap into the inner frame, then fades the whole inner layout from alpha 0
     * to 1 over 2000 ms. Alpha is set to 0 before making the layout visible, so it never flashes
     * at full opacity.
     */
    private void animateBackgroundToVisible(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(screenVisible==false){
                        return;
                    }
                    RelativeLayout bkgLayout=mainActivity.findViewById(R.id.complete_mini);
                    ImageView letterSquare=mainActivity.findViewById(R.id.smallWindowBkg);
                    Bitmap bm=AppG.getBitmap(AppG.BM_NAME.DIALOG_WINDOW);
                    letterSquare.setImageBitmap(bm);
                    bkgLayout.setAlpha(0);
                    bkgLayout.setVisibility(View.VISIBLE);
                    bkgLayout.animate().alpha(1).setDuration(MILLIS_TO_FADE_IN_INNER_WINDOW).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },delay);
    }

    /**
     * Builds the title sprite and both charm managers, plays the completion sound and starts the
     * title zoom. The rest of the sequence is chained off the end of that zoom rather than posted
     * here.
     */
    private void animateTitleToVisible(){
        try {
            if(screenVisible==false){
                return;
            }
            // MAKE ZOOM IN TITLE BITMAP
            titleSprite = new Sprite(mainActivity, titleLayout, AppG.levelCompleteTitleW, AppG.levelCompleteTitleH, AppG.BM_NAME.LEVEL_COMPLETE_TITLE);
            int titleY=AppG.screenMidpointY;
            // Centred on the screen midpoint and kept GONE until animateZoomIn makes it visible.
            titleSprite.addToLayer(AppG.screenMidpointX, titleY,View.GONE);
            titleSprite.setSpriteListener(new SpriteListener() {
                @Override
                public void onAnimationEnd() {

                    // MAKE TITLE STARS
                    long delay = 0;
                    // Timings are counted from the end of the zoom with 350 ms steps: big stars at
                    // 0 and 700, small stars at 350 and 1050, window fade at 1400, slide to top at
                    // 1750, storms at 2800. The last star flight ends at 1050 + 600 = 1650, before
                    // the slide starts, so the slide's relative shift is not mixed with a star's
                    // flight to its absolute position.
                    launchTitleStarsBelowTitle(layoutBelowTitle, delay, delay+ MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 2);

                    launchTitleStarsAboveTitle(layoutAboveTitle, MILLIS_BETWEEN_TITLE_STAR_LAUNCHES, MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 3);

                    long delayAnimateBkg=MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 4;
                    animateBackgroundToVisible(delayAnimateBkg);

                    long delayMoveTitleToTop=MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 5;
                    animateTitleAndStarsToTop(delayMoveTitleToTop);

                    long delayStartStorms=MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 8;
                    startCharmStorms(delayStartStorms);

                }
            });
            titleSprite.animateZoomIn(MILLIS_FOR_TITLE_ZOOM_IN);

            int charmMinX1 = 0;
            // The left storm spans from the screen edge to just inside the title's left edge. With
            // midpoint 540, title width 600 and big star width 120 this gives 0 to 360.
            int charmMaxX1 = AppG.screenMidpointX - (AppG.levelCompleteTitleW >> 1) + AppG.starBigLeftW;
            managerCharmLeft = new ManagerCharm(mainActivity, layoutFallingStars, charmMinX1, charmMaxX1);

            // Mirror of the left range. With the same numbers, a right star width of 120 and
            // screen width 1080, this gives 720 to 1060.
            int charmMinX2= AppG.screenMidpointX + (AppG.levelCompleteTitleW >> 1) - AppG.starBigRightW;
            int charmMaxX2=AppG.screenWidth - 20;
            managerCharmRight = new ManagerCharm(mainActivity, layoutFallingStars, charmMinX2,charmMaxX2);

            AppSound.play(AppSound.sLevelComplete);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the two big stars now and posts their launches. Both fly from just above the title's
     * top centre to its lower corners, using the title's position at the end of the zoom.
     */
    private void launchTitleStarsBelowTitle(RelativeLayout layoutBelowTitle, long delayToLaunchFirstStar,long delayToLaunchSecondStar) {
        try {
            if(screenVisible==false){
                return;
            }
            titleStarLeftBig = new Sprite(mainActivity, layoutBelowTitle, AppG.starBigLeftW, AppG.starBigLeftH, AppG.BM_NAME.STAR_BIG_LEFT);
            int originX = AppG.screenMidpointX;
            // addToLayer centres the sprite on this point, so the star's centre starts half its
            // height above the title's top edge.
            int originY = (int) (titleSprite.getY() - (AppG.starBigLeftH >> 1));
            // Destinations are top-left corners, because animateAppearAndSendTo sets X and Y
            // directly. The left star overhangs the title's left edge by 30% of its width, and its
            // bottom 20% hangs below the title.
            int destX = (int) (titleSprite.getX() - (AppG.starBigLeftW * 0.3f));
            int destY = (int) (titleSprite.getY() + AppG.levelCompleteTitleH - (AppG.starBigLeftH * 0.8f));
            boolean isBehindTitle = true;
            launchATitleStar(titleStarLeftBig, originX, originY, destX, destY, isBehindTitle, delayToLaunchFirstStar, rotateLeftBy);

            titleStarRightBig = new Sprite(mainActivity, layoutBelowTitle, AppG.starBigRightW, AppG.starBigRightH, AppG.BM_NAME.STAR_BIG_RIGHT);
            // The right big star sticks out 40% of its width past the title's right edge.
            int destX2 = (int) (titleSprite.getX() + AppG.levelCompleteTitleW - (AppG.starBigRightW * 0.6f));
            launchATitleStar(titleStarRightBig, originX, originY, destX2, destY, isBehindTitle, delayToLaunchSecondStar, rotateRightBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the two small stars in the layer above the title and posts their launches. The
     * origin matches the big stars, including the big star's height.
     */
    private void launchTitleStarsAboveTitle(RelativeLayout layoutAboveTitle, long delayToLaunchFirstStar,long delayToLaunchSecondStar) {
        try {
            if(screenVisible==false){
                return;
            }
            boolean isBehindTitle = false;
            int originX = AppG.screenMidpointX;
            int originY = (int) (titleSprite.getY() - (AppG.starBigLeftH >> 1));
            int destX;
            int destY;

            titleStarLeftSmall = new Sprite(mainActivity, layoutAboveTitle, AppG.starSmallLeftW, AppG.starSmallLeftH, AppG.BM_NAME.STAR_SMALL_LEFT);
            // The small left star's X is offset by 40% of the big left star's width, so it sits
            // over the inner part of that big star. Its bottom 10% hangs below the title.
            destX = (int) (titleSprite.getX() + (AppG.starBigLeftW * 0.4f));
            destY = (int) (titleSprite.getY() + AppG.levelCompleteTitleH - (AppG.starSmallLeftH * 0.9f));
            launchATitleStar(titleStarLeftSmall, originX, originY, destX, destY, isBehindTitle, delayToLaunchFirstStar, rotateLeftBySmallStar);

            titleStarRightSmall = new Sprite(mainActivity, layoutAboveTitle, AppG.starSmallRightW, AppG.starSmallRightH, AppG.BM_NAME.STAR_SMALL_RIGHT);
            destX = (int) (titleSprite.getX() + AppG.levelCompleteTitleW - (AppG.starBigRightW * 0.3f));
            // Unlike the other three, the small right star ends near the title's top edge, 10% of
            // its height below it.
            destY = (int) (titleSprite.getY() + (AppG.starSmallLeftH * 0.1f));
            launchATitleStar(titleStarRightSmall, originX, originY, destX, destY, isBehindTitle, delayToLaunchSecondStar, rotateRightBySmallStar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each star is added to its layer only when its launch fires, not when the Sprite is built, so
     * a star whose launch was cancelled never appears.
     */
    private void launchATitleStar(Sprite starImageView, int originX, int originY, int destX, int destY, boolean isBehindTitle, long delay, int rotateBy) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(screenVisible==false){
                        return;
                    }
                    starImageView.addToLayer(originX, originY,View.GONE);
                    if (isBehindTitle) {
                        // bringToFront only reorders the title within its own parent layout;
                        // invalidate asks for a redraw with the new order.
                        titleSprite.bringToFront();
                        titleSprite.invalidate();
                    }
                    starImageView.animateAppearAndSendTo(destX, destY, TITLE_STAR_ANIMATION_DURATION, rotateBy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    /**
     * Back acts exactly like the claim button, with any exception caught and printed.
     */
    public void onBackPressed() {
        try {
            onClaimButtonPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------
    //-- dismissScreen
    //-------------------------------------------------------------------
    public void dismissScreen(){
        try {
            screenVisible=false;
            // Drops every pending post on this handler. Sprite end actions are run by the view
            // animator, not this handler, so they are not cancelled here; that is why the methods
            // they call also check screenVisible.
            handler.removeCallbacksAndMessages(null);
            // If showScreen never ran, dialogView is null and the exception is caught and printed.
            ViewGroup vg = (ViewGroup) (dialogView.getParent());
            vg.removeView(dialogView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    //-------------------------------------------------------------------
    //-- onClaimButtonPressed:
    //-------------------------------------------------------------------
    public void onClaimButtonPressed(){
        AppSound.play(AppSound.sButtonUI);
        dismissScreen();
        mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
        FragmentLobby lobby=mainActivity.screenManager.getFragmentLobby();

        // The lobby counter counts up over 1000 ms, for example from 120 to 145 for a 25-coin
        // reward.
        lobby.animateCoinCountDisplayValue(numCoinsInBankBeforeReward,numCoinsInBankBeforeReward+ numCoinsRewardedForSolvingMiniPuzzle,1000);
    }
}
