/*
 * Shows a screen of app assistant switches and writes each flip to the stored extension settings.
 * prepareList rebuilds the shared mListItem from those settings. The extension switch is always
 * the first row. A notification row is added only when the extension is on and
 * CommonUtils.unableToCloseSystemDialogs() returns false. onResume rebuilds the list and refreshes
 * the adapter. onToggleChanged is called by the adapter with a row position and saves the matching
 * setting, then shows or cancels the launch notification. After a flip of the first row it also
 * rebuilds the list and animates the second row in or out.
 */
package com.pelsavio.directpass.fragment.extension;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAssistantAdvancedFragment extends BaseListFragment
        implements AppAssistantAdvancedAdapter.Callback, View.OnClickListener {

    static final Logger Log = LoggerFactory.getLogger(AppAssistantAdvancedFragment.class);

    /**
     * These are row positions, not item ids. The adapter reports positions, and because the
     * extension switch is always added first, any second row sits at position 1.
     */
    public static final int ITEM_ENABLE_APPASSISTANT = 0;
    public static final int ITEM_DISPLAY_NOTIFICATION = 1;

    private Button mBtnClose;
    private ArrayList<AppAssistantAdvancedItem> mListItem;
    private AppAssistantAdvancedAdapter mAdapter;

    /**
     * This is a non-static inner class, so instances are created inside the fragment, as
     * prepareList does. Only the enabled flag can change after construction.
     */
    public class AppAssistantAdvancedItem {

        private int id;
        private int iconResource;
        private String title;
        private boolean isEnable;

        public AppAssistantAdvancedItem(int id, int iconResource, String title, boolean isEnable) {
            this.id = id;
            this.iconResource = iconResource;
            this.title = title;
            this.isEnable = isEnable;
        }
        public int getID() {return this.id;}

        public int getIconResource() {return this.iconResource;}

        public String getTitle() {return this.title;}

        public boolean isEnable() {
            return this.isEnable;
        }

        public void setEnable(boolean isEnable) {
            this.isEnable = isEnable;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void prepareList() {
        // Both settings are read fresh on every call, so the rows reflect whatever onToggleChanged
        // has just stored.
        boolean isExtensionEnabled = AppExtensionHelper.getExtensionSetting(getActivity());
        boolean isExtensionNotificationEnable = AppExtensionHelper.getExtensionNotificationSetting(getActivity());

        // Once the list exists it is cleared rather than replaced. The adapter holds this same
        // instance, so it sees the rebuilt rows.
        if (mListItem == null) {
            mListItem = new ArrayList<>();
        } else {
            mListItem.clear();
        }

        mListItem.add(new AppAssistantAdvancedItem(4,
                R.drawable.img_android_autofill,
                getString(R.string.app_extension_switch_title),
                isExtensionEnabled));

        // When this check is true, the notification row is never added and the list keeps a single
        // row, whatever the settings are.
        if (CommonUtils.unableToCloseSystemDialogs()) {
            return;
        }

        if (isExtensionEnabled) {
            mListItem.add(new AppAssistantAdvancedItem(5,
                    R.drawable.img_app_assistant,
                    getString(R.string.app_extension_launch_notification_settings_content),
                    isExtensionNotificationEnable));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void init() {
        //nothing.
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_app_assistant_advanced;
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        mActionBarTitle.setText(getString(R.string.app_assistant_feature_name));
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);

        mBtnClose = (Button) $(R.id.btn_close);
        // The close button is hidden and the back button is shown. Only the back button gets a
        // click handler, which is set in setUpEvent.
        mBtnClose.setVisibility(View.GONE);
        mBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUpEvent() {
        super.setUpEvent();
        mBackButton.setOnClickListener(this);
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();
        // If mListItem is still null at this point, the adapter gets the built list later, when
        // onResume calls setListItems.
        mAdapter = new AppAssistantAdvancedAdapter(getActivity(), mListItem);
        mAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void sortBy(int field) {
        //nothing. override from BaseListFragment.
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void loadEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_left_in);
        mRootView.startAnimation(animation);
    }

    @Override
    public void loadExitAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_right_out);
        mRootView.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Both analytics events are skipped until app extension setup has been completed.
     */
    private void trackSwitchChecked(boolean isChecked) {
        boolean isAppExtensionSetupCompleted =
                AppExtensionHelper.getAppExtensionSetupCompleted(getActivity());

        if (!isAppExtensionSetupCompleted) {
            return;
        }

        UBMTracker.getInstance(getActivity()).recordActionEvent(
                "ToggleAppExtension",
                UBMProperty.actionSource.APPEXTENSION,
                null, true, isChecked);

        FcmAnalytics.enableChromeAppAssistantSwitch(getContext(), isChecked);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onToggleChanged(int position, boolean isChecked) {
        Log.info("App Assistant Advanced toggle changed, position:" + position + ", isChecked:" + isChecked);
        switch(position){
            case AppAssistantAdvancedFragment.ITEM_ENABLE_APPASSISTANT:
                // Turning the extension on or off also sets the notification setting to the same
                // value, so enabling the extension turns the launch notification on as well.
                AppExtensionHelper.setExtensionSetting(getActivity(), isChecked);
                trackSwitchChecked(isChecked);
                AppExtensionHelper.setExtensionNotificationSetting(getActivity(), isChecked);
                enableLaunchNotification(isChecked);
                break;
            case AppAssistantAdvancedFragment.ITEM_DISPLAY_NOTIFICATION:
                AppExtensionHelper.setExtensionNotificationSetting(getActivity(), isChecked);
                enableLaunchNotification(isChecked);
                break;
        }
        /*
            Hide the "Display Notification" item when the extension is disabled
            and display it back when it is enabled.
         */
        if (position == AppAssistantAdvancedFragment.ITEM_ENABLE_APPASSISTANT) {
            // The list is rebuilt before notifying, so the adapter's count already includes or
            // excludes row 1 when the animation runs. The insert or remove notification is sent
            // only when the row count actually changed, as prepareList may return early.
            int oldSize = mListItem == null ? 0 : mListItem.size();
            // prepareList reads back the setting stored above, so it has to run after
            // setExtensionSetting. For example, enabling from one row reads true and builds two
            // rows, and since 2 > 1, position 1 is inserted. Disabling from two rows builds one
            // row, so position 1 is removed.
            prepareList();

            if (isChecked && mListItem.size() > oldSize) {
                mAdapter.notifyItemInserted(ITEM_DISPLAY_NOTIFICATION);
            } else if (!isChecked && mListItem.size() < oldSize) {
                mAdapter.notifyItemRemoved(ITEM_DISPLAY_NOTIFICATION);
            }
        }
    }

    /**
     * Shows or cancels the launch notification and records the matching enable or disable tc event
     * for the app assistant page.
     */
    private void enableLaunchNotification(boolean enable) {
        if(enable) {
            AppExtensionUtils.openLaunchNotification(getActivity());
            tc("app_assistant_page", "enable_app_assistant");
        } else {
            AppExtensionUtils.cancelLaunchNotification(getActivity());
            tc("app_assistant_page", "disable_app_assistant");
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onResume() {
        super.onResume();
        // The list is rebuilt from stored settings on every resume. Every row is then refreshed at
        // once, because the row count can differ from the last bind.
        prepareList();
        // This points the adapter at the list just built, which covers the case where the adapter
        // was created while mListItem was null.
        mAdapter.setListItems(mListItem);
        mAdapter.notifyDataSetChanged();
    }
}
