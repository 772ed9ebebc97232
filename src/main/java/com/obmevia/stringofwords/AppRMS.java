/*
 * Stores the word game's progress and settings in a private SharedPreferences file named
 * SOW_SETTINGS, and keeps a cached copy of puzzle progress in memory. initialize must run first.
 * It opens the preferences and one shared editor, copies every book's per-puzzle solved flags into
 * static arrays, and works out which chapters are unlocked. The solved-state setters write the
 * preference, update the in-memory copy and then recompute unlocks for all eight books. The
 * remaining methods are typed getters and setters over keys for the active puzzle and its letters,
 * coins, purchases, ad flags, achievements and the daily mini puzzle, which
 * onDailyMiniPuzzleSwitchTimerExpired moves to the next day.
 */
package com.obmevia.stringofwords;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AppRMS {

    /**
     * Passed as the first argument to every AppUtils.log call in this class.
     */
    private static final String TAG = "AppRMS"; // for debugging

    /**
     * Books are zero-based indices into NUM_CHAPTERS_IN_BOOK and choose the per-book arrays in the
     * switch statements, so BOOK_1 is 0 and BOOK_8 is 7.
     */
    public static final int BOOK_1 = 0;
    public static final int BOOK_2 = 1;
    public static final int BOOK_3 = 2;
    public static final int BOOK_4 = 3;
    public static final int BOOK_5 = 4;
    public static final int BOOK_6 = 5;
    public static final int BOOK_7 = 6;
    public static final int BOOK_8 = 7;

    /**
     * A puzzle is addressed either as a (chapter, puzzle-in-chapter) pair or as one book-wide
     * index equal to chapter * 5 + puzzle, so chapter 2, puzzle 3 is index 13.
     */
    public static final int NUM_PUZZLES_PER_CHAPTER = 5;
    /**
     * Chapter counts indexed by book constant. The table's length sets NUM_BOOKS (8) and the range
     * isValidBookIdx accepts, and loops bounded by these counts index the arrays sized by the
     * NUM_CHAPTERS_BOOK_n constants below, so each pair must match.
     */
    private static final int[] NUM_CHAPTERS_IN_BOOK = {40,10,10,10,10,10,10,10};
    public static final int NUM_CHAPTERS_BOOK_1 = 40;
    public static final int NUM_CHAPTERS_BOOK_2 = 10;
    public static final int NUM_CHAPTERS_BOOK_3 = 10;
    public static final int NUM_CHAPTERS_BOOK_4 = 10;
    public static final int NUM_CHAPTERS_BOOK_5 = 10;
    public static final int NUM_CHAPTERS_BOOK_6 = 10;
    public static final int NUM_CHAPTERS_BOOK_7 = 10;
    public static final int NUM_CHAPTERS_BOOK_8 = 10;

    public static final int NUM_BOOKS = NUM_CHAPTERS_IN_BOOK.length;

    /**
     * Number of letter slots saved for the active puzzle, stored under keys USER_ANSWER_0 to
     * USER_ANSWER_5 and HINTED_ANSWERS_0 to HINTED_ANSWERS_5.
     */
    public static final int NUM_USER_ANSWERS = 6;

    /**
     * Returned by getNumCoins until a coin count has been stored for the first time.
     */
    private static final int DEFAULT_NUM_COINS = 300; // new user's coins
    /**
     * Saved values are looked up by these key strings, so changing a string leaves the value saved
     * under the old key unread and the getter returns its default.
     */
    public static final String PREFS_NAME = "SOW_SETTINGS";
    private static final String PREF_SOUND_EFFECTS = "SOUND_EFFECTS"; // boolean
    private static final String PREF_NUM_COINS = "NUM_COINS"; // int
    private static final String PREF_NUM_TIMES_RATING_Q_ASKED = "NUM_TIMES_RATING_Q_ASKED"; // int
    private static final String PREF_TIME_NEXT_LOBBY_VIDEO_AD_AVAILABLE = "TIME_NEXT_LOBBY_VIDEO_AD_AVAILABLE"; // in system time in milliseconds
    private static final String PREF_FIRST_TIME_BANK_EMPTY_COINS_AWARDED = "FIRST_TIME_BANK_EMPTY_COINS_AWARDED"; // boolean
    private static final String PREF_ACTIVE_PUZZLE_IDX = "CURRENT_PUZZLE_IDX"; // for puzzle currently being played
    private static final String PREF_ACTIVE_BOOK_IDX = "CURRENT_BOOK_IDX"; // book idx for puzzle currently being played
    /**
     * The prefix is joined to the slot index with an underscore, for example USER_ANSWER_3.
     */
    private static final String PREF_USER_ANSWER_PREFIX = "USER_ANSWER"; // key + number for each of the 6 letter spaces in the currently-being-played puzzle
    private static final String PREF_HINTED_ANSWER_PREFIX = "HINTED_ANSWERS"; // key + number for each of the 6 hinted letters
    private static final String PREF_MINI_USER_ANSWER = "MINI_USER_ANSWER"; // daily mini puzzle answer
    private static final String PREF_MINI_HINTED_ANSWER = "MINI_HINTED_ANSWER"; // daily mini puzzle answer, hinted
    private static final String PREF_BOOK_2_PURCHASED = "BOOK_2_PURCHASED";
    private static final String PREF_BOOK_3_PURCHASED = "BOOK_3_PURCHASED";
    private static final String PREF_BOOK_4_PURCHASED = "BOOK_4_PURCHASED";
    private static final String PREF_BOOK_5_PURCHASED = "BOOK_5_PURCHASED";
    private static final String PREF_BOOK_6_PURCHASED = "BOOK_6_PURCHASED";
    private static final String PREF_BOOK_7_PURCHASED = "BOOK_7_PURCHASED";
    private static final String PREF_BOOK_8_PURCHASED = "BOOK_8_PURCHASED";
    private static final String PREF_ADS_REMOVED = "ADS_REMOVED";
    private static final String PREF_USER_IS_PLAY_PASS_USER = "USER_IS_PLAY_PASS_USER";
    private static final String PREF_IS_PRIVACY_FORM_BUTTON_REQUIRED = "IS_PRIVACY_FORM_BUTTON_REQUIRED";
    public static final String PREF_CAN_REQUEST_ADS = "CAN_REQUEST_ADS";
    private static final String PREF_MOST_RECENT_MINI_IDX_SHOWN = "MOST_RECENT_MINI_IDX_ANSWERED";
    private static final String PREF_CURRENT_MINI_PUZZLE_SOLVED = "CURRENT_MINI_PUZZLE_SOLVED";
    private static final String PREF_TIMESTAMP_TO_CHANGE_MINI = "TIMESTAMP_TO_CHANGE_MINI";
    private static final String PREF_USER_LAUNCHED_CURRENT_PUZZLE = "USER_LAUNCHED_CURRENT_PUZZLE";
    private static final String PREF_ACTIVE_PUZZLE = "ACTIVE_PUZZLE";
    private static final String PREF_NUM_MINIS_SOLVED = "NUM_MINIS_SOLVED";
    private static final String PREF_NUM_MINIS_IN_A_ROW_SOLVED = "NUM_MINIS_IN_A_ROW_SOLVED";
    private static final String PREF_ACHIEVEMENT_STATE_PREFIX = "ACHIEVEMENT_";
    private static final String PREF_ACHIEVEMENT_INCREMENTAL_EARNED_PREFIX = "INCR_EARNED_";
    private static final String PREF_ACHIEVEMENT_INCREMENTAL_REPORTED_PREFIX = "INCR_REPORTED_";
    private static final String PREF_TS_PREVIOUS_MINI_SOLVED = "TS_PREVIOUS_MINI_SOLVED";

    /**
     * Both are null until initialize runs. One Editor is shared by every setter, so whichever
     * commit or apply runs next writes all changes made through it so far.
     */
    private static SharedPreferences settings;
    private static SharedPreferences.Editor editor;
    /**
     * Both day constants are 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
     */
    public static final long ONE_DAY_IN_MILLIS = 1000L * 60L * 60L * 24L;
    public static final long TWENTY_FOUR_HOURS_IN_MILLIS = 1000L * 60L * 60L * 24L;

    /**
     * 1000 * 60 * 30 = 1,800,000 milliseconds.
     */
    public static final long LOBBY_VIDEO_INTERVAL = 1000L * 60L * 30L; // 30-min ad interval access

    /**
     * In-memory copy of the solved flags, indexed [chapter][puzzleInChapter].
     * loadPuzzleSolvedStatus fills it and the state setters update it. getSolvedPuzzleStatus reads
     * this copy, while getPuzzleSolvedStatusInChapter reads the preferences instead.
     */
    private static boolean[][] solvedPuzzlesBook1 = new boolean[NUM_CHAPTERS_BOOK_1][NUM_PUZZLES_PER_CHAPTER];
    /**
     * Unlocked flag per chapter. determineUnlockedStatusOfAllChaptersInBook rewrites it in full,
     * and getChapterUnlockedStates hands it out.
     */
    private static boolean[] unlockedChaptersBook1 = new boolean[NUM_CHAPTERS_BOOK_1];

    private static boolean[][] solvedPuzzlesBook2 = new boolean[NUM_CHAPTERS_BOOK_2][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook2 = new boolean[NUM_CHAPTERS_BOOK_2];

    private static boolean[][] solvedPuzzlesBook3 = new boolean[NUM_CHAPTERS_BOOK_3][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook3 = new boolean[NUM_CHAPTERS_BOOK_3];

    private static boolean[][] solvedPuzzlesBook4 = new boolean[NUM_CHAPTERS_BOOK_4][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook4 = new boolean[NUM_CHAPTERS_BOOK_4];

    private static boolean[][] solvedPuzzlesBook5 = new boolean[NUM_CHAPTERS_BOOK_5][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook5 = new boolean[NUM_CHAPTERS_BOOK_5];

    private static boolean[][] solvedPuzzlesBook6 = new boolean[NUM_CHAPTERS_BOOK_6][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook6 = new boolean[NUM_CHAPTERS_BOOK_6];

    private static boolean[][] solvedPuzzlesBook7 = new boolean[NUM_CHAPTERS_BOOK_7][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook7 = new boolean[NUM_CHAPTERS_BOOK_7];

    private static boolean[][] solvedPuzzlesBook8 = new boolean[NUM_CHAPTERS_BOOK_8][NUM_PUZZLES_PER_CHAPTER];
    private static boolean[] unlockedChaptersBook8 = new boolean[NUM_CHAPTERS_BOOK_8];

    /**
     * Values stored per achievement. getAchievementState returns ACHIEVEMENT_NOT_DONE when nothing
     * has been stored yet.
     */
    public static final int ACHIEVEMENT_NOT_DONE = -1;
    public static final int ACHIEVEMENT_COMPLETE_NOT_REPORTED = 0;
    public static final int ACHIEVEMENT_COMPLETE_AND_REPORTED = 1;

    /**
     * Set by initialize and held in a static field, so it stays the activity from the most recent
     * initialize call.
     */
    public static MainActivity mainActivity;

    /**
     * Must run before any other method that reads settings or writes through editor. Until then
     * both are null and those calls throw NullPointerException.
     */
    public static void initialize(MainActivity mainActivity) {
        AppRMS.mainActivity = mainActivity;
        settings = mainActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        // The arrays must be filled here because getPuzzleIdxOfFirstUnsolvedPuzzle, and through it
        // getCurrentPuzzleIdx, reads only the in-memory copy.
        loadPuzzleSolvedStatus(BOOK_1);
        loadPuzzleSolvedStatus(BOOK_2);
        loadPuzzleSolvedStatus(BOOK_3);
        loadPuzzleSolvedStatus(BOOK_4);
        loadPuzzleSolvedStatus(BOOK_5);
        loadPuzzleSolvedStatus(BOOK_6);
        loadPuzzleSolvedStatus(BOOK_7);
        loadPuzzleSolvedStatus(BOOK_8);
        determineUnlockedStatusOfAllChapters();

        // An absent key reads as 0, so only the first run schedules the first ad time 30 minutes
        // ahead. Later runs keep whatever time was stored.
        final long timeNextLobbyVideoAdAvailable = getTimeNextLobbyVideoAdAvailable();
        if (0 == timeNextLobbyVideoAdAvailable) {
            // if it's never been set, i.e., if the user is a new user, just add 30 minutes.
            setTimeNextLobbyVideoAdAvailable(System.currentTimeMillis() + LOBBY_VIDEO_INTERVAL);
        }
    }


    /**
     * Copies each stored flag of the book into its array, chapter by chapter. An index outside
     * 0..7 throws at the NUM_CHAPTERS_IN_BOOK lookup.
     */
    private static void loadPuzzleSolvedStatus(int book) {
        final int numChaptersInBook = NUM_CHAPTERS_IN_BOOK[book];
        for (int chapterIdx = 0; chapterIdx < numChaptersInBook; chapterIdx++) {
            for (int puzzleIdx = 0; puzzleIdx < NUM_PUZZLES_PER_CHAPTER; puzzleIdx++) {
                final boolean solved = getPuzzleSolvedStatusInChapter(chapterIdx, puzzleIdx, book);
                setPuzzleSolvedStateInMemory(book, chapterIdx, puzzleIdx, solved);
            }
        }
    }


    /**
     * Reads the stored preferences, not the in-memory arrays, and returns at the first unsolved
     * puzzle. It returns true only when all five puzzles of the chapter are stored as solved.
     */
    private static boolean getIsEveryPuzzleInThisChapterSolved(final int chapterIdx, final int book) {
        for (int puzzleIdx = 0; puzzleIdx < NUM_PUZZLES_PER_CHAPTER; puzzleIdx++) {
            if (!getPuzzleSolvedStatusInChapter(chapterIdx, puzzleIdx, book)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A chapter is unlocked when all its puzzles are solved. One more chapter is unlocked at the
     * index equal to the number of fully solved chapters. For a fresh 10-chapter book numUnlocked
     * is 0, so chapter 0 opens. With chapters 0 and 1 complete, chapter 2 opens as well. When
     * every chapter is complete, no extra index is set.
     */
    private static void determineUnlockedStatusOfAllChaptersInBook(int book) {
        try {
            int numUnlocked = 0;
            final int numChapters = NUM_CHAPTERS_IN_BOOK[book];
            for (int chapterIdx = 0; chapterIdx < numChapters; chapterIdx++) {
                if (getIsEveryPuzzleInThisChapterSolved(chapterIdx, book)) {
                    setUnlockedChapterStateInBookInMemory(book, chapterIdx, true);
                    numUnlocked++; // increment the number of unlocked chapters
                } else {
                    setUnlockedChapterStateInBookInMemory(book, chapterIdx, false);
                }
            }
            // do "next unlocked"
            if (numUnlocked < numChapters) {
                // The index is less than numChapters here because of the check above, so the write
                // stays inside the array.
                setUnlockedChapterStateInBookInMemory(book, numUnlocked, true);
            }
        }
        catch (Exception e) {
            // The exception is printed and swallowed, and chapters already processed keep their
            // new values.
            e.printStackTrace();
        }
    }

    /**
     * Runs after every solved-state change. Each book's five-per-chapter reads add up to 550
     * preference lookups across all books (200 for book 1 and 50 for each other book).
     */
    private static void determineUnlockedStatusOfAllChapters() {
        determineUnlockedStatusOfAllChaptersInBook(BOOK_1);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_2);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_3);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_4);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_5);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_6);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_7);
        determineUnlockedStatusOfAllChaptersInBook(BOOK_8);
    }

    /**
     * Integer division, for example 13 / 5 = 2.
     */
    public static int getChapterIdx(int singleIndex) {
        // returns the chapter index containing this index
        return singleIndex / NUM_PUZZLES_PER_CHAPTER;
    }

    /**
     * The result is the remainder of the single index by 5, for example 13 % 5 = 3. The book
     * argument does not change it.
     */
    public static int getPuzzleIdxWithinChapter(int i, int book) {
        // returns the puzzle index within chapter
        return (i % NUM_PUZZLES_PER_CHAPTER);
    }

    /**
     * The key uses the book-wide single index: book 1 puzzle 12 is "puzzle_12", and book 3 (index
     * 2) puzzle 12 is "b3_puzzle_12".
     */
    private static String getPuzzleSolvedStatePrefNameForBook(int book, int puzzleIdx) {
        if (book == BOOK_1) {
            return "puzzle_" + puzzleIdx;
        }
        return "b" + (book + 1) + "_puzzle_" + puzzleIdx;
    }

    /**
     * An invalid book returns false without reading anything. The puzzle index is not
     * range-checked, and a key never written reads as false.
     */
    public static boolean getPuzzleSolvedStatusInBook(int puzzleIdx, int book) {
        if (!isValidBookIdx(book)) {
            return false;
        }
        String key = getPuzzleSolvedStatePrefNameForBook(book, puzzleIdx);
        return settings.getBoolean(key, false);
    }

    /**
     * Converts the pair to a single index and reads the stored flag, so it sees changes even
     * before the in-memory arrays are updated.
     */
    public static boolean getPuzzleSolvedStatusInChapter(int chapterIdx, int puzzleIdx, int book) {
        final int puzzleIdxOverall = convertChapterPuzzleToSingleIndex(chapterIdx, puzzleIdx);
        return getPuzzleSolvedStatusInBook(puzzleIdxOverall, book);
    }

    /**
     * The key is written and committed first, then the in-memory copy is updated, then unlocks are
     * recomputed so getChapterUnlockedStates reflects the solve. puzzleIdx must be below
     * getNumPuzzlesInBook(book), because the array write happens after the preference is already
     * saved.
     */
    public static void setPuzzleToSolvedState(int puzzleIdx, int book) {
        if (!isValidBookIdx(book)) {
            return;
        }
        String key = getPuzzleSolvedStatePrefNameForBook(book, puzzleIdx);
        editor.putBoolean(key, true);
        editor.commit();
        final int chapterIdx = getChapterIdx(puzzleIdx);
        final int puzzleIdxInChapter = getPuzzleIdxWithinChapter(puzzleIdx, book);
        setPuzzleSolvedStateInMemory(book, chapterIdx, puzzleIdxInChapter, true);
        determineUnlockedStatusOfAllChapters();
    }

    /**
     * Works like setPuzzleToSolvedState but stores the given value, so passing false can also
     * re-lock chapters when unlocks are recomputed.
     */
    public static void setPuzzleToGivenState(int puzzleIdx, int book, boolean solved) {
        if (!isValidBookIdx(book)) {
            return;
        }
        String key = getPuzzleSolvedStatePrefNameForBook(book, puzzleIdx);
        editor.putBoolean(key, solved);
        editor.commit();
        final int chapterIdx = getChapterIdx(puzzleIdx);
        final int puzzleIdxInChapter = getPuzzleIdxWithinChapter(puzzleIdx, book);
        setPuzzleSolvedStateInMemory(book, chapterIdx, puzzleIdxInChapter, solved);
        determineUnlockedStatusOfAllChapters();
    }

    /**
     * Returns the live array itself, whose entries change on the next recompute. Any value other
     * than 1 to 7, including an invalid index, gets book 1's array.
     */
    public static boolean[] getChapterUnlockedStates(int book) {
        if (BOOK_2 == book) {
            return unlockedChaptersBook2;
        } else if (BOOK_3 == book) {
            return unlockedChaptersBook3;
        } else if (BOOK_4 == book ) {
            return unlockedChaptersBook4;
        } else if (BOOK_5 == book ) {
            return unlockedChaptersBook5;
        } else if (BOOK_6 == book ) {
            return unlockedChaptersBook6;
        } else if (BOOK_7 == book ) {
            return unlockedChaptersBook7;
        } else if (BOOK_8 == book ) {
            return unlockedChaptersBook8;
        }
        return unlockedChaptersBook1;
    }

    /**
     * This flag decides whether getCurrentPuzzleIdx returns the stored index or searches for the
     * first unsolved puzzle.
     */
    public static boolean getIsThereAnActivePuzzle() {
        return settings.getBoolean(PREF_ACTIVE_PUZZLE, false);
    }

    /**
     * Writes the index, then the book, then the flag, each committed separately.
     */
    public static void setActivePuzzle(int puzzleIdx, int bookIdx) {
        setCurrentPuzzleIdx(puzzleIdx);
        setCurrentBookIdx(bookIdx);
        setActivePuzzleState(true);
    }

    public static void setActivePuzzleState(boolean isActive) {
        editor.putBoolean(PREF_ACTIVE_PUZZLE, isActive);
        editor.commit();
    }

    /**
     * With the active flag set, it returns the stored index (0 if absent). Otherwise it scans the
     * current book's in-memory arrays for the first unsolved puzzle.
     */
    public static int getCurrentPuzzleIdx() {
        if (getIsThereAnActivePuzzle()) {
            final int puzzle = settings.getInt(PREF_ACTIVE_PUZZLE_IDX, 0);
            AppUtils.log(TAG, "getCurrentPuzzleIdx: active puzzle idx is " + puzzle);
            return puzzle;
        }

        // returns the first unsolved puzzle of the current book.
        final int puzzleIdx = getPuzzleIdxOfFirstUnsolvedPuzzle(getCurrentBookIdx());
        AppUtils.log(TAG, "getCurrentPuzzleIdx: puzzle is " + puzzleIdx);
        return puzzleIdx;
    }

    /**
     * setCurrentBookIdx stores any int, so a stored value outside 0..7 is replaced by BOOK_1 here
     * instead of being returned.
     */
    public static int getCurrentBookIdx() {
        int book = settings.getInt(PREF_ACTIVE_BOOK_IDX, BOOK_1);
        if (!isValidBookIdx(book)) {
            book = BOOK_1;
        }
        return book;
    }


    /**
     * Scans chapters in order, then puzzles within each, and returns the single index of the first
     * unsolved one. With chapter 0 fully solved and chapter 1, puzzle 2 unsolved, it returns 1 * 5
     * + 2 = 7. A fully solved book also yields 0, the same as an unsolved first puzzle.
     */
    private static int getPuzzleIdxOfFirstUnsolvedPuzzle(int book) {
        final int numChaptersInBook = NUM_CHAPTERS_IN_BOOK[book];
        for (int chapterIdx = 0; chapterIdx < numChaptersInBook; chapterIdx++) {
            for (int puzzleIdx = 0; puzzleIdx < NUM_PUZZLES_PER_CHAPTER; puzzleIdx++) {
                if (!getSolvedPuzzleStatus(book, chapterIdx, puzzleIdx)) {
                    return convertChapterPuzzleToSingleIndex(chapterIdx, puzzleIdx);
                }
            }
        }
        return 0; // every puzzle in the book is solved
    }

    public static void setCurrentPuzzleIdx(int i) {
        AppUtils.log(TAG, "setCurrentPuzzleIdx: " + i);
        editor.putInt(PREF_ACTIVE_PUZZLE_IDX, i);
        editor.commit();
    }

    public static void setCurrentBookIdx(final int bookIdx) {
        editor.putInt(PREF_ACTIVE_BOOK_IDX, bookIdx);
        editor.commit();
    }

    /**
     * This clears the stored mini strings and commits them synchronously.
     */
    public static void clearMiniUserAnswer() {
        editor.putString(PREF_MINI_USER_ANSWER, "");
        editor.putString(PREF_MINI_HINTED_ANSWER, "");
        editor.commit();
    }

    /**
     * An absent key gives "". Values are trimmed and upper-cased on read as well as on write.
     */
    public static String getMiniUserAnswer() {
        return settings.getString(PREF_MINI_USER_ANSWER, "").trim().toUpperCase();
    }

    public static String getMiniHintedAnswer() {
        return settings.getString(PREF_MINI_HINTED_ANSWER, "").trim().toUpperCase();
    }

    /**
     * A null argument leaves the stored value unchanged. Otherwise the value is saved trimmed and
     * upper-cased, so " a " is stored as "A".
     */
    public static void setMiniHintedAnswer(String hintedAnswer) {
        if (null == hintedAnswer) {
            return;
        }

        editor.putString(PREF_MINI_HINTED_ANSWER, hintedAnswer.trim().toUpperCase());
        editor.commit();
    }

    /**
     * Same null rule and normalization as setMiniHintedAnswer, but for the user's own answer key.
     */
    public static void setMiniUserAnswer(String origUserAnswer) {
        if (null == origUserAnswer) {
            return;
        }

        editor.putString(PREF_MINI_USER_ANSWER, origUserAnswer.trim().toUpperCase());
        editor.commit();
    }


    /**
     * Blanks all six answer slots and commits, then blanks all six hinted slots and commits again.
     */
    public static void clearUserAnswers() {
        for (int letterIdx = 0; letterIdx < NUM_USER_ANSWERS; letterIdx++) {
            editor.putString(PREF_USER_ANSWER_PREFIX + "_" + letterIdx, "");
        }
        editor.commit();

        for (int letterIdx = 0; letterIdx < NUM_USER_ANSWERS; letterIdx++) {
            editor.putString(PREF_HINTED_ANSWER_PREFIX + "_" + letterIdx, "");
        }
        editor.commit();
    }


    /**
     * letterIdx is not range-checked, and any int builds a key. Unwritten slots read as "".
     */
    public static String getUserAnswer(int letterIdx) {
        return settings.getString(PREF_USER_ANSWER_PREFIX + "_" + letterIdx, "").trim().toUpperCase();
    }

    public static String getHintedAnswer(int letterIdx) {
        return settings.getString(PREF_HINTED_ANSWER_PREFIX + "_" + letterIdx, "").trim().toUpperCase();
    }

    /**
     * A null letter is ignored. Otherwise the letter is stored trimmed and upper-cased under the
     * slot's own key.
     */
    public static void setHintedAnswer(int letterIdx, String letter) {
        if (null == letter) {
            return;
        }

        editor.putString(PREF_HINTED_ANSWER_PREFIX + "_" + letterIdx, letter.trim().toUpperCase());
        editor.commit();
    }

    public static void setUserAnswer(int letterIdx, final String letter) {
        if (null == letter) {
            return;
        }

        editor.putString(PREF_USER_ANSWER_PREFIX + "_" + letterIdx, letter.trim().toUpperCase());
        editor.commit();
    }


    /**
     * Because getUserAnswer trims, a slot holding only spaces counts as empty. It returns false at
     * the first non-empty slot.
     */
    public static boolean areAllUserAnswersEmpty() {
        for (int letterIdx = 0; letterIdx < NUM_USER_ANSWERS; letterIdx++) {
            if (getUserAnswer(letterIdx).length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts non-empty slots 0 to 5, so the result is between 0 and 6.
     */
    public static int getNumAnsweredComplete() {
        int result = 0;
        for (int letterIdx = 0; letterIdx < NUM_USER_ANSWERS; letterIdx++) {
            if (getUserAnswer(letterIdx).length() > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * Compares against getCurrentPuzzleIdx. When no active flag is set, the first unsolved puzzle
     * of the current book counts as the active one.
     */
    public static boolean getIsThisAnActivePuzzle(final int chapterIdx, final int puzzleIdxInChapter, final int book) {
        return (convertChapterPuzzleToSingleIndex(chapterIdx, puzzleIdxInChapter) == getCurrentPuzzleIdx() &&
                book == getCurrentBookIdx());
    }

    /**
     * Defaults to true when never stored.
     */
    public static boolean getAreSoundEffectsEnabled() {
        return settings.getBoolean(PREF_SOUND_EFFECTS, true);
    }

    public static void setSoundEffectsEnabled(boolean enabled) {
        editor.putBoolean(PREF_SOUND_EFFECTS, enabled);
        editor.commit();
    }

    public static int getNumCoins() {
        return settings.getInt(PREF_NUM_COINS, DEFAULT_NUM_COINS);
    }

    /**
     * apply updates the in-memory preference map at once, so the next getNumCoins sees the value,
     * and the disk write happens in the background. No range check is made here.
     */
    public static void setNumCoins(int numCoins) {
        editor.putInt(PREF_NUM_COINS, numCoins);
        editor.apply(); // background thread
    }


    /**
     * The result is clamped to zero, for example 10 coins minus 25 stores 0.
     */
    public static void decrNumCoins(int numCoins) {
        int oldValue = getNumCoins();
        int newValue = oldValue - numCoins;
        if (newValue < 0) {
            newValue = 0;
        }
        setNumCoins(newValue); // never below zero
    }

    /**
     * Reads the current count, adds the amount and stores the sum without clamping.
     */
    public static void incrNumCoins(int numCoins) {
        setNumCoins(getNumCoins() + numCoins);
    }

    public static int getNumTimesReviewQuestionAsked() {
        return settings.getInt(PREF_NUM_TIMES_RATING_Q_ASKED, 0);
    }

    /**
     * Reads the stored count, adds one and writes it back with apply.
     */
    public static void incrNumTimesReviewQuestionAsked() {
        int numTimes = getNumTimesReviewQuestionAsked();
        ++numTimes;
        editor.putInt(PREF_NUM_TIMES_RATING_Q_ASKED, numTimes);
        editor.apply();
    }

    /**
     * Resets the counter to 0 regardless of its current value.
     */
    public static void setNumTimesReviewQuestionAskedForDebugging() {
        editor.putInt(PREF_NUM_TIMES_RATING_Q_ASKED, 0);
        editor.apply();
    }


    /**
     * Returns 0 when never stored. initialize replaces that 0 on its first run.
     */
    public static long getTimeNextLobbyVideoAdAvailable() {
        return settings.getLong(PREF_TIME_NEXT_LOBBY_VIDEO_AD_AVAILABLE, 0);
    }

    /**
     * @param timeNextLobbyVideoAdAvailable The time in the future that the Lobby Video Ad will be available for the user, in system time milliseconds.
     */
    public static void setTimeNextLobbyVideoAdAvailable(long timeNextLobbyVideoAdAvailable) {
        editor.putLong(PREF_TIME_NEXT_LOBBY_VIDEO_AD_AVAILABLE, timeNextLobbyVideoAdAvailable);
        editor.apply(); // asynchronous processing
    }

    // we use this to determine if the user should get the burst of coins when their bank is empty
    public static boolean getHaveFirstTimeBankEmptyCoinsBeenAwarded() {
        return settings.getBoolean(PREF_FIRST_TIME_BANK_EMPTY_COINS_AWARDED, false);
    }

    /**
     * Stores the flag read by getHaveFirstTimeBankEmptyCoinsBeenAwarded.
     */
    public static void setPrefFirstTimeBankEmptyCoinsAwarded(boolean awarded) {
        editor.putBoolean(PREF_FIRST_TIME_BANK_EMPTY_COINS_AWARDED, awarded);
        editor.apply(); // asynchronous processing
    }

    // book 1 and unknown indices count as purchased; other books are not purchased by default
    public static boolean getIsBookPurchased(int book) {
        // The BOOK_1 case and any index outside 0..7 leave the switch and return true at the end.
        // The catch returns false.
        try {
            switch (book) {
                case BOOK_1: {
                    break;
                }
                case BOOK_2: {
                    return settings.getBoolean(PREF_BOOK_2_PURCHASED, false);
                }
                case BOOK_3: {
                    return settings.getBoolean(PREF_BOOK_3_PURCHASED, false);
                }
                case BOOK_4: {
                    return settings.getBoolean(PREF_BOOK_4_PURCHASED, false); // boolean
                }
                case BOOK_5: {
                    return settings.getBoolean(PREF_BOOK_5_PURCHASED, false);
                }
                case BOOK_6: {
                    return settings.getBoolean(PREF_BOOK_6_PURCHASED, false);
                }
                case BOOK_7: {
                    return settings.getBoolean(PREF_BOOK_7_PURCHASED, false);
                }
                case BOOK_8: {
                    return settings.getBoolean(PREF_BOOK_8_PURCHASED, false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * BOOK_1 and unknown indices store nothing, but apply still runs and writes any edits pending
     * on the shared editor.
     */
    public static void setBookPurchasedState(int book, boolean purchased) {
        switch (book) {
            case BOOK_1: {
                break;
            }
            case BOOK_2: {
                editor.putBoolean(PREF_BOOK_2_PURCHASED, purchased);
                break;
            }
            case BOOK_3: {
                editor.putBoolean(PREF_BOOK_3_PURCHASED, purchased);
                break;
            }
            case BOOK_4: {
                editor.putBoolean(PREF_BOOK_4_PURCHASED, purchased);
                break;
            }
            case BOOK_5: {
                editor.putBoolean(PREF_BOOK_5_PURCHASED, purchased);
                break;
            }
            case BOOK_6: {
                editor.putBoolean(PREF_BOOK_6_PURCHASED, purchased);
                break;
            }
            case BOOK_7: {
                editor.putBoolean(PREF_BOOK_7_PURCHASED, purchased);
                break;
            }
            case BOOK_8: {
                editor.putBoolean(PREF_BOOK_8_PURCHASED, purchased);
                break;
            }
        }

        editor.apply(); // asynchronous processing
    }


    public static void setPrefAdsRemoved(boolean adsRemoved) {
        editor.putBoolean(PREF_ADS_REMOVED, adsRemoved);
        editor.apply(); // asynchronous processing
    }

    /**
     * Returns true when either the ads-removed flag or the flag stored by
     * setPrefUserIsPlayPassUser is set.
     */
    public static boolean getUserHasRemovedAds() {
        return (settings.getBoolean(PREF_ADS_REMOVED, false) || getPrefUserIsPlayPassUser());
    }


    public static void setPrefUserIsPlayPassUser(boolean isPlayPassUser) {
        editor.putBoolean(PREF_USER_IS_PLAY_PASS_USER, isPlayPassUser);
        editor.apply(); // asynchronous processing
    }

    public static boolean getPrefUserIsPlayPassUser() {
        return settings.getBoolean(PREF_USER_IS_PLAY_PASS_USER, false);
    }


    /**
     * Book 1 gives 40 * 5 = 200 puzzles, each other book gives 10 * 5 = 50, and an invalid index
     * gives 0.
     */
    public static int getNumPuzzlesInBook(final int book) {
        if (!isValidBookIdx(book)) {
            return 0;
        }

        return NUM_CHAPTERS_IN_BOOK[book] * NUM_PUZZLES_PER_CHAPTER;
    }


    /**
     * Returns the stored raw index advanced by incrMiniIdxToBeShown, defaulting to 0.
     */
    public static int getRawIdxOfMiniPuzzleToShow() {
        return settings.getInt(PREF_MOST_RECENT_MINI_IDX_SHOWN, 0);
    }


    /**
     * Wraps to 0 once the last loaded puzzle is reached. With 30 puzzles loaded, max is 29, so 5
     * becomes 6 and 29 becomes 0. If one or no puzzles are loaded, max is 0 or less and the index
     * is always reset to 0.
     */
    public static void incrMiniIdxToBeShown() {
        int idx = getRawIdxOfMiniPuzzleToShow();
        final int max = MiniPuzzleManager.getTotalNumPuzzlesLoaded() - 1;
        idx = (idx < max) ? idx + 1 : 0; // start over
        AppUtils.log(TAG, "incrMiniIdxToBeShown: new raw mini puzzle idx: " + idx);
        editor.putInt(PREF_MOST_RECENT_MINI_IDX_SHOWN, idx); // raw idx
        editor.apply();
    }


    public static boolean getIsCurrentMiniPuzzleSolved() {
        // Defaults to true, so before the first switch sets it false the current mini reads as
        // solved.
        return settings.getBoolean(PREF_CURRENT_MINI_PUZZLE_SOLVED, true);
    }


    public static void setCurrentMiniPuzzleSolvedState(boolean isSolved) {
        // The flag is saved whatever its value, and only a true value goes on to update the
        // counters.
        editor.putBoolean(PREF_CURRENT_MINI_PUZZLE_SOLVED, isSolved);
        editor.apply(); // asynchronous processing

        if (!isSolved) {
            return; // nothing else to process
        }

        // set a puzzle-solved-> increment total solved
        incrNumMinisSolved();

        // update the stuff for the minis in a row achievements
        final long tsPreviousSolve = getTSPreviousMiniSolved();
        // the previous solve counts toward the streak if it falls within 48 hours before the next switch time
        final long tsCutoff = (getTSForNextMiniPuzzleShowing() - (2*TWENTY_FOUR_HOURS_IN_MILLIS));
        if (tsPreviousSolve > tsCutoff) {
            setNumMinisSolvedInARow(getNumMinisSolvedInARow() + 1);
        }
        else {
            setNumMinisSolvedInARow(1); // restart the sequence.
        }

        // Now set the ts for the calculation of the next minis in a row.
        setTSPreviousMiniSolved();
    }


    // passed as parameter is the system time
    public static void setTSToShowNextMiniPuzzle(long timestamp) {
        // Stores the time at which the mini should switch, read back by
        // getTSForNextMiniPuzzleShowing.
        editor.putLong(PREF_TIMESTAMP_TO_CHANGE_MINI, timestamp);
        editor.apply();
    }

    // gets system time when puzzle is to display
    public static long getTSForNextMiniPuzzleShowing() {
        // Returns 0 when never stored, which makes the streak cutoff negative.
        return settings.getLong(PREF_TIMESTAMP_TO_CHANGE_MINI, 0L);
    }


    // whether the user has looked at the current mini puzzle (so far)
    public static boolean getDidUserLookAtCurrentMiniPuzzle() {
        // Defaults to false. onDailyMiniPuzzleSwitchTimerExpired reads it to decide whether to
        // advance the mini index.
        return settings.getBoolean(PREF_USER_LAUNCHED_CURRENT_PUZZLE, false);
    }

    // sets whether the user has looked at the current mini puzzle
    public static void setDidUserLookAtCurrentMiniPuzzle(boolean didUserLookAtCurrentPuzzle) {
        // Cleared by onDailyMiniPuzzleSwitchTimerExpired after it has been read.
        editor.putBoolean(PREF_USER_LAUNCHED_CURRENT_PUZZLE, didUserLookAtCurrentPuzzle);
        editor.apply();
    }


    /**
     * The look flag is read before it is reset, so the index advances only if the current mini was
     * looked at. Then the solved flag is set to false, which skips the counter and streak updates.
     * Then the look flag and the saved mini answers are cleared, and the next switch time is
     * stored.
     */
    public static void onDailyMiniPuzzleSwitchTimerExpired() {
        AppUtils.log(TAG, "onDailyMiniPuzzleSwitchTimerExpired...");

        // First, determine whether to increment the idx based on whether the user has looked at this
        // particular mini puzzle during the time period.
        if (getDidUserLookAtCurrentMiniPuzzle()) {
            AppUtils.log(TAG, "onDailyMiniPuzzleSwitchTimerExpired: incr mini idx");
            incrMiniIdxToBeShown(); // this resets the idx to zero when appropriate
        }
        else {
            AppUtils.log(TAG, "onDailyMiniPuzzleSwitchTimerExpired: NOT INCREMENTING mini idx");
        }
        // Now reset the other vars.
        setCurrentMiniPuzzleSolvedState(false); // always set this to false
        setDidUserLookAtCurrentMiniPuzzle(false);

        // Now clear the user answers
        clearMiniUserAnswer();

        // Set the next ts for switch time.
        final long tsNextMiniPuzzleReady = generateNextDailyMiniReadyTimeStamp();
        setTSToShowNextMiniPuzzle(tsNextMiniPuzzleReady);

    }

    /**
     * Returns a value signifying the time in system time in milliseconds
     * to take the display of the mini from one puzzle to another.
     */
    private static long generateNextDailyMiniReadyTimeStamp() {
        // Sets today's date at 12:00:00.000 local time, adds one day and subtracts one minute,
        // giving 11:59 tomorrow. A call at 09:00 or at 15:00 both yield the next day's 11:59.
        // Calendar.add handles month and year rollover.
        Calendar c = new GregorianCalendar();
        c.setTimeZone(TimeZone.getDefault());
        c.set(Calendar.HOUR_OF_DAY, 12); // noon
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // add one day to get it for tomorrow noon
        c.add(Calendar.DATE, 1);
        // subtract one minute to get it for tomorrow at 11:59 AM.
        c.add(Calendar.MINUTE, -1);
        // return the system time in milliseconds
        return c.getTimeInMillis();
    }


    /**
     * An unknown book goes to the default branch. A chapter index out of range throws
     * ArrayIndexOutOfBoundsException, which the catch prints and swallows.
     */
    private static void setUnlockedChapterStateInBookInMemory(int book, int chapterIdx, boolean unlocked) {
        try {
            switch (book) {
                case BOOK_1: {
                    unlockedChaptersBook1[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_2: {
                    unlockedChaptersBook2[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_3: {
                    unlockedChaptersBook3[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_4: {
                    unlockedChaptersBook4[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_5: {
                    unlockedChaptersBook5[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_6: {
                    unlockedChaptersBook6[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_7: {
                    unlockedChaptersBook7[chapterIdx] = unlocked;
                    break;
                }
                case BOOK_8: {
                    unlockedChaptersBook8[chapterIdx] = unlocked;
                    break;
                }
                default: {
                    AppUtils.log(TAG, "setUnlockedChapterStateInBook: ERROR!!! No such books as " + book);
                    AppUtils.showToastMessage("No such book sucsib: " + book);
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sets puzzle status, trusting caller to always pass proper chapter/puzzle indicies
    private static void setPuzzleSolvedStateInMemory(int book, final int chapterIdx, final int
            puzzleIdxInChapter, final boolean solved) {
        // There is no catch here, so an out-of-range chapter or puzzle index throws to the caller.
        switch (book) {
            case BOOK_1: {
                solvedPuzzlesBook1[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_2: {
                solvedPuzzlesBook2[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_3: {
                solvedPuzzlesBook3[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_4: {
                solvedPuzzlesBook4[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_5: {
                solvedPuzzlesBook5[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_6: {
                solvedPuzzlesBook6[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_7: {
                solvedPuzzlesBook7[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            case BOOK_8: {
                solvedPuzzlesBook8[chapterIdx][puzzleIdxInChapter] = solved;
                break;
            }
            default: {
                AppUtils.log(TAG, "setPuzzleSolvedState: ERROR!!! No such books as " + book);
                AppUtils.showToastMessage("No such book spss: " + book);
                break;
            }
        }
    }

    // gets puzzle status, trusting caller to always pass proper chapter/puzzle indicies
    private static boolean getSolvedPuzzleStatus(int book, int chapterIdx, final int
            puzzleIdxInChapter) {
        // Reads only the in-memory arrays. An unknown book goes to the default branch and falls
        // through to return false.
        switch (book) {
            case BOOK_1: {
                return solvedPuzzlesBook1[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_2: {
                return solvedPuzzlesBook2[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_3: {
                return solvedPuzzlesBook3[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_4: {
                return solvedPuzzlesBook4[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_5: {
                return solvedPuzzlesBook5[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_6: {
                return solvedPuzzlesBook6[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_7: {
                return solvedPuzzlesBook7[chapterIdx][puzzleIdxInChapter];
            }
            case BOOK_8: {
                return solvedPuzzlesBook8[chapterIdx][puzzleIdxInChapter];
            }
            default: {
                AppUtils.log(TAG, "getSolvedPuzzleStatus: ERROR!!! No such books as " + book);
                AppUtils.showToastMessage("No such book gsps: " + book);
            }
        }
        return false;
    }


    /**
     * Each achievement id has its own key, for example ACHIEVEMENT_7.
     */
    public static int getAchievementState(int achievementId) {
        return settings.getInt(PREF_ACHIEVEMENT_STATE_PREFIX + achievementId, ACHIEVEMENT_NOT_DONE);
    }


    public static void setAchievementState(int achievementId, int state) {
        editor.putInt(PREF_ACHIEVEMENT_STATE_PREFIX + achievementId, state);
        editor.apply();
    }


    public static int getNumMinisSolved() {
        return settings.getInt(PREF_NUM_MINIS_SOLVED, 0);
    }

    /**
     * Reads the stored total, adds one and writes it back with apply.
     */
    public static void incrNumMinisSolved() {
        int num = getNumMinisSolved();
        ++num;
        editor.putInt(PREF_NUM_MINIS_SOLVED, num);
        editor.apply();
    }

    public static int getNumMinisSolvedInARow() {
        return settings.getInt(PREF_NUM_MINIS_IN_A_ROW_SOLVED, 0);
    }

    public static long getTSPreviousMiniSolved() {
        return settings.getLong(PREF_TS_PREVIOUS_MINI_SOLVED, 0);
    }

    /**
     * Stores the current system time. The overload below stores a time the caller chooses.
     */
    public static void setTSPreviousMiniSolved() {
        editor.putLong(PREF_TS_PREVIOUS_MINI_SOLVED, System.currentTimeMillis());
        editor.apply();
    }

    public static void setTSPreviousMiniSolved(long timestamp) {
        editor.putLong(PREF_TS_PREVIOUS_MINI_SOLVED, timestamp);
        editor.apply();
    }

    public static void setNumMinisSolvedInARow(int num) {
        editor.putInt(PREF_NUM_MINIS_IN_A_ROW_SOLVED, num);
        editor.apply();
    }


    /**
     * The earned and reported levels are kept under separate prefixes, both defaulting to 0, so
     * each can be advanced by any increment without changing the other.
     */
    public static void incrIncrementalAchievementLevelEarned(int achievementIdx, int increment) {
        int level = getIncrementAchievementLevelEarned(achievementIdx);
        level += increment;
        editor.putInt(PREF_ACHIEVEMENT_INCREMENTAL_EARNED_PREFIX + achievementIdx, level);
        editor.apply();
    }

    public static void incrIncrementalAchievementLevelReported(int achievementIdx, int increment) {
        int level = getIncrementAchievementLevelReported(achievementIdx);
        level += increment;
        editor.putInt(PREF_ACHIEVEMENT_INCREMENTAL_REPORTED_PREFIX + achievementIdx, level);
        editor.apply();
    }

    public static int getIncrementAchievementLevelEarned(int achievementIdx) {
        return settings.getInt(PREF_ACHIEVEMENT_INCREMENTAL_EARNED_PREFIX + achievementIdx, 0);
    }

    public static int getIncrementAchievementLevelReported(int achievementIdx) {
        return settings.getInt(PREF_ACHIEVEMENT_INCREMENTAL_REPORTED_PREFIX + achievementIdx, 0);
    }

    /**
     * Targets single index 1 * 5 + 4 = 9 in book 1, key "puzzle_9". setPuzzleToGivenState also
     * stores false and recomputes unlocks, which can re-lock chapters.
     */
    public static void resetPuzzleForTesting() {
        // marks the last puzzle of chapter 2 in book 1 as unsolved
        setPuzzleSolvedStateInMemory(BOOK_1, 1, 4, false);
        setPuzzleToGivenState(AppRMS.convertChapterPuzzleToSingleIndex(1, 4), BOOK_1, false);
    }

    /**
     * Accepts 0 to 7, the indices of NUM_CHAPTERS_IN_BOOK.
     */
    public static boolean isValidBookIdx(final int bookIdx) {
        return (bookIdx >= 0 && bookIdx < NUM_BOOKS);
    }

    public static boolean getIsPrivacyFormButtonRequired() {
        return settings.getBoolean(PREF_IS_PRIVACY_FORM_BUTTON_REQUIRED, false);
    }

    public static void setPrefIsPrivacyFormButtonRequiredFlag(boolean required) {
        editor.putBoolean(PREF_IS_PRIVACY_FORM_BUTTON_REQUIRED, required);
        editor.apply();
    }

    public static void setCanRequestAds(boolean canRequestAds) {
        editor.putBoolean(PREF_CAN_REQUEST_ADS, canRequestAds);
        editor.apply();
    }

    public static boolean getCanRequestAds() {
        // Defaults to true when never stored.
        return settings.getBoolean(PREF_CAN_REQUEST_ADS, true);
    }


    /**
     * Reverses getChapterIdx and getPuzzleIdxWithinChapter, for example (2, 3) gives 13. Neither
     * argument is bounds-checked.
     */
    public static int convertChapterPuzzleToSingleIndex(int chapterIdx, int puzzleIdxInChapter) {
        return (chapterIdx * NUM_PUZZLES_PER_CHAPTER) + puzzleIdxInChapter;
    }
}
