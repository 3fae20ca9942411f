/*
 * Shows a screen of monitored personal data: a horizontal list of monitor types and, below it, a
 * vertical list of the items stored for the selected type, with a count/quota label and add, edit
 * and learn-more controls. All data comes from a MonitorDataViewModel shared across the hosting
 * activity, and LiveData observers rebuild the list adapters on each emission. The selected type
 * id lives in curTypeId; it is restored from a LocalPreference or the fragment argument, and each
 * observer checks it to drop stale emissions. Clicks from the layout and both adapters go to the
 * inner ClickHandler, which opens add or edit fragments, a verification activity or the account
 * profile page. EventBus subscriptions exist only between onResume and onPause and drive delayed
 * refreshes.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetMonitorListTask;
import com.pelsavio.directpass.ViewModel.MonitorDataViewModel;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.adaptor.MonitorItemsAdaptor;
import com.pelsavio.directpass.adaptor.MonitorTypesAdaptor;
import com.pelsavio.directpass.databinding.FragmentIdSecurityMainBinding;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.LocalPreference;
import com.pelsavio.directpass.views.CommonViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * init must run before onCreateView's setUpAdapter, because setUpAdapter and every observer read
 * dataViewModel.
 */
public class IdSecurityMainFragment extends BaseFragment {
    /**
     * Bundle key for the type id that newInstance stores and init reads into mDefaultTypeId.
     */
    private static final String ARG_TYPE_ID = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Every log line from this class carries the fixed prefix given here.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IdSecurityMainFragment.class), "[DWM]" + "[IdSecurityMainFragment] ");
    /**
     * -1 means no type was passed in. Any other value overrides the stored preference in
     * setUpAdapter.
     */
    private int mDefaultTypeId = -1;

    private String mParam2;
    private FragmentIdSecurityMainBinding ui;
    private RecyclerView monitorItemsRecyclerView, monitorTypesRecyclerView;
    private MonitorItemsAdaptor monitorItemsAdaptor;
    private MonitorTypesAdaptor monitorTypesAdaptor;
    /**
     * The starting value is always replaced in setUpAdapter, either by the preference (default 0)
     * or by the argument. The item observers compare their own typeId with this field to decide
     * whether an emission is still current.
     */
    private int curTypeId = 9;
    /**
     * Replaced by each accepted emission in observeMonitorItems;
     * constructRecyclerViewForMonitorItems then reads it.
     */
    private List<MonitorItem> monitorItemList;
    private List<MonitorType> monitorTypeList;
    private MonitorType selectedMonitorType;
    private MonitorItem selectedMonitorItem;
    MonitorDataViewModel dataViewModel;
    LocalPreference prefData;
    private ClickHandler clickHandler;
    /**
     * Kept in a field so that the dialog's own negative-button listener can dismiss it.
     */
    private CustomDialog accountProfileDialog;


    /**
     * Builds a new adapter from the current monitorItemList on every call; the observer calls it
     * after each accepted emission. It expects monitorItemList to be set already, because the
     * empty check below sizes it without a null test.
     */
    private void constructRecyclerViewForMonitorItems(int typeId) {
        RecyclerView.LayoutManager monitorItemsLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        monitorItemsRecyclerView = ui.rvMonitorItems;
        monitorItemsRecyclerView.setLayoutManager(monitorItemsLayoutManager);
        monitorItemsRecyclerView.setHasFixedSize(true);

        // A fresh adapter replaces the previous one, so no listener or name setting carries over
        // between calls.
        monitorItemsAdaptor = new MonitorItemsAdaptor(mActivity, typeId, dataViewModel);
        monitorItemsAdaptor.setMonitorItemList(monitorItemList);
        // For type 1, the first item's attributes supply a country_id, with "" as the default. The
        // view model turns it into display and native names for the adapter. An empty list skips
        // this step.
        if (curTypeId == 1) {
            if (monitorItemList != null && monitorItemList.size() > 0) {
                MonitorItem monitorItem0 = monitorItemList.get(0);
                String attributes = monitorItem0.getAttributes();
                DWMUtils dwmUtils = DWMUtils.getInstance(this.getContext());
                String countryId = dwmUtils.getAttrFromAttributes(attributes, "country_id", "");
                String nidDisplayName = dataViewModel.getNidDisplayNameByCountryId(countryId);
                String nidNativeName = dataViewModel.getNidNativeNameByCountryId(countryId);
                monitorItemsAdaptor.setNidDisplayName(nidDisplayName, nidNativeName);
            }
        }
        // With no items, the list is hidden and the type's quota hint is shown in its place. Edit
        // is dimmed to 0.4 and disabled because there is nothing to edit.
        if (monitorItemList.size() == 0) {
            ui.rvMonitorItems.setVisibility(View.GONE);
            ui.textMonitorTypeHint.setVisibility(View.VISIBLE);
            ui.textMonitorTypeHint.setText(dataViewModel.getMonitorItemQuotaHintStringByTypeId(typeId));
            ui.editMonitoredItem.setAlpha(0.4F);
            ui.editMonitoredItem.setEnabled(false);
        } else {
            ui.rvMonitorItems.setVisibility(View.VISIBLE);
            ui.textMonitorTypeHint.setVisibility(View.GONE);
            ui.editMonitoredItem.setAlpha(1.0F);
            ui.editMonitoredItem.setEnabled(true);
        }

        // The account callbacks are wired only when the current type is 9 and there is exactly one
        // item. Every other case, including a null list, gets the generic item listener. This
        // matches the observer, which hides the add and edit controls for a single type-9 item.
        if (curTypeId != 9 ||
                monitorItemList == null || monitorItemList.size() != 1) {
            // Each callback forwards to clickHandler and is null-guarded, because clickHandler is
            // only created in onCreateView.
            monitorItemsAdaptor.setItemClickListener(new MonitorItemsAdaptor.OnItemClickListener() {
                @Override
                public void onClickMonitorItem(MonitorItem item) {
                    if (clickHandler != null) {
                        clickHandler.onSelectMonitorItem(item);
                    }
                }

                @Override
                public void onVerifyEmail(String email) {
                    if (clickHandler != null) {
                        clickHandler.onVerifyEmail(email);
                    }
                }
            });
        } else {
            monitorItemsAdaptor.setItemClickAccountListener(new MonitorItemsAdaptor.OnItemClickAccountListener() {

                @Override
                public void onAddAccountEmail() {
                    if (clickHandler != null) {
                        clickHandler.onAddAccountEmail();
                    }
                }

                @Override
                public void onAddAccountPhone() {
                    if (clickHandler != null) {
                        clickHandler.onAddAccountPhone();
                    }
                }

                @Override
                public void onVerifyAccountEmail(String email) {
                    if (clickHandler != null) {
                        clickHandler.onVerifyAccountEmail(email);
                    }
                }

                @Override
                public void onVerifyAccountPhone1(String phone1) {
                    if (clickHandler != null) {
                        clickHandler.onVerifyAccountPhone1(phone1);
                    }
                }

                @Override
                public void onVerifyAccountPhone2(String phone2) {
                    if (clickHandler != null) {
                        clickHandler.onVerifyAccountPhone2(phone2);
                    }
                }

                @Override
                public void onClickAccountLearnMoreLink() {
                    if (clickHandler != null) {
                        clickHandler.onClickAccountLearnMoreLink();
                    }
                }

                @Override
                public void onEditAccountInfo() {
                    if (clickHandler != null) {
                        clickHandler.onEditAccountInfo();
                    }
                }

            });
        }
        // The adapter is attached last, so it is fully configured before the RecyclerView binds
        // any rows.
        monitorItemsRecyclerView.setAdapter(monitorItemsAdaptor);
    }

    /**
     * Rebuilds the horizontal type strip. It is called only when the type list emits, so selecting
     * a type does not recreate this adapter with the new curTypeId.
     */
    private void constructRecyclerViewForMonitorTypes() {

        RecyclerView.LayoutManager monitorTypesLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        monitorTypesRecyclerView = ui.rvMonitorTypes;
        monitorTypesRecyclerView.setLayoutManager(monitorTypesLayoutManager);
        monitorTypesRecyclerView.setHasFixedSize(true);
        monitorTypesAdaptor = new MonitorTypesAdaptor(mActivity, curTypeId);
        // Reads the LiveData's current value rather than an argument. Inside the observer this is
        // the value just delivered, and it also overwrites monitorTypeList.
        List<MonitorType> monitorTypes = monitorTypeList = dataViewModel.getAllTypes().getValue();
        monitorTypesAdaptor.setMonitorTypeList(monitorTypes);
        monitorTypesAdaptor.setOnTypeClickListener(new MonitorTypesAdaptor.OnTypeClickListener() {
            @Override
            public void onClickMonitorType(MonitorType type) {
                if(clickHandler != null){
                    clickHandler.onSelectMonitorType(type);
                }
            }
        });
        monitorTypesRecyclerView.setAdapter(monitorTypesAdaptor);
    }

    /**
     * Only type 0 has unverified emails to discount; every other type returns 0. Example: type 0
     * with 5 items, 2 of them unverified emails, gives 2, so 3 items count toward the quota.
     */
    private int getUnverifiedMailSize(MonitorType monitorType) {
        int unverifiedMailSize = 0;

        if (monitorType.getTypeId() == 0) {

            DWMUtils dwmUtils = DWMUtils.getInstance(mActivity);
            unverifiedMailSize = dwmUtils.unverifiedEmailGet().getEmails().size();
        }
        return unverifiedMailSize;
    }

    /**
     * param1 becomes the default type id. param2 is stored under its own key and read into
     * mParam2.
     */
    public static IdSecurityMainFragment newInstance(int param1, String param2) {
        IdSecurityMainFragment fragment = new IdSecurityMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE_ID, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call adds another observer on the view lifecycle owner. onResume, onSelectMonitorType
     * and the refresh events all call this again; earlier observers stay attached but ignore
     * emissions once their typeId is no longer curTypeId.
     */
    private void observeMonitorItems(int typeId) {
        if (dataViewModel != null) {
            dataViewModel.getItemsOfTypeId(typeId).observe(getViewLifecycleOwner(), new Observer<List<MonitorItem>>() {
                @Override
                public void onChanged(@Nullable final List<MonitorItem> monitorItems) {
                    // Observers from earlier calls stay attached, so this filter stops them from
                    // overwriting the list of the newly selected type.
                    if (typeId != curTypeId) {
                        return;
                    }
                    // Emissions are expected to be non-null ArrayList instances, because the list
                    // is cast and then sized without a check.
                    monitorItemList = (ArrayList) monitorItems;

                    int size = monitorItemList.size();
                    MonitorItem monitorItem = size == 1 ? monitorItemList.get(0) : null;
                    // A single type-9 item hides add, quota label, edit and learn-more. INVISIBLE
                    // keeps their layout space, so the list does not shift.
                    if (size == 1 && monitorItem != null && monitorItem.getTypeId() == 9) {
                        ui.btnAddItem.setVisibility(View.INVISIBLE);
                        ui.typeNameWithQuota.setVisibility(View.INVISIBLE);
                        ui.editMonitoredItem.setVisibility(View.INVISIBLE);
                        ui.textLearnMore.setVisibility(View.INVISIBLE);
                    } else {
                        ui.btnAddItem.setVisibility(View.VISIBLE);
                        ui.typeNameWithQuota.setVisibility(View.VISIBLE);
                        ui.editMonitoredItem.setVisibility(View.VISIBLE);
                        ui.textLearnMore.setVisibility(View.VISIBLE);

                        // getTypeById may return a null value, in which case the quota label is
                        // left as it is.
                        MonitorType monitorType = dataViewModel.getTypeById(typeId).getValue();
                        // Without type data the list is still rebuilt, but the quota text and the
                        // add-button alpha keep their previous values.
                        if (monitorType == null) {
                            constructRecyclerViewForMonitorItems(typeId);
                            return;
                        }
                        // Worked example: type 0, 5 items, 2 unverified emails, quota 5.
                        // itemListSize is 3 and the label reads "<added text>: 3/5". itemQuota
                        // stays 5, so 5 < 5 is false and the add button is dimmed.
                        int unverifiedMailSize = getUnverifiedMailSize(monitorType);
                        int itemListSize = monitorItemList.size() - unverifiedMailSize;
                        int quota = monitorType.getQuota();
                        int itemQuota = monitorItemList.size();
                        // Both numbers are plain ints filled into the %d/%d pattern, such as 3/5.
                        String quotaString = String.format("%d/%d", itemListSize, quota, Locale.US);
                        String strAdded = dataViewModel.getMonitoredDataTypeStringByTypeId(monitorType.getTypeId());
                        String typeNameWithQuotaText = strAdded + ": " + quotaString;
                        ui.typeNameWithQuota.setText(typeNameWithQuotaText);

                        String btnAddItemText = getActivity().getString(R.string.dwm_id_security_main_add);
                        ui.btnAddItem.setText(btnAddItemText);
                        // The button is only dimmed here, not disabled. addMonitorItem repeats the
                        // full-list check before navigating.
                        boolean isAddDisable = itemQuota < quota ? false : true;
                        ui.btnAddItem.setAlpha(isAddDisable ? 0.5F : 1.0F);
                    }

                    constructRecyclerViewForMonitorItems(typeId);
                }
            });
        } else {
            Log.error("dwmMonitorItemsViewModel==null");
        }
    }

    /**
     * Registered once from setUpAdapter; each type-list emission rebuilds the type strip through
     * constructRecyclerViewForMonitorTypes.
     */
    private void observeMonitorTypes() {
        if (dataViewModel != null) {
            dataViewModel.getAllTypes().observe(getViewLifecycleOwner(), new Observer<List<MonitorType>>() {
                @Override
                public void onChanged(@Nullable final List<MonitorType> monitorTypes) {
                    monitorTypeList = (ArrayList) monitorTypes;

                    constructRecyclerViewForMonitorTypes();
                }
            });
        } else {
            Log.error("dwmMonitorItemsViewModel==null");
        }
    }

    /**
     * Opens the verification activity in the ID security flow for the account email, with the
     * generate-code flag forced on. It slides in and then calls tc with the page name and a label.
     */
    private void startVerifyAccountEmailFlow(String emailText) {
        Intent intent = new Intent(mActivity, com.pelsavio.directpass.activity.VerifyMonitorItemActivity.class);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.ID_SECURITY_FLOW);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.ACCOUNT_EMAIL);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, emailText);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FORCE_TO_GENERATE_CODE, true);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        String label = "dwm_verify_account_email";
        tc("id_security_page", label);
    }
    /**
     * Same as the account email flow, except that the monitor type is ACCOUNT_PHONE1 and it uses
     * its own label.
     */
    private void startVerifyAccountPhone1Flow(String phone) {
        Intent intent = new Intent(mActivity, com.pelsavio.directpass.activity.VerifyMonitorItemActivity.class);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.ID_SECURITY_FLOW);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.ACCOUNT_PHONE1);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, phone);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FORCE_TO_GENERATE_CODE, true);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        String label = "dwm_verify_account_phone1";
        tc("id_security_page", label);
    }

    /**
     * Same as the phone1 flow, except that it uses ACCOUNT_PHONE2 and its own label.
     */
    private void startVerifyAccountPhone2Flow(String phone) {
        Intent intent = new Intent(mActivity, com.pelsavio.directpass.activity.VerifyMonitorItemActivity.class);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.ID_SECURITY_FLOW);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.ACCOUNT_PHONE2);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, phone);
        intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FORCE_TO_GENERATE_CODE, true);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        String label = "dwm_verify_account_phone2";
        tc("id_security_page", label);
    }


    /**
     * Reads the arguments, then gets the view model from the activity scope, so other fragments in
     * the same activity share this instance. initViewModel runs before reloadData, so the reload
     * works on an initialised model.
     */
    @Override
    public void init() {
        if (getArguments() != null) {
            mDefaultTypeId = getArguments().getInt(ARG_TYPE_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        dataViewModel = new ViewModelProvider(requireActivity()).get(MonitorDataViewModel.class);
        dataViewModel.initViewModel(mActivity);
        dataViewModel.reloadData();
    }


    /**
     * Receives clicks from the data-bound layout and, through the fragment, from both adapters. It
     * reads and writes the fragment's fields directly.
     */
    public class ClickHandler {

        Activity activity;

        ClickHandler(Activity activity) {
            this.activity = activity;
        }

        /**
         * Counts items without the unverified emails of type 0. Example: quota 5 and 6 items, 2 of
         * them unverified, gives 4 >= 5, which is false. The items LiveData must already hold a
         * list.
         */
        private boolean exceedTypeQuota(MonitorType monitorType) {
            int unverifiedMailSize = getUnverifiedMailSize(monitorType);

            List<MonitorItem> monitorItemList = dataViewModel.getItemsOfTypeId(monitorType.getTypeId()).getValue();
            int itemListSize = monitorItemList.size() - unverifiedMailSize;
            int typeQuota = monitorType.getQuota();
            boolean exceedQuota = itemListSize >= typeQuota;

            return exceedQuota;
        }

        /**
         * Counts every item, verified or not. Example: quota 5 and 5 items gives true, and
         * addMonitorItem stops.
         */
        private boolean isMonitorItemListFull(MonitorType monitorType) {
            List<MonitorItem> monitorItemList = dataViewModel.getItemsOfTypeId(monitorType.getTypeId()).getValue();
            int itemListSize = monitorItemList.size();
            int typeQuota = monitorType.getQuota();
            boolean exceedQuota = itemListSize >= typeQuota;

            return exceedQuota;
        }

        /**
         * The positive button opens the account profile page and the negative button dismisses. A
         * touch outside or the back key also cancels the dialog.
         */
        private void showEditAccountProfileDialog() {
            Resources res = getResources();
            String dialogTitle = res.getString(R.string.dwm_dialog_edit_account_info_title);
            String dialogMsg = res.getString(R.string.dwm_dialog_edit_account_info_desc);
            String dialogYesBtn = res.getString(R.string.dwm_dialog_edit_account_info_yes_button);
            String dialogCancelBtn = res.getString(R.string.dwm_dialog_edit_account_info_cancel_button);

            accountProfileDialog = new CustomDialog.Builder(getActivity())
                    .setMessageTop(dialogTitle)
                    .setMessageTopTextSize(18)
                    .setMessageTopTextColor(Color.argb(0xFF, 0x22, 0x22, 0x22))
                    .setMessageTopTextStyle(Typeface.BOLD)
                    .setMessageTopGravity(Gravity.LEFT)
                    .setMessage(dialogMsg)
                    .setMessageTextSize(14)
                    .setMessageTextColor(Color.argb(0xFF, 0x55, 0x55, 0x55))
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(dialogYesBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs inside an anonymous listener, so it reaches the fragment's
                            // activity through getOuterFragment().
                            showMyAccountProfilePage(getOuterFragment().mActivity);
                        }
                    })
                    .setNegativeButton(dialogCancelBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            accountProfileDialog.dismiss();
                        }
                    })
                    .setVerticalButtonEnable(true)
                    .build();
            accountProfileDialog.setCanceledOnTouchOutside(true);
            accountProfileDialog.setCancelable(true);
            accountProfileDialog.show();
        }

        /**
         * The type comes from the view model's current type. If that is unset, it falls back to
         * curTypeId and stores the result, so later handlers see the same type.
         */
        public void addMonitorItem(View view) {
            MonitorType monitorType = dataViewModel.getCurMonitorType().getValue();
            if (monitorType == null) {
                monitorType = dataViewModel.getTypeById(curTypeId).getValue();
                dataViewModel.setCurMonitorType(monitorType);
            }
            if (monitorType == null) {
                return;
            }
            // true means the list is full, in which case nothing happens.
            boolean ok = isMonitorItemListFull(monitorType);
            if (ok) {
                return;
            }

            int typeId = monitorType.getTypeId();
            // Type 1 has its own add screen, and every other type uses the generic one. Both go on
            // the back stack so that back returns here. commitAllowingStateLoss does not throw if
            // state was already saved, but the transaction may then be lost on restore.
            if (typeId == 1) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.more_tools_main_view, new IdSecurityAddNidFragment())
                        .addToBackStack("IdSecurityAddNidFragment")
                        .commitAllowingStateLoss();

            } else {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.more_tools_main_view, new IdSecurityAddNewMonitorItemFragment())
                        .addToBackStack("IdSecurityAddNewMonitorItemFragment")
                        .commitAllowingStateLoss();
            }

        }

        /**
         * No type or quota check here. The edit button is only disabled in
         * constructRecyclerViewForMonitorItems when the list is empty.
         */
        public void editMonitorItem(View view) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.more_tools_main_view, new IdSecurityEditMonitorItemFragment())
                    .addToBackStack("IdSecurityEditMonitorItemFragment")
                    .commitAllowingStateLoss();
        }

        /**
         * The display locale is appended directly to the end of the link string resource.
         */
        public void onClickAccountLearnMoreLink() {
            String dispLocale = CommonUtils.getDispLocale(requireContext());

            String uriStr = mActivity.getString(R.string.gr_link_alert_detail_solution_for_leaked_data) + dispLocale;

            CommonUtils.openKB(mActivity, uriStr, "TMAccountMonitor");
        }

        /**
         * Only logs the item's type and value; it does not navigate.
         */
        public void onSelectMonitorItem(MonitorItem monitorItem) {
            String CRLF = "\n";
            String msg = " Type is " + monitorItem.getTypeId() + CRLF +
                    " Item value is " + monitorItem.getValue();
            Log.debug(msg);
        }

        /**
         * curTypeId is updated before observeMonitorItems, so the new observer accepts its
         * emissions while older ones start ignoring theirs. Writing it to the preference lets
         * setUpAdapter restore this type next time. prefData must already be set by setUpAdapter.
         */
        public void onSelectMonitorType(MonitorType monitorType) {
            selectedMonitorType = monitorType;
            dataViewModel.setCurMonitorType(selectedMonitorType);
            curTypeId = monitorType.getTypeId();
            prefData.write("curTypeId", curTypeId);

            String CRLF = "\n";
            String msg = "Type id is " + selectedMonitorType.getTypeId() + CRLF + " Type name is " + selectedMonitorType.getName();
            Log.debug(msg);

            observeMonitorItems(monitorType.getTypeId());
        }

        /**
         * Accepts only when the current type is 9. The other two account handlers use the same
         * guard.
         */
        public void onVerifyAccountEmail(String accountEmailText) {
            MonitorType monitorType = dataViewModel.getCurMonitorType().getValue();
            if (monitorType == null || monitorType.getTypeId() != 9) {
                Log.error("Something wrong: To verify an ACCOUNT email under a non-Account type UI.");
                return;
            }

            // Do verification for account.

            startVerifyAccountEmailFlow(accountEmailText);
        }

        public void onVerifyAccountPhone1(String accountPhone1) {
            MonitorType monitorType = dataViewModel.getCurMonitorType().getValue();
            if (monitorType == null || monitorType.getTypeId() != 9) {
                Log.error("Something wrong: To verify the ACCOUNT phone1 under a non-Account type UI.");
                return;
            }

            // Do verification for account.

            startVerifyAccountPhone1Flow(accountPhone1);
        }
        public void onVerifyAccountPhone2(String accountPhone2) {
            MonitorType monitorType = dataViewModel.getCurMonitorType().getValue();
            if (monitorType == null || monitorType.getTypeId() != 9) {
                Log.error("Something wrong: To verify the ACCOUNT phone2 under a non-Account type UI.");
                return;
            }

            // Do verification for account.

            startVerifyAccountPhone2Flow(accountPhone2);
        }


        /**
         * Requires the current type to be 0 and a free slot, counted without unverified emails.
         * Unlike the account flows, it does not set the force-generate-code extra.
         */
        public void onVerifyEmail(String emailText) {
            MonitorType monitorType = dataViewModel.getCurMonitorType().getValue();
            if (monitorType == null || monitorType.getTypeId() != 0) {
                Log.error("Something wrong: To verify an email under a non-email type UI.");
                return;
            }

            boolean exceedQuota = exceedTypeQuota(monitorType);
            if (exceedQuota) {
                // The toast text is formatted with the type's quota.
                CommonViews.showToastMsg(mActivity, getString(R.string.dwm_monitor_exceed_email_quota_msg, monitorType.getQuota()), 0);
                return;
            }

            Intent intent = new Intent(getActivity(), VerifyMonitorItemActivity.class);
            intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.ID_SECURITY_FLOW);
            intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.EMAIL);
            intent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, emailText);
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }

        /**
         * Uses the activity given to the constructor and builds the URL from the resource, the
         * display locale and a WebView query. It also logs a learn-more analytics event.
         */
        public void showMainInfo(View view) {
            String dispLocale = CommonUtils.getDispLocale(activity);

            String uriStr = getString(R.string.gr_link_monitor_listInfo) + dispLocale + "?view=WebView";
            Log.debug("uriStr:" + uriStr);

            CommonUtils.startGeneralBrowser(activity, uriStr, "MonitorListToolInfo", false);

            FcmAnalytics.logEventClickLearnMoreLink("IDSecurityIntro", "IDSecurityPage");
        }

        private void showMyAccountProfilePage(Activity activity) {
            CommonUtils.showMyAccountProfilePage(activity);
        }

        /**
         * Finishes the whole hosting activity rather than popping this fragment. The back-key
         * listener calls it as well.
         */
        public void closeFragment(View view) {
            activity.finish();
        }

        /**
         * Adding an account email and adding an account phone both open the same account profile
         * page.
         */
        public void onAddAccountEmail() {
            showMyAccountProfilePage(mActivity);
        }

        public void onAddAccountPhone() {
            showMyAccountProfilePage(mActivity);
        }

        public void onEditAccountInfo() {
            showEditAccountProfileDialog();
        }

        /**
         * Lets anonymous listeners inside ClickHandler reach the enclosing fragment instance.
         */
        final IdSecurityMainFragment getOuterFragment() {
            return IdSecurityMainFragment.this;
        }
    }

    /**
     * The order matters: the binding must exist before setUpView, and clickHandler must be set
     * before setUpAdapter registers the observers whose adapters forward clicks to it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutRes = setUpLayout();
        if (layoutRes == 0) {
            throw new IllegalStateException("You must override setUpLayout method.");
        }

        // A restored instance with mLoaded still false is marked as loaded.
        if (savedInstanceState != null && !mLoaded) {
            mLoaded = true;
        }

        ui = DataBindingUtil.inflate(inflater, layoutRes, container, false);
        mRootView = ui.getRoot();

        // Prepare custom animation
        final Animation myAnim = AnimationUtils.loadAnimation(mActivity, R.anim.trans_down_in);
        mRootView.startAnimation(myAnim);

        clickHandler = new ClickHandler(mActivity);
        ui.setClickHandler(clickHandler);
        // Support two set-ups.
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.coordinator_layout);
        if (mPurchaseBarOwnerView == null) {
            mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        }

        setUpView(mRootView);
        setContentDescription();
        setUpEvent();
        setUpAdapter();

        // The root view takes focus so that its key listener receives the back key, which is
        // consumed and finishes the activity.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clickHandler.closeFragment(null);
                    return true;
                }

                return false;
            }
        });

        configWindowCaptureCapability();

        AccountStatusHelper.setIDSPromoted(getContext(), true);

        return mRootView;
    }

    /**
     * Event type 5031 with a true value re-observes the current type and refreshes alert history.
     * POSTING runs on the poster's thread, and LiveData.observe must be called on the main thread,
     * so this event has to be posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(BooleanEvent booleanEvent) {

        if(booleanEvent.getType() == 5031){
            if(booleanEvent.getTypeValue(5031)){
                int typeId = this.curTypeId;
                observeMonitorItems(typeId);

                // Refresh alert history
                dataViewModel.updateAlertHistory();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The subscriptions exist only while resumed, so any event posted while paused is missed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // About 10 seconds after each resume, the account monitors and the monitor list are
        // requested again in the background.
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                DWMHelper.getInstance().getMyAccountMonitorsForceAsync(mActivity);

                new GetMonitorListTask(mActivity, EnvProperty.CI_SESSION, false).executeAsync();
            }
        }, 10*1000);

        // About 15 seconds after each resume, event 8012 is posted. This fragment handles it in
        // onEvent(DWMEvent) only if it is still registered.
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                DWMEvent dwmEvent = new DWMEvent(8012, null);
                EventBus.getDefault().post(dwmEvent);
            }
        }, 15*1000);

        observeMonitorItems(this.curTypeId);

        FcmAnalytics.logScreenView(getActivity(), "IDSecurityPage");
    }

    /**
     * Sets fixed identifiers on the action bar title and on the main controls of this screen.
     */
    @Override
    public void setContentDescription() {
        View view = mRootView;
        Automation.setContentDescription(view, R.id.action_bar_title, "txt_ID_Security_Home_Page_Title");
        Automation.setContentDescription(view, R.id.btn_close, "btn_ID_Security_Home_Page_Close");
        Automation.setContentDescription(view, R.id.edit_monitored_item, "btn_ID_Security_Home_Page_Edit");
        Automation.setContentDescription(view, R.id.btn_add_item, "btn_ID_Security_Home_Page_Add");
        Automation.setContentDescription(view, R.id.text_learn_more, "btn_ID_Security_Home_Page");
        Automation.setContentDescription(view, R.id.type_name_with_quota, "txt_ID_Security_Home_Page_Type_name_with_quota");
    }

    /**
     * Restores the type in this order: the stored preference (0 if absent), then the argument if
     * it is not -1. Example: stored 0 with argument 9 gives 9. If types are not loaded yet, the
     * view model's current type is set to null, and addMonitorItem's fallback covers that.
     */
    @Override
    public void setUpAdapter() {
        this.prefData = new LocalPreference(IdSecurityMainFragment.class.getName());
        curTypeId = prefData.read("curTypeId", 0);

        curTypeId = mDefaultTypeId != -1 ? mDefaultTypeId : curTypeId;
        selectedMonitorType = dataViewModel.getTypeById(curTypeId).getValue();
        dataViewModel.setCurMonitorType(selectedMonitorType);

        observeMonitorTypes();
        observeMonitorItems(curTypeId);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public void setUpEvent() {

    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_id_security_main;
    }

    /**
     * Underlines the edit and learn-more labels.
     */
    @Override
    public void setUpView(View view) {
        enableTextUnderLine(ui.editMonitoredItem);
        enableTextUnderLine(ui.textLearnMore);
    }

    /**
     * Acts only while the current type is 9, re-running onSelectMonitorType, which also persists
     * the type and re-observes its items. If clickHandler or the view model is missing, it only
     * re-observes, and that call logs an error when the view model is null.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(DWMEvent dwmEvent) {
        if(dwmEvent.getType() == 8012){
            if(this.curTypeId == 9){
                if(clickHandler != null && dataViewModel != null){
                    MonitorType monitorType = dataViewModel.getTypeById(this.curTypeId).getValue();
                    if (monitorType != null) {
                        clickHandler.onSelectMonitorType(monitorType);
                    }
                } else {
                    observeMonitorItems(this.curTypeId);
                }
            }
        }
    }

    /**
     * ORs in the underline flag, so any paint flags already set are kept.
     */
    private void enableTextUnderLine(TextView textView){
        final int OFFSET = Paint.UNDERLINE_TEXT_FLAG;
        textView.setPaintFlags(textView.getPaintFlags() | OFFSET);
    }
}
