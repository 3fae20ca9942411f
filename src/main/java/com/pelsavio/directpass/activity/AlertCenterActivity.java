/*
 * Shows the dark web monitoring alert center and picks which page to show once alert data has
 * loaded. onCreate registers with EventBus, reads a start type and an optional alert ID from the
 * intent, and shows the error page straight away when the start type is -1. Otherwise it builds
 * the ViewModel, attaches the repositories enabled by DWMHelper's flags, starts a refresh and
 * shows a spinner. The answer arrives as a DWMEvent of type 8009 with value "OK" or "NG". onEvent
 * then hides the spinner, updates DWMHelper's alert state, and opens one of the empty, list or
 * detail fragments based on license type, monitored data and alerts.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.fragment.darkwebmonitor.AlertCenterDetailFragment;
import com.pelsavio.directpass.fragment.darkwebmonitor.AlertCenterEmptyFragment;
import com.pelsavio.directpass.fragment.darkwebmonitor.AlertCenterListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * Shows the dark web monitoring alert center pages.
 *
 */
public class AlertCenterActivity extends SecurityInspectActivity implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AlertCenterActivity.class), "[DWM][Alert][AlertCenterActivity] ");
    /**
     * Intent extra holding the start type; it is read with a default of 2 when the key is absent.
     */
    public static String KEY_OPEN_ALERT_CENTER_TYPE = "key_open_alert_center_type";
    /**
     * Intent extra holding the alert ID to open directly in the detail page.
     */
    public static String KEY_OPEN_ALERT_DETAIL_ID = "key_open_alert_detail_id";
    /**
     * Stays null when the activity takes the error-page branch; onEvent checks for null, so
     * refresh events are ignored in that case.
     */
    AlertHistoryViewModel mViewModel;
    private LinearLayout mLoadingLayout;
    // Action bar
    private TextView mActionBarTitle;
    private Button mActionBarCloseBtn;
    /**
     * When the intent has no extras, handleIntentValue returns early, so this stays 0 rather than
     * taking the default 2, and loading still proceeds.
     */
    private int mStartType;
    /**
     * getStringExtra can set this to null, which is why later checks use TextUtils.isEmpty, which
     * treats null as empty.
     */
    private String mAlertId = "";

    /**
     * Holds the detail fragment most recently created by openAlertCenterDetail.
     */
    private static AlertCenterDetailFragment mADetailsFragment;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setDefaultOrientation(this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_alert_center);
        // setUpView must run before setUpEvent, because setUpEvent uses mActionBarCloseBtn, which
        // setUpView assigns.
        setUpView();
        setUpEvent();
        initFragment();
        // This must run before the start-type check below, which reads mStartType.
        handleIntentValue();
        tc("alert_center", "PageView");

        // Show the error page
        if (mStartType == -1) {
            // The method returns here, so no ViewModel is created and no refresh is requested for
            // the error page.
            openFragment(-1);
            return;
        }

        mViewModel = new ViewModelProvider(this).get(AlertHistoryViewModel.class);
        // A repository is attached only when its feature flag is on, so the ViewModel can run with
        // either source missing.
        if (DWMHelper.showAlertFeature) {
            mViewModel.setAlertHistoryRepository(AlertHistoryRepository.getInstance(this));
        }
        if (DWMHelper.showMonitorFeature) {
            mViewModel.setMonitorRepository(MonitorDataRepository.getInstance(this));
        }
        // Refresh the alerts data; the result arrives in onEvent
        mViewModel.refreshAlertHistory(this);
        // The spinner stays visible until onEvent receives "OK" or "NG".
        showProgressLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setUpEvent() {
        mActionBarCloseBtn.setOnClickListener(this);
    }

    private void setUpView() {
        mLoadingLayout = findViewById(R.id.loading_layout);
        mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        mActionBarCloseBtn = (Button) findViewById(R.id.btn_close);
        mActionBarTitle.setText(getString(R.string.dwm_alert_center_title));
        // The close button and the back button are both hidden, so this page's bar offers neither.
        mActionBarCloseBtn.setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) this.findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);
    }

    private void initFragment() {
    }

    private void handleIntentValue() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            Log.error("Has invalid value");
            return;
        }

        mStartType = intent.getIntExtra(KEY_OPEN_ALERT_CENTER_TYPE, 2);
        mAlertId = intent.getStringExtra(KEY_OPEN_ALERT_DETAIL_ID);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DWMEvent evt) {
        int type = evt.getType();
        String value = evt.mValue;
        // Events of any other type are ignored.
        if (type != 8009 || mViewModel == null) {
            return;
        }
        // Continue only once the alerts API has answered
        if (TextUtils.equals(value, "NG")
                || TextUtils.equals(value, "OK")) {

            hideProgressLayout();

            // Update the alerts status for workflow
            DWMHelper.getInstance().recordAlertsCount(this);
            DWMHelper.getInstance().clearNewAlertFlag();

            // Open corresponding fragment after all APIs response
            if (AccountStatusHelper.isSssLicense(this)) {
                handleSssFragment();
            } else {
                handleMdrFragment();
            }
        }
    }

    // [DWM][Alert]Update fragment for non-SSS license user
    private void handleMdrFragment() {
        // No monitored data
        if (!mViewModel.hasMonitoredData(this)) {
            // With no monitored data, this path shows the empty page (code 0) even if alerts
            // exist.
            openFragment(0);
            return;
        }

        // Has monitored data
        if (mViewModel.hasAlerts()) {
            // Example: with alerts and mAlertId "a1", the detail page (3) opens if the ViewModel
            // reports "a1"; otherwise, or when no ID was given, the list (2) opens.
            if (!TextUtils.isEmpty(mAlertId) && mViewModel.hasAlert(mAlertId)) {
                openFragment(3);
            } else {
                openFragment(2);
            }

            return;
        } else { // No alerts
            openFragment(1);
            return;
        }
    }

    // [DWM][Alert]Update fragment for SSS license user
    private void handleSssFragment() {
        // Alerts are checked first here, so an SSS user with alerts sees the list or detail page
        // even when no monitored data exists.
        if (mViewModel.hasAlerts()) {
            if (!TextUtils.isEmpty(mAlertId) && mViewModel.hasAlert(mAlertId)) {
                openFragment(3);
            } else {
                openFragment(2);
            }

            return;
        }

        // No alerts and no monitored data
        if (!mViewModel.hasMonitoredData(this)) {
            openFragment(0);
            return;
        }

        // No alerts, but has monitored data
        openFragment(1);
    }

    /**
     * Codes map to pages: -1 is the error page, 0 is the empty page without monitored data, 1 is
     * the empty page with data but no alerts, 2 is the alert list, and 3 is the detail for
     * mAlertId.
     */
    private void openFragment(int type) {
        switch (type) {
            case -1:
                openAlertCenterEmptyFragment(-1);
                break;
            case 0:
            case 1:
                openAlertCenterEmptyFragment(type);
                break;
            case 2:
                openAlertCenterListFragment();
                break;
            case 3:
                openAlertCenterDetail(mAlertId);
                break;
            default:
                Log.error("Has invalid value");
        }
    }

    private void openAlertCenterEmptyFragment(int type) {
        // commitAllowingStateLoss lets the replacement go ahead when the event arrives after the
        // state has been saved; the change can then be missing after a restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_view, new AlertCenterEmptyFragment(type))
                .commitAllowingStateLoss();
    }

    private void openAlertCenterListFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_view, new AlertCenterListFragment())
                .commitAllowingStateLoss();
    }

    private void openAlertCenterDetail(String alertId) {
        Log.info("Enter openAlertCenterDetail()");

        // This flag returns early when the detail page is already open, so it is not opened a
        // second time.
        if (mViewModel.isOpeningDetailsPage()) {
            Log.info("Details page is opening");
            return;
        }

        AlertBean alert = null;
        // Linear search by ID; the first match is stored in the ViewModel and the search stops.
        for (AlertBean a : mViewModel.getAlerts()){
            if (a.getAlertId().equals(alertId)) {
                alert = a;
                mViewModel.setAlertData(a);
                break;
            }
        }

        // With no matching alert, the activity takes the back action instead of showing a detail
        // page.
        if (alert == null) {
            onBackPressed();
            return;
        }

        mADetailsFragment = new AlertCenterDetailFragment(alert, true);

        // The flag is set before the commit, so a later call returns at the guard above.
        mViewModel.setOpenDetailsPage(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_view, mADetailsFragment)
                .commitAllowingStateLoss();
    }

    private void hideProgressLayout() {
        this.mLoadingLayout.setVisibility(View.GONE);
    }

    private void showProgressLayout() {
        this.mLoadingLayout.setVisibility(View.VISIBLE);
    }
}
