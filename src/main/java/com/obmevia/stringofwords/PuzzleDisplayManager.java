/*
 * Lays out and drives the puzzle board: a left column of seven word tiles beside a seven-row by
 * eleven-column grid of letter tiles, with a small pool of flying letters and a row of stars in a
 * separate layer twice the puzzle's height. A typed letter flies to its slot in
 * showAnimatedLetter, and when the flight ends typeLetterAndAddToPuzzle saves the row's answer
 * through AppRMS and repaints the row from that saved text. A correct row triggers revealAnswer,
 * which flips the row's tiles, launches stars and, after a delay, shows the answer in the word
 * tile one row down. All timed steps go through one main-thread Handler, which dismiss clears.
 * currentRow is the shared cursor that typing, deletion and hints all act on.
 */
package com.obmevia.stringofwords;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

public class PuzzleDisplayManager {
    private static final String TAG = "PuzzleDisplayManager";

    /**
     * Star layer; the constructor makes it twice the puzzle height and centers it on the same
     * point, so stars can fly up to half a puzzle height past either edge of the grid.
     */
    RelativeLayout starsRL;
    RelativeLayout puzzleRL;
    private MainActivity mainActivity;

    private TileWord[] tileWords;
    /**
     * Indexed [row][column]; row r shows answer r, except row 6, which shows the puzzle's end
     * word.
     */
    private TileLetter[][] tileLetters;
    public static final int NUM_ROWS = 7;
    public static final int MAX_LETTERS_PER_ANSWER = 11;
    /**
     * Height of one letter row in pixels, taken from the blue word-tile bitmap; letter rows are
     * spaced by it.
     */
    private int rowH;
    /**
     * Row that receives typing, deletions and hints, and the one drawn highlighted; the increment
     * and decrement methods keep it within 0..6.
     */
    private int currentRow = 0;
    private Puzzle puzzle;

    private int totalPuzzleH;
    private int puzzleTopY;
    private int puzzleCol1X;
    private int puzzleCol2X;

    public static final long TILE_FLIP_DURATION = 200;
    /**
     * Reusable flying letters; a keystroke is dropped when every one is mid-animation.
     */
    private AnimatedLetter[] animatedLetters;
    private Handler handler;

    /**
     * Set by markPuzzleAsSolved when the finished puzzle was already recorded as solved; cleared
     * by initializePuzzle.
     */
    private boolean weSolvedAPuzzleThatWasPreviouslySolved;

    /**
     * One star per column; a column's star is relaunched each time that column's tile is revealed.
     */
    private Star[] stars;
    private int puzzleIdxWeAreShowing;
    private int bookIdxWeAreShowing;


    public PuzzleDisplayManager(MainActivity ma, RelativeLayout starsRL, RelativeLayout puzzleRL) {
        mainActivity = ma;
        this.starsRL = starsRL;
        this.puzzleRL = puzzleRL;

        // All vertical sizing derives from this bitmap height: a 100-pixel tile gives a 700-pixel
        // puzzle whose top sits 350 pixels above puzzleCenterY.
        rowH = AppG.getBitmapH(AppG.BM_NAME.TILE_WORD_BLUE);
        totalPuzzleH = rowH * NUM_ROWS;

        puzzleTopY = AppG.puzzleCenterY - (totalPuzzleH >> 1);
        this.puzzleRL.getLayoutParams().height = totalPuzzleH;
        this.puzzleRL.getLayoutParams().width = AppG.screenWidth;

        this.puzzleRL.setY(puzzleTopY);

        // In the 700-pixel example the star layer is 1400 pixels tall and starts 700 pixels above
        // the center, 350 above the grid; revealTilesInCorrectRow relies on this offset.
        this.starsRL.getLayoutParams().height = totalPuzzleH * 2;
        this.starsRL.getLayoutParams().width = AppG.screenWidth;
        this.starsRL.setY(AppG.puzzleCenterY - totalPuzzleH);

        // Runs before the tiles are built so a puzzle is selected; out-of-range saved indices fall
        // back to 0 there.
        initializePuzzle(AppRMS.getCurrentPuzzleIdx(), AppRMS.getCurrentBookIdx());

        // Width covers a leading gap, the word column, a second gap and eleven letter tiles; the
        // whole block is centered on screen.
        int totalPuzzleW = AppG.gapBetweenPuzzleCols + AppG.tileBigW +
                AppG.gapBetweenPuzzleCols + AppG.tileW * MAX_LETTERS_PER_ANSWER;

        puzzleCol1X = AppG.screenMidpointX - (totalPuzzleW >> 1);
        puzzleCol2X = puzzleCol1X + AppG.tileBigW + AppG.gapBetweenPuzzleCols;

        // The column X positions must be computed first, since both builders place tiles with
        // them.
        createWordColumn();
        createLetterTilesAndAddToLayout();

        animatedLetters = new AnimatedLetter[3];
        for(int i=0; i<animatedLetters.length; i++) {
            animatedLetters[i] = new AnimatedLetter(mainActivity, null);
            // Each pooled letter is attached once at the origin and hidden; showAnimatedLetter
            // later positions and starts it.
            animatedLetters[i].addToLayer(puzzleRL, 0, 0);
            animatedLetters[i].setVisibility(View.GONE);
        }

        // Bound to the main looper so every delayed reveal, flip and star launch runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        stars = new Star[MAX_LETTERS_PER_ANSWER];
        for(int i=0; i<stars.length; i++) {
            stars[i] = new Star(mainActivity, starsRL, 0, 0);
        }

    }


    /**
     * Blanks every word tile and returns every letter tile to its fresh state, without touching
     * saved answers or currentRow.
     */
    public void resetAndClearOutDisplayForNewPuzzle() {
        for(int i=0; i<tileWords.length; i++) {
            tileWords[i].setWord(null);
            tileWords[i].invalidate();
        }
        for(int row=0; row<NUM_ROWS; row++) {
            for (int col=0; col<MAX_LETTERS_PER_ANSWER; col++) {
                tileLetters[row][col].resetToInitialFreshState();
                tileLetters[row][col].invalidate();
            }
        }
    }

    /**
     * Adding 0.5 before the cast rounds positive values to nearest: 3 dp at density 1.5 is 4.5,
     * plus 0.5 is 5.0, giving 5 pixels.
     */
    private int convertToPixels(int dp) {
        float px = dp * (mainActivity.getResources().getDisplayMetrics().density);
        return (int)(px + 0.5f); // round
    }


    private void createLetterTilesAndAddToLayout() {
        tileLetters = new TileLetter[NUM_ROWS][MAX_LETTERS_PER_ANSWER];
        for(int row=0; row<NUM_ROWS; row++) {
            for(int col=0; col<MAX_LETTERS_PER_ANSWER; col++) {
                tileLetters[row][col] = new TileLetter(mainActivity);
                tileLetters[row][col].setTileType(TileLetter.TILE_TYPE.INCORRECT);
            }
        }

        // Highlighting row 0 reads that row's tiles, so it must follow the loop that fills the
        // array.
        setLetterHighlightedState(0, true);
        int curX;
        int curY = 0;
        for(int row=0; row<NUM_ROWS; row++) {
            // Each row restarts at the second column; a tile's x is puzzleCol2X + col * tileW and
            // its y is row * rowH inside puzzleRL.
            curX = puzzleCol2X;
            for(int col=0; col<MAX_LETTERS_PER_ANSWER; col++) {
                tileLetters[row][col].addToLayer(puzzleRL, curX, curY);
                curX += AppG.tileW;
            }
            curY += rowH;
        }

    }


    /**
     * Paints one row from a word, choosing each tile type from whether the row's saved answer is
     * correct and from the row's hint. A null word leaves the row unchanged, and any exception,
     * such as a word longer than eleven columns, is caught and printed, leaving the columns
     * already set.
     */
    private void setWordForRow(int rowIdx, String word) {
        if(null == word) { return; }
        try {
            boolean answerIsCorrect = isUserAnswerCorrect(rowIdx);
            String hintedAnswer = ""; // important to set to "" (rather than null)!
            // Rows at or beyond AppRMS.NUM_USER_ANSWERS have no hint, so they keep the empty
            // string and take the no-hint branch.
            if(rowIdx < AppRMS.NUM_USER_ANSWERS) {
                hintedAnswer = AppRMS.getHintedAnswer(rowIdx);
            }
            int hintedAnswerLength = hintedAnswer.length();
            int curCol = 0;
            for (int j = 0; j < word.length(); j++) {
                if (answerIsCorrect) {
                    tileLetters[rowIdx][j].setLetter(word.charAt(j));
                    tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.CORRECT);
                } else if (0 == hintedAnswerLength) {
                    tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.INCORRECT);
                    tileLetters[rowIdx][j].setLetter(word.charAt(j));
                } else {
                    // Hint letters override the word: hint "CA" with word "CAT" on an unsolved row
                    // gives C and A as CORRECT tiles and T as INCORRECT.
                    if (j < hintedAnswerLength) {
                        tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.CORRECT);
                        tileLetters[rowIdx][j].setLetter(hintedAnswer.charAt(j));
                    } else {
                        tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.INCORRECT);
                        tileLetters[rowIdx][j].setLetter(word.charAt(j));
                    }
                }
                curCol++;
            }

            // Trailing columns become PLACEHOLDER only on a correct row, so a solved row shows
            // exactly its answer's width; otherwise they stay INCORRECT blanks.
            for(int j=curCol; j<MAX_LETTERS_PER_ANSWER; j++) {
                if (answerIsCorrect) {
                    tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.PLACEHOLDER);
                } else {
                    tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.INCORRECT);
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * PLACEHOLDER tiles are skipped, so recoloring a revealed row never turns its empty trailing
     * slots back into letter slots.
     */
    private void setLetterTypeForRow(int row, TileLetter.TILE_TYPE type) {
        for (int j=0; j<MAX_LETTERS_PER_ANSWER; j++) {
            if(tileLetters[row][j].getTileType() != TileLetter.TILE_TYPE.PLACEHOLDER) {
                tileLetters[row][j].setTileType(type);
                tileLetters[row][j].invalidate();
            }

        }
    }

    private void setLetterHighlightedState(int row, boolean isHighlighted) {
        for (int j=0; j<MAX_LETTERS_PER_ANSWER; j++) {
            tileLetters[row][j].setHighlightedState(isHighlighted);
            tileLetters[row][j].invalidate();
        }
    }

    private void createWordColumn() {
        tileWords = new TileWord[NUM_ROWS];

        int curX;

        int curY = 0;
        // Word tiles are stacked by the big tile height at puzzleCol1X, each starting with an
        // empty word.
        int tileH = AppG.tileBigH;

        curX = puzzleCol1X;
        for(int row=0; row<NUM_ROWS; row++) {
            tileWords[row] = addTileWord("", curX, curY, row);
            curY += tileH;
        }
    }

    /**
     * idx is final so the click listener can capture it; a tap on word tile idx selects letter row
     * idx.
     */
    private TileWord addTileWord(String text, int x, int y, final int idx) {
        TileWord ret = new TileWord(mainActivity);
        ret.setWord(text);
        ret.setIdx(idx);
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(idx);
            }
        });
        ret.addToLayer(puzzleRL, x, y);
        return ret;
    }

    public void onRowClicked(int whichRow) {
        try {
            // While the game fragment refuses input, a tap plays no sound and leaves the row as it
            // was.
            if (!mainActivity.screenManager.getFragmentGame().isOKToAcceptUserInput()) {
                return;
            }

            AppSound.play(AppSound.sButtonUI);

            // No range check here; each word tile passes its own index, 0..6.
            setCurrentPuzzleRow(whichRow);

            mainActivity.screenManager.getFragmentGame().showCurrentClue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getCurrentClueIdx() {
        return currentRow;
    }

    public String getCurrentClue() { return puzzle.clues[currentRow]; }

    public void initializePuzzle(int puzzleIdx, int bookIdx) {
        bookIdxWeAreShowing = bookIdx;
        // A bad book falls back to book 0, and a puzzle index outside 0..count-1 of that book
        // falls back to 0; both -1 and an index equal to the book's count become 0.
        if(  (!AppRMS.isValidBookIdx(bookIdxWeAreShowing)) ) {
            bookIdxWeAreShowing = 0;
        }
        puzzleIdxWeAreShowing = puzzleIdx;
        if( (puzzleIdxWeAreShowing < 0) ||
                puzzleIdxWeAreShowing >= PuzzleManager.getNumPuzzlesInBook(bookIdxWeAreShowing) ) {
            puzzleIdxWeAreShowing = 0;
        }
        puzzle = PuzzleManager.puzzleBooks[bookIdxWeAreShowing][puzzleIdxWeAreShowing];
        // The validated indices, not the requested ones, are saved as the active puzzle.
        AppRMS.setActivePuzzle(puzzleIdxWeAreShowing, bookIdxWeAreShowing);

        weSolvedAPuzzleThatWasPreviouslySolved = false;
    }
    public void decrCurrentPuzzleRow() {
        AppUtils.log(TAG, "decrCurrentPuzzleRow");
        int curRow = currentRow;
        // Row 0 is the floor; the old row is unlit before the new one is lit, so one row stays
        // highlighted.
        if(curRow <= 0) { return; }
        setLetterHighlightedState(curRow, false);
        setLetterHighlightedState(--currentRow, true);
    }

    public void incrCurrentPuzzleRow() {
        int curRow = currentRow;
        // 6 is the last row, NUM_ROWS - 1, the end-word row.
        if(curRow >= 6) { return; }
        setLetterHighlightedState(curRow, false);
        setLetterHighlightedState(++currentRow, true);
    }

    /**
     * Callers must pass 0..6, since row indexes the tile array directly.
     */
    public void setCurrentPuzzleRow(int row) {
        setLetterHighlightedState(currentRow, false);
        currentRow = row;
        setLetterHighlightedState(currentRow, true);
    }

    public void showAnimatedLetter(final char letter) {
        // Rows counted as correct accept no letters; isUserAnswerCorrect treats row 6 as always
        // correct, so nothing can be typed on the end-word row.
        if(isUserAnswerCorrect(currentRow)) {
            return;
        }
        // '-' acts as backspace
        if(TypewriterKey.DELETE_CHAR == letter) {
            // Deletion skips the flight animation and is applied at once.
            typeLetterAndAddToPuzzle(letter);
            return;
        }

        String currentAnswer = AppRMS.getUserAnswer(currentRow);
        int answerLen = currentAnswer.length();
        // A full row ignores the key before any pooled letter is used.
        if(answerLen >= MAX_LETTERS_PER_ANSWER) {
            return;
        }
        int letterW = AppG.tileW;
        int curX = puzzleCol2X;
        // The letter lands centered on the next empty column: with puzzleCol2X 100, tileW 40, two
        // letters typed and a 30-pixel flying letter, endX is 100 + 80 + 20 - 15 = 185.
        int endX = curX + answerLen * letterW + (letterW >> 1) - (AppG.animatedLetterW >> 1);
        // Column 0 of the current row gives the Y, since every tile in a row shares it.
        int endY = (int) tileLetters[currentRow][0].getY() + (AppG.tileH >> 1) - (AppG.animatedLetterH >> 1);

        int idxToUse = getFirstAvailableAnimatedLetterObject();
        if(idxToUse < 0) {
            return;
        }

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    // Ignore the letter if we're no longer on the game screen.
                    if (ScreenManager.SCREEN.GAME != mainActivity.appFragment.currentScreen) {
                        return;
                    }
                    // The letter is committed only when its flight ends, so the saved answer
                    // trails the keystroke by the animation's length.
                    typeLetterAndAddToPuzzle(letter);
                    AppUtils.log(TAG, "showAnimatedLetter: onAnimationEnd, just removed letter from view probably: "+letter);
                } catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        };
        animatedLetters[idxToUse].setAnimateListener(listener);
        animatedLetters[idxToUse].setLetter(""+letter);
        animatedLetters[idxToUse].setX(endX);
        animatedLetters[idxToUse].setY(endY);
        animatedLetters[idxToUse].startAnimation();
    }

    /**
     * Returns the index of the first pooled letter not animating, or -1 when all are busy.
     */
    private int getFirstAvailableAnimatedLetterObject() {
        for(int i=0; i<animatedLetters.length; i++) {
            if(animatedLetters[i].getIsAnimating()) { continue; }
            return i;
        }
        return -1;
    }

    /** @returns true if puzzle is now solved! */
    public boolean typeLetterAndAddToPuzzle(char letter) {
        // Once every row is correct, further input changes nothing and keeps reporting solved.
        if(isPuzzleSolved()) {
            return true;
        }
        String currentAnswer = AppRMS.getUserAnswer(currentRow);

        if(TypewriterKey.DELETE_CHAR == letter) {
            if( currentAnswer != null && 0 != currentAnswer.length()) {
                String modifiedAnswer;
                if(1 == currentAnswer.length()) {
                    modifiedAnswer = "";
                } else {
                    modifiedAnswer = currentAnswer.substring(0, currentAnswer.length() - 1);
                }
                // Deletion may not cut into hinted letters: with hint "CA" and answer "CA",
                // removing A would leave length 1, below the hint's 2, so an error sound plays and
                // the answer stays.
                if(AppRMS.getHintedAnswer(currentRow).length() > modifiedAnswer.length()) {
                    AppSound.play(AppSound.sError);
                    return false;
                }
                AppRMS.setUserAnswer(currentRow, modifiedAnswer);
                setPuzzleRowToUserAnswer(currentRow);
            }
            return false;
        }

        // At the 11-letter cap nothing is appended, yet the checks below still run on the
        // unchanged answer.
        if(currentAnswer.length() < MAX_LETTERS_PER_ANSWER) {
            AppRMS.setUserAnswer(currentRow, currentAnswer + letter);
        }

        currentAnswer = AppRMS.getUserAnswer(currentRow);
        String hintedAnswer = AppRMS.getHintedAnswer(currentRow);
        int lastAcceptedCharIdx = currentAnswer.length()-1;
        // Only the last position is checked, marking that tile CORRECT when it equals the hint
        // letter at the same index.
        if( ( lastAcceptedCharIdx < hintedAnswer.length()) && ( currentAnswer.charAt(lastAcceptedCharIdx)
                == hintedAnswer.charAt(lastAcceptedCharIdx) ) ) {
            tileLetters[currentRow][lastAcceptedCharIdx].setTileType(TileLetter.TILE_TYPE.CORRECT);
        }

        // On the end-word row the answer is saved, but the row is not repainted from it and no
        // solve check runs.
        if(currentRow >= 6) {
            return false;
        }

        // Repainting the row also calls the fragment's incrPuzzleRow and starts the reveal when
        // the answer is now correct.
        boolean answerIsCorrect = setPuzzleRowToUserAnswer(currentRow);
        boolean puzzleIsSolved = isPuzzleSolved();
        if(answerIsCorrect && puzzleIsSolved) {
            AppUtils.log(TAG, "typeLetterAndAddToPuzzle: rowIsCorrect and puzzleIsSolved!");
            // The solved state is saved here; the fragment's onPuzzleSolved call comes later, from
            // revealAnswer's delayed step.
            markPuzzleAsSolved();
            return true;
        }
        return false;
    }

    /** @returns true if the user's answer for the row is correct
     * @param currentRow The row we're on */
    private boolean setPuzzleRowToUserAnswer(int currentRow) {
        AppUtils.log(TAG, "setPuzzleRowToUserAnswer... rowIdx: "+currentRow);
        // The row is repainted wholly from the saved answer, so the tile letters mirror AppRMS
        // after this call.
        String answerForRow = AppRMS.getUserAnswer(currentRow);
        int lenOfAnswerForRow = answerForRow.length();
        int j;
        for(j=0; j<lenOfAnswerForRow; j++) {
            tileLetters[currentRow][j].setLetter( answerForRow.charAt(j) );
        }
        for(; j<MAX_LETTERS_PER_ANSWER; j++) {
            // EMPTY_VAL fills the columns past the typed answer.
            tileLetters[currentRow][j].setLetter( TileLetter.EMPTY_VAL );
        }

        // postInvalidate queues the redraw through the view's message queue, so it works from any
        // thread.
        for(j=0; j<MAX_LETTERS_PER_ANSWER; j++) {
            tileLetters[currentRow][j].postInvalidate();
        }


        if(isUserAnswerCorrect(currentRow) && currentRow < NUM_ROWS) {
            mainActivity.screenManager.getFragmentGame().incrPuzzleRow();

            revealAnswer(currentRow);

            return true;
        }
        return false;
    }

    public boolean isUserAnswerCorrect(int answerIdx) {
        // Row 6 holds the given end word, so it always counts as answered and isPuzzleSolved rests
        // on rows 0..5.
        if(answerIdx >= 6) { return true; }
        String answerForRow = AppRMS.getUserAnswer(answerIdx);
        // The expected answer is trimmed, uppercased and cut to eleven letters, then compared
        // exactly: answer " tiger " expects the saved text "TIGER", and a lowercase saved answer
        // would not match.
        String answer = puzzle.answers[answerIdx].trim().toUpperCase();
        int maxLenAnswer = answer.length();
        if(maxLenAnswer > MAX_LETTERS_PER_ANSWER) {
            maxLenAnswer = MAX_LETTERS_PER_ANSWER;
            answer = answer.substring(0, maxLenAnswer);
        }

        if(answerForRow.equals(answer)) {
            return true;
        }
        return false;
    }



    /**
     * Schedules one flip and one star per column, 100 ms apart, and returns one step past the last
     * start: columns start at 0..1000 ms, so it returns 1100. An empty answer returns 0 and
     * schedules nothing.
     */
    private long revealTilesInCorrectRow(final int rowIdx, final int numCharsInAnswer) {
        if(0 == numCharsInAnswer) { return 0; }
        long millisBetweenClearingEachLetter = 100;
        long delay = 0;


        // Play bubble sound
        AppSound.play(AppSound.sBubbles);
        // Stars take starsRL coordinates while tiles report puzzleRL ones; with the constructor's
        // layout this offset is half the puzzle height, 350 pixels for a 700-pixel puzzle.
        final int gapDiff = (int)(puzzleRL.getY() - starsRL.getY());

        for(int col = 0; col<MAX_LETTERS_PER_ANSWER; col++) {
            final int col2 = col;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TileLetter.TILE_TYPE tileType = TileLetter.TILE_TYPE.CORRECT;
                    // Columns past the answer flip to empty placeholders, so only the answer's
                    // letters stay as tiles.
                    if (col2 >= numCharsInAnswer) {
                        tileType = TileLetter.TILE_TYPE.PLACEHOLDER;
                    }
                    tileLetters[rowIdx][col2].animateFlip(tileType, TILE_FLIP_DURATION, true);

                    // Stars
                    Point p = tileLetters[rowIdx][col2].getStarLaunchCenterPoint();
                    stars[col2].startAnimation(col2, p.x, p.y + gapDiff);
                }
            }, delay);
            delay += millisBetweenClearingEachLetter;
        }

        return delay;
    }

    /**
     * Launches stars along a row with no layer offset and no tile flip.
     */
    public void showStarsForTesting(final int row) {
        long delay = 0;
        for(int col = 0; col<MAX_LETTERS_PER_ANSWER; col++) {
            final int col2 = col;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stars
                    Point p = tileLetters[row][col2].getStarLaunchCenterPoint();
                    stars[col2].startAnimation(col2, p.x, p.y);
                }
            }, delay);
            delay += 100;
        }
    }


    public void revealAnswer(final int answerIdx) {
        AppUtils.log(TAG, "revealAnswer... answerIdx: "+answerIdx);
        if(answerIdx >= puzzle.answers.length) {
            AppUtils.log(TAG, "revealAnswer ERROR: called with answerIdx: "+answerIdx);
            return;
        }
        long delay = 0;

        // The wait is the row's reveal time plus 500 ms: a non-empty answer gives 1100 + 500 =
        // 1600 ms before the word column updates.
        long timeAddlAfterClearingRow = 500;
        int numCharsInAnswer = puzzle.answers[answerIdx].length();
        long timeNeededToClearRow = revealTilesInCorrectRow(answerIdx, numCharsInAnswer);
        delay += timeNeededToClearRow;
        delay += timeAddlAfterClearingRow;

        AppUtils.log(TAG, "revealAnswer: posting after delay of "+delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.log(TAG, "revealAnswer: about to call revealStartWordInRow() with word '" +
                        puzzle.answers[answerIdx]+"'...");
                // Word tile 0 holds the start word, so answer i is shown one row down, in word
                // tile i+1.
                revealStartWordInRow(answerIdx+1, puzzle.answers[answerIdx]);

                AppUtils.log(TAG, "revealAnswer: about to call isPuzzleSolved()...");
                // The solved check runs after the delay, so onPuzzleSolved fires only once the
                // last row's reveal has played.
                if(isPuzzleSolved()) {
                    mainActivity.screenManager.getFragmentGame().onPuzzleSolved();
                }
                AppUtils.log(TAG, "revealAnswer: leaving handler after isPuzzleSolved call...");
            }
        }, delay);
    }

    public void revealStartWordInRow(int wordIdx, String word) {
        AppUtils.log(TAG, "revealStartWordInRow: about to call animateColorToSolvedState()...");
        tileWords[wordIdx].animateColorToSolvedState(word);
        tileWords[wordIdx].postInvalidate();
        AppUtils.log(TAG, "revealStartWordInRow: about to play reveal sound...");
        // The start word plays the first reveal sound; later words pick one of six sounds by
        // completed answers minus one, clamped to 0..5, so three completed answers play sRevealC.
        if (0 == wordIdx) {
            AppSound.play(AppSound.sRevealA);
        } else {
            int numSolvedPuzzlesSoFar = AppRMS.getNumAnsweredComplete() - 1;
            if(numSolvedPuzzlesSoFar < 0) {
                numSolvedPuzzlesSoFar = 0;
            } else if(numSolvedPuzzlesSoFar >= 6) {
                numSolvedPuzzlesSoFar = 6-1;
            }
            final int SOUND_REVEAL_IDX[] = {
                    AppSound.sRevealA,
                    AppSound.sRevealB,
                    AppSound.sRevealC,
                    AppSound.sRevealD,
                    AppSound.sRevealE,
                    AppSound.sRevealF};
            if(numSolvedPuzzlesSoFar < SOUND_REVEAL_IDX.length) {
                AppSound.play(SOUND_REVEAL_IDX[numSolvedPuzzlesSoFar]);
            }
        }
    }


    public void setPuzzleFromSavedData() {
        int bookIdx = AppRMS.getCurrentBookIdx();
        // Indices are read back from AppRMS without initializePuzzle's range fallbacks.
        puzzle = PuzzleManager.puzzleBooks[bookIdx][AppRMS.getCurrentPuzzleIdx()];
        tileWords[0].setWord(puzzle.wordBegin);
        // isUserAnswerCorrect counts row 6 as correct, so the end word's tiles are CORRECT with
        // PLACEHOLDER beyond.
        setWordForRow(6, puzzle.wordEnd);

        int numSolvedSoFar = 0;
        for(int i=0; i<AppRMS.NUM_USER_ANSWERS; i++) {
            if(isUserAnswerCorrect(i)) {
                tileWords[i+1].setWord(puzzle.answers[i]);
                numSolvedSoFar++;
            }
            setWordForRow(i, AppRMS.getUserAnswer(i));
        }
        // The highlighted row becomes the count of correct answers; two correct rows highlight row
        // 2.
        setCurrentClueIdx(numSolvedSoFar);
        mainActivity.screenManager.getFragmentGame().onPuzzleLoaded();
    }


    public void startBrandNewPuzzle(int newPuzzleIdx, int newBookIdx) {
        AppRMS.clearUserAnswers();
        AppRMS.setActivePuzzle(newPuzzleIdx, newBookIdx); // call before initializepuzzle
        // setPuzzleFromSavedData reads the puzzle back from AppRMS, so initializePuzzle must save
        // its validated indices first.
        initializePuzzle(AppRMS.getCurrentPuzzleIdx(), newBookIdx);
        setPuzzleFromSavedData();
    }

    public void setCurrentClueIdx(int newClueIdx) {
        setLetterHighlightedState(currentRow, false);
        currentRow = newClueIdx;
        setLetterHighlightedState(currentRow, true);

    }

    public void invalidatePuzzle() {
        for(int i=0; i<NUM_ROWS; i++) {
            for(int j=0; j<MAX_LETTERS_PER_ANSWER; j++) {
                tileLetters[i][j].invalidate();
            }
        }
        for(int i=0; i<NUM_ROWS; i++) {
            tileWords[i].invalidate();
        }
    }

    /**
     * Column flips start a flip duration, 200 ms, apart, so the eleventh starts 2000 ms after the
     * first.
     */
    public void flipARow(final int row, final TileLetter.TILE_TYPE afterFlipType) {
        AppUtils.log(TAG, "flipARow: row "+row);
        long delay = 0;
        for(int col = 0; col<MAX_LETTERS_PER_ANSWER; col++) {
            final int col2 = col;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tileLetters[row][col2].animateFlip(afterFlipType, TILE_FLIP_DURATION, false);
                }
            }, delay);
            delay += TILE_FLIP_DURATION;
        }
    }

    public void startPuzzleWithAnimation() {
        // The start word is revealed at once; the tile sound and the row flips wait for the word's
        // reveal time, each row starting 100 ms after the one before.
        long delay = TileWord.getTimeNeededToRevealANewWord();
        revealStartWordInRow(0, puzzle.wordBegin);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppSound.play(AppSound.sTiles);
            }
        }, delay);
        for(int row=0; row<NUM_ROWS; row++) {
            final int row2 = row;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipARow(row2, TileLetter.TILE_TYPE.INCORRECT);
                }
            }, delay);
            delay += 100;
        }

        // After seven rows the delay is the reveal time plus 700 ms, so the end word appears at
        // the reveal time plus 2700 ms.
        final long delay2 = delay + 2000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.log(TAG,"show the last word!!!!!!");
                setWordForRow(6, puzzle.wordEnd);
                revealTilesInCorrectRow(6, puzzle.wordEnd.length());
            }
        }, delay2);
    }

    /**
     * Sets type and letter without invalidating, so the change shows on the next redraw.
     */
    public void setEachTileToPlaceholder() {
        for(int rowIdx=0; rowIdx<NUM_ROWS; rowIdx++) {
            for (int j=0; j<MAX_LETTERS_PER_ANSWER; j++) {
                tileLetters[rowIdx][j].setTileType(TileLetter.TILE_TYPE.PLACEHOLDER);
                tileLetters[rowIdx][j].setLetter(TileLetter.EMPTY_VAL);
            }

        }
    }

    public boolean isPuzzleSolved() {
        for(int i=0; i<NUM_ROWS; i++) {
            if(!isUserAnswerCorrect(i)) {
                return false;
            }
        }

        return true;
    }

    public void markPuzzleAsSolved() {
        int puzzleIdx = AppRMS.getCurrentPuzzleIdx();
        int bookIdx = AppRMS.getCurrentBookIdx();
        // A repeat solve only sets the flag and leaves the stored status as it was; either way the
        // active puzzle state is switched off.
        if(AppRMS.getPuzzleSolvedStatusInBook(puzzleIdx, bookIdx)) {
            weSolvedAPuzzleThatWasPreviouslySolved = true;
        } else {
            AppRMS.setPuzzleToSolvedState(puzzleIdx, bookIdx);
        }
        AppRMS.setActivePuzzleState(false);
    }

    public Puzzle getCurrentPuzzle() {
        return puzzle;
    }

    public int getPuzzleIdxWeAreShowing() { return puzzleIdxWeAreShowing; }
    public int getBookIdxWeAreShowing() { return bookIdxWeAreShowing; }

    public long revealNextLetterOfAnswer() {
        // Past the answer rows there is nothing to hint, and 0 tells the caller to wait for
        // nothing.
        if(currentRow >= puzzle.answers.length) { return 0; }
        long delayBetweenAddingEachLetter = 400;

        String currentAnswer = AppRMS.getHintedAnswer(currentRow);
        String maxAnswer = puzzle.answers[currentRow];
        int lenOfCurrentAnswer = currentAnswer.length();
        int maxLenAnswer = maxAnswer.length();
        int lenOfNewAnswer = lenOfCurrentAnswer;
        // Each call lengthens the hint by one letter until it covers the whole answer; after that
        // the full hint is replayed.
        if(lenOfNewAnswer < maxLenAnswer) {
            ++lenOfNewAnswer;
        }

        long delay = 0;
        // Uppercased to match the uppercased answer used in the comparison.
        final String newHintWord = maxAnswer.substring(0, lenOfNewAnswer).toUpperCase();
        currentAnswer = newHintWord;
        AppRMS.setHintedAnswer(currentRow, currentAnswer);
        // The saved answer is emptied so the hint letters are retyped from column 0 through
        // showAnimatedLetter and typeLetterAndAddToPuzzle, which marks each CORRECT against the
        // new hint.
        deleteEntireAnswerRow(true);
        for(int i=0; i<newHintWord.length(); i++) {
            final int i2 = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimatedLetter(newHintWord.charAt(i2));
                }
            }, delay);
            delay += delayBetweenAddingEachLetter;
        }

        // Letters start 400 ms apart and 100 ms is added: hint "CAT" gives 3 * 400 + 100 = 1300
        // ms.
        long timeUntilAllLettersAdded = newHintWord.length() * delayBetweenAddingEachLetter;

        final long timeNeededToFillInRow = timeUntilAllLettersAdded + 100;

        return timeNeededToFillInRow;
    }

    /**
     * With useEmptyAnswer true the row's answer becomes empty; otherwise it resets to the row's
     * hint, keeping the hinted letters.
     */
    public void deleteEntireAnswerRow(boolean useEmptyAnswer) {
        clearRowOfLetters(currentRow);

        String currentAnswer = "";
        if(!useEmptyAnswer) {
            currentAnswer = AppRMS.getHintedAnswer(currentRow);
            if(currentAnswer.length() < 0) {
                currentAnswer = "";
            }
        }
        AppRMS.setUserAnswer(currentRow, currentAnswer);

        // The answer is saved first, then the row is repainted from it and the whole puzzle
        // redrawn.
        setWordForRow(currentRow, currentAnswer);

        invalidatePuzzle();
    }

    /**
     * Clears each tile's letter in the row; an exception is printed and stops the loop at that
     * column.
     */
    private void clearRowOfLetters(int rowIdx) {
        try {
            for (int j = 0; j < MAX_LETTERS_PER_ANSWER; j++) {
                tileLetters[rowIdx][j].clearValue();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }


    /**
     * True only after markPuzzleAsSolved found this puzzle already solved; initializePuzzle resets
     * it.
     */
    public boolean getWasPuzzlePreviouslySolved() { return weSolvedAPuzzleThatWasPreviouslySolved; }

    public void dismiss() {
        try {
            // Passing null removes every pending runnable on this handler, so queued flips, star
            // launches, reveals and hint letters never run.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) { e.printStackTrace(); }
    }

}
