package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.CommonUtils;

/**
 * Shown when the server no longer knows the session (return code 94010001). The account is signed
 * out here, as from the account menu, and the app starts over at sign-in; the screen cannot be
 * left any other way.
 */
public class SessionExpiredActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.activity_session_expired);
        getSupportActionBar().hide();

        findViewById(R.id.session_expired_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.doLogout(SessionExpiredActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
