/*
 * Builds the list of extra tools shown in this screen's RecyclerView and sends each tap on a row
 * to the matching tool. init fills mListItem from the account state, the monitor feature flags,
 * the OS version and the locale. setUpAdapter gives that list to MoreToolsAdapter and registers
 * this fragment as its click callback. onItemClick looks up the tapped row by position. A disabled
 * row leads to a purchase prompt. Any other row is dispatched by item id to an activity, a dialog,
 * the browser or the tutorial, with tracking events around it. The code needs init to run before
 * setUpAdapter and setUpView to run before any tap on a disabled row.
 */
package com.pelsavio.directpass.fragment.moretools;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.DownloadOtherClientActivity;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.dialog.PasswordGeneratorDialog;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.AppAssistantFragment;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.fragment.autofill.AutofillSettingsFragment;
import com.pelsavio.directpass.fragment.doctor.PasswordDoctorFragment;
import com.pelsavio.directpass.fragment.profile.FormFillingFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.PurchaseBarForTrialLicense;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoreToolsFragment extends BaseListFragment implements MoreToolsAdapter.Callback {
    static final Logger Log = LoggerFactory.getLogger(MoreToolsFragment.class);

    /**
     * Stable row ids, stored in each MoreToolItem and matched in onItemClick's switch. They are
     * not list positions, because rows can be left out: in local mode without the monitor feature,
     * personal details (id 8) sits at position 4.
     */
    public static final int ITEM_ID_SECURITY = 0;
    public static final int ITEM_PASSWORD_GENERATOR = 1;
    public static final int ITEM_PASSWORD_DOCTOR = 2;
    public static final int ITEM_AUTOFILL_SETTINGS = 3;
    public static final int ITEM_AUTOFILL_PERMISSION = 4;
    public static final int ITEM_APP_ASSISTANT = 5;
    public static final int ITEM_SEAMLESS_BROWSING = 6;
    public static final int ITEM_MORE_DEVICES = 7;
    public static final int ITEM_PERSONAL_DETAILS = 8;
    public static final int ITEM_PASSWORD_MANAGER_TUTORIAL = 9;

    /**
     * Each string becomes a row's accessibility id through the MoreToolItem constructor. The
     * autofill string is used for both the autofill settings row and the app assistant row.
     */
    private final String contentDesc_ID_Security = "btn_tools_id_security";
    private final String contentDesc_Password_Generator = "btn_tools_password_generator";
    private final String contentDesc_Password_Doctor = "btn_tools_password_doctor";
    private final String contentDesc_AutoFill_Password = "btn_tools_autofill";
    private final String contentDesc_Seamless_Browsing = "btn_tools_seamless_browser";
    private final String contentDesc_More_Devices = "btn_tools_more_device";
    private final String contentDesc_Personal_Details = "btn_tools_personal_details";
    private final String contentDesc_Tutorial = "btn_tools_tutorial";

    /**
     * Filled in init, and its indexes are the adapter positions that onItemClick receives.
     */
    private ArrayList<MoreToolItem> mListItem;
    private MoreToolsAdapter mAdapter;

    /**
     * Set in onCreate and used by showAutofillSettings to swap fragments.
     */
    private CustomFragmentManager mCustomFragmentManager;
    private AutofillSettingsFragment mAutofillSettingsFragment;

    private FormFillingFragment mFormFillingFragment;


    /**
     * Created in setUpView, so it stays null until the view has been set up.
     */
    private PurchaseBarForTrialLicense purchaseBarForTrialLicense;

    private PasswordGeneratorDialog mPasswordGeneratorDialog;
    private PasswordDoctorFragment mPasswordDoctorFragment;
    private AppAssistantFragment mAppAssistantFragment;

    /**
     * One list row. The flag passed as isTrialExpired is the row's disabled state, which
     * isDisabled returns. As a non-static inner class, each item holds a reference to this
     * fragment.
     */
    public class MoreToolItem {
        private int id;
        private int iconResource;
        private String title;
        private String summary;
        private boolean isTrialExpired;
        private String accessibility_id;

        public MoreToolItem(int id, int iconResource, String title, String summary,
                            boolean isTrialExpired, String accessibility_id) {
            this.id = id;
            this.iconResource = iconResource;
            this.title = title;
            this.summary = summary;
            this.isTrialExpired = isTrialExpired;
            this.accessibility_id = accessibility_id;
        }

        public String getContentDescription() {
            return accessibility_id;
        }

        public int getID() {
            return id;
        }

        public int getIconResource() {
            return iconResource;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        /**
         * For the ID Security row this can be true even when the trial has not expired, because
         * init sets it when the monitor feature is disabled.
         */
        public boolean isDisabled() {
            return isTrialExpired;
        }

        public void setAccessibility_id(String accessibility_id) {
            this.accessibility_id = accessibility_id;
        }
    }

    /**
     * Creates the autofill settings fragment once and reuses the same instance on later calls.
     */
    private void showAutofillSettings() {
        if (mAutofillSettingsFragment == null) {
            mAutofillSettingsFragment = new AutofillSettingsFragment();
        }
        // Replaces main_view and adds the change to the back stack under "tab_tools".
        // commitAllowingStateLoss lets the commit go ahead after state is saved, at the cost of
        // losing the transaction if the activity is restored.
        mCustomFragmentManager.beginTransaction().replace(R.id.main_view, mAutofillSettingsFragment).addToBackStack("tab_tools", mAutofillSettingsFragment).commitAllowingStateLoss();
    }
    private void showMoreDevices() {
        Intent intent = new Intent(getActivity(), DownloadOtherClientActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Must come after startActivity so that the fade animation replaces the default transition
        // for this launch.
        getActivity().overridePendingTransition(R.anim.trans_fade_in,
                R.anim.trans_fade_out);
    }

    private void showPasswordGnerator(){

        // A new dialog is built on every call, tagged with the origin "MoreTools".
        mPasswordGeneratorDialog = new PasswordGeneratorDialog(getActivity(),"MoreTools");
        if (!mPasswordGeneratorDialog.isShowing()) {
            mPasswordGeneratorDialog.show();
        }
    }

    /**
     * Opens MoreToolsActivity with a "fragment_id" extra. Every caller passes the number equal to
     * the tapped item's id constant (0, 2, 3, 5 or 8), followed by a slide-up transition.
     */
    private void startMoreToolsActivity(int fragmentId){
        Intent intent = new Intent(getActivity(), MoreToolsActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
    }

    /**
     * Returns false to the base list fragment for enter animation setup; the exit method below
     * does the same.
     */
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
        // Layout resource this fragment uses.
        return R.layout.fragment_more_tools;
    }

    @Override
    public void init() {
        // Read once per init. It is the disabled flag for the generator, doctor, autofill or app
        // assistant, and seamless browsing rows, while more devices, personal details and the
        // tutorial are always enabled.
        boolean isTrialExpired = AccountStatusHelper.isTrialExpired(this.getContext());
        mListItem = new ArrayList<>();
        boolean isLocalMode = AccountStatusHelper.isLocalMode(this.getContext());
        AccountStatusHelper.isFullVersion(this.getContext());

        // ID Security row: it is enabled when the monitor feature is shown, with a highlighted
        // icon until it has been promoted. It is present but disabled if the feature is disabled,
        // and left out if neither flag is set.
        if (DWMHelper.showMonitorFeature) {
            if (AccountStatusHelper.getIDSPromoted(this.getContext())) {
                mListItem.add(new MoreToolItem(ITEM_ID_SECURITY, R.drawable.ic_id_security,
                        getString(R.string.sidebar_IDSecurity), getString(R.string.moretools_id_security_summary), false, contentDesc_ID_Security));
            } else {
                mListItem.add(new MoreToolItem(ITEM_ID_SECURITY, R.drawable.ic_id_security_highlight,
                        getString(R.string.sidebar_IDSecurity), getString(R.string.moretools_id_security_summary), false, contentDesc_ID_Security));
            }

        } else if (DWMHelper.disableMonitorFeature) {
            mListItem.add(new MoreToolItem(ITEM_ID_SECURITY, R.drawable.ic_id_security,
                    getString(R.string.sidebar_IDSecurity), getString(R.string.moretools_id_security_summary), true, contentDesc_ID_Security));
        }

        mListItem.add(new MoreToolItem(ITEM_PASSWORD_GENERATOR, R.drawable.ic_password_generator,
                getString(R.string.sidebar_PasswordsGenerator), getString(R.string.moretools_password_generator_summary), isTrialExpired, contentDesc_Password_Generator));

        mListItem.add(new MoreToolItem(ITEM_PASSWORD_DOCTOR, R.drawable.ic_password_doctor,
                getString(R.string.sidebar_PasswordDoctor), getString(R.string.moretools_password_doctor_summary), isTrialExpired, contentDesc_Password_Doctor));

        // Android 8.0 (O) and later get the autofill settings row; older versions get the app
        // assistant row with the same icon. Example: trial expired, monitor shown, API 26, not
        // local, not JP gives seven rows, with the four middle tool rows disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mListItem.add(new MoreToolItem(ITEM_AUTOFILL_SETTINGS, R.drawable.ic_app_assistant,
                    getString(R.string.autofill_feature_type), getString(R.string.moretools_autofill_settings_summary), isTrialExpired, contentDesc_AutoFill_Password));
        } else {
            mListItem.add(new MoreToolItem(ITEM_APP_ASSISTANT, R.drawable.ic_app_assistant,
                    getString(R.string.sidebar_AppAssistant), getString(R.string.moretools_app_assistant_summary), isTrialExpired, contentDesc_AutoFill_Password));
        }
        mListItem.add(new MoreToolItem(ITEM_SEAMLESS_BROWSING, R.drawable.ic_seamless_browsing,
                getString(R.string.moretools_seamless_browsing_title), getString(R.string.moretools_seamless_browsing_summary), isTrialExpired, contentDesc_Seamless_Browsing));

        // The more devices row is left out in local mode.
        if (!isLocalMode) {
            mListItem.add(new MoreToolItem(ITEM_MORE_DEVICES, R.drawable.ic_more_devices,
                    getString(R.string.moretools_more_devices_title), getString(R.string.moretools_more_devices_summary), false, contentDesc_More_Devices));
        }
        mListItem.add(new MoreToolItem(ITEM_PERSONAL_DETAILS, R.drawable.ic_personal_details,
                getString(R.string.moretools_personal_details_title), getString(R.string.moretools_personal_details_summary), false, contentDesc_Personal_Details));

        // The tutorial row is added only for the JP locale and has a null summary, so the adapter
        // receives a row with no summary text.
        if (CommonUtils.isJPLocale(getActivity())) {
            mListItem.add(new MoreToolItem(ITEM_PASSWORD_MANAGER_TUTORIAL, R.drawable.ic_password_manager_tutorial,
                getString(R.string.moretools_password_manager_tutorial_title),
                null, false, contentDesc_Tutorial));
        }



    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs getActivity() to be non-null when the fragment is created. The manager comes from
        // the activity's support fragment manager.
        mCustomFragmentManager = CustomFragmentManager.getInstance(getActivity().getSupportFragmentManager());
        // Sends the page view once per creation, while onResume records a UBM page event on every
        // resume.
        tc("tools_list", "PageView");
    }

    @Override
    public void onItemClick(int position) {
        // The adapter position indexes mListItem directly, so the list must be the same one the
        // adapter was built from.
        int id = mListItem.get(position).getID();
        // A disabled row never reaches the switch. ID Security disabled while the trial is still
        // active can only come from disableMonitorFeature, and it opens the purchase page. Every
        // other disabled case shows the trial purchase bar.
        if (mListItem.get(position).isDisabled() == true) {
            // Disabled ID Security during an active license goes to purchase; otherwise show the trial bar
            if (id == ITEM_ID_SECURITY && !AccountStatusHelper.isTrialExpired(getActivity())) {
                CommonUtils.startPurchasePage(mActivity);
            } else {
                // Relies on setUpView having created the bar.
                purchaseBarForTrialLicense.show();
            }
            return;
        }

        Log.info("MoreTools press item, id:" + id);
        switch (id) {
            case ITEM_ID_SECURITY:
                tc("tools_list", "click_dwm");
                // The value 0 here is the same as ITEM_ID_SECURITY, and the other cases follow the
                // same pattern.
                startMoreToolsActivity(0);
                break;
            case ITEM_PASSWORD_GENERATOR:
                tc("tools_list", "click_password_generator");

                Bundle bundle = new Bundle();
                bundle.putString("origin", "MoreTools");

                // Logs a Firebase event with the origin, in addition to the tc click event above.
                FcmAnalytics.logEvent("open_password_generator", bundle);
                showPasswordGnerator();
                break;
            case ITEM_PASSWORD_DOCTOR:
                tc("tools_list", "click_password_doctor");
                startMoreToolsActivity(2);
                break;
            case ITEM_AUTOFILL_SETTINGS:
                tc("tools_list", "click_auto_filled");
                startMoreToolsActivity(3);
                tc("tools_autofill_settings", "PageView");
                break;
            // Sends no click event, and records the same autofill settings page view as the
            // autofill row.
            case ITEM_APP_ASSISTANT:
                startMoreToolsActivity(5);
                tc("tools_autofill_settings", "PageView");

                break;
            case ITEM_SEAMLESS_BROWSING:
                tc("tools_list", "click_pwm_browser");
                Bundle extra = new Bundle();
                extra.putString("origin", "MoreTools");
                FcmAnalytics.logEvent("open_secure_browser",extra);
                showSeamlessBrowse();
                tc("tools_inapp_browser", "PageView");

                break;
            case ITEM_MORE_DEVICES:
                tc("tools_list", "click_more_devices");
                showMoreDevices();
                tc("tools_more_devices", "PageView");
                break;
            case ITEM_PERSONAL_DETAILS:
                tc("tools_list", "click_personal_info");
                startMoreToolsActivity(8);
                tc("tools_personal_info_list", "PageView");
                break;
            case ITEM_PASSWORD_MANAGER_TUTORIAL:
                // false selects the sidebar tutorial link and event names.
                openTutorial(false);
                tc("tools_pwm_tutorial", "PageView");
                break;
        }

    }

    @Override
    public void onResume() {
           super.onResume();
           // Runs on every resume, including returns from the activities this fragment starts.
           UBMTracker.getInstance(getContext()).recordPageEvent("AndroidScreen_MoreTools");
    }



    /**
     * mWebview chooses the event action, the link and the screen name together: false gives
     * action_viewTutorial, the sidebar link and TutorialFromSideBar, and true gives the web
     * variants. The page opens through startGeneralBrowser, followed by a slide-up transition.
     */
    public void openTutorial(boolean mWebview)
    {
        GlobalTracker.getInstance(getActivity().getApplicationContext()).sendEvent("CAT_AndroidSideBar", mWebview ? "action_viewTutorial_web" : "action_viewTutorial", "", 0L);
        String url = (!mWebview ? getString(R.string.view_tutorial_sidebar_link) : getString(R.string.view_tutorial_web_link));
        String screenName = mWebview ?  "AndroidScreen_OpenBrowser_TutorialFromEmptyList" : "AndroidScreen_OpenBrowser_TutorialFromSideBar";
        CommonUtils.startGeneralBrowser(getActivity(), url, screenName,true);
        getActivity().overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
    }




    @Override
    public void setUpAdapter() {
        // The base setup runs first, so mRecyclerView is ready before the adapter is attached.
        super.setUpAdapter();
        // Needs mListItem from init. If init has not run, the adapter receives null.
        mAdapter = new MoreToolsAdapter(getContext(), mListItem);
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpView(View v) {
        super.setUpView(v);
        // The back button is hidden on this screen.
        mBackButton.setVisibility(View.GONE);
        mActionBarTitle.setText(getString(R.string.more_tools_action_bar_title));

        // main_layout must be a CoordinatorLayout in fragment_more_tools, otherwise the cast
        // throws. The purchase bar is attached to it.
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        purchaseBarForTrialLicense = new PurchaseBarForTrialLicense(mActivity, (CoordinatorLayout) mPurchaseBarOwnerView);
    }

    /**
     * Does nothing, so the row order is always the order in which init added the rows.
     */
    @Override
    public void sortBy(int type) {

    }

    private void showSeamlessBrowse() {
        // Tracking for this row is done by the caller before and after this call.
        CommonUtils.openNativeBrowser(true,getActivity(), null);
    }

    @Override
    public void setContentDescription() {
        // Labels only the title. Each row's label comes from its MoreToolItem.
        Automation.setContentDescription(mActionBarTitle, "txt_More_tools_Title");
    }

}
