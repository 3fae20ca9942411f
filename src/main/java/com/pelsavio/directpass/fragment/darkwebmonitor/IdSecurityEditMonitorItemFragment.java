/*
 * Shows the monitored items of the current monitor type as a selectable list and deletes the
 * selected ones after a confirmation dialog. onCreateView inflates the data-bound layout, then
 * runs setUpView, setUpEvent and setUpAdapter in that order. setUpAdapter reads the current type
 * from the activity-scoped MonitorDataViewModel and observes that type's items, so the list is
 * rebuilt on every change. Selections flow from the adapter's listener through
 * EditDataFragmentClickHandler into selectedItems, which sets the remove button's opacity and
 * decides what is deleted. After a deletion the fragment navigates back and posts a BooleanEvent
 * on the default EventBus.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.MonitorDataViewModel;
import com.pelsavio.directpass.adaptor.SelectableMonitorItemsAdaptor;
import com.pelsavio.directpass.databinding.FragmentIdSecurityEditMonitorItemBinding;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.WhatsNewView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class IdSecurityEditMonitorItemFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IdSecurityEditMonitorItemFragment.class),
            "[DWM][IdSecurityEditMonitorItemFragment] ");
    private MonitorDataViewModel dataViewModel;

    private WhatsNewView confirmDeleteItemDlg;

    private RecyclerView itemRecyclerView;
    private SelectableMonitorItemsAdaptor monitorItemsAdaptor;
    private List<MonitorItem> monitorItemList;
    private LiveData<MonitorType> curMonitorTypeLiveData;
    private FragmentIdSecurityEditMonitorItemBinding mainBinding;

    /**
     * Items currently selected in the list. Each adapter callback replaces this list, and it is
     * reset to empty whenever the list is rebuilt; while it is empty, deletion does nothing.
     */
    private List<SelectableMonitorItemsAdaptor.ItemState> selectedItems = new ArrayList<>();

    private SelectableMonitorItemsAdaptor.ItemState curItemState;

    private EditDataFragmentClickHandler clickHandler;

    private String mParam1;
    private String mParam2;

    public IdSecurityEditMonitorItemFragment() {
        // Required empty public constructor
    }

    public static IdSecurityEditMonitorItemFragment newInstance(String param1, String param2) {
        IdSecurityEditMonitorItemFragment fragment = new IdSecurityEditMonitorItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A zero layout id cannot be inflated, so this fails before DataBindingUtil is reached.
        if (setUpLayout() == 0) throw new IllegalStateException("You must override setUpLayout method.");

        if (savedInstanceState != null && !mLoaded) {
            mLoaded = true;
        }

        // Data binding is used so the layout can take typeName, monitorType and clickHandler.
        // attachToParent is false because the fragment manager adds the returned root itself.
        mainBinding = DataBindingUtil.inflate(inflater, setUpLayout(), container, false);
        mRootView = mainBinding.getRoot();
        loadEnterAnimation();
        // If the layout has no coordinator_layout, main_layout is used instead; the cast requires
        // that whichever view is found is a CoordinatorLayout.
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.coordinator_layout);
        if (mPurchaseBarOwnerView == null) {
            mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        }
        // setUpEvent must run before setUpAdapter so that clickHandler exists when the list's item
        // listener starts forwarding selections to it.
        setUpView(mRootView);
        setUpEvent();
        setUpAdapter();

        // only to intercept the onBack key
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        // Returning onBackPressed's result lets the fragment consume the back key; every other key
        // returns false and passes on.
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK button is pressed
                    return onBackPressed();
                }
                return false;
            }
        });

        configWindowCaptureCapability();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The enter and exit hooks below both return false, and the slide-down animation is
        // started on the root view here as the view is torn down.
        Animation window_leave = AnimationUtils.loadAnimation(mActivity, R.anim.trans_down_out);
        mRootView.startAnimation(window_leave);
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
        return R.layout.fragment_id_security_edit_monitor_item;
    }

    @Override
    public void setUpView(View view) {

    }

    @Override
    public void setUpAdapter() {
        // dataViewModel is assigned in init and used here without a check, so init must have run
        // before onCreateView.
        curMonitorTypeLiveData = dataViewModel.getCurMonitorType();
        // getValue() is dereferenced directly, so the view model must already hold a current
        // MonitorType before this fragment builds its view.
        int curDataTypeId = curMonitorTypeLiveData.getValue().getTypeId();
        String dataTypeString = dataViewModel.getDataTypeStringByTypeId(curDataTypeId);
        mainBinding.setTypeName(dataTypeString);
        mainBinding.setMonitorType(curMonitorTypeLiveData.getValue());
        // Half opacity marks the button as inactive. It stays clickable, so onDeleteMonitorItem
        // checks for an empty selection itself.
        mainBinding.btnRemoveData.setAlpha(0.5f);
        loadUserDataItemsArrayList(curDataTypeId);
    }

    @Override
    public void setUpEvent() {
        clickHandler = new EditDataFragmentClickHandler(mActivity);
        mainBinding.setClickHandler(clickHandler);
    }

    @Override
    public void init() {
        // Scoping the view model to the activity shares one MonitorDataViewModel instance, and
        // with it the current type and item data, with the activity's other fragments.
        dataViewModel = new ViewModelProvider(requireActivity()).get(MonitorDataViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Click target bound into the layout and fed by the list adapter. It keeps its state in the
     * enclosing fragment's selectedItems and allows deletion only when something is selected, the
     * device is online and the view model reports no fatal error.
     */
    public class EditDataFragmentClickHandler {
        Activity activity;

        public EditDataFragmentClickHandler(Activity activity) {
            this.activity = activity;
        }

        private boolean isFatalError() {
            // The cast and the unboxing at the if require the fatal-error LiveData to already hold
            // a value.
            Boolean fatalError = (Boolean) dataViewModel.isFatalError().getValue();
            if (fatalError) {
                CommonViews.createServerErrorDialog(getContext(), null).show();
                return true;
            }
            return false;
        }

        /**
         * The received list replaces selectedItems as given. The button is fully opaque for one or
         * more entries and half opaque for none.
         */
        public void onClickMonitorItem(List<SelectableMonitorItemsAdaptor.ItemState> selectedItemList) {
            // enable "remove button".
            selectedItems = selectedItemList;
            final boolean enableDelete = selectedItemList.size() > 0;
            if (enableDelete) {
                mainBinding.btnRemoveData.setAlpha(1.0f);
            }
            else {
                mainBinding.btnRemoveData.setAlpha(0.5f);
            }
        }

        /**
         * Each check stops the flow: an empty selection returns silently, while being offline or
         * in a fatal-error state shows its own dialog before any confirmation appears.
         */
        public void onDeleteMonitorItem(View view) {
            if (selectedItems.size() == 0) {
                return;
            }
            if (!isOnline()) return;
            if (isFatalError()) return;
            confirmDeletionDlg();
        }

        public void goBack(View view) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Builds a modal confirmation dialog. Its title names the current type and its body is the
     * delete message followed by a Learn more link. The positive button runs deleteSelectedItems
     * and the negative button only dismisses the dialog.
     */
    private void confirmDeletionDlg() {
        Activity activity = getActivity();
        String msgTop = activity.getString(R.string.dwm_monitor_type_removebtn_name,
                dataViewModel.getDataTypeStringByTypeId(curMonitorTypeLiveData.getValue().getTypeId()));
        String btn1 = activity.getString(R.string.dwm_monitor_item_removebtn);
        String btn2 = activity.getString(R.string.common_cancel);
        CharSequence msg = createLearnMoreMessage(activity);
        confirmDeleteItemDlg = new WhatsNewView(activity);
        confirmDeleteItemDlg = new WhatsNewView.Builder(activity)
                .setMessageTop(msgTop)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(0xFF, 0x22, 0x22, 0x22))
                .setMessageTopTextStyle(Typeface.BOLD)
                .setMessageTopGravity(Gravity.CENTER)
                .setMessageClickable(true)
                .setSpannableMessage(msg)
                .setMessageTextSize(14)
                .setMessageTextColor(Color.argb(0xFF, 0x55, 0x55, 0x55))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(btn1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteSelectedItems();
                    }
                })
                .setNegativeButton(btn2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteItemDlg.dismiss();
                    }
                })
                .setVerticalButtonEnable(false)
                .build();
        // Touch-outside and back cancellation are both turned off, so the dialog closes only
        // through one of its two buttons.
        confirmDeleteItemDlg.setCanceledOnTouchOutside(false);
        confirmDeleteItemDlg.setCancelable(false);
        confirmDeleteItemDlg.show();
    }

    /**
     * Returns the delete message, one space, then the Learn more text, with a clickable span over
     * the whole of that text. For a message M and a link L the result is "M L", and only L is
     * active.
     */
    private CharSequence createLearnMoreMessage(Activity activity) {
        final String learnMoreText = activity.getString(R.string.purchase_subscription_items_learn_more);
        SpannableString msg = new SpannableString(activity.getString(R.string.dwm_monitor_item_delete_message));

        SpannableString learnMore = new SpannableString(learnMoreText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String lang = CommonUtils.getDispLocale(activity);
                // The display-locale code is appended directly to the end of the link resource
                // string.
                String uriStr = activity.getString(R.string.gr_link_remove_monitor_item_learnmore) + lang;
                Log.debug("uriStr: " + uriStr);
                CommonUtils.startGeneralBrowser(activity, uriStr, "", true);
                FcmAnalytics.logEventClickLearnMoreLink("MonitorIntro", "RemoveMonitorPopup");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either of its
        // edges.
        learnMore.setSpan(clickableSpan, 0, learnMoreText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps the spans of its parts, so the link stays clickable in the
        // combined text.
        CharSequence result = TextUtils.concat(TextUtils.concat(msg, " "), learnMore);
        return result;
    }

    /**
     * A single selected item goes to deleteMonitorItem, and two or more go to
     * deleteMonitorItemList. The dialog is then dismissed, the fragment navigates back, and
     * BooleanEvent 5031 with value true is posted for EventBus subscribers.
     */
    private void deleteSelectedItems() {
        if (selectedItems.size() == 1) {
            MonitorItem item = selectedItems.get(0).getMonitorItem();
            dataViewModel.deleteMonitorItem(item);
        } else {
            List<MonitorItem> deleteList = new ArrayList<>();
            for (SelectableMonitorItemsAdaptor.ItemState state : selectedItems) {
                deleteList.add(state.getMonitorItem());
            }
            dataViewModel.deleteMonitorItemList(deleteList);
        }
        confirmDeleteItemDlg.dismiss();
        if (clickHandler != null) {
            clickHandler.goBack(null);
        }
        EventBus.getDefault().post(new BooleanEvent(5031, true));
    }

    private boolean isOnline() {
        // When there is no network, a no-connectivity dialog is shown and false is returned, so
        // the caller stops.
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            CommonViews.createNoConnectivityDialog(getContext(), null).show();
            return false;
        }
        return true;
    }

    private void loadUserDataItemsArrayList(int curDataTypeId) {
        if (dataViewModel == null) {
            Log.error("dataViewModel==null");
            return;
        }
        // The observer is tied to the view lifecycle owner, so it is removed when the view is
        // destroyed. The delivered list is ignored, and the RecyclerView is rebuilt from the
        // LiveData's current value.
        dataViewModel.getItemsOfTypeId(curDataTypeId).observe(getViewLifecycleOwner(), new Observer<List<MonitorItem>>() {
            @Override
            public void onChanged(List<MonitorItem> monitorItemList) {
                loadUserDataItemRecyclerView(curDataTypeId);
            }
        });
    }

    /**
     * Every change builds a new layout manager and a new adapter, so any earlier selection is
     * lost. That is why selectedItems is cleared and the button dimmed at the end.
     */
    private void loadUserDataItemRecyclerView(int curDataTypeId) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        itemRecyclerView = mainBinding.rvMonitorItems;
        itemRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items do not change its own size.
        itemRecyclerView.setHasFixedSize(true);
        monitorItemList = dataViewModel.getItemsOfTypeId(curDataTypeId).getValue();
        monitorItemsAdaptor = new SelectableMonitorItemsAdaptor(curDataTypeId);
        monitorItemsAdaptor.setMonitorItemList(monitorItemList);
        monitorItemsAdaptor.setItemClickListener(new SelectableMonitorItemsAdaptor.OnItemClickListener() {
            @Override
            public void onClickMonitorItem(List<SelectableMonitorItemsAdaptor.ItemState> selectedItems) {
                if (clickHandler != null) {
                    clickHandler.onClickMonitorItem(selectedItems);
                }
            }
        });
        // type id 1: national id
        if(curDataTypeId == 1) {
            // The adapter receives one pair of national-ID names, taken from the country in the
            // first item's attributes.
            if (monitorItemList != null && monitorItemList.size() > 0) {
                String attributes = monitorItemList.get(0).getAttributes();
                //get country id from, e.g. {"country_id":"ID","status":"Active"}
                String countryId = DWMUtils.getInstance(getContext()).getAttrFromAttributes(attributes, "country_id", "");
                String nidDisplayNameByCountryId = dataViewModel.getNidDisplayNameByCountryId(countryId);
                String nidNativeNameByCountryId = dataViewModel.getNidNativeNameByCountryId(countryId);
                monitorItemsAdaptor.setNidDisplayName(nidDisplayNameByCountryId);
                monitorItemsAdaptor.setNidNativeName(nidNativeNameByCountryId);
            }
        }
        itemRecyclerView.setAdapter(monitorItemsAdaptor);
        selectedItems = new ArrayList<>();
        mainBinding.btnRemoveData.setAlpha(0.5f);
    }
}
