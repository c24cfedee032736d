/*
 * Static slot for one AppContextProvider: setHolder replaces it, getHolder returns it, and it is
 * null until set.
 */
package com.cmcm.cmgame.utils;

/**
 * Holds the context provider that image.ImageLoader loads with.
 */
public class ImageLoaderRegistry {
    private static AppContextProvider holder;

    public static void setHolder(AppContextProvider provider) {
        holder = provider;
    }

    public static AppContextProvider getHolder() {
        return holder;
    }
}
