/*
 * Hands a picture load to the loader stored in AppContext, doing nothing when the URL is null or
 * empty, the view is null, or no loader has been set.
 */
package com.cmcm.cmgame.image;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cmcm.cmgame.utils.AppContext;

/**
 * Loads a picture through the host's ImageLoader given to init.
 */
public class ImageLoader {
    public static void load(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null || AppContext.imageLoader == null) {
            return;
        }
        AppContext.imageLoader.loadImage(context, url, imageView);
    }
}
