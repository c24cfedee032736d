/*
 * An immutable pair set once in the constructor; BoostItem.addProcess adds its memory to the
 * item's total.
 */
package com.lorvaria.cleaner.boost.model;

import java.io.Serializable;

/**
 * One running process of an app: its pid and memory (PSS) in bytes.
 */
public class ProcessInfo implements Serializable {
    private final int pid;
    private final long memory;

    public ProcessInfo(int pid, long memory) {
        this.pid = pid;
        this.memory = memory;
    }

    public int getPid() {
        return pid;
    }

    public long getMemory() {
        return memory;
    }
}
