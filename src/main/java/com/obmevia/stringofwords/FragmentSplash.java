package com.obmevia.stringofwords;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Splash screen shown while the game loads. MainActivity swaps it for the lobby once
 * SPLASH_SCREEN_DISPLAY_MILLIS have passed.
 */
public class FragmentSplash extends Fragment {

    public FragmentSplash() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
