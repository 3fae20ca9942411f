/*
 * Checks and requests a single runtime permission for an activity. When the system will not show
 * its own prompt, it shows a custom dialog that either explains the request or sends the user to
 * the app's settings screen. setUpPermission stores the activity, builds an instance through
 * Builder and calls requestPermission when the permission is not granted. requestPermission asks
 * the system directly the first time or when a rationale is due; later calls go through
 * checkAllowedPermission, which shows the reminder dialog only in a due month. The activity, the
 * permission string and the dialog are static and shared by every instance and method, so the most
 * recent setup decides which activity and permission all of them use.
 */
package com.pelsavio.directpass.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelsavio.directpass.R;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionHelper {
    static final Logger Log = LoggerFactory.getLogger(PermissionHelper.class);
    public static final int REQUEST_CODE_EXTERNAL_STORAGE_AU = 800;

    public static final int REQUEST_CODE_APP_SETTINGS = 801;
    public static final int REQUEST_CODE_PERMISSION_SYSTEM_ALERT_WINDOW = 803;
    public static final int REQUEST_CODE_EXTERNAL_STORAGE = 804;

    /**
     * Static, so every instance shares it. Builder.setPermission overwrites it, and
     * checkPermission, requestPermission and the dialog's cancel button read it.
     */
    private static String mPermissionString;
    private boolean isFirstAsk = true;
    private int mRequestCode;
    private String[] mPermissions;
    private static Dialog mDialog;

    /**
     * Set by setUpPermission and by the private constructor. While it is null, hasPermission
     * reports the permission as granted and goToSetting and setPromptDialog return without doing
     * anything.
     */
    private static Activity sActivity;

    public static void checkAllowedPermission(String permission) {
        boolean accept = hasPermission(permission);
        boolean shouldRequest = shouldRequestPermission(permission);
        Log.debug("accept: " + accept);
        Log.debug("shouldRequest: " + shouldRequest);

        // Nothing happens when the permission is granted. If it is not granted and no rationale is
        // due, the reminder dialog (isPrompt true) appears only when isPermissionReminderDate says
        // this month is due. If a rationale is due, the explanatory dialog (isPrompt false)
        // appears at once.
        if (!accept) {
            if (!shouldRequest) {
                if (isPermissionReminderDate(PermissionHelper.sActivity)) {
                    setPromptDialog(true);
                }
            } else {
                setPromptDialog(false);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkWriteStoragePermission(Context context) {
        Log.debug("");
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void goToSetting() {
        if (sActivity == null)
            return;

        Log.debug("");
        Intent intent;
        // Opens this app's details page in system settings. REQUEST_CODE_APP_SETTINGS identifies
        // the result in the stored activity's onActivityResult.
        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" +
                sActivity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        sActivity.startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(String permission) {
        if (sActivity == null)
            return true;
        return ContextCompat.checkSelfPermission(sActivity, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The reminder is due when nothing has been stored (-1) or when the current month is exactly
     * one past the stored one, wrapping from December (11) so that January (0) matches next year. For
     * example, stored 10 (November) triggers only in month 11. Any month that is skipped leaves
     * the reminder silent until the stored value is reached again.
     */
    public static boolean isPermissionReminderDate(Context context) {
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int lastMonth = AccountStatusHelper.getTMCOMReminderDate(context);
        Log.debug("currentMonth => " + currentMonth);
        Log.debug("lastMonth => " + lastMonth);

        if (lastMonth == -1 || currentMonth == (lastMonth + 1) % 12) {
            Log.debug("currentMonth: " + currentMonth);
            // Storing the current month moves the due month on by one, so a second call in the
            // same month returns false. For example, with 11 stored and the month still 11, 11 !=
            // (11 + 1) % 12 = 0.
            AccountStatusHelper.setTMCOMPermissionReminder(context, currentMonth);
            Log.debug("true");
            return true;
        } else {
            Log.debug("false");
            return false;
        }
    }

    public static void setPromptDialog(final boolean isPrompt) {
        if (sActivity == null)
            return;

        Log.debug("");
        // isPrompt true selects the reminder strings and false the first-time permission strings,
        // for the title, the message and the positive button alike.
        String title = !isPrompt ? sActivity.getString(R.string.permission_title) : sActivity
                .getString
                (R.string.permission_reminder_title);
        String message = !isPrompt ? sActivity.getString(R.string.permission_content) : sActivity
                .getString(R.string.permission_reminder_content);
        String positive = !isPrompt ? sActivity.getString(R.string.permission_button_positive) :
                sActivity.getString(R.string.permission_reminder_button_positive);

        mDialog = new Dialog(sActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        // requestFeature has to run before setContentView, or the window rejects it.
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View mDialogView = mDialog.getLayoutInflater().inflate(R.layout.permission_dialog, null);
        mDialog.setContentView(mDialogView);
        mDialog.show();

        TextView mMessage = (TextView) mDialogView.findViewById(R.id.dialog_permission_title);
        mMessage.setText(title);
        mMessage = (TextView) mDialogView.findViewById(R.id.dialog_permission_message);
        mMessage.setText(message);
        Button mPositive = (Button) mDialogView.findViewById(R.id.btn_permission_positive);
        mPositive.setText(positive);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Only the reminder dialog's positive button opens settings; in the explanatory
                // dialog it just dismisses.
                if (isPrompt) {
                    PermissionHelper.goToSetting();
                }
            }
        });
        mDialogView.findViewById(R.id.btn_permission_cancel).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Cancelling the explanatory dialog requests the permission again, always with
                // REQUEST_CODE_EXTERNAL_STORAGE_AU, whatever code the earlier request used.
                if (!isPrompt) {
                    PermissionHelper.setUpPermission(sActivity, mPermissionString,
                            REQUEST_CODE_EXTERNAL_STORAGE_AU);
                }
            }
        });
    }

    public static void setUpPermission(Activity activity, String permissionString, int requestCode) {
        if (activity == null) {
            Log.debug("activity null");
            return;
        }

        Log.debug("");
        sActivity = activity;
        // The builder's constructor also assigns sActivity. Each setter overwrites the same check
        // flag, so whether build succeeds depends on setRequestCode alone: a code of 0 throws
        // IllegalArgumentException.
        PermissionHelper permissionHelper = new Builder(sActivity)
                .setPermission(permissionString)
                .setPermissionArray(new String[]{permissionString})
                .setRequestCode(requestCode)
                .build();

        if (!permissionHelper.checkPermission()) {
            Log.debug("start");
            permissionHelper.requestPermission();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission() {
        Log.debug("");

        int result = ContextCompat.checkSelfPermission(sActivity, mPermissionString);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission() {
        // When a rationale is due, the system dialog is requested right away. Otherwise one stored
        // first-ask flag, shared by all permissions, decides: the first time, the request goes to
        // the system and the flag is cleared; every later time, the custom dialogs of
        // checkAllowedPermission take over.
        if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity, mPermissionString)) {
            Log.debug("request: " + Build.VERSION.SDK_INT);
            ActivityCompat.requestPermissions(sActivity, mPermissions, mRequestCode);
        } else {
            isFirstAsk = AccountStatusHelper.getFirstAskPermission(sActivity);
            Log.debug("isFirstAsk: " + isFirstAsk);
            if (isFirstAsk) {
                ActivityCompat.requestPermissions(sActivity, mPermissions, mRequestCode);
                AccountStatusHelper.setFirstAskPermission(sActivity, false);
            } else {
                checkAllowedPermission(mPermissionString);
            }
        }
    }

    private PermissionHelper(Activity activity) {
        sActivity = activity;
    }

    public static boolean shouldRequestPermission(String permission) {
        // Returns true only after an earlier denial for which the system still allows a rationale.
        // It returns false both before the first request and after a permanent denial.
        return ActivityCompat.shouldShowRequestPermissionRationale(sActivity, permission);
    }

    public static class Builder {
        private PermissionHelper permissionHelper;
        /**
         * Holds only the result of the most recent setter call, and build throws when it is false.
         */
        private boolean mCheck;

        public Builder(Activity activity) {
            permissionHelper = new PermissionHelper(activity);
        }

        public PermissionHelper build() {
            if (mCheck == false)
                throw new IllegalArgumentException("Missing arguments!");

            return permissionHelper;
        }

        public Builder setPermission(String permission) {
            // True when the string is null or empty.
            mCheck = TextUtils.isEmpty(permission);
            mPermissionString = permission;

            return this;
        }

        public Builder setPermissionArray(String[] permissions) {
            mCheck = permissions != null;
            permissionHelper.mPermissions = permissions;

            return this;
        }

        public Builder setRequestCode(int code) {
            mCheck = code != 0;
            permissionHelper.mRequestCode = code;

            return this;
        }
    }
}
