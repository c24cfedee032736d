package com.lorvaria.cleaner.boost.model;

import java.io.Serializable;

/**
 * One running process of an app: its pid, name and memory (PSS) in bytes.
 */
public class ProcessInfo implements Serializable {
    private final int pid;
    private final String processName;
    private final long memory;

    public ProcessInfo(int pid, String processName, long memory) {
        this.pid = pid;
        this.processName = processName;
        this.memory = memory;
    }

    public int getPid() {
        return pid;
    }

    public String getProcessName() {
        return processName;
    }

    public long getMemory() {
        return memory;
    }
}
