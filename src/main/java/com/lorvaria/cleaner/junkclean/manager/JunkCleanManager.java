/*
 * Runs scans and cleans on one background thread and streams results to a page Handler, which
 * receives them on its own thread. startScan clears the shared results map, then fills one list
 * per type as items are found. chosenItems reads the same map from the calling thread, so the map
 * is locked on every access. The stopped flag ends a scan at its next check, and the handler can
 * be swapped or removed at any time; messages sent with no handler are dropped. The size and time
 * of the last clean are kept in shared preferences.
 */
package com.lorvaria.cleaner.junkclean.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.cleaner.R;
import com.lorvaria.cleaner.bean.CleanerPackageStats;
import com.lorvaria.cleaner.boost.BoostEngine;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.junkclean.IJunkType;
import com.lorvaria.cleaner.junkclean.bean.JunkCleanInfo;
import com.lorvaria.cleaner.utils.PackageCacheUtils;
import com.lorvaria.cleaner.utils.SizeFormatter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans the junk of each {@link IJunkType} on a worker thread and reports to the page's handler:
 * 10004 per item, 10001 per finished group, 10002 when all are done, and 10003 when a clean is
 * done. It keeps the items it reported, so {@link #startClean()} removes the ones the page has
 * chosen.
 */
public class JunkCleanManager {
    public static final int MSG_GROUP_FINISHED = 10001;
    public static final int MSG_SCAN_FINISHED = 10002;
    public static final int MSG_CLEAN_FINISHED = 10003;
    public static final int MSG_ITEM_FOUND = 10004;

    /** Files from this size on are listed as big files. */
    static final long BIG_FILE_SIZE = 10L * 1024 * 1024;
    /** How long after a clean the page shows the last result instead of scanning again. */
    static final long LAST_CLEAN_WINDOW = 3 * 60 * 1000L;
    /** Folders the ad SDKs leave at the root of the external storage. */
    private static final String[] AD_FOLDERS = {"ByteDownload", "GDTDOWNLOAD", "sigmob", "mintegral", "TTCache"};

    private static JunkCleanManager instance;

    private final Context context;
    /**
     * A single thread runs tasks in submission order, so a clean queued during a scan waits for
     * that scan's task to end.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because the worker reads it in send while the UI thread sets or clears it.
     */
    private volatile Handler handler;
    /**
     * Set by stopScan and cleared by startScan. It is checked between groups, in the cache loop,
     * in the storage walk and in found, which drops every item once it is set.
     */
    private volatile boolean stopped;
    /**
     * One list per scanned type. Puts, clears and reads of the map all lock on the map itself.
     */
    private final Map<IJunkType, ArrayList<JunkCleanInfo>> results = new EnumMap<>(IJunkType.class);

    private JunkCleanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Recreated only when the application context differs; otherwise every caller shares one
     * instance, with its results and its handler.
     */
    public static synchronized JunkCleanManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new JunkCleanManager(context);
        }
        return instance;
    }

    public void startScan(Handler h, final List<IJunkType> types) {
        handler = h;
        // Reset before the task is queued, so an earlier stopScan does not end the new scan.
        stopped = false;
        synchronized (results) {
            results.clear();
        }
        // Copied so later changes to the caller's list do not affect the queued scan.
        final List<IJunkType> scanTypes = new ArrayList<>(types);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The storage walk is done once, for whichever of APK_FILE and BIG_FILE comes
                // first, and reused by the other.
                List<File> files = null;
                for (IJunkType type : scanTypes) {
                    if (stopped) {
                        return;
                    }
                    ArrayList<JunkCleanInfo> list = new ArrayList<>();
                    // The empty list is registered before scanning starts, so chosenItems already
                    // sees items as they are added.
                    synchronized (results) {
                        results.put(type, list);
                    }
                    // Only the cache scan fills this map; every other type sends it empty.
                    HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondMap = new HashMap<>();
                    switch (type) {
                        case CACHE:
                            scanCache(list, secondMap);
                            break;
                        case RESIDUAL_FILE:
                            scanResidual(list);
                            break;
                        case AD_JUNK:
                            scanAdJunk(list);
                            break;
                        case MEMORY:
                            scanMemory(list);
                            break;
                        case APK_FILE:
                        case BIG_FILE:
                            if (files == null) {
                                files = new ArrayList<>();
                                collectFiles(Environment.getExternalStorageDirectory(), files, 0);
                            }
                            scanFiles(type, files, list);
                            break;
                    }
                    // A scan stopped inside a group sends neither that group's message nor the
                    // final one.
                    if (stopped) {
                        return;
                    }
                    // The group message repeats the whole list and map after the per-item messages
                    // for the same group.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileType", type);
                    bundle.putSerializable("itemList", list);
                    bundle.putSerializable("secondItemList", secondMap);
                    send(MSG_GROUP_FINISHED, bundle);
                }
                if (!stopped) {
                    send(MSG_SCAN_FINISHED, new Bundle());
                }
            }
        });
    }

    /** Ends the scan; the handler stays registered for the result of a later clean. */
    public void stopScan(Handler h) {
        // The argument is unused; only the flag changes, and the worker notices it at its next
        // check.
        stopped = true;
    }

    public void removeHandler(Handler h) {
        // Clears only a matching handler, so a page that leaves late cannot unregister a newer
        // page's handler.
        if (handler == h) {
            handler = null;
        }
    }

    private void send(int what, Bundle bundle) {
        // Read once into a local, so a concurrent removeHandler cannot null it between the check
        // and the use.
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(what);
            msg.setData(bundle);
            h.sendMessage(msg);
        }
    }

    /**
     * Stores the item unless an equal one is already in the list, but always reports it, together
     * with the optional sub-item.
     */
    private void found(IJunkType type, ArrayList<JunkCleanInfo> list, JunkCleanInfo item, Serializable second) {
        if (stopped) {
            return;
        }
        // contains uses JunkCleanInfo.equals, so the system cache row, which is reported once per
        // app, is stored only once.
        if (!list.contains(item)) {
            list.add(item);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileType", type);
        bundle.putSerializable("result_ItemInfo", item);
        bundle.putSerializable("result_secondItemInfo", second);
        send(MSG_ITEM_FOUND, bundle);
    }

    /**
     * Falls back to the package name when the platform gives no label.
     */
    private String label(ApplicationInfo info) {
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? info.packageName : label.toString();
    }

    /** Per-app caches: the platform's cache size under one system item, and each app's external cache folder. */
    private void scanCache(ArrayList<JunkCleanInfo> list, HashMap<JunkCleanInfo, ArrayList<JunkCleanInfo>> secondMap) {
        PackageManager pm = context.getPackageManager();
        File external = Environment.getExternalStorageDirectory();
        // One system row gathers every app's internal cache. Its size grows with each app, and it
        // is reported again each time.
        JunkCleanInfo systemItem = new JunkCleanInfo(IJunkType.CACHE, context.getString(R.string.junk_clean_system_cache),
                R.drawable.junk_clean_group_cache, null, null, 0, true);
        ArrayList<JunkCleanInfo> subItems = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (stopped) {
                return;
            }
            // The cleaner's own package is skipped for both kinds of cache.
            if (app.packageName.equals(context.getPackageName())) {
                continue;
            }
            CleanerPackageStats stats = PackageCacheUtils.getStats(context, app.packageName);
            // A null stats result is skipped the same way as a zero cache.
            if (stats != null && stats.cacheSize > 0) {
                JunkCleanInfo sub = new JunkCleanInfo(IJunkType.CACHE, label(app), 0, app.packageName, null, stats.cacheSize, true);
                subItems.add(sub);
                // Puts the same growing list under the same key on every hit, so the map only ever
                // holds one entry.
                secondMap.put(systemItem, subItems);
                // Example: apps with 2 MB and 3 MB of cache bring the row to 2 MB, then to 5 MB on
                // the second report.
                systemItem.setFileSize(systemItem.getFileSize() + stats.cacheSize);
                found(IJunkType.CACHE, list, systemItem, sub);
            }
            // Each app's external cache folder becomes its own non-system row, chosen by default,
            // and its path lets startClean delete it.
            File cacheDir = new File(external, "Android/data/" + app.packageName + "/cache");
            long size = sizeOf(cacheDir);
            if (size > 0) {
                JunkCleanInfo item = new JunkCleanInfo(IJunkType.CACHE, label(app), 0, app.packageName,
                        cacheDir.getAbsolutePath(), size, false);
                item.setIsChoosed(true);
                found(IJunkType.CACHE, list, item, null);
            }
        }
    }

    /** Folders under Android/data and Android/obb named after packages that are no longer installed. */
    private void scanResidual(ArrayList<JunkCleanInfo> list) {
        // leftovers maps each package name to its folders under both roots, and order keeps
        // first-seen order. A package found in both roots therefore yields one row.
        Map<String, List<File>> leftovers = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (String root : new String[]{"Android/data", "Android/obb"}) {
            File[] dirs = new File(Environment.getExternalStorageDirectory(), root).listFiles();
            // listFiles gives null for a missing or unreadable root; that root is skipped.
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                String pkg = dir.getName();
                // Names without a dot are not treated as packages, and folders of installed
                // packages are kept.
                if (!dir.isDirectory() || !pkg.contains(".") || isInstalled(pkg)) {
                    continue;
                }
                if (!leftovers.containsKey(pkg)) {
                    leftovers.put(pkg, new ArrayList<File>());
                    order.add(pkg);
                }
                leftovers.get(pkg).add(dir);
            }
        }
        for (String pkg : order) {
            long size = 0;
            StringBuilder paths = new StringBuilder();
            for (File dir : leftovers.get(pkg)) {
                size += sizeOf(dir);
                // Example: the data and obb folders of x.y give the path
                // ".../Android/data/x.y,.../Android/obb/x.y" and the sum of both sizes.
                if (paths.length() > 0) {
                    paths.append(',');
                }
                paths.append(dir.getAbsolutePath());
            }
            JunkCleanInfo item = new JunkCleanInfo(IJunkType.RESIDUAL_FILE, pkg, 0, pkg, paths.toString(), size, false);
            // Leftovers with no content are still listed but are not chosen.
            item.setIsChoosed(size > 0);
            found(IJunkType.RESIDUAL_FILE, list, item, null);
        }
    }

    private boolean isInstalled(String pkg) {
        try {
            // Throws NameNotFoundException for a package that is not installed, which the catch
            // turns into false.
            context.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void scanAdJunk(ArrayList<JunkCleanInfo> list) {
        for (String name : AD_FOLDERS) {
            File dir = new File(Environment.getExternalStorageDirectory(), name);
            long size = sizeOf(dir);
            // sizeOf already gives 0 for a missing folder; empty folders are left out as well.
            if (dir.exists() && size > 0) {
                JunkCleanInfo item = new JunkCleanInfo(IJunkType.AD_JUNK, name, 0, context.getPackageName(),
                        dir.getAbsolutePath(), size, false);
                item.setIsChoosed(true);
                found(IJunkType.AD_JUNK, list, item, null);
            }
        }
    }

    /** The running apps, as the boost page finds them; apps of the system are not chosen. */
    private void scanMemory(ArrayList<JunkCleanInfo> list) {
        for (BoostItem app : BoostEngine.getInstance(context).scanRunningApps()) {
            // Path is null because nothing is deleted for memory rows; the size comes from the
            // boost engine as given.
            JunkCleanInfo item = new JunkCleanInfo(IJunkType.MEMORY, app.getAppName(), 0, app.getPackageName(),
                    null, app.getSize(), app.isSystem());
            item.setIsChoosed(!app.isSystem());
            found(IJunkType.MEMORY, list, item, null);
        }
    }

    /**
     * Walks the tree depth first, adding files to out. Depth is 0 at the storage root, and folders
     * more than 12 levels below the root are not opened.
     */
    private void collectFiles(File dir, List<File> out, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        // A null folder or a failed listing adds nothing; stopped ends the walk early.
        if (children == null || depth > 12 || stopped) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                String relative = child.getAbsolutePath();
                // Folders ending in Android/data or Android/obb are skipped at any level, whatever
                // lies above them.
                if (!relative.endsWith("/Android/data") && !relative.endsWith("/Android/obb")) {
                    collectFiles(child, out, depth + 1);
                }
            } else {
                out.add(child);
            }
        }
    }

    private void scanFiles(IJunkType type, List<File> files, ArrayList<JunkCleanInfo> list) {
        for (File file : files) {
            // The .apk test ignores case, so "Foo.APK" counts. An APK is never listed as a big
            // file, whatever its size.
            boolean apk = file.getName().toLowerCase().endsWith(".apk");
            if (type == IJunkType.APK_FILE && apk) {
                JunkCleanInfo item = new JunkCleanInfo(type, file.getName(), 0, null, file.getAbsolutePath(), file.length(), false);
                item.setIsChoosed(true);
                found(type, list, item, null);
            } else if (type == IJunkType.BIG_FILE && !apk && file.length() >= BIG_FILE_SIZE) {
                found(type, list, new JunkCleanInfo(type, file.getName(), R.drawable.junk_clean_group_big, null,
                        file.getAbsolutePath(), file.length(), false), null);
            }
        }
    }

    /**
     * Sums file lengths recursively. A missing file counts 0, and a folder whose listing fails
     * adds nothing for its contents.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Package names of the chosen apps, shown by the clean animation. */
    public ArrayList<String> getAutoCleanPackages() {
        ArrayList<String> packages = new ArrayList<>();
        for (JunkCleanInfo item : chosenItems()) {
            // Each package is taken once, from memory rows only, in result order.
            if (item.getType() == IJunkType.MEMORY && !packages.contains(item.getPackageName())) {
                packages.add(item.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Each list is copied under the lock, so a worker adding items cannot disturb the loop. The
     * rows themselves are shared, so later flag changes still show on them.
     */
    private List<JunkCleanInfo> chosenItems() {
        List<JunkCleanInfo> chosen = new ArrayList<>();
        synchronized (results) {
            for (ArrayList<JunkCleanInfo> list : results.values()) {
                for (JunkCleanInfo item : new ArrayList<>(list)) {
                    if (item.isChoosed()) {
                        chosen.add(item);
                    }
                }
            }
        }
        return chosen;
    }

    /**
     * Removes the chosen items: files and folders are deleted, running apps are boosted. Another
     * app's internal cache (the system cache item) can only be cleared from its app-details page,
     * so it is left here. Sends 10003 when done.
     */
    public void startClean() {
        // The chosen items are fixed now on the calling thread; choices made later do not affect
        // this clean.
        final List<JunkCleanInfo> chosen = chosenItems();
        ArrayList<String> packages = new ArrayList<>();
        for (JunkCleanInfo item : chosen) {
            if (item.getType() == IJunkType.MEMORY) {
                packages.add(item.getPackageName());
            }
        }
        if (!packages.isEmpty()) {
            // Memory rows go to the boost engine at once, on the calling thread, before the delete
            // task is queued.
            BoostEngine.getInstance(context).boostPackages(packages, 30600);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (JunkCleanInfo item : chosen) {
                    // Memory rows, system rows (the internal cache row, its apps, system memory
                    // apps) and rows without a path have nothing to delete here.
                    if (item.getType() == IJunkType.MEMORY || item.isSystem() || item.getPath() == null) {
                        continue;
                    }
                    // A residual row may hold several comma-joined paths, and each one is deleted.
                    for (String path : item.getPath().split(",")) {
                        SizeFormatter.deleteFile(path);
                    }
                }
                synchronized (results) {
                    // Results are dropped after a clean, so getAutoCleanPackages and a second
                    // startClean find nothing until the next scan.
                    results.clear();
                }
                // Sent after all deletions; with no handler registered the message is lost.
                send(MSG_CLEAN_FINISHED, new Bundle());
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("junk_clean", Context.MODE_PRIVATE);
    }

    public void updateCleanInfo(long size) {
        // Stores the size together with the current time; getLastCleanResult reads both back.
        prefs().edit().putLong("fileSize", size).putLong("lastCleanTime", System.currentTimeMillis()).apply();
    }

    /** The size and time of the last clean while it is recent, else an empty map. */
    public Map<String, Long> getLastCleanResult() {
        Map<String, Long> result = new HashMap<>();
        long time = prefs().getLong("lastCleanTime", 0);
        long now = System.currentTimeMillis();
        // now - time >= 0 rejects a stored time in the future, for example after the clock moved
        // back. Example: a clean 2 minutes ago returns both values, while one 4 minutes ago
        // returns an empty map.
        if (time > 0 && now - time >= 0 && now - time < LAST_CLEAN_WINDOW) {
            result.put("fileSize", prefs().getLong("fileSize", 0));
            result.put("lastCleanTime", time);
        }
        return result;
    }
}
