/*
 * Moves the app between screens. showScreen writes the requested SCREEN to
 * mainActivity.appFragment.currentScreen, then either swaps a fragment into the single container
 * view or shows one of the dialog objects built in the constructor. onBackPressed reads that same
 * currentScreen to pass the back key to whichever fragment or overlay is current, and it finds
 * fragments through the tags defined here. The rating flow links two dialogs: the answer to the
 * first decides which version of the second is built before it is shown. Exceptions on these paths
 * are printed and swallowed, not rethrown.
 */
package com.obmevia.stringofwords;

import androidx.fragment.app.FragmentManager;

public class ScreenManager {

    public final static String TAG = "ScreenManager";

    /**
     * These tags are given to replace() in showScreen and looked up again by the getFragment
     * methods, so each pair must use the same constant.
     */
    public final static String FRAGMENT_ID_GAME = "fid_game";
    public final static String FRAGMENT_ID_LOBBY = "fid_lobby";
    public final static String FRAGMENT_ID_PICK_PACK = "fid_pick_pack";
    public final static String FRAGMENT_ID_PICK_PUZZLE = "fid_pick_puzzle";
    public final static String FRAGMENT_ID_MINI = "fid_mini";



    /**
     * Static, so each new ScreenManager overwrites it; the listeners read it only when they fire,
     * so they use whichever activity was set last.
     */
    protected static MainActivity mainActivity;

    public enum SCREEN {
        SPLASH, LOBBY, PICK_PACK, PICK_PUZZLE, GAME,
        LOBBY_SETTINGS, PUZZLE_COMPLETE, CHAPTER_COMPLETE,
        ASK_RATING, ASK_RATING_RESULTS, HELP, STORE, GAME_MINI, MINI_COMPLETE
    }

    /**
     * dialogWorthyResults is left null here and is only assigned when the first rating question is
     * answered.
     */
    public ScreenManager(MainActivity _mainActivity) {
        mainActivity = _mainActivity;
        screenMiniComplete = new ScreenMiniComplete(_mainActivity);
        dialogLobbySettings = new DialogLobbySettings(mainActivity);
        dialogStore = new DialogStore(mainActivity);
        screenPuzzleComplete = new ScreenPuzzleComplete(mainActivity);

        dialogAreWeWorthy = new DialogOKCancel(mainActivity,
                mainActivity.getString(R.string.ARE_WE_WORTHY_TITLE),
                mainActivity.getString(R.string.ARE_WE_WORTHY_MSG),
                DialogOKCancel.DIALOG_TYPE.YES_NO);
        dialogAreWeWorthy.setOkListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {
                try {
                    // The results dialog is rebuilt on each answer so that its text and buttons
                    // match yes or no, and it must be assigned before showScreen reads
                    // dialogWorthyResults at ASK_RATING_RESULTS.
                    setupRatingResultsDialogSinceWeAreWorthy();
                    showScreen(SCREEN.ASK_RATING_RESULTS);
                    mainActivity.appTracker.reportWorthy(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogAreWeWorthy.setCancelListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {
                try {
                    setupRatingResultsDialogSinceWeSuck();
                    showScreen(SCREEN.ASK_RATING_RESULTS);
                    mainActivity.appTracker.reportWorthy(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogHelp = new DialogHelp(mainActivity);
    }

    /**
     * Builds the follow-up for a positive answer: OK moves to the lobby, calls
     * AppUtils.launchPlayStore and reports true.
     */
    private void setupRatingResultsDialogSinceWeAreWorthy() {
        dialogWorthyResults = new DialogOKCancel(mainActivity,
                mainActivity.getString(R.string.GREAT),
                mainActivity.getString(R.string.GLAD_YOU_ENJOY_IT),
                DialogOKCancel.DIALOG_TYPE.SURE_NO);
        dialogWorthyResults.setOkListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {
                try {
                    mainActivity.screenManager.showScreen(SCREEN.LOBBY);
                    AppUtils.launchPlayStore();
                    mainActivity.appTracker.reportReviewQuestionAnswer(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogWorthyResults.setCancelListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {
                // Declining only returns to the lobby, and nothing is reported to appTracker.
                mainActivity.screenManager.showScreen(SCREEN.LOBBY);
            }
        });
    }

    /**
     * Builds the follow-up for a negative answer: OK moves to the lobby, calls
     * AppUtils.launchEMAIL and reports false, while cancel only returns to the lobby.
     */
    private void setupRatingResultsDialogSinceWeSuck() {
        dialogWorthyResults = new DialogOKCancel(mainActivity,
                mainActivity.getString(R.string.SORRY_TO_HEAR_THAT),
                mainActivity.getString(R.string.PLEASE_LET_US_KNOW),
                DialogOKCancel.DIALOG_TYPE.FEEDBACK_NO);
        dialogWorthyResults.setOkListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {
                try {
                    mainActivity.screenManager.showScreen(SCREEN.LOBBY);
                    AppUtils.launchEMAIL();
                    mainActivity.appTracker.reportReviewQuestionAnswer(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogWorthyResults.setCancelListener(new DialogOKCancelListener() {
            @Override
            public void onDismisListener() {
                mainActivity.screenManager.showScreen(SCREEN.LOBBY);
            }
        });
    }

    /**
     * The GAME transaction passes null arguments, so these appFragment fields are the only values
     * this method hands to the next game, and they are set before the switch.
     */
    public void showScreenGame(boolean resumingGame, int masterPuzzleIdx, int bookIdx) {
        mainActivity.appFragment.nextGameResumingGame = resumingGame;
        mainActivity.appFragment.nextGameMasterPuzzleIdxInBook = masterPuzzleIdx;
        mainActivity.appFragment.nextGameBookIdx = bookIdx;
        showScreen(SCREEN.GAME);
    }

    public void showScreen(SCREEN screen) {
        try {
            AppUtils.log(TAG, "showScreen " + screen.name());
            // This check must run before currentScreen is overwritten at 128. It fires for any
            // target other than LOBBY, so opening LOBBY_SETTINGS from the lobby also stops the
            // timers, even though the lobby fragment stays in place.
            if (SCREEN.LOBBY == mainActivity.appFragment.currentScreen && SCREEN.LOBBY != screen) {
                getFragmentLobby().stopCountdownTimers();
            }
            SCREEN prevScreen = mainActivity.appFragment.currentScreen;
            // currentScreen is updated for dialog screens too, so while a dialog such as HELP is
            // current, onBackPressed finds no matching case and does nothing.
            mainActivity.appFragment.currentScreen = screen;
            FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
            switch (mainActivity.appFragment.currentScreen) {
                // Splash is not added to the back stack, so popping the stack never returns to it,
                // and it gets no tag because nothing looks it up.
                case SPLASH:
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerView, FragmentSplash.class, null)
                            .setReorderingAllowed(true)
                            .commit();
                    break;
                case LOBBY:
                    // previousScreen is recorded only when entering the lobby; going from GAME to
                    // LOBBY stores GAME, while moves between other screens leave it unchanged.
                    mainActivity.appFragment.previousScreen = prevScreen;
                    // Each fragment screen replaces whatever is in the container and pushes an
                    // unnamed back-stack entry, so the transaction can be reversed by popping.
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerView, FragmentLobby.class, null, FRAGMENT_ID_LOBBY)
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .commit();
                    break;
                case PICK_PACK:
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerView, FragmentPickPack.class, null, FRAGMENT_ID_PICK_PACK)
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .commit();
                    break;
                case PICK_PUZZLE:
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerView, FragmentPickPuzzle.class, null, FRAGMENT_ID_PICK_PUZZLE)
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .commit();
                    break;
                case GAME:
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerView, FragmentGame.class, null, FRAGMENT_ID_GAME)
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .commit();
                    break;
                case GAME_MINI:
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainerView, FragmentGameMini.class, null, FRAGMENT_ID_MINI)
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .commit();
                    break;
                case LOBBY_SETTINGS:
                    // The dialog cases below leave the fragment container alone, so the fragment
                    // that was showing stays underneath.
                    dialogLobbySettings.showScreen();
                    break;
                case STORE:
                    dialogStore.showScreen();
                    break;
                case PUZZLE_COMPLETE:
                    // One object serves both completion screens, so its mode must be set before
                    // each showScreen call.
                    screenPuzzleComplete.setMode(ScreenPuzzleComplete.MODE.PUZZLE_COMPLETE);
                    screenPuzzleComplete.showScreen();
                    break;
                case CHAPTER_COMPLETE:
                    screenPuzzleComplete.setMode(ScreenPuzzleComplete.MODE.CHAPTER_COMPLETE);
                    screenPuzzleComplete.showScreen();
                    break;
                case MINI_COMPLETE:
                    screenMiniComplete.showScreen();
                    break;
                case ASK_RATING:
                    dialogAreWeWorthy.showScreen();
                    break;
                case ASK_RATING_RESULTS:
                    // This reads the dialog assigned by one of the two listeners in the
                    // constructor. If ASK_RATING_RESULTS is requested before any answer, the field
                    // is still null and the resulting exception is printed at 201.
                    dialogWorthyResults.showScreen();
                    break;
                case HELP:
                    dialogHelp.showScreen();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------
    // Screens / Dialogs
    // -------------------------------------

    public DialogLobbySettings dialogLobbySettings;
    public DialogStore dialogStore;
    public ScreenPuzzleComplete screenPuzzleComplete;
    public DialogHelp dialogHelp;
    /**
     * All of these except dialogWorthyResults are created once in the constructor;
     * dialogWorthyResults is replaced on each rating answer.
     */
    public DialogOKCancel dialogAreWeWorthy;
    public DialogOKCancel dialogWorthyResults;
    public ScreenMiniComplete screenMiniComplete;


    /**
     * Screens without a case here, such as SPLASH, HELP, STORE, LOBBY_SETTINGS and both rating
     * screens, ignore the back key in this method.
     */
    public void onBackPressed() {
        try {
            switch (mainActivity.appFragment.currentScreen) {
                case LOBBY:
                    getFragmentLobby().onBackPressed();
                    break;
                case PICK_PACK:
                    getFragmentPickPack().onBackPressed();
                    break;
                case PICK_PUZZLE:
                    getFragmentPickPuzzle().onBackPressed();
                    break;
                case GAME:
                    getFragmentGame().onBackPressed();
                    break;
                case GAME_MINI:
                    getFragmentGameMini().onBackPressed();
                    break;
                case PUZZLE_COMPLETE:
                    screenPuzzleComplete.onBackPressed();
                    break;
                case CHAPTER_COMPLETE:
                    screenPuzzleComplete.onBackPressed();
                    break;
                case MINI_COMPLETE:
                    screenMiniComplete.onBackPressed();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * findFragmentByTag returns null when no fragment with this tag is in the manager, for example
     * before the first GAME transaction. Callers that use the result directly then throw a
     * NullPointerException, which their try blocks catch.
     */
    public FragmentGame getFragmentGame() {
        return (FragmentGame)
                mainActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ID_GAME);
    }

    /**
     * Used at 125 to stop the timers while the lobby is still current; it can return null if a
     * transaction tagged lobby has not been committed yet.
     */
    public FragmentLobby getFragmentLobby() {
        return (FragmentLobby)
                mainActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ID_LOBBY);
    }

    /**
     * Looked up only from onBackPressed while PICK_PACK is current.
     */
    public FragmentPickPack getFragmentPickPack() {
        return (FragmentPickPack)
                mainActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ID_PICK_PACK);
    }

    public FragmentPickPuzzle getFragmentPickPuzzle() {
        return (FragmentPickPuzzle)
                mainActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ID_PICK_PUZZLE);
    }

    /**
     * The mini game has its own tag, so this lookup never returns the fragment created for GAME.
     */
    public FragmentGameMini getFragmentGameMini() {
        return (FragmentGameMini)
                mainActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_ID_MINI);
    }

}
