/*
 * Loads eight books of full puzzles from raw text resources into static per-book arrays, in book
 * order, during init. init must run first because it stores the activity whose resources are
 * opened. Each book starts with a count line. Each puzzle then has a title, start and end words,
 * AppRMS.NUM_USER_ANSWERS answer lines, one skipped line and seven clue lines, followed by one
 * more skipped line. Answer and clue lines lose everything up to their first space. Length
 * statistics are gathered while parsing and logged for each book.
 */
package com.obmevia.stringofwords;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 *
 * PuzzleManager - static manager which loads and delivers all puzzles
 *
 */

public class PuzzleManager {
    private static final String TAG = "PuzzleManager";
    private static MainActivity mainActivity;
    /**
     * Has AppRMS.NUM_BOOKS rows. init creates each row empty, and loading replaces it with an
     * array sized from the book's header.
     */
    public static Puzzle[][] puzzleBooks;
    public static int[] numPuzzles = {0,0,0,0,0,0,0,0};
    public static int[] numActuallyLoaded = {0,0,0,0,0,0,0,0};

    private static int[] puzzleResourceIds = new int[] {
            R.raw.puzzles,
            R.raw.puzzles2,
            R.raw.puzzles3,
            R.raw.puzzles4,
            R.raw.puzzles5,
            R.raw.puzzles6,
            R.raw.puzzles7,
            R.raw.puzzles8 };

    /**
     * Set to true per book only after its file has been read through; getIsBookLoaded reads it.
     */
    public static boolean[] puzzlesLoaded = {false, false, false, false, false, false, false, false};
    /**
     * Holds the text of the last exception caught while loading a book; it stays "none" until one
     * occurs.
     */
    public static String eText = "none";
    /**
     * The header line of the most recently read book.
     */
    public static String firstLine = "none";
    /**
     * These statistics are reset at the start of each book, so they always describe the latest
     * book loaded.
     */
    public static int numCharsInBiggestAnswer = 0;
    public static String longestWord = "";
    public static String longestClue = "";
    public static int numWordsWithTwelveOrMoreChars = 0;
    public static int numCharsInBiggestClue = 0;

    public static void init(MainActivity mainAct) {
        try {
            mainActivity = mainAct;
            puzzlesLoaded[0] = false;
            puzzlesLoaded[1] = false;
            puzzlesLoaded[2] = false;
            puzzlesLoaded[3] = false;
            puzzlesLoaded[4] = false;
            puzzlesLoaded[5] = false;
            puzzlesLoaded[6] = false;
            puzzlesLoaded[7] = false;
            // Each row starts with zero length, so an unloaded book has no puzzles rather than a
            // null row.
            puzzleBooks = new Puzzle[AppRMS.NUM_BOOKS][0];
            loadPuzzlesFromFile(0);
            loadPuzzlesFromFile(1);
            loadPuzzlesFromFile(2);
            loadPuzzlesFromFile(3);
            loadPuzzlesFromFile(4);
            loadPuzzlesFromFile(5);
            loadPuzzlesFromFile(6);
            loadPuzzlesFromFile(7);
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    public static int getNumPuzzlesInBook(int bookNum) {
        // An out-of-range book number returns 0 instead of throwing; for example, bookNum 8 with
        // eight books gives 0.
        if(bookNum < 0 || bookNum >= numPuzzles.length) return 0;
        return numPuzzles[bookNum];
    }

    public static void loadPuzzlesFromFile(int puzzleBook) {
        InputStream inputStream = null;

        try {
            AppUtils.log(TAG,"----->loadPuzzles: " + puzzleBook);
            numCharsInBiggestAnswer = 0;
            numCharsInBiggestClue=0;
            longestWord ="";
            longestClue ="";
            numWordsWithTwelveOrMoreChars = 0;
            numActuallyLoaded[puzzleBook] = 0;

            inputStream = mainActivity.getResources().openRawResource(puzzleResourceIds[puzzleBook]);

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line = in.readLine();
            firstLine = line;
            // A null or non-numeric header throws into the catch, so this book stays unloaded and
            // eText records the error.
            numPuzzles[puzzleBook] = Integer.parseInt(line);
            puzzleBooks[puzzleBook] = new Puzzle[numPuzzles[puzzleBook]];

            for(int i = 0; i< numPuzzles[puzzleBook]; i++) {
                puzzleBooks[puzzleBook][i] =  loadOnePuzzle(in);
                // Slots where parsing failed stay null and are left out of this count.
                if (null != puzzleBooks[puzzleBook][i]) numActuallyLoaded[puzzleBook]++;
                // Discards the line that follows each puzzle.
                line = in .readLine();
            }
            AppUtils.log(TAG,"numChars in longest answer is : " + numCharsInBiggestAnswer);
            AppUtils.log(TAG,"numChars in longest clue is : " + numCharsInBiggestClue);
            AppUtils.log(TAG,"num puzzles loaded: " + numActuallyLoaded[puzzleBook]);
            AppUtils.log(TAG,"longest word: '" + longestWord + "'");
            AppUtils.log(TAG,"longest clue: '" + longestClue + "'");
            AppUtils.log(TAG,"numWordsWithTwelveOrMoreCharacters: '" + numWordsWithTwelveOrMoreChars + "'");

            //set just this book to "loaded" state
            puzzlesLoaded[puzzleBook] = true;

            //inform the lobby that this book of puzzles has been loaded; enabling user to play them
            //NOTE: only do this if the CURRENT fragment being shown to the user is the Lobby.
            //      We do NOT want to disrupt the flow of the puzzle answering sequence.
            if(mainActivity.appFragment.currentScreen == ScreenManager.SCREEN.LOBBY) {
                FragmentLobby lobby = mainActivity.screenManager.getFragmentLobby();
                if(lobby != null) lobby.onPuzzlesLoaded(puzzleBook);
            }
        }
        catch(Exception ex) { ex.printStackTrace(); eText = ""+ex; }
        finally {
            if(inputStream != null) try {
                inputStream.close();
            } catch (IOException e) {
                System.out.println("Error while closing stream : " + e);
            }
        }
    }



    /**
     * Reads one puzzle's block in a fixed order. Missing title or word lines keep their defaults,
     * but a missing answer or clue line makes trim throw, and the method then returns null.
     * AppRMS.NUM_USER_ANSWERS must not exceed the six answer slots, or the method likewise returns
     * null.
     */
    private static Puzzle loadOnePuzzle(BufferedReader bufferedReader) {
        Puzzle oneTempPuzzle = new Puzzle();
        try {
            String templine = bufferedReader.readLine();
            if(templine != null) {
                templine = templine.trim();
                oneTempPuzzle.title = "Puzzle " + templine;
            }
            templine = bufferedReader.readLine();
            if(templine != null) {
                templine = templine.trim();
                oneTempPuzzle.wordBegin = templine;
            }
            templine = bufferedReader.readLine();
            if(templine != null) {
                templine = templine.trim();
                oneTempPuzzle.wordEnd = templine;
            }
            for(int i=0; i<AppRMS.NUM_USER_ANSWERS; i++) {
                templine = bufferedReader .readLine();
                templine = templine.trim();
                // Drops the text up to the first space: "1 apple" gives "apple", stored as
                // "APPLE". A line with no space gives -1 here, so the whole line is kept.
                int idx = templine.indexOf(" ");
                templine = templine.substring(idx+1);
                oneTempPuzzle.answers[i] = templine.toUpperCase();
                int numChars = oneTempPuzzle.answers[i].length();
                if(numChars > numCharsInBiggestAnswer) { numCharsInBiggestAnswer = numChars; longestWord = oneTempPuzzle.answers[i]; }
                // Counts answers of 12 or more characters across the current book.
                if(numChars >= 12 ) numWordsWithTwelveOrMoreChars++;
            }

            // Discards the one line between the answers and the clues.
            templine = bufferedReader .readLine();
            // Seven clues fill the clues array exactly; each uses the same first-space prefix
            // stripping as the answers.
            for(int i=0; i<7; i++) {
                templine = bufferedReader .readLine();
                templine = templine.trim();
                int idx = templine.indexOf(" ");
                templine = templine.substring(idx+1);
                oneTempPuzzle.clues[i] = templine ;
                int numChars = oneTempPuzzle.clues[i].length();
                if(numChars > numCharsInBiggestClue) { numCharsInBiggestClue = numChars; longestClue = oneTempPuzzle.clues[i]; }
            }
        }
        catch(Exception ex) { oneTempPuzzle = null; }
        return oneTempPuzzle;
    }

    public static String getPuzzleStartWord(int puzzleNum, int puzzleBook) {
        // Throws if either index is out of range, or if that slot is null because its puzzle
        // failed to parse.
        return puzzleBooks[puzzleBook][puzzleNum].wordBegin;
    }

    public static String getPuzzleEndWord(int puzzleNum, int puzzleBook) {
        return puzzleBooks[puzzleBook][puzzleNum].wordEnd;
    }

    public static boolean getIsBookLoaded(int puzzleBook) {
        // Throws for a book number outside 0 to 7, unlike getNumPuzzlesInBook.
        return puzzlesLoaded[puzzleBook];
    }
}
