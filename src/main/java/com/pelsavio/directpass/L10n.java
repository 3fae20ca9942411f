/*
 * Turns a numeric error code, given as text, into a localized message, looked up by resource name
 * through the static context that the constructor stores. Three codes map to the
 * incorrect-mail-or-account string and eighteen listed codes map to a common error string. Any
 * other code, or a missing context, yields "unknown".
 */
package com.pelsavio.directpass;

import android.content.Context;
import android.util.Log;

public class L10n {
    private static final String LOG_TAG = "OoO L10n";
	private static L10n l10n = null;
    /**
     * Overwritten by every constructor call, so getMsgById uses the context of the most recently
     * built L10n.
     */
    public static Context mContext = null;

    public L10n(Context context) {
		mContext = context;
        Log.d(LOG_TAG,"L10n contructor");
    }

    public static String getMsgById(String msg_id) {

        // parseInt throws NumberFormatException for null, non-numeric or out-of-int-range text, so
        // only decimal codes reach the switch; for example, "95000505" selects the first case.
        int errMsgid =  Integer.parseInt(msg_id);
        switch(errMsgid) {
        case 95000505: {
                if (mContext != null) {
                    String msg = mContext.getString(mContext.getResources().getIdentifier("error_msg_incorrect_mail_or_account", "string", mContext.getPackageName()));
                    return msg;
                }
                else {
                    Log.e(LOG_TAG ,"OoO Error to get locolized string");
                }
                // The break leads to the final return, so a null context gives "unknown" instead
                // of an exception.
                break;
            }

        case 91000009:
        case 91000020:
        {
                if (mContext != null) {
                    String msg = mContext.getString(mContext.getResources().getIdentifier("error_msg_incorrect_mail_or_account", "string", mContext.getPackageName()));
                    return msg;
                }
                else {
                    Log.e(LOG_TAG,"OoO Error to get locolized string");
                }
                break;
            }

        // If just display basic error msg
        case 91000014:
        case 91000025:
        case 91000026:
        case 95000504:
        case 95000506:
        case 95000507:
        case 95000518:
        case 95000519:
        case 95000601:
        case 95000602:
        case 95000603:
        case 95000604:
        case 95000605:
        case 95000606:
        case 98000001:
        case 98000004:
        case 98000006:
        case 98000007: {
                if (mContext != null) {
                    String msg = mContext.getString(mContext.getResources().getIdentifier("error_msg_common", "string", mContext.getPackageName()));
                    return msg;
                }
                else {
                    Log.e(LOG_TAG,"OoO Error to get locolized string");
                }
                break;
            }

        default:
            break;
        }

        return "unknown";
    }

    /**
     * Creates the instance on the first call only; later context arguments are ignored.
     */
    public static L10n getSingleInstance(Context context) {
        if (l10n == null)
            l10n = new L10n(context);
        return l10n;
    }
}
