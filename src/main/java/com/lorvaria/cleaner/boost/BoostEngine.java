/*
 * Runs the boost work for the whole app through one engine per application context. startScan
 * queues a task on a single worker thread. That task sends memory and temperature readings, then
 * the running-app list grown item by item, while a generation counter lets reset or a newer scan
 * silence an older one. The boost methods run on the caller's thread, kill the packages'
 * background processes and stamp lastBoostTime, which isBoosted checks against a three-minute
 * window. Results reach callers only as Messages posted to handlers registered for all kinds or
 * for one kind.
 */
package com.lorvaria.cleaner.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.lorvaria.cleaner.anim.AnimationLauncher;
import com.lorvaria.cleaner.appmanager.AppManager;
import com.lorvaria.cleaner.boost.model.BoostItem;
import com.lorvaria.cleaner.boost.model.ProcessInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The boost engine: scans the running apps (less this app and the ignore list) with their memory,
 * and boosts apps by killing their background processes. Registered handlers get 30100 (scan
 * started), 30101 (partial list), 30102 (full list), 30301 (CPU temperature), 30401 (memory),
 * 30202 (last boost time) and 30201 (boost done); {@link BoostManager} holds the page state.
 */
public class BoostEngine {
    /**
     * The kinds must stay distinct from -1, which the handler table uses to mean every kind.
     */
    public static final int MSG_SCAN_START = 30100;
    public static final int MSG_SCAN_PROGRESS = 30101;
    public static final int MSG_SCAN_FINISHED = 30102;
    public static final int MSG_BOOST_FINISHED = 30201;
    public static final int MSG_BOOST_TIME = 30202;
    public static final int MSG_CPU_TEMPERATURE = 30301;
    public static final int MSG_MEMORY_INFO = 30401;

    /** A boost counts as fresh (the home card shows it done) for this long. */
    static final long BOOSTED_WINDOW = 3 * 60 * 1000L;
    /** Where the kernel lists the thermal zones. */
    static File thermalRoot = new File("/sys/class/thermal");

    /**
     * There is one engine at a time; getInstance replaces it when the application context changes.
     */
    private static BoostEngine instance;

    private final Context context;
    /**
     * Each entry is {filter, handler}, where the filter is one message kind or -1 for all kinds.
     * Copy-on-write lets removeListener remove entries while it iterates and lets the worker
     * thread send while the UI thread registers.
     */
    private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
    /**
     * A single worker runs scan tasks one after another, so a new scan's task starts only after
     * the previous task has returned.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Each startScan takes the next number, and a running task compares its own number with this
     * one to learn whether it is still the newest scan.
     */
    private volatile int scanGeneration;
    private volatile boolean scanning;
    /**
     * Stays 0 until the first kill, which isBoosted reads as never boosted.
     */
    private long lastBoostTime;

    private BoostEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BoostEngine getInstance(Context context) {
        // A new engine starts with no handlers and lastBoostTime 0, so listeners registered on the
        // old instance stop getting messages.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BoostEngine(context);
        }
        return instance;
    }

    /** The handler gets every message. */
    public void addListener(Handler handler) {
        registerHandler(-1, handler);
    }

    /** The handler gets no more messages. */
    public void removeListener(Handler handler) {
        // Removes every entry for this handler, whatever its filter, matched by identity.
        for (Object[] entry : handlers) {
            if (entry[1] == handler) {
                handlers.remove(entry);
            }
        }
    }

    public void registerHandler(Handler handler) {
        registerHandler(-1, handler);
    }

    /** The handler gets the messages of this kind only. */
    public void registerHandler(int what, Handler handler) {
        for (Object[] entry : handlers) {
            // A repeat of the same handler and filter is ignored, but one handler can hold several
            // entries. For example, registerHandler(30102, h) plus addListener(h) delivers 30102
            // to h twice.
            if (entry[1] == handler && (Integer) entry[0] == what) {
                return;
            }
        }
        handlers.add(new Object[]{what, handler});
    }

    /** The list messages carry a copy per handler, as a receiver may change its list. */
    private void send(int what, Object obj) {
        for (Object[] entry : handlers) {
            int filter = (Integer) entry[0];
            if (filter == -1 || filter == what) {
                // Only ArrayList values are copied, and only shallowly: the BoostItems and the
                // memory HashMap are shared by all receivers.
                Object value = obj instanceof ArrayList ? new ArrayList<>((ArrayList<?>) obj) : obj;
                Handler handler = (Handler) entry[1];
                handler.sendMessage(Message.obtain(handler, what, value));
            }
        }
    }

    public void startScan() {
        // Incremented on the caller's thread before the task is queued, so any older task still
        // queued or running sees a mismatch.
        final int generation = ++scanGeneration;
        scanning = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A task superseded while waiting in the queue exits without sending anything, not
                // even 30100.
                if (generation != scanGeneration) {
                    return;
                }
                send(MSG_SCAN_START, null);
                sendMemoryInfo();
                Double temperature = readCpuTemperature();
                if (temperature != null) {
                    send(MSG_CPU_TEMPERATURE, temperature);
                }
                ArrayList<BoostItem> found = new ArrayList<>();
                // scanRunningApps builds the whole list before this loop starts, so the progress
                // messages follow one another quickly after the scan itself is done.
                for (BoostItem item : scanRunningApps()) {
                    if (generation != scanGeneration) {
                        return;
                    }
                    found.add(item);
                    // Sends the list grown so far, copied per handler by send. With three apps,
                    // receivers get lists of one, two and then three items.
                    send(MSG_SCAN_PROGRESS, found);
                }
                // Checked again because reset can run between the last item and this point; a
                // superseded scan sends no 30102.
                if (generation == scanGeneration) {
                    send(MSG_SCAN_FINISHED, found);
                }
            }
        });
    }

    /**
     * Only clears the flag; it neither stops the task nor changes the generation.
     */
    public void onScanFinished() {
        scanning = false;
    }

    /** Stops a running scan. */
    public void reset() {
        // A running task stops at its next generation check; a scanRunningApps call already under
        // way still completes first.
        scanGeneration++;
        scanning = false;
    }

    public boolean isBoosted() {
        long now = System.currentTimeMillis();
        // If the boost happened at time t, then at t + 179000 ms this is true and at t + 180000 ms
        // it is false.
        return lastBoostTime > 0 && now - lastBoostTime < BOOSTED_WINDOW;
    }

    private void sendMemoryInfo() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        HashMap<String, Long> memory = new HashMap<>();
        // Both values are in bytes, read from ActivityManager.MemoryInfo.
        memory.put("key_total_memory", info.totalMem);
        memory.put("key_avail_memory", info.availMem);
        send(MSG_MEMORY_INFO, memory);
    }

    /** The running apps, one item per package with its processes and their memory. */
    public ArrayList<BoostItem> scanRunningApps() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        Set<String> ignored = AppManager.getInstance(context).getIgnoreList();
        Map<String, BoostItem> byPackage = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and the scan then finds nothing.
        if (processes == null) {
            return new ArrayList<>();
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Takes the first listed package, or else the process name before any colon, so
            // "com.example.app:remote" maps to "com.example.app".
            String pkg = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : process.processName.split(":")[0];
            // This app and the packages on AppManager's ignore list never appear in the scan.
            if (pkg.equals(context.getPackageName()) || ignored.contains(pkg)) {
                continue;
            }
            // Several processes of one package merge into one item, and LinkedHashMap keeps the
            // items in the order their first process was seen.
            BoostItem item = byPackage.get(pkg);
            if (item == null) {
                String label = pkg;
                boolean system = false;
                try {
                    // Label and system flag come from the package manager; an unknown package
                    // keeps its package name as label and counts as not a system app.
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    label = String.valueOf(pm.getApplicationLabel(info));
                    system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                } catch (PackageManager.NameNotFoundException e) {
                    // a process of a package the package manager does not list: keep its name
                }
                item = new BoostItem(pkg, label, system);
                byPackage.put(pkg, item);
            }
            // addProcess adds this process's memory to the item's size.
            item.addProcess(new ProcessInfo(process.pid, processMemory(am, process.pid)));
        }
        return new ArrayList<>(byPackage.values());
    }

    private static long processMemory(ActivityManager am, int pid) {
        try {
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                // getTotalPss reports kilobytes, so the value is multiplied by 1024 to give bytes.
                return infos[0].getTotalPss() * 1024L;
            }
        } catch (RuntimeException e) {
            // the memory of a process that is gone cannot be read
        }
        // A process whose memory cannot be read counts as 0 bytes, so its item's size covers only
        // the processes that were read.
        return 0;
    }

    /** Degrees Celsius of the CPU thermal zone (else the first zone), or null without one. */
    public Double readCpuTemperature() {
        // listFiles returns null when the directory is missing or unreadable.
        File[] zones = thermalRoot.listFiles();
        if (zones == null) {
            return null;
        }
        Double first = null;
        for (File zone : zones) {
            String value = readLine(new File(zone, "temp"));
            if (value == null) {
                continue;
            }
            try {
                double temp = Double.parseDouble(value.trim());
                // Values above 1000 are taken as thousandths of a degree, so 45000 becomes 45.0;
                // 38 stays 38, and exactly 1000 is kept as it is.
                if (temp > 1000) {
                    temp = temp / 1000;
                }
                String type = readLine(new File(zone, "type"));
                // The first zone whose type contains "cpu", in any case, wins at once; otherwise
                // the first zone that parses is returned.
                if (type != null && type.toLowerCase().contains("cpu")) {
                    return temp;
                }
                if (first == null) {
                    first = temp;
                }
            } catch (NumberFormatException e) {
                // not a temperature
            }
        }
        return first;
    }

    private static String readLine(File file) {
        // An unreadable file gives null without being opened, and so does any read failure below.
        if (!file.canRead()) {
            return null;
        }
        // Only the first line is read, and try-with-resources closes the file.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }

    public void cleanItems(ArrayList<BoostItem> items) {
        cleanItemList(items, true);
    }

    public void boostApps(ArrayList<BoostItem> items, boolean showResult) {
        cleanItemList(items, showResult);
    }

    /**
     * Kills the background processes of the items' packages; with showResult the boost result
     * page opens. Sends 30202 with the boost time and then 30201.
     */
    public void cleanItemList(ArrayList<BoostItem> items, boolean showResult) {
        ArrayList<String> packages = new ArrayList<>();
        long size = 0;
        // The summed size goes only to the result page.
        for (BoostItem item : items) {
            packages.add(item.getPackageName());
            size += item.getSize();
        }
        // Kills the packages and sets lastBoostTime before any message goes out, so the 30202 sent
        // next carries this boost's time.
        killPackages(packages);
        if (showResult) {
            // Runs on the caller's thread, so this needs a context able to start the result page.
            AnimationLauncher.launch(context, packages, size, true);
        }
        // 30202 is always sent before 30201, so a handler sees the new time before it learns the
        // boost is done.
        send(MSG_BOOST_TIME, lastBoostTime);
        send(MSG_BOOST_FINISHED, null);
    }

    /** Kills the packages' background processes and sends the given message when done. */
    public void boostPackages(ArrayList<String> packages, int doneMessage) {
        // Updates lastBoostTime like cleanItemList but sends no 30202, only the given kind.
        killPackages(packages);
        send(doneMessage, null);
    }

    private void killPackages(List<String> packages) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String pkg : packages) {
            // killBackgroundProcesses touches only background processes; a package in the
            // foreground keeps running.
            am.killBackgroundProcesses(pkg);
        }
        lastBoostTime = System.currentTimeMillis();
    }
}
