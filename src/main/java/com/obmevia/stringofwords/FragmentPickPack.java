/*
 * Shows a grid of chapters for the book index held in appFragment.nextGameBookIdx, with unlock
 * flags for each chapter read from AppRMS. Tapping an unlocked chapter stores its grid position in
 * appFragment.fragmentPickPuzzleChapterIdx and opens the puzzle picker. A locked chapter only
 * plays an error sound. A back button returns to the lobby.
 */
package com.obmevia.stringofwords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class FragmentPickPack extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final static String TAG = "FragmentPickPack";

    private String mParam1;
    private String mParam2;
    private View viewForThisFragment;
    private GridView grid;
    private CustomButton buttonBack;

    public FragmentPickPack() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentPickPack.
     */
    public static FragmentPickPack newInstance(String param1, String param2) {
        FragmentPickPack fragment = new FragmentPickPack();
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
        return inflater.inflate(R.layout.fragment_pick_pack, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.viewForThisFragment = view ;

        // Read once each time the view is created. The adapter and the click listener both capture
        // bookIdx and unlockedChapters, so unlock changes made later are not seen until the view
        // is built again.
        final int bookIdx = ScreenManager.mainActivity.appFragment.nextGameBookIdx;
        final boolean[] unlockedChapters = AppRMS.getChapterUnlockedStates(bookIdx);
        final AdapterPickChapter adapter = new AdapterPickChapter(ScreenManager.mainActivity, unlockedChapters, bookIdx);
        grid = viewForThisFragment.findViewById(R.id.pickPackGrid);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int fragmentPickPuzzleChapterIdx, long id) {
                AppUtils.log(TAG, "Pick Pack " + fragmentPickPuzzleChapterIdx);

                if(!(unlockedChapters[fragmentPickPuzzleChapterIdx])){
                    AppSound.play(AppSound.sError);
                    return;
                }

                AppSound.play(AppSound.sButtonUI);

                // Stored before the screen switch, so the chapter choice is in place when
                // PICK_PUZZLE is shown.
                ScreenManager.mainActivity.appFragment.fragmentPickPuzzleChapterIdx = fragmentPickPuzzleChapterIdx ;
                ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.PICK_PUZZLE);
            }
        });

        //region Back button
        RelativeLayout relativeLayout = viewForThisFragment.findViewById(R.id.selectChapterRL);
        buttonBack = new CustomButton(ScreenManager.mainActivity, "", CustomButton.BUTTON_TYPE.UI, CustomButton.BUTTON_LABEL_TYPE.BACK);
        buttonBack.setCustomButtonClickListener(new CustomButtonClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        // Same top-left placement as the other back buttons: half the button size plus the margin
        // on each axis.
        buttonBack.addToLayer(relativeLayout, (AppG.buttonUIW >> 1) + AppG.buttonBackMargin, (AppG.buttonUIH >> 1) + AppG.buttonBackMargin);
        //endregion
    }

    /**
     * Has nothing to dismiss: it switches to the lobby, and any exception is printed and ignored.
     */
    public void onBackPressed() {
        try {
            ScreenManager.mainActivity.screenManager.showScreen(ScreenManager.SCREEN.LOBBY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
