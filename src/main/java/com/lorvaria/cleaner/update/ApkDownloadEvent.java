/*
 * Plain carrier with public fields; UpdateDialogActivity posts it with finished true and the path
 * the download callback reports.
 */
package com.lorvaria.cleaner.update;

/**
 * Posted on the EventBus when the update APK has been written to filePath.
 */
public class ApkDownloadEvent {
    public boolean finished;
    public String filePath;

    public ApkDownloadEvent(boolean finished, String filePath) {
        this.finished = finished;
        this.filePath = filePath;
    }
}
