// The scene SDK's thread helper under its obfuscated name: b(runnable, delay) runs it on the
// main thread after the delay; TaskRunner holds the logic.
package com.obraren.sceneadsdk.l;

import com.obraren.sceneadsdk.thread.TaskRunner;

public class a {
    public static void b(Runnable runnable, long delayMillis) {
        TaskRunner.runOnUiThread(runnable, delayMillis);
    }
}
