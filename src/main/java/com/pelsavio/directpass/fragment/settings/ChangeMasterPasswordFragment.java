/*
 * Checks the three fields and the hint in order and shows the first error found in mError. It then
 * has NativeMethodPool.ChangePin make the new table and sends it through TowerClient. The save
 * button stays disabled while the request is out. On success the new password and table are stored
 * locally and user data is reloaded; on error or failure the button comes back with a failure
 * message.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings page that changes the master password: the current one must open the stored table
 * (NativeMethodPool.ChangePin seals the same data key under the new one, so the stored data stays
 * readable), the new one must pass the strength rule of master-password creation and be confirmed.
 * The new table goes to /api/masterpassword/change; once the server took it, the new table and
 * password are kept and the user data, with the server's copy of the table, is fetched again.
 */
public class ChangeMasterPasswordFragment extends BaseSettingsFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(ChangeMasterPasswordFragment.class);

    /**
     * The three password fields, the hint field, the error line and the save button, found in
     * setUpView.
     */
    private EditText mCurrentPin;
    private EditText mNewPin;
    private EditText mConfirmPin;
    private EditText mHint;
    private TextView mError;
    private Button mSaveButton;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_change_master_password;
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        mActionBarTitle.setText(R.string.setting_tag_change_master_password);
        mCurrentPin = $(R.id.change_mp_current);
        mNewPin = $(R.id.change_mp_new);
        mConfirmPin = $(R.id.change_mp_confirm);
        mHint = $(R.id.change_mp_hint);
        mError = $(R.id.change_mp_error);
        mSaveButton = $(R.id.change_mp_save);
        // Prefilled with the stored hint, which is sent again with the new table.
        mHint.setText(AccountStatusHelper.getMPHINT(getContext()));
    }

    @Override
    public void setUpEvent() {
        super.setUpEvent();
        mSaveButton.setOnClickListener(this);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_mp_save) {
            changeMasterPassword();
        }
    }

    private void showError(int resId) {
        mError.setText(resId);
        mError.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in this order and stop at the first failure, so only one error shows at a time.
     */
    private void changeMasterPassword() {
        String current = mCurrentPin.getText().toString();
        final String newPin = mNewPin.getText().toString();
        String confirm = mConfirmPin.getText().toString();
        String hint = mHint.getText().toString();

        if (TextUtils.isEmpty(current)) {
            showError(R.string.change_mp_current_empty);
            return;
        }
        if (TextUtils.isEmpty(newPin)) {
            showError(R.string.provide_new_pwd_empty);
            return;
        }
        // The new password must score above 50 in ParamChecker.getPinStrength, the bar
        // master-password creation uses.
        if (ParamChecker.getPinStrength(newPin) <= 50) {
            showError(R.string.create_master_error_desc);
            return;
        }
        if (TextUtils.isEmpty(confirm)) {
            showError(R.string.pad_setting_confirm_pin_empty);
            return;
        }
        if (!TextUtils.equals(newPin, confirm)) {
            showError(R.string.pad_setting_confirm_pin_wrong);
            return;
        }
        // A hint equal to the new password is refused.
        if (TextUtils.equals(hint, newPin)) {
            showError(R.string.provide_new_pwd_cfm_hint_invalid);
            return;
        }

        // The application context is kept because the network callback may run after the fragment
        // has gone.
        final Context context = getContext().getApplicationContext();
        // The result is JSON text that either has an "error" member or holds the new table.
        String result = NativeMethodPool.ChangePin(AccountStatusHelper.getMPtable(context), current, newPin, confirm);
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                Log.debug("ChangePin: " + json.getString("error"));
                // "wrong_pin" means the current password did not open the stored table; any other
                // error shows the common message.
                showError("wrong_pin".equals(json.getString("error")) ? R.string.common_dialog_wrong_password : R.string.error_msg_common);
                return;
            }
        } catch (JSONException e) {
            Log.error(e.toString());
            showError(R.string.error_msg_common);
            return;
        }

        // The same result is parsed twice: once as the table kept locally, with the hint, and once
        // as the request body's table.
        final UserDataResponse.DataBean.MasterpasswordBean table = new Gson().fromJson(result, UserDataResponse.DataBean.MasterpasswordBean.class);
        table.setHint(hint);
        MasterPinBean body = new MasterPinBean();
        body.setMasterpassword(new Gson().fromJson(result, MasterPinBean.MasterpasswordBean.class));
        body.setHint(hint);

        mError.setVisibility(View.GONE);
        // Disabled so a second tap cannot send a second change; onFailed turns it back on, and
        // success leaves the page.
        mSaveButton.setEnabled(false);
        TowerClient.getInstance().changeMasterPassword(context, BaseClient.METHOD.POST.name(), body, new ResponseCallback() {
            @Override
            public void onSuccessResponse(String method, Object result, String message) {
                // The new password is saved only after the server accepted the table, so a failed
                // request leaves the old password and table in place.
                EnvProperty.MASTER_PIN = newPin;
                ResponseUtils.processMasterpasswordBean(context, table, false);
                AccountStatusHelper.setMasterPin(context, newPin);
                // Fetches the user data again, with the server's copy of the table.
                new UserDataTask(context, false, EnvProperty.CI_SESSION).executeAsync();
                // The toast and back navigation touch the UI, so they are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.change_mp_success);
                        getActivity().onBackPressed();
                    }
                });
            }

            @Override
            public void onErrorResponse(String method, Object result, String message) {
                Log.error("change master password: " + result);
                onFailed();
            }

            @Override
            public void onFailResponse(String method, Object result, String message) {
                Log.error("change master password failed: " + message);
                onFailed();
            }
        });
    }

    /**
     * Shared by both failure callbacks; posts to the UI thread because it changes views.
     */
    private void onFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSaveButton.setEnabled(true);
                showError(R.string.change_mp_fail);
            }
        });
    }
}
