/*
 * Hands out one shared Loader through a lazily created singleton. On first use the Loader sets up
 * the library's global ImageLoader with its default configuration, then displays a URL into an
 * ImageView. Loads are cached in memory, and empty or failed loads show a light grey placeholder.
 */
package com.lorvaria.cleaner.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's image loader (Universal-Image-Loader); an empty URL shows a plain grey box. */
public class ImageLoaderManager {
    private static ImageLoaderManager instance;
    private final Loader loader = new Loader();

    public static synchronized ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    public Loader getLoader() {
        return loader;
    }

    public static class Loader {
        public void display(ImageView view, String url, Context context) {
            // A null view returns before the library is even initialised.
            if (view == null) {
                return;
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The library must be initialised before displayImage; the application context keeps
            // the global configuration from holding on to an activity.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
            // One drawable serves both the empty-URI case and the failure case.
            ColorDrawable empty = new ColorDrawable(Color.LTGRAY);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(empty).showImageOnFail(empty).cacheInMemory(true).build();
            imageLoader.displayImage(url, view, options);
        }
    }
}
