/*
 * Shows the screen that asks the server to email a PIN code to the monitored address, then hands
 * off to the code entry page. init registers with EventBus and reads the address from the
 * activity-scoped MonitorVerificationViewModel; setUpView reads that model too, so it depends on
 * init having run first. onClick either opens the cancel dialog, finishes the activity, or starts
 * a GetAccountEmailPinCodeTask whose reply arrives as a RetrofitHttpEvent. Success unregisters and
 * swaps in AccountEmailVerifyCodeFragment, failure hides the spinner and shows a dialog chosen by
 * error code. mGetAccountEmailPinCodeTask marks a request in flight and is cleared by either
 * reply.
 */
package com.pelsavio.directpass.fragment.verify;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetAccountEmailPinCodeTask;
import com.pelsavio.directpass.ViewModel.MonitorVerificationViewModel;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.model.dwm.GetAccountEmailPinCodePayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountEmailGenerateCodeFragment extends BaseFragment implements View.OnClickListener {
    final static Logger Log = LoggerFactory.getLogger(AccountEmailGenerateCodeFragment.class);

    private ImageButton mBack;
    private Button mSendCode;
    private Button mClose;
    private Button mCancel;
    private MonitorVerificationViewModel mViewModel;

    /**
     * Non-null only while a pin-code request is in flight; requestPinCode checks it so repeated
     * taps on send start just one request, and both reply cases reset it to null.
     */
    private GetAccountEmailPinCodeTask mGetAccountEmailPinCodeTask = null;
    private LinearLayout mLoading;
    /**
     * When set true through setGotoVerifyCodePage, setUpAdapter skips the send step and goes
     * straight to code entry; the constructor starts it false.
     */
    private boolean isUnverifiedEmail;
    private String mMonitorValue;

    public AccountEmailGenerateCodeFragment(){
        isUnverifiedEmail = false;
    }

    private void openVerifyCodeFragment() {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace puts the code entry page in R.id.main_view and addToBackStack lets Back return
        // here; commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // state, at the cost of this transaction not being part of that saved state.
        transaction.replace(R.id.main_view, new AccountEmailVerifyCodeFragment()).addToBackStack(null).commitAllowingStateLoss();
    }

    private void requestPinCode() {
        // A request already running makes this a no-op, and the spinner stays up until that
        // request's reply.
        if (mGetAccountEmailPinCodeTask == null) {
            GetAccountEmailPinCodePayload payload = new GetAccountEmailPinCodePayload();
            payload.setEmail(mMonitorValue);
            payload.setLocale(CommonUtils.getDispLocale(mActivity).toUpperCase());
            mGetAccountEmailPinCodeTask = new GetAccountEmailPinCodeTask(requireContext(), EnvProperty.CI_SESSION, payload);
            mGetAccountEmailPinCodeTask.executeAsync();
        }
    }

    @Override
    public void init() {
        // Guarded because EventBus rejects registering the same subscriber twice, and onClick may
        // have registered this fragment already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Scoped to the activity, so the model is shared with other fragments of that activity and
        // the address read here is whatever they stored in it.
        mViewModel = new ViewModelProvider(requireActivity()).get(MonitorVerificationViewModel.class);
        mMonitorValue = mViewModel.getMonitorValue();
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
    public int setUpLayout() {
        return R.layout.fragment_monitor_email_generate_code;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel, close and back all open the same confirmation dialog, which gets this
            // fragment as its listener so the dialog's buttons come back through this method.
            case R.id.btn_cancel:
            case R.id.btn_close:
            case R.id.btn_back:
                DWMViews.createCancelAccountEmailVerificationDialog(requireActivity(), this).show();
                break;
            case R.id.btn_dialog_cancel:
                // The dialog's cancel button ends the whole flow: the launching intent is handed
                // back with RESULT_OK when there is one, and the activity finishes either way.
                Intent intent = mActivity.getIntent();
                if (intent != null) {
                    mActivity.setResult(Activity.RESULT_OK, intent);
                }
                mActivity.finish();
                break;
            case R.id.btn_send_code:
                FcmAnalytics.logEvent("click_send_pin_code_btn", null);

                // The network check comes before the spinner, so an offline tap shows only the
                // connection dialog and sends nothing.
                if (!DeviceUtils.isNetworkConnected(requireActivity())) {
                    CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                    return;
                }

                showProgressLayout();
                // Back from the code entry page returns here unregistered; register again so the
                // reply to this request arrives.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                requestPinCode();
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
            // Success unregisters first, so while this fragment sits in the back stack the code
            // entry page is the only one handling later pin-code replies from its resend button;
            // then the marker is cleared and the page opened.
            case 1542:
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                mGetAccountEmailPinCodeTask = null;
                hideProgressLayout();
                openVerifyCodeFragment();
                break;

            // Failure keeps the subscription so a retry from the send button still receives its
            // reply.
            case 1543:
                mGetAccountEmailPinCodeTask = null;
                hideProgressLayout();
                showErrorDialog(requireActivity(), event.errorCode);
                break;

            default:
                break;
        }
    }

    @Override
    public void setUpAdapter() {
        // The synthetic success event reuses the 1542 branch, so the jump to code entry
        // unregisters and navigates just as a real reply would; EventBus hands it to this fragment
        // only if it is registered at that point.
        if(isUnverifiedEmail){
            EventBus.getDefault().post(new RetrofitHttpEvent(1542, null));
        }
    }

    @Override
    public void setUpEvent() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void setUpView(View v) {
        mLoading = $(R.id.loading_layout);
        mClose = $(R.id.btn_close);
        mBack = $(R.id.btn_back);
        mSendCode = $(R.id.btn_send_code);
        mCancel = $(R.id.btn_cancel);

        View actionBarView = $(R.id.action_bar_layout);
        if (actionBarView != null) {
            TextView title = actionBarView.findViewById(R.id.action_bar_title);
            if (title != null) {
                title.setText(R.string.dwm_verify_email_caption);
            }

            // Back shows only in the ID security flow and close otherwise; both open the same
            // cancel dialog, and this choice is skipped when the layout has no action bar.
            if (mViewModel.getVerifyFlow() == DWMUtils.VerifyFlow.ID_SECURITY_FLOW) {
                mBack.setVisibility(View.VISIBLE);
                mClose.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mClose.setVisibility(View.VISIBLE);
            }
        }

        TextView content = $(R.id.content);
        // LinkMovementMethod is what makes the clickable span inside this text respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds the description with the monitored address filled in and attaches the listener
        // below to the learn-more text.
        CharSequence spannableStr = CommonUtils.createEndianReplaceableClickableString(requireActivity(),
                getString(R.string.dwm_verify_email_desc, mMonitorValue),
                getString(R.string.dwm_verify_monitor_email_gen_code_learn_more),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String dispLocale = CommonUtils.getDispLocale(requireActivity());
                        // The resource string serves as a prefix: the display locale is appended
                        // directly after it, then the fixed view=WebView query.
                        String uriStr = getString(R.string.gr_link_verify_email_monitor_item_gen_code_learnmore) + dispLocale + "?view=WebView";
                        Log.debug("uriStr:" + uriStr);
                        CommonUtils.startGeneralBrowser(requireActivity(), uriStr, "AndroidScreen_OpenBrowser_AboutMasterPassword", false);

                        FcmAnalytics.logEventClickLearnMoreLink("MonitorIntro", "VerifyAccountEmailPage");
                    }
                });
        content.setText(spannableStr);
    }

    public void showErrorDialog(Activity activity, int errorCode) {
        // Zero means no error and shows nothing.
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            // The connection code gets the offline dialog, 49010001 and 49010004 the server
            // dialog, and any other code a general dialog showing its number.
            case 49010005:
                CommonViews.createUnableToConnectInternetDialog(activity, null).show();
                break;
            case 49010001:
            case 49010004:
                CommonViews.createServerErrorDialog(activity, null).show();
                break;
            // This code shows no error; it unregisters and opens code entry exactly like a
            // successful request.
            case 94000002:
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                openVerifyCodeFragment();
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

    /**
     * Read only by setUpAdapter.
     */
    public void setGotoVerifyCodePage(boolean isUnverifiedEmail){
        this.isUnverifiedEmail = isUnverifiedEmail;
    }
}
