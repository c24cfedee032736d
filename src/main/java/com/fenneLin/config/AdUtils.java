/*
 * Reads ReaderLauncher's fetch flag and the stored hascoin value; before the fetch the result is
 * true, afterwards a missing value (-1) or 0 gives false.
 */
package com.fenneLin.config;

import com.fenneLin.utils.ReaderLauncher;

public class AdUtils {
	/**
	 * Whether the ad page runs the coin task: until the setup config is fetched it is assumed (the page then
	 * fetches it), afterwards only a product with a coin project (hascoin > 0) has one.
	 */
	public static boolean isAdCoinTask() {
		return !ReaderLauncher.setupConfigRequested || ConfigPrefs.GetInt("hascoin", -1) > 0;
	}
}
