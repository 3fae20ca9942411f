/*
 * Renders the details of one dark web alert, in one of two modes that the activity-scoped
 * AlertHistoryViewModel picks. In the unverified-alert mode, site and affected data are hidden and
 * a verify button opens MoreToolsActivity. In the other mode, the title, website row,
 * affected-data list, other leaked data and take-action text come from the bean's site and the
 * view model's affected lists. onCreateView inflates through data binding and then calls
 * setUpView, which calls updateView, and then setUpEvent. updateView reads mViewModel, which only
 * init assigns, so init must run before the view is built.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.databinding.FragmentAlertCenterDetailBinding;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one alert's details, built from the bean passed in the constructor (or, when the system
 * recreates the page, the view model's alert) and the activity-scoped alert history view model.
 */
public class AlertCenterDetailFragment extends BaseFragment implements View.OnClickListener {
  static final Logger Log = LoggerFactory.getLogger(AlertCenterDetailFragment.class);

  /**
   * Assigned in onCreateView; every view helper below uses it, so they only work after inflation.
   */
  private FragmentAlertCenterDetailBinding binding;
  private AlertHistoryViewModel mViewModel;
  /**
   * Null only after the no-argument constructor, until init replaces it with the view model's
   * alert or an empty bean.
   */
  private AlertBean mDataBean;
  /**
   * When true, setUpView shows the close button in place of the back button; onClick handles both
   * the same way.
   */
  private final boolean mShowCloseButton;

  public AlertCenterDetailFragment(AlertBean entity, boolean showCloseButton) {
    mDataBean = entity;
    mShowCloseButton = showCloseButton;
  }

  /**
   * Single-argument form always keeps the back button.
   */
  public AlertCenterDetailFragment(AlertBean entity) {
    mDataBean = entity;
    mShowCloseButton = false;
  }

  /**
   * Used when the system recreates the page; init() then takes the alert the view model holds.
   */
  public AlertCenterDetailFragment() {
    this(null);
  }

  /**
   * Each getAffected* getter must return a non-null list, because size() is called on it.
   * Non-empty lists are appended in a fixed order: TM account, emails, phones, bank accounts,
   * credit cards, driving licences, passports, SSN, SIN, NIDs, tax IDs. Each list is flattened and
   * followed by ', '. For example, emails [a@x] and phones [1] build 'a@x, 1, ' before replaceLast
   * and trim. When every list is empty the result is empty, and updateView then hides the section.
   */
  @NonNull
  private String composeAffectedDataString() {
    final List<String> mTmAccounts = mViewModel.getAffectedTMAccount();
    final boolean hasTmAccount = mTmAccounts.size() > 0;

    final List<String> mEmails = mViewModel.getAffectedEmails();
    final boolean hasEmails = mEmails.size() > 0;

    final List<String> mTels = mViewModel.getAffectedTelephones();
    final boolean hasTels = mTels.size() > 0;

    final List<String> mPassports = mViewModel.getAffectedPassport();
    final boolean hasPassports = mPassports.size() > 0;

    final List<String> mCreditCards = mViewModel.getAffectedCreditCards();
    final boolean hasCreditCards = mCreditCards.size() > 0;

    final List<String> mBankAccounts = mViewModel.getAffectedBankAccounts();
    final boolean hasBankAccounts = mBankAccounts.size() > 0;

    final List<String> mDrivingLicense = mViewModel.getAffectedDrivingLicense();
    final boolean hasDrivingLicense = mDrivingLicense.size() > 0;

    final List<String> mSsnList = mViewModel.getAffectedSsn();
    final boolean hasSsn = mSsnList.size() > 0;

    final List<String> mSinList = mViewModel.getAffectedSin();
    final boolean hasSin = mSinList.size() > 0;

    final List<String> mNidList = mViewModel.getAffectedNids();
    final boolean hasNid = mNidList.size() > 0;

    final List<String> mTaxIdList = mViewModel.getAffectedTaxId();
    final boolean hasTaxId = mTaxIdList.size() > 0;

    StringBuilder affected = new StringBuilder();
    if (hasTmAccount) affected.append(flattenStringList(mTmAccounts)).append(", ");
    if (hasEmails) affected.append(flattenStringList(mEmails)).append(", ");
    if (hasTels) affected.append(flattenStringList(mTels)).append(", ");
    if (hasBankAccounts) affected.append(flattenStringList(mBankAccounts)).append(", ");
    if (hasCreditCards) affected.append(flattenStringList(mCreditCards)).append(", ");
    if (hasDrivingLicense) affected.append(flattenStringList(mDrivingLicense)).append(", ");
    if (hasPassports) affected.append(flattenStringList(mPassports)).append(", ");
    if (hasSsn) affected.append(flattenStringList(mSsnList)).append(", ");
    if (hasSin) affected.append(flattenStringList(mSinList)).append(", ");
    if (hasNid) affected.append(flattenStringList(mNidList)).append(", ");
    if (hasTaxId) affected.append(flattenStringList(mTaxIdList)).append(", ");

    return CommonUtils.replaceLast(affected.toString(), ",", "").trim();
  }

  /**
   * The knowledge-base label is made clickable inside the given text; a tap opens the leaked-data
   * solution link with origin AlertDetailSolutionForOtherLeakedData. updateView sets
   * LinkMovementMethod on the receiving view next to each use.
   */
  private CharSequence composePageDescWithLink(String text) {
    final String linkText =
        mActivity.getString(R.string.dwm_alert_center_detail_kb_solution_of_data_protection);
    View.OnClickListener listener =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String link = getString(R.string.gr_link_alert_detail_solution_for_leaked_data);
            openKB(mActivity, link, "AlertDetailSolutionForOtherLeakedData");
          }
        };

    return CommonUtils.createClickableString(mActivity, text, linkText, listener);
  }

  /**
   * The label and description are always shown together here and hidden together by
   * hideAffectedDataText.
   */
  private void drawAffectedDataTextEx(String affectedData) {
    binding.alertDetailAffectedData.setVisibility(View.VISIBLE);
    binding.alertDetailAffectedDataDesc.setVisibility(View.VISIBLE);
    binding.alertDetailAffectedDataDesc.setText(affectedData);
  }

  /**
   * Builds 'a, b, ' for ["a", "b"] and trims it to 'a, b,' before the final replaceLast. An empty
   * list gives an empty string.
   */
  private String flattenStringList(List<String> list) {
    StringBuilder builder = new StringBuilder();
    for (String string : list) {
      builder.append(string).append(", ");
    }
    return CommonUtils.replaceLast(builder.toString().trim(), ",", "");
  }

  private void hideAffectedDataText() {
    binding.alertDetailAffectedData.setVisibility(View.GONE);
    binding.alertDetailAffectedDataDesc.setVisibility(View.GONE);
  }

  /**
   * Every section touched in either branch has its visibility set explicitly, so the layout's
   * defaults do not decide what appears.
   */
  private void updateView() {
    binding.setAlertData(mDataBean);

    // Unverified alert: the title carries no site, and the site and affected-data rows are hidden.
    if (mViewModel.isTheVisibleUnverifiedAlert(mDataBean)) {
      final String text =
          requireContext().getString(R.string.dwm_alert_center_detail_leak_data_title);
      binding.setBreachTitle(text);

      binding.alertDetailAffectedDataLabel.setVisibility(View.GONE);
      binding.alertDetailAffectedWebsite.setVisibility(View.GONE);
      hideAffectedDataText();

      // The label switches to the unverified wording before its visibility is decided from the
      // view model's other-leaked-data string.
      binding.alertDetailOtherLabel.setText(R.string.dwm_alert_center_detail_unverified_leaked_data);
      String affectedUnverified = mViewModel.determineOtherLeakedDataString(requireContext());
      if (!TextUtils.isEmpty(affectedUnverified)) {
        binding.alertDetailOtherLabel.setVisibility(View.VISIBLE);
        binding.alertDetailOtherDesc.setVisibility(View.VISIBLE);
        binding.alertDetailOtherDesc.setText(affectedUnverified);
      } else {
        binding.alertDetailOtherLabel.setVisibility(View.GONE);
        binding.alertDetailOtherDesc.setVisibility(View.GONE);
      }

      // Two paragraphs separated by a blank line.
      String takeActionText =
          String.format(
              "%s\n\n%s",
              getString(R.string.dwm_alert_details_need_verify_desc1),
              getString(R.string.dwm_alert_details_need_verify_desc2));
      binding.alertDetailTakeActionDesc.setText(takeActionText);
      // All knowledge-base links are hidden in this mode, so the verify button is the only action
      // offered.
      binding.alertDetailKbSolutions.setVisibility(View.GONE);
      binding.alertDetailKbSolutions.setVisibility(View.GONE);
      binding.alertDetailKbEmailSupport.setVisibility(View.GONE);
      binding.alertDetailKbLearnMore.setVisibility(View.GONE);
      binding.alertDetailsVerify.setVisibility(View.VISIBLE);

    } else {
      binding.alertDetailsVerify.setVisibility(View.GONE);

      // A non-empty site goes into the title through the with-site format string and fills the
      // website row; otherwise the plain title is kept and the row is hidden.
      final String site = mDataBean.getSite();
      final boolean hasSite = !TextUtils.isEmpty(site);
      String title = requireContext().getString(R.string.dwm_alert_center_detail_leak_data_title);
      if (hasSite) {
        title =
            requireContext().getString(R.string.dwm_alert_center_detail_leak_data_title_with_site, site);
        binding.alertDetailAffectedWebsite.setVisibility(View.VISIBLE);
        binding.alertDetailAffectedWebsiteDesc.setText(site);
      } else {
        binding.alertDetailAffectedWebsite.setVisibility(View.GONE);
      }
      binding.setBreachTitle(title);

      // An empty result, meaning no affected list had entries, hides the label and the description
      // together.
      final String affectedData = composeAffectedDataString();
      if (!TextUtils.isEmpty(affectedData)) {
        drawAffectedDataTextEx(affectedData);
      } else {
        hideAffectedDataText();
      }

      String other = mViewModel.determineOtherLeakedDataString(requireContext());
      if (!TextUtils.isEmpty(other)) {
        binding.alertDetailOtherLabel.setVisibility(View.VISIBLE);
        binding.alertDetailOtherDesc.setVisibility(View.VISIBLE);
        binding.alertDetailOtherDesc.setText(other);
      } else {
        binding.alertDetailOtherLabel.setVisibility(View.GONE);
        binding.alertDetailOtherDesc.setVisibility(View.GONE);
      }

      // The take-action text depends on site and emails. With emails, the flattened emails (and
      // the site, if there is one) fill a format string and the KB solutions link is shown. For
      // example, site s and emails [a, b] fill page_desc_with_domain with s and the flattened 'a,
      // b'. Without emails, the same without_email text with its embedded link is used whether or
      // not there is a site, and the separate link is hidden.
      final List<String> mEmails = mViewModel.getAffectedEmails();
      final boolean hasEmails = mEmails.size() > 0;
      if (hasSite && hasEmails) {
        String desc =
            getString(R.string.dwm_alert_center_detail_page_desc_with_domain, site, flattenStringList(mEmails));
        binding.alertDetailTakeActionDesc.setText(desc);
        binding.alertDetailKbSolutions.setVisibility(View.VISIBLE);
      } else if (hasSite && !hasEmails) {
        String linkedDesc =
            getString(R.string.dwm_alert_center_detail_page_desc_without_email);
        CharSequence desc2 = composePageDescWithLink(linkedDesc);
        binding.alertDetailTakeActionDesc.setText(desc2);
        binding.alertDetailTakeActionDesc.setMovementMethod(LinkMovementMethod.getInstance());
        binding.alertDetailKbSolutions.setVisibility(View.GONE);
      } else if (!hasSite && hasEmails) {
        String desc =
            getString(
                R.string.dwm_alert_center_detail_page_desc_without_domain, flattenStringList(mEmails));
        binding.alertDetailTakeActionDesc.setText(desc);
        binding.alertDetailKbSolutions.setVisibility(View.VISIBLE);
      } else if (!hasSite && !hasEmails) {
        String linkedDesc =
            getString(R.string.dwm_alert_center_detail_page_desc_without_email);
        CharSequence desc2 = composePageDescWithLink(linkedDesc);
        binding.alertDetailTakeActionDesc.setText(desc2);
        binding.alertDetailTakeActionDesc.setMovementMethod(LinkMovementMethod.getInstance());
        binding.alertDetailKbSolutions.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void init() {
    // Scoped to the activity, so it holds the alert and history set before this page opened and
    // survives configuration changes.
    mViewModel = new ViewModelProvider(requireActivity()).get(AlertHistoryViewModel.class);
    // Both callers set the view model's alert before opening the page, and it outlives a
    // configuration change; after a process restart the view model is new and holds none.
    if (mDataBean == null) {
      // The empty-bean fallback keeps updateView's calls on mDataBean from meeting null.
      mDataBean = mViewModel.getAlertData() != null ? mViewModel.getAlertData() : new AlertBean();
    }
    // getAlertHistoryResponse must be non-null here. The whole history is passed to
    // organizeAlertBeans before updateView reads the view model's affected lists.
    List<AlertBean> historyBean = mViewModel.getAlertHistoryResponse().getAlerts();
    mViewModel.organizeAlertBeans(requireContext(), historyBean);
  }

  @Override
  public void onClick(View view) {
    // Back and close both go through the activity's back handling; any other id is ignored.
    switch (view.getId()) {
      case R.id.btn_back:
      case R.id.btn_close:
        {
          mActivity.onBackPressed();
          break;
        }
    }
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A layout id of zero fails fast, before anything is inflated.
    if (setUpLayout() == 0) throw new IllegalStateException("You must override setUpLayout method.");

    // A recreated fragment is marked as loaded.
    if (savedInstanceState != null && !mLoaded) {
      mLoaded = true;
    }

    // Data binding inflation gives both the binding used by updateView and the root view the later
    // steps need.
    binding =
        DataBindingUtil.inflate(inflater, setUpLayout(), container, /* attachToParent= */ false);
    mRootView = binding.getRoot();

    loadEnterAnimation();

    // Falls back to main_layout when coordinator_layout is not found.
    mPurchaseBarOwnerView = $(R.id.coordinator_layout);
    if (mPurchaseBarOwnerView == null) mPurchaseBarOwnerView = $(R.id.main_layout);

    // setUpView fills content first, then setUpEvent adds texts and listeners; setUpEvent does not
    // change the visibilities updateView chose.
    setUpView(mRootView);
    setUpEvent();
    setUpAdapter();

    // for hardware back key
    mRootView.setFocusableInTouchMode(true);
    // The root needs focus for its key listener to receive the hardware back key.
    mRootView.requestFocus();
    mRootView.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View view, int keyCode, KeyEvent event) {
            // The back key is delegated to onBackPressed, whose return value tells whether it was
            // consumed; every other key falls through to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) return onBackPressed();
            return false;
          }
        });
    configWindowCaptureCapability();

    tc("allert_center", "see_alert_details");
    return mRootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Animation animation =
        AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_out);
    mRootView.startAnimation(animation);
    // Clears the view model's open-details flag, because the activity-scoped model outlives this
    // page.
    mViewModel.setOpenDetailsPage(false);
  }

  @Override
  public void setUpEvent() {
    // The feature name fills the learn-more label's format argument.
    String dwmLabel = getString(R.string.dwm_feature_name);

    // learn more data leak solution
    binding.alertDetailKbSolutions.setMovementMethod(LinkMovementMethod.getInstance());
    // Each link text has an empty lead text, so the whole label is the clickable part;
    // LinkMovementMethod is set first so taps reach it.
    binding.alertDetailKbSolutions.setText(
        CommonUtils.createClickableString(
            mActivity,
            "",
            getString(R.string.dwm_alert_center_detail_kb_solution_for_other_leaked),
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                String link = getString(R.string.gr_link_alert_detail_solution_for_leaked_data);
                openKB(mActivity, link, "AlertDetailSolutionForOtherLeakedData");
                FcmAnalytics.logEventClickLearnMoreLink("DataLeakSolution", "AlertPage");
              }
            }));

    // email support
    binding.alertDetailKbEmailSupport.setMovementMethod(LinkMovementMethod.getInstance());
    binding.alertDetailKbEmailSupport.setText(
        CommonUtils.createClickableString(
            mActivity,
            "",
            getString(R.string.dwm_alert_center_detail_kb_contact_support),
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                String link = getString(R.string.gr_link_alert_detail_email_support);
                openKB(mActivity, link, "AlertDetailEmailSupport");
                // Analytics bundle records that contact support was reached from the alert page.
                Bundle bundle = new Bundle();
                bundle.putString("origin", "AlertPage");
                FcmAnalytics.logEvent("click_contact_support", bundle);
              }
            }));

    // learn more what is DWM related data leak
    binding.alertDetailKbLearnMore.setMovementMethod(LinkMovementMethod.getInstance());
    binding.alertDetailKbLearnMore.setText(
        CommonUtils.createClickableString(
            mActivity,
            "",
            getString(R.string.dwm_alert_center_detail_kb_learn_more, dwmLabel),
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                String link = getString(R.string.gr_link_alert_detail_learn_more);
                openKB(mActivity, link, "AlertDetailLearnMore");
                FcmAnalytics.logEventClickLearnMoreLink("IDSecurityIntro", "AlertPage");
              }
            }));

    binding.alertDetailsVerify.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Opens MoreToolsActivity with fixed extras fragment_id 0 and dwm_type_id 9, then
                // a slide-up transition.
                Intent intent2 = new Intent(mActivity, MoreToolsActivity.class);
                intent2.putExtra("fragment_id", 0);
                intent2.putExtra("dwm_type_id", 9);
                startActivity(intent2);
                mActivity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
              }
            }
    );
  }

  @Override
  public void setUpView(View arg0) {
    tc("alert_center", "view_details");

    TextView mActionBarTitle = $(R.id.action_bar_title);
    mActionBarTitle.setText(getString(R.string.dwm_alert_center_title));

    // Both buttons route to onClick; exactly one of them is made visible, chosen by
    // mShowCloseButton.
    ImageButton mActionBarBackBtn = $(R.id.btn_back);
    mActionBarBackBtn.setOnClickListener(this);

    Button mActionBarCloseBtn = $(R.id.btn_close);
    mActionBarCloseBtn.setOnClickListener(this);
    if (mShowCloseButton) {
      mActionBarBackBtn.setVisibility(View.GONE);
      mActionBarCloseBtn.setVisibility(View.VISIBLE);
    } else {
      mActionBarBackBtn.setVisibility(View.VISIBLE);
      mActionBarCloseBtn.setVisibility(View.GONE);
    }

    // Runs once per view creation, after the action bar is set, and needs mViewModel from init.
    updateView();
  }

  /**
   * No list on this page; onCreateView still calls it.
   */
  @Override
  public void setUpAdapter() {}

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
    return R.layout.fragment_alert_center_detail;
  }

  /**
   * One place where every link listener hands the URL and origin tag to CommonUtils.openKB.
   */
  private void openKB(Activity activity, String kb_url, String origin) {
    CommonUtils.openKB(activity, kb_url, origin);
  }
}
