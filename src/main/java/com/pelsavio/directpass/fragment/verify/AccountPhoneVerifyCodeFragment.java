/*
 * Takes the code sent to the phone number under verification and checks it with the server, with
 * an option to resend. The number comes from the activity's intent extras in init. Verify and
 * resend taps start a VerifyAccountPhoneTask or a GetAccountPhonePinCodeTask. Their replies arrive
 * through EventBus in onRetrofitHttpEvent, which clears the matching task field, hides the loading
 * layout and reacts to each event code: 1554 posts a DWMEvent carrying the number and finishes the
 * activity, and 1555 goes to handleErrorCondition. updateErrorMsg keeps the inline error text and
 * the two troubleshooting links in step.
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
import com.pelsavio.directpass.RetrofitTask.dwm.GetAccountPhonePinCodeTask;
import com.pelsavio.directpass.RetrofitTask.dwm.GetAccountPinCodeTask;
import com.pelsavio.directpass.RetrofitTask.dwm.VerifyAccountPhoneTask;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.GetAccountPhonePinCodePayload;
import com.pelsavio.directpass.model.dwm.VerifyAccountPhonePayload;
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

public class AccountPhoneVerifyCodeFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(AccountPhoneVerifyCodeFragment.class);

    /**
     * Error kinds passed to updateErrorMsg: 0 hides the message, 1 shows the empty-code text and 2
     * shows the verify-fail text.
     */
    private static int DWM_ERROR_MESSAGE_INVISIBLE = 0;
    private static int DWM_ERROR_MESSAGE_EMPTY_CODE = 1;
    private static int DWM_ERROR_MESSAGE_VERIFY_FAIL = 2;

    private LinearLayout mLoading;

    private TextView mTroubleLink1;
    private TextView mTroubleLink2;

    private TextView mErrorMsg;
    private TextView mResend;
    private ImageButton mBack;
    private Button mVerify;

    private EditText mEditCode;

    /**
     * Starts as "" and stays so when the intent has no extras; it is then sent and displayed as it
     * is.
     */
    private String mMonitorValue = "";
    private VerifyAccountPhoneTask mVerifyPinCodeTask = null;
    private GetAccountPhonePinCodeTask mRequestPinCodeTask = null;

    @Override
    public void init() {
        // Registers for RetrofitHttpEvent replies from here on; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);

        Intent data = requireActivity().getIntent();
        if (data != null && data.getExtras() != null) {
            // getString with a default returns "" when the key is missing from the extras.
            mMonitorValue = data.getExtras().getString(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, "");
        } else {
            Log.error("Has invalid value");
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
        return R.layout.fragment_monitor_phone_verify_code;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back does not return to the generate-code screen. It opens the cancel dialog,
                // and that dialog's cancel button ends the whole activity with RESULT_OK and the
                // original intent.
                DWMViews.createCancelAccountPhoneVerificationDialog(requireActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_dialog_cancel:
                                Intent intent = mActivity.getIntent();
                                if (intent != null) {
                                    mActivity.setResult(Activity.RESULT_OK, intent);
                                }
                                mActivity.finish();
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.btn_dialog_cancel:
                mActivity.finish();
                break;

            case R.id.btn_resend:
                FcmAnalytics.logEvent("click_resend_email_btn", null);
                if (!DeviceUtils.isNetworkConnected(mActivity)) {
                    CommonViews.createUnableToConnectInternetDialog(mActivity, null).show();
                    return;
                }
                requestPinCode();
                break;

            case R.id.btn_verify:
                FcmAnalytics.logEvent("click_verify_btn", null);
                // Only a zero-length field counts as empty, so a lone space is still sent. An
                // empty field shows the empty-code message and sends nothing. Otherwise the old
                // message is cleared before the network check, so an offline tap leaves no stale
                // error.
                if (TextUtils.isEmpty(mEditCode.getText())) {
                    updateErrorMsg(DWM_ERROR_MESSAGE_EMPTY_CODE);
                    return;
                } else {
                    updateErrorMsg(DWM_ERROR_MESSAGE_INVISIBLE);
                }

                if (!DeviceUtils.isNetworkConnected(requireActivity())) {
                    CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                    return;
                }

                // The loading layout is shown here because verifyPinCode does not show it itself,
                // while requestPinCode does.
                showProgressLayout();
                verifyPinCode();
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
        int errorCode = event.errorCode;

        Log.info(this.getClass().getSimpleName() + "/Http>> "
                + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1544:
                Log.info("Request pin code successful");
                // A 1544 reply to a resend clears the typed code and shows the resend-success
                // toast.
                mRequestPinCodeTask = null;
                hideProgressLayout();
                if (mEditCode != null) {
                    mEditCode.setText("");
                }
                CommonViews.showToastMsg(requireActivity(), getString(R.string.dwm_verify_monitor_item_verify_resend_success_toast), Toast.LENGTH_SHORT);
                break;

            case 1545:
                Log.info("Request pin code fail");
                mRequestPinCodeTask = null;
                hideProgressLayout();

                // When printErrorAndShowsDialog returns true, the code goes to showErrorDialog.
                // Otherwise only 94000030 and 94000031 produce a toast.
                if (GetAccountPinCodeTask.printErrorAndShowsDialog(String.valueOf(event.errorCode))) {
                    showErrorDialog(requireActivity(), event.errorCode);
                }
                else if(errorCode == 94000030) {
                    CommonViews.showToastMsg(requireActivity(), getString(R.string.code_verification_rate_limit_hour), Toast.LENGTH_SHORT, true);
                }
                else if(errorCode == 94000031) {
                    CommonViews.showToastMsg(requireActivity(), getString(R.string.code_verification_rate_limit_minute), Toast.LENGTH_SHORT, true);
                }
                break;

            case 1554:
                mVerifyPinCodeTask = null;
                hideProgressLayout();
                // Posts DWMEvent 8011 with the verified number to any subscriber, then finishes
                // the hosting activity, which also ends this fragment.
                EventBus.getDefault().post(new DWMEvent(8011, mMonitorValue));
                requireActivity().finish();
                break;

            case 1555:
                mVerifyPinCodeTask = null;
                hideProgressLayout();
                handleErrorCondition(errorCode);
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
        mLoading = (LinearLayout) $(R.id.loading_layout);

        TextView title = (TextView) $(R.id.title);
        TextView content = (TextView) $(R.id.content);

        mErrorMsg = (TextView) $(R.id.txt_error_msg);

        mTroubleLink1 = (TextView) $(R.id.verify_phone_trouble_link1);
        mTroubleLink2 = (TextView) $(R.id.verify_phone_trouble_link2);

        mEditCode = (EditText) $(R.id.edittext_pin_code);
        if (mEditCode != null) {
            // The numeric input type brings up a number keypad for the code.
            mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        mBack = (ImageButton) $(R.id.btn_back);
        mVerify = (Button) $(R.id.btn_verify);
        mResend = (TextView) $(R.id.btn_resend);

        View actionBarLayout = $(R.id.action_bar_layout);
        if (actionBarLayout != null) {
            TextView actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
            if (actionBarTitle != null) {
                actionBarTitle.setText(R.string.dwm_verify_phone_code_caption);
            }
        }

        // The title embeds the decorated phone number; when mMonitorValue is "", that empty value
        // is what gets decorated.
        title.setText(getString(R.string.dwm_verify_phone_code_title, DWMHelper.getInstance().decoratePhoneNumber(mMonitorValue)));

        // Wraps the resend label in <u> and parses it with Html.fromHtml so the label is drawn
        // underlined.
        String decoratedText = "<u>" + getString(R.string.dwm_verify_phone_resend_button) + "</u>";
        mResend.setText(Html.fromHtml(decoratedText));

        // This starting state matches updateErrorMsg(0): no error text, the first trouble link
        // visible and the second hidden.
        mErrorMsg.setVisibility(View.GONE);
        mTroubleLink1.setVisibility(View.VISIBLE);
        mTroubleLink2.setVisibility(View.GONE);

        mTroubleLink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriStr = mActivity.getString(R.string.gr_link_verify_sms_troubleshooting);
                Log.debug("iKB: Cannot receive text messages?\n=> " + uriStr);
                CommonUtils.openKB(mActivity, uriStr, "SMS");
            }
        });

        // Opens the same troubleshooting article as the first link; the two differ only in log
        // text and in when each is visible.
        mTroubleLink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uriStr = mActivity.getString(R.string.gr_link_verify_sms_troubleshooting);
                Log.debug("iKB: Having trouble to receive code?\n=> " + uriStr);
                CommonUtils.openKB(mActivity, uriStr, "SMS");
            }
        });
    }

    /**
     * Zero is ignored. 49010005 gives a no-internet dialog, 49010001 and 49010004 a server-error
     * dialog, and any other code a general dialog showing the number.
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

    private boolean isLoading() {
        return mVerifyPinCodeTask != null && mRequestPinCodeTask != null;
    }

    private void showProgressLayout() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void verifyPinCode() {
        if (isLoading()) {
            return;
        }

        // The typed code is lower-cased before sending; digits are unchanged, so "123456" is sent
        // as "123456".
        VerifyAccountPhonePayload payload = new VerifyAccountPhonePayload(mMonitorValue, mEditCode.getText().toString().toLowerCase());

        mVerifyPinCodeTask = new VerifyAccountPhoneTask(requireActivity(), payload);
        mVerifyPinCodeTask.executeAsync();
    }

    private void requestPinCode() {
        if (isLoading()) {
            return;
        }

        // Shows the loading layout here because resend taps reach this method without showing it
        // first.
        showProgressLayout();

        GetAccountPhonePinCodePayload payload = new GetAccountPhonePinCodePayload();
        payload.setTelephone(mMonitorValue);
        // Sends the same upper-cased display locale as the generate-code step, so "en" becomes
        // "EN".
        payload.setLocale(CommonUtils.getDispLocale(requireActivity()).toUpperCase());

        mRequestPinCodeTask = new GetAccountPhonePinCodeTask(requireActivity(), EnvProperty.CI_SESSION, payload);
        mRequestPinCodeTask.executeAsync();
    }

    /**
     * Any value other than 1 or 2 hides the message and empties its text.
     */
    private void updateErrorMsg(int errorType) {
        if (errorType == DWM_ERROR_MESSAGE_EMPTY_CODE) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(getString(R.string.dwm_verify_monitor_item_verify_empty_code_error_msg));
        } else if (errorType == DWM_ERROR_MESSAGE_VERIFY_FAIL) {
            mErrorMsg.setVisibility(View.VISIBLE);
            mErrorMsg.setText(getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg));
        } else {
            mErrorMsg.setVisibility(View.GONE);
            mErrorMsg.setText("");
        }

        // The trouble links follow the message's visibility: link 1 while the message is hidden,
        // link 2 while it is shown. Exactly one link is visible after each call.
        if (mErrorMsg.getVisibility() == View.GONE) {
            mTroubleLink1.setVisibility(View.VISIBLE);
            mTroubleLink2.setVisibility(View.GONE);
        } else {
            mTroubleLink1.setVisibility(View.GONE);
            mTroubleLink2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the error code carried by a 1555 reply; zero is ignored.
     */
    private void handleErrorCondition(int errorCode) {
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            case 49030001:
                // 49030001 shows the expired dialog. Only its confirm button is handled here, and
                // it requests a new code through requestPinCode.
                DWMViews.createVerifyExpiredDialog(requireActivity(), mMonitorValue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_dialog_confirm:
                                requestPinCode();
                                break;
                        }
                    }
                }).show();
                break;

            case 49030002:
                // 49030002 shows the inline verify-fail message, which also swaps the trouble
                // links, rather than a dialog, so the user can retype the code.
                updateErrorMsg(DWM_ERROR_MESSAGE_VERIFY_FAIL);
                break;

            case 49010005:
                CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                break;

            case 49010001:
            case 49010004:
                CommonViews.createServerErrorDialog(requireActivity(), null).show();
                break;

            default:
                CommonViews.createGeneralErrorDialog(requireActivity(), String.valueOf(errorCode), null).show();
                break;
        }
    }
}
