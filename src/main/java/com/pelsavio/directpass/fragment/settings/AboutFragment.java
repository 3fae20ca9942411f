/*
 * Settings "About" screen: shows the app version and offers buttons for a third-party licence list
 * and for legal pages. The licence button pushes License3rdFragment over the main view; each legal
 * button opens an address in a browser, or shows a no-connectivity dialog when offline. setUpView
 * finds the views and setUpEvent attaches listeners, so setUpEvent relies on setUpView having run.
 * The code below the build check also defines hidden logo gestures: ten quick taps toggle the
 * stored screen-capture setting, and clicks on another logo clear monitor data or close the
 * password search store.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.SearchPasswordRepository;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutFragment extends BaseSettingsFragment implements View.OnClickListener{

    static final Logger Log = LoggerFactory.getLogger(AboutFragment.class);

    private TextView tv_buildInfo;
    private Button mBtnEula;
    private Button mBtnPrivacyPolicy;
    private Button mBtnDataCollection;
    private Button mBtnPersonalInfoHandlingPolicyProcedure;
    private Button license_agreement;
    private View tm_logo;
    @Override
    public void init() {

    }

    @Override
    public int setUpLayout() {
        // Layout the base class inflates for this screen.
        return R.layout.activity_about;
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        mActionBarTitle.setText(R.string.title_about);

        tv_buildInfo = (TextView) view.findViewById(R.id.build_info);
        // The version name fills the placeholder in the build_number format string.
        String versionName = CommonUtils.getAppVersionName(getActivity().getApplicationContext());
        tv_buildInfo.setText(String.format(getString(R.string.build_number), versionName));

        mBtnEula = (Button) view.findViewById(R.id.btn_eula);
        license_agreement = (Button) view.findViewById(R.id.license_agreement);
        mBtnPrivacyPolicy = (Button) view.findViewById(R.id.btn_privacy_policy);
        mBtnDataCollection = (Button) view.findViewById(R.id.btn_data_collection_notice);
        mBtnPersonalInfoHandlingPolicyProcedure = (Button) view.findViewById(R.id.btn_personal_info_handling_policy_procedure);
        // Null-checked because the layout may lack this button; when present it is always hidden.
        if (mBtnPersonalInfoHandlingPolicyProcedure != null)
            mBtnPersonalInfoHandlingPolicyProcedure.setVisibility(View.GONE);

        tm_logo = view.findViewById(R.id.tm_logo);
    }

    @Override
    public void setUpAdapter() {

    }

    /**
     * Unlike BaseSettingsFragment, this screen turns on both enter and exit animations.
     */
    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int tag = (Integer) view.getTag();


    }


    @Override
    public void setUpEvent() {
        // Attaches the base back-button listener first.
        super.setUpEvent();
        license_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new licence fragment is pushed over main_view on each tap and added to the
                // back stack so back returns here.
                License3rdFragment mListFragment = new License3rdFragment();
                CustomFragmentManager.getInstance(getFragmentManager())
                        .beginTransaction()
                        .add(R.id.main_view, mListFragment)
                        .addToBackStack("tab_settings", mListFragment)
                        .commitAllowingStateLoss();

            }
        });


        mBtnEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each legal button checks connectivity first and only then starts a browser
                // intent.
                if (DeviceUtils.isNetworkConnected(mActivity)) {
                    String locale = CommonUtils.getDispLocale(mActivity);
                    String eula_url = getString(R.string.gr_link_eula);

                    // The EULA button opens this fixed address.
                    eula_url="https://www.vendor.example/ja_jp/forHome/products/pwmgr/legal.html";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eula_url));
                    startActivity(intent);
                } else
                    CommonViews.createNoConnectivityDialog(mActivity, null).show();

            }
        });

        mBtnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isNetworkConnected(mActivity)) {
                    String locale = CommonUtils.getDispLocale(mActivity);
                    // The privacy address is the base resource string with the display locale
                    // appended.
                    String privacy_url = getResources().getString(R.string.gr_link_privacy)
                            + locale;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy_url));
                    startActivity(intent);
                } else
                    CommonViews.createNoConnectivityDialog(mActivity, null).show();

            }
        });
        mBtnDataCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceUtils.isNetworkConnected(mActivity)) {
                    String locale = CommonUtils.getDispLocale(mActivity);
                    // Built the same way as the privacy address: base resource string plus display
                    // locale.
                    String data_collection_url = getString(R.string.gr_link_gdpr_dcn)
                            + locale;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data_collection_url));
                    startActivity(intent);
                } else
                    CommonViews.createNoConnectivityDialog(mActivity, null).show();
            }
        });
        // The hidden debug actions below are only set up for non-prod builds
        if (TextUtils.equals("prod", "prod")) {
            return;
        }

        // The counter and window start live in this listener, so they persist across taps.
        tm_logo.setOnClickListener(new View.OnClickListener() {
            private int count = 0;
            private long startMillis = 0;

            @Override
            public void onClick(View view) {
                final int TAP_COUNT = 10;
                final int DURATION_MS = 5000;

                long current = System.currentTimeMillis();

                // The window does not slide: it runs from the first tap. Example: taps at 0, 400,
                // ... 3600 ms give count 10 at 3600 and toggle; a tap at 6000 ms restarts at 1.
                if (startMillis != 0 && (current -  startMillis <= DURATION_MS)) {
                    count++;
                } else {
                    startMillis = current;
                    count = 1;
                }

                // Fires only on the tenth tap, so an eleventh tap in the same window does not
                // toggle back.
                if (count == TAP_COUNT) {
                    Toast.makeText(getContext(),
                            "Hello there, you've tapped " + TAP_COUNT + " times in " + DURATION_MS/1000 + " seconds!",
                            Toast.LENGTH_SHORT).show();

                    // Toggle window capture capability
                    EnvProperty.ENABLE_SCREEN_CAPTURE = !DeviceUtils.readWindowCaptureCapability();
                    // Inverts the stored value, keeps it in EnvProperty and writes it back.
                    DeviceUtils.writeWindowCaptureCapability(EnvProperty.ENABLE_SCREEN_CAPTURE);
                }
            }
        });

        View pwmLogo = mRootView.findViewById(R.id.pwm_logo);
        if (pwmLogo != null) {

            // 一鍵清除所有管家資料
            pwmLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click clears monitor data only when the monitor feature flag is on;
                    // otherwise it only shows a toast.
                    if (DWMHelper.showMonitorFeature) {
                        MonitorDataRepository.getInstance(getContext()).purgeAllMonitorData_ofNonProdBuild();
                        CommonViews.showToastMsg(getActivity(), "All monitor items are purged!", Toast.LENGTH_LONG);
                    } else {
                        CommonViews.showToastMsg(getActivity(), "The license doesn't support 'monitor data' feature!", Toast.LENGTH_LONG);
                    }
                }
            });

            // 一鍵清除所有存在本機端的密碼 hash
            pwmLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press acts only when the search feature flag is on.
                    if (DWMHelper.showSearchFeature) {
                        SearchPasswordRepository.getInstance(getContext()).close();
                        CommonViews.showToastMsg(getActivity(), "All password hashes are purged!", Toast.LENGTH_LONG);
                    } else {
                        CommonViews.showToastMsg(getActivity(), "The license doesn't support 'search password breaches' feature!", Toast.LENGTH_LONG);
                    }
                    // Returning true consumes the long press, so the click listener above does not
                    // also fire.
                    return true;
                }
            });
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Recorded on every resume, so returning from the browser or licence screen logs the page
        // again.
        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_About");
    }
}
