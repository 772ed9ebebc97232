/*
 * Shows and drives the mini puzzle on a board of three rows by eleven tiles. Rows 0 and 2 show the
 * fixed begin and end words. Row 1 shows the player's answer, with the hinted prefix in the
 * CORRECT state. The player's answer and hinted prefix are stored in AppRMS rather than in this
 * object. Typing, deleting and hints read and write AppRMS, then redraw row 1 through
 * setPuzzleRowToUserAnswer. That method checks the answer and, on a match, calls revealAnswer,
 * which flips the row, pays the coin reward and schedules the end screen. All timed effects go
 * through one main-looper handler, so dismiss can drop every pending step at once.
 */
package com.obmevia.stringofwords;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

class MiniPuzzleDisplayManager {

    private static final String TAG = "MiniPuzzleDisplayManager";
    /**
     * The column count of every row, the cap on the typed answer length, and the length that long
     * correct answers are cut to before comparing.
     */
    private static final int MAX_LETTERS_PER_ANSWER = 11;
    /**
     * Row 0 holds the begin word, row 1 the player's answer and row 2 the end word.
     */
    private static final int NUM_ROWS = 3;
    private MainActivity mainActivity;

    private RelativeLayout starsRL;

    private MiniPuzzle miniPuzzle;

    private TileLetter[][] tileLetters;

    private Handler handler;

    /**
     * One slot per entry, so at most three flying letters exist at once; a null entry marks a free
     * slot.
     */
    private AnimatedLetter[] animatedLetters;

    /**
     * Written into the unused row-1 tiles past the answer, and into every tile by
     * setEachTileToPlaceholder.
     */
    private static final char PLACEHOLDER_CHAR_PRIM = '+';
    /**
     * Passed instead of a letter to ask for deletion of the last answer character.
     */
    private static final char DEL_CHAR = '-';

    /**
     * The x of the left edge of column 0. It positions the tiles and aims the animated letters.
     */
    int puzzleLeftX;

    /**
     * One star per column, reused on every reveal and indexed by column.
     */
    private Star[] stars;

    public static final long TILE_FLIP_DURATION = 200L;

    public MiniPuzzleDisplayManager(MainActivity mainActivity_, RelativeLayout starsRL_) {
        mainActivity = mainActivity_;
        starsRL = starsRL_;
        handler = new Handler(Looper.getMainLooper());
        AppG.getBitmapH(AppG.BM_NAME.TILE_WORD_BLUE);
        starsRL.getLayoutParams().height = AppG.screenHeight;
        starsRL.getLayoutParams().width = AppG.screenWidth;
        loadPuzzleToShow();

        int puzzleW = AppG.tileW * MAX_LETTERS_PER_ANSWER;
        // Centers the board horizontally. With tileW 80, puzzleW is 880, and a midpoint of 540
        // gives a left x of 100. This must be set before createLetterTiles, which places tiles
        // from it.
        puzzleLeftX = AppG.screenMidpointX - (puzzleW >> 1);

        createLetterTiles();

        animatedLetters = new AnimatedLetter[NUM_ROWS];
        for (int i = 0; i < animatedLetters.length; i++) {
            animatedLetters[i] = null;
        }

        stars = new Star[MAX_LETTERS_PER_ANSWER];
        for (int i = 0; i < stars.length; i++) {
            // Positions start at 0,0; each reveal passes the real launch point to startAnimation.
            stars[i] = new Star(mainActivity_, starsRL_, 0, 0);
        }
    }

    public void loadPuzzleToShow() {
        miniPuzzle = MiniPuzzleManager.getProperMiniPuzzleToShowUser();
    }

    public MiniPuzzle getMiniPuzzleOnDisplay() {
        return miniPuzzle;
    }

    private void createLetterTiles() {
        tileLetters = new TileLetter[NUM_ROWS][MAX_LETTERS_PER_ANSWER];

        //first create all the tiles
        for (int row = 0; row < NUM_ROWS; row++) {
            for (int idx = 0; idx < MAX_LETTERS_PER_ANSWER; idx++) {
                tileLetters[row][idx] = new TileLetter(mainActivity);
                // Every tile starts as INCORRECT, which is also the state the opening row flips
                // turn to.
                tileLetters[row][idx].setTileType(TileLetter.TILE_TYPE.INCORRECT);
            }
        }
        // row 1 is always the one the user can select a tile and modify a letter
        setLetterHighlightedState(1, true);

        //now add all the tiles to the layer...
        int tileW = AppG.tileW;
        int tileH = AppG.getBitmapH(AppG.BM_NAME.TILE_WORD_BLUE);

        int puzzleH = tileH * NUM_ROWS;
        // Centers the board vertically on miniPuzzleCenterY. With a tile height of 90, puzzleH is
        // 270, and a center of 600 gives a top y of 465.
        int puzzleTopY = AppG.miniPuzzleCenterY - (puzzleH >> 1);

        // Tiles go into keyboardRL, the same layout that animated letters are added to and removed
        // from.
        RelativeLayout layout = mainActivity.findViewById(R.id.keyboardRL);

        int tileX, tileY = puzzleTopY;
        for (int row = 0; row < NUM_ROWS; row++) {
            tileX = puzzleLeftX;
            for (int idx = 0; idx < MAX_LETTERS_PER_ANSWER; idx++) {
                tileLetters[row][idx].addToLayer(layout, tileX, tileY);
                tileX += tileW;
            }
            tileY += tileH;
        }

    }

    private void setLetterHighlightedState(int row_, boolean isHighlighted_) {
        for (int idx = 0; idx < MAX_LETTERS_PER_ANSWER; idx++) {
            tileLetters[row_][idx].setHighlightedState(isHighlighted_);
            tileLetters[row_][idx].invalidate();
        }

    }

    /**
     * Only the puzzle reference changes here; tile letters and states are left as they were.
     */
    public void startBrandNewPuzzle() {
        loadPuzzleToShow();
    }

    public void startPuzzleWithAnimation() {
        final long initialDelay = 300L;
        final long animationDelay = 100L;
        final long timeBetweenAnimations = 300L;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppSound.play(AppSound.sTiles);
            }
        }, initialDelay);

        long tempDelay = initialDelay;
        for (int row = 0; row < NUM_ROWS; row++) {
            final int row_ = row;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipARow(row_, TileLetter.TILE_TYPE.INCORRECT, false);
                }
            }, tempDelay);
            tempDelay += animationDelay;
        }

        // With the constants above, the sound plays at 300 ms and rows start flipping at 300, 400
        // and 500 ms. tempDelay ends at 600, so the first word appears at 1800 ms, the stored
        // answer at 2400 ms and the last word at 3200 ms.
        final long showFirstWordDelay = tempDelay + 4 * timeBetweenAnimations;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.log(TAG, "show the first word!!!!!!");
                setWordForRow(0, miniPuzzle.wordBegin);
                revealTilesInCorrectRow(0, miniPuzzle.wordBegin.length());
            }
        }, showFirstWordDelay);

        long showUserLastSolvedWordDelay = showFirstWordDelay + 2 * timeBetweenAnimations;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Row 1 is filled from the answer saved in AppRMS, so earlier input for this
                // puzzle reappears.
                setWordForRow(1, AppRMS.getMiniUserAnswer());
                invalidatePuzzle();
            }
        }, showUserLastSolvedWordDelay);

        final long showLastWordDelay = showUserLastSolvedWordDelay + 800L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.log(TAG, "show the last word!!!!!!");
                setWordForRow(2, miniPuzzle.wordEnd);
                revealTilesInCorrectRow(2, miniPuzzle.wordEnd.length());
            }
        }, showLastWordDelay);
    }

    //row_ = index of the row to flip
    //typeAfterFlip = the Tile Type the row should transform to after flip
    public void flipARow(int row_, TileLetter.TILE_TYPE typeAfterFlip_, boolean showStars_) {
        long tempAnimationDelay = 0L;
        final long msBetweenFlips = 200L;

        // Flips are staggered 200 ms per column, so the eleventh tile starts 2000 ms after the
        // first.
        for (int i = 0; i < MAX_LETTERS_PER_ANSWER; i++) {
            final int row = row_;
            final int col = i;

            final TileLetter.TILE_TYPE typeAfterFlip = typeAfterFlip_; //just to make line below more readable
            final boolean showStars = showStars_;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tileLetters[row][col].animateFlip(typeAfterFlip, TILE_FLIP_DURATION, showStars);
                }
            }, tempAnimationDelay);

            tempAnimationDelay += msBetweenFlips;
        }
    }

    /**
     * Returns the total stagger that was scheduled, 11 × 100 = 1100 ms for any nonempty word.
     * revealAnswer uses it to time the end screen. A zero length returns 0 with no sound and no
     * flips.
     */
    private long revealTilesInCorrectRow(int rowIdx_, int numCharsInAnswer_) {
        long tempAnimationDelay = 0L;
        final long msBetweenFlips = 100L;

        //early return if there is no word to reveal
        if (numCharsInAnswer_ == 0){
            return 0L;
        }

        AppSound.play(AppSound.sBubbles);

        for (int i = 0; i < MAX_LETTERS_PER_ANSWER; i++) {
            final int numCharsInAnswer = numCharsInAnswer_; //just to make line below more readable
            final int row = rowIdx_;
            final int col = i;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Columns past the word become PLACEHOLDER. For a 4-letter word, columns 0 to
                    // 3 flip to CORRECT and 4 to 10 to PLACEHOLDER, yet a star is launched from
                    // every column.
                    TileLetter.TILE_TYPE typeAfterFlip = col >= numCharsInAnswer ? TileLetter.TILE_TYPE.PLACEHOLDER : TileLetter.TILE_TYPE.CORRECT;

                    tileLetters[row][col].animateFlip(typeAfterFlip, TILE_FLIP_DURATION, true);

                    Point starLaunchPoint = tileLetters[row][col].getStarLaunchCenterPoint();
                    stars[col].startAnimation(col, starLaunchPoint.x, starLaunchPoint.y);

                }
            }, tempAnimationDelay);

            tempAnimationDelay += msBetweenFlips;
        }

        return tempAnimationDelay;
    }

    /**
     * Sets letters and tile types only; callers invalidate afterwards or rely on a later flip. A
     * word longer than eleven characters runs past the array, and the exception is caught and
     * printed, leaving columns 0 to 10 set.
     */
    private void setWordForRow(int row_, String word_) {
        if (word_ == null){
            return;
        }

        try {
            String hintedAnswer = "", userAnswer = word_;
            int numCharsInHintedAnswer = 0;

            //flag to indicate if I am first and last puzzle word
            //and thus these should only be set once and left alone
            boolean fixedRow = row_ == 0 || 2 == row_;

            if (1 == row_) {
                // Only row 1 uses the hint; there, hinted positions take their letter from the
                // hint rather than from the typed answer.
                hintedAnswer = AppRMS.getMiniHintedAnswer();
                numCharsInHintedAnswer = hintedAnswer.length();
            }

            int i = 0;
            for (; i < userAnswer.length(); i++) {
                if (fixedRow) {
                    tileLetters[row_][i].setLetter(userAnswer.charAt(i));
                    tileLetters[row_][i].setTileType(TileLetter.TILE_TYPE.CORRECT);
                } else {
                    // With a hint of "CA" and an answer of "CAT", C and A become CORRECT from the
                    // hint, T is INCORRECT, and columns 3 to 10 stay INCORRECT through the padding
                    // loop.
                    if (numCharsInHintedAnswer == 0) {
                        //simple case, only show the user answer
                        tileLetters[row_][i].setTileType(TileLetter.TILE_TYPE.INCORRECT);
                        tileLetters[row_][i].setLetter(userAnswer.charAt(i));
                    } else if (i < numCharsInHintedAnswer) {
                        //this tile is due to a hint
                        tileLetters[row_][i].setTileType(TileLetter.TILE_TYPE.CORRECT);
                        tileLetters[row_][i].setLetter(hintedAnswer.charAt(i));
                    } else {
                        //this tile is the result from a user guess
                        tileLetters[row_][i].setTileType(TileLetter.TILE_TYPE.INCORRECT);
                        tileLetters[row_][i].setLetter(userAnswer.charAt(i));
                    }
                }
            }

            //only need to be worried about padding out answer!
            for (; i < MAX_LETTERS_PER_ANSWER; i++) {
                if (fixedRow) {
                    tileLetters[row_][i].setTileType(TileLetter.TILE_TYPE.PLACEHOLDER);
                } else {
                    //row 1
                    tileLetters[row_][i].setTileType(TileLetter.TILE_TYPE.INCORRECT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            // Drops every runnable still pending on this handler: staged flips, reveals, hint
            // letter launches and the end-screen call.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes states and letters without invalidating, so the tiles redraw only when something
     * else invalidates them.
     */
    public void setEachTileToPlaceholder() {
        for (int row = 0; row < NUM_ROWS; row++) {
            for (int col = 0; col < MAX_LETTERS_PER_ANSWER; col++) {
                tileLetters[row][col].setTileType(TileLetter.TILE_TYPE.PLACEHOLDER);
                tileLetters[row][col].setLetter(PLACEHOLDER_CHAR_PRIM);
            }
        }
    }

    public void markPuzzleAsSolved() {
    }

    private boolean isPuzzleSolved() {
        return isUserAnswerCorrect(); //did the player get the answer correct?
    }

    /**
     * The stored answer is compared exactly, with no trimming or case change on its side. The
     * middle word is trimmed, upper-cased and cut to eleven characters, so "STRAWBERRIES" is
     * compared as "STRAWBERRIE".
     */
    public boolean isUserAnswerCorrect() {
        String userAnswer = AppRMS.getMiniUserAnswer();
        String correctAnswer = miniPuzzle.wordMiddle.trim().toUpperCase();

        //answers too long for the game board are compared by the part that fits
        final int maxAnsLen = MiniPuzzleDisplayManager.MAX_LETTERS_PER_ANSWER;
        int puzzleAnswerLength = correctAnswer.length();
        if (puzzleAnswerLength > maxAnsLen) {
            correctAnswer = correctAnswer.substring(0, maxAnsLen);
        }

        return userAnswer.equals(correctAnswer);
    }

    /**
     * @param hintRequested - indicates if this is a result from the user requesting hint OR
     *                      if this deletion was the result from a predetermined event
     */
    public void deleteEntireAnswerRow(boolean hintRequested) {
        // Wipes the tile letters first, so columns that setWordForRow leaves alone do not keep old
        // characters.
        clearRowOfLetters(1);

        String hintStr = "";

        //pre-determined event keeps the hinted letters
        if (!hintRequested) {
            // When no hint was requested, the stored hint prefix is kept as the new answer. When a
            // hint was requested, the answer starts empty because revealNextLetterOfAnswer types
            // the hint back in letter by letter.
            hintStr = AppRMS.getMiniHintedAnswer();
            if (hintStr.length() < 0) {
                hintStr = "";
            }
        }

        //reset the user answer for this puzzle
        AppRMS.setMiniUserAnswer(hintStr);
        // An empty hintStr leaves every row-1 tile INCORRECT; a nonempty one shows its letters as
        // CORRECT.
        setWordForRow(1, hintStr);

        invalidatePuzzle();
    }

    //remove chars from each tile within a particular row
    private void clearRowOfLetters(int rowIdx_) {
        try {
            for (int i = 0; i < MiniPuzzleDisplayManager.MAX_LETTERS_PER_ANSWER; i++) {
                tileLetters[rowIdx_][i].clearValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void invalidatePuzzle() {
        for (int i = 0; i < MAX_LETTERS_PER_ANSWER; i++) {
            for (int j = 0; j < NUM_ROWS; j++) {
                tileLetters[j][i].invalidate();
            }
        }
    }

    /**
     * Removes the last character unless that would cut into the hinted prefix. With a hint of
     * "CA", an answer of "CAT" becomes "CA", but "CA" to "C" is refused with the error sound and
     * the stored answer is left unchanged.
     */
    private void deleteChar(String currentUserAnswer_) {
        if (currentUserAnswer_ == null || currentUserAnswer_.length() == 0){
            return;
        }

        String newString = "";
        if (1 == currentUserAnswer_.length()) {
            newString = "";
        } else {
            newString = currentUserAnswer_.substring(0, currentUserAnswer_.length() - 1);
        }

        String hintedAnswer = AppRMS.getMiniHintedAnswer();

        //cannot delete hinted letters!
        if (hintedAnswer.length() > newString.length()) {
            AppSound.play(AppSound.sError);
            return;
        }

        AppRMS.setMiniUserAnswer(newString);
        setPuzzleRowToUserAnswer();
    }

    public boolean typeLetterAndAddToPuzzle(char c_) {
        boolean validAnswer = false;

        // Once the stored answer matches, every further key is ignored, and true is reported.
        if (isPuzzleSolved()){
            return true;
        }

        //get the user's current answer and add this letter to the end of string
        String currentUserAnswer = AppRMS.getMiniUserAnswer();

        //request to delete char?
        if (DEL_CHAR == c_) {
            deleteChar(currentUserAnswer);
            return false;
        }

        //user typed space or a regular letter...
        //still limit user on how much they can type...
        if (currentUserAnswer.length() < MiniPuzzleDisplayManager.MAX_LETTERS_PER_ANSWER) {
            AppRMS.setMiniUserAnswer(currentUserAnswer + c_);
        }

        String userAnswer = AppRMS.getMiniUserAnswer();
        String hintedAnswer = AppRMS.getMiniHintedAnswer();
        int idx = userAnswer.length() - 1;

        // A typed letter that lands inside the hinted prefix and matches the hint at that position
        // turns its tile CORRECT.
        if (idx < hintedAnswer.length()) {
            if (userAnswer.charAt(idx) == hintedAnswer.charAt(idx)) {
                tileLetters[1][idx].setTileType(TileLetter.TILE_TYPE.CORRECT);
            }
        }

        // True is returned only when the row check finds a match and AppRMS also reports the
        // puzzle as solved.
        if (setPuzzleRowToUserAnswer()) {
            if (AppRMS.getIsCurrentMiniPuzzleSolved()) {
                markPuzzleAsSolved();
                validAnswer = true;
            }
        }

        return validAnswer;
    }

    /**
     * Writes the stored answer into row 1 and pads the rest with '+'. Tile states are left
     * unchanged. postInvalidate is used to queue the redraw. A correct answer starts the reveal
     * and returns true.
     */
    private boolean setPuzzleRowToUserAnswer() {
        String userAnswer = AppRMS.getMiniUserAnswer();
        int i = 0;
        for (; i < userAnswer.length(); i++) {
            tileLetters[1][i].setLetter(userAnswer.charAt(i));
        }

        // reset the character for the remaining tiles that should be blank
        for (; i < MAX_LETTERS_PER_ANSWER; i++) {
            tileLetters[1][i].setLetter(PLACEHOLDER_CHAR_PRIM);
        }

        for (i = 0; i < MAX_LETTERS_PER_ANSWER; i++) {
            tileLetters[1][i].postInvalidate();
        }

        if (this.isUserAnswerCorrect()) {
            this.revealAnswer();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flips row 1 to show the middle word, whether or not it was solved. On a solve, the reward is
     * paid at once and the end screen is scheduled after the whole flip stagger plus 100 ms, 1100
     * + 100 = 1200 ms for any nonempty word.
     */
    public void revealAnswer() {
        long totalDelay = 0;
        long msAfterAllFlips = 100L;

        long msUntilAnimationIsDone = totalDelay + revealTilesInCorrectRow(1, miniPuzzle.wordMiddle.length());

        if (isPuzzleSolved()) {
            // Read before onPuzzleSolved adds the reward, so the end screen receives the balance
            // from before the payout together with the reward amount.
            final int numCoinsStart = AppRMS.getNumCoins();
            final int numCoinsReward = getNumCoinsToRewardForSolvingMiniPuzzle();

            onPuzzleSolved(numCoinsReward);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.screenManager.getFragmentGameMini().showAdsAndEndGameScreen(numCoinsStart, numCoinsReward);
                }
            }, msUntilAnimationIsDone + msAfterAllFlips);
        }
    }

    //80% chance of 20 coins, 15% chance of 50 coins, 5% chance of 100 coins
    private int getNumCoinsToRewardForSolvingMiniPuzzle() {
        int coinsToReturn = 100;

        int randomNumber = AppUtils.rndInt(100);

        // A roll below 80 gives 20 coins, 80 to 94 gives 50, and anything else keeps the starting
        // 100.
        if (randomNumber < 80) {
            coinsToReturn = 20;
        } else if (randomNumber < 95) {
            coinsToReturn = 50;
        }

        return coinsToReturn;
    }

    //solving a puzzle...
    private void onPuzzleSolved(int numCoinsReward_) {
        try {
            // Marks the puzzle solved and adds the coins before clearing the stored answer, and
            // only then reports to achievements and tracking. An exception stops the remaining
            // steps and is printed.
            AppRMS.setCurrentMiniPuzzleSolvedState(true);
            AppRMS.incrNumCoins(numCoinsReward_);
            AppRMS.clearMiniUserAnswer();
            mainActivity.achieve.reportMiniPuzzleSolved();
            mainActivity.appTracker.reportDailyMiniSolved();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    //end - onPuzzleSolved()

    //show an animated character using an animation
    public void showAnimatedLetter(final char letter_) {
        // Deletion is done at once without animation.
        if (DEL_CHAR == letter_) {
            //there is no funny way to really animate and delete a letter from the screen...
            typeLetterAndAddToPuzzle(letter_);
            return;
        }

        String userAnswer = AppRMS.getMiniUserAnswer();
        // A full answer gets no new letter and no animation.
        if (userAnswer.length() >= MAX_LETTERS_PER_ANSWER) {
            return;
        }

        // Aims at the center of the next empty row-1 column. With left 100, tileW 80, a 3-letter
        // answer and an animatedLetterW of 60, the start x is 100 + 240 + 40 - 30 = 350.
        int animLetterStartX = puzzleLeftX + AppG.tileW * userAnswer.length() + (AppG.tileW >> 1) - (AppG.animatedLetterW >> 1);
        int animLetterStartY = (int) tileLetters[1][0].getY() + (AppG.tileH >> 1) - (AppG.animatedLetterH >> 1);
        final int animatedLetterObjectIdx = getFirstAvailableAnimatedLetterObject();

        // When all three slots are busy, the keypress is dropped.
        if (animatedLetterObjectIdx < 0) {
            return;
        }

        RelativeLayout layout = mainActivity.findViewById(R.id.keyboardRL);

        Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // The letter is added to the answer only when the animation ends, and only if
                    // the mini game screen is still showing.
                    if (ScreenManager.SCREEN.GAME_MINI != mainActivity.appFragment.currentScreen) {
                        return; //user no longer here
                    }

                    typeLetterAndAddToPuzzle(letter_);

                    RelativeLayout layout = mainActivity.findViewById(R.id.keyboardRL);
                    // Removes the finished view and frees its slot for the next letter.
                    if (layout != null && animatedLetters[animatedLetterObjectIdx] != null) {
                        layout.removeView(animatedLetters[animatedLetterObjectIdx]);
                    }

                    //stop tracking animated letter object
                    animatedLetters[animatedLetterObjectIdx] = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        //should destroy this object after animation completes ( otherwise will consume memory if we have 1000's of letter animations )
        animatedLetters[animatedLetterObjectIdx] = new AnimatedLetter(mainActivity, animListener);
        animatedLetters[animatedLetterObjectIdx].setLetter(letter_ + "");
        animatedLetters[animatedLetterObjectIdx].addToLayer(layout, animLetterStartX, animLetterStartY);
        animatedLetters[animatedLetterObjectIdx].startAnimation();
    }    //end - showAnimatedLetter()

    //searches letter animation array to find and returns the index of an open spot
    //no need to synchronize
    //happens on UI thread
    private int getFirstAvailableAnimatedLetterObject() {
        //search the array and find next available index location
        for (int i = 0; i < animatedLetters.length; i++) {
            if (animatedLetters[i] == null) {
                return i;
            }
        }

        return -1;
    }    //end - getFirstAvailableAnimatedLetterObject()

    //returns latency time necessary (approx) for hint animation
    public long revealNextLetterOfAnswer() {
        final String currentMiniHintedAnswer = AppRMS.getMiniHintedAnswer(); // get the user's current hinted answer from memory
        String miniWordMiddle = miniPuzzle.wordMiddle;

        int hintedLen = currentMiniHintedAnswer.length();

        int puzzleAnswerLength = miniWordMiddle.length();

        //determine how much of the word to reveal
        if (hintedLen < puzzleAnswerLength) {
            ++hintedLen;
        }

        // hintedLen never exceeds the word length, so the substring stays in range; once the hint
        // is complete, the whole word is typed again unchanged.
        final String newHintWord = miniWordMiddle.substring(0, hintedLen).toUpperCase();
        AppRMS.setMiniHintedAnswer(newHintWord);
        // Must follow the store above, because typing the hinted letters back in checks them
        // against the new hint.
        deleteEntireAnswerRow(true); //hint was requested

        long animatedLetterLaunchDelay = 0L;
        final long animatedLetterLaunchInterval = 400L;

        for (int i = 0; i < newHintWord.length(); i++) {
            final int idx = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimatedLetter(newHintWord.charAt(idx));
                }
            }, animatedLetterLaunchDelay);

            animatedLetterLaunchDelay += animatedLetterLaunchInterval;
        }

        //min estimate of how long answer really takes to reveal
        long animationTime = newHintWord.length() * animatedLetterLaunchInterval + (TILE_FLIP_DURATION / 2);
        //return hint latency time necessary
        return animationTime;
    }
}
