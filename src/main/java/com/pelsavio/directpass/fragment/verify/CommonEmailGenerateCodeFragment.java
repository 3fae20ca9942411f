/*
 * Runs the first step of email verification: it shows the monitored email from an activity-scoped
 * view model and, when asked, requests a pin code for it, then moves to
 * CommonEmailVerifyCodeFragment. init must run before setUpView, because setUpView reads
 * mViewModel and mMonitorValue. The request goes out through GetCommonEmailPinCodeTask, and its
 * outcome returns as a RetrofitHttpEvent on the EventBus to onRetrofitHttpEvent. Event 1540
 * unregisters this fragment and opens the code page. Event 1541 maps the error code to a dialog.
 * The back, close and cancel buttons share one confirmation dialog, which reports back through
 * this fragment's own onClick.
 */
package com.pelsavio.directpass.fragment.verify;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetCommonEmailPinCodeTask;
import com.pelsavio.directpass.ViewModel.MonitorVerificationViewModel;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.model.dwm.GetCommonEmailPinCodePayload;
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

public class CommonEmailGenerateCodeFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(CommonEmailGenerateCodeFragment.class);

    private MonitorVerificationViewModel mViewModel;
    /**
     * Non-null only while a pin-code request is in flight. requestPinCode skips when it is set,
     * and both reply cases reset it to null.
     */
    private GetCommonEmailPinCodeTask mGetCommonEmailPinCodeTask = null;
    private LinearLayout mLoading;
    private ImageButton mBack;
    private Button mSendCode, mCancel, mClose;
    /**
     * The email taken from the view model. It fills the description, the close dialog and the
     * request payload.
     */
    private String mMonitorValue;

    /**
     * Set through setGotoVerifyCodePage. It must be set before setUpAdapter runs for the shortcut
     * to the code page to happen.
     */
    private boolean isUnverifiedEmail = false;

    @Override
    public void init() {

        // EventBus refuses to register the same subscriber twice, and onClick can register again,
        // so every registration checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Scoped to the activity, so the monitor value and verify flow are shared with whatever
        // else uses that activity's view model.
        mViewModel = new ViewModelProvider(requireActivity()).get(MonitorVerificationViewModel.class);
        mMonitorValue = mViewModel.getMonitorValue();
    }

    @Override
    public void setUpView(View view) {

        mLoading = $(R.id.loading_layout);

        TextView mContent = $(R.id.content);
        mClose = $(R.id.btn_close);
        mBack = $(R.id.btn_back);
        mSendCode = $(R.id.btn_send_code);
        mCancel = $(R.id.btn_cancel);

        View actionBarLayout = $(R.id.action_bar_layout);
        // The back/close toggle happens only when the action bar layout exists; otherwise both
        // buttons keep their layout visibility.
        if (actionBarLayout != null) {
            TextView actionBarTitle = actionBarLayout.findViewById(R.id.action_bar_title);
            if (actionBarTitle != null) {
                actionBarTitle.setText(R.string.dwm_verify_email_caption);
            }

            // The ID security flow shows a back arrow. Any other flow shows a close button
            // instead.
            if (mViewModel.getVerifyFlow() == DWMUtils.VerifyFlow.ID_SECURITY_FLOW) {
                mBack.setVisibility(View.VISIBLE);
                mClose.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mClose.setVisibility(View.VISIBLE);
            }
        }

        // Without LinkMovementMethod, the clickable span built below would not receive taps.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        String descStr = getString(R.string.dwm_verify_email_desc, mMonitorValue);
        // The learn-more text inside the description becomes a clickable span whose listener opens
        // the help page in a browser.
        CharSequence charSequence =
                CommonUtils.createEndianReplaceableClickableString(getActivity(),
                        descStr,
                        getString(R.string.dwm_verify_monitor_email_gen_code_learn_more),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String language = CommonUtils.getDispLocale(getActivity());
                                // The URL is the base link string, then the display locale, then
                                // "?view=WebView". For locale "en" it ends in "en?view=WebView".
                                String uriStr = getString(R.string.gr_link_verify_email_monitor_item_gen_code_learnmore)
                                        + language
                                        + "?view=WebView";
                                Log.debug("uriStr:" + uriStr);
                                CommonUtils.startGeneralBrowser(getActivity(),
                                        uriStr,
                                        "AndroidScreen_OpenBrowser_AboutMasterPassword",
                                        false);
                                FcmAnalytics.logEventClickLearnMoreLink("MonitorIntro", "VerifyEmailPage");
                            }
                        });
        mContent.setText(charSequence);
    }

    @Override
    public void setUpEvent() {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void setUpAdapter() {
        // An email already awaiting verification goes straight to the code entry page
        if (isUnverifiedEmail) {
            // The event goes through the EventBus to this fragment's own handler, which init
            // registered. Case 1540 there then opens the code page without any request being made.
            EventBus.getDefault().post(new RetrofitHttpEvent(1540, null));
        }
    }

    @Override
    public boolean setUpEnterAnimation() {
        // No custom transition for this page, while the code entry page returns true for both.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.btn_close:
            case R.id.btn_cancel:
                // All three buttons open the same dialog with this fragment as its listener. A
                // dialog button with id btn_dialog_cancel therefore arrives in the case below.
                DWMViews.createCloseEmailVerificationDialog(getActivity(), mMonitorValue, this).show();
                break;
            case R.id.btn_send_code:
                // The email is recorded as unverified before the network check, so this happens
                // even when no request is sent.
                DWMUtils.getInstance(mActivity).unverifiedEmailAdd(mMonitorValue);
                FcmAnalytics.logEvent("click_send_pin_code_btn", null);

                // When offline, the loading layout stays hidden and only the connection dialog
                // appears.
                if (DeviceUtils.isNetworkConnected(requireActivity())) {
                    showProgressLayout();
                    // Back from the code entry page returns here unregistered; register again so
                    // the reply to this request arrives.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    requestPinCode();
                } else {
                    CommonViews.createUnableToConnectInternetDialog(requireContext(), null).show();
                }
                break;
            case R.id.btn_dialog_cancel:
                // The activity finishes with RESULT_OK carrying its own intent. If the intent is
                // null, it finishes without setting a result.
                Intent intent = mActivity.getIntent();
                if (intent != null) {
                    mActivity.setResult(Activity.RESULT_OK, intent);
                }
                mActivity.finish();
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The 1540 and 94000002 paths may already have unregistered, hence the check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void openVerifyCodeFragment() {
        // Adding to the back stack lets back return to this page. commitAllowingStateLoss avoids
        // the exception that commit throws after the state is saved, which can happen when a reply
        // arrives late.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_view, new CommonEmailVerifyCodeFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * MAIN delivers on the UI thread, so the handler can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;
        Log.info(getClass().getSimpleName() + "/" + "Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) +
                " desc: " + event.description);
        switch (event.what) {
            // Unregistering before navigation matters because the code page also handles 1540 and
            // 1541 for resends. Otherwise this fragment, still on the back stack, would react too
            // and open another code page.
            case 1540:
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                mGetCommonEmailPinCodeTask = null;
                hideProgressLayout();
                openVerifyCodeFragment();

                break;
            // Clearing the task lets the user press send again after the error.
            case 1541:
                mGetCommonEmailPinCodeTask = null;
                hideProgressLayout();
                showErrorDialog(requireActivity(), event.errorCode);

                break;
            default:
                break;
        }
    }

    public void showErrorDialog(Activity activity, int errorCode) {
        // A zero code shows nothing, so the loading layout is simply gone.
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            // Handled like event 1540: unregister, then open the code page. The caller has already
            // cleared the task and the loading layout.
            case 94000002:
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                openVerifyCodeFragment();
                break;
            // Codes 49010001 and 49010004 share the server error dialog. Code 49010005 gets the
            // connection dialog. Any other non-zero code shows the general dialog with the number
            // as text, so 123 becomes "123".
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
        // A second tap while a request is pending sends nothing. The loading layout is already
        // visible from the earlier tap.
        if (mGetCommonEmailPinCodeTask == null) {
            GetCommonEmailPinCodePayload payload = new GetCommonEmailPinCodePayload();
            payload.setEmail(mMonitorValue);
            // The display locale is sent in upper case, so "en" becomes "EN".
            payload.setLocale(CommonUtils.getDispLocale(mActivity).toUpperCase());

            mGetCommonEmailPinCodeTask = new GetCommonEmailPinCodeTask(requireContext(),
                    EnvProperty.CI_SESSION,
                    payload);
            // The result comes back asynchronously as a RetrofitHttpEvent handled in
            // onRetrofitHttpEvent.
            mGetCommonEmailPinCodeTask.executeAsync();
        }
    }

    private void hideProgressLayout() {
        mLoading.setVisibility(View.GONE);
    }

    private void showProgressLayout() {
        mLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Public so the host can ask for a direct jump to the code entry page; setUpAdapter reads the
     * flag.
     */
    public void setGotoVerifyCodePage(boolean unverifiedEmail) {
        isUnverifiedEmail = unverifiedEmail;
    }
}
