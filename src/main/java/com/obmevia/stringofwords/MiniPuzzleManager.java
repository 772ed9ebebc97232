/*
 * Loads two books of mini puzzles from raw text resources into static arrays, and picks the puzzle
 * to show from one running index kept by AppRMS. init must run first: it stores the activity whose
 * resources loadPuzzlesFromFile opens, and it allocates the book array that loading fills. Each
 * book file starts with a count line. Each puzzle then has an index line and three word lines,
 * followed by one line that is skipped. Once a book is read, its loaded flag is set and the lobby
 * is told, but only while the lobby is on screen.
 */
package com.obmevia.stringofwords;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *
 * MiniPuzzleManager - static manager which loads and delivers all mini puzzles
 *
 */

class MiniPuzzleManager {
    private static final String TAG = "MiniPuzzleManager";
    private static MainActivity mainActivity;
    private static MiniPuzzle[][] puzzleBooks;
    /**
     * Set to true by loadPuzzlesFromFile once a book's file has been read through;
     * getAreMiniPuzzlesLoaded needs every entry to be true.
     */
    private static boolean[] puzzlesLoadedStateInEachBook = { false, false };
    /**
     * Taken from each book's header line, so it can count slots that stay null.
     */
    public static int[] numPuzzles = {0,0};
    /**
     * Counts only the slots where loadOnePuzzle returned a puzzle.
     */
    public static int[] numActuallyLoaded = {0,0};
    private static final int NUM_BOOKS = 2;
    /**
     * Both are reset at the start of each book's load, so after init they describe only the last
     * book read.
     */
    private static int numCharsInBiggestAnswer;
    private static String longestWord;

    /**
     * Indexed by book number; this order sets how the running index in
     * getProperMiniPuzzleToShowUser walks through the books.
     */
    private static final int[] puzzleResourceIds = new int[] {
            R.raw.mini_word100,
            R.raw.mini_word201};


    public static void init(MainActivity mainAct) {
        try {
            mainActivity = mainAct;
            puzzlesLoadedStateInEachBook[0] = false;
            puzzleBooks = new MiniPuzzle[NUM_BOOKS][0];
            // Books are read one after another on the calling thread, and the next book starts
            // only when the previous load returns.
            for(int i=0; i<NUM_BOOKS; i++) loadPuzzlesFromFile(i);
            // If the time for switching the daily mini puzzle has already passed, switch it now
            if(AppRMS.getTSForNextMiniPuzzleShowing() < System.currentTimeMillis()) {
                AppRMS.onDailyMiniPuzzleSwitchTimerExpired();
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    public static boolean getAreMiniPuzzlesLoaded() {
        for(int i=0; i<NUM_BOOKS; i++) if(!puzzlesLoadedStateInEachBook[i]) return false;
        return true;
    }

    /**
     * Subtracts each book's count from the running index until the remainder fits inside a book.
     * With counts {100, 50}, raw 130 becomes 30 in book 1, and raw 99 stays 99 in book 0. The raw
     * index must be below getTotalNumPuzzlesLoaded(); otherwise the book index reaches NUM_BOOKS
     * and the array access throws.
     */
    public static MiniPuzzle getProperMiniPuzzleToShowUser() {
        int rawIdxOfMiniPuzzleToShow = AppRMS.getRawIdxOfMiniPuzzleToShow();
        int bookIdxOfMiniPuzzleToShow = 0;
        int idxWithinBookOfMiniPuzzleToShow = rawIdxOfMiniPuzzleToShow;
        for(int i=0; i<NUM_BOOKS; i++) {
            if(idxWithinBookOfMiniPuzzleToShow - numPuzzles[i] < 0) break;
            idxWithinBookOfMiniPuzzleToShow -= numPuzzles[i];
            bookIdxOfMiniPuzzleToShow++;
        }
        AppUtils.log(TAG, "getProperMiniPuzzleToShowUser: book: "+bookIdxOfMiniPuzzleToShow+", puzzle: "+idxWithinBookOfMiniPuzzleToShow+", raw: "+rawIdxOfMiniPuzzleToShow);
        // Can return null if that puzzle failed to parse.
        return puzzleBooks[bookIdxOfMiniPuzzleToShow][idxWithinBookOfMiniPuzzleToShow];
    }

    public static void loadPuzzlesFromFile(int puzzleBook) {
        InputStream inputStream = null;

        try {
            AppUtils.log(TAG, "----->MiniPuzzleManager: loadPuzzlesFromFile: " + puzzleBook);

            // These trackers are per book; loadOnePuzzle updates them as it reads.
            numCharsInBiggestAnswer = 0;
            longestWord = "";
            numActuallyLoaded[puzzleBook] = 0;
            // Needs mainActivity from init. Any exception from here on is caught below, and the
            // book's loaded flag is then left unchanged.
            inputStream = mainActivity.getResources().openRawResource(puzzleResourceIds[puzzleBook]);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line = in.readLine();
            // The header must be an integer. A null or non-numeric line throws, so the book is not
            // allocated or marked loaded.
            numPuzzles[puzzleBook] = Integer.parseInt(line);
            puzzleBooks[puzzleBook] = new MiniPuzzle[numPuzzles[puzzleBook]];

            for(int i = 0; i < numPuzzles[puzzleBook]; i++) {
                puzzleBooks[puzzleBook][i] = loadOnePuzzle(in);
                // Slots where loadOnePuzzle returned null (its failures are caught) are not counted.
                if (null != puzzleBooks[puzzleBook][i]) numActuallyLoaded[puzzleBook]++;
                // Discards the line that follows each puzzle's four lines.
                line = in .readLine();
            }
            AppUtils.log(TAG, "numChars in longest answer is : " + numCharsInBiggestAnswer);
            AppUtils.log(TAG, "num puzzles loaded: " + numActuallyLoaded[puzzleBook]);
            AppUtils.log(TAG, "longest word: '" + longestWord + "'");

            //set just this book to "loaded" state
            puzzlesLoadedStateInEachBook[puzzleBook] = true;

            //inform the lobby that this book of puzzles has been loaded; enabling user to play them
            //NOTE: only do this if the CURRENT fragment being shown to the user is the Lobby.
            //      We do NOT want to disrupt the flow of the puzzle answering sequence.
            if(mainActivity.appFragment.currentScreen == ScreenManager.SCREEN.LOBBY) {
                FragmentLobby lobby = mainActivity.screenManager.getFragmentLobby();
                if(lobby != null) lobby.onMiniPuzzlesLoaded();
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
        finally {
            // Runs whether or not parsing failed; closing the raw stream also releases it for the
            // reader wrapped around it.
            if(inputStream != null) try {
                inputStream.close();
            } catch (IOException e) {
                System.out.println("Error while closing stream : " + e);
            }
        }
    }

    /**
     * Reads four trimmed lines in order: index, begin word, middle word and end word. A null line
     * (end of file) leaves that field at its default. A non-numeric index throws, and the
     * exception makes the method return null. Each word read can replace the longest-word
     * trackers.
     */
    private static MiniPuzzle loadOnePuzzle(BufferedReader bufferedReader) {
        MiniPuzzle puzzle = new MiniPuzzle();
        try {
            String line = bufferedReader.readLine();
            if(line != null) {
                line = line.trim();
                puzzle.puzzleIdx = Integer.parseInt(line);
            }

            line = bufferedReader.readLine();
            if(line != null) {
                puzzle.wordBegin = line.trim();
                int numChars = puzzle.wordBegin.length();
                if(numChars > numCharsInBiggestAnswer) { numCharsInBiggestAnswer = numChars; longestWord = puzzle.wordBegin; }
            }

            line = bufferedReader.readLine();
            if(line != null) {
                puzzle.wordMiddle = line.trim();
                int numChars = puzzle.wordMiddle.length();
                if(numChars > numCharsInBiggestAnswer) { numCharsInBiggestAnswer = numChars; longestWord = puzzle.wordMiddle; }
            }

            line = bufferedReader.readLine();
            if(line != null) {
                puzzle.wordEnd = line.trim();
                int numChars = puzzle.wordEnd.length();
                if(numChars > numCharsInBiggestAnswer) { numCharsInBiggestAnswer = numChars; longestWord = puzzle.wordEnd; }
            }
        }
        catch(Exception ex) {
            puzzle = null; }
        return puzzle;
    }

    /**
     * Sums the header counts rather than numActuallyLoaded, so slots that failed to parse are
     * included.
     */
    public static int getTotalNumPuzzlesLoaded() {
        int ret = 0;
        for(int i=0; i<NUM_BOOKS; i++) ret+= numPuzzles[i];
        return ret;
    }
}
