package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.MonitorVerificationViewModel;
import com.pelsavio.directpass.fragment.verify.AccountEmailGenerateCodeFragment;
import com.pelsavio.directpass.fragment.verify.AccountPhoneGenerateCodeFragment;
import com.pelsavio.directpass.fragment.verify.CommonEmailGenerateCodeFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.DWMUtils;

import org.slf4j.LoggerFactory;

/**
 * Verifies a monitored e-mail address, or the account's e-mail address or phone number, with a PIN
 * the server sends: hosts the fragment/verify pages in R.id.main_view. The extras name the flow
 * (DWMUtils.VerifyFlow), the monitor type (DWMUtils.VerifyMonitorType) and the value; the pages
 * read them from the shared MonitorVerificationViewModel and from this intent. Unless
 * KEY_VERIFY_FORCE_TO_GENERATE_CODE is set, an e-mail already sent a code (the unverified e-mail
 * list) opens straight on the code entry page.
 */
public class VerifyMonitorItemActivity extends SecurityInspectActivity {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(VerifyMonitorItemActivity.class), "[DWM][Verify] ");

    public static final String KEY_VERIFY_FLOW = "key_verify_flow";
    public static final String KEY_VERIFY_MONITOR_TYPE = "key_verify_monitor_type";
    public static final String KEY_VERIFY_MONITOR_ITEM = "key_verify_monitor_item";
    public static final String KEY_VERIFY_FORCE_TO_GENERATE_CODE = "key_verify_force_to_generate_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_verify_monitor_item);

        Intent intent = getIntent();
        DWMUtils.VerifyFlow flow = (DWMUtils.VerifyFlow) intent.getSerializableExtra(KEY_VERIFY_FLOW);
        DWMUtils.VerifyMonitorType type = (DWMUtils.VerifyMonitorType) intent.getSerializableExtra(KEY_VERIFY_MONITOR_TYPE);
        String value = intent.getStringExtra(KEY_VERIFY_MONITOR_ITEM);
        if (type == null || TextUtils.isEmpty(value)) {
            Log.error("Has invalid value");
            finish();
            return;
        }

        MonitorVerificationViewModel viewModel = new ViewModelProvider(this).get(MonitorVerificationViewModel.class);
        viewModel.setVerifyFlow(flow);
        viewModel.setMonitorType(type);
        viewModel.setMonitorValue(value);

        // After a re-creation the fragment manager brings the pages back by itself.
        if (savedInstanceState != null) {
            return;
        }

        boolean gotoVerifyCodePage = !intent.getBooleanExtra(KEY_VERIFY_FORCE_TO_GENERATE_CODE, false)
                && DWMUtils.getInstance(this).unverifiedEmailContain(value.toLowerCase());
        Fragment fragment;
        switch (type) {
            case EMAIL:
                CommonEmailGenerateCodeFragment commonEmail = new CommonEmailGenerateCodeFragment();
                commonEmail.setGotoVerifyCodePage(gotoVerifyCodePage);
                fragment = commonEmail;
                break;
            case ACCOUNT_EMAIL:
                AccountEmailGenerateCodeFragment accountEmail = new AccountEmailGenerateCodeFragment();
                accountEmail.setGotoVerifyCodePage(gotoVerifyCodePage);
                fragment = accountEmail;
                break;
            case ACCOUNT_PHONE1:
            case ACCOUNT_PHONE2:
                fragment = new AccountPhoneGenerateCodeFragment();
                break;
            default:
                Log.error("No verify page for " + type);
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_view, fragment).commit();
    }
}
