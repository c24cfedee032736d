/*
 * A mutable item for one scanned app. Its total size grows through addProcess, its check state
 * starts from the system flag, and it is Serializable together with its ProcessInfo list.
 */
package com.lorvaria.cleaner.boost.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A running app found by the boost scan: its processes and their memory in bytes.
 */
public class BoostItem implements Serializable {
    private final String packageName;
    private final String appName;
    private final boolean system;
    /**
     * Set to !system, so a new app starts checked and a system app starts unchecked.
     */
    private boolean checked;
    private boolean ignored;
    /**
     * The running sum of the memory of the processes added through addProcess.
     */
    private long size;
    private final List<ProcessInfo> processes = new ArrayList<>();

    public BoostItem(String packageName, String appName, boolean system) {
        this.packageName = packageName;
        this.appName = appName;
        this.system = system;
        this.checked = !system;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public long getSize() {
        return size;
    }

    public List<ProcessInfo> getProcesses() {
        // Returns the live list; a process added straight to it is not counted in size.
        return processes;
    }

    public void addProcess(ProcessInfo process) {
        processes.add(process);
        // Two processes of 30 MB and 10 MB give a size of 40 MB.
        size += process.getMemory();
    }
}
