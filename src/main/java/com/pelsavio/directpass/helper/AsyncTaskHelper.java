/*
 * AsyncTask base that shows a non-cancelable loading dialog before the work starts and dismisses
 * it once the result is delivered; doInBackground here does no work and returns null.
 */
package com.pelsavio.directpass.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pelsavio.directpass.R;

public class AsyncTaskHelper extends AsyncTask<Object, Integer, Object> {

    protected ProgressDialog mDialog;

    /**
     * The dialog is only created here; it is shown in onPreExecute, and the isShowing checks keep
     * show and dismiss from being repeated.
     */
    public AsyncTaskHelper(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setCancelable(false);
        mDialog.setMessage(context.getString(R.string.login_loading_message));
    }

    @Override
    protected void onPostExecute(Object param) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }
}
