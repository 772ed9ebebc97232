/*
 * Builds and drives the lobby screen: onViewCreated reads the saved progress from AppRMS, fills
 * the centre puzzle preview, wires the book, settings, store, sign-in and achievement buttons to
 * ScreenManager navigation, and places the reward chest and the daily mini-puzzle icon. Two
 * CountDownTimers hold shared state. One counts down to the next lobby video-ad chest and drives
 * the chest sprites and chestTV. The other counts down to the next daily mini puzzle and drives
 * dailyTimerTV. Activity callbacks such as onPuzzlesLoaded, onRewardVideoAdLoaded and
 * onMiniPuzzlesLoaded check that the lobby is the current screen before touching views, and they
 * rely on onViewCreated having stored viewForThisFragment first.
 */
package com.obmevia.stringofwords;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

/**
 * Use the {@link FragmentLobby#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentLobby extends Fragment {
    /**
     * Log tag used by this class's AppUtils.log calls; setUpBookButton passes the same text as a
     * literal.
     */
    private static final String TAG = "ScreenLobby";
    /**
     * Created on the main looper in onViewCreated; the book and settings clicks post their work to
     * it, so navigation runs after the current click dispatch has returned.
     */
    Handler handler;
    private TextView chestTV, coinDisplayTV;
    private View viewForThisFragment;
    private GiftBoxLobby giftBox;
    /**
     * Wall-clock ms of the last accepted Play Pass coin grant; it starts at 0, so the first press
     * always clears the 3-second check.
     */
    private long timeLastAddCoinsForPlayPassPressed;
    /**
     * Each timer is cancelled before it is replaced, and stopCountdownTimers cancels both, so at
     * most one of each writes to its label.
     */
    private CountDownTimer countDownTimerVideoAd, countDownTimerDailyMiniGame;
    /**
     * chestSprite is the closed chest shown while the countdown runs; chestGlow is shown together
     * with giftBox once the chest is ready to open.
     */
    private Sprite chestGlow, chestSprite;
    private TextView dailyTimerTV;
    /**
     * Snapshot of the stored coin count, taken just before each increment or decrement and used as
     * the start value of the bank animation.
     */
    private int numCoins;

    public FragmentLobby() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentLobby.
     */
    public static FragmentLobby newInstance(String param1, String param2) {
        // Packs the two strings under ARG_PARAM1 and ARG_PARAM2; onCreate reads them back into
        // mParam1 and mParam2.
        FragmentLobby fragment = new FragmentLobby();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the empty constructor and
        // setArguments was never called, so the fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lobby, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    } //end of onResume

    //called the first time the fragment is executed
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The setup order matters: viewForThisFragment is stored before any helper that looks up
        // views through it, and the chest sprites and giftBox exist before the visibility branch
        // that shows or hides them.
        int textSize;
        MainActivity mainActivity = ScreenManager.mainActivity;

        // Kept as a field because the helper methods and later activity callbacks look up views
        // through it rather than through this parameter.
        viewForThisFragment = view;

        handler = new Handler(Looper.getMainLooper());

        TextView tvWarning = view.findViewById(R.id.lobbyTestWarningTV);
        tvWarning.setVisibility(View.GONE);

        coinDisplayTV = view.findViewById(R.id.coin_display_tv);
        // Read once here and shown as plain text; later changes go through
        // awardCoinsAndIncrBankDisplay or spendCoinsAndDecrBankDisplay, which animate the label.
        numCoins = AppRMS.getNumCoins();

        if (coinDisplayTV != null) {
            coinDisplayTV.setTypeface(AppG.tfUI);
            coinDisplayTV.setText("" + numCoins);
        }

        // launch store
        AppCompatImageView coin_launch_store = view.findViewById(R.id.coin_launch_store);
        if (coin_launch_store != null) {
            coin_launch_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSound.play(AppSound.sButtonUI);

                    // Play Pass users get coins straight away through doAddCoinsForPlayPassUser;
                    // all other users are sent to the store screen.
                    if (AppRMS.getPrefUserIsPlayPassUser()) {
                        doAddCoinsForPlayPassUser();
                    }
                    else {
                        ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.STORE);
                    }
                }//end of onClick
            });
        }



        // Only sets typefaces; the texts themselves come from populateCenterPuzzleWithAnswers on
        // the next line.
        setTypefaceOfEachLineInCenterPuzzle();

        //populate current puzzle
        int puzzleIdx =  AppRMS.getCurrentPuzzleIdx();
        int bookIdx = AppRMS.getCurrentBookIdx();
        // May return without filling anything while the book is still loading; onPuzzlesLoaded
        // repeats this call once loading finishes.
        populateCenterPuzzleWithAnswers( puzzleIdx, bookIdx );

        //chapter label
        TextView tvChapterPuzzle = view.findViewById(R.id.lobby_chapter_puzzle_tv);
        if (tvChapterPuzzle != null) {
            tvChapterPuzzle.setTypeface( AppG.tfUI );
            int currentChapterIdx = AppRMS.getChapterIdx(puzzleIdx);
            int currentPuzzleWithinIdx = AppRMS.getPuzzleIdxWithinChapter(puzzleIdx, bookIdx);
            // Stored indices are zero-based and shown one-based; for example book 0, chapter 2 and
            // puzzle 4 are passed to the format as 1, 3 and 5.
            tvChapterPuzzle.setText(
                    String.format( AppUtils.getString(R.string.LOBBY_CHAPTER_PUZZLE_NUMS), bookIdx+1, currentChapterIdx+1, currentPuzzleWithinIdx+1)
            );
        }


        //book1
        RelativeLayout rlBook = view.findViewById( R.id.lobbyButtonBook1 );
        // Book 1 is wired inline with no purchase check and always opens PICK_PACK, while books 2
        // to 8 go through setUpBookButton, which checks the purchase when pressed.
        TextView tvBook = view.findViewById( R.id.lobbyButtonBook1TV );
        tvBook.setTypeface(AppG.tfUI);

        if (rlBook != null) {
            rlBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppSound.play(AppSound.sButtonUI);
                            ScreenManager.mainActivity.appFragment.nextGameBookIdx = AppRMS.BOOK_1;
                            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.PICK_PACK);
                        }
                    });

                }
            });
        }//end of if


        //book2
        setUpBookButton( AppRMS.BOOK_2, R.id.lobbyButtonBook2, R.id.lobbyButtonBook2TV );

        //book3
        setUpBookButton( AppRMS.BOOK_3, R.id.lobbyButtonBook3, R.id.lobbyButtonBook3TV );

        //book4
        setUpBookButton( AppRMS.BOOK_4, R.id.lobbyButtonBook4, R.id.lobbyButtonBook4TV );

        //book5
        setUpBookButton( AppRMS.BOOK_5, R.id.lobbyButtonBook5, R.id.lobbyButtonBook5TV );

        //book6
        setUpBookButton( AppRMS.BOOK_6, R.id.lobbyButtonBook6, R.id.lobbyButtonBook6TV );

        //book7
        setUpBookButton( AppRMS.BOOK_7, R.id.lobbyButtonBook7, R.id.lobbyButtonBook7TV );

        //book8
        setUpBookButton( AppRMS.BOOK_8, R.id.lobbyButtonBook8, R.id.lobbyButtonBook8TV );


        Button btnMainSettings = view.findViewById( R.id.lobbyButtonSettings );
        if (btnMainSettings != null) {
            btnMainSettings.setTypeface(AppG.tfUI);

            btnMainSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppSound.play(AppSound.sButtonUI);
                            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY_SETTINGS);
                        }
                    });

                }
            });
        }//end of if



        //clicking on the puzzle
        ImageView puzzleTile = view.findViewById( R.id.puzzleTile );
        if (puzzleTile != null) {
            puzzleTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppSound.play(AppSound.sButtonUI);

                    // True only when an active puzzle exists and at least one saved answer is
                    // non-empty; together with the puzzle and book indices read at click time, it
                    // is passed to showScreenGame.
                    boolean userHasPlayedThisPuzzleBefore = false;
                    if ( AppRMS.getIsThereAnActivePuzzle() ) {
                        //user has answers. if all are empty then reset to beginning.
                        userHasPlayedThisPuzzleBefore = !AppRMS.areAllUserAnswersEmpty();
                    }

                    ScreenManager.mainActivity.screenManager.showScreenGame(
                            userHasPlayedThisPuzzleBefore,
                            AppRMS.getCurrentPuzzleIdx(),
                            AppRMS.getCurrentBookIdx()
                    );

                }//end of onClick
            });
        }//end of if





        chestTV = view.findViewById( R.id.lobbyChestTimer );
        // Pixel value from the dimension resource; it sets chestTV's x position here and the chest
        // centre x further down.
        lobbyChestMarginRight = (int) (mainActivity.getResources().getDimension(R.dimen.lobbyChestTimerMarginRight) );
        if (chestTV != null) {
            chestTV.setTypeface(AppG.tfUI);
            // Places the label one chest width plus 11% of that width plus the margin in from the
            // right edge; for example width 1080, chest 200 and margin 30 give 1080 - 200 - 22 -
            // 30 = 828.
            chestTV.setX( AppG.screenWidth - AppG.lobbyChestW - ((int)(AppG.lobbyChestW *.11f) ) - lobbyChestMarginRight );
            chestTV.invalidate();
        }

        dailyTimerTV = view.findViewById( R.id.lobbyDailyMiniTimer );
        dailyTimerTV.setTypeface(AppG.tfUI);

        int[] location = new int[] {0, 0};
        chestTV.getLocationOnScreen(location);

        RelativeLayout lobbyChestRL = view.findViewById(R.id.lobbyChestRL);
        giftBox = new GiftBoxLobby(
                ScreenManager.mainActivity,
                lobbyChestRL,
                AppG.lobbyChestW,
                AppG.lobbyChestH,
                AppG.screenMidpointX,
                AppG.coinH
        );


        textSize = (int) (  mainActivity.getResources().getDimension(R.dimen.lobbyChestTimerTextSize) );

        lobbyChestMarginBottom = (int) (mainActivity.getResources().getDimension(R.dimen.lobbyChestTimerMarginBottom) );

        //x
        lobbyChestCenterX = AppG.screenWidth - (AppG.lobbyChestW >> 1) - lobbyChestMarginRight;

        //y
        lobbyChestCenterY = AppG.screenHeight
                - (AppG.lobbyChestH >> 1)
                - ( (int) (textSize * 1.2f) )
                - lobbyChestMarginBottom  ;

        chestSprite = new Sprite(

                ScreenManager.mainActivity,
                lobbyChestRL,
                AppG.lobbyChestW,
                AppG.lobbyChestH,
                AppG.BM_NAME.LOBBY_CHEST_CLOSED
        );

        chestGlow = new Sprite(
                ScreenManager.mainActivity,
                lobbyChestRL,
                AppG.lobbyChestW,
                AppG.lobbyChestH,
                AppG.BM_NAME.LOBBY_CHEST_GLOW
        );

        // Glow is added before the closed chest at the same centre and with the same layer
        // argument; which of the two is visible is switched later by visibility, not by position.
        chestGlow.addToLayer(lobbyChestCenterX, lobbyChestCenterY, 4);
        chestSprite.addToLayer(lobbyChestCenterX, lobbyChestCenterY, 4);

        // The closed chest consumes taps and plays the error sound, so taps do not reach the views
        // underneath.
        chestSprite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //THIS IS JUST TO BLOCK ACCIDENTAL TOUCHES FROM GOING THRU TO UNDERLYING LAYERS
                AppSound.play(AppSound.sError);
            }//end of onClick
        });



        giftBox.addToLayer( lobbyChestCenterX, lobbyChestCenterY );




        // A new fragment instance starts with the flag false, so the chest stays hidden until a
        // reward video is loaded; if none is loaded yet, onRewardVideoAdLoaded animates it in
        // later.
        if (!chestIsVisibleFlag) {
            makeChestAndTimerInvisible();
            boolean isRewardVideoLoaded = ScreenManager.mainActivity.isRewardVideoLoaded();
            if (isRewardVideoLoaded) {
                animateChestOntoScreen();
            }
        }
        else {
            //chest is already visible. start the timer.
            startTimerOrSetToReadyToOpen();
        }


        // Sign-in stays visible in both states, while achievements show only when signed in;
        // setGoogleSignInState updates the achievements button later.
        Button btnSignInOut = view.findViewById( R.id.lobbyButtonSignInOut );

        btnSignInOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSound.play(AppSound.sButtonUI);
                askUserToSignInOut();
            }
        });//end of onClick

        Button btnAchievements = view.findViewById( R.id.lobbyButtonAchievements );

        btnAchievements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSound.play(AppSound.sButtonUI);
                doShowUserAchievements();
            }
        });//end of onClick

        if (ScreenManager.mainActivity.appGoo.getIsSignedIn()) {
            btnSignInOut.setVisibility(View.VISIBLE);
            btnAchievements.setVisibility(View.VISIBLE);
        }
        else {
            btnSignInOut.setVisibility(View.VISIBLE);
            btnAchievements.setVisibility(View.GONE);
        }



        // One glow pulse on the store plus icon each time the view is created.
        animatePlusGlowCycle();

        // If the mini puzzles loaded before this view existed, the icon is shown now; otherwise
        // onMiniPuzzlesLoaded shows it when they arrive.
        if ( MiniPuzzleManager.getAreMiniPuzzlesLoaded() ) {
            revealDailyChallengeIcon();
        }


        //user removed ads
        if ( AppRMS.getUserHasRemovedAds() ) {
            // Users who removed ads get the chest animated in as if a video had loaded;
            // onRewardVideoAdLoaded does not read its argument.
            onRewardVideoAdLoaded(false);
        }



    }//end of onViewCreated

    /**
     * Applies the UI typeface to the seven left and seven right answer-line text views; ids
     * missing from the layout are skipped.
     */
    private void setTypefaceOfEachLineInCenterPuzzle() {
        try {
            //change typeface of each anwser line
            for (int i = 0; i < leftLineIDs.length; i++) {
                TextView tv = viewForThisFragment.findViewById(leftLineIDs[i]);
                if (tv != null) {
                    tv.setTypeface(AppG.tfUI);
                }
            }//end of for

            for (int i = 0; i < rightLineIDs.length; i++) {
                TextView tv = viewForThisFragment.findViewById(rightLineIDs[i]);
                if (tv != null) {
                    tv.setTypeface(AppG.tfUI);
                }
            }//end of for
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the label typeface, hides the lock if the book is already bought, and posts
     * doBookButtonPressed on click; if a view is missing, the caught exception leaves that button
     * without a listener.
     */
    private void setUpBookButton(int bookIdx, int viewIDOuter, int viewIDInner) {
        try {
            RelativeLayout rlBook = viewForThisFragment.findViewById( viewIDOuter );
            TextView tvBook = viewForThisFragment.findViewById( viewIDInner );
            tvBook.setTypeface(AppG.tfUI);

            if ( AppRMS.getIsBookPurchased(bookIdx) ) {
                removeLockFromBuyBookButton( bookIdx );
            }

            rlBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.log("ScreenLobby", "BOOK " + bookIdx);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            doBookButtonPressed(bookIdx);
                        }
                    });

                }//end of onClick
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Purchase is checked at press time, so a book bought through the coin dialog opens its pack
     * list on the next press without rebuilding the lobby.
     */
    public void doBookButtonPressed( int bookIdx ) {
        try {
            AppSound.play(AppSound.sButtonUI);
            boolean purchased = AppRMS.getIsBookPurchased(bookIdx);
            if (purchased) {
                ScreenManager.mainActivity.appFragment.nextGameBookIdx = bookIdx;
                ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.PICK_PACK);
            }
            else {
                DialogBuyBookWithCoins dialogBuyBookWithCoins = new DialogBuyBookWithCoins(ScreenManager.mainActivity);
                dialogBuyBookWithCoins.showScreen(bookIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateCenterPuzzleWithAnswers( int puzzleIdx, int bookIdx ) {
        try {

            // Nothing is changed until the book's puzzles are loaded; onPuzzlesLoaded calls this
            // again later.
            boolean bookIsLoaded = PuzzleManager.getIsBookLoaded(bookIdx);
            if ( !bookIsLoaded ) return;

            // Puzzles are indexed as [book][puzzle within book], using the saved current indices.
            Puzzle puzzle =  PuzzleManager.puzzleBooks[bookIdx][puzzleIdx];

            //user answers
            TextView lineTV = viewForThisFragment.findViewById( R.id.line1LeftTV );
            lineTV.setText( puzzle.wordBegin.toUpperCase() );

            lineTV = viewForThisFragment.findViewById( R.id.line7RightTV );
            lineTV.setText( puzzle.wordEnd.toUpperCase() );

            String userAnswer;

            boolean hasAnActivePuzzle = AppRMS.getIsThereAnActivePuzzle();
            if (hasAnActivePuzzle) {

                // A correct answer i is written twice, at the right end of line i+1 and at the
                // left start of the next line; for example i = 0 fills line1Right and line2Left.
                // leftLineIDs holds 7 ids, so i + 1 must stay below 7, and an index past that
                // throws and is caught below, ending the fill.
                for ( int i = 0; i < AppRMS.NUM_USER_ANSWERS; i++ ) {

                    userAnswer = AppRMS.getUserAnswer(i);

                    if ( AppUtils.isUserAnswerCorrect(i, puzzle.answers, userAnswer) ) {
                        lineTV = viewForThisFragment.findViewById( rightLineIDs[ i ] );
                        lineTV.setText( userAnswer );
                        lineTV = viewForThisFragment.findViewById( leftLineIDs[ i + 1 ] );
                        lineTV.setText( userAnswer );
                    }
                }//end of for

            }//end of if






        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        // Reads the coordinates and the action, but neither case changes eventWasHandled, so every
        // event is reported as not consumed.
        boolean eventWasHandled = false;
        float x, y;
        int action;
        try {

            x = ev.getX();
            y = ev.getY();
            action = ev.getAction();

            switch(action){

                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_UP:

                    break;

            }//end of switch



        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventWasHandled;
    }

    public void onBackPressed() {
        try {
            // Timers are cancelled before the process exits, so no tick runs during shutdown.
            stopCountdownTimers();
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPuzzlesLoaded( final int bookIdx ) {

        AppUtils.log(TAG, "onPuzzlesLoaded: " + bookIdx);
        // Checked before the UI-thread hop and again inside it, because the screen may change
        // between posting and running.
        if (ScreenManager.SCREEN.LOBBY != ScreenManager.mainActivity.appFragment.currentScreen) return;

        ScreenManager.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.log(TAG, "onPuzzleLoaded!!!!");
                    if (ScreenManager.SCREEN.LOBBY != ScreenManager.mainActivity.appFragment.currentScreen) return;

                    int puzzleIdx = AppRMS.getCurrentPuzzleIdx();
                    populateCenterPuzzleWithAnswers(puzzleIdx, AppRMS.getCurrentBookIdx());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void startTimerOrSetToReadyToOpen() {
        try {

            // giftBox is null until onViewCreated has run, so calls made earlier do nothing.
            if (giftBox == null) return;

            long timeChestAvailable = AppRMS.getTimeNextLobbyVideoAdAvailable();
            long currentTime = System.currentTimeMillis();

            // Only a non-zero time already in the past counts as expired; a stored 0 takes the
            // countdown branch.
            if ( timeChestAvailable < currentTime && timeChestAvailable != 0 ) {
                //timer expired
                onTimerExpiredVideoAd();
            }
            else {
                //create and start count down timer
                createAndStartCountdownTimerVideoAd ( timeChestAvailable-currentTime );

                // While counting down, the gift animation is rewound and hidden with the glow, and
                // only the closed chest is shown.
                if (giftBox != null) {
                    giftBox.setStartFrameToBeginning();
                    giftBox.setVisibility( View.INVISIBLE );

                    if (chestGlow != null) {
                        chestGlow.setVisibility( View.INVISIBLE );
                    }

                }

                if (chestSprite != null) {
                    chestSprite.setVisibility( View.VISIBLE );
                }

            }//end of if

        }//end of try
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMainActivityResume() {

        // Rewinds the gift animation to its first frame when the activity resumes.
        if (giftBox != null) {
            giftBox.setStartFrameToBeginning();
        }

    }

    public void stopCountdownTimers() {
        try {

            if (countDownTimerVideoAd != null) {
                countDownTimerVideoAd.cancel();
            }

            if (countDownTimerDailyMiniGame != null) {
                countDownTimerDailyMiniGame.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateCoinCountDisplayValue( int initValue, int newCoinCount, long duration ) {

        // Counts whole numbers from initValue to newCoinCount and writes each frame's value to the
        // coin label.
        ValueAnimator animator = ValueAnimator.ofInt( initValue, newCoinCount );
        animator.setDuration( duration );
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                try {
                    if (coinDisplayTV != null) {
                        coinDisplayTV.setText(animation.getAnimatedValue().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//end of onAnimationUpdate
        });
        animator.start();

    }

    public void hideGlow() {
        if (chestGlow != null) {
            chestGlow.setVisibility( View.INVISIBLE );
        }
    }

    public void onRewardVideoAdDismissed(boolean userEarnedReward) {
        try {

            AppUtils.log(TAG, "onRewardVideoAdDismissed Lobby: rewarded: " + userEarnedReward);

            // An earned reward opens the gift with coins; otherwise only the glow is hidden.
            if (userEarnedReward) {
                giveRewardForOpeningChest();
            }
            else {
                hideGlow();
            }

            // LOBBY_VIDEO_INTERVAL is 1,800,000 ms. The next-available time is saved whether or not
            // the reward was earned, so dismissing without a reward also starts the 30-minute wait.
            long thirtyMinutes = AppRMS.LOBBY_VIDEO_INTERVAL;
            long nextAvailableTime = System.currentTimeMillis() + thirtyMinutes;
            AppRMS.setTimeNextLobbyVideoAdAvailable( nextAvailableTime );
            createAndStartCountdownTimerVideoAd ( thirtyMinutes );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void giveRewardForOpeningChest() {
        try {
            // The coin count is chosen once and used for both the stored increment and the gift
            // animation, so the two always match.
            int coins = getNumCoinsForRewardVideo();
            awardCoinsAndIncrBankDisplay(coins);
            giftBox.startGiftOpenAnimation( coins );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getNumCoinsForRewardVideo() {
        //wheel reward
        int r = AppUtils.rndInt(12);
        // Twelve wheel slots: 45 appears three times, 25 and 30 twice each, and the others once;
        // the slot at index r is returned.
        int[] coinRewardOnWheel = new int[] { 20, 25, 25, 30, 30, 35, 45, 45, 45, 50, 55, 60 };
        return coinRewardOnWheel[r];
    }

    public void awardCoinsAndIncrBankDisplay( int coinsToAdd ) {
        try {

            //increment and animate bank
            numCoins =  AppRMS.getNumCoins();
            AppRMS.incrNumCoins( coinsToAdd );
            animateCoinCountDisplayValue( numCoins, AppRMS.getNumCoins(), 3000 );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void spendCoinsAndDecrBankDisplay( int coinsToSpend, long duration ) {
        try {

            //decrement and animate bank
            numCoins =  AppRMS.getNumCoins();
            // Same as the award path, but it decrements and the caller picks the animation
            // duration.
            AppRMS.decrNumCoins( coinsToSpend );
            animateCoinCountDisplayValue( numCoins, AppRMS.getNumCoins(), duration );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onRewardVideoAdLoaded(boolean readyToOpen) {
        try {

            // Acts only while the lobby is current and the chest is not yet shown, so repeated ad
            // loads do not replay the zoom.
            if (ScreenManager.SCREEN.LOBBY != ScreenManager.mainActivity.appFragment.currentScreen) return;
            if (!chestIsVisibleFlag) {
                animateChestOntoScreen();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //                    DEALING WITH THE CHEST TIMER AND CHEST GRAPHIC ANIMATION                    //
    //------------------------------------------------------------------------------------------------//
    private void makeChestAndTimerInvisible() {
        // Hides all four chest elements; if called before they exist, the exception is caught and
        // printed.
        try {
            chestGlow.setVisibility(View.INVISIBLE);
            chestSprite.setVisibility(View.INVISIBLE);
            giftBox.setVisibility(View.INVISIBLE);

            chestTV.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void animateChestOntoScreen() {
        try {
            //check to see if timer has expired or not
            long timeChestAvailable = AppRMS.getTimeNextLobbyVideoAdAvailable();
            long currentTime = System.currentTimeMillis();

            // Expired timer: the glow and gift zoom in and the label reads ready. Otherwise the
            // closed chest zooms in and the countdown starts from the remaining time.
            if ( timeChestAvailable < currentTime && timeChestAvailable != 0 ) {
                //timer has expired. set chest to "open"
                //glow at zoom level
                chestGlow.animateZoomIn( 1000 );
                giftBox.animateZoomIn( 1000 );
                chestTV.setText( AppUtils.getString(R.string.LOBBY_CHEST_READY) );
            }
            else {
                //timer running, zoom in to 1x
                chestSprite.animateZoomIn( 1000 );
                createAndStartCountdownTimerVideoAd( timeChestAvailable - currentTime );
            }

            // The label starts transparent and fades to full opacity over one second, alongside
            // the zoom.
            chestTV.setAlpha( 0 );
            chestTV.setVisibility( View.VISIBLE );
            chestTV.animate()
                    .alpha( 1 )
                    .setDuration( 1000 )
                    .start();

            // Once true, onRewardVideoAdLoaded and the visibility branch in onViewCreated skip the
            // entrance animation; the shown code only ever sets it to true.
            chestIsVisibleFlag = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void createAndStartCountdownTimerVideoAd( long millisUntilCompleted ) {
        try {

            // Cancelling first keeps two timers from writing to chestTV at once.
            if ( countDownTimerVideoAd != null) {
                //timer object already exists; stopping any previously running timer code
                countDownTimerVideoAd.cancel();
            }

            // A non-positive remainder switches straight to the ready state without creating a new
            // timer.
            if (millisUntilCompleted <= 0 ) {
                onTimerExpiredVideoAd();
                return;
            }

            // Ticks every 1000 ms; each tick formats the remaining milliseconds with
            // AppUtils.convertTimestampToTimeStr into the chest label.
            countDownTimerVideoAd = new CountDownTimer( millisUntilCompleted, 1000 ) {

                @Override
                public void onTick(long millisUntilFinished) {

                    String timeStr;

                    try {
                        timeStr = AppUtils.convertTimestampToTimeStr( millisUntilFinished );
                        if (chestTV != null) {
                            chestTV.setText( timeStr );
                            chestTV.invalidate();
                        }
                    }//end of try
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }//end of onTick

                @Override
                public void onFinish() {

                    // At zero the chest switches to its ready state: glow and gift shown, closed
                    // chest gone.
                    onTimerExpiredVideoAd();
                }//end of onFinish
            };

            countDownTimerVideoAd.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of createAndStartCountdownTimerVideoAd













    //                     DEALING WITH THE DAILY MINI TIMER AND GRAPHIC ANIMATION                    //
    //------------------------------------------------------------------------------------------------//
    public void createAndStartCountdownTimerDailyMini() {
        try {

            AppUtils.log(TAG, "createAndStartCountdownTimerDailyMini: creating timer...");

            if ( countDownTimerDailyMiniGame != null) {
                //timer object already exists; stopping any previously running timer code
                countDownTimerDailyMiniGame.cancel();
            }

            // The remaining time is next showing minus now; for example a showing at now +
            // 3,600,000 gives a one-hour countdown.
            long tsNextDailyMini = AppRMS.getTSForNextMiniPuzzleShowing();
            long currentTime = System.currentTimeMillis();

            long millisUntilCompleted = (tsNextDailyMini-currentTime);
            AppUtils.log(TAG, "createAndStartCountdownTimerDailyMini: millis til timer change is ..." + millisUntilCompleted );

            // An already passed showing time moves straight to the expired handling, and no timer
            // is created.
            if (millisUntilCompleted <= 0 ) {
                onTimerExpiredDailyMini();
                return;
            }

            countDownTimerDailyMiniGame = new CountDownTimer( millisUntilCompleted, 1000 ) {

                @Override
                public void onTick(long millisUntilFinished) {

                    String timeStr;

                    try {

                        // The label may be missing if the daily icon was never revealed; ticks
                        // then do nothing.
                        if (dailyTimerTV == null) return;

                        boolean isDailyPuzzleSolved = AppRMS.getIsCurrentMiniPuzzleSolved();
                        // An unsolved mini puzzle shows the ready text. The countdown text is
                        // shown only once the puzzle is solved.
                        if ( !isDailyPuzzleSolved ) {
                            dailyTimerTV.setText( AppUtils.getString(R.string.LOBBY_DAILY_MINI_READY) );
                        }
                        else {
                            timeStr = AppUtils.convertTimestampToTimeStr( millisUntilFinished );
                            dailyTimerTV.setText( timeStr );
                        }

                        dailyTimerTV.invalidate();
                    }//end of try
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }//end of onTick

                @Override
                public void onFinish() {

                    onTimerExpiredDailyMini();
                }//end of onFinish
            };

            countDownTimerDailyMiniGame.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of createAndStartCountdownTimerDailyMini


    private void onTimerExpiredDailyMini() {
        try {
            AppUtils.log(TAG, "onTimerExpiredDailyMini...");
            // The stored state is updated first, then the label switches to the ready text.
            AppRMS.onDailyMiniPuzzleSwitchTimerExpired();

            if (dailyTimerTV != null) {
                dailyTimerTV.setText(AppUtils.getString(R.string.LOBBY_DAILY_MINI_READY));
                dailyTimerTV.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end of onTimerExpired

    private void onTimerExpiredVideoAd() {

        try {
            // Ready state for the video chest: ready text, closed chest removed from layout, glow
            // and gift shown with the gift rewound.
            if (chestTV != null) {
                chestTV.setText(AppUtils.getString(R.string.LOBBY_CHEST_READY));
                chestTV.invalidate();
            }

            if (chestSprite != null) {
                chestSprite.setVisibility(View.GONE);
            }

            if (chestGlow != null) {
                chestGlow.setVisibility(View.VISIBLE);
            }

            if (giftBox != null) {
                giftBox.setVisibility(View.VISIBLE);
                giftBox.setStartFrameToBeginning();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }//end of onTimerExpired
    //------------------------------------------------------------------------------------------------//














    //create the plus glow flash effect on user click
    private void animatePlusToFullGlowFast() {
        // Brings the plus icon's glow to full opacity over 100 ms.
        AppCompatImageView coin_launch_store_glow = viewForThisFragment.findViewById(R.id.coin_launch_store_glow);
        coin_launch_store_glow.animate().alpha(1).setDuration(100).start();
    }

    private void animatePlusGlowCycle() {

        AppUtils.log(TAG, "animatePlusGlowCycle");

        final AppCompatImageView coin_launch_store_glow = viewForThisFragment.findViewById(R.id.coin_launch_store_glow);

        // Pulse sequence: 100 ms to full, 2000 ms down to 0, then 500 ms up to 0.3, which
        // ViewPropertyAnimator starts on its own without an explicit start.
        coin_launch_store_glow.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                coin_launch_store_glow.animate().alpha(0).setDuration(2000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        coin_launch_store_glow.animate().alpha(0.3f).setDuration(500);
                    }
                }).start();
            }//end of run
        }).start();

    }//end of animatePlusGlowCycle

    public void removeLockFromBuyBookButton(final int bookIdx ) {
        try {
            // Seven lock ids for books 2 to 8, picked by bookIdx - 1, so book indices one to seven
            // map onto them; an index outside that range throws and is caught.
            int[] lockIDs = { R.id.buttonBook2Lock, R.id.buttonBook3Lock, R.id.buttonBook4Lock, R.id.buttonBook5Lock, R.id.buttonBook6Lock, R.id.buttonBook7Lock, R.id.buttonBook8Lock };
            boolean bookIsPurchased = AppRMS.getIsBookPurchased(bookIdx);

            if (bookIsPurchased) {
                ImageView lock = viewForThisFragment.findViewById( lockIDs[(bookIdx-1)] );
                if ( lock != null) {
                    lock.setVisibility( View.GONE );
                    lock.invalidate();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //MINI puzzle loaded
    public void onMiniPuzzlesLoaded() {
        // Activity callback; it does nothing unless the lobby is the current screen.
        if (ScreenManager.SCREEN.LOBBY != ScreenManager.mainActivity.appFragment.currentScreen) return;
        revealDailyChallengeIcon();
    }

    private void launchMiniPuzzle() {
        // Opens the mini-puzzle game screen; the solved check happens in the caller.
        ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.GAME_MINI);
    }

    public void revealDailyChallengeIcon() {
        try {
            // Posted to the UI thread because callers such as onMiniPuzzlesLoaded may run on
            // another thread; the screen is checked again inside the task.
            ScreenManager.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        AppUtils.log(TAG, "revealDailyChallengeIcon!!!!");
                        if (ScreenManager.SCREEN.LOBBY != ScreenManager.mainActivity.appFragment.currentScreen) return;

                        TextView dailyTV = viewForThisFragment.findViewById(R.id.lobbyDailyTV);
                        dailyTV.setTypeface(AppG.tfUI);

                        RelativeLayout dailyRL = viewForThisFragment.findViewById(R.id.lobbyDailyRL);
                        dailyRL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {

                                    //user clicks on daily puzzle to launch
                                    //check first to see if it has been solved
                                    boolean isDailyPuzzleSolved = AppRMS.getIsCurrentMiniPuzzleSolved();

                                    // A solved daily puzzle plays the error sound and shows the
                                    // help dialog; an unsolved one launches the game, and if
                                    // launching throws, a toast is shown and the error is
                                    // reported.
                                    if (isDailyPuzzleSolved) {
                                        AppSound.play( AppSound.sError );
                                        new DialogOK( null ).showScreen( ScreenManager.mainActivity.getResources().getString(R.string.DAILY_PUZZLE_HELP) );
                                    }
                                    else {
                                        launchMiniPuzzle();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    doErrorLaunchingMiniPuzzle();
                                }

                            }//end of onClick
                        });

                        // The icon starts at 20% scale, pivots on half the chest-width dimension
                        // on both axes, and overshoots back to full size over one second.
                        dailyRL.setScaleX(0.2f);
                        dailyRL.setScaleY(0.2f);

                        dailyRL.setVisibility(View.VISIBLE);

                        float pivotDim = (ScreenManager.mainActivity.getResources().getDimension(R.dimen.lobbyChestW)) * 0.5f;

                        dailyRL.setPivotX(pivotDim);
                        dailyRL.setPivotY(pivotDim);

                        dailyRL.animate()
                                .scaleX(1)
                                .scaleY(1)
                                .setDuration(1000)
                                .setInterpolator(new OvershootInterpolator())
                                .withEndAction(new Runnable() {
                                    // The daily timer starts only after the entrance animation
                                    // ends.
                                    @Override
                                    public void run() {
                                        //if user can open this challenge then start timer for it
                                        showDailyMiniTimer();
                                    }//end of run
                                })
                                .start();

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }

                }//end of run
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void doErrorLaunchingMiniPuzzle() {
        try {
            // Fixed English text, not a string resource.
            String message = "Not available. Please check back later";
            AppUtils.showToastMessage( message );
            ScreenManager.mainActivity.appTracker.reportErrorLaunchingMiniPuzzle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getRandomReasonWhyMiniNotReady() {
        String[] reasonsWhy = new String[] {
                "Still cooking",
                "Puzzle elves sleeping",
                "Not yet Edna!",
                "Patience is a virtue",
                "Needs more time",
                "Snooze...",
                "Only one a day please",
                "Hard to wait!",
                "A watched pot never boils",
                "Are we there yet?",
                "Wait please",
                "Now, where was I?",
                "Ask again later",
                "Still brewing",
                "Come back later please",
                "Not time yet",
                "Tick tock",
                "Zzzzz...",
                "Just a little while longer",
                "Not ready"
        };
        // Picks one of the twenty fixed lines using AppUtils.rndInt over the array length.
        return reasonsWhy[ AppUtils.rndInt(reasonsWhy.length) ];
    }

    private void showDailyMiniTimer() {

        try {

            if (ScreenManager.SCREEN.LOBBY != ScreenManager.mainActivity.appFragment.currentScreen) return;

            // Looks the label up again, sets its typeface and shows it before the timer writes to
            // it.
            dailyTimerTV = viewForThisFragment.findViewById(R.id.lobbyDailyMiniTimer);

            if (dailyTimerTV == null) {
                return;
            }

            dailyTimerTV.setTypeface(AppG.tfUI);
            dailyTimerTV.setVisibility( View.VISIBLE );

            createAndStartCountdownTimerDailyMini();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }//end of showDailyMiniTimer





    //dealing with subscribed users and adding coins one by one
    private void doAddCoinsForPlayPassUser() {
        try {
            int coinsToAdd, numCoinsNow;
            long timeNow = System.currentTimeMillis();

            // Three-second cooldown: a last grant at 10,000 ms blocks presses until 13,000 ms, so
            // a press at 12,000 plays the error sound.
            if ( timeNow < ( timeLastAddCoinsForPlayPassPressed + 3000 ) ) {
                //user clicked without waiting for 3-sec timer
                AppSound.play( AppSound.sError );
                return;
            }

            numCoinsNow = AppRMS.getNumCoins();
            // The cap is checked before adding, so 99,998 still passes and becomes 100,498; 99,999
            // or more is refused.
            if ( numCoinsNow >= 99999 ) {
                AppSound.play( AppSound.sError );
                return;
            }

            // The time is stored only after both checks pass, so rejected taps do not extend the
            // cooldown.
            timeLastAddCoinsForPlayPassPressed = System.currentTimeMillis();

            coinsToAdd = 500;
            awardCoinsAndIncrBankDisplay( coinsToAdd );
            AppSound.play( AppSound.sCoins );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    public void setGoogleSignInState( boolean signedIn ) {

        try {

            // Only the achievements button changes; the sign-in button stays visible in both
            // states.
            if ( ScreenManager.mainActivity.appFragment.currentScreen != ScreenManager.SCREEN.LOBBY ) return;

            Button btnAchieve = viewForThisFragment.findViewById(R.id.lobbyButtonAchievements);
            if (btnAchieve == null) return;

            if (signedIn) {
                btnAchieve.setVisibility(View.VISIBLE);
            }
            else {
                btnAchieve.setVisibility( View.GONE );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    public void askUserToSignInOut() {
        try {
            String title, message;
            // Signed-in users see their display name, or the signed-in text if there is none, with
            // a sign-out question; everyone else gets the sign-in question.
            if ( ScreenManager.mainActivity.appGoo.getIsSignedIn() ) {
                message = ScreenManager.mainActivity.appGoo.getGooglePlayDisplayName();
                if (message == null) message = AppUtils.getString( R.string.YOU_ARE_SIGNED_IN );
                title = AppUtils.getString(R.string.WOULD_YOU_LIKE_TO_SIGN_OUT);
            }
            else {
                message = AppUtils.getString(R.string.YOU_ARE_SIGNED_OUT);
                title =  AppUtils.getString(R.string.WOULD_YOU_LIKE_TO_SIGN_IN);
            }

            DialogOKCancel dialogOKCancel = new DialogOKCancel( ScreenManager.mainActivity, message, title, DialogOKCancel.DIALOG_TYPE.OK_CANCEL );

            dialogOKCancel.setOkListener(new DialogOKCancelListener() {
                @Override
                public void onDismisListener() {
                    // Sign-in state is read again when OK is pressed, so the action matches the
                    // state at that moment rather than when the dialog opened.
                    if (ScreenManager.mainActivity.appGoo.getIsSignedIn()) {
                        ScreenManager.mainActivity.appGoo.signOut();
                    }
                    else {
                        ScreenManager.mainActivity.appGoo.signIn();
                    }
                }//end of onDismissListener
            });

            dialogOKCancel.showScreen();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    private void doShowUserAchievements() {
        // Opens the achievements view through the activity's achieve object.
        ScreenManager.mainActivity.achieve.launchAchievements();
    }



    /**
     * Shared by onViewCreated, onRewardVideoAdLoaded and animateChestOntoScreen to run the chest
     * entrance once per fragment instance.
     */
    private boolean chestIsVisibleFlag;
    /**
     * Pixel values read from dimension resources in onViewCreated, where the chest centre is
     * computed from them.
     */
    private int lobbyChestMarginBottom, lobbyChestMarginRight, lobbyChestCenterX, lobbyChestCenterY;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Index i is answer line i+1; the left column shows each line's starting word and the right
     * column its ending word.
     */
    private final int[] leftLineIDs = new int[] {
            R.id.line1LeftTV, R.id.line2LeftTV, R.id.line3LeftTV, R.id.line4LeftTV, R.id.line5LeftTV, R.id.line6LeftTV, R.id.line7LeftTV
    };
    private final int[] rightLineIDs = new int[] {
            R.id.line1RightTV, R.id.line2RightTV, R.id.line3RightTV, R.id.line4RightTV, R.id.line5RightTV, R.id.line6RightTV, R.id.line7RightTV
    };

}//end of FragmentLobby
