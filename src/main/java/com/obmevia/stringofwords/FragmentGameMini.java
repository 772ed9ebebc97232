/*
 * Runs the daily mini puzzle screen. Once the view exists it builds back, help and hint buttons
 * and an on-screen QWERTY keyboard over the inflated layout, then starts a fresh puzzle through
 * the MiniPuzzleDisplayManager. Key taps and hints are passed to that manager, gated by one shared
 * timestamp that ignores input until the current reveal or coin animation has had time to finish.
 * Hints cost coins taken from AppRMS, and the coin TextView counts from the old bank value to the
 * new one. showAdsAndEndGameScreen waits, tries an interstitial, and otherwise moves straight to
 * the completion screen.
 */
package com.obmevia.stringofwords;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragmentGameMini extends Fragment  {

    /**
     * Price of one revealed letter. The hint click checks the stored bank against it before
     * calling doHint, which subtracts exactly this amount.
     */
    private static final int NUM_COINS_FOR_HINT = 20 ;

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final static String TAG = "FragmentGameMini";

    /**
     * Length of the coin counter animation; doHint also uses it as the first input lockout window.
     */
    private static final long MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE = 1000;

    private String mParam1;
    private String mParam2;

    private MiniPuzzleDisplayManager miniPuzzleDisplayManager ;
    private View viewForThisFragment ;
    private CustomButton buttonBack;
    private CustomButton buttonHelp ;
    private CustomButton buttonHint ;

    private TextView coinDisplayTV ;
    /**
     * Epoch milliseconds before which taps are ignored. At zero, input is accepted at once because
     * the current time is always greater.
     */
    private long timeNextInputAllowed = 0 ;
    /**
     * Last coin count this screen knows, used as the start value of the counter animation in
     * doHint and awardCoins.
     */
    private int numCoins ;

    public FragmentGameMini() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentGameMini.
     */
    public static FragmentGameMini newInstance(String param1, String param2) {
        FragmentGameMini fragment = new FragmentGameMini();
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
        return inflater.inflate(R.layout.fragment_game_mini, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Stored first because setHandlers, createTypewriterKeys and createCoinDisplay all find
        // their child views through this field.
        this.viewForThisFragment = view ;

        RelativeLayout layer = view.findViewById(R.id.starsRL);
        miniPuzzleDisplayManager =  new MiniPuzzleDisplayManager(ScreenManager.mainActivity, layer) ;

        setHandlers();
        createTypewriterKeys();
        createCoinDisplay();

        // startNewPuzzle needs the manager created above; the puzzle is marked as seen only after
        // it has started.
        startNewPuzzle();
        AppRMS.setDidUserLookAtCurrentMiniPuzzle(true);
    }

    public void startNewPuzzle() {
        // Order matters: load a new puzzle, blank every tile to a placeholder, then play the
        // opening animation over the blanks.
        miniPuzzleDisplayManager.startBrandNewPuzzle();
        miniPuzzleDisplayManager.setEachTileToPlaceholder();
        miniPuzzleDisplayManager.startPuzzleWithAnimation();
        ScreenManager.mainActivity.appTracker.reportDailyMiniLaunch();
    }

    private void createCoinDisplay() {
        try {
            coinDisplayTV =  viewForThisFragment.findViewById(R.id.coin_display_tv);
            coinDisplayTV.setTypeface(AppG.tfUI);
            setValueCoinDisplay(AppRMS.getNumCoins());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the cached count and the text at once, with no animation; any exception is printed and
     * swallowed.
     */
    private void setValueCoinDisplay(int numCoins) {
        try {
            this.numCoins = numCoins ;
            coinDisplayTV.setText("" + numCoins);
            coinDisplayTV.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHandlers() {
        try {
            RelativeLayout rlKeys = viewForThisFragment.findViewById(R.id.keyboardRL);
            // Back button
            buttonBack = new CustomButton(ScreenManager.mainActivity, "", CustomButton.BUTTON_TYPE.UI, CustomButton.BUTTON_LABEL_TYPE.BACK);
            buttonBack.setCustomButtonClickListener(new CustomButtonClickListener() {
                @Override
                public void onClick() {
                    onBackPressed();
                }
            });
            // Each coordinate is half the button size plus the margin, keeping the button that
            // margin clear of the top-left corner.
            buttonBack.addToLayer(rlKeys, (AppG.buttonUIW >> 1) + AppG.buttonBackMargin, (AppG.buttonUIH >> 1) + AppG.buttonBackMargin);

            //region Help button
            buttonHelp = new CustomButton(ScreenManager.mainActivity, "??", CustomButton.BUTTON_TYPE.UI, CustomButton.BUTTON_LABEL_TYPE.TEXT);
            buttonHelp.setCustomButtonClickListener(new CustomButtonClickListener() {
                @Override
                public void onClick() {
                    onHelpClicked();
                }
            });
            // Mirrors the back button's x on the right edge: screen width minus the margin minus
            // half a button width.
            int xHelp = AppG.screenWidth - AppG.buttonBackMargin - (AppG.buttonUIW >> 1);
            buttonHelp.addToLayer(rlKeys, xHelp, (AppG.buttonUIH >> 1) + AppG.buttonBackMargin);
            //endregion

            //region Hint button
            buttonHint = new CustomButton(ScreenManager.mainActivity, AppUtils.getString(R.string.hint_button), CustomButton.BUTTON_TYPE.HINT, CustomButton.BUTTON_LABEL_TYPE.TEXT);
            buttonHint.setCustomButtonClickListener(new CustomButtonClickListener() {
                @Override
                public void onClick() {
                    AppUtils.log(TAG, "custom click listener clicked!buttonHint");
                    AppSound.play(AppSound.sButtonUI);
                    // The click sound plays before this check, so a tap blocked by the lockout is
                    // still heard.
                    if (!isOKToAcceptUserInput()) { return; }
                    // Reads the persisted bank from AppRMS, not the numCoins field, which may lag
                    // behind while a counter animation runs.
                    if (AppRMS.getNumCoins() >= NUM_COINS_FOR_HINT) {
                        doHint();
                    } else {
                        showWarningNotEnoughCoinsForHint();
                    }
                }
            });
            buttonHint.addToLayer(rlKeys, AppG.screenMidpointX, AppG.hintButtonCenterY);
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHelpClicked() {
        try {
            AppUtils.log(TAG, "HELP clicked");
            DialogOK dlgHelpOK = new DialogOK(null);
            dlgHelpOK.showScreen(ScreenManager.mainActivity.getResources().getString(R.string.DAILY_PUZZLE_HELP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTypewriterKeys() {
        char[] row1 = new char[]{'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
        // Ten keys and nine gaps, minus one more gap, so w = 10*keyW + 8*gap; with keyW 100 and
        // gap 10 that is 1080, and xStart sits 540 left of the midpoint.
        int w = (AppG.keyW * 10) + (AppG.gapBetweenTypewriterKeys * 9) - AppG.gapBetweenTypewriterKeys;
        int xStart = AppG.screenMidpointX - (w >> 1);
        // Places row 1 one key height plus one gap above row 2, which works out to yRow2 =
        // centerYKeyboard - keyH/2.
        int yRow1 = AppG.centerYKeyboard - (AppG.keyH >> 1) - AppG.gapBetweenTypewriterKeys - AppG.keyH;
        RelativeLayout containerRL = viewForThisFragment.findViewById(R.id.keyboardRL);
        // One hidden virtual key is created, added to the container before the real keys, and
        // passed to every key built below.
        TypewriterKeyVirtual virtualKey = new TypewriterKeyVirtual(ScreenManager.mainActivity, 'a');
        virtualKey.setVisibility(View.GONE);
        virtualKey.addToLayer(containerRL, 0, 0);
        int x = xStart;
        for (int i = 0; i < row1.length; i++) {
            addTypewriterKey(row1[i], x, yRow1, 0, virtualKey);
            x = x + AppG.keyW + AppG.gapBetweenTypewriterKeys;
        }
        // Each lower row is shifted right by half a key
        char[] row2 = new char[]{'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
        // Equals xStart + keyW/2 + gap/2; with keyW 100 and gap 10 the second row starts 55 to the
        // right, and the third row shifts another 55.
        int xStart2 = xStart + AppG.keyW + (AppG.gapBetweenTypewriterKeys >> 1) - (AppG.keyW >> 1);
        int yRow2 = yRow1 + AppG.keyH + AppG.gapBetweenTypewriterKeys;
        x = xStart2;
        for (int i = 0; i < row2.length; i++) {
            addTypewriterKey(row2[i], x, yRow2, 1, virtualKey);
            x = x + AppG.keyW + AppG.gapBetweenTypewriterKeys;
        }
        char[] row3 = new char[]{'z', 'x', 'c', 'v', 'b', 'n', 'm', '-'};
        int xStart3 = xStart2 + AppG.keyW + (AppG.gapBetweenTypewriterKeys >> 1) - (AppG.keyW >> 1);
        int yRow3 = yRow2 + AppG.keyH + AppG.gapBetweenTypewriterKeys;
        x = xStart3;
        for (int i = 0; i < row3.length; i++) {
            addTypewriterKey(row3[i], x, yRow3, 2, virtualKey);
            x = x + AppG.keyW + AppG.gapBetweenTypewriterKeys;
        }
    }

    /**
     * Builds one key, adds it to keyboardRL at (x, y) and returns it. Taps are dropped during the
     * lockout; otherwise the typed character goes to the manager in upper case. The listener
     * captures c, so each key sends its own character.
     */
    private TypewriterKey addTypewriterKey(char c, int x, int y, int iRow, TypewriterKeyVirtual virtualKey) {
        TypewriterKey key = new TypewriterKey(ScreenManager.mainActivity, c, iRow, virtualKey);
        key.setCustomButtonClickListener(new CustomButtonClickListener() {
            @Override
            public void onClick() {
                AppUtils.log(TAG, "YOU TYPED A KEY: " + c);
                if (!isOKToAcceptUserInput()) { return; }
                miniPuzzleDisplayManager.showAnimatedLetter(Character.toUpperCase(c));
            }
        });
        // Only the key whose character equals TypewriterKey.DELETE_CHAR gets a long-press action,
        // and that action clears the whole answer row.
        if(TypewriterKey.DELETE_CHAR == c){
            key.setLongPressListener(new CustomButtonClickListener() {
                @Override
                public void onClick() {
                    AppUtils.log(TAG, "Long press on delete key detected");
                    if (!isOKToAcceptUserInput()) { return; }
                    miniPuzzleDisplayManager.deleteEntireAnswerRow(false) ;
                }
            });
        }

        RelativeLayout containerRL = viewForThisFragment.findViewById(R.id.keyboardRL);
        key.addToLayer(containerRL, x, y);

        return key;
    }

    public void onPuzzleLoaded() {

    }

    public void onBackPressed() {
        try {
            // The manager is created in onViewCreated, so it is null if back is pressed before the
            // view exists.
            if(miniPuzzleDisplayManager != null){
                miniPuzzleDisplayManager.dismiss();
            }

            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
            AppSound.stopPlayingAllSounds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWarningNotEnoughCoinsForHint() {
        // The flag is set before the dialog is shown, so the free-coin dialog appears only once;
        // on every later shortfall only a toast appears.
        boolean isFirstTimeBankEmptyCoinsAwarded = AppRMS.getHaveFirstTimeBankEmptyCoinsBeenAwarded() ;
        if(isFirstTimeBankEmptyCoinsAwarded){
            AppUtils.showToastMessage(ScreenManager.mainActivity.getResources().getString(R.string.HINT_WARNING_MSG));
        } else {
            AppRMS.setPrefFirstTimeBankEmptyCoinsAwarded(true);
            ScreenManager.mainActivity.appTracker.reportBankEmptyHintMessageShown();
            new DialogOK(
                    new DialogOKCancelListener() {
                        @Override
                        public void onDismisListener() {
                            // Coins are awarded only when the dialog is dismissed, not when it
                            // opens.
                            awardCoins(FragmentGame.NUM_COINS_AWARDED_ON_BANK_EMPTY_MESSAGE);
                        }
                    }
            ).showScreen(AppUtils.getString(R.string.FIRST_TIME_OUT_OF_COINS));
            ScreenManager.mainActivity.appTracker.reportBankEmptyHintMessageShown();
        }
    }

    /**
     * Reads the bank before adding to it so the counter runs from the old value to the new. For
     * example, with 5 in the bank and an award of 50, it counts from 5 to 55 over 1000 ms.
     */
    public void awardCoins(int numCoins) {
        try {
            this.numCoins = AppRMS.getNumCoins() ;
            AppRMS.incrNumCoins(numCoins) ;
            animateCoinCountDisplayValue(this.numCoins, AppRMS.getNumCoins(), MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doHint() {
        // Locks input while the coins are deducted. With 35 in the bank the counter runs from 35
        // to 15.
        timeNextInputAllowed = System.currentTimeMillis() + MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE ;
        numCoins = AppRMS.getNumCoins();
        AppRMS.decrNumCoins(NUM_COINS_FOR_HINT);
        animateCoinCountDisplayValue(numCoins, AppRMS.getNumCoins(), MILLIS_TO_CHANGE_COIN_DISPLAY_VALUE);
        long animDuration = miniPuzzleDisplayManager.revealNextLetterOfAnswer();
        // Replaces the counter lockout with the reveal animation's own duration, counted from now,
        // which can be shorter or longer than the counter's.
        timeNextInputAllowed = System.currentTimeMillis() + animDuration ;
    }

    /**
     * Builds an integer ValueAnimator with its default interpolator. Each frame writes the current
     * value into the coin TextView if that view exists. The numCoins field is left unchanged.
     */
    public void animateCoinCountDisplayValue(int from, int to, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if(coinDisplayTV != null) {
                        coinDisplayTV.setText(animation.getAnimatedValue().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        valueAnimator.start();
    }

    public boolean isOKToAcceptUserInput() {
        // Strictly greater than, so a tap in the exact millisecond the lockout ends is still
        // rejected.
        return (System.currentTimeMillis() > timeNextInputAllowed) ;
    }

    private static final long DELAY_BEFORE_SHOWING_AD = 2000L ;

    /**
     * After a 2 s delay on the main looper, asks the main activity to show an interstitial with
     * both values. If it reports that no ad is on display, the end screen is shown here; otherwise
     * this method does nothing further.
     */
    public void showAdsAndEndGameScreen(final int numCoinsInBankBeforeRewardGiven, final int numCoinsRewardedForSolvingMiniPuzzle) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            boolean adOnDisplay = ScreenManager.mainActivity.displayInterstitialAfterMini(numCoinsInBankBeforeRewardGiven, numCoinsRewardedForSolvingMiniPuzzle) ;
                            if(!adOnDisplay){
                                displayEndLevelScreen(numCoinsInBankBeforeRewardGiven, numCoinsRewardedForSolvingMiniPuzzle) ;
                            }
                        }
                    },
                    DELAY_BEFORE_SHOWING_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayEndLevelScreen(int bankb4Reward, int reward) {
        AppUtils.log(TAG, "displayEndLevelScreen: bankb4Reward: " + bankb4Reward + ", reward: " + reward);
        // The completion screen gets the puzzle on display, the bank before the reward and the
        // reward before the switch to it.
        ScreenManager.mainActivity.screenManager.screenMiniComplete.setMiniPuzzle(miniPuzzleDisplayManager.getMiniPuzzleOnDisplay(), bankb4Reward, reward);
        ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.MINI_COMPLETE);
    }
}
