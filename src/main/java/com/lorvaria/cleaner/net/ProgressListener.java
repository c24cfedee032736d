/*
 * Receives the cumulative byte count after every CountingOutputStream write.
 */
package com.lorvaria.cleaner.net;

public interface ProgressListener {
    void onProgress(long progress);
}
