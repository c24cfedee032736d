/*
 * Abstract base that hides which web view engine backs the game page: subclasses forward every
 * abstract call to their concrete view, while the base keeps one int page state set through
 * setPageState or setStatus.
 */
package com.cmcm.cmgame.utils;

import android.view.View;

import com.cmcm.cmgame.activity.H5GameActivity;

/**
 * The game page's web view, the system one or the X5 one, behind one interface.
 */
public abstract class WebViewWrapper {
    /** The names the page reaches the two bridges under. */
    public static final String GAME_JS_NAME = "GameJs";
    public static final String REWARD_JS_NAME = "RewardVideoJs";

    /**
     * Starts at 0; any int is stored as given, with no check against the documented values.
     */
    private int pageState;

    public abstract View getView();

    /** Sets up the settings, the page client and both JS bridges for the activity. */
    public abstract void bindActivity(H5GameActivity activity);

    public abstract void loadUrl(String url);

    public abstract void reload();

    /** Brings a web view back that was paused on an old system. */
    public abstract void restore();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void pauseTimers();

    public abstract void destroy();

    /**
     * Both subclasses evaluate asynchronously and discard the result.
     */
    public abstract void evaluateJs(String js);

    /** The X5 core is loaded in this web view. */
    public abstract boolean isLoaded();

    /** 0: the game shows; 4: loading or a native ad covers it. */
    public void setPageState(int state) {
        pageState = state;
    }

    /** The client's name for setPageState. */
    public void setStatus(int state) {
        setPageState(state);
    }

    public int getPageState() {
        return pageState;
    }
}
