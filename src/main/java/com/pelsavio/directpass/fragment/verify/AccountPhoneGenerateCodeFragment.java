/*
 * Shows the step that sends a verification code to the phone number held in the activity-scoped
 * MonitorVerificationViewModel, then hands over to AccountPhoneVerifyCodeFragment. A send-code tap
 * checks the network, shows the loading layout and starts a GetAccountPhonePinCodeTask. The reply
 * comes back through EventBus to onRetrofitHttpEvent, which clears the task, hides the loading
 * layout and either opens the verify screen or shows an error. The fragment unregisters from
 * EventBus before handing over and registers again on the next send. init must run before
 * setUpView, which reads mViewModel and mMonitorValue.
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
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetAccountPhonePinCodeTask;
import com.pelsavio.directpass.RetrofitTask.dwm.GetAccountPinCodeTask;
import com.pelsavio.directpass.ViewModel.MonitorVerificationViewModel;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.GetAccountPhonePinCodePayload;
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

public class AccountPhoneGenerateCodeFragment extends BaseFragment implements View.OnClickListener {
    static final Logger Log = LoggerFactory.getLogger(AccountPhoneGenerateCodeFragment.class);

    private LinearLayout mLoading;

    private Button mSendCode;
    private Button mCancel;

    private Button mClose;
    private ImageButton mBack;

    /**
     * Phone number being verified, copied from the view model in init. It is sent as the telephone
     * field and shown, decorated, in the description text.
     */
    private String mMonitorValue;
    /**
     * The request in flight. It is set by requestPinCode and cleared only by a 1544 or 1545 event;
     * while it is set, requestPinCode does nothing, so repeated taps send one request.
     */
    private GetAccountPhonePinCodeTask mRequestPinCodeTask = null;

    /**
     * Set through setGotoVerifyCodePage. When true, setUpAdapter skips the send step and goes
     * straight to the verify screen.
     */
    private boolean isUnverifiedPhone = false;

    private MonitorVerificationViewModel mViewModel;

    /**
     * Replaces the main_view container with a new verify fragment and adds the step to the back
     * stack, so back returns to this fragment instead of leaving the activity.
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved,
     * as can happen when a reply event arrives late.
     */
    private void openVerifyCodeFragment() {
        AccountPhoneVerifyCodeFragment fragment = new AccountPhoneVerifyCodeFragment();
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_view, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private void requestPinCode() {
        if (mRequestPinCodeTask != null) {
            return;
        }

        GetAccountPhonePinCodePayload payload = new GetAccountPhonePinCodePayload();
        payload.setTelephone(mMonitorValue);
        // The display locale is upper-cased before sending, so a value such as "en" goes out as
        // "EN".
        payload.setLocale(CommonUtils.getDispLocale(mActivity).toUpperCase());

        mRequestPinCodeTask = new GetAccountPhonePinCodeTask(requireActivity(), EnvProperty.CI_SESSION, payload);
        mRequestPinCodeTask.executeAsync();
    }

    @Override
    public void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The view model is scoped to the activity, so it and its monitor value are shared with
        // other fragments of the same activity.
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
        return R.layout.fragment_monitor_phone_generate_code;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.btn_back:
            case R.id.btn_cancel:
                // All three buttons open the same confirmation dialog. This fragment is passed as
                // the dialog's listener, and the btn_dialog_cancel case below handles that dialog
                // button's id.
                DWMViews.createCancelAccountPhoneVerificationDialog(requireActivity(), this).show();
                break;

            case R.id.btn_dialog_cancel:
               // Ends the activity with RESULT_OK, returning the intent it was started with when
               // there is one.
               Intent intent = mActivity.getIntent();
               if (intent != null) {
                  mActivity.setResult(Activity.RESULT_OK, intent);
               }
               mActivity.finish();
               break;

            case R.id.btn_send_code:
                FcmAnalytics.logEvent("click_send_pin_code_btn", null);
                if (!DeviceUtils.isNetworkConnected(requireActivity())) {
                    CommonViews.createUnableToConnectInternetDialog(requireActivity(), null).show();
                    return;
                }

                // The loading layout is shown before the guard in requestPinCode. A tap while a
                // request is running just keeps it visible until that request's reply hides it.
                showProgressLayout();
                // Back from the verify screen returns here unregistered; register again so the
                // reply to this request arrives.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                requestPinCode();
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

    /**
     * Runs on the main thread, so the view changes and the fragment transaction in the cases below
     * happen on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;

        Log.info(this.getClass().getSimpleName() + "/Http>> "
                + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1544:
                // Unregistering first stops 1544 replies to resends made from the verify screen
                // from reaching this fragment, which would otherwise open another verify screen on
                // top.
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                // Clearing the task lets a later send tap, after returning with back, start a
                // fresh request.
                mRequestPinCodeTask = null;
                hideProgressLayout();
                openVerifyCodeFragment();
                break;

            case 1545:
                Log.info("Request pin code fail");
                mRequestPinCodeTask = null;
                hideProgressLayout();

                // When printErrorAndShowsDialog returns true, the code goes to showErrorDialog.
                // Otherwise only 94000030 and 94000031 produce a toast, and any other code shows
                // nothing beyond hiding the loading layout.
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
        }
    }

    @Override
    public void setUpAdapter() {
        if (isUnverifiedPhone) {
            // Posts a 1544 event to the bus. Because init registered this fragment, its own
            // handler receives the event and opens the verify screen with no network request.
            EventBus.getDefault().post(new RetrofitHttpEvent(1544, null));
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
        mLoading = (LinearLayout) $(R.id.loading_layout);

        mClose = (Button) $(R.id.btn_close);
        mBack = (ImageButton) $(R.id.btn_back);
        mSendCode = (Button) $(R.id.btn_send_code);
        mCancel = (Button) $(R.id.btn_cancel);

        View actionBarLayout = $(R.id.action_bar_layout);
        if (actionBarLayout != null) {
            TextView title = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
            if (title != null) {
                title.setText(R.string.dwm_verify_phone_caption);
            }

            // The back button is shown only for ID_SECURITY_FLOW and the close button for every
            // other flow; both lead to the same cancel dialog. Neither visibility is set when the
            // action bar layout is absent.
            if (mViewModel.getVerifyFlow() == DWMUtils.VerifyFlow.ID_SECURITY_FLOW) {
                mBack.setVisibility(View.VISIBLE);
                mClose.setVisibility(View.GONE);
            }
            else {
                mBack.setVisibility(View.GONE);
                mClose.setVisibility(View.VISIBLE);
            }
        }

        TextView content = (TextView) $(R.id.content);
        // LinkMovementMethod is required so the clickable learn-more span in the text receives
        // taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(CommonUtils.createEndianReplaceableClickableString(requireActivity(),
                getString(R.string.dwm_verify_phone_desc,
                        DWMHelper.getInstance().decoratePhoneNumber(mMonitorValue)),
                getString(R.string.dwm_verify_monitor_email_gen_code_learn_more),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        String language = CommonUtils.getDispLocale(requireActivity());
                        // The URL is the resource text followed by the locale and a query. A
                        // locale of "en" gives the resource text + "en?view=WebView".
                        String uriStr = getString(R.string.gr_link_verify_phone_monitor_item_gen_code_learnmore) + language + "?view=WebView";

                        Log.debug("uriStr:" + uriStr);

                        CommonUtils.startGeneralBrowser(requireActivity(), uriStr, "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
                        FcmAnalytics.logEventClickLearnMoreLink("MonitorIntro", "VerifyPhonePage");
                    }
                }));
    }

    /**
     * Maps an error code to a dialog; zero is ignored. 94000002 is handled like a 1544 reply: it
     * unregisters from the bus and opens the verify screen. Any code not listed gets a general
     * dialog showing the number.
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
     * The flag is read only in setUpAdapter, so this must be called before that runs to take
     * effect.
     */
    public void setGotoVerifyCodePage(boolean value) {
        isUnverifiedPhone = value;
    }
}
