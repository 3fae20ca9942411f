/*
 * Handler bound to a caller-supplied Looper that builds a non-cancelable loading dialog and calls
 * the dismissProgressDialog hook for every message. Both dialog hooks have empty bodies here, so
 * handling a message has no visible effect in this class.
 */
package com.pelsavio.directpass.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsavio.directpass.R;

public class BaseUIHandler extends Handler {

    /**
     * Message codes exposed to callers; handleMessage here does not branch on them.
     */
    public static final int MESSAGE_INITIAL_PASSWORD_FRAGMENT = 11111;
    public static final int MESSAGE_ADD_PASSWORD_FRAGMENT     = 11112;
    protected ProgressDialog mDialog;
    protected Context        mContext;

    public BaseUIHandler(final Looper looper, Context context) {
        super(looper);
        mContext = context;
        mDialog = new ProgressDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setMessage(mContext.getString(R.string.login_loading_message));
    }

    public void dismissProgressDialog() {
        
    }

    @Override
    public void handleMessage(Message msg) {
        dismissProgressDialog();
    }

    public void showProgressDialog() {
        
    }
}
