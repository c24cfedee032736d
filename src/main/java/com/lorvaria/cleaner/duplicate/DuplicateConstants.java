package com.lorvaria.cleaner.duplicate;

/**
 * Keys shared by the photo-clean card and the photo-clean screen.
 */
public class DuplicateConstants {
    /** PreferenceHelper key: true until the photo-clean screen has been opened once. */
    public static final String KEY_FIRST_USE = "duplicate_first_use";
}
