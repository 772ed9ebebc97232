/*
 * Shows the overlay that follows a solved puzzle: it lists the seven clue and answer rows, then
 * plays a timed chain of animations for the title, stars, rays, gift box, window and falling
 * charms. Callers set the puzzle and the mode before showScreen, which inflates the layout, fills
 * the rows and posts the first step. Each step posts the next on one main-thread Handler, and most
 * steps check screenVisible when they run. dismissScreen clears that flag and removes every
 * pending callback. In chapter mode the window fade-in, the move to the top and the charm storms
 * wait until the gift box has opened and onGiftBoxOpenAndCoinAnimationDone is called, not the
 * title callback.
 */
package com.obmevia.stringofwords;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the view references and sprites shared by the animation steps, so a later step can move or
 * reuse what an earlier step created.
 */
public class ScreenPuzzleComplete {

    private static final String TAG = "ScreenPuzzleComplete";
    private MainActivity mainActivity;
    /**
     * Chooses the title bitmap, the sound, whether the video button is shown and which branch of
     * the sequence runs; it must be set before showScreen.
     */
    private MODE mode = MODE.PUZZLE_COMPLETE;
    /**
     * Inflated in showScreen and added to the activity content; dismissScreen removes it from its
     * parent again.
     */
    private View dialogView;
    /**
     * Created in animateTitleToVisible, before any charm storm can run, and given the screen
     * strips to the left and to the right of the title.
     */
    private ManagerCharm managerCharmLeft, managerCharmRight;
    private RelativeLayout layoutFallingStars, titleLayout, layoutBelowTitle, layoutAboveTitle;
    /**
     * titleSprite is created once the title step runs, and every later step that reads its X or Y
     * depends on that order; spriteTapBoxTitle stays null until its delayed runnable fires.
     */
    private Sprite titleSprite, spriteTapBoxTitle;
    /**
     * Filled only in chapter mode by launchRaysBehindTitle, with nine entries indexed like its
     * angles array.
     */
    private Sprite[] rays;
    private RelativeLayout bottomLayout;
    private GiftBox giftBox;
    /**
     * Assigned in the two launchTitleStars methods and moved later by animateTitleAndStarsToTop
     * together with the title.
     */
    private Sprite titleStarLeftBig, titleStarLeftSmall, titleStarRightBig, titleStarRightSmall;
    /**
     * Bound to the main looper, so every delayed step runs on the UI thread; dismissScreen uses it
     * to cancel all pending steps at once.
     */
    private Handler handler;
    /**
     * Set true at the end of showScreen and false in dismissScreen; delayed steps return early
     * once it is false.
     */
    private boolean screenVisible = false;
    /**
     * Only ever holds DELAY_TO_SHOW_TITLE, the wait before the title step is posted.
     */
    private long cumulativeAnimDelay;
    /**
     * Rotation in degrees passed to each star's animation; on each side the big and the small star
     * turn in opposite directions, e.g. left big −20 and left small +20.
     */
    private int rotateLeftBy = -20;
    private int rotateRightBy = 20;
    private int rotateLeftBySmallStar = 20;
    private int rotateRightBySmallStar = -20;
    private Puzzle puzzle;
    /**
     * Zero-based indexes; isThisTheLastPuzzleInTheBook compares the puzzle index with the book
     * count minus one.
     */
    private int puzzleIdxJustCompleted, bookIdxJustCompleted;
    /**
     * Lets the video reward be claimed only once per showing; showScreen resets it.
     */
    private boolean videoButtonPressed = false;

    //ANIMATION CONSTS
    private static final long DELAY_TO_SHOW_TITLE = 800;
    /**
     * All values are milliseconds; MILLIS_BETWEEN_TITLE_STAR_LAUNCHES also serves as the unit for
     * scheduling later steps, e.g. 4 × 350 = 1400 ms for the window fade-in.
     */
    private static final long MILLIS_FOR_TITLE_ZOOM_IN = 800;
    private static final long MILLIS_BETWEEN_TITLE_STAR_LAUNCHES = 350;
    private static final long TITLE_STAR_ANIMATION_DURATION = 600;
    private static final long MILLIS_TO_MOVE_TITLE_TO_TOP = 2000;
    private static final long MILLIS_TO_SHOW_GIFT_BOX = 500;
    private static final long MILLIS_FOR_TAP_TO_OPEN_TITLE_ZOOM_IN = 500;
    private static final long MILLIS_TO_FADE_IN_INNER_WINDOW = 2000;
    private static final long MILLIS_BETWEEN_RAY_LAUNCHES = 130;
    private static final long RAY_ZOOM_IN_DURATION = 250;
    private static final long MILLIS_FOR_TITLE_ZOOM_OUT = 800;

    /**
     * The gift box displays the sum of the two awards, 100 + 100 = 200, once the video reward is
     * granted.
     */
    public static final int NUM_COINS_AWARDED_FOR_CHAPTER_COMPLETE = 100;
    public static final int NUM_COINS_AWARDED_FOR_WATCHING_REWARD_VIDEO = 100;


    /**
     * The two endings that differ in title, sound, buttons and animation sequence.
     */
    public enum MODE {
        PUZZLE_COMPLETE,
        CHAPTER_COMPLETE
    }

    /**
     * The Handler is made once here, so every showing of the screen posts to the same queue.
     */
    public ScreenPuzzleComplete(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Must run before showScreen, which reads puzzle.answers[0..5], puzzle.clues[0..6], wordBegin
     * and wordEnd.
     */
    public void setPuzzle(Puzzle puzzle_, int puzzleIdxJustCompleted_, int bookIdxJustCompleted_) {
        this.puzzle = puzzle_;
        this.puzzleIdxJustCompleted = puzzleIdxJustCompleted_;
        this.bookIdxJustCompleted = bookIdxJustCompleted_;
    }

    /**
     * Must run before showScreen; the mode is read both when the views are set up and inside the
     * delayed steps.
     */
    public void setMode(ScreenPuzzleComplete.MODE mode_) {
        this.mode = mode_;
    }

    /**
     * Builds the overlay, fills the rows and buttons, hides the inner window and posts the title
     * step DELAY_TO_SHOW_TITLE ms later. Calling it again without dismissScreen adds a second
     * overlay view.
     */
    public void showScreen() {

        // Reset so that a new showing can grant the video reward again.
        videoButtonPressed = false;

        //Creation params
        int matchParent = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The overlay fills the whole content area of the activity.
        RelativeLayout.LayoutParams toLayoutParams = new RelativeLayout.LayoutParams(matchParent, matchParent);

        //inflating the view
        dialogView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_puzzle_solved, null);

        //adding the view
        mainActivity.addContentView(dialogView, toLayoutParams);

        // These lookups run on the activity after addContentView, so they search the whole content
        // tree, overlay included.
        titleLayout = mainActivity.findViewById(R.id.titleLayer);
        layoutBelowTitle = mainActivity.findViewById(R.id.starLayerBelowTitle);
        layoutAboveTitle = mainActivity.findViewById(R.id.starLayerAboveTitle);

        //window background
        bottomLayout = mainActivity.findViewById(R.id.windowBkg);

        //falling stars
        layoutFallingStars = mainActivity.findViewById(R.id.fallingStarLayer);

        //don't allow screen touches to get to the puzzle in the background
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        //setting the font of the buttons
        Button nextButton = null, videoButton = null;
        // Both buttons and the splat are looked up below; the nulls are only initial values.
        ImageView videoSplat = null;

        // Row i of the answers pairs with row i of the clues, and both arrays must stay at seven
        // entries to match the answers array below.
        int[] answerId = {
                 R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4, R.id.answer_5, R.id.answer_6, R.id.answer_7
        };

        int[] clueId = {
                R.id.clue_1, R.id.clue_2, R.id.clue_3, R.id.clue_4, R.id.clue_5, R.id.clue_6, R.id.clue_7
        };

        // Each row shows one link of the chain: the start word, six answers, then the end word. If
        // wordBegin is "cat", row 1 reads "1. CAT " followed by answers[0], and row 7 ends with
        // wordEnd in upper case.
        String[] answers = {
                "1. " + puzzle.wordBegin.toUpperCase() + " " + puzzle.answers[0],
                "2. " + puzzle.answers[0] + " " + puzzle.answers[1],
                "3. " + puzzle.answers[1] + " " + puzzle.answers[2],
                "4. " + puzzle.answers[2] + " " + puzzle.answers[3],
                "5. " + puzzle.answers[3] + " " + puzzle.answers[4],
                "6. " + puzzle.answers[4] + " " + puzzle.answers[5],
                "7. " + puzzle.answers[5] + " " + puzzle.wordEnd.toUpperCase(),
        };

        TextView tvAnswer;
        // Loops over answerId, so answers must have at least as many entries.
        for (int i = 0; i < answerId.length; ++ i) {
            tvAnswer = dialogView.findViewById(answerId[i]);
            tvAnswer.setTypeface(AppG.tfOverBold, Typeface.BOLD);
            tvAnswer.setText(answers[i]);
        }

        TextView tvClue;
        // Sets clue text for the seven clue ids; clues needs at least seven entries.
        for (int i = 0; i < clueId.length; ++ i) {
            tvClue = dialogView.findViewById(clueId[i]);
            tvClue.setTypeface(AppG.tfItalic, Typeface.ITALIC);
            tvClue.setText(puzzle.clues[i]);
        }


        //next button
        nextButton = dialogView.findViewById(R.id.nextButton);

        //video button and splat
        videoButton = dialogView.findViewById(R.id.videoButton);
        videoSplat = dialogView.findViewById(R.id.videoSplat);

        //next button listener
        nextButton.setTypeface(AppG.tfUI);
        // The Next button is wired in both modes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextButtonPressed();
            }
        });

        //setting up the video button and splat
        if (MODE.CHAPTER_COMPLETE == mode) {
            // Only the chapter ending offers the video reward, so only here does the button get a
            // font, a listener and visibility.
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTypeface(AppG.tfUI);
            videoSplat.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVideoButtonPressed();
                }
            });
        } else if (MODE.PUZZLE_COMPLETE == mode) {
            // GONE rather than INVISIBLE, so the hidden button and splat take no space in the
            // layout.
            videoButton.setVisibility(View.GONE);
            videoSplat.setVisibility(View.GONE);
        }

        //making the inner window invisible to start
        RelativeLayout completeLayout = mainActivity.findViewById(R.id.complete_level);
        // INVISIBLE keeps the window in layout, so positions such as the progress bar's can be
        // read before animateBackgroundToVisible fades it in.
        completeLayout.setVisibility(View.INVISIBLE);

        //launch animations to start end game scene
        //delay to show the title
        AppUtils.log(TAG, "showScreen...about to start end game sequence...");
        // The title step starts 800 ms after the overlay appears.
        cumulativeAnimDelay = DELAY_TO_SHOW_TITLE;
        // The runnable is removed by dismissScreen if the screen closes during the first 800 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTitleToVisible();
            }
        }, cumulativeAnimDelay);


        //set the boolean
        screenVisible = true;
    }

    /**
     * Posts a step that starts one storm on each side; any exception is printed so it cannot stop
     * the UI thread.
     */
    private void startCharmStorms(final long delay_) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.log(TAG, "startCharmStorms: starting...");
                    if (!screenVisible) return;

                    managerCharmLeft.createNewStorm(3);
                    managerCharmRight.createNewStorm(3);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, delay_);
    }

    /**
     * Posts a step that slides the title, the four title stars and, in chapter mode, the rays up
     * by one shared offset, so they keep their positions relative to each other.
     */
    public void animateTitleAndStarsToTop(long startWaitingMillis_) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.log(TAG, "starting animateTitleAndStarsToTop...");
                    if (!screenVisible) return;

                    //get the height of the inner wrapper
                    int innerWrapperH = (int) mainActivity.getResources().getDimension(R.dimen.gameOverBackgroundH);

                    //get the height of the title
                    int titleBkgH = titleSprite.getHeight();

                    //get the animation distance
                    float titleYToEndWith = AppG.screenMidpointY - (innerWrapperH >> 1) - (titleBkgH >> 1);
                    // The offset is the end Y minus the current Y. For example, with a midpoint Y
                    // of 960, an inner wrapper 1000 high and a title 200 high, the end Y is 960 −
                    // 500 − 100 = 360; a title at Y 860 then moves by −500, upward.
                    float animatePosChangeY = ((titleSprite.getY() - titleYToEndWith) * -1);

                    //the title
                    titleSprite.animate().translationYBy(animatePosChangeY).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();

                    //stars
                    titleStarLeftBig.animate().translationYBy(animatePosChangeY).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    titleStarLeftSmall.animate().translationYBy(animatePosChangeY).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    titleStarRightBig.animate().translationYBy(animatePosChangeY).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                    titleStarRightSmall.animate().translationYBy(animatePosChangeY).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();

                    //if chapter was completed, then the starburst needs to be moved as well
                    if (MODE.CHAPTER_COMPLETE == mode) {
                        // The rays exist only if launchRaysBehindTitle got far enough to fill
                        // them, so both the array and each entry are checked.
                        if (rays != null) {
                            for (int i = 0; i < rays.length; ++i) {
                                if (rays[i] != null) {
                                    rays[i].animate().translationYBy(animatePosChangeY).setDuration(MILLIS_TO_MOVE_TITLE_TO_TOP).setInterpolator(new DecelerateInterpolator()).start();
                                }
                            }
                        }
                    }
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }, startWaitingMillis_);
    }

    /**
     * Posts a step that sets the window bitmap, draws the progress digits and fades the inner
     * window in over 2000 ms.
     */
    private void animateBackgroundToVisible(final long delay_) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.log(TAG, "animateBackgroundToVisible: starting animation...");
                    if (!screenVisible) return;

                    //getting the layout to be animated
                    RelativeLayout completeLayout = mainActivity.findViewById(R.id.complete_level);

                    //small window background
                    ImageView smallWindowBkg = mainActivity.findViewById(R.id.smallWindowBkg);
                    // The bitmap is set only now, when the window is about to appear.
                    smallWindowBkg.setImageBitmap(AppG.getBitmap(AppG.BM_NAME.DIALOG_WINDOW));

                    //putting the digits on the progress bar
                    addDigitsToProgressBar(AppRMS.getPuzzleIdxWithinChapter(puzzleIdxJustCompleted, bookIdxJustCompleted), AppRMS.NUM_PUZZLES_PER_CHAPTER);

                    //setting alpha
                    completeLayout.setAlpha(0);
                    // Alpha goes to 0 before the window becomes visible, so it does not flash at
                    // full opacity before the fade starts.
                    completeLayout.setVisibility(View.VISIBLE);
                    completeLayout.animate().alpha(1).setDuration(MILLIS_TO_FADE_IN_INNER_WINDOW).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, delay_);
    }

    /**
     * Runs from the runnable posted by showScreen. It zooms the title in at the screen centre,
     * creates both charm managers and plays the sound; the title's end callback schedules
     * everything after that.
     */
    private void animateTitleToVisible() {
        try {
            AppUtils.log(TAG, "animateTitleToVisible...");

            if (!screenVisible) return;

            //creating the sprite
            if (MODE.PUZZLE_COMPLETE == mode) {
                // MODE has just these two values, so titleSprite is always set by one of the
                // branches.
                titleSprite = new Sprite(mainActivity, titleLayout,
                        AppG.levelCompleteTitleW,
                        AppG.levelCompleteTitleH,
                        AppG.BM_NAME.LEVEL_COMPLETE_TITLE
                );
            } else if (MODE.CHAPTER_COMPLETE == mode) {
                titleSprite = new Sprite(mainActivity, titleLayout,
                        AppG.chapterCompleteTitleW,
                        AppG.chapterCompleteTitleH,
                        AppG.BM_NAME.CHAPTER_COMPLETE_TITLE
                );
            }

            //center of the screen
            int screenTitleCenterX = AppG.screenMidpointX;
            // The title starts at the screen midpoint; later steps place stars and rays relative
            // to its X and Y.
            int screenTitleCenterY = AppG.screenMidpointY;

            //adding the sprite so we can see it
            titleSprite.addToLayer(screenTitleCenterX, screenTitleCenterY, 8);

            //animation listener to launch the follow-up animations once the title has zoomed in
            titleSprite.setSpriteListener(new SpriteListener() {
                // The delays below count from when this callback runs. In puzzle mode the stars
                // launch at 0, 350, 700 and 1050 ms, the window fades in at 1400, the title moves
                // up at 1750 and the storms start at 2800.
                @Override
                public void onAnimationEnd() {

                    //title stars below title
                    launchTitleStarsBelowTitle(layoutBelowTitle, 0, MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 2);

                    //title stars above title
                    launchTitleStarsAboveTitle(layoutAboveTitle, MILLIS_BETWEEN_TITLE_STAR_LAUNCHES, MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 3);

                    //launch the code to show the gift box
                    if (MODE.PUZZLE_COMPLETE == mode) {

                        //background
                        AppUtils.log(TAG, "animateTitleToVisible: setting up animateBackgroundToVisible...");
                        // 4 × 350 = 1400 ms, after the last title star (1050 ms).
                        animateBackgroundToVisible(MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 4);

                        //move title and stars to top of screen
                        AppUtils.log(TAG, "animateTitleToVisible: setting up animateTItleAndStarsToTOp...");
                        // 5 × 350 = 1750 ms, while the window is fading in.
                        animateTitleAndStarsToTop(MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 5);

                        //paint some charms
                        AppUtils.log(TAG, "animateTitleToVisible: setting up startCharmStorms...");
                        // 8 × 350 = 2800 ms, after the 2000 ms move to the top has started.
                        startCharmStorms(MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 8);
                    } else if (MODE.CHAPTER_COMPLETE == mode) {

                        //starting the rays...delay them just a bit
                        long millisWhenRaysAllDone = launchRaysBehindTitle(layoutBelowTitle, MILLIS_BETWEEN_TITLE_STAR_LAUNCHES);
                        // The rays start at 350 ms and the last one at 350 + 8 × 130 = 1390 ms, so
                        // the gift box begins at 1740 ms and the tap title at 2240 ms.
                        long millisForLaunchingTheGiftBox = millisWhenRaysAllDone + MILLIS_BETWEEN_TITLE_STAR_LAUNCHES;

                        //gift box
                        int animatedBoxCenterX = screenTitleCenterX + (int)(AppG.animatedGiftBoxW * 0.15f);
                        int animatedBoxCenterY = screenTitleCenterY + AppG.chapterCompleteTitleH + (int)(AppG.animatedGiftBoxH * 0.3f);
                        // The box centre sits right of the screen centre by 15% of the box width
                        // and below it by the title height plus 30% of the box height. For a
                        // 400×300 box and a 200-high title that is 60 px right and 290 px down.
                        animateGiftBoxToVisible(titleLayout, millisForLaunchingTheGiftBox, animatedBoxCenterX, animatedBoxCenterY);

                        //tap box title
                        animateTapBoxTitleToVisible(millisForLaunchingTheGiftBox + MILLIS_TO_SHOW_GIFT_BOX, screenTitleCenterX, screenTitleCenterY + AppG.chapterCompleteTitleH);
                    }
                }
            });
            //launch the title animation
            titleSprite.animateZoomIn(MILLIS_FOR_TITLE_ZOOM_IN);

            //getting ready to animate falling stars up on top
            int screenLeftForCharmStarEdge = screenTitleCenterX - (AppG.levelCompleteTitleW >> 1) + AppG.starBigLeftW;
            // Both edges use the puzzle-complete title width in either mode. With midpoint X 540,
            // title width 800 and star widths 100, the left strip ends at 540 − 400 + 100 = 240
            // and the right one starts at 540 + 400 − 100 = 840, ending 20 px before the screen
            // edge.
            int screenRightForCharmStarEdge = screenTitleCenterX + (AppG.levelCompleteTitleW >> 1) - AppG.starBigRightW;

            //falling stars manager on the left side
            managerCharmLeft = new ManagerCharm(mainActivity, layoutFallingStars, 0, screenLeftForCharmStarEdge);

            //falling stars manager on the right side
            managerCharmRight = new ManagerCharm(mainActivity, layoutFallingStars, screenRightForCharmStarEdge, AppG.screenWidth - 20);

            //play the sound
            if (MODE.PUZZLE_COMPLETE == mode) {
                // Fanfare for a chapter, the level sound for a single puzzle.
                AppSound.play(AppSound.sLevelComplete);
            } else if (MODE.CHAPTER_COMPLETE == mode) {
                AppSound.play(AppSound.sFanfare);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the gift box at once but keeps it INVISIBLE, then posts its zoom-in for the given
     * delay. This step does not check screenVisible; dismissScreen's callback removal cancels it
     * if it is still pending.
     */
    private void animateGiftBoxToVisible(final RelativeLayout layout_, long startWaitingMillis_, final int animatedBoxCenterX_, final int animatedBoxCenterY_) {
        try {
            //showing the gift animation
            giftBox = new GiftBox(mainActivity, layout_, AppG.animatedGiftBoxW, AppG.animatedGiftBoxH);

            //jam the sprite into the layout
            giftBox.addToLayer(animatedBoxCenterX_, animatedBoxCenterY_);

            //make sure it is invisible while we wait to show it
            giftBox.setVisibility(View.INVISIBLE);

            //launch the animation after a delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //launch the gift box animation
                    if (null == giftBox) return;

                    giftBox.animateZoomIn(MILLIS_TO_SHOW_GIFT_BOX);
                }
            }, startWaitingMillis_);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks visibility and mode when it schedules, not when the sprite is built, so
     * spriteTapBoxTitle stays null until the posted runnable runs; onGiftBoxOpen checks for that
     * null.
     */
    private void animateTapBoxTitleToVisible(final long startWaitingMillis_, final int centerX_, final int centerY_) {
        try {
            if (!screenVisible) return;

            if (MODE.CHAPTER_COMPLETE != mode) return;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        spriteTapBoxTitle = new Sprite(mainActivity, titleLayout,
                                AppG.tapBoxTitleW, AppG.tapBoxTitleH, AppG.BM_NAME.TAP_BOX_TITLE);

                        spriteTapBoxTitle.addToLayer(centerX_, centerY_, 8);

                        spriteTapBoxTitle.animateZoomIn(MILLIS_FOR_TAP_TO_OPEN_TITLE_ZOOM_IN);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, startWaitingMillis_);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates nine rays fanned around a point at the title's vertical centre and posts their
     * zoom-ins 130 ms apart. It returns the delay at which the last ray starts: 0 if the screen is
     * already hidden, or the given start delay if an exception occurs.
     */
    private long launchRaysBehindTitle(RelativeLayout layout_, long startWaitingMillis_) {
        try {
            //make sure the screen is still showing
            if (!screenVisible) return 0;

            //center point of rays
            int centerX_ = AppG.screenMidpointX;
            // The rays pivot on the screen's X midpoint and on the title Y plus half the chapter
            // title height.
            int centerY_ = (int) (titleSprite.getY() + (AppG.chapterCompleteTitleH >> 1));

            int[] angles = {
                    -70, -52, -35, -17, 0, 17, 35, 52, 70
            };

            // The middle entry of angles is 0, so each ray's rotation equals its own angle, from
            // −70° to +70°; even indexes are long rays and odd indexes short ones.
            int startAngle = angles[angles.length >> 1];
            int numRays = 9;
            // Nine rays to match the nine angles; the index of each matters to zoomInRay.
            rays = new Sprite[numRays];
            rays[0] = makeNewRay(layout_, centerX_, centerY_, AppG.rayW, AppG.rayH, AppG.BM_NAME.RAY_LEFT, startAngle + angles[0]);
            rays[1] = makeNewRay(layout_, centerX_, centerY_, AppG.rayShortW, AppG.rayShortH, AppG.BM_NAME.RAY_LEFT_SHORT, startAngle + angles[1]);
            rays[2] = makeNewRay(layout_, centerX_, centerY_, AppG.rayW, AppG.rayH, AppG.BM_NAME.RAY_LEFT, startAngle + angles[2]);
            rays[3] = makeNewRay(layout_, centerX_, centerY_, AppG.rayShortW, AppG.rayShortH, AppG.BM_NAME.RAY_LEFT_SHORT, startAngle + angles[3]);
            rays[4] = makeNewRay(layout_, centerX_, centerY_, AppG.rayW, AppG.rayH, AppG.BM_NAME.RAY_CENTER, startAngle + angles[4]);
            rays[5] = makeNewRay(layout_, centerX_, centerY_, AppG.rayShortW, AppG.rayShortH, AppG.BM_NAME.RAY_RIGHT_SHORT, startAngle + angles[5]);
            rays[6] = makeNewRay(layout_, centerX_, centerY_, AppG.rayW, AppG.rayH, AppG.BM_NAME.RAY_RIGHT, startAngle + angles[6]);
            rays[7] = makeNewRay(layout_, centerX_, centerY_, AppG.rayShortW, AppG.rayShortH, AppG.BM_NAME.RAY_RIGHT_SHORT, startAngle + angles[7]);
            rays[8] = makeNewRay(layout_, centerX_, centerY_, AppG.rayW, AppG.rayH, AppG.BM_NAME.RAY_RIGHT, startAngle + angles[8]);

            //move title to top of stacking order
            titleSprite.bringToFront();
            titleSprite.invalidate();

            //start the ray sequence
            long totalDelay = startWaitingMillis_;
            // The five long rays (0, 2, 4, 6, 8) launch first, then the four short ones (1, 3, 5,
            // 7); eight gaps of 130 ms put the last launch 1040 ms after the start.
            zoomInRay(0, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(2, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(4, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(6, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(8, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(1, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(3, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(5, totalDelay);
            totalDelay += MILLIS_BETWEEN_RAY_LAUNCHES;
            zoomInRay(7, totalDelay);

            //return the delay in millis at which the last ray starts to zoom in
            return totalDelay;
        } catch (Exception ex) {
            ex.printStackTrace();
            return startWaitingMillis_;
        }
    }

    /**
     * Adds a ray to the layout with addToLayerAtBase, at the given centre and rotated by the given
     * degrees; it appears only when zoomInRay animates it.
     */
    private Sprite makeNewRay(RelativeLayout layout_, int centerX_, int centerY_, int w_, int h_, AppG.BM_NAME name_, int rotationInDegrees_) {

        //creating the sprite and adding to layout
        Sprite theRay = new Sprite(mainActivity, layout_, w_, h_, name_);

        //adding the sprite so we can see it
        theRay.addToLayerAtBase(centerX_, centerY_);

        //setting the ray rotation
        theRay.setRotation(rotationInDegrees_);

        return theRay;
    }

    /**
     * The posted step indexes rays directly and has no visibility check, so it relies on
     * dismissScreen removing pending callbacks.
     */
    private void zoomInRay(final int rayIdx_, long startMillis_) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rays[rayIdx_].animateZoomInHeight(RAY_ZOOM_IN_DURATION);
            }
        }, startMillis_);
    }

    /**
     * Creates the two big stars at once and posts their launches. Both start above the title's
     * top, centred on the screen X, and fly to its lower corners. With a title at (140, 860), a
     * 200-high level title and a 100×120 left star, the left star ends at (110, 964).
     */
    private void launchTitleStarsBelowTitle(RelativeLayout layout_, final long initialDelay_, final long secondDelay_) {
        try {
            AppUtils.log(TAG, "launchTitleStarsBelowTitle: launching stars after delay...");
            //make sure title is still there
            if (!screenVisible) return;

            //big left charm
            int screenCharmBigLeftEndX = 0;
            int screenCharmBigLeftEndY = 0;

            //big right charm
            int screenCharmBigRightEndX = 0;
            int screenCharmBigRightEndY = 0;

            //center point of both charms
            int centerX = AppG.screenMidpointX;

            //charms center Y
            int centerY = (int) (titleSprite.getY() - (AppG.starBigLeftH >> 1));

            //creating the left big star
            titleStarLeftBig = new Sprite(mainActivity, layout_, AppG.starBigLeftW, AppG.starBigLeftH, AppG.BM_NAME.STAR_BIG_LEFT);

            //screen end positions
            screenCharmBigLeftEndX = (int) (titleSprite.getX() - (AppG.starBigLeftW * 0.3f));
            // The Y uses the puzzle-complete title height in both modes; the right star reuses it.
            screenCharmBigLeftEndY = (int) (titleSprite.getY() + AppG.levelCompleteTitleH - (AppG.starBigLeftH * 0.8f));

            //calling the method to launch the left big star
            launchATitleStar(titleStarLeftBig, centerX, centerY, screenCharmBigLeftEndX, screenCharmBigLeftEndY, true, initialDelay_, rotateLeftBy);

            //creating the right big star
            titleStarRightBig = new Sprite(mainActivity, layout_, AppG.starBigRightW, AppG.starBigRightH, AppG.BM_NAME.STAR_BIG_RIGHT);

            //screen end positions
            if (MODE.PUZZLE_COMPLETE == mode) {
                // The right end X depends on the width of the title actually shown, minus 60% of
                // the star width.
                screenCharmBigRightEndX = (int) (titleSprite.getX() + (AppG.levelCompleteTitleW) - (AppG.starBigRightW * 0.6f));
            } else {
                screenCharmBigRightEndX = (int) (titleSprite.getX() + (AppG.chapterCompleteTitleW) - (AppG.starBigRightW * 0.6f));
            }
            screenCharmBigRightEndY = screenCharmBigLeftEndY;

            //calling the method to launch the right big star
            launchATitleStar(titleStarRightBig, centerX, centerY, screenCharmBigRightEndX, screenCharmBigRightEndY, true, secondDelay_, rotateRightBy);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the two small stars at once and posts their launches. The left one ends near the
     * lower left of the title and the right one near its top right edge; their start Y is measured
     * with the big left star's height.
     */
    private void launchTitleStarsAboveTitle(RelativeLayout layout_, final long initialDelay_, final long secondDelay_) {
        try {
            AppUtils.log(TAG, "launchTitleStarsAboveTitle: launching after delay...");
            //make sure title is still there
            if (!screenVisible) return;

            //small left charm
            int screenCharmSmallLeftEndX = 0;
            int screenCharmSmallLeftEndY = 0;

            //small right charm
            int screenCharmSmallRightEndX = 0;
            int screenCharmSmallRightEndY = 0;

            //center point of both charms
            int centerX = AppG.screenMidpointX;

            //charms center Y
            int centerY = (int) (titleSprite.getY() - (AppG.starBigLeftH >> 1));

            //creating the left small star
            titleStarLeftSmall = new Sprite(mainActivity, layout_, AppG.starSmallLeftW, AppG.starSmallLeftH, AppG.BM_NAME.STAR_SMALL_LEFT);

            //screen end positions
            screenCharmSmallLeftEndX = (int) (titleSprite.getX() + (AppG.starBigLeftW * 0.4f));
            screenCharmSmallLeftEndY = (int) (titleSprite.getY() + AppG.levelCompleteTitleH - (AppG.starSmallLeftH * 0.9f));

            //launching the left small star
            launchATitleStar(titleStarLeftSmall, centerX, centerY, screenCharmSmallLeftEndX, screenCharmSmallLeftEndY, false, initialDelay_, rotateLeftBySmallStar);

            //creating the right small star
            titleStarRightSmall = new Sprite(mainActivity, layout_, AppG.starSmallRightW, AppG.starSmallRightH, AppG.BM_NAME.STAR_SMALL_RIGHT);

            //screen end positions
            if (MODE.PUZZLE_COMPLETE == mode) {
                // The offset uses 30% of the big right star's width, not the small star's.
                screenCharmSmallRightEndX = (int) (titleSprite.getX() + (AppG.levelCompleteTitleW) - (AppG.starBigRightW * 0.3f));
            } else {
                screenCharmSmallRightEndX = (int) (titleSprite.getX() + (AppG.chapterCompleteTitleW) - (AppG.starBigRightW * 0.3f));
            }
            // Near the top of the title: title Y plus 10% of the small star height.
            screenCharmSmallRightEndY = (int) (titleSprite.getY() + (AppG.starSmallLeftH * 0.1f));

            //launching the right small star
            launchATitleStar(titleStarRightSmall, centerX, centerY, screenCharmSmallRightEndX, screenCharmSmallRightEndY, false, secondDelay_, rotateRightBySmallStar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts one star launch: after the delay it adds the star at the origin and animates it to the
     * destination while rotating. For stars flagged as behind, the title is raised again after the
     * star is added.
     */
    private void launchATitleStar(final Sprite star_, final int originX_, final int originY_, final int destX_, final int destY_, final boolean isBehindTitle_, final long delay_, final int rotateBy_) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    AppUtils.log(TAG, "launchATitleStar: isBehind: " + isBehindTitle_ + ", delay: " + delay_);

                    //make sure title is still there
                    if (!screenVisible) return;

                    //launching the star
                    star_.addToLayer(originX_, originY_, 8);

                    if (isBehindTitle_) {
                        titleSprite.bringToFront();
                        titleSprite.invalidate();
                    }

                    //animating the star
                    star_.animateAppearAndSendTo(destX_, destY_, TITLE_STAR_ANIMATION_DURATION, rotateBy_);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, delay_);
    }

    /**
     * Converts the zero-based index to 1-based, then draws "index / total" as three overlapping
     * digit sprites centred over the progress bar and sets the bar to the percentage done.
     */
    public void addDigitsToProgressBar(int puzzleIdxWithinChapter_, int totalNumberOfLevels_) {
        try {

            RelativeLayout layout = mainActivity.findViewById(R.id.progressBarBackgroundRL);

            // From here on the value is 1-based, both for the digit shown and for the percentage
            // below.
            puzzleIdxWithinChapter_++;
            //get digits
            Sprite digit1 = new Sprite(mainActivity, layout, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(puzzleIdxWithinChapter_));
            Sprite digitSlash = new Sprite(mainActivity, layout, AppG.digitW, AppG.digitH, AppG.BM_NAME.DIGIT_SLASH);
            Sprite digit2 = new Sprite(mainActivity, layout, AppG.digitW, AppG.digitH, AppG.getNameOfDigit(totalNumberOfLevels_));

            //get progress bar
            ProgressBar pb = mainActivity.findViewById(R.id.progress_bar);

            // Reads the bar's laid-out position, which is valid because the window was INVISIBLE
            // rather than GONE.
            int centerX = (int) (pb.getX() + (pb.getWidth() * 0.5f));

            //the y position of the digits
            int digitsY = (int) (mainActivity.getResources().getDimension(R.dimen.gameOverChestH) * 0.5f);

            int overlapX = (int) (AppG.digitW * 0.35f);

            // Three digits overlap by 35% of their width twice. With a digit width of 40, the
            // overlap is 14, the total is 92, and around a centre X of 300 the digit centres land
            // at 274, 300 and 326.
            int totalWidthOfDigits = (AppG.digitW * 3) - (overlapX * 2);

            int leftEdgeX = centerX - (totalWidthOfDigits >> 1);

            int numberOneX = leftEdgeX + (AppG.digitW >> 1);

            digit1.addToLayer(numberOneX, digitsY, 0);

            int slashX = numberOneX + (AppG.digitW - overlapX);

            digitSlash.addToLayer(slashX, digitsY, 0);

            int twoX = slashX + (AppG.digitW - overlapX);

            digit2.addToLayer(twoX, digitsY, 0);

            //fill up the progress bar
            int progressToShow = (int) ((float) puzzleIdxWithinChapter_ / totalNumberOfLevels_ * 100f);

            pb.setProgress(progressToShow);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called once the gift box and coin animation finish. If the current screen is not
     * CHAPTER_COMPLETE it does nothing. Otherwise it runs the chapter version of the window, title
     * and storm steps, then flies the gift box onto the chest icon beside the progress bar.
     */
    public void onGiftBoxOpenAndCoinAnimationDone() {
        try {
            if (ScreenManager.SCREEN.CHAPTER_COMPLETE != mainActivity.appFragment.currentScreen) return;

            //launch the animation and it too fades in
            animateBackgroundToVisible(MILLIS_BETWEEN_TITLE_STAR_LAUNCHES);

            //shift everything to the top of the screen
            animateTitleAndStarsToTop(MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 2);

            //start the charm storms
            startCharmStorms(MILLIS_BETWEEN_TITLE_STAR_LAUNCHES * 8);

            //get the gift box imageview next to the progress bar
            ImageView ivChest = mainActivity.findViewById(R.id.progress_bar_gift_box);

            //assigning a width and height in pixels
            int chestW = ivChest.getWidth();
            // These are the view's laid-out pixel size, passed on as the target width for the gift
            // box.
            int chestH = ivChest.getHeight();

            //calculate the center of the imageview (sort of like a sprite)
            int[] xyLocation = {0,0};

            //get the top left of the image (left and top)
            ivChest.getLocationOnScreen(xyLocation);

            //calculate the center
            int centerX = xyLocation[0] + (chestW >> 1);
            // getLocationOnScreen gives the top left in screen coordinates; a chest at (600, 1200)
            // that is 80×80 has its centre at (640, 1240).
            int centerY = xyLocation[1] + (chestH >> 1);

            //make the chest imageview invisible but don't remove from layout
            ivChest.setVisibility(View.INVISIBLE);

            //animate gift box into the place of the chest imageview
            giftBox.animateTranslateAndScale(centerX, centerY, chestW);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shrinks the tap-to-open title away if it has been created; before its posted step runs,
     * nothing happens.
     */
    public void onGiftBoxOpen() {
        if (null != spriteTapBoxTitle) {
            spriteTapBoxTitle.animateZoomOut(MILLIS_FOR_TITLE_ZOOM_OUT);
        }
    }

    /**
     * The title shows the book number as 1-based; the dialog has only an OK button.
     */
    private void showBookFinishedDialog() {
        AppUtils.log(TAG, "showBookFinishedDialog: you finished book " + (this.bookIdxJustCompleted + 1));
        String title = mainActivity.getString(R.string.BOOK_COMPLETE_TITLE, this.bookIdxJustCompleted + 1);
        String msg = mainActivity.getString(R.string.BOOK_COMPLETE_MSG);
        DialogOKCancel dialog = new DialogOKCancel(mainActivity, title, msg, DialogOKCancel.DIALOG_TYPE.OK_CANCEL);
        dialog.hideCancelButton();
        dialog.showScreen();
    }

    /**
     * True when the zero-based puzzle index is the book's last, e.g. index 19 in a book of 20.
     * Returns false if the count lookup throws.
     */
    private boolean isThisTheLastPuzzleInTheBook() {
        try {
            int numLevelsInBook = PuzzleManager.getNumPuzzlesInBook(bookIdxJustCompleted);

            if (puzzleIdxJustCompleted == numLevelsInBook - 1) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }



    /**
     * Clears the flag first so that any step already running bails out. Passing null to
     * removeCallbacksAndMessages drops every pending step on this handler. If the view has no
     * parent, the NullPointerException is caught and printed.
     */
    public void dismissScreen() {

        try {
            screenVisible = false;
            handler.removeCallbacksAndMessages(null);

            //clear the animation
            if (null != giftBox) {
                giftBox.dismissBox();
            }

            //removing the dialog view
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves for the lobby and, after the last puzzle of a book, shows the book-finished dialog on
     * top of it.
     */
    public void onBackPressed() {
        try {
            dismissScreen();
            mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
            if (isThisTheLastPuzzleInTheBook()) {
                showBookFinishedDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the overlay, then goes to the lobby after a book's last puzzle, or to the next puzzle
     * otherwise. The first chapter completion instead goes through the lobby to the rating
     * request.
     */
    public void onNextButtonPressed() {
        //play sound
        AppSound.play(AppSound.sButtonUI);

        // The chapter index is derived from the index of the puzzle just completed.
        if (MODE.CHAPTER_COMPLETE == mode)
            mainActivity.appTracker.reportChapterComplete(AppRMS.getChapterIdx(puzzleIdxJustCompleted), bookIdxJustCompleted);

        //check if we are at the end of the book
        if (isThisTheLastPuzzleInTheBook()) {
            //hide the endgame scene
            dismissScreen();

            //go back to the lobby
            mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);

            showBookFinishedDialog();
        } else {
            //advancing to the next puzzle
            dismissScreen();

            int nextPuzzleIdx = AppRMS.getCurrentPuzzleIdx();

            //if no current puzzle is stored, fall back to the puzzle after the one just completed (wrapping around)
            if (nextPuzzleIdx == 0) {
                // The fallback wraps to 0 past the book's count from AppRMS; after puzzle 4 it
                // picks 5.
                int idx = puzzleIdxJustCompleted + 1;
                if (idx >= AppRMS.getNumPuzzlesInBook(bookIdxJustCompleted)) {
                    idx = 0;
                }
                nextPuzzleIdx = idx;
            }

            //if we are at the end of the chapter (mode == ScreenPuzzleComplete.MODE.CHAPTER_COMPLETE)
            //and if this is the first time we are going to show the review question dialog (AppRMS.getNumTimesReviewQuestionAsked() == 0)
            if (MODE.CHAPTER_COMPLETE == mode && AppRMS.getNumTimesReviewQuestionAsked() == 0) {
                //increment the number of times we show the question
                AppRMS.incrNumTimesReviewQuestionAsked();

                //prepare first
                mainActivity.screenManager.getFragmentGame().prepareNewPuzzleButDontStartYet(nextPuzzleIdx, AppRMS.getCurrentBookIdx());

                //setup lobby
                mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);

                //go to the ask rating screen
                mainActivity.screenManager.showScreen(ScreenManager.SCREEN.ASK_RATING);
            } else {
                //otherwise, we are just going to start a new puzzle
                mainActivity.screenManager.getFragmentGame().resetGameForNewPuzzle();
                // The game is reset before the next puzzle is shown, using the book index stored
                // in AppRMS rather than the one just completed.
                mainActivity.screenManager.showScreenGame(false, nextPuzzleIdx, AppRMS.getCurrentBookIdx());
            }
        }
    }

    /**
     * The sound plays on every tap, but the flag is set before the video is tried, so repeated
     * taps do nothing more. If no video can be shown, the coins are awarded right away.
     */
    public void onVideoButtonPressed() {

        //play sound
        AppSound.play(AppSound.sButtonUI);

        //we can only press the button once to be rewarded
        if (videoButtonPressed) return;
        videoButtonPressed = true;

        //display the video
        //we only get here if it is a chapter complete
        if (!mainActivity.displayRewardedVideoIfWeCan(AdManager.REWARDED_VIDEO_REASON.GAME)) {
            //if video can't display...
            //give user 100 extra coins for watching a video
            awardMoreCoinsForWatchingRewardVideo();
        }
    }

    /**
     * Awards the extra coins whatever the value of rewarded_.
     */
    public void onRewardVideoAdDismissed(boolean rewarded_) {
        AppUtils.log(TAG, "onRewardVideoAdDismissed: rewarded: " + rewarded_);
        awardMoreCoinsForWatchingRewardVideo();
    }

    /**
     * Shows 200 on the gift box and adds 100 coins to the game. If giftBox is null, the exception
     * is thrown before awardCoins, so no coins are added.
     */
    private void awardMoreCoinsForWatchingRewardVideo() {

        try {
            giftBox.changeNumCoinsAwardedDisplay(NUM_COINS_AWARDED_FOR_WATCHING_REWARD_VIDEO + NUM_COINS_AWARDED_FOR_CHAPTER_COMPLETE);
            mainActivity.screenManager.getFragmentGame().awardCoins(NUM_COINS_AWARDED_FOR_WATCHING_REWARD_VIDEO);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
