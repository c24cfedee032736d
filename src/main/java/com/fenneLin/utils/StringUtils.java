/*
 * Null-safe blank checks; a string of only whitespace counts as blank.
 */
package com.fenneLin.utils;

public class StringUtils {
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
