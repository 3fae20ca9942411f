/*
 * Maps portal PIN code return codes to error log messages for the email and phone PIN code tasks
 * that extend this class. The ERR_ fields hold the same values as ints. printErrorAndShowsDialog
 * instead matches the codes in their string form, because the tasks receive each code as text from
 * the response and pass it on without parsing. Its boolean result marks the single case where a
 * dialog is wanted.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.text.TextUtils;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class GetAccountPinCodeTask
{
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(GetAccountPinCodeTask.class),
                                                     "[GetAccountPinCode] ");

    /**
     * These are instance fields, and the switch below compares string literals rather than
     * referencing them.
     */
    public final int ERR_SUCCESS = 0;
    public final int ERR_AUTH_NOT_AUTHENTICATED = 94010001;
    public final int ERR_WRONG_PARAMETERS       = 94000002;
    public final int ERR_VALIDATION_SMS_EXCEED_RATELIMIT = 94000031;
    public final int ERR_SES_RATE_LIMIT         = 95000001;
    public final int ERR_USER_LICENSE_EXPIRED  = 94050003;
    public final int ERR_LICENSE_LIMITATION    = 94000006;
    public final int ERR_INVOKE_SAAS_FAIL      = 94000004;
    public final int ERR_VALIDATION_MAIL_EXCEED_QUOTA = 94000020;
    public final int ERR_VALIDATION_SMS_EXCEED_QUOTA  = 94000030;

    // Logs the error and returns whether a dialog should be shown (only for an expired license)
    public static boolean printErrorAndShowsDialog(final String errCode)
    {
        // Declared final without a value, so every case, including default, must assign it exactly
        // once for the method to compile.
        final boolean fgIsShowDialog;
        // TextUtils.equals handles null, and a null code is treated as unknown by the switch
        // below.
        if (TextUtils.equals(errCode, "0"))
        {
            // Code "0" returns before any logging, so success writes nothing.
            return false;
        }

        String err_msg;
        // A null code becomes "" because switching on a null String throws NullPointerException.
        switch (errCode == null ? "" : errCode) {
            case "94010001":
                err_msg = "User has not signin";
                fgIsShowDialog = false;
                break;
            case "94000002":
                err_msg = "Parameter incorrect, email domain not valid";
                fgIsShowDialog = false;
                break;
            case "94050003":
                err_msg = "User license is expired";
                // This is the only case that returns true: "94050003" logs "User license is
                // expired" and asks for a dialog.
                fgIsShowDialog = true;
                break;
            case "94000006":
                err_msg = "User has a non support license such as free license or Ti bundle license";
                fgIsShowDialog = false;
                break;
            case "94000004":
                err_msg = "Connection to external service timeout, or HTTP status code from IDS response is not 201";
                fgIsShowDialog = false;
                break;
            case "94000020":
                err_msg = "Mails sent exceed user quota";
                fgIsShowDialog = false;
                break;
            case "94000030":
                err_msg = "Sending SMS exceeds user quota";
                fgIsShowDialog = false;
                break;
            case "94000031":
                err_msg = "Sending SMS over rate limit";
                fgIsShowDialog = false;
                break;
            case "95000001":
                err_msg = "SES call failure due to SES rate limit or other exception";
                fgIsShowDialog = false;
                break;
            default:
                // Any unlisted code, e.g. "12345", logs "Unknown error" and returns false.
                err_msg = "Unknown error";
                fgIsShowDialog = false;
                break;
        }

        // Every non-zero code, known or not, produces exactly one error log line.
        Log.error("GetAccountPinCodeTask: " + err_msg);
        return fgIsShowDialog;
    }
}
