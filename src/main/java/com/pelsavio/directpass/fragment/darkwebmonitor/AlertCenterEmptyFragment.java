/*
 * Shows the alert center's empty state for a type passed to the constructor: 1, 0 and -1 set
 * flag_HasNoAlert, flag_NoDataMonitored and flag_Disabled, and the no-argument constructor uses
 * -1. init turns the type into flags, and setUpView then picks the title and description and
 * builds the action link. The link depends on the alert-history feature status: when SHOW, it goes
 * back and posts a BooleanEvent; otherwise it opens the purchase page and finishes the activity.
 * setUpEvent uses views looked up in setUpView, so it must run after it.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertCenterEmptyFragment extends BaseFragment implements View.OnClickListener {
  static final Logger Log = LoggerFactory.getLogger(AlertCenterEmptyFragment.class);

  private TextView
      mActionBarTitle,
      mTxtTitle,
      mTxtContent,
      mActionLink;
  private Button mActionBarCloseBtn;
  private ImageButton mActionBarBackBtn;
  private boolean flag_HasNoAlert = false;
  private boolean flag_NoDataMonitored = false;
  private boolean flag_Disabled = false;
  /**
   * A value other than 1, 0 or -1 sets no flag, so the title and description keep the layout's own
   * text.
   */
  private final int fragmentType;

  public AlertCenterEmptyFragment(int fragmentType) {
    this.fragmentType = fragmentType;
  }

  /**
   * Used when the system recreates the page, under the activity's loading layout; the activity
   * opens its page again, by type, once the alerts are refreshed.
   */
  public AlertCenterEmptyFragment() {
    this(-1);
  }

  @Override
  public int setUpLayout() {
    return R.layout.fragment_alert_center_empty;
  }

  @Override
  public void init() {
    // At most one flag can be true, because each one tests a different value.
    flag_HasNoAlert = fragmentType == 1;
    flag_NoDataMonitored = fragmentType == 0;
    flag_Disabled = fragmentType == -1;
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
  public void onClick(View view) {
    // Back and close finish the whole activity rather than popping only this fragment.
    switch (view.getId()) {
      case R.id.btn_back:
      case R.id.btn_close:
        {
          tc("alert_center", "close");
          getActivity().finish();
          break;
        }
    }
  }

  @Override
  public void setUpEvent() {
    mTxtContent.setOnClickListener(this);
    mActionBarCloseBtn.setOnClickListener(this);
    mActionBarBackBtn.setOnClickListener(this);
  }

  @Override
  public void setUpView(View arg0) {
    mActionBarTitle = $(R.id.action_bar_title);
    mActionBarCloseBtn = $(R.id.btn_close);
    mActionBarBackBtn = $(R.id.btn_back);
    // Only the close button stays in the action bar.
    if (mActionBarBackBtn != null) {
      mActionBarBackBtn.setVisibility(View.GONE);
    }
    mTxtTitle = $(R.id.title);
    mTxtContent = $(R.id.description_text);
    mActionLink = $(R.id.action_link);

    // When AccountStatusHelper.isSssLicense is true the action link is hidden, though its text is
    // still built below.
    if (AccountStatusHelper.isSssLicense(mActivity)) {
      if (mActionLink != null) {
        mActionLink.setVisibility(View.GONE);
      }
    }

    mActionBarTitle.setText(getString(R.string.dwm_alert_center_title));
    if (flag_HasNoAlert) {
      mTxtTitle.setText(getString(R.string.dwm_alerts_no_alert_title));
      mTxtContent.setText(getString(R.string.dwm_alerts_no_alert_desc));
    } else if (flag_NoDataMonitored) {
      mTxtTitle.setText(getString(R.string.dwm_alerts_no_data_monitored_title));
      mTxtContent.setText(getString(R.string.dwm_alerts_no_data_monitored_desc));
    } else if (flag_Disabled) {
      mTxtTitle.setText(getString(R.string.dwm_alert_center_empty_no_monitor_item_content_title));
      mTxtContent.setText(getString(R.string.dwm_alerts_no_data_monitored_desc));
    }

    mActionLink.setMovementMethod(LinkMovementMethod.getInstance());

    DWMUtils dwmUtils = DWMUtils.getInstance(getContext());
    DWMUtils.FeatureStatus featureStatus = dwmUtils.getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY);
    // With the feature shown, the link label is the no-alert one only for type 1; every other
    // type, including -1, gets the no-data-monitored label.
    if (featureStatus == DWMUtils.FeatureStatus.SHOW) {
      mActionLink.setText(
          CommonUtils.createClickableString(
              getActivity(),
              "",
              getString(
                  flag_HasNoAlert
                      ? R.string.dwm_alerts_no_alert_link
                      : R.string.dwm_alerts_no_data_monitored_link),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // The page is left first, then the event is posted through
                  // showIdSecurityFragment.
                  getActivity().onBackPressed();
                  tc("alert_center", "dwm_setup");
                  showIdSecurityFragment();
                }
              }));

    } else {
      mActionLink.setText(
          CommonUtils.createClickableString(
              getActivity(),
              "",
              getString(R.string.dwm_alert_center_empty_buy),
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Opens the purchase page and then finishes this activity, so going back from
                  // purchase does not return here.
                  CommonUtils.startPurchasePage(getActivity());
                  getActivity().finish();
                }
              }));
    }
  }

  private void showIdSecurityFragment() {
    // Posts a true boolean event with code 5027 through EventBus.getDefault().
    EventBus.getDefault().post(new BooleanEvent(5027, true));
  }

  /**
   * No list on this page.
   */
  @Override
  public void setUpAdapter() {}
}
