/*
 * Holds a single Context fixed at construction and returns it unchanged from getContext; the field
 * is final, so it is never replaced.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

/**
 * Hands the SDK's context to the image loading.
 */
public class AppContextProvider {
    private final Context context;

    public AppContextProvider(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
