/*
 * Listener the host supplies; it is told a game page was left, with the seconds played.
 */
package com.cmcm.cmgame;

/**
 * Host callback: a game page was left after playing.
 */
public interface GameStateListener {
    void onGamePlayed(String gameId, int playTimeInSeconds);
}
