/*
 * Shows a one-screen notice with its action bar hidden. Both the OK button and Back set
 * EnvProperty.MIGRATION_ALERT_DISMISS before the screen closes.
 */
package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * Tells the user that the data of the earlier service was moved to the account (shown by
 * ValidateMasterPassword once the migration went through). Dismissing it returns to
 * ValidateMasterPassword, which then opens the console with the password already entered.
 */
public class MigrationPopupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.activity_migration_popup);
        getSupportActionBar().hide();

        findViewById(R.id.migration_popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is set on every way out, because the OK button also comes through here. finish
        // is called instead of super.onBackPressed so that the flag is always set first.
        EnvProperty.MIGRATION_ALERT_DISMISS = true;
        finish();
    }
}
