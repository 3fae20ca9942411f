/*
 * Has no state of its own; an implementation receives results one at a time and matches task
 * results to its requests by taskId.
 */
package com.pelsavio.mars.marssdk.scan;

/**
 * Called by the native engine started with ScanEngine.start: once for each file that
 * scanFile/scanFiles queued, and once for each task that triggerPTask started.
 */
public interface OnScanEventsListener {
    void onScanResult(ScanResult result);

    /** taskId is what triggerPTask returned. */
    void onPTaskResult(int taskId, PTaskResult result);
}
