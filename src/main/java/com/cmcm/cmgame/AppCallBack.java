/*
 * Listener the host supplies; it is told when a game opens, with its name and id.
 */
package com.cmcm.cmgame;

/**
 * Host callback for SDK events (AppContext.getEventListener()).
 */
public interface AppCallBack {
    void onGameOpen(String gameName, String gameId);
}
