/*
 * Holds only an enum of seven message types: six prefixed NOTIFICATION_PURCHASE and one
 * NOTIFICATION_OTHER.
 */
package com.pelsavio.directpass.utils;

public class SnackBarUtils {
    public enum Type {
        NOTIFICATION_PURCHASE_IN_APP,
        NOTIFICATION_PURCHASE_SORT,
        NOTIFICATION_PURCHASE_REPLAY,
        NOTIFICATION_PURCHASE_EXPIRE_DAY,
        NOTIFICATION_PURCHASE_IN_APP_TRIAL_VALID,
        NOTIFICATION_PURCHASE_IN_APP_TRIAL_EXPIRED,
        NOTIFICATION_OTHER
    };
}
