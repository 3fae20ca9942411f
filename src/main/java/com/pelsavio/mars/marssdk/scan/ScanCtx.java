/*
 * Immutable: both values are set once in the constructor and afterwards only read through the
 * getters.
 */
package com.pelsavio.mars.marssdk.scan;

/**
 * What ScanEngine.start hands the native engine: the directory it keeps its patterns and logs in,
 * and its options (ScanEngine's PATRONUS_ flags).
 */
public class ScanCtx {
    private final String workPath;
    private final int options;

    public ScanCtx(String workPath, int options) {
        this.workPath = workPath;
        this.options = options;
    }

    public String getWorkPath() {
        return workPath;
    }

    public int getOptions() {
        return options;
    }
}
