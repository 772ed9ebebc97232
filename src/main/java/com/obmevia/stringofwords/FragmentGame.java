package com.obmevia.stringofwords;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * String of Words Game Screen fragment.
 *
 */
public class FragmentGame extends Fragment {
    private static final String TAG = "FragmentGame";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final int NUM_COINS_AWARDED_ON_BANK_EMPTY_MESSAGE = 100; // how many coins a player
    // gets the first time he wants a hint but doesn't have enough coins for it
    private static final int NUM_COINS_FOR_HINT = 20;
    // The length of time that we allow for things to happen before we allow the player to do another hint
    private static final long MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE = 1000;

    private static final long DELAY_BEFORE_SHOWING_AD = 2 * 1000;

    private String mParam1;
    private String mParam2;

    private RelativeLayout keyboardRL;
    private CustomButton buttonBack, buttonPrev, buttonNext, buttonHint;
    private TextView coinDisplayTV;
    private int numCoins;
    private ClueDisplay clueDisplay;

    // This is the time in the future where we next accept key inputs. This will be used during hint animation,
    // for example: no point in having user press buttons if while he's doing so we're also doing things
    private long timeNextInputAllowed = 0;

    public PuzzleDisplayManager puzzleDisplayManager;

    public FragmentGame() { }

    public static FragmentGame newInstance(String param1, String param2) {
        FragmentGame fragment = new FragmentGame();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppUtils.log(TAG, "onViewCreated!!!!");

        RelativeLayout starsRL = view.findViewById(R.id.starsRL);
        RelativeLayout puzzleRL = view.findViewById(R.id.puzzleRL);
        // keyboardRL is assigned here because createTypewriterKeys() sizes and fills it.
        keyboardRL = view.findViewById(R.id.keyboardOnlyRL);

        ImageView backgroundIV = view.findViewById(R.id.background_iv);
        // The background image is stretched to the full screen size.
        backgroundIV.getLayoutParams().width = AppG.screenWidth;
        backgroundIV.getLayoutParams().height = AppG.screenHeight;

        // Must exist before createClueDisplay(), which reads the current clue from it.
        puzzleDisplayManager = new PuzzleDisplayManager(ScreenManager.mainActivity, starsRL, puzzleRL);

        createClueDisplay();
        setHandlers();
        createTypewriterKeys();
        createCoinDisplay();

        if (ScreenManager.mainActivity.appFragment.nextGameResumingGame) {
            // the user is resuming a saved puzzle
            resumeSavedGame();
        } else {
            startBrandNewPuzzleWithMasterIdx(ScreenManager.mainActivity.appFragment.nextGameMasterPuzzleIdxInBook, ScreenManager.mainActivity.appFragment.nextGameBookIdx);
        }
    }

    /**
     * This doesn't actually start a new puzzle, it just clears out the puzzle display.
     */
    public void resetGameForNewPuzzle() {
        puzzleDisplayManager.resetAndClearOutDisplayForNewPuzzle();
    }

    public void startNewPuzzle() {
        // Tiles are set to placeholders before the intro animation starts, so the animation starts
        // from empty tiles.
        puzzleDisplayManager.setEachTileToPlaceholder();
        puzzleDisplayManager.startPuzzleWithAnimation();
    }

    /**
     * Shows the number of coins the user currently has
     */
    private void createCoinDisplay() {
        try {
            coinDisplayTV = getView().findViewById(R.id.coin_display_tv);
            coinDisplayTV.setTypeface(AppG.tfUI);
            setValueCoinDisplay(AppRMS.getNumCoins());
        } catch (Exception p_e) {
            p_e.printStackTrace();
        }
    }

    private void setValueCoinDisplay(int p_value) {
        try {
            numCoins = p_value;
            coinDisplayTV.setText("" + p_value);
            coinDisplayTV.postInvalidate();
        } catch (Exception p_e) {
            p_e.printStackTrace();
        }
    }

    private void createClueDisplay() {
        clueDisplay = new ClueDisplay(ScreenManager.mainActivity);

        RelativeLayout parentRL = getView().findViewById(R.id.keyboardRL);
        // Centers the clue background horizontally. Midpoint 540 with a 600 px bitmap gives x 240.
        int clueDisplayX = (AppG.screenMidpointX - (AppG.getBitmapW(AppG.BM_NAME.CLUE_BACKGROUND) >> 1));
        int clueDisplayY = (AppG.clueCenterY - (AppG.getBitmapH(AppG.BM_NAME.CLUE_BACKGROUND) >> 1));
        clueDisplay.setClue(puzzleDisplayManager.getCurrentClueIdx(), puzzleDisplayManager.getCurrentClue());

        clueDisplay.addToLayer(parentRL, clueDisplayX, clueDisplayY);
    }

    /**
     * This sets all the handlers for all the buttons
     */
    private void setHandlers() {
        try {
            RelativeLayout buttonsRL = getView().findViewById(R.id.keyboardRL);

            buttonBack = new CustomButton(ScreenManager.mainActivity, "", CustomButton.BUTTON_TYPE.UI,
                    CustomButton.BUTTON_LABEL_TYPE.BACK);
            buttonBack.setCustomButtonClickListener(
                    new CustomButtonClickListener() {
                        @Override
                        public void onClick() {
                            onBackPressed();
                        }
                    }
            );
            // Half the button size plus the margin keeps the back button that margin away from the
            // top left corner.
            buttonBack.addToLayer(buttonsRL, (AppG.buttonUIW >> 1) + AppG.buttonBackMargin, (AppG.buttonUIH >> 1) + AppG.buttonBackMargin);

            buttonPrev = new CustomButton(ScreenManager.mainActivity, AppUtils.getString(R.string.prev_button), CustomButton.BUTTON_TYPE.PREV_NEXT,
                    CustomButton.BUTTON_LABEL_TYPE.TEXT);
            buttonPrev.setCustomButtonClickListener(
                    new CustomButtonClickListener() {
                        @Override
                        public void onClick() {
                            try {
                                if (!isOKToAcceptUserInput()) return;

                                decrPuzzleRow();
                                AppSound.play(AppSound.sButtonPrevious);
                            } catch (Exception p_e) { p_e.printStackTrace(); }
                        }
                    }
            );
            buttonPrev.addToLayer(buttonsRL, AppG.prevButtonCenterX, AppG.prevNextCenterY);

            buttonNext = new CustomButton(ScreenManager.mainActivity, AppUtils.getString(R.string.next_button), CustomButton.BUTTON_TYPE.PREV_NEXT,
                    CustomButton.BUTTON_LABEL_TYPE.TEXT);
            buttonNext.setCustomButtonClickListener(
                    new CustomButtonClickListener() {
                        @Override
                        public void onClick() {
                            try {
                                AppUtils.log(TAG, "custom click listener clicked!buttonNext");
                                if (!isOKToAcceptUserInput()) return;

                                incrPuzzleRow();
                                AppSound.play(AppSound.sButtonNext);
                            } catch (Exception p_e) { p_e.printStackTrace(); }
                        }
                    }
            );
            buttonNext.addToLayer(buttonsRL, AppG.nextButtonCenterX, AppG.prevNextCenterY);

            buttonHint = new CustomButton(ScreenManager.mainActivity, AppUtils.getString(R.string.hint_button), CustomButton.BUTTON_TYPE.HINT,
                    CustomButton.BUTTON_LABEL_TYPE.TEXT);
            buttonHint.setCustomButtonClickListener(
                    new CustomButtonClickListener() {
                        @Override
                        public void onClick() {
                            AppUtils.log(TAG, "custom click listener clicked!buttonHint");
                            // The click sound plays before the input lock check, so even a press
                            // that gets rejected makes a sound.
                            AppSound.play(AppSound.sButtonUI);

                            if (!isOKToAcceptUserInput()) return;

                            // don't allow hints if this row has been completed
                            if (puzzleDisplayManager.isUserAnswerCorrect(puzzleDisplayManager.getCurrentClueIdx())) {
                                AppSound.play(AppSound.sError);
                                return;
                            }

                            // The stored balance from AppRMS decides affordability, not the
                            // numCoins field, which can be stale.
                            if (AppRMS.getNumCoins() >= NUM_COINS_FOR_HINT) {
                                doHint();
                            } else {
                                showWarningNotEnoughCoinsForHint();
                            }
                        }
                    }
            );
            buttonHint.addToLayer(buttonsRL, AppG.screenMidpointX, AppG.hintButtonCenterY);
        } catch (Exception p_e) {
            p_e.printStackTrace();
        }
    }

    private void createTypewriterKeys() {
        // gotta vertically center everything around centerYKeyboard
        int keysH = AppG.keyH * 3 + AppG.virtualKeyH;
        int yStart = AppG.keyH * 3 + (AppG.gapBetweenTypewriterKeys * 5) + keysH;
        int yStartKeyboard = AppG.centerYKeyboard - (yStart >> 1);
        keyboardRL.getLayoutParams().width = AppG.screenWidth;
        keyboardRL.getLayoutParams().height = yStart;
        keyboardRL.setY(yStartKeyboard);

        // Create a single hidden virtual key first, which is shared with the rest of the keys
        TypewriterKeyVirtual virtualKey = new TypewriterKeyVirtual(ScreenManager.mainActivity, 'a');
        virtualKey.setVisibility(View.GONE);
        virtualKey.addToLayer(keyboardRL, 0, 0);

        char[] rowTopChars = { 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p' };
        char[] rowMiddleChars = { 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l' };
        char[] rowBottomChars = { 'z', 'x', 'c', 'v', 'b', 'n', 'm', '-' };

        int rowTopW = (AppG.keyW * 10) + (AppG.gapBetweenTypewriterKeys * 9);
        rowTopW = rowTopW - AppG.gapBetweenTypewriterKeys; // Do I really need this? Because the keys are actually drawn w/ what size?
        int startingX = AppG.screenMidpointX - (rowTopW >> 1);
        int startingY = AppG.centerYKeyboard - (AppG.keyH >> 1);
        startingY -= (AppG.gapBetweenTypewriterKeys + AppG.keyH);
        // Key positions are relative to keyboardRL, so the layout's own top offset is taken off
        // the screen coordinate.
        startingY -= yStartKeyboard;

        // addTypewriterKey() sets the key's click listeners and also adds it to our layout
        int currKeyX = startingX;
        for (int i = 0; i < rowTopChars.length; i++) {
            addTypewriterKey(rowTopChars[i], currKeyX, startingY, 0, virtualKey);
            currKeyX += AppG.keyW + AppG.gapBetweenTypewriterKeys;
        }

        // The middle row is shifted right by half a key pitch. With keyW 80 and gap 10 that is 40
        // + 5 = 45 px past the top row start.
        currKeyX = startingX + AppG.keyW + (AppG.gapBetweenTypewriterKeys >> 1)
                - (AppG.keyW >> 1);
        startingY += (AppG.keyH + AppG.gapBetweenTypewriterKeys);
        for (int i = 0; i < rowMiddleChars.length; i++) {
            addTypewriterKey(rowMiddleChars[i], currKeyX, startingY, 1, virtualKey);
            currKeyX += (AppG.keyW + AppG.gapBetweenTypewriterKeys);
        }

        // The bottom row is shifted by two half pitches, 90 px with keyW 80 and gap 10, which is
        // one full key pitch.
        currKeyX = startingX + AppG.keyW + (AppG.gapBetweenTypewriterKeys >> 1)
                - (AppG.keyW >> 1) + AppG.keyW + (AppG.gapBetweenTypewriterKeys >> 1)
                - (AppG.keyW >> 1);
        startingY += (AppG.keyH + AppG.gapBetweenTypewriterKeys);
        for (int i = 0; i < rowBottomChars.length; i++) {
            addTypewriterKey(rowBottomChars[i], currKeyX, startingY, 2, virtualKey);
            currKeyX += (AppG.keyW + AppG.gapBetweenTypewriterKeys);
        }
    }

    private TypewriterKey addTypewriterKey(final char keyValue_, int x, int y,
                                           int rowIdx_, TypewriterKeyVirtual virtualKey_) {
        TypewriterKey tk = new TypewriterKey(ScreenManager.mainActivity, keyValue_, rowIdx_, virtualKey_);
        tk.setCustomButtonClickListener(
                new CustomButtonClickListener() {
                    @Override
                    public void onClick() {
                        AppUtils.log(TAG, "YOU TYPED A KEY: " + keyValue_);

                        // typing into a row that is already solved is an error
                        if (puzzleDisplayManager.isUserAnswerCorrect(puzzleDisplayManager.getCurrentClueIdx())) {
                            AppSound.play(AppSound.sError);
                            return;
                        }
                        if (!isOKToAcceptUserInput()) return;

                        puzzleDisplayManager.showAnimatedLetter(Character.toUpperCase(keyValue_));
                    }
                }
        );

        // The backspace key gets a long press assigned to it
        if (TypewriterKey.DELETE_CHAR == keyValue_) {
            tk.setLongPressListener(new CustomButtonClickListener() {
                @Override
                public void onClick() {
                    AppUtils.log(TAG, "Long press on delete key detected");
                    if (!isOKToAcceptUserInput()) return;

                    puzzleDisplayManager.deleteEntireAnswerRow(false);
                }
            });
        }
        tk.addToLayer(keyboardRL, x, y);

        return tk;
    }

    public void onBackPressed() {
        try {
            // puzzleDisplayManager is only created in onViewCreated, so back can arrive before it
            // exists.
            if (puzzleDisplayManager != null) {
                puzzleDisplayManager.dismiss();
            }

            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
            AppSound.stopPlayingAllSounds();
        } catch (Exception p_e) {
            p_e.printStackTrace();
        }
    }

    private void showWarningNotEnoughCoinsForHint() {
        if (AppRMS.getHaveFirstTimeBankEmptyCoinsBeenAwarded()) {
            // this is not the first time the bank has been empty.
            // Do the default toast, instead of the dialog
            AppUtils.showToastMessage(ScreenManager.mainActivity.getResources().getString(R.string.HINT_WARNING_MSG));
        } else {
            // this is the first time the user has had an empty bank: remember that, then show a dialog
            // which awards him coins when dismissed. This only happens once.
            AppRMS.setPrefFirstTimeBankEmptyCoinsAwarded(true);
            ScreenManager.mainActivity.appTracker.reportBankEmptyHintMessageShown();
            DialogOK dlg = new DialogOK(new DialogOKCancelListener() {
                @Override
                public void onDismisListener() {
                    // Coins are awarded on any dismissal of this dialog, not only on OK.
                    awardCoins(NUM_COINS_AWARDED_ON_BANK_EMPTY_MESSAGE);
                }
            });
            dlg.showScreen(AppUtils.getString(R.string.FIRST_TIME_OUT_OF_COINS));
        }
    }

    /**
     * Awards coins to the user when the 'you ran out of coins' message is dismissed with OK.
     *
     * @param p_okPressed whether the OK button was pressed
     */
    public void onDialogOKDismissed(boolean p_okPressed) {
        // Only an OK press awards coins here.
        if (p_okPressed) {
            awardCoins(NUM_COINS_AWARDED_ON_BANK_EMPTY_MESSAGE);
        }
    }

    private void doHint() {
        // set the time we don't allow any hints to come in
        timeNextInputAllowed = System.currentTimeMillis() + MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE;

        // update coin display
        numCoins = AppRMS.getNumCoins();
        AppRMS.decrNumCoins(NUM_COINS_FOR_HINT);
        animateCoinCountDisplayValue(numCoins, AppRMS.getNumCoins(), MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE);

        long totalTimeToSolveThisRow = puzzleDisplayManager.revealNextLetterOfAnswer();

        // set the time we don't allow any hints to come in
        timeNextInputAllowed = System.currentTimeMillis() + totalTimeToSolveThisRow;
    }

    public void awardCoins(int p_numCoinsToAward) {
        try {
            // The balance is read before the increment so the display animates up from the old
            // value. Example: 0 goes to 100.
            numCoins = AppRMS.getNumCoins();
            AppRMS.incrNumCoins(p_numCoinsToAward);
            animateCoinCountDisplayValue(numCoins, AppRMS.getNumCoins(), MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE);
        } catch (Exception p_e) { p_e.printStackTrace(); }
    }

    /**
     * This only changes the shown text. Unlike setValueCoinDisplay, it leaves the numCoins field
     * as it is.
     */
    public void animateCoinCountDisplayValue(int p_currentValue, int p_newValue, long p_totalXitionTime)  {
        ValueAnimator coinCountAnimator = ValueAnimator.ofInt(p_currentValue, p_newValue);
        coinCountAnimator.setDuration(p_totalXitionTime);

        coinCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator p_animation) {
                try {
                    // The text view stays null if createCoinDisplay() failed, and the animator can
                    // keep ticking after that.
                    if (coinDisplayTV != null) {
                        coinDisplayTV.setText(p_animation.getAnimatedValue().toString());
                    }
                } catch (Exception p_e) { p_e.printStackTrace(); }
            }
        });
        coinCountAnimator.start();
    }

    public void showCurrentClue() {
        clueDisplay.setClue(puzzleDisplayManager.getCurrentClueIdx(), puzzleDisplayManager.getCurrentClue());
    }

    public void incrPuzzleRow() {
        puzzleDisplayManager.incrCurrentPuzzleRow();
        // The clue is refreshed after the row changes so it matches the new current row.
        showCurrentClue();
    }

    public void decrPuzzleRow() {
        puzzleDisplayManager.decrCurrentPuzzleRow();
        showCurrentClue();
    }

    public void onPuzzleLoaded() {
        showCurrentClue();
    }

    public void startBrandNewPuzzleWithChapIdx(int chapterIdx_, int puzzleIdxWithinChapter_, int bookIdx_) {
        // The chapter and in-chapter index are turned into the book-wide index that
        // startBrandNewPuzzle takes.
        puzzleDisplayManager.startBrandNewPuzzle(AppRMS.convertChapterPuzzleToSingleIndex(chapterIdx_, puzzleIdxWithinChapter_), bookIdx_);
        startNewPuzzle();
    }

    /**
     * Sets up the given puzzle without starting its intro animation.
     *
     * @param masterPuzzleIdxInBook_ index of the puzzle within its book
     * @param bookIdx_ index of the book
     */
    public void prepareNewPuzzleButDontStartYet(int masterPuzzleIdxInBook_, int bookIdx_) {
        puzzleDisplayManager.startBrandNewPuzzle(masterPuzzleIdxInBook_, bookIdx_);
    }

    public void startBrandNewPuzzleWithMasterIdx(int masterPuzzleIdxInBook_, int bookIdx_) {
        puzzleDisplayManager.startBrandNewPuzzle(masterPuzzleIdxInBook_, bookIdx_);
        startNewPuzzle();
    }

    public void resumeSavedGame() {
        // A resumed puzzle is redrawn directly, with no intro animation, unlike a new puzzle.
        puzzleDisplayManager.setPuzzleFromSavedData();
        puzzleDisplayManager.invalidatePuzzle();
    }

    public boolean isOKToAcceptUserInput() {
        // Strictly greater, so input is refused for the whole locked span including its last
        // millisecond. The starting value of 0 lets input through at once.
        return (System.currentTimeMillis() > timeNextInputAllowed);
    }

    public void onPuzzleSolved() {
        try {
            Handler postDelayedHandler = new Handler(Looper.getMainLooper());
            postDelayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // here: we wait for DELAY_BEFORE_SHOWING_AD in milliseconds before we show the End Level
                    // screen (and possibly interstitial ad). We have the small delay so the user can look
                    // at the solved puzzle a bit
                    if (!ScreenManager.mainActivity.displayInterstitialMainIfAble(puzzleDisplayManager.getPuzzleIdxWeAreShowing(), puzzleDisplayManager.getBookIdxWeAreShowing())) {
                        displayEndLevelScreen(puzzleDisplayManager.getPuzzleIdxWeAreShowing(), puzzleDisplayManager.getBookIdxWeAreShowing());
                    }
                }
            }, DELAY_BEFORE_SHOWING_AD);

            // This runs right away, before the delayed runnable. The runnable reads the puzzle and
            // book indices from puzzleDisplayManager only when it fires, 2 s later.
            AppRMS.clearUserAnswers();
        } catch (Exception p_e) { p_e.printStackTrace(); }
    }

    public void displayEndLevelScreen(int puzzleIdxSolved_, int bookIdxSolved_) {
        int puzzleIdxSolvedWithinChapter = AppRMS.getPuzzleIdxWithinChapter(puzzleIdxSolved_, bookIdxSolved_);

        // Solving the last puzzle of a chapter (a puzzle that wasn't solved before) shows the
        // chapter complete screen; otherwise the puzzle complete screen is shown
        ScreenManager.mainActivity.screenManager.screenPuzzleComplete.setPuzzle(puzzleDisplayManager.getCurrentPuzzle(), puzzleIdxSolved_, bookIdxSolved_);
        // A puzzle solved before always gets the puzzle complete screen, even when it ends a
        // chapter, so the book achievement is reported only on a first solve.
        if (puzzleDisplayManager.getWasPuzzlePreviouslySolved()) {
            // the user had already solved this puzzle before
            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.PUZZLE_COMPLETE);
        } else if (puzzleIdxSolvedWithinChapter == 4) {
            // the last puzzle in the chapter
            if (puzzleIdxSolved_ == (PuzzleManager.getNumPuzzlesInBook(bookIdxSolved_) - 1)) {
                // the player solved the last puzzle in a book: report achievement
                AppUtils.log(TAG, "last puzzle in book finished! puzzleIdx: " + puzzleIdxSolved_ + ", bookIdx: " + bookIdxSolved_);
                ScreenManager.mainActivity.achieve.reportFinishBookAchievement(bookIdxSolved_);
            }
            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.CHAPTER_COMPLETE);
        } else {
            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.PUZZLE_COMPLETE);
        }
    }
}
