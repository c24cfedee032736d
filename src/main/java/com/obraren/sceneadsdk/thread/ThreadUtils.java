/*
 * Runs work on TaskRunner's shared background pool under the name execute.
 */
package com.obraren.sceneadsdk.thread;

/**
 * Another name of the SDK's thread helper: delegates to TaskRunner.
 */
public class ThreadUtils {

    public static void execute(Runnable runnable) {
        TaskRunner.runInBackground(runnable);
    }
}
