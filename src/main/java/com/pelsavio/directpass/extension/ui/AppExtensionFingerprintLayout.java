/*
 * Presents the fingerprint unlock screen of the app extension and passes the outcome to the
 * controller. On API 23 and up, setUpView fetches the platform FingerprintManager and a cipher
 * helper, asks the helper for a key pair and signature, and wraps the signature in a CryptoObject.
 * It then builds a FingerprintUiHelper that reports back through this class's callbacks.
 * startListening and stopListening both check hasFingerprint before using the helper, and each
 * callback records the result with the tracker before switching views through mController or
 * updating the description text. The static sHasError flag is shared by every instance and
 * remembers whether a lockout has already forced the switch to master-password entry.
 */
package com.pelsavio.directpass.extension.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.helper.FloatingFingerprintCipherHelper;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.FingerprintUiHelper;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.security.Signature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionFingerprintLayout extends AppExtensionBaseRelativeLayout implements View.OnClickListener, FingerprintUiHelper.Callback {
    private static final String TAG = "[NAL] ";
    static final Logger Log = LoggerFactory.getLogger(AppExtensionFingerprintLayout.class);
    public static final boolean DEBUG = false;

    /**
     * Static, so one lockout flag serves all instances; a lockout error sets it, and a successful
     * match or an ordinary failed match clears it.
     */
    private static boolean sHasError = false;

    private TextView mMasterPasswordText;
    private TextView mDescriptionView;
    private FingerprintUiHelper mFingerprintUiHelper;
    private FingerprintManager mFingerprintManager;
    /**
     * Stays null when no signature could be produced; startListening passes it to the helper as it
     * is.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    private FloatingFingerprintCipherHelper mFingerprintCipherHelper;
    public AppExtensionFingerprintLayout(Context context) {
        super(context);
    }

    public AppExtensionFingerprintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before initFingerprintStatus, which reads both fields set here; a null manager is
     * treated by hasFingerprint as no fingerprint.
     */
    @TargetApi(23)
    private void initFingerprintModule() {
        mFingerprintManager = (FingerprintManager) mContext.getSystemService(FingerprintManager.class);
        mFingerprintCipherHelper = FloatingFingerprintCipherHelper.getInstance(mContext.getApplicationContext());
    }
    @TargetApi(23)
    private void initFingerprintStatus() {
        /*if UE don't support has_fingerprint_feature*/
        try{
            // An exception from the hardware query is handled the same way as having no
            // fingerprint, and mCryptoObject is left as it was.
            if (!this.hasFingerprint()) {
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.debug("gone");
            return;
        }

        /*if the key pair could not be created*/
        if (!mFingerprintCipherHelper.createKeyPair()) {
            Log.debug("gone");
            return;
        }

        Signature signature = mFingerprintCipherHelper.getSignature();
        if (signature == null) {
            Log.debug("gone");
        } else {
            Log.debug("visible");
            setCryptoObject(new FingerprintManager.CryptoObject(signature));
        }
    }
    
    /**
     * Returns true only when a manager exists and, on API 23 and up, hardware is detected and at
     * least one fingerprint is enrolled. The manager is only fetched on API 23 and up, so older
     * devices get false from the null check.
     */
    public boolean hasFingerprint() {
        if (mFingerprintManager == null) return false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (mFingerprintManager.isHardwareDetected()) {
                if (! mFingerprintManager.hasEnrolledFingerprints()) {
                    Log.debug("gone");
                    return false;
                }
            } else {
                Log.debug("gone");
                return false;
            }
        }
        return true;
    }

    @Override
    public void init() {
        // The base constructor's thread is quit before it is replaced.
        if (mThread != null) {
            mThread.quit();
        }
        // The Handler below runs its posted tasks on this thread's looper rather than on the UI
        // thread.
        mThread = new HandlerThread(AppExtensionFingerprintLayout.class.getName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * A match is recorded as a success before the account state chooses the next view. Otherwise
     * the trial validity is rechecked, the default view is shown, the lockout flag is cleared and
     * the base unlock routine runs.
     */
    @TargetApi(23)
    @Override
    public void onAuthenticated() {
        UBMTracker.getInstance(mContext).recordUnlockPinResult(
                true,
                UBMProperty.actionSource.FINGERPRINT,
                true);
        Boolean isExpired  = CommonUtils.getCurrentExpired(mContext);
        //Expired and no migration pending: show the expire view
        if (isExpired && !AccountStatusHelper.getNeedMigration(mContext)) {
            mController.cancelToExpireView();
        } else {
            AccountStatusHelper.checkLocalModeTrialValidity(mContext);
            mController.cancelToDefaultView(0);
            sHasError = false;
            resetToUnLock();
        }
    }

    /**
     * Both cases stop the fingerprint helper before the controller changes the view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_master_pin) {
            stopListening();
            mController.cancelToMasterPasswordView();
        } else if (id == R.id.btn_close) {
            stopListening();
            mController.cancel();
        }
    }

    /**
     * Every error is recorded as a failed attempt, but only a lockout changes the UI. The first
     * lockout simulates a tap on the master-password link, which goes through onClick to stop
     * listening and switch views. While sHasError stays true, later lockouts only rewrite the
     * description.
     */
    @Override
    public void onError(int errorCode, CharSequence errString) {
        UBMTracker.getInstance(mContext).recordUnlockPinResult(
                true,
                UBMProperty.actionSource.FINGERPRINT,
                false);
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            mDescriptionView.setText(mContext.getString(R.string.app_extension_fingerprint_error_title));
            if (!sHasError) {
                mMasterPasswordText.performClick();
            }
            sHasError = true;
        }
    }

    /**
     * A non-matching finger shows the fail text and shakes the description; a repeat count of 3
     * plays the shake four times. Clearing sHasError lets a later lockout force the switch again.
     */
    @Override
    public void onFail() {
        UBMTracker.getInstance(mContext).recordUnlockPinResult(
                true,
                UBMProperty.actionSource.FINGERPRINT,
                false);
        mDescriptionView.setText(getString(R.string.app_extension_fingerprint_fail_title));
        Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        shake.setRepeatCount(3);
        mDescriptionView.startAnimation(shake);
        sHasError = false;
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void setUpEvent() {
        mMasterPasswordText.setOnClickListener(this);
    }

    @Override
    public void setUpView() {
        mDescriptionView = (TextView) $(R.id.dialog_fingerprint_description);
        mMasterPasswordText = (TextView) $(R.id.text_master_pin);
        // The span's own onClick does nothing, so taps are handled by the view's listener set in
        // setUpEvent.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        };
        SpannableString spanableInfo = new SpannableString(mMasterPasswordText.getText().toString());
        // Both spans cover the whole text, from index 0 to its length.
        spanableInfo.setSpan(clickableSpan, 0, mMasterPasswordText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)), 0, mMasterPasswordText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMasterPasswordText.setText(spanableInfo);
        // Fingerprint objects are built only on API 23 and up, so on older devices
        // mFingerprintUiHelper stays null and startListening returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            initFingerprintModule();
            initFingerprintStatus();
            mFingerprintUiHelper = new FingerprintUiHelper.Builder(mContext, mFingerprintManager).build(this);
        }
    }

    /**
     * Shows the prompt text and starts the helper with the current crypto object. Returns false
     * without touching the UI when no fingerprint is available or the helper was never built.
     */
    public boolean startListening() {
        if (hasFingerprint() && mFingerprintUiHelper != null) {
            mDescriptionView.setText(getString(R.string.app_extension_fingerprint_title));
            mFingerprintUiHelper.startListening(mCryptoObject);
            return true;
        }
        return false;
    }

    /**
     * Uses the same guard as startListening, so nothing happens in the cases where startListening
     * would refuse.
     */
    public void stopListening() {
        if (hasFingerprint() && mFingerprintUiHelper != null) {
            mFingerprintUiHelper.stopListening();
        }
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }
}
