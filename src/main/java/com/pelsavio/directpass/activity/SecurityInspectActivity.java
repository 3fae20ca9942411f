package com.pelsavio.directpass.activity;

import android.text.TextUtils;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

/**
 * Base of the screens that show the user's data or lead to it. Each time such a screen comes to
 * the front it inspects the lock state: when this process holds no master password, or the app has
 * been locked (by the user or the auto-lock), it locks the screen (lockApp). Screens that can also
 * be opened before sign-in (the browsers) take the inspection on or off from their caller.
 */
public class SecurityInspectActivity extends BaseActivity {

    private boolean mSecurityInspectEnabled = true;

    public void setSecurityInspectEnabled(boolean enabled) {
        mSecurityInspectEnabled = enabled;
    }

    public boolean getSecurityInspectEnabled() {
        return mSecurityInspectEnabled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSecurityInspectEnabled && (TextUtils.isEmpty(EnvProperty.MASTER_PIN) || EnvProperty.USER_LOCK)) {
            lockApp();
        }
    }

    /** Asks for the master password again, in place of every open screen. */
    protected void lockApp() {
        CommonUtils.startActivityAndClearStack(this, ValidateMasterPassword.class);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }
}
