/*
 * Keys the scan results, the group rows and the scan order used by the junk manager.
 */
package com.lorvaria.cleaner.junkclean;

/**
 * The junk groups of the junk clean page, in display order.
 */
public enum IJunkType {
    CACHE, RESIDUAL_FILE, AD_JUNK, MEMORY, APK_FILE, BIG_FILE
}
