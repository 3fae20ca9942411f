/*
 * Carries the result code of an update run together with an optional network error message and
 * pattern info, with the possible codes as public constants.
 */
package com.pelsavio.mars.marssdk.update;

public class UpdateResult {
    // 0:mean update failed;
    public static final int UPDATE_FATALERROR = 0;
    // 1:mean update successfully;
    public static final int UPDATE_SUCCESS = 1;
    // 2:mean the md5 is unmatched;
    public static final int UPDATE_WRONG_MD5 = 2;
    // 3:mean another update instance is running
    public static final int UPDATE_UPDATING = 3;
    // 4 mean pattern version is already latest, not need to update
    public static final int UPDATE_ALREADY_LATEST = 4;
    // 5 :network error
    public static final int UPDATE_NETWORK_ERROR = 5;
    // 6:no more space
    public static final int UPDATE_NOMORE_SPACE = 6;
    public static final int UPDATE_LOAD_PATTERN_ERROR = 7;
    public static final int UPDATE_CONVERT_PATTERN_ERROR = 8;
    public static final int UPDATE_NOPATTERNFOUND = 9;
    public static final int UPDATE_ENGINESTOPPED = 10;
    public static final int UPDATE_SIGNALSTOPPED = 20;
    public static final int UPDATE_CANCELLED = 100;

    /**
     * Starts as success until a setter changes it.
     */
    private int resultCode = UPDATE_SUCCESS;
    private String networkErrorMsg = null;
    private String patternInfo = null;

    public int getResultCode() {
        // Rechecked on every read, so a no-space message wins even over a later setResultCode:
        // setting the message "No space left on device" and then code 5 still returns 6.
        if (networkErrorMsg != null && networkErrorMsg.equalsIgnoreCase("No space left on device"))
            resultCode = UPDATE_NOMORE_SPACE;
        return resultCode;
    }

    public void setNetworkErrorMsg(String networkErrorMsg) {
        this.networkErrorMsg = networkErrorMsg;
        // The comparison ignores case but needs the whole message to match; any other message, or
        // null, leaves the code unchanged.
        if (networkErrorMsg != null && networkErrorMsg.equalsIgnoreCase("No space left on device"))
            resultCode = UPDATE_NOMORE_SPACE;
    }

    public String getNetworkErrorMsg() {
        return networkErrorMsg;
    }

    public String getPatternInfo() {
        // Never returns null; without pattern info a fixed message is returned.
        return patternInfo == null ? "patern info not available" : patternInfo;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
