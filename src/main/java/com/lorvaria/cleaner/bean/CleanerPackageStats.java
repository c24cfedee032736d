/*
 * A mutable size record for one package: the constructor sets only the name, and the three sizes
 * stay 0 until they are filled in.
 */
package com.lorvaria.cleaner.bean;

/**
 * Storage used by one package, in bytes (the fields of the platform's package stats).
 */
public class CleanerPackageStats {
    public String packageName;
    public long codeSize;
    public long dataSize;
    public long cacheSize;

    public CleanerPackageStats(String packageName) {
        this.packageName = packageName;
    }
}
