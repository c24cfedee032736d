/*
 * Builds one tab's view from the arguments newInstance set: the index becomes the view's tag, and
 * the JSON settings are parsed back into GameUISettingInfo.
 */
package com.cmcm.cmgame.gamedata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cmcm.cmgame.GameInfoClassifyView;
import com.google.gson.Gson;

/**
 * The page of one category tab: a GameInfoClassifyView tagged with the category index.
 */
public class GameClassifyFragment extends Fragment {
    private static final String ARG_INDEX = "index";
    private static final String ARG_SETTINGS = "settings";

    /**
     * The values go into the arguments bundle, which the system keeps when it recreates the
     * fragment.
     */
    static GameClassifyFragment newInstance(int index, String settingsJson) {
        GameClassifyFragment fragment = new GameClassifyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putString(ARG_SETTINGS, settingsJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GameInfoClassifyView view = new GameInfoClassifyView(inflater.getContext());
        // Non-null only when the fragment came from newInstance.
        Bundle args = getArguments();
        // Stored as a boxed Integer tag.
        view.setTag(args.getInt(ARG_INDEX));
        // Gson returns null for a null settings string.
        view.setGameUISettingInfo(new Gson().fromJson(args.getString(ARG_SETTINGS), GameUISettingInfo.class));
        return view;
    }
}
