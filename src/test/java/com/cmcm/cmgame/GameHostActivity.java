/*
 * Host screen for the view tests: a vertical LinearLayout holding a GameView above a GameInfoView,
 * both kept in package-visible fields so tests can reach their adapters.
 */
package com.cmcm.cmgame;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

/** The README's host example: a host screen with the game SDK's views. */
public class GameHostActivity extends FragmentActivity {
    GameView gameView;
    GameInfoView gameInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        gameView = new GameView(this);         // placeholder: show() puts the category views in its place
        root.addView(gameView);
        gameInfoView = new GameInfoView(this); // the whole list as a grid
        root.addView(gameInfoView);
        setContentView(root);
        // show runs after setContentView, once both views are attached to the activity's window.
        gameView.show(this);                   // one category: GameInfoClassifyView; several: GameTabsClassifyView
    }
}
