/*
 * Works in three passes on the AsyncTask's background thread. First, collect walks the folders
 * into a flat list of photo files. Next, those files are put in buckets by length. Last, only
 * buckets holding two or more files are read and hashed. Each set of files with the same digest,
 * if it has at least two images, becomes one DuplicateScanResult, and progress is reported once
 * per length bucket. Cancellation is checked during the walk and between buckets, and a cancelled
 * scan returns null without calling onScanFinished.
 */
package com.lorvaria.cleaner.duplicate;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Scans the given folders (recursively, hidden folders skipped) for photos and reports groups of
 * identical photos: files of the same length whose contents have the same MD5 digest. The
 * listener is called on the scanning thread; the oldest photo of a group comes first.
 */
public class DuplicateScanTask extends AsyncTask<String, Void, Integer> {

    /**
     * These are matched against the lower-cased end of the file name, so "IMG.JPG" counts; any
     * other file is ignored.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic"};

    private final DuplicateScanListener listener;

    public DuplicateScanTask(DuplicateScanListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... paths) {
        List<File> photos = new ArrayList<>();
        // Adds up the length of every collected photo, unique ones included, for onScanFinished.
        long scannedBytes = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    collect(new File(path), photos);
                }
            }
        }
        // Only files of equal length can be identical, so only those are read.
        Map<Long, List<File>> bySize = new LinkedHashMap<>();
        for (File photo : photos) {
            long length = photo.length();
            scannedBytes += length;
            List<File> same = bySize.get(length);
            if (same == null) {
                same = new ArrayList<>();
                bySize.put(length, same);
            }
            same.add(photo);
        }
        // done counts the photos in buckets already handled; example: 10 photos in buckets of 3, 5
        // and 2 give progress 0.3, then 0.8, then 1.0.
        int done = 0;
        int total = photos.size();
        for (List<File> same : bySize.values()) {
            if (isCancelled()) {
                return null;
            }
            // A bucket of one cannot hold a duplicate, so it is counted for progress without
            // reading the file.
            if (same.size() > 1) {
                Map<String, List<DuplicateImage>> byDigest = new LinkedHashMap<>();
                for (File file : same) {
                    String digest = md5(file);
                    // A file that cannot be read is left out of every group instead of failing the
                    // scan.
                    if (digest == null) {
                        continue;
                    }
                    List<DuplicateImage> group = byDigest.get(digest);
                    if (group == null) {
                        group = new ArrayList<>();
                        byDigest.put(digest, group);
                    }
                    group.add(new DuplicateImage(file.getAbsolutePath(), file.length(), file.lastModified()));
                }
                for (Map.Entry<String, List<DuplicateImage>> entry : byDigest.entrySet()) {
                    // Files of the same length with different contents end up under different
                    // digests; any digest with only one file is dropped here.
                    if (entry.getValue().size() > 1 && !isCancelled()) {
                        // Collections.sort is stable, so photos with the same time keep the order
                        // in which they were found.
                        Collections.sort(entry.getValue(), (a, b) -> Long.compare(a.getLastModified(), b.getLastModified()));
                        listener.onGroupFound(new DuplicateScanResult(entry.getKey(), entry.getValue()));
                    }
                }
            }
            done += same.size();
            listener.onProgress(total == 0 ? 1d : done / (double) total);
        }
        // A cancel during the last bucket still skips onScanFinished and returns null.
        if (isCancelled()) {
            return null;
        }
        listener.onScanFinished(total, scannedBytes);
        return total;
    }

    /**
     * Walks the tree depth first; a folder that cannot be listed (missing, unreadable or not a
     * directory) gives null and is skipped without notice.
     */
    private void collect(File dir, List<File> photos) {
        if (isCancelled()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // The second argument is the number of photos collected so far, not a size in bytes.
        listener.onScanDirectory(dir.getAbsolutePath(), photos.size());
        for (File child : children) {
            // Hidden files and hidden folders are both skipped, so nothing below a folder whose
            // name starts with a dot is scanned.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, photos);
            } else if (isImage(child.getName())) {
                photos.add(child);
                listener.onScanFile(child.getAbsolutePath(), photos.size());
            }
        }
    }

    private static boolean isImage(String name) {
        // Locale.ROOT keeps the lower-casing the same whatever the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the file in 64 KiB chunks and writes the 16-byte digest as 32 lowercase hex
     * characters; any read failure returns null.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public interface DuplicateScanListener {
        /** photoCount: photos scanned; scanned: their total size in bytes. */
        void onScanFinished(int photoCount, long scanned);

        void onScanFile(String path, int photoCount);

        /** From 0 to 1. */
        void onProgress(double progress);

        void onScanDirectory(String path, long scanned);

        void onGroupFound(DuplicateScanResult result);
    }

    /** One group of identical photos. */
    public static class DuplicateScanResult {
        private final String key;
        private final List<DuplicateImage> images;

        public DuplicateScanResult(String key, List<DuplicateImage> images) {
            this.key = key;
            this.images = images;
        }

        public String getKey() {
            return key;
        }

        public List<DuplicateImage> getImages() {
            return images;
        }
    }
}
