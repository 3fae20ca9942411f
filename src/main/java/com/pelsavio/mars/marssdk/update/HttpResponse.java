/*
 * Holds the outcome of one HttpGet request: status code, body bytes or the path of the file they
 * were written to, error message and code, and elapsed milliseconds.
 */
package com.pelsavio.mars.marssdk.update;

public class HttpResponse {
    /**
     * Error codes set by HttpGet: NO_ERROR after a completed attempt, ERROR_TIMEOUT when inner
     * tries timed out, ERROT_OTHERS for other I/O failures.
     */
    protected static int NO_ERROR = 0;
    protected static int ERROR_TIMEOUT = 1;
    protected static int ERROT_OTHERS = 2;

    /**
     * Stays 0 when no response code was received.
     */
    protected int responseCode = 0;
    /**
     * Null when the body was streamed to contentFile or no body was read.
     */
    protected byte[] content = null;
    protected String contentFile = null;
    protected String errorMsg = null;
    protected long time = 0;
    protected int errorCode = 0;


    public byte[] getContent() {
        return content;
    }

    public String getContentFile() {
        return contentFile;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public long getTime() {
        return time;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setContentFile(String contentFile) {
        this.contentFile = contentFile;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
