/*
 * Sends one-time first-run analytics events through GlobalTracker and records in the FTE_PREF
 * store which ones have gone out. Each send method checks its flag, picks a local-mode or
 * cloud-mode category from AccountStatusHelper, labels the event with the cached Android ID and
 * then sets the flag, so later calls only log. The first-data event also waits until the
 * create-PIN event has been recorded.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelsavio.directpass.tracker.GlobalTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTEPrefHelper {
    public static final String FIRST_CREATEPINSENT = "FIRST_CREATEPINSENT";
    public static final String FIRST_DATA_ADDED = "FIRST_DATA_ADDED";
    public static final String FIRST_ANONYMOUSFEEDBACKSENT = "FIRST_ANONYMOUSFEEDBACKSENT";

    public static final String FTE_PREF = "FTE_PREF";
    static final Logger Log = LoggerFactory.getLogger(FTEPrefHelper.class);

    public static boolean isFirstAnonymousFeedbackSent(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(FTE_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(FIRST_ANONYMOUSFEEDBACKSENT, false);
    }

    private static boolean isFirstCreatePinSent(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(FTE_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(FIRST_CREATEPINSENT, false);
    }

    private static boolean isFirstDataAdded(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(FTE_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(FIRST_DATA_ADDED, false);
    }

    /**
     * Marks all three events as already sent without contacting the tracker, so afterwards each
     * send method takes its logging branch.
     */
    public static void optinFirstDataPreferences(Context context) {
        setFirstCreatePinSent(context, true);
        setFirstDataAdded(context, true);
        setFirstAnonymousFeedbackSent(context, true);
    }

    /**
     * The action reflects the anonymous-feedback choice at the time of the first call; later
     * changes are not reported, because the flag is already set.
     */
    public static void sendFirstAcceptAnonymousFeedbackGA(Context ctx) {
        if (!isFirstAnonymousFeedbackSent(ctx)) {
            String modeCategory, modeAction;
            if (AccountStatusHelper.isLocalMode(ctx)) {
                modeCategory = "CAT_FirstSetupLocalMode";
            } else {
                modeCategory = "CAT_FirstSetupCloudMode";
            }

            if (AccountStatusHelper.getAnonymousfeedback(ctx)) {
                modeAction = "Android_FirstAcceptAnonymousFeedback";
            } else {
                modeAction = "Android_FirstDenyAnonymousFeedback";
            }
            String label = AppStatusHelper.getAndroidId(ctx);
            GlobalTracker.getInstance(ctx).sendEvent(modeCategory, modeAction, label);
            Log.info(modeCategory + " " + modeAction + " " + label);

            // The flag is written after the event is sent, and from then on this method only logs.
            setFirstAnonymousFeedbackSent(ctx, true);
        } else {
            Log.info("FirstAnonymousFeedbackSent");
        }
    }

    /**
     * The action is fixed and only the category varies with local or cloud mode; the flag set here
     * also gates sendFirstDataAddedGA.
     */
    public static void sendFirstCreatPinGA(Context ctx) {
        if (!isFirstCreatePinSent(ctx)) {
            String modeCategory, modeAction;
            if (AccountStatusHelper.isLocalMode(ctx)) {
                modeCategory = "CAT_FirstSetupLocalMode";
            } else {
                modeCategory = "CAT_FirstSetupCloudMode";
            }
            modeAction = "Android_FirstCreateMasterPin";
            String label = AppStatusHelper.getAndroidId(ctx);
            GlobalTracker.getInstance(ctx).sendEvent(modeCategory, modeAction, label);
            Log.info(modeCategory + " " + modeAction + " " + label);

            setFirstCreatePinSent(ctx, true);
        } else {
            Log.info("FirstCreatePinSent");
        }
    }
    /**
     * Sends only when the create-PIN event is recorded, the first-data event is not, and
     * modeAction is non-empty; unlike the other two methods, the action comes from the caller. Any
     * failed condition falls to the else branch, whose log line does not say which one failed.
     */
    public static void sendFirstDataAddedGA(Context ctx, String modeAction) {
        if (isFirstCreatePinSent(ctx) && !isFirstDataAdded(ctx) && !TextUtils.isEmpty(modeAction)) {
            String modeCategory;
            if (AccountStatusHelper.isLocalMode(ctx)) {
                modeCategory = "CAT_FirstDataLocalMode";
            } else {
                modeCategory = "CAT_FirstDataCloudMode";
            }

            String label = AppStatusHelper.getAndroidId(ctx);
            GlobalTracker.getInstance(ctx).sendEvent(modeCategory, modeAction, label);
            Log.info(modeCategory + " " + modeAction + " " + label);

            setFirstDataAdded(ctx, true);
        } else {
            Log.info("FirstDataAddedSent");
        }
    }

    /**
     * These setters use commit(), so each flag is on disk before the send method that set it
     * returns.
     */
    private static void setFirstAnonymousFeedbackSent(Context ctx, boolean bol) {
        SharedPreferences preferences = ctx.getSharedPreferences(FTE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_ANONYMOUSFEEDBACKSENT, bol);
        editor.commit();
    }

    private static void setFirstCreatePinSent(Context ctx, boolean bol) {
        SharedPreferences preferences = ctx.getSharedPreferences(FTE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_CREATEPINSENT, bol);
        editor.commit();
    }

    private static void setFirstDataAdded(Context ctx, boolean bol) {
        SharedPreferences preferences = ctx.getSharedPreferences(FTE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_DATA_ADDED, bol);
        editor.commit();
    }
}
