/*
 * Pairs a host view with a MoveTouchHandler built for that same view, so GameMoveView can route
 * the view's touches to the handler that moves it.
 */
package com.cmcm.cmgame.view;

import android.view.View;

import com.cmcm.cmgame.view.touch.MoveTouchHandler;

/**
 * A host view floated over the game page (GameMoveView shows it; it can be dragged).
 */
public class CmGameTopView {
    private final View view;
    private final MoveTouchHandler moveTouchHandler;

    public CmGameTopView(View view) {
        this.view = view;
        this.moveTouchHandler = new MoveTouchHandler(view);
    }

    public View getView() {
        return view;
    }

    public MoveTouchHandler getMoveTouchHandler() {
        return moveTouchHandler;
    }
}
