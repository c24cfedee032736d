/*
 * Turns byte counts into a number plus a 1024-based unit, and deletes paths recursively. Every
 * text variant ends in formatSize(long, int); the aliases differ only in whether number and unit
 * come back separate or joined.
 */
package com.lorvaria.cleaner.utils;

import java.io.File;
import java.util.Locale;

/** Byte sizes as text, and file removal. */
public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** {number, unit} with the given decimals, e.g. 1536 → {"1.5", "KB"}. */
    public static String[] formatSize(long size, int decimals) {
        // Negative sizes count as 0. The loop stops at TB, so 1024 TB prints as "1024.0" "TB".
        double value = Math.max(size, 0);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes are whole numbers: 999 gives "999" "B", while 5242880 gives "5.0" "MB".
        // Locale.US keeps a dot as the separator.
        String number = unit == 0 ? String.valueOf((long) value)
                : String.format(Locale.US, "%." + decimals + "f", value);
        return new String[]{number, UNITS[unit]};
    }

    public static String formatSize(long size) {
        String[] parts = formatSize(size, 1);
        return parts[0] + parts[1];
    }

    public static String formatBytes(long size) {
        return formatSize(size);
    }

    public static String[] split(long size) {
        return formatSize(size, 1);
    }

    public static String[] formatSizeParts(long size) {
        return formatSize(size, 1);
    }

    /** The size in MB, for statistics. */
    public static String formatSizeNumber(long size) {
        // Two decimals and no unit, e.g. 1572864 gives "1.50".
        return String.format(Locale.US, "%.2f", size / (1024.0 * 1024.0));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a folder that still holds entries. Their
        // results are not checked, so the return value reflects only the top path, and a missing
        // path returns false.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
