/*
 * Lets the user pick a country's national ID type from a spinner, type a number and add it to the
 * monitored data. onCreateView inflates a data-binding layout and binds a ClickHandler that
 * receives the form's button clicks. It then runs setUpView, setUpEvent and setUpAdapter in that
 * order. The spinner's entries come from the activity-scoped MonitorDataViewModel that init
 * assigns, and a selection updates curSelectedNid and the labels. On Add, the handler checks for a
 * real selection, connectivity and a fatal server error, then validates the value. A valid value
 * is stored as a new MonitorItem in the view model, and the screen goes back.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.MonitorDataViewModel;
import com.pelsavio.directpass.databinding.FragmentIdSecurityAddNidBinding;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.NidBean;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

public class IdSecurityAddNidFragment extends BaseFragment {
    private static final MyLogger Log = new MyLogger(org.slf4j.LoggerFactory.getLogger(IdSecurityAddNidFragment.class), "[DWM][IdSecurityAddNidFragment] ");
    private FragmentIdSecurityAddNidBinding binding;
    private MonitorDataViewModel dataViewModel;
    private NidBean curSelectedNid;
    private ArrayList<String> errorMsgs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 means no layout was supplied, so inflation stops with an exception.
        int layoutId = setUpLayout();
        if (layoutId == 0)
            throw new IllegalStateException("You must override setUpLayout method.");
        // When the fragment is restored from saved state it is marked as already loaded.
        if (savedInstanceState != null) {
            if (!mLoaded)
                mLoaded = true;
        }

        // Inflated through DataBindingUtil so the layout's variables (click handler, title, hint,
        // typed value and error message) can be set on the binding.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false);
        mRootView = binding.getRoot();
        loadEnterAnimation();

        // The handler is bound before the setup methods run, so layout click bindings are live
        // once the view is returned.
        binding.setNidClickHandler(new ClickHandler(mActivity));

        // The purchase bar attaches to coordinator_layout when the layout has one, otherwise to
        // main_layout.
        mPurchaseBarOwnerView = $(R.id.coordinator_layout);
        if (mPurchaseBarOwnerView == null) {
            mPurchaseBarOwnerView = $(R.id.main_layout);
        }

        // setUpView uses the binding created above, and setUpAdapter fills the spinner and builds
        // errorMsgs, which validation reads later.
        setUpView(mRootView);

        setUpEvent();

        setUpAdapter();

        // The root must be focusable and focused to receive key events; Back is routed to
        // onBackPressed, whose return value decides whether the key is consumed.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return onBackPressed();

                return false;
            }
        });

        configWindowCaptureCapability();

        return mRootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Start the down-out animation on the view.
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.trans_down_out);
        // The down-out animation is started on the root view after the base class has handled the
        // destroy.
        mRootView.startAnimation(anim);
    }

    public class ClickHandler {
        Activity activity;

        public ClickHandler(Activity activity) {
            this.activity = activity;
        }

        public void onClickAddNidButton(View v) {
            // Covers both no selection yet and the placeholder country entry, which carries no
            // usable ID type.
            if (curSelectedNid == null || isPlaceHolder(curSelectedNid)) {
                Log.debug("No selected NID");
                return;
            }

            // Offline and fatal-error checks each show their own dialog before stopping.
            if (!isOnline()) {
                return;
            }
            if (isFatalError()) {
                return;
            }
            // The typed value is read from the binding's variable, not from the edit view.
            String nidValue = binding.getTypeInNidValue();
            String nidType = curSelectedNid.getNidType();
            String countryId = curSelectedNid.getCountryId();
            // At most one value is added here, so the list holds zero or one entries.
            List<String> validNidList = new ArrayList<>();

            // On failure validateNidItem has already put an error message on the binding.
            if (validateNidItem(nidValue, nidType)) {
                validNidList.add(nidValue);
            }

            if (validNidList.size() == 0) {
                return;
            }

            // Attach nidType and countryId to the new monitor item as its attribute
            String attribute = DWMUtils.getInstance(getContext()).makeNidAttrString(nidType, countryId);
            // The item's first argument is 1, with the typed value as its value and the
            // type-and-country string as its attribute.
            MonitorItem item = new MonitorItem(1, validNidList.get(0), attribute);
            dataViewModel.addNewMonitorItem(item);
            if (validNidList.size() > 1) {
                Log.error("SHould not add more than one NID item.");
            }
            // goBack ignores its View argument, so null is passed.
            goBack(null);
        }

        public void onClickCountryLearnMore(View v) {
            String locale = CommonUtils.getDispLocale(activity);
            // The URL is the string resource followed by the display locale and "?view=WebView".
            String uriStr = getString(R.string.gr_link_monitor_nid_select_country_learn_more) + locale + "?view=WebView";
            Log.debug("uriStr:" + uriStr);
            CommonUtils.startGeneralBrowser(activity, uriStr, "NidSelectCountryLearnMore", false);

            // Log the event for Firebase Analytics
            FcmAnalytics.logEventClickLearnMoreLink("SSNCountry", "AddSSNPage");
        }

        public void goBack(View v) {
            getActivity().onBackPressed();
        }

        public void onClickCancelButton(View v) {
            goBack(v);
        }
    }

    private void displayNidName(NidBean item) {
        // The placeholder dims the Add button to half opacity but leaves it clickable;
        // onClickAddNidButton returns early for it instead.
        if (isPlaceHolder(item)) {
            // The place holder item should not be displayed.
            binding.regionalNidName.setVisibility(View.INVISIBLE);
            binding.editNidValue.setVisibility(View.INVISIBLE);
            binding.btnAddDataToMonitor.setAlpha(0.5f);
            return;
        }

        binding.regionalNidName.setVisibility(View.VISIBLE);
        binding.editNidValue.setVisibility(View.VISIBLE);
        binding.btnAddDataToMonitor.setAlpha(1.0f);

        binding.regionalNidNameNativeLang.setText(item.getNativeName());
        binding.regionalNidNameAppLang.setText(item.getDisplayName());
        // When the native and app-language names match, only the native one is shown.
        if (item.getNativeName().equals(item.getDisplayName())) {
            binding.regionalNidNameAppLang.setVisibility(View.GONE);
        } else {
            binding.regionalNidNameAppLang.setVisibility(View.VISIBLE);
        }

        // The input hint embeds the lowercase display name of the selected ID type.
        String hint = mActivity.getString(R.string.dwm_monitor_nid_name_hint, item.getLowercaseDisplayName());
        binding.setTypeInNidHint(hint);
    }

    @Override
    public void init() {
        // Get activity's viewModel to share data over fragments
        dataViewModel = new ViewModelProvider(requireActivity()).get(MonitorDataViewModel.class);
    }

    @Override
    public void setUpView(View view) {
        // Underline the "Learn more" link for supported countries/regions.
        enableTextUnderLine(binding.textBtnCountryLearnMore);
    }

    @Override
    public void setUpAdapter() {
        // Set the action bar title.
        String title = getString(R.string.dwm_data_type_title_national_id);
        binding.setNidActionBarTitle(title);

        // The spinner gets a one-time snapshot of the LiveData value; later updates to the list do
        // not reach it.
        List<NidBean> nidBeanList = dataViewModel.getAllNidBeans().getValue();

        ArrayAdapter<NidBean> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, nidBeanList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.nidCountrySpinner.setAdapter(arrayAdapter);
        binding.nidCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting any entry, including the placeholder, updates curSelectedNid before
                // the labels are refreshed.
                NidBean item = (NidBean) parent.getSelectedItem();
                curSelectedNid = item;
                displayNidName(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set error messages.
        int typeId = dataViewModel.getCurMonitorType().getValue().getTypeId();
        String dataType = dataViewModel.getDataTypeStringByTypeId(typeId);
        String errMsgInvalidType = getActivity().getString(R.string.dwm_monitor_item_error_invalid_type, dataType);
        String errMsgAlreadyMonitored = getActivity().getString(R.string.dwm_monitor_item_error_already_monitored, dataType);
        String errMsgRequired = getActivity().getString(R.string.dwm_monitor_item_error_required);
        // Order matters: validateNidItem reads index 0 for invalid format, 1 for already monitored
        // and 2 for required.
        errorMsgs = new ArrayList<>(Arrays.asList(errMsgInvalidType, errMsgAlreadyMonitored, errMsgRequired));

    }

    @Override
    public void setUpEvent() {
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
    public int setUpLayout() {
        return R.layout.fragment_id_security_add_nid;
    }

    private void enableTextUnderLine(TextView text) {
        // OR-ing the flag keeps any paint flags already set on the text.
        int flags = text.getPaintFlags();
        text.setPaintFlags(flags | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private boolean isPlaceHolder(NidBean nidBean) {
        // Entries with country id "0" act as the spinner's placeholder, not a real country.
        return TextUtils.equals(nidBean.getCountryId(), "0");
    }

    private boolean isFatalError() {
        // The LiveData value is unboxed here, so it has to be set before Add is tapped.
        if (dataViewModel.isFatalError().getValue()) {
            Dialog dialog = CommonViews.createServerErrorDialog(getContext(), null);
            dialog.show();
            return true;
        }
        return false;
    }

    private boolean isOnline() {
        boolean isOnline = DeviceUtils.isNetworkConnected(getContext());
        if (!isOnline) {
            Dialog dialog = CommonViews.createUnableToConnectInternetDialog(getContext(), null);
            dialog.show();
        }

        return isOnline;
    }

    /**
     * Checks run in order (empty, then format, then duplicate), and the first failure sets its
     * message and returns false. For example, an empty value shows errorMsgs[2] without checking
     * the format.
     */
    private boolean validateNidItem(String value, String dataType) {
        if (TextUtils.isEmpty(value)) {
            String errorMessage = errorMsgs.get(2);  // 2 is the index of error_required.
            binding.setErrorMessage(errorMessage);
            return false;
        }
        // Check if the format is valid
        DWMUtils dwmUtils = DWMUtils.getInstance(mActivity);
        // Pass dataType as argument to check if the NID value is valid
        if (!dwmUtils.isValidNidValue(value, dataType)) {
            // 0 is the index of error_invalid_type.
            String errorMessage = errorMsgs.get(0);
            binding.setErrorMessage(errorMessage);
            return false;
        }

        // Check if already in list
        List<MonitorItem> addedItems = dataViewModel.getNidItemsWithType(dataType).getValue();
        for (MonitorItem monitorItem : addedItems) {
            if (monitorItem.getValue().equals(value)) {
                // Already in list
                String errorMessage = errorMsgs.get(1); // error_already_monitored
                binding.setErrorMessage(errorMessage);
                return false;
            }
        }
        // Clear error message
        binding.setErrorMessage("");
        return true;
    }
}
