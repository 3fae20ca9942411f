/*
 * Hosts the autofill screens in one container and decides which fragment to show from account
 * state, a security scan result and events. On creation, updateAppStatus overrides the default
 * scanning screen with the no-PIN or expired screen. Otherwise the scanning fragment reports back
 * through onScanResult, which opens the dangerous-app page or the unlock page. After that,
 * EventBus events and lockApp swap screens by calling setUpFragment. That method records the shown
 * type in mFragmentType, so later decisions depend on the last screen it opened.
 */
package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.AutofillEvent;
import com.pelsavio.directpass.fragment.autofill.AutofillErrorNoPinFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillExpireFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillMarsDangerousFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillMarsScanningFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillPasswordListFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillValidateMasterPasswordCountDownFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillValidateMasterPasswordFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An activity to setup autofill like password list and unlock.
 */
public class AutofillContainerActivity extends SecurityInspectActivity implements AutofillMarsScanningFragment.OnScanListener {
    private static final Logger Log = LoggerFactory.getLogger(AutofillContainerActivity.class);

    /**
     * An int to indicate which fragment to show.
     */
    public static final String BUNDLE_FRAGMENT_TYPE = "fragment_type";

    /**
     * An int to indicate MARS result.
     */
    public static final String BUNDLE_MARS_RESULT = "mars_result";

    /**
     * Each field keeps the last instance created for its screen; every setUpFragment call for that
     * type replaces the reference with a new fragment.
     */
    private AutofillValidateMasterPasswordFragment mAutofillValidateMasterPasswordFragment;
    private AutofillPasswordListFragment mAutofillPasswordListFragment;
    private AutofillExpireFragment mAutofillExpireFragment;
    private AutofillErrorNoPinFragment mAutofillErrorNoPinFragment;
    private AutofillMarsScanningFragment mAutofillMarsScanningFragment;
    private AutofillMarsDangerousFragment mAutofillMarsDangerousFragment;
    private AutofillValidateMasterPasswordCountDownFragment mAutofillValidateMasterPasswordCountDownFragment;

    /**
     * Set up default fragment type (mars scanning).
     */
    private int mFragmentType = 4;
    private int mMarsResult;
    /**
     * Set to true when the scan result is 0 or -3, and passed to the password list fragment the
     * next time it is built. For example, scan result 0 leads to the unlock page, and a later
     * event 6602 builds the list with the flag true.
     */
    private boolean isShowAllPasscard = false;

    private void initArguments() {
        if (getIntent() == null) {
            Log.error("The intent does not have any arguments.");
            finish();
        } else {
            mMarsResult = getIntent().getIntExtra(BUNDLE_MARS_RESULT, -3);
            if (mMarsResult == 2 || mMarsResult == 1) {
                // dangerous application found
                mFragmentType = 5;
            } else if (mMarsResult == 0 || mMarsResult == -3) {
                isShowAllPasscard = true;
            }
        }

    }

    /**
     * Maps a screen type to a fragment: 0 unlock, 1 password list, 2 expired, 3 no PIN, 4
     * scanning, 5 dangerous app, 6 blocking countdown. Any other value only updates mFragmentType.
     */
    private void setUpFragment(int fragmentType){
        // Recorded before the switch so lockApp can tell whether the password list is the current
        // screen.
        mFragmentType = fragmentType;
        int pageType = mFragmentType;
        switch (pageType) {
            case 0:
                Log.info("Show Unlock Pin page.");
                mAutofillValidateMasterPasswordFragment = new AutofillValidateMasterPasswordFragment();
                // Fragments are added rather than replaced, so each call stacks a new fragment in
                // the same container. None are put on the back stack.
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillValidateMasterPasswordFragment, "AndroidScreen_Passcard_List", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;

            case 1:
                Log.info("Show Passcard List page.");
                mAutofillPasswordListFragment = new AutofillPasswordListFragment();
                mAutofillPasswordListFragment.setNeedShowAllPasscard(isShowAllPasscard);
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillPasswordListFragment, "AndroidScreen_Passcard_List", false);
                break;

            case 2:
                Log.info("Show Expire Page page.");
                mAutofillExpireFragment = new AutofillExpireFragment();
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillExpireFragment, "AndroidScreen_Expire_Page", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;

            case 3:
                Log.info("Show No Pin page.");
                mAutofillErrorNoPinFragment = new AutofillErrorNoPinFragment();
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillErrorNoPinFragment, "AndroidScreen_No_Pin", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;

            case 4:
                Log.info("Show mars scanning.");
                mAutofillMarsScanningFragment = new AutofillMarsScanningFragment();
                // Without this listener, the scan result never reaches onScanResult and the flow
                // stops at the scanning screen.
                mAutofillMarsScanningFragment.setOnScanListener(this);
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillMarsScanningFragment, "AndroidScreen_Mars_Scanning", false);
                break;

            case 5:
                Log.info("Show mars dangerous page.");
                mAutofillMarsDangerousFragment = new AutofillMarsDangerousFragment();
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillMarsDangerousFragment, "AndroidScreen_Mars_Dangerous", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;

            case 6:
                Log.info("Show blocking page.");
                mAutofillValidateMasterPasswordCountDownFragment = new AutofillValidateMasterPasswordCountDownFragment();
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAutofillValidateMasterPasswordCountDownFragment, "AndroidScreen_MP_Blocking", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;
        }
    }

    /**
     * Creation order matters: the layout must exist before a fragment is added to its container,
     * and updateAppStatus must run before setUpFragment so it can replace the default type 4.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_autofill_container);
        updateAppStatus();
        // Here mFragmentType is 3 when no master-password table is stored, 2 when the license has
        // expired, and otherwise still 4.
        setUpFragment(mFragmentType);
    }

    /**
     * An empty table value takes priority: the license is then never checked. A stored table with
     * an expired trial gives type 2.
     */
    private void updateAppStatus() {
        boolean masterTableNull = TextUtils.isEmpty(AccountStatusHelper.getMPtable(this));
        if (masterTableNull) {
            mFragmentType = 3;
        } else {
            updateLicenseStatus();
        }
    }

    private void updateLicenseStatus() {
        // Refreshes the local trial state first so the expiry checks below read current values.
        AccountStatusHelper.checkLocalModeTrialValidity(this);
        // Either an expired trial or an expired current license is enough to show the expired
        // page.
        boolean licenseExpired = AccountStatusHelper.isTrialExpired(this)
                || CommonUtils.getCurrentExpired(getApplicationContext());

        if (licenseExpired) {
            mFragmentType = 2;
        }
    }

    /**
     * Method to add fragment to activity.
     *
     * @param fragmentManager FragmentManager.
     * @param frameId         resource ID of FrameLayout.
     * @param fragment        Fragment.
     * @param tag             fragment tag, also used as back stack name.
     * @param addBackState    whether to add the transaction to backStack.
     */
    public void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                      int frameId, @NonNull Fragment fragment,
                                      String tag,
                                      boolean addBackState) {
        // Uses fade animations as the defaults; the other callers pass the slide up and down pair.
        addFragmentToActivity(fragmentManager, frameId, fragment, tag, addBackState, R.anim.trans_fade_in, R.anim.trans_fade_out);
    }

    /**
     * Method to add fragment to activity with animation.
     *
     * @param fragmentManager FragmentManager.
     * @param frameId         resource ID of FrameLayout.
     * @param fragment        Fragment.
     * @param tag             fragment tag, also used as back stack name.
     * @param addBackState    whether to add the transaction to backStack.
     * @param enterAnim       enter animation.
     * @param exitAnim        exit animation.
     */
    public void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                      int frameId, @NonNull Fragment fragment,
                                      String tag,
                                      boolean addBackState, int enterAnim, int exitAnim) {
        // Fails fast when the manager or fragment is null, before any transaction is started.
        $Gson$Preconditions.checkNotNull(fragmentManager);
        $Gson$Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Custom animations must be set before add so they apply to this operation.
        transaction.setCustomAnimations(enterAnim, exitAnim);
        // With an empty tag, the fragment is added untagged and any back stack entry gets a null
        // name. Otherwise the tag names both the fragment and the back stack entry.
        if (TextUtils.isEmpty(tag)) {
            transaction.add(frameId, fragment);
            if (addBackState) {
                transaction.addToBackStack(null);
            }
        } else {
            transaction.add(frameId, fragment, tag);
            if (addBackState) {
                transaction.addToBackStack(tag);
            }
        }

        // Allows the commit even after the activity state has been saved, for example when a scan
        // result arrives late. The cost is that the change can be lost if the activity is
        // recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Delivered on the main thread, so the fragment transactions in setUpFragment run on the UI
     * thread. Event types other than the four below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutofillEvent event) {
        Log.info("event: " + event.getType());
        switch (event.getType()) {
            case 6601:
                setUpFragment(0);
                break;

            case 6602:
                setUpFragment(1);
                break;

            case 6604:
                setUpFragment(2);
                break;

            case 6605:
                setUpFragment(6);
                break;
        }
    }

        /**
         * Only the password list is covered by the unlock page. The expired, no-PIN, scanning,
         * dangerous and blocking screens stay as they are.
         */
        @Override
    protected void lockApp() {
        if (mFragmentType == 1){
           setUpFragment(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onScanResult(int result) {

        // Results 1 and 2 mean a dangerous app was found. Results 0 and -3 also widen the list to
        // all entries. Every other value still goes to the unlock page, but without changing
        // isShowAllPasscard.
        if (result == 2 || result == 1) {
            // dangerous application found
            setUpFragment(5);

        } else if (result == 0 || result == -3) {
            isShowAllPasscard = true;
            setUpFragment(0);

        } else {
            setUpFragment(0);
        }
    }

    @Override
    public void finish() {
        // Applies the slide up and down pair to every close of this activity, including calls to
        // finish from the hosted fragments.
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_down_out);
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart (and again in onResume if needed) and unregistered in onPause, so
        // events posted while the activity is paused are not received here.
        EventBus.getDefault().register(this);
    }
}
