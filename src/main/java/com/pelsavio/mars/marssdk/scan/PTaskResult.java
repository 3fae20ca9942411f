/*
 * Read-only to Java callers: the setters are private, so the values come from the native side and
 * Java reads them only through the getters.
 */
package com.pelsavio.mars.marssdk.scan;

/**
 * Outcome of one ScanEngine.PTaskInfo task (pattern download, sample upload, category query, log
 * upload), filled in by the native side.
 */
public class PTaskResult {
    private int type;
    private int resultCode;
    private String result;

    /**
     * Private setters can still be called from native code through JNI.
     */
    private void setType(int type) {
        this.type = type;
    }

    private void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    private void setResult(String result) {
        this.result = result;
    }

    /** One of PTaskInfo's TYPE_ values. */
    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
