/*
 * Wraps an SLF4J Logger so each message gets this instance's prefix and passes through
 * process-wide on/off switches for each level. The switches are static, so one enableLogMessage
 * call changes every MyLogger at once. The logger is held in a Maybe, which lets most methods
 * return quietly when the wrapper was built with a null logger.
 */
package com.pelsavio.directpass.misc;

import org.slf4j.Logger;

/**
 * Logger wrapper that adds a prefix and can switch log levels on or off.
 */
public class MyLogger {

    private final Maybe<Logger> myLogger;
    private String              prefix  = "";
    /**
     * Level switches are static and so shared by every instance; debug, info, warn and error start
     * on, while sensitive output starts off.
     */
    private static boolean      mDebug  = true;
    private static boolean      mInfo   = true;
    private static boolean      mWarn   = true;
    private static boolean      mError  = true;
    private static boolean      mSensitive = false;

    public MyLogger(final Logger logger) {
        this.myLogger = getMyLogger(logger);
    }

    /**
     * Sets all five switches for the whole process in one call; a single level cannot be changed
     * without passing the other four again.
     */
    public static void enableLogMessage(boolean sensitive, boolean debug, boolean info, boolean warn,
                                        boolean error) {
        mDebug = debug;
        mInfo  = info;
        mWarn  = warn;
        mError = error;
        mSensitive = sensitive;
    }

    /**
     * 
     * 自動加上logger.debug
     * @param functionPart
     */
    public void debug(final String functionPart) {
        if (myLogger.isNothing()) {
            return;
        }

        if (mDebug == false) {
            return;
        }

        // The prefix is joined to the message with no separator, so the prefix "[Net]" and the
        // message "start" are logged as "[Net]start".
        myLogger.getValue().debug(prefix + functionPart);
    }

    /**
     * 自動加上logger.error
     * @param functionPart
     */
    public void error(final String functionPart) {

        if (mError == false) {
            return;
        }

        myLogger.getValue().error(prefix + functionPart);
    }

    /**
     * 
     * 自動加上logger.info
     * @param functionPart
     */
    public void info(final String functionPart) {

        if (myLogger.isNothing()) {
            return;
        }

        if (mInfo == false) {
            return;
        }

        myLogger.getValue().info(prefix + functionPart);
    }

    /**
     * 自動加上"<secret> " 在prefix之前，以info輸出<br/>
     * 只有啟用sensitive時才會印出
     * @param functionPart
     */
    public void print_sensitive_data(final String functionPart) {
        if (myLogger.isNothing()) {
            return;
        }
        if (!mSensitive) {
            return;
        }
        // Logged at info level but gated only by mSensitive, so it prints even when info output is
        // switched off.
        myLogger.getValue().info("<secret> " + prefix + functionPart);
    }

    /**
     * 自動加上logger.warn
     * @param functionPart
     */
    public void warn(final String functionPart) {

        if (myLogger.isNothing()) {
            return;
        }

        if (mWarn == false) {
            return;
        }

        myLogger.getValue().warn(prefix + functionPart);

    }

    public MyLogger(final Logger logger, final String prefixStr) {
        this.myLogger = getMyLogger(logger);
        this.prefix = prefixStr;
    }

    private Maybe<Logger> getMyLogger(final Logger logger) {
        return new Maybe<Logger>(logger);
    }

    public boolean justPrintIt() {
        return false;
    }
}
