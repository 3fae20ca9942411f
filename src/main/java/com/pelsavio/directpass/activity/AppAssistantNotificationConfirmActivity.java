/*
 * Shows a confirmation dialog over an otherwise empty window, asking whether to turn off the app
 * assistant notification. Confirming stores the notification setting as off, while cancel and
 * close show the launch notification again. Every button click finishes the activity. When the
 * dialog is dismissed, the launch notification is shown again if the setting is still on, and the
 * activity finishes.
 */
package com.pelsavio.directpass.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAssistantNotificationConfirmActivity extends SecurityInspectActivity
        implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final Logger Log = LoggerFactory.getLogger(AppAssistantNotificationConfirmActivity.class);
    private CustomDialog mCustomDialog;

    @Override
    public void onClick(View v) {
        // Clicks on any other view skip both branches but still reach finish below.
        switch (v.getId()) {
            case R.id.btn_dialog_confirm:
                AppExtensionHelper.setExtensionNotificationSetting(this, false);
                break;
            case R.id.btn_dialog_cancel:
            case R.id.btn_dialog_close:
                AppExtensionUtils.openLaunchNotification(this);
                break;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        // The title bar is removed because the dialog is the only visible UI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_autofill_container);
        AutofillUtils afUtils = AutofillUtils.getInstance(this);
        // Title and message pass different flags to replacePlaceholder; how each flag changes the
        // output is decided inside AutofillUtils.
        mCustomDialog = new CustomDialog.Builder(this)
                .setTitle(afUtils.replacePlaceholder(
                        getString(R.string.app_assistant_notification_confirm_title), true))
                .setMessage(afUtils.replacePlaceholder(
                        getString(R.string.app_assistant_notification_confirm_content), false))
                .setPositiveButton(getString(R.string.app_assistant_notification_confirm_turn_off), this)
                .setNegativeButton(getString(R.string.app_assistant_notification_confirm_cancel), this)
                .setOnDismissListener(this)
                .build();
        mCustomDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After confirm the setting reads false, so the notification stays off; while the setting
        // is still on, the launch notification is shown again.
        if (AppExtensionHelper.getExtensionNotificationSetting(this)) {
            AppExtensionUtils.openLaunchNotification(this);
        }
        finish();
    }
}
