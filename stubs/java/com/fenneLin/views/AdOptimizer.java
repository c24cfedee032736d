/*
 * Stand-in for the reader SDK's ad optimizer (com.fenneLin.views.AdOptimizer with its implementation
 * com.fenneLin.ads.AdOptimizerImpl): ad-serving code, absent from the project. One instance, an
 * AdOptimizerImpl, as ReaderLauncher.init casts it.
 */
package com.fenneLin.views;

import com.fenneLin.ads.AdOptimizerImpl;

public abstract class AdOptimizer {
    private static AdOptimizer sInstance;

    public static synchronized AdOptimizer getsInstance() {
        if (sInstance == null) {
            sInstance = new AdOptimizerImpl();
        }
        return sInstance;
    }
}
