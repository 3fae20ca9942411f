/*
 * Lets the user type the emailed PIN code for the monitored address and confirm it with the
 * server, or ask for a new code. init registers with EventBus and reads the address from the
 * activity's launch intent, setUpView builds the texts, and onClick starts either a
 * VerifyAccountEmailTask or a GetAccountEmailPinCodeTask. Both reply through onRetrofitHttpEvent:
 * a verified code posts a DWMEvent carrying the address and finishes the activity, a rejected code
 * goes through handleErrorCondition, and resend replies either clear the field with a toast or
 * show a dialog through showErrorDialog. Each of the four handled reply cases hides the loading
 * layout.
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
import com.pelsavio.directpass.RetrofitTask.dwm.GetAccountEmailPinCodeTask;
import com.pelsavio.directpass.RetrofitTask.dwm.VerifyAccountEmailTask;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.GetAccountEmailPinCodePayload;
import com.pelsavio.directpass.model.dwm.VerifyAccountEmailPayload;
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

public class AccountEmailVerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    final static Logger Log = LoggerFactory.getLogger(AccountEmailVerifyCodeFragment.class);

    /**
     * Inline error states passed to updateErrorMsg: hidden, empty code, and code rejected by the
     * server.
     */
    private static int DWM_ERROR_MESSAGE_INVISIBLE = 0;
    private static int DWM_ERROR_MESSAGE_EMPTY_CODE = 1;
    private static int DWM_ERROR_MESSAGE_VERIFY_FAIL = 2;

    private ImageButton mBack;
    private Button mVerify;
    private TextView mResend;
    private EditText mEditCode;
    private TextView mErrorMsg;

    /**
     * Set when the matching request starts and reset to null in both of its reply cases.
     */
    private VerifyAccountEmailTask mVerifyPinCodeTask = null;
    private GetAccountEmailPinCodeTask mRequestPinCodeTask = null;

    private String mMonitorValue = "";
    private LinearLayout mLoading;

    /**
     * Handles failures of the verify request only; resend failures go to showErrorDialog, which
     * lacks the two verification codes below.
     */
    private void handleErrorCondition(int errorCode) {
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            case 49010005:
                CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                break;
            case 49010001:
            case 49010004:
                CommonViews.createServerErrorDialog(requireActivity(), null).show();
                break;
            case 49030001:
                // Only the dialog's confirm button acts here, asking for a fresh code to the same
                // address; other buttons trigger nothing in this listener.
                DWMViews.createVerifyExpiredDialog(requireActivity(), mMonitorValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_dialog_confirm) {
                            requestPinCode();
                        }
                    }
                }).show();
                break;
            case 49030002:
                // No dialog for this code: the message appears under the input so the user can
                // correct the code and try again.
                updateErrorMsg(DWM_ERROR_MESSAGE_VERIFY_FAIL);
                break;
            default:
                CommonViews.createGeneralErrorDialog(requireActivity(), String.valueOf(errorCode), null).show();
                break;
        }
    }

    private void requestPinCode() {
        if (!isLoading()) {
            showProgressLayout();
            // Same payload as the first send on the generate screen: the plain address and the
            // upper-cased display locale.
            GetAccountEmailPinCodePayload payload = new GetAccountEmailPinCodePayload();
            payload.setEmail(mMonitorValue);
            payload.setLocale(CommonUtils.getDispLocale(requireActivity()).toUpperCase());
            mRequestPinCodeTask = new GetAccountEmailPinCodeTask(requireActivity(), EnvProperty.CI_SESSION, payload);
            mRequestPinCodeTask.executeAsync();
        }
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

    /**
     * Any value other than the empty-code or failure constant, including
     * DWM_ERROR_MESSAGE_INVISIBLE, hides the message and clears its text.
     */
    private void updateErrorMsg(int msgType){
        if(msgType == DWM_ERROR_MESSAGE_EMPTY_CODE){
            mErrorMsg.setVisibility(View.VISIBLE );
            mErrorMsg.setText(getString(R.string.dwm_verify_monitor_item_verify_empty_code_error_msg));
        }
        else if(msgType == DWM_ERROR_MESSAGE_VERIFY_FAIL){
            mErrorMsg.setVisibility(View.VISIBLE );
            mErrorMsg.setText(getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg));
        }
        else{
            mErrorMsg.setVisibility(View.GONE );
            mErrorMsg.setText("");
        }
    }

    @Override
    public void init() {
        // Registered without a check; EventBus throws if the same subscriber registers twice, so
        // init must run only once per instance.
        EventBus.getDefault().register(this);

        // The address comes from the launch intent rather than the view model the generate screen
        // uses; with no extras it keeps the empty string set at its declaration.
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            mMonitorValue = intent.getExtras().getString(
                    VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM,
                    "");
        } else {
            Log.error("Has invalid value");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                DWMViews.createCancelAccountEmailVerificationDialog(requireActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the dialog's cancel button ends the flow, handing back the
                        // launching intent with RESULT_OK when there is one before finishing.
                        if (v.getId() == R.id.btn_dialog_cancel) {
                            Intent intent = mActivity.getIntent();
                            if (intent != null) {
                                mActivity.setResult(Activity.RESULT_OK, intent);
                            }
                            mActivity.finish();
                        }
                    }
                }).show();
                break;
            case R.id.btn_resend:
                FcmAnalytics.logEvent("click_resend_email_btn", null);

                // An offline tap shows the connection dialog and sends nothing; for a resend the
                // spinner is shown inside requestPinCode.
                if (!DeviceUtils.isNetworkConnected(mActivity)) {
                    CommonViews.createUnableToConnectInternetDialog(mActivity, null).show();
                    return;
                }

                requestPinCode();
                break;
            case R.id.btn_verify:
                FcmAnalytics.logEvent("click_verify_btn", null);

                // The empty check runs first, so an empty field shows the inline message even when
                // offline; a non-empty entry clears any earlier message before the network check.
                if (TextUtils.isEmpty(mEditCode.getText())) {
                    updateErrorMsg(DWM_ERROR_MESSAGE_EMPTY_CODE);
                    return;
                }

                updateErrorMsg(DWM_ERROR_MESSAGE_INVISIBLE);

                if (!DeviceUtils.isNetworkConnected(requireActivity())) {
                    CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                    return;
                }

                showProgressLayout();
                verifyPinCode();
                break;
            case R.id.btn_dialog_cancel:
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int message = event.what;
        int errorCode = event.errorCode;

        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(message) + " desc: " + event.description);

        switch (message) {
            // Verified: the address goes out in a DWMEvent for other subscribers before the
            // activity finishes and takes this fragment down with it.
            case 1552:
                mVerifyPinCodeTask = null;
                hideProgressLayout();
                EventBus.getDefault().post(new DWMEvent(8010, mMonitorValue));
                requireActivity().finish();
                break;

            case 1553:
                mVerifyPinCodeTask = null;
                hideProgressLayout();
                handleErrorCondition(errorCode);
                break;

            // Resend replies reach this fragment because the generate screen unregistered before
            // opening it; the old entry is cleared so the new code is typed fresh.
            case 1542:
                Log.info("Request pin code successful");
                mRequestPinCodeTask = null;
                hideProgressLayout();
                if (mEditCode != null) {
                    mEditCode.setText("");
                }
                CommonViews.showToastMsg(requireActivity(), getString(R.string.dwm_verify_monitor_item_verify_resend_success_toast), Toast.LENGTH_SHORT);
                break;

            case 1543:
                Log.info("Request pin code fail");
                mRequestPinCodeTask = null;
                hideProgressLayout();
                showErrorDialog(requireActivity(), event.errorCode);
                break;

            default:
                break;
        }
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpEvent() {
        mBack.setOnClickListener(this);
        mResend.setOnClickListener(this);
        mVerify.setOnClickListener(this);
    }

    @Override
    public void setUpView(View v) {
        mLoading = $(R.id.loading_layout);

        TextView title = $(R.id.title);
        TextView content = $(R.id.content);
        mErrorMsg = $(R.id.txt_error_msg);
        mEditCode = $(R.id.edittext_pin_code);

        if (mEditCode != null) {
            mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        mBack = $(R.id.btn_back);
        mVerify = $(R.id.btn_verify);
        mResend = $(R.id.btn_resend);

        View actionBarView = $(R.id.action_bar_layout);
        if (actionBarView != null) {
            TextView caption = actionBarView.findViewById(R.id.action_bar_title);
            if (caption != null) {
                caption.setText(R.string.dwm_verify_email_code_caption);
            }
        }

        // The title embeds the address read in init, so it relies on init having run before
        // setUpView.
        title.setText(getString(R.string.dwm_verify_email_code_title, mMonitorValue));


        String htmlString = "<u>" + getString(R.string.dwm_verify_email_resend_button) + "</u>";
        // The resend label is wrapped in u tags so it renders underlined.
        mResend.setText(Html.fromHtml(htmlString));
    }

    private boolean isLoading() {
        return mVerifyPinCodeTask != null && mRequestPinCodeTask != null;
    }

    /**
     * Used for resend failures: the same mapping as on the generate screen, minus the code that
     * jumps straight to code entry.
     */
    public void showErrorDialog(Activity activity, int errorCode) {
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            case 49010005:
                CommonViews.createUnableToConnectInternetDialog(activity, null).show();
                break;
            case 49010001:
            case 49010004:
                CommonViews.createServerErrorDialog(activity, null).show();
                break;
            default:
                CommonViews.createGeneralErrorDialog(activity, String.valueOf(errorCode), null).show();
                break;
        }
    }

    private void hideProgressLayout() {
        mLoading.setVisibility(View.GONE);
    }

    private void showProgressLayout() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void verifyPinCode() {
        if (!isLoading()) {
            // The address is sent as the hash DWMHelper computes rather than in plain form, and
            // the entered code is lower-cased before sending.
            String emailHash = DWMHelper.getInstance().getSha256HashWithLowercase(mMonitorValue);
            VerifyAccountEmailPayload payload = new VerifyAccountEmailPayload(emailHash, mEditCode.getText().toString().toLowerCase());
            mVerifyPinCodeTask = new VerifyAccountEmailTask(requireActivity(), payload);
            mVerifyPinCodeTask.executeAsync();
        }
    }
}
