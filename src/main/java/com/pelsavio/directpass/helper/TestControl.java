/*
 * Holds three static test switches, each returning a constant false, and a tagged logger for this
 * class.
 */
package com.pelsavio.directpass.helper;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class TestControl {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TestControl.class), "[TestControl] ");

    public static boolean isCESSP() {
        return false;
    }

    public static boolean isExistingUser() {
        return false;
    }

    public static boolean canShowAccountFeatureTip() {
        return false;
    }
}
