/*
 * Both paths are built once, when the class loads, under a "Cleaner" folder at the external
 * storage root; the test path sits inside it.
 */
package com.lorvaria.cleaner.constants;

import android.os.Environment;

import java.io.File;

/** The app's folders on external storage. */
public class PathConstants {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Cleaner";
    public static final String TEST_FILE_PATH = ROOT_PATH + File.separator + "test";
}
