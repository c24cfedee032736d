/*
 * Extends the Universal-Image-Loader downloader with two extra URI schemes from ImageUriUtils: an
 * installed app's icon, found by package name, and an APK file's icon, found by path. Either icon
 * is turned into a bitmap, compressed to PNG in memory and returned as a stream; every other URI
 * goes to the base class. Lookup failures are thrown as IOException, so the loader treats them
 * like any failed download.
 */
package com.lorvaria.cleaner.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Universal-Image-Loader downloader that also reads the icon URIs of {@link ImageUriUtils}.
 */
public class IconImageDownloader extends BaseImageDownloader {
    private final Context appContext;

    public IconImageDownloader(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        PackageManager pm = appContext.getPackageManager();
        Drawable icon = null;
        if (imageUri.startsWith(ImageUriUtils.SCHEME_APP_ICON + "://")) {
            try {
                // The part after the scheme and "://" (the scheme length plus 3 characters) is the
                // package name.
                icon = pm.getApplicationIcon(imageUri.substring(ImageUriUtils.SCHEME_APP_ICON.length() + 3));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException(e);
            }
        } else if (imageUri.startsWith(ImageUriUtils.SCHEME_APK_ICON + "://")) {
            // The path part is percent-decoded first, so encoded characters such as spaces become
            // real characters of the file path.
            String path = Uri.decode(imageUri.substring(ImageUriUtils.SCHEME_APK_ICON.length() + 3));
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null || info.applicationInfo == null) {
                throw new IOException("not an apk: " + path);
            }
            ApplicationInfo app = info.applicationInfo;
            // An archive's ApplicationInfo carries no source paths, so they are pointed at the
            // file to let loadIcon read the archive's resources.
            app.sourceDir = path;
            app.publicSourceDir = path;
            icon = app.loadIcon(pm);
        } else {
            return super.getStreamFromOtherSource(imageUri, extra);
        }
        Bitmap bitmap;
        if (icon instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            // Some drawables report -1 as their intrinsic size, and clamping to 1 keeps
            // createBitmap from throwing.
            int w = Math.max(1, icon.getIntrinsicWidth());
            int h = Math.max(1, icon.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, w, h);
            icon.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
