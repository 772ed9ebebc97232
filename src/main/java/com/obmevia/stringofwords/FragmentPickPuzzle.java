/*
 * Shows the five puzzles of one chapter of a book as buttons labelled with each puzzle's start and
 * end words, marked as solved, open or locked. onViewCreated reads the chapter and book indices
 * from the shared main activity. setChapterIdx then loads the solved flags from AppRMS and works
 * out which unsolved puzzle may be played. initializeButton reads both of those results, so it has
 * to run after setChapterIdx. A click on a solved or open puzzle opens the game screen, a click on
 * a locked one plays an error sound, and the back button returns to the pick pack screen.
 */
package com.obmevia.stringofwords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

public class FragmentPickPuzzle extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View viewForThisFragment;

    private CustomButton buttonBack;

    private int chapterIdx;
    private int bookIdx;

    /**
     * Holds the number of solved puzzles, clamped to the last index, so with two puzzles solved it
     * is 2 and the third button is the open one.
     */
    private int idxOfCurrentPuzzle;

    /**
     * One flag per puzzle button; its length of five sets both the loading loop and the clamp in
     * setChapterIdx.
     */
    private boolean[] solvedState = new boolean[] { false, false, false, false, false };

    public FragmentPickPuzzle()
    {
    }

    public static FragmentPickPuzzle newInstance(String param1, String param2)
    {
        FragmentPickPuzzle fragment = new FragmentPickPuzzle();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_pick_puzzle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        viewForThisFragment = view;

        // Must come before the initializeButton calls, since they read solvedState,
        // idxOfCurrentPuzzle, chapterIdx and bookIdx set here.
        setChapterIdx(ScreenManager.mainActivity.appFragment.fragmentPickPuzzleChapterIdx,
                      ScreenManager.mainActivity.appFragment.nextGameBookIdx);


        // set chapter number title
        ImageView tensDigitIV = viewForThisFragment.findViewById(R.id.chapterDigitTensPlace);
        ImageView onesDigitIV = viewForThisFragment.findViewById(R.id.chapterDigitOnesPlace);
        // chapterIdx is zero-based and the shown number is chapterIdx+1, so indices 0 to 8 need
        // only the ones digit (1 to 9) and the tens image is removed from the layout.
        if ( chapterIdx < 9 )
        {
            tensDigitIV.setVisibility(View.GONE);

            onesDigitIV.setImageResource( getResourcesIDForDigit(chapterIdx+1) );
        }
        else // chapter 'ten', 'eleven', 'twelve' etc.
        {
            // Splits the shown number into digits, for example chapterIdx 11 gives 12, so ten is 1
            // and one is 2; a shown number of 100 or more would give a tens value above 9 and the
            // fallback image.
            int ten = (chapterIdx+1) / 10;
            int one = (chapterIdx+1) - ten * 10;
            tensDigitIV.setImageResource( getResourcesIDForDigit(ten) );
            onesDigitIV.setImageResource( getResourcesIDForDigit(one) );
        }


        // set up five puzzle buttons
        initializeButton( viewForThisFragment.findViewById(R.id.pick_puzzle_1), 0);
        initializeButton( viewForThisFragment.findViewById(R.id.pick_puzzle_2), 1);
        initializeButton( viewForThisFragment.findViewById(R.id.pick_puzzle_3), 2);
        initializeButton( viewForThisFragment.findViewById(R.id.pick_puzzle_4), 3);
        initializeButton( viewForThisFragment.findViewById(R.id.pick_puzzle_5), 4);

        ////////// make a button //////////
        // "back" button will take us back to the pick pack screen
        buttonBack = new CustomButton( ScreenManager.mainActivity, "",
                                       CustomButton.BUTTON_TYPE.UI, CustomButton.BUTTON_LABEL_TYPE.BACK );
        buttonBack.setCustomButtonClickListener( new CustomButtonClickListener()
        {
            @Override
            public void onClick()
            {
                onBackPressed();
            }
        } );
        RelativeLayout layout = viewForThisFragment.findViewById(R.id.pickPuzzleRL);
        // Both coordinates are half the UI button size plus the back-button margin, one value per
        // axis.
        buttonBack.addToLayer( layout, AppG.buttonUIW/2 + AppG.buttonBackMargin,
                               AppG.buttonUIH/2 + AppG.buttonBackMargin);
        ////////// end: make a button //////////
    }

    public void setChapterIdx(int _chapterIdx, int _bookIdx)
    {
        bookIdx = _bookIdx;
        chapterIdx = _chapterIdx;

        // Reset before counting so that calling this again for another chapter does not add to the
        // previous count.
        idxOfCurrentPuzzle = 0;

        for ( int i = 0; i < solvedState.length; i++ )
        {
            // Each flag comes from stored progress for this chapter, puzzle slot and book.
            solvedState[i] = AppRMS.getPuzzleSolvedStatusInChapter(chapterIdx, i, bookIdx );

            if ( solvedState[i] )
                idxOfCurrentPuzzle++;
        }

        // first puzzle not solved. after puzzle 5 solved, begin with puzzle index 4 which is the 5th puzzle
        if ( idxOfCurrentPuzzle >=  solvedState.length)
            idxOfCurrentPuzzle = solvedState.length - 1;
    }

    private void initializeButton(ConstraintLayout button, final int puzzleIdx)
    {
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPuzzleClicked(puzzleIdx);
            }
        } );

        TextView buttonText = button.findViewById(R.id.buttonText);
        buttonText.setTypeface(AppG.tfUI);
        // The word labels are looked up by a single puzzle index built from chapter and slot
        // rather than by the pair.
        int singleIndexForThisPuzzle = AppRMS.convertChapterPuzzleToSingleIndex(chapterIdx, puzzleIdx);
        String sText = PuzzleManager.getPuzzleStartWord(singleIndexForThisPuzzle, bookIdx);
        String eText = PuzzleManager.getPuzzleEndWord(singleIndexForThisPuzzle, bookIdx);
        String bt = sText + " / " + eText;
        buttonText.setText(bt.toUpperCase() );

        ImageView lockIV = button.findViewById(R.id.buttonGraphicLock);
        ImageView checkIV = button.findViewById(R.id.buttonGraphicCheck);
        // Solved puzzles show only the check, the open puzzle shows neither image, and every other
        // unsolved puzzle shows only the lock.
        if ( solvedState[puzzleIdx] )
        {
            lockIV.setVisibility(View.INVISIBLE);
            checkIV.setVisibility(View.VISIBLE);
        }
        else
        {
            if ( idxOfCurrentPuzzle == puzzleIdx)
                lockIV.setVisibility(View.INVISIBLE);
            else
                lockIV.setVisibility(View.VISIBLE);

            checkIV.setVisibility(View.INVISIBLE);
        }
    }


    private void onPuzzleClicked(int puzzleIdx)
    {
        // valid puzzle IF this puzzle is either solved or is the next available puzzle
        if ( solvedState[puzzleIdx] || idxOfCurrentPuzzle == puzzleIdx )
        {
            // Reached for a solved puzzle or the open one, which matches the buttons drawn without
            // a lock.
            AppSound.play(AppSound.sButtonUI);

            // The game screen resumes the saved game when this puzzle is the active one, and starts
            // it fresh otherwise.
            boolean bResumingGame = AppRMS.getIsThisAnActivePuzzle(chapterIdx, puzzleIdx, bookIdx);
            // showScreenGame takes the same single index used for the button labels, together with
            // the book index.
            int _singleIndex = AppRMS.convertChapterPuzzleToSingleIndex(chapterIdx, puzzleIdx);
            ScreenManager.mainActivity.screenManager.showScreenGame(bResumingGame, _singleIndex, bookIdx);
        }
        else // invalid puzzle. in other words we can't play this one yet (since the previous puzzle hasn't been solved)
        {
            // Locked puzzles stay on this screen and only give audible feedback.
            AppSound.play(AppSound.sError);
        }
    }

    public void onBackPressed()
    {
        // Any exception from the screen switch is printed and swallowed, leaving this screen in
        // place.
        try
        {
            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.PICK_PACK);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private int getResourcesIDForDigit(int digit)
    {
        // Starts from the plus image, so any value outside 0 to 9 (including negatives) returns it
        // unchanged.
        int rID = R.drawable.digit_plus;

        if ( digit == 0 )
        {
            rID = R.drawable.digit_0;
        }
        else if ( digit == 1 )
        {
            rID = R.drawable.digit_1;
        }
        else if ( digit == 2 )
        {
            rID = R.drawable.digit_2;
        }
        else if ( digit == 3 )
        {
            rID = R.drawable.digit_3;
        }
        else if ( digit == 4 )
        {
            rID = R.drawable.digit_4;
        }
        else if ( digit == 5 )
        {
            rID = R.drawable.digit_5;
        }
        else if ( digit == 6 )
        {
            rID = R.drawable.digit_6;
        }
        else if ( digit == 7 )
        {
            rID = R.drawable.digit_7;
        }
        else if ( digit == 8 )
        {
            rID = R.drawable.digit_8;
        }
        else if ( digit == 9 )
        {
            rID = R.drawable.digit_9;
        }

        return rID;
    }
}
