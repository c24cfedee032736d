/*
 * Trims trailing characters from a given set, with a default set when none is given.
 */
package com.cmcm.cmgame.utils;

/**
 * Text helpers for the settings handed to init.
 */
public class TextFormatUtil {
    /**
     * Removes the trailing characters found in {@code chars}; with no characters given, trailing white space and '/'.
     */
    public static String clearTail(String s, char[] chars) {
        if (s == null) {
            return null;
        }
        String set = chars == null || chars.length == 0 ? " \t\r\n/" : new String(chars);
        int end = s.length();
        while (end > 0 && set.indexOf(s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(0, end);
    }
}
