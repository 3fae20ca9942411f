/*
 * Asks for the master password before autofill proceeds, accepting typed input or a fingerprint,
 * and reports outcomes as AutofillEvent codes over EventBus. The submit listener validates the
 * text against the stored MP table and session key; failures count toward MAX_TRIES, after which
 * 6605 is posted, while success stores the pin and session data during a rotation animation and
 * posts 6602 when it ends. On resume the fragment may post 6604 or 6605 and tries fingerprint
 * unlock, which shows FingerprintDialogFragment. A successful scan puts the stored pin into the
 * field and clicks submit, so both ways share one validation path.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.event.AutofillEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.FingerprintDialogFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.FingerprintCipherHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.views.PinEditText;

import java.security.Signature;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Master Pin validation goes here.
 *
 */
public class AutofillValidateMasterPasswordFragment extends BaseFragment implements View.OnClickListener, AutofillPasswordListAdapter.Callback, FingerprintDialogFragment.OnFingerprintListener {
    static final Logger Log = LoggerFactory.getLogger(AutofillValidateMasterPasswordFragment.class);

    /**
     * Consecutive failed attempts before the lockout event; the counter is reset on success and
     * again when this limit is reached.
     */
    private static final int MAX_TRIES = 5;
    private static final String TAG_FINGERPRINT = "tag_fingerprint";

    /**
     * Read by trackingUnlockPin, switched to FINGERPRINT only by setSuccessAuthenticated just
     * before its programmatic click, and reset to INPUTMANUALLY after every tracking call so the
     * next attempt is counted as manual.
     */
    private UBMProperty.actionSource unlockWay = UBMProperty.actionSource.INPUTMANUALLY;

    private PinEditText mPinText = null;

    private TextView mHintView = null;
    private TextView mFocusText = null;

    private ImageButton mSubmitButton = null;
    private Button mFingerprintButton = null;

    private FingerprintCipherHelper mFingerprintCipherHelper;
    private FingerprintDialogFragment mFingerprintFragment;
    private FingerprintManager mFingerprintManager;

    private InputMethodManager mInputMethodManager;

    private Toast mToast = null;

    /**
     * Last submitted text; the success animation's onAnimationStart reads it to store the pin.
     */
    private String masterPin = null;

    /**
     * Kept only in this instance, so a recreated fragment starts counting from zero.
     */
    private int mErrorCount = 0;

    /**
     * To validate master password.
     */
    View.OnClickListener submitButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden first so the shake animation and toast are not covered.
            KeypadUtils.hideKeyboard(getActivity(), mPinText);

            masterPin = mPinText.getEditableText().toString();
            // Empty input is rejected with a red tint, a shake and a toast, but it is not counted
            // as a failed try.
            if (TextUtils.isEmpty(masterPin)) {
                mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                Animation animationShake = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);
                animationShake.setRepeatCount(3);
                mPinText.startAnimation(animationShake);
                clearPinViewFocus();

                showToast(getString(R.string.provide_new_pwd_empty));
            } else {
                // Checks the typed pin against the stored MP table and session key read from
                // AccountStatusHelper.
                Boolean validationPass = CommonUtils.validateMasterPassword(getActivity(),
                        AccountStatusHelper.getMPtable(getActivity()),
                        masterPin,
                        AccountStatusHelper.getSessionKey(getActivity()));

                if (!validationPass) {
                    Log.debug("doValidatePin() -> countErrorTries()");
                    countErrorTries();
                    Log.debug("Master password validation failed");
                    mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                    Animation animationShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    animationShake.setRepeatCount(3);
                    mPinText.startAnimation(animationShake);
                    clearPinViewFocus();

                    // The hint appears after a failure only when its text differs from the no-hint
                    // string.
                    mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
                    trackingUnlockPin(unlockWay, false);
                } else {
                    // A success clears the failure count, so only consecutive failures lead to
                    // lockout.
                    mErrorCount = 0;
                    AccountStatusHelper.checkLocalModeTrialValidity(getActivity());
                    trackingUnlockPin(unlockWay, true);

                    // A 500 ms full turn around the button's centre. The pin and session data are
                    // stored when it starts, and the result event is posted when it ends.
                    Animation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotation.setDuration(500);
                    rotation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation rotation) {
                            EnvProperty.MASTER_PIN = masterPin;
                            AccountStatusHelper.setMasterPin(getActivity(), masterPin);
                            AccountStatusHelper.setSessionKeyPackage(getActivity(), EnvProperty.encryptedSessionKeyPackage);
                            // Records the unlock moment as text in the pattern "yyyy-MM-dd
                            // HH:mm:ss".
                            EnvProperty.SYNC_TIME = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
                        }

                        @Override
                        public void onAnimationRepeat(Animation rotation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation rotation) {
                            EnvProperty.USER_LOCK = true;
                            AppExtensionHelper.setAppExtensionMasterPinChanged(getActivity(), false);

                            // Code 6602 with true is posted only after the animation finishes, so
                            // the stored values above are already set when subscribers react.
                            EventBus.getDefault().post(new AutofillEvent(6602, true));
                        }
                    });
                    // Without a submit button the animation never starts, so neither the storing
                    // nor the event happens.
                    if (mSubmitButton != null) {
                        mSubmitButton.startAnimation(rotation);
                    }
                }
            }
        }
    };

    /**
     * To display keyboard.
     */
    private final Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // Run from onDismiss after a delay so mPinText already holds focus when the keyboard
            // is requested.
            mInputMethodManager.showSoftInput(mPinText, 0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fingerprint:
                showFingerprintDialog();
                break;
        }
    }

    /**
     * Fingerprint is offered only from Android M on, with a stored master pin, fingerprint mode
     * enabled and no dialog created yet. If initFingerprintStatus stops early,
     * mFingerprintFragment stays null and the check is repeated on the next resume.
     */
    private void displayFingerpringAuthDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String masterPin = AccountStatusHelper.getMasterPin(getActivity());
            boolean bFingerprintFlag = AccountStatusHelper.getFingerprintMode(getActivity());

            boolean isEmpty = TextUtils.isEmpty(masterPin) ;
            if (isEmpty) {
                Log.debug("[Empty][VERSION] " + Build.VERSION.SDK_INT);
            }

            if (!isEmpty && bFingerprintFlag && mFingerprintFragment == null){
                initFingerprintModule();
                initFingerprintStatus();

                // The soft keyboard is kept hidden while the fingerprint dialog may be shown.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void onAuthenticated() {
        // The fingerprint only unlocks access to the stored pin; that pin is then run through the
        // normal submit validation.
        String masterPin = AccountStatusHelper.getMasterPin(getActivity());
        setSuccessAuthenticated(masterPin);
    }

    @Override
    public void onDismiss() {
        mPinText.requestFocus();
        // The 500 ms delay gives the dismissed dialog time to leave before the keyboard is shown
        // for manual entry.
        mPinText.postDelayed(mShowKeyboardRunnable, 500);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintModule() {
        mFingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        mFingerprintCipherHelper = FingerprintCipherHelper.getInstance(getActivity());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintStatus() {
        //cancel underline
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };

        SpannableString spanStr = new SpannableString(mFingerprintButton.getText().toString());
        // The span covers the whole button text, from index 0 to its length.
        spanStr.setSpan(clickableSpan, 0, mFingerprintButton.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //Add color to text
        ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.primary));
        spanStr.setSpan(color, 0, mFingerprintButton.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFingerprintButton.setText(spanStr);

        // Without a FingerprintManager the button keeps its current visibility and no dialog is
        // shown.
        if (mFingerprintManager == null)
            return;

        // Each failed requirement hides the button and returns: no sensor, no enrolled
        // fingerprints, an exception from the manager, no key pair, or no signature.
        try {
            if (!mFingerprintManager.isHardwareDetected() || !mFingerprintManager.hasEnrolledFingerprints()) {
                Log.debug("detect gone");
                mFingerprintButton.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("exception gone");
            return;
        }

        if (!mFingerprintCipherHelper.createKeyPair()) {
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("cipher gone");
            return;
        }

        if (mFingerprintCipherHelper.getSignature() == null) {
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("signature gone");
            return;
        }

        Log.debug("visible");
        mFingerprintButton.setVisibility(View.VISIBLE);

        // Once every check passes, the button is wired and the dialog is shown right away, without
        // waiting for a tap.
        mFingerprintButton.setOnClickListener(this);
        showFingerprintDialog();
    }

    private boolean shouldShowPasswordHint() {
        // The full displayed text is compared, so any stored hint (shown with the common_hint
        // prefix) counts as a hint to show.
        return !TextUtils.equals(getString(R.string.common_no_hint), mHintView.getText().toString());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showFingerprintDialog() {
        // A fresh signature is fetched for each showing; if it is null, nothing is shown and
        // mFingerprintFragment may stay null.
        Signature test = mFingerprintCipherHelper.getSignature();
        if (test == null) {
            Log.debug("signature gone");
            return;
        }
        // One dialog instance is reused, but its listener and crypto object are set again each
        // time it is shown.
        if (mFingerprintFragment == null) {
            mFingerprintFragment = new FingerprintDialogFragment();
        }
        mFingerprintFragment.setOnFingerprintListener(this);
        mFingerprintFragment.setCryptoObject(new FingerprintManager.CryptoObject(test));
        mFingerprintFragment.show(getActivity().getFragmentManager(), TAG_FINGERPRINT);
    }

    /**
     * To track master pin unlocked behavior.
     *
     * @param succeed      Succeed or not
     * @param action       Unlock method
     */
    public void trackingUnlockPin(UBMProperty.actionSource action, Boolean succeed) {
        UBMTracker.getInstance(getActivity())
                .recordUnlockPinResult(action, succeed);

        // The GlobalTracker label follows the action: INPUTMANUALLY sends UNLOCKMANUALLY, and
        // anything else sends UNLOCKWITHFINGERPRINT.
        if (action == UBMProperty.actionSource.INPUTMANUALLY) {
            GlobalTracker.getInstance(mActivity.getApplicationContext()).sendEvent("CAT_AndroidValidateMasterPWD", "action_VMP_Validate", "UNLOCKMANUALLY");
        } else {
            GlobalTracker.getInstance(mActivity.getApplicationContext()).sendEvent("CAT_AndroidValidateMasterPWD", "action_VMP_Validate", "UNLOCKWITHFINGERPRINT");
        }

        unlockWay = UBMProperty.actionSource.INPUTMANUALLY;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_validate_master_password;
    }

    @Override
    public void setUpView(View root) {
        mFocusText = (TextView) root.findViewById(R.id.focus_text);
        mHintView = (TextView) root.findViewById(R.id.hint_view);
        mPinText = (PinEditText) root.findViewById(R.id.master_password_validate);
        mSubmitButton = (ImageButton) root.findViewById(R.id.master_password_validate_submit);
        mFingerprintButton = (Button) root.findViewById(R.id.btn_fingerprint);

        mPinText.getBackground().setColorFilter(getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
        mPinText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        String hint = AccountStatusHelper.getMPHINT(getActivity());

        //Set hint string to mHintView
        if (TextUtils.isEmpty(hint)) {
            mHintView.setText(getString(R.string.common_no_hint));
        } else {
            mHintView.setText(getText(R.string.common_hint) + hint);
        }

        if (!TextUtils.isEmpty(hint)
                && TextUtils.equals(hint, getString(R.string.common_no_hint))) {
            mHintView.setText(getText(R.string.common_hint) + hint);
        }
    }

    @Override
    public void onResume() {
        // Focus moves from the placeholder view to the pin field before the base class resumes.
        mFocusText.clearFocus();
        mPinText.requestFocus();
        mPinText.requestFocusFromTouch();
        super.onResume();

        // An expired trial or an expired current state posts code 6604 with true.
        if (AccountStatusHelper.isTrialExpired(getContext()) || CommonUtils.getCurrentExpired(getContext())) {
            EventBus.getDefault().post(new AutofillEvent(6604, true));
        }

        PendingEventHelper.getInstance().stopAutoLockTime();

        // The keyboard is shown by default, unless the launching intent carries a true "hiddenKb"
        // extra.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("hiddenKb")) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            if (extras.getString("autofill_target_identify") != null) {
                // Passes the autofill target identity from the intent on to AutofillUtils.
                AutofillUtils.getInstance(getActivity()).setTargetIdentity(extras.getString("autofill_target_identify"));
            }
        }

        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_ValidateMasterPassword");

        displayFingerpringAuthDialog();

        // When a countdown lockout is still running with seconds left, code 6605 is posted, the
        // same code countErrorTries sends on reaching the limit.
        if (!CountDownLogic.isCountDownFinished() && CountDownLogic.getRemainingSec(mActivity) > 0) {
            EventBus.getDefault().post(new AutofillEvent(6605, null));
        }
    }

    private void countErrorTries() {
        // For example, on the fifth failure the count reaches 5, which meets MAX_TRIES, so it is
        // reset to 0 and 6605 is posted. Five more failures trigger it again.
        mErrorCount++;

        Log.info("[Countdown] Current trieds -> " + mErrorCount);

        if (mErrorCount >= MAX_TRIES) {
            Log.info("[Countdown] Exceed MAX trieds (" + MAX_TRIES + ")");
            mErrorCount = 0;
            EventBus.getDefault().post(new AutofillEvent(6605, null));
        }
    }

    @Override
    protected void showToast(String message) {
        // Cancelling the previous toast keeps repeated submits from stacking messages.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getActivity(), getString(R.string.provide_new_pwd_empty), Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * The dialog is dismissed and unlockWay is set before the click, so the shared submit path
     * records this attempt as a fingerprint unlock. mFingerprintFragment is non-null here because
     * this is reached through the dialog's callback.
     */
    public void setSuccessAuthenticated(String MasterPin) {
        mPinText.setText(MasterPin);
        mFingerprintFragment.dismiss();
        unlockWay = UBMProperty.actionSource.FINGERPRINT;
        mSubmitButton.performClick();
        mFocusText.requestFocus();
    }

    @Override
    public void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean values) {
    }

    @Override
    public void onDetailsClick(int position, View view, UserDataResponse.DataBean.PasscardBean values, RelativeLayout relative) {
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public void init() {
        // Provides the InputMethodManager used by mShowKeyboardRunnable.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setUpEvent() {
        mPinText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so a single press does not submit twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mSubmitButton.performClick();
                        return true;
                    }
                }
                return false;
            }
        });

        mSubmitButton.setOnClickListener(submitButtonListener);
        mFingerprintButton.setOnClickListener(this);
    }

    private void clearPinViewFocus() {
        mPinText.clearFocus();
    }

    @Override
    public void onSearchResult(boolean result, String newText) {
    }
}
