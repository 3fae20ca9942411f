/*
 * Collects the cloud master password during local-mode sign-in, checks it against the MP table
 * from the fragment arguments and the stored session key, and reports the result as a
 * LocalLoginEvent on EventBus.getDefault(). init copies the hint, table and account out of the
 * arguments. setUpView binds the views and builds the description with a clickable help icon, and
 * setUpEvent attaches listeners to whichever of those views were bound. On OK, an accepted
 * password shows the progress overlay, posts an event carrying the text and disables both buttons.
 * A rejected one shows an error that depends on whether the text matches the locally stored master
 * pin. Cancel posts an event with "" and goes back.
 */
package com.pelsavio.directpass.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.LocalModeSignInEventHandler;
import com.pelsavio.directpass.event.LocalLoginEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.KeypadUtils;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

/**
 * Screen that asks for the cloud master password during local-mode sign-in. It posts a
 * LocalLoginEvent on EventBus.getDefault() with the entered text, or with "" on cancel.
 */
public class LocalLoginMasterPinFragment extends BaseFragment implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalLoginMasterPinFragment.class), "[LocalModeSignIn][InputMP] ");

    /**
     * MP table passed with the typed text to CommonUtils.validateMasterPassword; starts as "", but
     * init replaces it with whatever the argument holds, which is null when the key is absent.
     */
    private String mstrMPtable = "";
    /**
     * Hint appended after the common hint label when a wrong password is entered; when empty or
     * null, no error text is shown.
     */
    private String mstrMPhint = "";
    private String mstrCloudAccount = "";
    /**
     * Holds an accepted password only between validation and posting in closePageWithOK; it is
     * reset to "" after posting and on cancel.
     */
    private String mUserInputMP = "";

    private TextView mDescription;
    private TextView mSigninAccount;
    private EditText mMasterPinEdit;
    private TextView mErrorMsg;
    private TextView mForgetMasterPin;
    private Button mCancel;
    private Button mOK;
    /**
     * Progress overlay, shown once a password is accepted and hidden on cancel or back.
     */
    protected View mLoginProgressLayout;

    @Override
    public int setUpLayout() {
        return R.layout.local_login_masterpin;
    }

    @Override
    public void init() {
        // Without arguments the fields keep their "" defaults, so validation runs against an empty
        // table.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mstrMPhint = arguments.getString(LocalModeSignInEventHandler.ARG_MP_HINT);
            mstrMPtable = arguments.getString(LocalModeSignInEventHandler.ARG_MP_TABLE);
            mstrCloudAccount = arguments.getString(LocalModeSignInEventHandler.ARG_CLOUD_ACCOUNT);
        }
    }

    @Override
    protected boolean onBackPressed() {
        super.onBackPressed();
        // Hides the overlay so it does not stay visible if the page is left while a password is
        // being handled.
        hideProgressLayout();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_inputpin_cancel:
                tc("local_signin_confirm_mp", "click_cancel");
                closePageWithCancel();
                break;
            case R.id.login_inputpin_ok:
                tc("local_signin_confirm_mp", "click_ok");
                KeypadUtils.hideKeyboard(getContext(), mMasterPinEdit);
                String strPW = mMasterPinEdit.getText().toString();
                // Only a password accepted for the cloud table and session key reaches the OK
                // path; everything else falls to the error branch.
                if (validateCloudMPstr(strPW)) {
                    showProgressLayout();
                    // Stored before closePageWithOK, which copies it into the posted event.
                    mUserInputMP = strPW;
                    closePageWithOK();

                    FcmAnalytics.logEventFinishInputMP("LocalModeSignIn", 1, "None");
                } else {
                    // Errors are shown only when the error view is bound; otherwise a wrong
                    // password changes nothing on screen and nothing is logged.
                    if (null != mErrorMsg) {
                        String strLocalPW = AccountStatusHelper.getMasterPin(getContext());
                        String strHint = getResources().getString(R.string.common_hint);
                        // Separates two failures: the text matches the local master pin (a
                        // dedicated message, with the forgot link hidden), or it matches neither
                        // (the hint, with the forgot link shown).
                        if (TextUtils.equals(strPW, strLocalPW)) {
                            showError(getResources().getString(R.string.local_mode_inputpin_error));
                            if (mForgetMasterPin != null) {
                                mForgetMasterPin.setVisibility(View.GONE);
                            }

                            FcmAnalytics.logEventFinishInputMP("LocalModeSignIn", 0, "LocalMP");
                        } else {
                            // For example, hint "blue" yields the common hint label, a space, then
                            // "blue". An empty hint passes "", which showError treats as "hide the
                            // error view".
                            if (!TextUtils.isEmpty(mstrMPhint)) {
                                showError(strHint + " " + mstrMPhint);
                            } else {
                                showError("");
                            }

                            if (mForgetMasterPin != null) {
                                mForgetMasterPin.setVisibility(View.VISIBLE);
                            }

                            FcmAnalytics.logEventFinishInputMP("LocalModeSignIn", 0, "IncorrectMP");
                        }
                    }
                }
                break;
            case R.id.login_inputpin_forget_masterpin:
                Log.error("goto forgot web page");
                showForgotYourMasterPassword();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FcmAnalytics.logScreenView(getActivity(), "LocalModeSignInInputMSPage");
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpEvent() {
        if (mMasterPinEdit != null) {
            mMasterPinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // b is true when the field gains focus; the focused background and the
                    // keyboard go together.
                    if (!b) {
                        mMasterPinEdit.setBackgroundResource(R.drawable.editbox_background_normal);
                    } else {
                        mMasterPinEdit.setBackgroundResource(R.drawable.editbox_background_focus);
                        KeypadUtils.showKeyboard(getContext(), mMasterPinEdit);
                    }
                }
            });
            mMasterPinEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on key-down runs the same path as tapping OK; returning true consumes
                    // the event so the field does not also handle it.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        mOK.performClick();

                        return true;
                    }
                    return false;
                }
            });
        }

        // Made clickable and routed to onClick, where its id opens the forgot-password page.
        if (mForgetMasterPin != null) {
            mForgetMasterPin.setClickable(true);
            mForgetMasterPin.setOnClickListener(this);
        }

        if (mCancel != null) {
            mCancel.setOnClickListener(this);
        }

        if (mOK != null) {
            mOK.setOnClickListener(this);
        }
    }

    @Override
    public void setUpView(View view) {
        tc("local_signin_confirm_mp", "PageView");
        mDescription = $(R.id.login_inputpin_description);
        if (null != mDescription) {
            Context context = getContext();
            // The trailing space is a placeholder character that the help icon replaces.
            String desc = getContext().getResources().getString(R.string.local_mode_inputpin_description) + " ";

            SpannableString spannableString = new SpannableString(desc);

            // For a description of 10 characters plus the space (length 11), start is 10 and end
            // is 11, so both spans cover only the final space.
            int start = desc.length() - 1;
            int end = desc.length();

            // set a click able icon
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_help_header);
            spannableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // set link
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showAboutMasterPassword();
                }

            };
            // Laid over the same single character as the image, so tapping the icon opens the
            // about page.
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            mDescription.setMovementMethod(LinkMovementMethod.getInstance());
            mDescription.setText(spannableString);
        }

        mSigninAccount = $(R.id.login_inputpin_signin_account);
        mMasterPinEdit = $(R.id.login_inputpin_masterpin);
        if (mMasterPinEdit != null) {
            mMasterPinEdit.setTypeface(Typeface.DEFAULT);
            // Masks the typed characters; the explicit Typeface.DEFAULT keeps the field in the
            // regular font.
            mMasterPinEdit.setTransformationMethod(new PasswordTransformationMethod());
            mMasterPinEdit.setFocusableInTouchMode(true);
            mMasterPinEdit.requestFocus();
            // Cleared on every view setup so an earlier entry is not shown again.
            mMasterPinEdit.setText("");
        }

        mErrorMsg = $(R.id.login_inputpin_error_msg);
        if (null != mErrorMsg) {
            // The error and the forgot link start hidden; only a failed OK in onClick makes them
            // visible.
            mErrorMsg.setVisibility(View.GONE);
        }
        mSigninAccount = $(R.id.login_inputpin_signin_account);
        if (null != mSigninAccount) {
            mSigninAccount.setText(mstrCloudAccount);
        }
        mForgetMasterPin = $(R.id.login_inputpin_forget_masterpin);
        if (mForgetMasterPin != null) {
            mForgetMasterPin.setVisibility(View.GONE);
        }
        mCancel = $(R.id.login_inputpin_cancel);

        mOK = $(R.id.login_inputpin_ok);

        mLoginProgressLayout = $(R.id.marker_progress);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    /**
     * Receivers tell a cancel from a submit by the empty string in the event.
     */
    private void closePageWithCancel() {
        KeypadUtils.hideKeyboard(getContext(), mMasterPinEdit);
        mUserInputMP = "";
        hideProgressLayout();

        LocalLoginEvent event = new LocalLoginEvent();
        event.strUserInputPMstr = "";
        EventBus.getDefault().post(event);

        mActivity.onBackPressed();
    }

    private void closePageWithOK() {
        KeypadUtils.hideKeyboard(getContext(), mMasterPinEdit);
        // Both buttons are disabled so no second event can be posted; this method does not leave
        // the page, it only sets the transition animation for the activity.
        mOK.setEnabled(false);
        mCancel.setEnabled(false);

        LocalLoginEvent event = new LocalLoginEvent();
        event.strUserInputPMstr = mUserInputMP;
        EventBus.getDefault().post(event);
        // Cleared right after posting so the password is held no longer than needed.
        mUserInputMP = "";

        mActivity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void showAboutMasterPassword() {
        StringBuilder builder = new StringBuilder();
        String locale = CommonUtils.getDispLocale(getContext());
        // Builds the link as the base link string, then the display locale, then "?view=WebView",
        // and opens it in the browser.
        builder.append(getString(R.string.gr_link_landingpage_aboutmasterpin)).append(locale).append("?view=WebView");
        Log.debug("About Master Password:" + builder.toString());
        CommonUtils.startGeneralBrowser(getActivity(), builder.toString(), "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
    }

    private void showForgotYourMasterPassword() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.gr_local_signin_forgot_mp)).append(CommonUtils.getDispLocale(getContext())).append("?view=WebView");
        Log.debug("Forgot your Master Password:" + builder.toString());
        CommonUtils.startGeneralBrowser(getActivity(),
                builder.toString(),
                "AndroidScreen_OpenBrowser_ForgetYourMasterPassword",
                false);
    }

    /**
     * Returns CommonUtils.validateMasterPassword for the argument table, the given text and the
     * session key read from AccountStatusHelper.
     */
    boolean validateCloudMPstr(String szMP) {
        boolean blnReturn;

        Context context = getContext();
        String strCloudSessionKey = AccountStatusHelper.getSessionKey(context);
        blnReturn = CommonUtils.validateMasterPassword(context, mstrMPtable, szMP, strCloudSessionKey);
        return blnReturn;
    }

    /**
     * An empty or null message hides the error view; any other text makes it visible and sets it
     * as the content.
     */
    void showError(String strErrorMSG) {
        if (TextUtils.isEmpty(strErrorMSG)) {
            if (mErrorMsg != null) {
                mErrorMsg.setVisibility(View.GONE);
            }
        } else {
            if (mErrorMsg != null) {
                mErrorMsg.setVisibility(View.VISIBLE);
            }
            mErrorMsg.setText(strErrorMSG);
        }
    }

    protected void showProgressLayout() {
        if (mLoginProgressLayout != null) {
            Log.debug(">> show Progress Bar");
            mLoginProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressLayout() {
        if (mLoginProgressLayout != null) {
        	Log.debug(">> hide Progress Bar");
        	mLoginProgressLayout.setVisibility(View.GONE);
        }
    }
}
