/*
 * Validates the master password on the app-extension unlock screen, either from typed input or
 * after a fingerprint check. A typed PIN goes from the Enter key or the submit button into one
 * click listener, which checks it against the stored table and session key. On success it stores
 * the PIN and session data and posts an unlock event. On failure it counts errors and, after five,
 * posts a blocking-page event. The fingerprint path, set up from onResume on API 23 and later,
 * shows a dialog whose callback writes the stored PIN into the field and clicks submit, so both
 * paths share the same validation and tracking.
 */
package com.pelsavio.directpass.extension.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.pelsavio.directpass.event.AppExtFingerprintUIEvent;
import com.pelsavio.directpass.event.AutofillEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.FingerprintDialogFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillPasswordListAdapter;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.FingerprintCipherHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.misc.MyLogger;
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

import org.slf4j.LoggerFactory;

@SuppressLint("SetJavaScriptEnabled")
public class AppExtFingerprintFragment extends BaseFragment
        implements
            View.OnClickListener,
            FingerprintDialogFragment.OnFingerprintListener,
            AutofillPasswordListAdapter.Callback {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AppExtFingerprintFragment.class), "[BIO][AppExtFingerprintFragment] ");
    /**
     * Number of consecutive failed validations that triggers the blocking page; the counter is
     * reset after that and on any success.
     */
    private static final int MAX_TRIES = 5;
	private static final String TAG_FINGERPRINT = "tag_fingerprint";
    /**
     * Source label for the next tracking call; it is set to FINGERPRINT only by
     * setSuccessAuthenticated and reset to INPUTMANUALLY after every trackingUnlockPin call.
     */
    private UBMProperty.actionSource unlockWay = UBMProperty.actionSource.INPUTMANUALLY;
    private PinEditText mPinText = null;
    private TextView mHintView = null;
    private TextView mFocusText = null;
    private ImageButton mSubmitButton = null;
    private Button mFingerprintButton = null;
    private Toast mToast = null;
    /**
     * Last PIN taken from the field; kept as a field because the success animation listener reads
     * it later, when the animation starts.
     */
    private String masterPin = null;
	private InputMethodManager mInputMethodManager;
	private FingerprintManager mFingerprintManager;
	private FingerprintCipherHelper mFingerprintCipherHelper;
	/**
	 * Created on the first dialog display and reused afterwards; while it is non-null,
	 * displayFingerpringAuthDialog skips setting up again on later resumes.
	 */
	private FingerprintDialogFragment mFingerprintFragment;
    /**
     * Consecutive failures since the last success or the last time the blocking page was
     * triggered.
     */
    private int mErrorCount = 0;

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public int setUpLayout() {
        return R.layout.app_ext_validate_master_password;
    }

    @Override
    public void setUpView(View view) {
        mFocusText = (TextView) view.findViewById(R.id.focus_text);
        mHintView = (TextView) view.findViewById(R.id.hint_view);
        mPinText = (PinEditText) view.findViewById(R.id.master_password_validate);
        mSubmitButton = (ImageButton) view.findViewById(R.id.master_password_validate_submit);
        mFingerprintButton = (Button) view.findViewById(R.id.btn_fingerprint);

        // Tints the field's underline blue; failed submits later tint it red with the same mode.
        mPinText.getBackground().setColorFilter(getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
        mPinText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        String mphint = AccountStatusHelper.getMPHINT(getActivity());

        // With an empty stored hint the view shows the no-hint string, which
        // shouldShowPasswordHint later treats as "hide the hint".
        mHintView.setText(!TextUtils.isEmpty(mphint) ? getText(R.string.common_hint) + mphint : getString(R.string.common_no_hint));

        // A stored hint equal to the no-hint text itself is shown with the hint prefix, so after a
        // failure it counts as a real hint and stays visible.
        if (!TextUtils.isEmpty(mphint) && TextUtils.equals(mphint, getString(R.string.common_no_hint))) {
            mHintView.setText(getText(R.string.common_hint) + mphint);
        }
    }

    @Override
    public void setUpEvent() {
        mPinText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits; returning true consumes it so the field does
                // not handle it as well.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mSubmitButton.performClick();
                    return true;
                }
                return false;
            }
        });

        mSubmitButton.setOnClickListener(submitButtonListener);
        mFingerprintButton.setOnClickListener(this);
    }

    @Override
    public void init() {
    	mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void countErrorTries() {
        mErrorCount++;

        Log.info("[Countdown] Current trieds -> " + mErrorCount);

        // Example: failures 1 to 4 only log; the fifth makes the count 5, resets it to 0 and posts
        // the blocking-page event, so a sixth failure starts again at 1.
        if (mErrorCount >= MAX_TRIES) {
            Log.info("[Countdown] Exceed MAX trieds (5)");
            mErrorCount = 0;
            EventBus.getDefault().post(new AppExtFingerprintUIEvent("AEFUIE.TYPE_SHOW_BLOCKING_PAGE"));
        }
    }

	private void displayFingerpringAuthDialog() {
        // FingerprintManager and the API 23 methods below need Marshmallow or later; on older
        // versions the fingerprint path is never set up and only typed entry works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		String masterPin = AccountStatusHelper.getMasterPin(getActivity());
    		boolean isFingerprintMode = AccountStatusHelper.getFingerprintMode(getActivity());
    		boolean isEmptyPin = TextUtils.isEmpty(masterPin);

    		if (isEmptyPin) {
    			Log.debug("[Empty][VERSION] " + Build.VERSION.SDK_INT);
    		}

    		// Fingerprint setup needs a PIN already stored (it is what a successful scan fills
    		// in), fingerprint mode turned on, and no dialog created yet.
    		if (!isEmptyPin && isFingerprintMode && mFingerprintFragment == null) {
    			// init module
    			initFingerprintModule();
    			// fingerprint icon
    			initFingerprintStatus();
    			// keep the soft keyboard hidden while the fingerprint dialog is shown
    			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		}
    	}
    }

    View.OnClickListener submitButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Runs both for real taps and for performClick from the Enter key and from
            // setSuccessAuthenticated, so every unlock path passes through this check.
            KeypadUtils.hideKeyboard(getActivity(), mPinText);

            masterPin = mPinText.getEditableText().toString();

            // An empty entry is rejected before validation and does not count as a failed try.
            if (TextUtils.isEmpty(masterPin)) {
                mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);

                Animation exception_anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake);
                exception_anim.setRepeatCount(3);
                mPinText.startAnimation(exception_anim);
                clearPinViewFocus();
                showToast(getString(R.string.provide_new_pwd_empty));
            } else {
                String mpTable = AccountStatusHelper.getMPtable(getActivity());
                String sessionKey = AccountStatusHelper.getSessionKey(getActivity());

                // Validation compares the entry against the stored table and session key; its
                // result picks the failure or the success branch below.
                Boolean result = CommonUtils.validateMasterPassword(getActivity(), mpTable, masterPin, sessionKey);

                if (!result) {
                	Log.debug("doValidatePin() -> countErrorTries()");
                    countErrorTries();
                    Log.debug("Master password validation failed");
                    mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);

                    Animation exception_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    exception_anim.setRepeatCount(3);
                    mPinText.startAnimation(exception_anim);
                    clearPinViewFocus();

                    // After a failure the hint is shown unless its text is exactly the no-hint
                    // string.
                    mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);

                    // Tracked before the shake ends; this also resets unlockWay, so a failed
                    // fingerprint fill is reported once as fingerprint.
                    trackingUnlockPin(unlockWay, false);
                } else {

                    // Success clears the failure streak so an earlier near-limit count cannot
                    // trigger the block later.
                    mErrorCount = 0;

                    AccountStatusHelper.checkLocalModeTrialValidity(getActivity());

                    trackingUnlockPin(unlockWay, true);

                    // Spins the submit button once around its own center over 500 ms; the unlock
                    // steps run from this animation's callbacks.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(500);

                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationStart(Animation animation) {

                            // Saving happens at animation start, so the PIN, session key package
                            // and sync time are stored before the unlock event fires at the end.
                            EnvProperty.MASTER_PIN = masterPin;

                            AccountStatusHelper.setMasterPin(getActivity(), masterPin);
                            AccountStatusHelper.setSessionKeyPackage(getActivity(), EnvProperty.encryptedSessionKeyPackage);
                            // The pattern uses "HH", the 24-hour clock, as the other sync times do.
                            EnvProperty.SYNC_TIME = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The unlock event is posted only when the 500 ms spin ends, after the
                            // state above has been written.
                            EnvProperty.USER_LOCK = true;
                            AppExtensionHelper.setAppExtensionMasterPinChanged(getActivity(), false);
                            EventBus.getDefault().post(new AppExtFingerprintUIEvent("AEFUIE.TYPE_UNLOCK_APP_SUCCESS"));
                        }
                    });

                    // Without the button no animation runs, and so none of the saving or unlock
                    // steps in the listener run either.
                    if (mSubmitButton != null) {
                        mSubmitButton.startAnimation(rotateAnimation);
                    }
                }
            }
        }
    };

    private boolean shouldShowPasswordHint() {
        // Example: when setUpView found no stored hint, the view text equals the no-hint string
        // and this returns false, so the hint view is hidden.
        return !TextUtils.equals(getString(R.string.common_no_hint), mHintView.getText().toString());
    }

    private void clearPinViewFocus() {
        mPinText.clearFocus();
    }

    @Override
    protected void showToast(String text) {
        // Cancelling the previous toast keeps repeated empty submits from queueing several
        // messages.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(getActivity(), getString(R.string.provide_new_pwd_empty), Toast.LENGTH_SHORT);
        mToast.show();
    }

	/**
	 * Records the result with the UBM tracker and sends one global event whose label depends on
	 * whether the attempt came from typing or from a fingerprint.
	 */
	public void trackingUnlockPin(UBMProperty.actionSource unlockWay, Boolean isSuccess) {
		UBMTracker.getInstance(getActivity()).recordUnlockPinResult(unlockWay, isSuccess);

		if (unlockWay == UBMProperty.actionSource.INPUTMANUALLY) {
			GlobalTracker.getInstance(getActivity().getApplicationContext()).sendEvent(
                    "CAT_AndroidValidateMasterPWD", "action_VMP_Validate",
					"UNLOCKMANUALLY");
		} else {
			GlobalTracker.getInstance(getActivity().getApplicationContext()).sendEvent(
                    "CAT_AndroidValidateMasterPWD", "action_VMP_Validate",
					"UNLOCKWITHFINGERPRINT");
		}

		// Resets to manual so the next attempt is labelled manual unless a fingerprint callback
		// sets it again.
		this.unlockWay = UBMProperty.actionSource.INPUTMANUALLY;
	}

	@TargetApi(23)
	private void initFingerprintModule() {
		// The class-based getSystemService overload used here exists only from API 23, which
		// matches the TargetApi mark.
		mFingerprintManager = getActivity().getSystemService(FingerprintManager.class);
		mFingerprintCipherHelper = FingerprintCipherHelper.getInstance(getActivity());
	}

    @TargetApi(23)
    private void initFingerprintStatus() {

        // The empty clickable span together with the primary-color span makes the button label
        // look like a link; the click itself is handled by the button's own listener.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };

        SpannableString spanString = new SpannableString(mFingerprintButton.getText().toString());
        spanString.setSpan(clickableSpan, 0, mFingerprintButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan;
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary));
        spanString.setSpan(colorSpan, 0, mFingerprintButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFingerprintButton.setText(spanString);

        // check hardware
        try {
        	// A null manager returns early and leaves the button's visibility as the layout set
        	// it.
        	if (mFingerprintManager == null) {
        		return;
        	} else if (!mFingerprintManager.isHardwareDetected() || !mFingerprintManager.hasEnrolledFingerprints()) {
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

        // check cipher
        if (!mFingerprintCipherHelper.createKeyPair()) {
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("cipher gone");
            return;
        }
        // check signature
        if (mFingerprintCipherHelper.getSignature() == null) {
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("signature gone");
            return;
        } else {
            Log.debug("visible");
            mFingerprintButton.setVisibility(View.VISIBLE);
            mFingerprintButton.setOnClickListener(this);
            // When all checks pass, the dialog opens at once without waiting for a tap.
            showFingerprintDialog();
        }
    }

	@TargetApi(23)
	private void showFingerprintDialog() {
		// The signature is fetched again here because the button click can reach this method
		// separately from initFingerprintStatus.
		Signature sign = mFingerprintCipherHelper.getSignature();

		if (sign == null) {
            Log.debug("signature gone");
			return;
		}

		if (mFingerprintFragment == null) {
			mFingerprintFragment = new FingerprintDialogFragment();
		}

		// Registering this fragment as listener routes the dialog's onAuthenticated and onDismiss
		// callbacks back here before it is shown.
		mFingerprintFragment.setOnFingerprintListener(this);
		mFingerprintFragment.setCryptoObject(new FingerprintManager.CryptoObject(sign));
		mFingerprintFragment.show(getActivity().getFragmentManager(),
				TAG_FINGERPRINT);
	}

	/**
	 * Fills the field with the given PIN and clicks submit, so a fingerprint unlock uses the same
	 * validation, counting and success path as typing.
	 */
	public void setSuccessAuthenticated(String masterPin) {
	    Log.debug("setSuccessAuthenticated");
		mPinText.setText(masterPin);
		mFingerprintFragment.dismiss();
		// Set before the click so trackingUnlockPin labels this attempt as fingerprint, then
		// resets it.
		unlockWay = UBMProperty.actionSource.FINGERPRINT;

		mSubmitButton.performClick();
		// Moves focus to the helper text view after the submit has run.
		mFocusText.requestFocus();
	}

	/**
	 * Held in a field so the same runnable can be posted with a delay from onDismiss.
	 */
	private final Runnable mShowKeyboardRunnable = new Runnable() {
		public void run() {
			mInputMethodManager.showSoftInput(mPinText, 0);
		}
	};

	@Override
	public void onAuthenticated() {
		// The PIN comes from the stored account data, not from the user; the field only shows it
		// for the submit step.
		setSuccessAuthenticated(AccountStatusHelper.getMasterPin(getActivity()));
	}

	@Override
	public void onDismiss() {
		mPinText.requestFocus();
		// The keyboard is shown 500 ms later, after the dialog is gone, instead of at once.
		mPinText.postDelayed(mShowKeyboardRunnable, 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the fingerprint button is routed here; submit has its own listener.
        if (id == R.id.btn_fingerprint) {
        	showFingerprintDialog();
        }
	}

	@Override
	public void setUpAdapter() {}

	@Override
	public void onSearchResult(boolean isVisible, String filter) {}

    @Override
    public void onResume() {
        // Ensure the EditText does not have focus
        mFocusText.clearFocus();
        // Ensure the PinEditText is focused
        mPinText.requestFocus();
        // Focus is moved off the helper text view and onto the PIN field before the base class
        // resumes.
        mPinText.requestFocusFromTouch();

        super.onResume();

        // An expired trial or current subscription posts an autofill event with this code.
        if (AccountStatusHelper.isTrialExpired(getActivity()) || CommonUtils.getCurrentExpired(getActivity())) {
            EventBus.getDefault().post(new AutofillEvent(6604, true));
        }

        // Stop AutoTrigger
        PendingEventHelper.getInstance().stopAutoLockTime();

        // The keyboard is shown by default; an intent extra "hiddenKb" set to true hides it, and
        // fingerprint setup below can hide it again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Bundle extra = getActivity().getIntent().getExtras();
        if (extra != null) {
            if (extra.getBoolean("hiddenKb")) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_ValidateMasterPassword");

        // set fingerprint
        displayFingerpringAuthDialog();

        // A countdown still running from an earlier block shows the blocking page again on every
        // resume until it ends.
        if (!CountDownLogic.isCountDownFinished() && CountDownLogic.getRemainingSec(getActivity()) > 0) {
            EventBus.getDefault().post(new AppExtFingerprintUIEvent("AEFUIE.TYPE_SHOW_BLOCKING_PAGE"));
        }
    }

    @Override
    public void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean data) {}

    @Override
    public void onDetailsClick(int position, View anchor, UserDataResponse.DataBean.PasscardBean item, RelativeLayout view) {}

}
