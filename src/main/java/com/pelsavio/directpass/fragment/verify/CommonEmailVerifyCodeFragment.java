/*
 * Runs the code entry step of email verification: it reads the email from the activity intent,
 * checks a typed code against the server and can ask for a new code. Both requests run through
 * tasks whose replies arrive as RetrofitHttpEvents in onRetrofitHttpEvent. Each reply clears its
 * task field and hides the loading layout. isLoading treats either task being non-null as busy, so
 * a verify and a resend never overlap. Event 1550 posts DWMEvent 8001 with the email and finishes
 * the activity. Failures go to inline error text or to dialogs, depending on the error code.
 */
package com.pelsavio.directpass.fragment.verify;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetCommonEmailPinCodeTask;
import com.pelsavio.directpass.RetrofitTask.dwm.VerifyCommonEmailTask;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.GetCommonEmailPinCodePayload;
import com.pelsavio.directpass.model.dwm.VerifyCommonEmailPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonEmailVerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(CommonEmailVerifyCodeFragment.class);

    /**
     * Each task field is non-null only between its start and its reply event; isLoading reads
     * both.
     */
    private VerifyCommonEmailTask mVerifyCommonEmailTask = null;
    private GetCommonEmailPinCodeTask mGetCommonEmailPinCodeTask = null;
    private LinearLayout mLoading;
    private ImageButton mBack;
    private TextView mResend, mErrorMsg;
    private Button mVerify;
    private EditText mEditCode;
    /**
     * The email comes from the intent extra, not from the view model the previous page used. It is
     * "" if the key is missing and null if the intent has no extras.
     */
    private String mMonitorValue;

    /**
     * Display states for updateErrorMsg: hidden, empty-code message, or wrong-code message.
     */
    private static final int DWM_ERROR_MESSAGE_INVISIBLE = 0;
    private static final int DWM_ERROR_MESSAGE_EMPTY_CODE = 1;
    private static final int DWM_ERROR_MESSAGE_VERIFY_FAIL = 2;

    @Override
    public void init() {

        // The previous page unregistered itself before opening this one, so only this fragment
        // reacts to the pin-code replies now.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            mMonitorValue = intent.getExtras().getString(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, "");
        } else {
            Log.error("Has invalid value");
        }
    }

    @Override
    public void setUpView(View view) {

        mLoading = $(R.id.loading_layout);
        mErrorMsg = $(R.id.txt_error_msg);

        mEditCode = $(R.id.edittext_pin_code);
        if (mEditCode != null) {
            // Shows a numeric keyboard for the code.
            mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        mBack = $(R.id.btn_back);
        mVerify = $(R.id.btn_verify);
        mResend = $(R.id.btn_resend);

        View actionBarLayout = $(R.id.action_bar_layout);
        if (actionBarLayout != null) {
            TextView actionBarTitle = actionBarLayout.findViewById(R.id.action_bar_title);
            if (actionBarTitle != null) {
                actionBarTitle.setText(R.string.dwm_verify_email_code_caption);
            }
        }

        TextView mTitle = $(R.id.title);
        // The title embeds the email; it shows null if init found no extras.
        mTitle.setText(getString(R.string.dwm_verify_email_code_title, mMonitorValue));

        String mResendStr = getString(R.string.dwm_verify_email_resend_button);
        // The <u> tags, rendered by Html.fromHtml, underline the resend text.
        mResendStr = "<u>" + mResendStr + "</u>";
        mResend.setText(Html.fromHtml(mResendStr));
    }

    @Override
    public void setUpEvent() {
        mBack.setOnClickListener(this);
        mResend.setOnClickListener(this);
        mVerify.setOnClickListener(this);
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_monitor_email_verify_code;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back: {
                // Only the dialog's btn_dialog_cancel button ends the activity, with RESULT_OK and
                // its own intent. Other dialog buttons do nothing here.
                DWMViews.createCloseEmailVerificationDialog(getActivity(), mMonitorValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_dialog_cancel) {
                            Intent intent = mActivity.getIntent();
                            if (intent != null) {
                                mActivity.setResult(Activity.RESULT_OK, intent);
                            }
                            mActivity.finish();
                        }
                    }
                }).show();

            }
            break;
            case R.id.btn_resend:
                FcmAnalytics.logEvent("click_resend_email_btn", null);
                // requestPinCode shows the loading layout itself, unlike the verify path, where
                // onClick shows it.
                if (DeviceUtils.isNetworkConnected(getActivity())) {
                    requestPinCode();
                } else {
                    CommonViews.createUnableToConnectInternetDialog(getActivity(), null).show();
                }
                break;
            case R.id.btn_verify:
                FcmAnalytics.logEvent("click_verify_btn", null);

                // An empty field shows the inline error and sends nothing. A non-empty one clears
                // any earlier error first.
                if (TextUtils.isEmpty(mEditCode.getText())) {
                    updateErrorMsg(DWM_ERROR_MESSAGE_EMPTY_CODE);
                    break;
                } else {
                    updateErrorMsg(DWM_ERROR_MESSAGE_INVISIBLE);
                }

                if (DeviceUtils.isNetworkConnected(getActivity())) {
                    // If a task is already pending, verifyPinCode returns without a request. The
                    // layout shown here is then hidden by that task's reply.
                    showProgressLayout();
                    verifyPinCode();
                } else {
                    CommonViews.createUnableToConnectInternetDialog(getActivity(), null).show();
                }
                break;
            case R.id.btn_dialog_cancel:
                // Finishes without setting a result, unlike the back dialog's cancel button.
                requireActivity().finish();
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every exit path leaves this fragment registered until destruction, so onDestroy is where
        // it stops receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;
        Log.info(getClass().getSimpleName() + "/" + "Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) +
                " desc: " + event.description);
        switch (event.what) {
            // The email is announced on the bus as DWMEvent 8001 before the activity finishes, so
            // subscribers elsewhere see the verified item.
            case 1550:
                mVerifyCommonEmailTask = null;
                hideProgressLayout();

                EventBus.getDefault().post(new DWMEvent(8001, mMonitorValue));

                getActivity().finish();

                break;
            case 1551:
                mVerifyCommonEmailTask = null;
                hideProgressLayout();
                // Verification failures use handleErrorCondition, which can show inline text;
                // resend failures below always use dialogs.
                handleErrorCondition(event.errorCode);
                break;

            // A successful resend empties the code field and shows a toast. Any inline error text
            // is left as it was.
            case 1540:
                Log.info("Request pin code successful");
                mGetCommonEmailPinCodeTask = null;
                hideProgressLayout();
                if (mEditCode != null) {
                    mEditCode.setText("");
                }
                CommonViews.showToastMsg(getActivity(),
                        getString(R.string.dwm_verify_monitor_item_verify_resend_success_toast),
                        Toast.LENGTH_SHORT);

                break;

            // A failed resend clears only the resend task, so a verify can still run afterwards.
            case 1541:
                Log.info("Request pin code fail");
                mGetCommonEmailPinCodeTask = null;
                hideProgressLayout();
                showErrorDialog(getActivity(), event.errorCode);
                break;
            default:
                break;

        }
    }

    /**
     * Handles verify failures. Zero shows nothing. Server and connection codes match
     * showErrorDialog. Code 49030001 offers a dialog whose confirm button resends. Code 49030002
     * shows the inline wrong-code text instead of a dialog.
     */
    private void handleErrorCondition(int errorCode) {
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            case 49010001:
            case 49010004:
                CommonViews.createServerErrorDialog(requireActivity(), null).show();
                break;
            case 49010005:
                CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                break;
            case 49030001:
                DWMViews.createVerifyExpiredDialog(requireActivity(), mMonitorValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the confirm button resends. The verify task was cleared before this
                        // dialog opened, so requestPinCode proceeds unless another resend started
                        // meanwhile.
                        if (view.getId() == R.id.btn_dialog_confirm) {
                            requestPinCode();
                            FcmAnalytics.logEvent("click_resend_email_btn", null);
                        }
                    }
                }).show();
                break;
            case 49030002:
                updateErrorMsg(DWM_ERROR_MESSAGE_VERIFY_FAIL);
                break;
            default:
                CommonViews.createGeneralErrorDialog(requireActivity(), String.valueOf(errorCode), null).show();
                break;
        }
    }

    /**
     * Used for resend failures. It mirrors the previous page's mapping but has no case that moves
     * to another page.
     */
    public void showErrorDialog(Activity activity, int errorCode) {
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            case 49010001:
            case 49010004:
                CommonViews.createServerErrorDialog(activity, null).show();
                break;
            case 49010005:
                CommonViews.createUnableToConnectInternetDialog(activity, null).show();
                break;
            default:
                CommonViews.createGeneralErrorDialog(activity, String.valueOf(errorCode), null).show();
                break;
        }
    }

    private void requestPinCode() {

        // Either pending task blocks a new code request; it then shows no loading layout and sends
        // nothing.
        if (!isLoading()) {
            showProgressLayout();
            GetCommonEmailPinCodePayload payload = new GetCommonEmailPinCodePayload();
            payload.setEmail(mMonitorValue);
            // The display locale is upper-cased, as on the previous page; "en" becomes "EN".
            payload.setLocale(CommonUtils.getDispLocale(requireActivity()).toUpperCase());

            mGetCommonEmailPinCodeTask = new GetCommonEmailPinCodeTask(getActivity(),
                    EnvProperty.CI_SESSION,
                    payload);
            mGetCommonEmailPinCodeTask.executeAsync();
        }
    }

    /**
     * Any type other than the empty-code or wrong-code value hides the view and clears its text.
     */
    private void updateErrorMsg(int type) {
        if (type == DWM_ERROR_MESSAGE_EMPTY_CODE) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(getString(R.string.dwm_verify_monitor_item_verify_empty_code_error_msg));
        } else if (type == DWM_ERROR_MESSAGE_VERIFY_FAIL) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg));
        } else {
            mErrorMsg.setVisibility(View.GONE);
            mErrorMsg.setText("");
        }
    }

    private void verifyPinCode() {
        if (!isLoading()) {
            Log.info("verifyPinCode");
            VerifyCommonEmailPayload payload = new VerifyCommonEmailPayload();
            // The email goes through DWMHelper.getSha256HashWithLowercase, while the resend
            // payload carries the email as stored.
            payload.setEmail(DWMHelper.getInstance().getSha256HashWithLowercase(mMonitorValue));
            // Lowercasing changes only letters, so a numeric code such as 123456 is sent
            // unchanged.
            payload.setCode(mEditCode.getText().toString().toLowerCase());

            mVerifyCommonEmailTask = new VerifyCommonEmailTask(getActivity(), payload);
            mVerifyCommonEmailTask.executeAsync();
        }
    }

    /**
     * Returns true while either task is pending, so a resend and a verify never run at the same
     * time.
     */
    private boolean isLoading() {
        return ((mVerifyCommonEmailTask != null) || (mGetCommonEmailPinCodeTask != null));
    }

    private void hideProgressLayout() {
        mLoading.setVisibility(View.GONE);
    }

    private void showProgressLayout() {
        mLoading.setVisibility(View.VISIBLE);
    }
}
