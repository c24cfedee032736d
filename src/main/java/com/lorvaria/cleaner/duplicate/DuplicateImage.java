/*
 * An immutable record of one photo: its path, its length in bytes, and its last-modified time in
 * milliseconds, which the scan uses to sort each group oldest first.
 */
package com.lorvaria.cleaner.duplicate;

/**
 * One photo of a duplicate group.
 */
public class DuplicateImage {
    private final String path;
    private final long size;
    private final long lastModified;

    public DuplicateImage(String path, long size, long lastModified) {
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }
}
