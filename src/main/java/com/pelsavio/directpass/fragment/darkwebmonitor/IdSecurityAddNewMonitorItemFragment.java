/*
 * Lets the user add data to dark web monitoring for the current monitor type, either by typing one
 * value or by picking from a list of the user's local data that is not monitored yet. The fragment
 * takes an activity-scoped MonitorDataViewModel in init, then reads that view model in
 * onCreateView, so init has to run before the view is built. setUpAdapter reads the current type,
 * builds the UI strings and error messages, and picks between list mode and single-entry mode.
 * Clicks bound from the layout go to AddDataFragmentClickHandler. Selection changes there enable
 * or disable the add button against the type quota. The add button validates the input, then
 * either opens email verification (type id 0) or stores the items in the view model and pops the
 * back stack.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.BR;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.MonitorDataViewModel;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.adaptor.UserDataItemsAdaptor;
import com.pelsavio.directpass.databinding.FragmentIdSecurityAddNewMonitorItemBinding;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

public class IdSecurityAddNewMonitorItemFragment extends BaseFragment {
    /**
     * Logger whose lines carry a fixed tag prefix, so entries from this screen can be filtered in
     * shared logs.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IdSecurityAddNewMonitorItemFragment.class), "[DWM][IdSecurityAddNewMonitorItemFragment] ");
    /**
     * Bundle key written by newInstance and read back in init.
     */
    private static final String ARG_LAUNCH_BY_ADD_NEW = "launchedByAddNew";

    private FragmentIdSecurityAddNewMonitorItemBinding mainBinding;

    private AddDataFragmentClickHandler clickHandler;

    /**
     * Set by setUpAdapter when the type has no candidate items, and never reset to false. It
     * chooses single-entry mode and also picks the analytics origin when an email is added.
     */
    private Boolean noCandidate = Boolean.FALSE;
    MonitorDataViewModel dataViewModel;
    /**
     * Launch flag taken from the fragment arguments in init; it stays false when there are no
     * arguments.
     */
    private boolean valLunchByAddNew;
    /**
     * Latest selection reported by the list adapter. onClickAddDataTypeButton iterates it in list
     * mode, and onActivityResult replaces it with an empty list after email verification.
     */
    private List<UserDataItemsAdaptor.UserDataItemState> selectedItems;
    /**
     * Assigned in setUpAdapter from the view model; onResume checks it for null before reading it.
     */
    private LiveData<MonitorType> curMonitorType;
    UserDataItemsAdaptor userDataItemsAdaptor;
    RecyclerView userDataRecyclerView;
    /**
     * Error texts looked up by the ERROR_ constants below, so their order must match the order in
     * which setUpAdapter builds this list.
     */
    private List<String> errorMsgs;
    private List<String> userDataItemList;
    private UiTextStrings uiTextStrings;

    /**
     * Indices into errorMsgs: 0 is an invalid value, 1 is an already monitored value and 2 is an
     * empty value.
     */
    final int ERROR_INVALID_DATA = 0;
    final int ERROR_MONITORED_DATA = 1;
    final int ERROR_REQUIRED_DATA = 2;

    /**
     * Returns the local items for the type with any value that exactly matches a monitored item's
     * value removed; the match is case-sensitive. Example: local [a, b, c] and monitored [b] give
     * [a, c]. When nothing is monitored, the view model's own local list object comes back rather
     * than a new list.
     */
    private List<String> filterOutMonitoredAndUnverifiedItems(MonitorDataViewModel dataViewModel, int typeId) {
        List<String> localItems = dataViewModel.getLocalUserDataListByTypeId(typeId).getValue();
        List<MonitorItem> monitoringItems = dataViewModel.getItemsOfTypeId(typeId).getValue();

        List<String> filteredList = new ArrayList<>();
        // With no monitored items there is nothing to remove, so the local list is returned as it
        // is.
        if (monitoringItems == null || monitoringItems.size() == 0)
            return localItems;

        List<String> monitoredItemList = new ArrayList<>();
        for (MonitorItem monitoringItem : monitoringItems) {
            monitoredItemList.add(monitoringItem.getValue());
        }

        // contains is a linear scan, so each local item is checked against every monitored value.
        for (String itemLocal : localItems) {
            if (!monitoredItemList.contains(itemLocal))
                filteredList.add(itemLocal);
        }

        return filteredList;
    }

    /**
     * Counts every monitored item of the type, including emails still waiting for verification.
     * The quota checks in the click handler build on this count.
     */
    private int getSizeOfMonitoringList(MonitorType monitorType) {
        List<MonitorItem> monitoredList = dataViewModel.getItemsOfTypeId(monitorType.getTypeId()).getValue();
        return monitoredList.size();
    }

    /**
     * Reads the view model's fatal-error flag. When the flag is set, this shows the server error
     * dialog and returns true so the caller stops the add action.
     */
    private boolean isFatalError() {
        boolean isFatalError = dataViewModel.isFatalError().getValue();
        if (!isFatalError)
            return false;

        Dialog dialog = CommonViews.createServerErrorDialog(
                getContext(),
                null);
        dialog.show();
        return true;
    }

    /**
     * Returns false and shows the no-connection dialog when the device has no network, so the add
     * action can stop before any work.
     */
    private boolean isOnline() {
        if (DeviceUtils.isNetworkConnected(getContext()))
            return true;

        CommonViews.createUnableToConnectInternetDialog(getContext(), null).show();
        return false;
    }

    /**
     * Rebuilds the list each time it is called: a new vertical layout manager, a new adapter
     * filled with the filtered candidates, and a click listener.
     */
    private void loadUserDataItemRecyclerView(int typeId) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        this.userDataRecyclerView = mainBinding.rvMonitorItems;
        this.userDataRecyclerView.setLayoutManager(layoutManager);
        this.userDataRecyclerView.setHasFixedSize(true);

        // Any selection held by a previous adapter is lost, because each call creates a fresh
        // adapter.
        userDataItemsAdaptor = new UserDataItemsAdaptor(typeId);
        // This overwrites the unfiltered list that the observer just stored with the candidates
        // only.
        userDataItemList = filterOutMonitoredAndUnverifiedItems(dataViewModel, typeId);
        userDataItemsAdaptor.setUserDataItems(userDataItemList);
        // The adapter passes the whole current selection on every click. It is kept in
        // selectedItems and forwarded so the handler can enable or disable the add button.
        userDataItemsAdaptor.setItemClickListener(new UserDataItemsAdaptor.OnItemClickListener() {
            @Override
            public void onClickUserDataItem(List<UserDataItemsAdaptor.UserDataItemState> userDataItems) {
                if (clickHandler != null) {
                    selectedItems = userDataItems;
                    clickHandler.onClickUserDataItem(userDataItems);
                }
            }
        });

        this.userDataRecyclerView.setAdapter(userDataItemsAdaptor);
    }


    /**
     * Watches the local data list for the type with the view lifecycle owner, so updates stop when
     * the view is destroyed. Each emission rebuilds the recycler view.
     */
    private void loadUserDataItemsArrayList(int typeId) {
        if (dataViewModel == null) {
            Log.error("dataViewModel==null");
            return;
        }
        // The observer is tied to getViewLifecycleOwner, so this method only works while a view
        // exists, as in setUpAdapter and onResume.
        dataViewModel.getLocalUserDataListByTypeId(typeId).observe(getViewLifecycleOwner(), new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> userDataList) {
                userDataItemList = userDataList;
                loadUserDataItemRecyclerView(typeId);
            }
        });
    }

    /**
     * Stores the launch flag in the arguments so it survives re-creation; init reads it back.
     */
    public static IdSecurityAddNewMonitorItemFragment newInstance(Boolean launchedByAddNew) {
        IdSecurityAddNewMonitorItemFragment fragment = new IdSecurityAddNewMonitorItemFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LAUNCH_BY_ADD_NEW, launchedByAddNew);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the verification activity for the given email in the ID security flow and forces a new
     * code to be generated. The result comes back to onActivityResult with
     * ACTIVITY_EMAIL_FUNC_CODE.
     */
    private void startVerifyEmailFlow(String validatedEmail) {
        Intent it = new Intent(mActivity, VerifyMonitorItemActivity.class);
        it.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.ID_SECURITY_FLOW);
        it.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.EMAIL);
        it.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, validatedEmail);
        it.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FORCE_TO_GENERATE_CODE, true);
        // Uses the fragment's own startActivityForResult so the result is delivered to this
        // fragment's onActivityResult.
        startActivityForResult(it, ACTIVITY_EMAIL_FUNC_CODE);

        // Plays a left slide transition for the activity that was just started.
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    public void init() {

        // default valLunchByAddNew=false
        this.valLunchByAddNew = false;
        if (getArguments() != null) {
            this.valLunchByAddNew = getArguments().getBoolean(ARG_LAUNCH_BY_ADD_NEW);
        }

        // Scoped to the activity, so every fragment in it shares the same view model and its
        // launch flag.
        dataViewModel = new ViewModelProvider(requireActivity()).get(MonitorDataViewModel.class);
        // Writes this instance's flag into the shared view model, where onCreateView and
        // setUpAdapter read it through getLaunchByAddNew.
        dataViewModel.setLaunchByAddNew(this.valLunchByAddNew);
    }


    /**
     * Request code that ties the verification result back to startVerifyEmailFlow.
     */
    private static final int ACTIVITY_EMAIL_FUNC_CODE = 2020;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataNotUsed) {
        super.onActivityResult(requestCode, resultCode, dataNotUsed);

        if (requestCode == ACTIVITY_EMAIL_FUNC_CODE) {

            // Reset the selection and refresh the candidate list after returning from email verification
            if (curMonitorType.getValue() != null && !valLunchByAddNew) {
                // The earlier selection no longer applies after verification, so the selection is
                // cleared and the add button is disabled until the user picks again.
                selectedItems = new ArrayList<>();
                mainBinding.btnAddDataToMonitor.setAlpha(0.5f);
                mainBinding.btnAddDataToMonitor.setEnabled(false);
                MonitorType curType = curMonitorType.getValue();
                List<String> list = filterOutMonitoredAndUnverifiedItems(dataViewModel, curType.getTypeId());
                // The list is only used for its size. Example: if the one candidate email is now
                // monitored, the size is 0 and the fragment goes back.
                if (list.size() == 0) {
                    // No candidates left, so leave this fragment
                    if (clickHandler != null)
                        clickHandler.onClickBackButton(null);
                }
            }
        }

    }

    /**
     * Order matters here: inflate the binding, decide on the enter animation, then set up the
     * view, events and adapter, and last route the back key and set the window capture setting.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (setUpLayout() == 0) {
            throw new IllegalStateException("You must override setUpLayout method.");
        }

        // On re-creation the inherited mLoaded flag is marked true.
        if (savedInstanceState != null) {
            if (!mLoaded) {
                mLoaded = true;
            }
        }

        mainBinding = DataBindingUtil.inflate(inflater, setUpLayout(), parent, false);
        mRootView = mainBinding.getRoot();

        // The enter animation is skipped only when this instance was not opened by add-new while
        // the shared flag says it was; in that case the flag is reset to false. All other
        // combinations play the animation, for example an instance flag of true.
        boolean launchedByAddNew = dataViewModel.getLaunchByAddNew();
        Log.debug("[anim] valLaunchByAddNew==" + launchedByAddNew);
        Log.debug("[anim] launchByAddNew==" + launchedByAddNew);

        // Skip the enter animation when this fragment was not launched by 'add new'
        // while the view model still carries the 'add new' flag.
        if (!this.valLunchByAddNew && launchedByAddNew) {
            // change 'launchByAddNew' back to default false.
            dataViewModel.setLaunchByAddNew(Boolean.FALSE);
        } else {
            loadEnterAnimation();
        }

        // Falls back to main_layout when the layout has no coordinator_layout.
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.coordinator_layout);
        if (mPurchaseBarOwnerView == null) {
            mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        }

        // setUpEvent runs before setUpAdapter, so clickHandler exists before the list listener
        // forwards selections to it.
        setUpView(mRootView);
        setUpEvent();
        setUpAdapter();

        // The root must be focusable and focused to receive key events. Only the back key is
        // consumed, through onBackPressed; every other key returns false.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return onBackPressed();
                }
                return false;
            }
        });

        configWindowCaptureCapability();
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fade out the root view
        final Animation out = AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_out);
        // Fades out the root view as the view is torn down.
        mRootView.startAnimation(out);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload the local email list when coming back to this fragment
        if (curMonitorType != null && curMonitorType.getValue() != null) {
            // Reloads the list only for type id 0 when at least one item is monitored. This picks
            // up emails that changed while the fragment was hidden, such as after verification.
            MonitorType curType = curMonitorType.getValue();
            int typeId = curType.getTypeId();
            boolean isEmailType = typeId == 0;
            if (isEmailType &&
                    getSizeOfMonitoringList(curType) > 0) {
                loadUserDataItemsArrayList(typeId);
            }
        }
    }

    /**
     * Must be non-zero, or onCreateView throws IllegalStateException.
     */
    @Override
    public int setUpLayout() {
        return R.layout.fragment_id_security_add_new_monitor_item;
    }

    /**
     * Both base-class animation hooks return false; onCreateView calls loadEnterAnimation itself.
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
    public void setUpView(View view) {
    }

    @Override
    public void setUpAdapter() {

        // inspect current type
        curMonitorType = dataViewModel.getCurMonitorType();
        // With no current type, the type id falls back to 0, so titles, input type and messages
        // are those of type id 0.
        int typeId = 0;
        if (curMonitorType.getValue() != null)
            typeId = curMonitorType.getValue().getTypeId();
        String actionBarTitle = dataViewModel.getAddDataTypeTitleStringByTypeId(typeId);
        String addNewButtonTitle = dataViewModel.getAddNewDataTypeTitleStringByTypeId(typeId);
        String uiDataTypeName = dataViewModel.getDataTypeStringByTypeId(typeId);
        // Lower-cased so the singular type name reads naturally inside the hint and error
        // sentences.
        String monitorItemName = dataViewModel.getSingularDataTypeStringByTypeId(typeId).toLowerCase();

        String userHint = getActivity().getString(R.string.dwm_monitor_item_user_hint, monitorItemName);
        uiTextStrings = new UiTextStrings();

        uiTextStrings.setActionBarTitle(actionBarTitle);
        uiTextStrings.setUserHint(userHint);
        uiTextStrings.setUiDataTypeName(uiDataTypeName);
        uiTextStrings.setAddNewDataTypeButton(addNewButtonTitle);

        // The add-new link text is wrapped in u tags, so it is shown underlined.
        mainBinding.btnAddNewData.setText(Html.fromHtml("<u>" + addNewButtonTitle + "</u>"));
        mainBinding.setMonitorType(curMonitorType.getValue());
        mainBinding.setUiTextStrings(uiTextStrings);

        int inputType = dataViewModel.getInputTypeByTypeId(typeId);
        mainBinding.itemValue.setInputType(inputType);
        // Type id 0 gets a dark gray text color in the input field.
        if (typeId == 0) {
            mainBinding.itemValue.setTextColor(mActivity.getResources().getColor(R.color.dark_gray));
        }

        String invalidTypeMsg = getActivity().getString(R.string.dwm_monitor_item_error_invalid_type, monitorItemName);
        String alreadyMonitoredMsg = getActivity().getString(R.string.dwm_monitor_item_error_already_monitored, monitorItemName);
        String requiredMsg = getActivity().getString(R.string.dwm_monitor_item_error_required);

        // The order must stay invalid, monitored, required to match ERROR_INVALID_DATA,
        // ERROR_MONITORED_DATA and ERROR_REQUIRED_DATA.
        errorMsgs = new ArrayList<>(Arrays.asList(invalidTypeMsg, alreadyMonitoredMsg, requiredMsg));

        // Once there is no candidate, keep that state
        if (!noCandidate) {
            // Example: 3 local items that are all monitored give 0 candidates, so noCandidate
            // becomes true and single-entry mode is used from then on.
            int candidateLength = filterOutMonitoredAndUnverifiedItems(dataViewModel, typeId).size();
            noCandidate = (candidateLength == 0);
        }

        // recognize this fragment is launched by 'add new to monitor' link or not
        boolean launchedByAddNew = dataViewModel.getLaunchByAddNew();
        // List mode needs candidates and a launch that was not by add-new. Everything else gets
        // the single text field with a close button.
        if (!noCandidate && !launchedByAddNew) {
            // Normal mode
            mainBinding.btnAddNewData.setVisibility(View.VISIBLE);
            mainBinding.btnCloseFragment.setVisibility(View.GONE);
            mainBinding.btnAddDataToMonitor.setText(R.string.dwm_add_selected_btn);

            List<String> localItems = dataViewModel.getLocalUserDataListByTypeId(typeId).getValue();

            // Mode to show brand new UI
            // - mainBinding.btnCloseFragment
            // - mainBinding.containerWithoutItem (contains editText for being updated by user)
            if (localItems.isEmpty()) {
                // Local items are empty here, so the single-entry layout is shown even in normal
                // mode.
                Log.debug("setUpAdapter: localItems.isEmpty()");
                mainBinding.containerWithoutItem.setVisibility(View.VISIBLE);
                mainBinding.containerWithItems.setVisibility(View.GONE);
                mainBinding.btnAddNewData.setVisibility(View.GONE);
                mainBinding.btnCloseFragment.setVisibility(View.VISIBLE);

            }

            // Mode to show list of local items
            // - mainBinding.btnAddNewData
            // - mainBinding.containerWithItems (has recyclerview adapter for being updated by user)
            else {
                mainBinding.containerWithoutItem.setVisibility(View.GONE);
                mainBinding.containerWithItems.setVisibility(View.VISIBLE);
                mainBinding.btnAddNewData.setVisibility(View.VISIBLE);
                mainBinding.btnCloseFragment.setVisibility(View.GONE);
                // The button stays dimmed and disabled until onClickUserDataItem sees a selection
                // within the quota.
                mainBinding.btnAddDataToMonitor.setAlpha(0.5f); // 50% opacity
                mainBinding.btnAddDataToMonitor.setEnabled(false);
                loadUserDataItemsArrayList(typeId);
            }
        }

        // Brand new mode
        else {
            // Mode to show brand new UI
            // - mainBinding.btnCloseFragment
            // - mainBinding.containerWithoutItem (containing editText for being updated by user input)
            Log.debug("setUpAdapter: brandNewMode");
            // Same layout as the empty-local case, but the button gets the plain add label.
            mainBinding.containerWithoutItem.setVisibility(View.VISIBLE);
            mainBinding.containerWithItems.setVisibility(View.GONE);
            mainBinding.btnAddNewData.setVisibility(View.GONE);
            mainBinding.btnCloseFragment.setVisibility(View.VISIBLE);

            // Use ADD_BTN instead of ADD_SELECTED_BTN since this mode has no selectable items.
            mainBinding.btnAddDataToMonitor.setText(R.string.dwm_add_btn);
        }
    }

    @Override
    public void setUpEvent() {
        // The handler keeps the activity so it can show toasts. The binding exposes its methods to
        // the layout's click attributes.
        clickHandler = new AddDataFragmentClickHandler(mActivity);
        mainBinding.setClickHandler(clickHandler);
    }

    /**
     * Click callbacks for the layout and the list. Most of them read curMonitorType and errorMsgs,
     * so setUpAdapter must have run first.
     */
    public class AddDataFragmentClickHandler {
        Activity activity;

        public AddDataFragmentClickHandler(Activity activity) {
            this.activity = activity;
        }

        /**
         * The quota check runs only for type id 0. The condition is true only when monitorType is
         * non-null and its type id is 0. Example: quota 5 with 5 monitored emails shows a toast
         * and opens nothing. Otherwise a new add-new instance replaces the container and goes on
         * the back stack.
         */
        public void onClickAddNewDataLinkButton(View btnInstance) {
            // For the email type, check the quota before opening the 'add new' fragment
            MonitorType monitorType = curMonitorType.getValue();
            boolean currentBrandNewMode = monitorType != null;
            if (currentBrandNewMode && (currentBrandNewMode = monitorType.getTypeId() != 0) == false) {
                if (youCannotAddMoreEmailItem(monitorType)) return;
            }

            // commitAllowingStateLoss lets the replacement go through even after the activity
            // state has been saved.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.more_tools_main_view, newInstance(true))
                    .addToBackStack("IdSecurityAddNewMonitorItemFragment")
                    .commitAllowingStateLoss();
        }

        /**
         * Returns 0 for any type except type id 0. For type id 0 it counts the unverified emails
         * stored by DWMUtils.
         */
        private int getUnverifiedMailSize(MonitorType monitorType) {
            int unverifiedMailCount = 0;
            if (monitorType.getTypeId() == 0) {
                DWMUtils dwmUtils = DWMUtils.getInstance(mActivity);
                unverifiedMailCount = dwmUtils.unverifiedEmailGet().getEmails().size();
            }

            return unverifiedMailCount;
        }

        /**
         * True when verified items fill the quota. Example: 5 monitored, 2 of them unverified,
         * quota 3 gives 5 - 2 = 3 >= 3, so the quota is reached.
         */
        private boolean exceedMonitoredItemQuota(MonitorType monitorType) {
            int unverifiedMailCount = getUnverifiedMailSize(monitorType);
            return (getSizeOfMonitoringList(monitorType) - (unverifiedMailCount)) >= monitorType.getQuota();
        }

        /**
         * Checks whether adding a number of items would go over the quota. Example: 2 monitored, 0
         * unverified, quota 5 and 4 selected gives 6 > 5, so the quota is exceeded.
         */
        private boolean exceedTypeQuota(int size, MonitorType monitorType) {

            int unverifiedMailCount = getUnverifiedMailSize(monitorType);
            return (getSizeOfMonitoringList(monitorType) - (unverifiedMailCount) + size) > monitorType.getQuota();
        }

        /**
         * Compares the full monitored count, unverified emails included, with the quota. When the
         * quota is reached it shows a toast with the quota and returns true.
         */
        public boolean youCannotAddMoreEmailItem(MonitorType monitorType) {
            if (getSizeOfMonitoringList(monitorType) >= monitorType.getQuota()) {
                String errMsg = getString(R.string.dwm_monitor_exceed_email_quota_msg, monitorType.getQuota());

                CommonViews.showToastMsg(mActivity, errMsg, Toast.LENGTH_SHORT);
                return true;
            }

            return false;
        }

        /**
         * Checks run in order: value present, value valid for the type, not already monitored
         * (case-insensitive), then quota. Field errors go through uiTextStrings.setError for the
         * bound view, while quota failures show a toast. A pass clears the error.
         */
        private boolean validateItem(MonitorType monitorType, String itemStr) {
            int typeId = monitorType.getTypeId();
            // An empty value fails at once with the required-field message, before any format
            // check.
            if (TextUtils.isEmpty(itemStr)) {
                String errorMsg = errorMsgs.get(ERROR_REQUIRED_DATA);
                uiTextStrings.setError(errorMsg);
                return false;
            }

            DWMUtils dwmUtils = DWMUtils.getInstance(mActivity);
            // DWMUtils decides the format rule for each type id.
            if (!dwmUtils.isValidItemValue(itemStr, typeId)) {
                String errorMsg = errorMsgs.get(ERROR_INVALID_DATA);
                uiTextStrings.setError(errorMsg);
                return false;
            }

            // For the email type, unverified emails skip the already-monitored check
            if (typeId == 0) {

                // Convert to lowercase to verify email type
                boolean containUnverifiedEmail = dwmUtils.unverifiedEmailContain(itemStr.toLowerCase());
                // An email that is already waiting for verification skips the duplicate check, so
                // re-entering it goes on to the quota checks.
                if (!containUnverifiedEmail) {
                    List<MonitorItem> monitoredList = dataViewModel.getItemsOfTypeId(typeId).getValue();
                    for (MonitorItem monitorItem : monitoredList) {
                        String value = monitorItem.getValue();
                        if (value.toLowerCase().equals(itemStr.toLowerCase())) {
                            String errorMsg = errorMsgs.get(ERROR_MONITORED_DATA);
                            uiTextStrings.setError(errorMsg);
                            return false;
                        }
                    }
                }

                // quota check
                if (this.exceedMonitoredItemQuota(monitorType)) {
                    // This quota check leaves out unverified emails. The following
                    // youCannotAddMoreEmailItem counts them, so a list full of unverified emails
                    // passes here but is still blocked there.
                    String toastMsg = dataViewModel.getMonitorItemQuotaHintStringByTypeId(typeId);
                    Toast.makeText(this.activity, toastMsg, Toast.LENGTH_SHORT).show();
                    return false;
                }

                // No more email can be added
                if (this.youCannotAddMoreEmailItem(monitorType)) {
                    return false;
                }
            } else {
                // Other types must not be monitored yet
                List<MonitorItem> monitoredList = dataViewModel.getItemsOfTypeId(typeId).getValue();
                // Same case-insensitive duplicate check as for emails, but with no unverified
                // exception.
                for (MonitorItem monitorItem : monitoredList) {
                    String value = monitorItem.getValue();
                    if (value.toLowerCase().equals(itemStr.toLowerCase())) {
                        String errorMsg = errorMsgs.get(ERROR_MONITORED_DATA);
                        uiTextStrings.setError(errorMsg);
                        return false;
                    }
                }

                // quota check
                if (this.exceedMonitoredItemQuota(monitorType)) {
                    String toastMsg = dataViewModel.getMonitorItemQuotaHintStringByTypeId(typeId);
                    Toast.makeText(this.activity, toastMsg, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // Clears any earlier error so the bound view stops showing it.
            uiTextStrings.setError("");
            return true;
        }

        // item click
        public void onClickUserDataItem(List<UserDataItemsAdaptor.UserDataItemState> userDataItems) {
            // Reads the type again from the view model. A selection that would go over the quota
            // disables the button; otherwise the button is enabled only when something is
            // selected.
            MonitorType curType = dataViewModel.getCurMonitorType().getValue();

            if (exceedTypeQuota(userDataItems.size(), curType)) {
                int monitoredSize = getSizeOfMonitoringList(curType);
                int quota = curType.getQuota();
                // Remaining slots, not counting unverified emails. Example: quota 5 with 3
                // monitored puts 2 in the message.
                int exceedNum = (quota - (monitoredSize));
                String msg = getString(R.string.dwm_selection_exceed_type_quota_msg, exceedNum);
                CommonViews.showToastMsg(mActivity, msg, Toast.LENGTH_SHORT);
                mainBinding.btnAddDataToMonitor.setAlpha(0.5f); // 50% opacity
                mainBinding.btnAddDataToMonitor.setEnabled(false);
            } else {
                // An empty selection, such as after unchecking the last item, disables the button
                // again.
                boolean hasSelection = userDataItems.size() > 0;
                if (hasSelection) {
                    mainBinding.btnAddDataToMonitor.setAlpha(1f); // 100% opacity
                    mainBinding.btnAddDataToMonitor.setEnabled(true);
                } else {
                    mainBinding.btnAddDataToMonitor.setAlpha(0.5f); // 50% opacity
                    mainBinding.btnAddDataToMonitor.setEnabled(false);
                }
            }
        }

        // candidates of this btn (aka Add-Btn):
        // -  EditText in the <container_without_item> block
        // -  selected items in the recycler view of the <container_with_item> block
        public void onClickAddDataTypeButton(View btnInstance) {
            // Network and fatal-error checks come first, so no validation runs or messages appear
            // while the request could not go through.
            if (!isOnline())
                return;

            if (isFatalError())
                return;

            MonitorType curType = curMonitorType.getValue();
            final int typeId = curType.getTypeId();

            // The single editText is shown when containerWithoutItem is visible
            boolean isAddSingleItemMode = mainBinding.containerWithoutItem.getVisibility() == View.VISIBLE;

            // Collects only the values that pass validateItem. Emails are lower-cased before they
            // are added.
            List<String> addedList = new ArrayList<>();
            if (isAddSingleItemMode) {
                String itemStr = uiTextStrings.getText();
                if (validateItem(curMonitorType.getValue(), itemStr)) {
                    // Only emails are lower-cased; other types keep the user's casing.
                    String lowerCaseStr = ((typeId == 0) ? itemStr.toLowerCase() : itemStr);
                    addedList.add(lowerCaseStr);
                }
            } else {
                // add data
                for (UserDataItemsAdaptor.UserDataItemState selItem : selectedItems) {
                    // Each selected value is validated on its own, so a failing item is left out
                    // while the others can still be added.
                    String userDataStr = selItem.getUserData();
                    if (validateItem(curMonitorType.getValue(), userDataStr)) {
                        String lowerCaseItem = userDataStr;
                        if (typeId == 0) {
                            lowerCaseItem = userDataStr.toLowerCase();

                            // stop if the email is already waiting for verification
                            DWMUtils dwmUtils = DWMUtils.getInstance(mActivity);
                            // A selected email already waiting for verification ends the whole
                            // click and drops any items collected so far.
                            if (dwmUtils.unverifiedEmailContain(lowerCaseItem))
                                return;
                        }
                        addedList.add(lowerCaseItem);
                    }
                }
            }

            // Nothing passed validation. validateItem has already shown the reason.
            if (addedList.size() == 0) {
                return;
            }

            // add selected monitor items
            Log.debug("typeId: " + typeId);
            // Only the first email in the list goes to verification; the items for other types are
            // added directly below.
            if (typeId == 0) {
                Log.info("Add an email for monitoring");
                startVerifyEmailFlow(addedList.get(0));

                boolean launchedByAddNew = dataViewModel.getLaunchByAddNew();
                String eventOrigin = "IDSecurityPageNew";
                // The origin is existing only in list mode, which needs candidates and a launch
                // that was not by add-new.
                if (!noCandidate && !launchedByAddNew) {
                    eventOrigin = "IDSecurityPageExisting";
                }
                Bundle params = new Bundle();
                params.putString("origin", eventOrigin);
                FcmAnalytics.logEvent("start_email_verification_flow", params);
                tc("id_security_page", "dwm_add_Email");
            } else {
                // One item goes through addNewMonitorItem; more than one go through
                // addNewMonitorItemList in a single call.
                if (addedList.size() == 1) {
                    MonitorItem newItem = new MonitorItem(typeId, addedList.get(0));
                    dataViewModel.addNewMonitorItem(newItem);
                } else {
                    List<MonitorItem> monitorList = new ArrayList<>();
                    for (String item : addedList)
                        monitorList.add(new MonitorItem(typeId, item));

                    dataViewModel.addNewMonitorItemList(monitorList);
                }

                String typeName = curMonitorType.getValue().getName();
                // The event label uses the type name with spaces removed, or the type id when the
                // name is empty. Example: "Phone Number" gives "dwm_add_PhoneNumber".
                String typeIdInStr = (TextUtils.isEmpty(typeName)) ? String.valueOf(curMonitorType.getValue().getTypeId()) : typeName;
                String evtLabel = String.format("dwm_add_%s", typeIdInStr);

                tc("dwm_page", evtLabel.replace(" ", ""));
                if (getActivity() != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // The count is read before popping. With 2 or more entries, two pops remove
                    // this fragment and the one beneath it; with 1 entry, only one pop happens.
                    int count = fm.getBackStackEntryCount();
                    Log.debug(">>> stackCount = " + count);
                    fm.popBackStack();

                    // Pop one more entry when there is another fragment underneath
                    if (count > 1) {
                        Log.debug(">>> popBackStack");
                        fm.popBackStack();
                    }
                }
            }
        }

        /**
         * Also called by onActivityResult with a null view when no candidates are left.
         */
        public void onClickBackButton(View btnInstance) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        /**
         * Same effect as the back button: pops the top back stack entry.
         */
        public void onClickCancelButton(View btnInstance) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    public class UiTextStrings extends BaseObservable {
        String userHint;
        String error;
        String actionBarTitle;
        String addNewDataTypeButton;
        String text;
        String uiDataTypeName;

        /**
         * Starts text and error as empty strings, so the first read in onClickAddDataTypeButton
         * and the error display do not get null.
         */
        public UiTextStrings() {
            this.setText("");
            this.setError("");
        }

        public void setActionBarTitle(String actionBarTitle) {
            this.actionBarTitle = actionBarTitle;
            notifyPropertyChanged(BR.actionBarTitle);
        }

        public void setAddNewDataTypeButton(String addNewDataTypeButton) {
            this.addNewDataTypeButton = addNewDataTypeButton;
            notifyPropertyChanged(BR.addNewDataTypeButton);
        }

        /**
         * validateItem writes this field, so bound views show or clear the message right away.
         */
        public void setError(String error) {
            this.error = error;
            notifyPropertyChanged(BR.error);
        }

        public void setText(String text) {
            this.text = text;
            notifyPropertyChanged(BR.text);
        }

        public void setUiDataTypeName(String uiDataTypeName) {
            this.uiDataTypeName = uiDataTypeName;
            notifyPropertyChanged(BR.uiDataTypeName);
        }

        public void setUserHint(String userHint) {
            this.userHint = userHint;
            notifyPropertyChanged(BR.userHint);
        }

        @Bindable
        public String getActionBarTitle() {
            return actionBarTitle;
        }

        @Bindable
        public String getAddNewDataTypeButton() {
            return addNewDataTypeButton;
        }

        @Bindable
        public String getError() {
            return error;
        }

        @Bindable
        public String getText() {
            return text;
        }

        @Bindable
        public String getUiDataTypeName() {
            return uiDataTypeName;
        }

        @Bindable
        public String getUserHint() {
            return userHint;
        }
    }
}
