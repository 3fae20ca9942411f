/*
 * Presents the master-password unlock screen of the app extension. setUpView binds the PIN field,
 * hint, confirm button and fingerprint link, then resets the UI; setUpEvent wires the confirm
 * button, the Enter key and the link to onClick. validatePin passes the entered PIN and stored
 * account data to a native validator and treats a non-empty "data" field in its JSON reply as
 * success. On success it switches to the expire or default view through mController; otherwise it
 * counts a failed try. The inherited error counter sends the user to the blocking view after
 * MAX_TRIES failures, and the handler thread created in init runs password decryption after a PIN
 * change.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionMasterPasswordLayout extends AppExtensionBaseRelativeLayout implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(AppExtensionMasterPasswordLayout.class);
    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;
    /**
     * The number of failed validations that makes countErrorTries switch to the blocking view.
     */
    private static final int MAX_TRIES = 5;
    
    private ImageButton mConfirmButton;
    private TextView mFingerprintText;
    private EditText mPinText;
    private TextView mHintView;
    private String mMasterPin;

    public AppExtensionMasterPasswordLayout(Context context) {
        super(context);
    }

    public AppExtensionMasterPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts one failed validation. On reaching MAX_TRIES the counter is reset to 0 before the
     * switch, so counting starts afresh afterwards. Example: the fifth wrong PIN raises the count
     * to 5, which meets the limit.
     */
    private void countErrorTries() {
        mMPErrorCount++;
        Log.info("[Countdown] Current trieds -> " + mMPErrorCount);
        if (mMPErrorCount >= MAX_TRIES) {
            Log.info("[Countdown] Exceed MAX trieds (5)");
            mMPErrorCount = 0;
            mController.cancelToBlockingView();
        }
    }

    /**
     * The fingerprint link stays visible only on API 23 and up, when the controller reports a
     * fingerprint, fingerprint mode is on, a master PIN is stored and it is not flagged as
     * changed; any failing check hides it. The field is then cleared, its line tinted blue and the
     * hint hidden.
     */
    private void resetUI() {
        mFingerprintText.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 23) {
            if (!mController.hasFingerprint() || !AccountStatusHelper.getFingerprintMode(mContext) || TextUtils.isEmpty(AccountStatusHelper.getMasterPin(mContext)) || AppExtensionHelper.getAppExtensionMasterPinChanged(mContext)) {
                mFingerprintText.setVisibility(View.GONE);
            }
        } else {
            mFingerprintText.setVisibility(View.GONE);
        }
        mPinText.setText("");
        mPinText.getBackground().setColorFilter(getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
        mHintView.setVisibility(View.GONE);
    }

    /**
     * Resetting on every attach means the screen starts with an empty field and no error tint each
     * time it is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetUI();
    }

    /**
     * SHOW_FORCED raises the keyboard for the PIN field, and hiding uses the field's window token.
     */
    private void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(mPinText, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(mPinText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide
        }
    }

    /**
     * Leaving for the fingerprint view also resets this screen, so it is fresh when shown again.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            validatePin();
        } else if (id == R.id.text_fingerprint) {
            mController.cancelToFingerprintView();
            resetUI();
        }
    }

    @Override
    public void init() {
        // The base constructor's thread is quit before it is replaced.
        if (mThread != null) {
            mThread.quit();
        }
        // The handler built on this thread runs the decryption task that validatePin posts.
        mThread = new HandlerThread(AppExtensionMasterPasswordLayout.class.getName());
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void setUpEvent() {
        mFingerprintText.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);

        mPinText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any edit restores the blue line, which removes the red tint left by a failed
            // validation.
            @Override
            public void afterTextChanged(Editable s) {
                mPinText.getBackground().setColorFilter(getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
            }
        });

        mPinText.setOnKeyListener(new OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Press enter key to trigger validation
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the key-down is handled and consumed, so one Enter press validates
                    // once; other keys return false and reach the field as usual.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        mConfirmButton.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setUpView() {
        mPinText = (EditText) $(R.id.master_password_validate);
        mHintView = (TextView) $(R.id.hint_view);
        mConfirmButton = (ImageButton) $(R.id.btn_confirm);
        mFingerprintText = (TextView) $(R.id.text_fingerprint);
        // As on the fingerprint screen, the span's own click does nothing, and taps go through the
        // listener set in setUpEvent.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        SpannableString spanableInfo = new SpannableString(mFingerprintText.getText().toString());
        spanableInfo.setSpan(clickableSpan, 0, mFingerprintText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)), 0, mFingerprintText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFingerprintText.setText(spanableInfo);
        // Must follow the lookups above, because resetUI touches all of those views.
        resetUI();
    }

    /**
     * Ends in one of three outcomes. An empty reply, or a reply whose trimmed "data" is empty,
     * counts as a failed try; any other reply unlocks.
     */
    private void validatePin() {
        String mpHint;
        mMasterPin = mPinText.getEditableText().toString();
        // An empty field is rejected before the native call and does not count as a failed try;
        // the hint view is shown with whatever text it already holds.
        if (TextUtils.isEmpty(mMasterPin)) {
            mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            // A repeat count of 3 plays the shake four times.
            Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
            shake.setRepeatCount(3);
            mPinText.startAnimation(shake);
            mHintView.setVisibility(View.VISIBLE);
        } else {
            mpHint = AccountStatusHelper.getMPHINT(mContext);
            // The hint text is set before validation so it is ready when a failure branch shows
            // the hint view.
            mHintView.setText(TextUtils.isEmpty(mpHint) ? mContext.getString(R.string.common_no_hint) : mContext.getText(R.string.common_hint) + mpHint);

            String results = NativeMethodPool.NewValidate(AccountStatusHelper.getMPtable(mContext), mMasterPin.toString(),
                    AccountStatusHelper.getSessionKeyPackage(mContext));

            // Parse errors are caught and leave value as the empty string, so a non-empty reply
            // that cannot be parsed ends in the final failure branch.
            JSONObject ret = null;
            String value = "";
            try {
                ret = new JSONObject(results);
                if (!ret.isNull("data")) {
                    value = (ret.getString("data")).trim();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (TextUtils.isEmpty(results)) {
                Log.debug("validatePin() -> countErrorTries()");
                countErrorTries();
                Log.debug("Master password validation failed.");
                mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                shake.setRepeatCount(3);
                mPinText.startAnimation(shake);
                mHintView.setVisibility(View.VISIBLE);

                UBMTracker.getInstance(mContext).recordUnlockPinResult(
                        true,
                        UBMProperty.actionSource.INPUTMANUALLY,
                        false);
            } else if (!TextUtils.isEmpty(value)) {
                // Success clears the error count and the field before the account checks.
                mMPErrorCount = 0;
                Log.debug("success unlock");
                mPinText.setText("");

                AccountStatusHelper.checkLocalModeTrialValidity(mContext);
                Boolean isExpired  = CommonUtils.getCurrentExpired(mContext);
                //Expired and no migration pending: show the expire view
                if (isExpired && !AccountStatusHelper.getNeedMigration(mContext)) {
                    // This branch records no tracker event.
                    mController.cancelToExpireView();
                } else {
                    // The base unlock routine runs with the entered PIN, then the whole reply
                    // string is stored as the new session key package.
                    resetToUnLock(mMasterPin);
                    AccountStatusHelper.setSessionKeyPackage(mContext, results);
                    if (AppExtensionHelper.getAppExtensionMasterPinChanged(mContext)) {
                        // Decryption runs on the handler thread. The changed flag is cleared on
                        // this thread right after posting, without waiting for the task to finish.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PasswordHelper.getInstance(mContext).decryptedPasswords();
                            }
                        });
                        AppExtensionHelper.setAppExtensionMasterPinChanged(mContext, false);
                    }

                    mController.cancelToDefaultView(0);

                    UBMTracker.getInstance(mContext).recordUnlockPinResult(
                            true,
                            UBMProperty.actionSource.INPUTMANUALLY,
                            true);
                }
            } else {
                // Handled the same way as the empty-reply branch. On the fifth failure the red
                // tint, shake and hint below still run after countErrorTries has switched to the
                // blocking view.
                Log.debug("doValidatePin() -> countErrorTries()");
                countErrorTries();
                Log.debug("Master password validation failed.");
                mPinText.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                shake.setRepeatCount(3);
                mPinText.startAnimation(shake);
                mHintView.setVisibility(View.VISIBLE);

                UBMTracker.getInstance(mContext).recordUnlockPinResult(
                        true,
                        UBMProperty.actionSource.INPUTMANUALLY,
                        false);
            }
        }
    }
}
