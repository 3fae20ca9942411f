/*
 * Shows one tab of the password doctor, listing either weak or reused passcards depending on the
 * type integer read from the fragment arguments in init. The owning screen pushes passcards in
 * through replaceData, which hands them to the type-specific adapter created in setUpAdapter.
 * refreshView then picks the description text from whether the adapter has rows. Tapping a row
 * opens a reminder dialog whose confirm label is also stored as the dialog tag. onClick compares
 * that tag against string resources to decide whether to open the replay URL in the browser, start
 * the purchase page, or just close, using the passcard that showRemindDialog stored in a field.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.dialog.DoctorDialog;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.CspMemoItem;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoctorRiskTypeFragment extends BaseListFragment implements DoctorRiskListAdapter.Callback, View.OnClickListener {
    final static Logger Log = LoggerFactory.getLogger(DoctorRiskTypeFragment.class);
    private int mType;
    private DoctorRiskListAdapter mAdapter;
    private List<UserDataResponse.DataBean.PasscardBean> mItems;
    private CustomDialog mCustomDialog;
    private TextView mDescriptionText;
    /**
     * Passcard the open dialog refers to; onClick reads it when the user chooses to improve the
     * password, so it is set before the dialog is shown.
     */
    private UserDataResponse.DataBean.PasscardBean mCurrentPasscard;

    /**
     * Receives the fragment tag on each onStart; filled from the parent fragment in onCreate when
     * nothing was set before.
     */
    private OnTabChangeListener onTabChangeListener;

    // setter
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_doctor_risk_type;
    }

    @Override
    public void setUpView(View v) {
        mDescriptionText = $(R.id.risk_description);
        mRecyclerView = $(R.id.list);
        // Parent view under which showPurchaseBarForTrialLicense shows the purchase bar when the
        // trial has expired.
        mPurchaseBarOwnerView = $(R.id.coordinator_layout);
    }

    @Override
    public void setUpEvent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the tag this fragment was added with, so the parent can tell which tab became
        // visible.
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(this.getTag());
        }
    }

    @Override
    public void init() {
        Log.debug("[init]");

        Bundle args = getArguments();
        // Selects between DoctorUtils.TYPE_WEAK and TYPE_REUSED; setUpAdapter and every text
        // choice below depend on this value.
        mType = args.getInt(DoctorUtils.TYPE);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.debug("[onResume]");
        // Rebuilds the rows and the description each time the fragment returns to the foreground.
        refreshView();
        hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes a reminder dialog that is still open when the fragment pauses.
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    public void refreshView() {
        // Drops cached view holders so every row is inflated and bound afresh instead of reusing
        // holders from the old data.
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter.notifyDataChanged(mCurrentPasswordSortBy);

        // No rows gives the not-found text for the current type; for example a weak tab with 0
        // items shows password_doctor_weak_desc_not_found.
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            mDescriptionText.setText(mType == DoctorUtils.TYPE_WEAK ? getResources().getString(R.string.password_doctor_weak_desc_not_found) : getResources().getString(R.string.password_doctor_reused_desc_not_found));
        } else {
            mDescriptionText.setText(mType == DoctorUtils.TYPE_WEAK ? getResources().getString(R.string.password_doctor_weak_desc) : getResources().getString(R.string.password_doctor_reused_desc));
        }
    }

    /**
     * Sort requests are ignored in this tab; rows keep the order the adapter gives them.
     */
    @Override
    public void sortBy(int sortType) {
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();

        // The adapter class follows mType: weak passcards get DoctorRiskWeakAdapter and reused
        // ones DoctorRiskReusedListAdapter, both reporting clicks back to this fragment as its
        // Callback.
        if (mType == DoctorUtils.TYPE_WEAK) {
            mAdapter = new DoctorRiskWeakAdapter(getActivity(), this);
        } else if (mType == DoctorUtils.TYPE_REUSED) {
            mAdapter = new DoctorRiskReusedListAdapter(getActivity(), this);
        }

        // Lets the adapter ask the list to jump to a row position.
        mAdapter.setOnScrollListener(new DoctorRiskListAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int position) {
                mRecyclerView.scrollToPosition(position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    /**
     * Keeps the list in mItems and forwards it to the adapter at once.
     */
    public void replaceData(List<UserDataResponse.DataBean.PasscardBean> items) {
        mItems = items;
        updateAdapterData(mCurrentPasswordSortBy);
    }

    /**
     * The sortType argument is not used. A null mItems leaves the adapter and progress bar as they
     * were, so the bar is only dismissed once a list arrives.
     */
    private void updateAdapterData(int sortType) {
        if (mItems != null) {
            Log.debug("size: " + mItems.size());

            mAdapter.replaceData(mItems);
            // dismiss progressBar
            dismissProgressBar(0);
        }
    }

    @Override
    public void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean data) {
        Log.debug("onPasswordItemClick: position: " + position + " " + data + " " + data.getDisplayName());

        // Records the tap as a tracking event before the dialog opens.
        tc("tools_password_doctor", "click_passcard");

        showRemindDialog(data);
    }

    private void showRemindDialog(UserDataResponse.DataBean.PasscardBean item) {
        Log.debug("[showRemindDialog]");

        // The strongest password among the passcard's fields drives the dialog text, so a passcard
        // with one weak and one strong password is judged by the strong one.
        String password = DoctorUtils.getMostStrongPassword(getActivity(), item);
        StringBuilder title = new StringBuilder();
        StringBuilder msg = new StringBuilder();

        int strength = ParamChecker.getPinStrength(password);

        // For the weak tab, a score of 25 or less picks the short-password texts and 26 to 50 the
        // weak texts; above 50 both builders stay empty and the dialog gets a blank title and
        // message. For example a score of 40 gives the weak texts. The reused tab always uses the
        // reused texts.
        if (mType == DoctorUtils.TYPE_WEAK) {
            if (strength <= 25) {
                title.append(getString(R.string.password_doctor_remind_short_dialog_title));
                msg.append(getString(R.string.password_doctor_remind_short_dialog_message));
            } else if (strength <= 50) {
                title.append(getString(R.string.password_doctor_remind_weak_dialog_title));
                msg.append(getString(R.string.password_doctor_remind_weak_dialog_message));
            }
        } else if (mType == DoctorUtils.TYPE_REUSED) {
            title.append(getString(R.string.password_doctor_remind_reused_dialog_title));
            msg.append(getString(R.string.password_doctor_remind_reused_dialog_message));
        }

        // The confirm label is chosen in priority order: passcards with no URL get a plain OK, a
        // valid trial gets improve-now, an expired trial shows the purchase bar instead of any
        // dialog, and otherwise an editable value of 0 gets get-premium while any other value gets
        // improve-now.
        String confirmText = null;

        if (PassCardUtils.isNoUrl(item)) {
            confirmText = getString(R.string.common_ok);
        } else if (AccountStatusHelper.isTrialValid(getContext())) {
            confirmText = getString(R.string.password_doctor_remind_short_dialog_improve_now);
        } else if (AccountStatusHelper.isTrialExpired(getContext())) {
            // Returns before mCurrentPasscard and mCustomDialog are touched, so both keep their
            // earlier values.
            showPurchaseBarForTrialLicense(getActivity(), mPurchaseBarOwnerView);
            return;
        } else {
            if (item.getEditable() == 0) {
                // can not replay
                confirmText = getString(R.string.password_doctor_remind_short_dialog_get_premium);
            } else {
                confirmText = getString(R.string.password_doctor_remind_short_dialog_improve_now);
            }
        }

        // Stored so onClick can build the replay URL for this passcard when confirm is pressed.
        mCurrentPasscard = item;

        mCustomDialog = new DoctorDialog.Builder(getActivity(), R.layout.doctor_custom_dialog)
                .setTitle(title.toString())
                .setMessage(msg.toString())
                .setCloseButton(this)
                .setPositiveButton(confirmText, this)
                .build();

        // The tag carries the chosen label to onClick, which compares it with the same string
        // resources to pick the action; the OK label matches neither branch and only closes the
        // dialog.
        mCustomDialog.setTag(confirmText);
        mCustomDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Close and confirm both reach the tracking call and dismissal at the end; clicks from any
        // other view return before it.
        switch (v.getId()) {
            case R.id.btn_dialog_close:
                break;
            case R.id.btn_dialog_confirm:
                if (TextUtils.equals(mCustomDialog.getTag(), getString(R.string.password_doctor_remind_short_dialog_improve_now))) {
                    // The account and location go to the browser as a JSON memo, alongside the
                    // replay URL built from the passcard ID and the URL derived from its location
                    // and encrypted attributes.
                    CspMemoItem cspMemoItem = new CspMemoItem(mCurrentPasscard.getAccount(), mCurrentPasscard.getLocation());
                    String memo = new Gson().toJson(cspMemoItem);

                    CommonUtils.openNativeBrowser(false, getActivity(), PassCardUtils.getReplayUrl(mCurrentPasscard.getID(), BaseCreator.getUrlFromLocation(getActivity(), mCurrentPasscard.getLocation(), mCurrentPasscard.getAttrEnc())), memo);
                    tc("password_doctor_windows", "click_enhance_password");
                    break;
                } else if (TextUtils.equals(mCustomDialog.getTag(), getString(R.string.password_doctor_remind_short_dialog_get_premium))) {
                    // Records the upgrade action with the doctor-improve source before opening the
                    // purchase page.
                    UBMTracker.getInstance(getActivity()).recordActionEvent("UpgradeToPremium", UBMProperty.actionSource.BYDOCTORIMPROVE, "");
                    CommonUtils.startPurchasePage(getActivity());
                }
                break;
            default:
                return;
        }

        if (mCustomDialog != null) {
            tc("password_doctor_windows", "close");
            mCustomDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the parent PasswordDoctorFragment as listener, so a tab created by that
        // parent reports to it without an explicit setter call; any other parent leaves the
        // listener null and onStart skips the call.
        if (onTabChangeListener == null) {
            Fragment parent = getParentFragment();
            if (parent instanceof PasswordDoctorFragment) {
                setOnTabChangeListener((PasswordDoctorFragment) parent);
            }
        }
    }

    /**
     * Implemented by the parent doctor screen to learn which tab was started.
     */
    interface OnTabChangeListener {
        void onTabChanged(String tag);
    }
}
