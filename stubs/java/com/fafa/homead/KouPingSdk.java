// Stand-in for the KouPing ad SDK bundled with the app-lock module (an ad SDK no registry serves): a
// plain stand-in. The cleaner only releases it on exit, and it holds nothing to release.
package com.fafa.homead;

import android.content.Context;

public class KouPingSdk {
    public static void release(Context context) {
    }
}
