/*
 * Stateless helpers for the reader views: a same-day check, drawable tinting, status bar
 * colouring, parsing a query string into a Bundle and decoding a downsampled bitmap.
 */
package com.fenneLin.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.Calendar;

public class CommonUtils {
	/** The shared secret mixed into the award signatures (see crypto.Crypto). */
	private static final String SALT = "ym-score-task";

	public static String getSalt() {
		return SALT;
	}

	/**
	 * Compares the calendar year and the day of the year in the default time zone, so 23:59 and
	 * 00:01 on the next day count as different days.
	 */
	public static boolean IsSameDay(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/** A copy of the drawable tinted with the colour. */
	public static Drawable getDrawable(Drawable drawable, int color) {
		if (drawable == null) return null;
		// mutate() gives this drawable its own state, so the tint does not reach other drawables
		// loaded from the same resource.
		Drawable d = drawable.mutate();
		d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return d;
	}

	/** Colours the status bar and picks dark icons on a light colour. */
	public static void setStatusBarMode(Activity activity, int color) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
		Window window = activity.getWindow();
		window.setStatusBarColor(color);
		// On Lollipop only the colour is set; icon contrast can be chosen only from Marshmallow
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Gives perceived brightness from 0 to 1. For example, red 33, green 150, blue 243
			// gives about 0.49, so light icons stay; white gives 1.0 and gets dark icons.
			double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
			View decor = window.getDecorView();
			int flags = decor.getSystemUiVisibility();
			flags = luminance > 0.6 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(flags);
		}
	}

	/** The parameters of an encoded query string ("a=1&b=x%20y"), decoded. */
	public static Bundle decodeUrl(String query) {
		Bundle bundle = new Bundle();
		if (StringUtils.isBlank(query)) return bundle;
		// Splits at the first '=' only, so "k=a=b" gives the value a=b. A pair without '=' gets an
		// empty value, and a repeated key keeps its last value.
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			bundle.putString(Uri.decode(key), Uri.decode(value));
		}
		return bundle;
	}

	/** Decodes an image file, subsampled to about width x height when both are positive; null if it can't. */
	public static Bitmap decodeFile(String path, int width, int height) {
		if (StringUtils.isBlank(path)) return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles the sample while one more halving still covers both targets. A 4000x3000
				// file for 1000x700 stops at 4, which gives 1000x750.
				while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				// New options, so inJustDecodeBounds is off for the real decode.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
