/*
 * Collects every file under a root folder by a depth-first walk and groups the files by a type
 * key. scanFolder owns the result map, scan recurses through listFiles and files each regular
 * file, and typeOf picks the key from the name's last extension. The map leaves the class only
 * through the callback, and no state survives between calls.
 */
package com.lorvaria.cleaner.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Walks a folder and all folders below it on the caller's thread. Each file goes under the key of
 * the extension map whose set holds its extension (no dot, lower case), else under "otherFile"; with
 * an empty map every file goes under "allFile". Values map the absolute path to the file length.
 * onScanFinished is called exactly once per scanFolder call, also for a missing or empty folder.
 */
public class FolderScanner {

    public static final String KEY_ALL_FILE = "allFile";
    public static final String KEY_OTHER_FILE = "otherFile";

    public interface ScanCallback {
        void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> result);

        void onScanningFile(File file);
    }

    public void scanFolder(String dir, Map<String, Set<String>> extsByType, ScanCallback callback) {
        ConcurrentHashMap<String, HashMap<String, Long>> result = new ConcurrentHashMap<>();
        // The finally block hands over the result built so far even if the walk throws. The
        // exception still reaches the caller after the callback has run.
        try {
            if (dir != null) {
                scan(new File(dir), extsByType, result, callback);
            }
        } finally {
            if (callback != null) {
                callback.onScanFinished(result);
            }
        }
    }

    private void scan(File dir, Map<String, Set<String>> extsByType,
                      ConcurrentHashMap<String, HashMap<String, Long>> result, ScanCallback callback) {
        // listFiles gives null for a path that is missing, is not a directory or cannot be read,
        // so such a folder adds nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                scan(file, extsByType, result, callback);
                continue;
            }
            if (callback != null) {
                callback.onScanningFile(file);
            }
            String key = typeOf(file.getName(), extsByType);
            HashMap<String, Long> files = result.get(key);
            if (files == null) {
                files = new HashMap<>();
                result.put(key, files);
            }
            files.put(file.getAbsolutePath(), file.length());
        }
    }

    private String typeOf(String name, Map<String, Set<String>> extsByType) {
        if (extsByType == null || extsByType.isEmpty()) {
            return KEY_ALL_FILE;
        }
        // Only the text after the last dot counts: "a.tar.GZ" gives "gz", ".nomedia" gives
        // "nomedia", and a name with no dot goes to otherFile.
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase();
            // The first entry whose set holds the extension wins. If an extension is in two sets,
            // the map's iteration order decides the key.
            for (Map.Entry<String, Set<String>> entry : extsByType.entrySet()) {
                if (entry.getValue() != null && entry.getValue().contains(ext)) {
                    return entry.getKey();
                }
            }
        }
        return KEY_OTHER_FILE;
    }
}
