package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.databinding.ValidateMasterPasswordCountdownBinding;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;

import org.slf4j.LoggerFactory;

/**
 * Blocks master-password entry after too many wrong tries until CountDownLogic's countdown ends,
 * then goes back to ValidateMasterPassword. Close and Back leave the app; the forgot-password link
 * stays open.
 */
public class ValidateMasterPasswordCountDown extends BaseActivity implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ValidateMasterPasswordCountDown.class), "[ValidateMasterPassword][Countdown] ");

    private ValidateMasterPasswordCountdownBinding binding;
    private CountDownLogic countDownLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        binding = DataBindingUtil.setContentView(this, R.layout.validate_master_password_countdown);
        getSupportActionBar().hide();

        countDownLogic = new CountDownLogic(new CountDownLogic.Callback() {
            @Override
            public void onStart(CountDownLogic c) {
            }

            @Override
            public void onTick(String time) {
                binding.txtTimer.setText(time);
            }

            @Override
            public void onFinished() {
                Log.info("activity state is " + getLifecycle().getCurrentState());
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    startValidateMasterPassword();
                }
            }
        });

        binding.btnAccountOption.setVisibility(View.INVISIBLE);
        binding.btnClose.setOnClickListener(this);
        binding.txtForgetPassword.setText(Html.fromHtml("<u>" + getString(R.string.about_master_password_item3) + "</u>"));
        binding.txtForgetPassword.setOnClickListener(this);

        CountDownLogic.runCountDown(this, countDownLogic, binding.imageCountDown);

        Bundle bundle = new Bundle();
        bundle.putString("origin", "App");
        FcmAnalytics.logEvent("show_mp_block_page", bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                onBackPressed();
                break;
            case R.id.txtForgetPassword:
                CommonUtils.actionForForgetMasterPassword(this, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A countdown that ran out while this screen was in the background did not move on.
        if (CountDownLogic.isCountDownFinished()) {
            startValidateMasterPassword();
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        countDownLogic.pause(this);
        super.onDestroy();
    }

    private void startValidateMasterPassword() {
        startActivity(new Intent(this, ValidateMasterPassword.class));
        overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        finish();
    }
}
