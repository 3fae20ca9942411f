/*
 * Presents a one-time choice to turn fingerprint unlock on or off, then always moves on to
 * IDSafeMainConsoleWebView and finishes. onCreate stores the preference as off, so it stays off
 * until OK is tapped. OK stores true and runs a one-second fade that swaps the fingerprint image
 * for its done image and dims both buttons. Navigation is delayed by the same amount so the fade
 * can finish. Cancel stores false and navigates with no delay. Back is ignored, so the two buttons
 * are the only way out.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.tracker.UBMTracker;

import org.slf4j.LoggerFactory;

public class SetupFingerPrintActivity extends BaseActivity implements View.OnClickListener {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SetupFingerPrintActivity.class), "[SetupFingerPrint] ");

    private Button btnCancel;
    private Button btnOk;
    private View imgFingerprint;
    private View imgFingerprintDone;

    /**
     * delayMillis sets the length of every animation here, and onClick passes the same value to
     * gotoMainConsole so the screen switches as the fades end.
     */
    private void updateUI(int delayMillis) {
        Animation animOut = new AlphaAnimation(1.0f, 0.0f);
        Animation animIn = new AlphaAnimation(0.0f, 1.0f);

        animOut.setDuration(delayMillis);
        animIn.setDuration(delayMillis);

        imgFingerprint.startAnimation(animOut);
        imgFingerprint.setVisibility(View.GONE);
        imgFingerprintDone.startAnimation(animIn);
        imgFingerprintDone.setVisibility(View.VISIBLE);

        // One shared instance drives both buttons so they dim together, from full opacity down to
        // 30 percent.
        AlphaAnimation disable = new AlphaAnimation(1.0f, 0.3f);

        disable.setDuration(delayMillis);
        disable.setInterpolator(new AccelerateDecelerateInterpolator());

        // Fade out the save and cancel buttons
        btnOk.startAnimation(disable);
        btnCancel.startAnimation(disable);

        // Record the disabled state so the static views display correctly
        btnOk.setAlpha(0.30f);
        btnCancel.setAlpha(0.30f);
    }

    @Override
    public void onClick(View view) {
        // Both buttons are wired to this listener in onCreate, and the view id tells them apart.
        switch (view.getId()) {
            case R.id.setup_fp_ok_btn:
                UBMTracker.getInstance(this).recordPageEvent("ENABLE_FINGERPRINT");
                tc("allow_biometric", "allow_biometric");
                // 1000 ms is used both as the fade length and as the delay before leaving the
                // screen.
                int delayMillis = 1000;
                updateUI(delayMillis);
                setFingerprintPrefence(true);
                gotoMainConsole(delayMillis);
                break;
            // Cancel skips the animation. A delay of 0 still goes through the Handler, so
            // navigation runs after onClick returns rather than inside it.
            case R.id.setup_fp_cancel_btn:
                tc("deny_biometric", "deny_biometric");
                setFingerprintPrefence(false);
                gotoMainConsole(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.setup_fingerprint);

        getSupportActionBar().hide();

        btnOk = (Button) findViewById(R.id.setup_fp_ok_btn);
        btnCancel = (Button) findViewById(R.id.setup_fp_cancel_btn);

        imgFingerprint = findViewById(R.id.img_fingerprint);
        imgFingerprintDone = findViewById(R.id.img_fingerprint_done);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        tc("intro_biometric", "PageView");
        // Writes false on every creation, so opening this screen again resets any earlier choice
        // until OK is tapped.
        setFingerprintPrefence(false);
    }

    /**
     * The Handler is created on the calling thread, which is the main thread when called from
     * onClick. runOnUiThread then runs its action at once. NEW_TASK starts the console, and finish
     * removes this screen so it is not left behind the console.
     */
    private void gotoMainConsole(int delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(SetupFingerPrintActivity.this, IDSafeMainConsoleWebView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    }
                });
            }
        }, delayMillis);
    }

    /**
     * Back does nothing, so the user must pick OK or Cancel.
     */
    @Override
    public void onBackPressed(){
        return;
    }

    private void setFingerprintPrefence(boolean isChecked) {
        AccountStatusHelper.setFingerprintMode(this, isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
