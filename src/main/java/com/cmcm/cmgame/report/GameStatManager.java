/*
 * Static entry points that pass straight through: clearing UserManager's account, flushing
 * ReportManager's queue, and stopping the running GameSession.
 */
package com.cmcm.cmgame.report;

import com.cmcm.cmgame.GameSession;
import com.cmcm.cmgame.account.UserManager;

/**
 * The play statistics around account changes and game starts.
 */
public class GameStatManager {
    /** The host switched accounts: the SDK account of the old one goes. */
    public static void resetAccount() {
        UserManager.INSTANCE.clear();
    }

    public static void flushCache() {
        // Does nothing until ReportManager.start has run; queued reports keep waiting.
        ReportManager.flush();
    }

    /** A new game starts: a running play session ends. */
    public static void pauseAll() {
        GameSession.stopSession();
    }
}
