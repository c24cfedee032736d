/*
 * Hook the host provides to fill an image view from a URL, given a context.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

/**
 * The host's image loader, handed to CmGameSdk.init; the SDK loads every icon and picture through it.
 */
public interface ImageLoader {
    void loadImage(Context context, String url, ImageView imageView);
}
