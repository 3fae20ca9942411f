/*
 * Lists the autofill-related tools, App Assistant and Android autofill, with their enabled state
 * and opens the matching sub-screen when a row is tapped. onResume rebuilds the items from the
 * account, autofill and app-assistant state on every resume and hands them to the adapter.
 * onItemClick turns the tapped position into an item id. That id picks which cached fragment
 * replaces the content of more_tools_main_view, with a back-stack entry so Back returns here. The
 * close button finishes the whole activity.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.autofill.helper.AutofillHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.fragment.AppAssistantFragment;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutofillSettingsFragment extends BaseListFragment implements AutofillSettingsAdapter.Callback, View.OnClickListener{
    static final Logger Log = LoggerFactory.getLogger(AutofillSettingsFragment.class);

    private AutofillSettingsAdapter mAdapter;
    private ArrayList<AutofillSettingsItem> mListItem;
    private AutofillPermissionFragment mAutofillServiceFragment;
    private AppAssistantFragment mAppAssistantFragment;
    private CustomFragmentManager mCustomFragmentManager;
    private Button mBtnClose;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_settings;
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        mActionBarTitle.setText(getString(R.string.autofill_feature_type));
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        mBtnClose = (Button) $(R.id.btn_close);
        mBackButton.setVisibility(View.GONE);
    }

    @Override
    public void setUpEvent() {
        super.setUpEvent();
        mBtnClose.setOnClickListener(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void init() {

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
     * Row model for the adapter. The id is what onItemClick switches on, and isDisabled returns
     * the trial-expired flag.
     */
    public class AutofillSettingsItem {
        private int id;
        private int iconResource;
        private String title;
        private String summary;
        private boolean isEnable;
        private boolean isTrialExpired;

        public AutofillSettingsItem(int id, int iconResource, String title, String summary, boolean isEnable, boolean isTrialExpired) {
            this.id = id;
            this.iconResource = iconResource;
            this.title = title;
            this.summary = summary;
            this.isEnable = isEnable;
            this.isTrialExpired = isTrialExpired;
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

        public boolean isDisabled() {
            return isTrialExpired;
        }

        public boolean isEnable() {
            return isEnable;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void prepareList() {
        // The same trial-expired flag is given to both items, so both rows are dimmed or neither
        // is.
        boolean isTrialExpired = AccountStatusHelper.isTrialExpired(getContext());
        boolean isEnableAutofill = AutofillHelper.isEnableAutofill(getActivity());
        boolean isEnableAppAssistant = AppExtensionUtils.isEnableAppAssistant(getActivity());

        mListItem = new ArrayList<>();
        // Items are listed as App Assistant (id 5) and then autofill (id 4). The click handler
        // goes by id, so the display order can change without touching onItemClick.
        mListItem.add(new AutofillSettingsItem(
                            5,
                            R.drawable.img_app_assistant,
                            getString(R.string.app_assistant_feature_name),
                            getString(R.string.autofill_settings_item_app_assistant_desc),
                            isEnableAppAssistant,
                            isTrialExpired));
        mListItem.add(new AutofillSettingsItem(
                            4,
                            R.drawable.img_android_autofill,
                            getString(R.string.autofill_feature_name),
                            getString(R.string.autofill_settings_item_autofill_desc),
                            isEnableAutofill,
                            isTrialExpired));
    }

    private void showAppAssistantFragment() {
        // The sub-fragment is created once and reused on later taps.
        if (null == mAppAssistantFragment) {
            mAppAssistantFragment = new AppAssistantFragment();
        }
        mAppAssistantFragment.setIsSubFragment(true);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.more_tools_main_view, mAppAssistantFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void showAutofillServiceFragment() {
        if (null == mAutofillServiceFragment) {
            mAutofillServiceFragment = new AutofillPermissionFragment();
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.more_tools_main_view, mAutofillServiceFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void startMoreToolsActivity(int fragmentId) {
        Intent intent = new Intent(getActivity(), MoreToolsActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
    }

    @Override
    public void sortBy(int sortType) {

    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();
        // The adapter is handed mListItem as it is at this point; onResume later builds a fresh
        // list and passes it in with setListItems.
        mAdapter = new AutofillSettingsAdapter(getActivity(), mListItem);
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // position is the adapter position reported by the view holder; for example, tapping the
        // first row gives id 5, which opens App Assistant.
        int id = mListItem.get(position).getID();
        Log.info("Autofill Settings press item, id:" + id);

        switch (id) {
            case 4:
                showAutofillServiceFragment();
                break;
            case 5:
                showAppAssistantFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCustomFragmentManager = CustomFragmentManager.getInstance(getActivity().getSupportFragmentManager());
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, so coming back from a sub-screen shows updated
        // enabled states; notifyDataSetChanged is needed because setListItems alone does not
        // redraw.
        prepareList();
        mAdapter.setListItems(mListItem);
        mAdapter.notifyDataSetChanged();
    }
}
