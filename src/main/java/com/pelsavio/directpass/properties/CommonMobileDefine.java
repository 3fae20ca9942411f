/*
 * Holds shared integer and string constants for the mobile app: PIN page and PIN state codes,
 * result and sync status codes, sync error codes, configuration path strings, JNI boolean values,
 * PIN strength levels and exception name strings.
 */
package com.pelsavio.directpass.properties;

public class CommonMobileDefine {

    /**
     * PIN page states, every time show PIN page, will return one state to show
     * the right UI.
     */
    public static final int MOBILE_RESULT_PIN_SHOW_VALIDATE_PAGE = 0;
    public static final int MOBILE_RESULT_PIN_SHOW_CREATE_PAGE   = 1;
    public static final int MOBILE_RESULT_PIN_SHOW_NORMAL_PAGE   = 2;
    public static final int MOBILE_RESULT_PIN_SHOW_WELCOME_PAGE  = 3;

    public static final int MESSAGE_STATUS_SYNC_STATUS = 0x19020001;
    public static final int MESSAGE_STATUS_INSTALL_SYNC_STATUS = 0x19020002;
    /**
     * Success shares the value 0 with MOBILE_RESULT_PIN_SHOW_VALIDATE_PAGE, PIN_STATE_NOPIN and
     * other groups, so a bare int only has meaning together with the key or call it came from.
     */
    public static final int MOBILE_RESULT_SUCESS = 0;
    public static final int MOBILE_RESULT_FAILED = -1;

    public static final int MOBILE_SECURITY_LEVEL_LOW = 0;
    public static final int MOBILE_SECURITY_LEVEL_HIGH = 1;
    public static final String PIN_SHOW_WHICH_PAGE = "PIN_SHOW_WHICH_PAGE";
    public static final String PIN_STATE = "PIN_STATE";
    public static final String PIN_SECURITY_LEVEL = "PIN_SECURITY_LEVEL";
    public static final String PIN_FUNCTION_RESULT = "PIN_FUNCTION_RESULT";

    public static final int PIN_STATE_NOPIN = 0; // not created pin;
    public static final int PIN_STATE_BLOCKED = 1; // blocked by entering wrong master password;
    public static final int PIN_STATE_VALIDATED = 2; // the state after you enter correct master password
    public static final int PIN_STATE_INVALIDATED = 3; // every start the state will reset to it, and waiting for state change;

    /**
     * SyncStatus_Stop sits at -100, well apart from the -1 to 2 run of the other sync states, so a
     * range check over -1..2 does not include it.
     */
    public static final int SyncStatus_Stop = -100;
    public static final int SyncStatus_NoSync = -1;
    public static final int SyncStatus_Syncing = 0;
    public static final int SyncStatus_Succeeded = 1;
    public static final int SyncStatus_Failed = 2;

    public static final String SyncResult_Tag = "SyncResult";
    public static final String SyncStatus_Tag = "SyncStatus";
    public static final String PASSCARD_RESULT_TAG = "Result";

    public static final int SYNC_LOGIN_NO_ACCOUNT = 0x1019000B;
    public static final int SYNC_LOGIN_INVALID = 0x1019000D;
    public static final int SYNC_NEED_MERGER_PASSWORD = 0x10110031;

    /**
     * XPATH for mobile.
     */
    public static final String CONFIG_XPATH_PASSCARD_TARGET_VIEW = "/Mobile/PasscardTargetView";
    public static final String CONFIG_XPATH_SECURITY_LEVEL = "/Mobile/SecurityLevel";

    /**
     * Integer forms of the JNI boolean convention, where false is 0 and true is 1.
     */
    public static final int JNI_FALSE = 0;
    public static final int JNI_TRUE  = 1;

    /**
     * Strength levels rise from 0 to 100, so a larger value is a stronger PIN and levels can be
     * compared numerically; the two TooShort levels above 0 still rank below Weak.
     */
    public static final int PinStrength_TooShort_Null   = 0;
    public static final int PinStrength_TooShort_NotFit = 20;
    public static final int PinStrength_TooShort_Fit    = 25;
    public static final int PinStrength_Weak    = 50;
    public static final int PinStrength_Fair    = 75;
    public static final int PinStrength_Strong  = 100;

    /**
     * Exception
     */
    public static final String EXCEPTION_NOT_SAVE = "NotSave";
    public static final String EXCEPTION_DOMAIN   = "Domain";
    public static final String EXCEPTION_NOT_OPEN = "NotOpen";

}
