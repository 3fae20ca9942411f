/*
 * Maps layout resource ids to binding classes for the data binding library. It can also turn
 * root-view tag strings into layout ids, and binding-property ids into names. A layout id is first
 * translated through INTERNAL_LAYOUT_ID_LOOKUP into a private index from 1 to 23. getDataBinder
 * then switches on that index and checks the root view's tag before building the matching binding.
 * getLayoutId runs the other way, from tag string to layout id, using InnerLayoutIdLookup. Both
 * tables are filled once in static initialisers and only read afterwards, so they must list the
 * same 23 layouts.
 */
package com.pelsavio.directpass;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.databinding.ActionBar2faBindingImpl;
import com.pelsavio.directpass.databinding.ActionBarIdSecurityAddMonitorItemBindingImpl;
import com.pelsavio.directpass.databinding.ActionBarIdSecurityEditMonitorItemBindingImpl;
import com.pelsavio.directpass.databinding.ActionBarIdSecurityMainBindingImpl;
import com.pelsavio.directpass.databinding.ActivityTwoFactorAuthenticationBindingImpl;
import com.pelsavio.directpass.databinding.DwmAccountMonitorChildLayoutBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderForAccountBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderForEmailBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitorItemSelectableHolderBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitorItemSelectableHolderForEmailBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitorTypeHolderBindingImpl;
import com.pelsavio.directpass.databinding.DwmMonitoringNidItemBindingImpl;
import com.pelsavio.directpass.databinding.DwmSelectableNidHolderBindingImpl;
import com.pelsavio.directpass.databinding.DwmUserDataItemHolderBindingImpl;
import com.pelsavio.directpass.databinding.ForceUpdateActivityBindingImpl;
import com.pelsavio.directpass.databinding.FragmentAlertCenterDetailBindingImpl;
import com.pelsavio.directpass.databinding.FragmentIdSecurityAddNewMonitorItemBindingImpl;
import com.pelsavio.directpass.databinding.FragmentIdSecurityAddNidBindingImpl;
import com.pelsavio.directpass.databinding.FragmentIdSecurityEditMonitorItemBindingImpl;
import com.pelsavio.directpass.databinding.FragmentIdSecurityMainBindingImpl;
import com.pelsavio.directpass.databinding.OtpInputBox2faBindingImpl;
import com.pelsavio.directpass.databinding.ValidateMasterPasswordCountdownBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with the data binding runtime as this module's mapper. It answers only for the 23
 * layouts listed below and returns null or 0 for anything else, so the library can ask other
 * mappers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Private indices used only inside this class as switch labels. They start at 1 because
     * SparseIntArray.get returns 0 for a missing key, and getDataBinder treats 0 as "not one of
     * ours".
     */
    private static final int LAYOUT_ACTIONBAR2FA = 1;
    private static final int LAYOUT_ACTIONBARIDSECURITYADDMONITORITEM = 2;
    private static final int LAYOUT_ACTIONBARIDSECURITYEDITMONITORITEM = 3;
    private static final int LAYOUT_ACTIONBARIDSECURITYMAIN = 4;
    private static final int LAYOUT_ACTIVITYTWOFACTORAUTHENTICATION = 5;
    private static final int LAYOUT_DWMACCOUNTMONITORCHILDLAYOUT = 6;
    /**
     * Declared out of order but still unique. Indices 1 to 23 are each used exactly once, and each
     * one must appear both in the lookup below and as one case in getDataBinder.
     */
    private static final int LAYOUT_DWMMONITORINGNIDITEM = 13;
    private static final int LAYOUT_DWMMONITORITEMHOLDER = 7;
    private static final int LAYOUT_DWMMONITORITEMHOLDERFORACCOUNT = 8;
    private static final int LAYOUT_DWMMONITORITEMHOLDERFOREMAIL = 9;
    private static final int LAYOUT_DWMMONITORITEMSELECTABLEHOLDER = 10;
    private static final int LAYOUT_DWMMONITORITEMSELECTABLEHOLDERFOREMAIL = 11;
    private static final int LAYOUT_DWMMONITORTYPEHOLDER = 12;
    private static final int LAYOUT_DWMSELECTABLENIDHOLDER = 14;
    private static final int LAYOUT_DWMUSERDATAITEMHOLDER = 15;
    private static final int LAYOUT_FORCEUPDATEACTIVITY = 16;
    private static final int LAYOUT_FRAGMENTALERTCENTERDETAIL = 17;
    private static final int LAYOUT_FRAGMENTIDSECURITYADDNEWMONITORITEM = 18;
    private static final int LAYOUT_FRAGMENTIDSECURITYADDNID = 19;
    private static final int LAYOUT_FRAGMENTIDSECURITYEDITMONITORITEM = 20;
    private static final int LAYOUT_FRAGMENTIDSECURITYMAIN = 21;
    private static final int LAYOUT_OTPINPUTBOX2FA = 22;
    private static final int LAYOUT_VALIDATEMASTERPASSWORDCOUNTDOWN = 23;

    /**
     * Translates an R.layout resource id into the private index above. It is sized for the 23
     * entries put into it by the static block.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

    static {
        // One put per layout. A layout that is missing here is never bound by getDataBinder, even
        // if it has a case in the switch, because its lookup yields 0.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_bar_2fa, LAYOUT_ACTIONBAR2FA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_bar_id_security_add_monitor_item, LAYOUT_ACTIONBARIDSECURITYADDMONITORITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_bar_id_security_edit_monitor_item, LAYOUT_ACTIONBARIDSECURITYEDITMONITORITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_bar_id_security_main, LAYOUT_ACTIONBARIDSECURITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_two_factor_authentication, LAYOUT_ACTIVITYTWOFACTORAUTHENTICATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_account_monitor_child_layout, LAYOUT_DWMACCOUNTMONITORCHILDLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitor_item_holder, LAYOUT_DWMMONITORITEMHOLDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitor_item_holder_for_account, LAYOUT_DWMMONITORITEMHOLDERFORACCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitor_item_holder_for_email, LAYOUT_DWMMONITORITEMHOLDERFOREMAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitor_item_selectable_holder, LAYOUT_DWMMONITORITEMSELECTABLEHOLDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitor_item_selectable_holder_for_email, LAYOUT_DWMMONITORITEMSELECTABLEHOLDERFOREMAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitor_type_holder, LAYOUT_DWMMONITORTYPEHOLDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_monitoring_nid_item, LAYOUT_DWMMONITORINGNIDITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_selectable_nid_holder, LAYOUT_DWMSELECTABLENIDHOLDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dwm_user_data_item_holder, LAYOUT_DWMUSERDATAITEMHOLDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.force_update_activity, LAYOUT_FORCEUPDATEACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_alert_center_detail, LAYOUT_FRAGMENTALERTCENTERDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_id_security_add_new_monitor_item, LAYOUT_FRAGMENTIDSECURITYADDNEWMONITORITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_id_security_add_nid, LAYOUT_FRAGMENTIDSECURITYADDNID);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_id_security_edit_monitor_item, LAYOUT_FRAGMENTIDSECURITYEDITMONITORITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_id_security_main, LAYOUT_FRAGMENTIDSECURITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.otp_input_box_2fa, LAYOUT_OTPINPUTBOX2FA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.validate_master_password_countdown, LAYOUT_VALIDATEMASTERPASSWORDCOUNTDOWN);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the base-adapters mapper from the data binding library so the runtime also consults
        // it. This mapper does not chain to it itself.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a layout inflated as a single root view. The root's tag must equal
     * "layout/<name>_0" for the layout resolved from layoutId. A layout not in the table returns
     * null, a missing tag throws RuntimeException, and a wrong tag throws
     * IllegalArgumentException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unknown resource ids come back as 0 here, because SparseIntArray returns its default
        // when a key is absent.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only layouts this mapper knows reach the tag check. Other ids fall through to the null
        // at the end without touching the view.
        if(localizedLayoutId > 0) {
            // The tag is read only for known layouts. The view must not be null at this point, or
            // getTag throws before any check.
            final Object tag = view.getTag();
            // A known layout whose root carries no tag cannot be matched to a binding, so this
            // fails with an exception instead of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case below either returns a new binding or throws. No case falls through to
            // the next one or to the final return.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIONBAR2FA: {
                    // Comparison is done from the constant side, so a tag that is not a String
                    // simply fails equals and leads to the exception below.
                    if ("layout/action_bar_2fa_0".equals(tag)) {
                        return new ActionBar2faBindingImpl(component, view);
                    }
                    // Reached when the tag belongs to some other layout or carries a different
                    // suffix. For example, a tag ending in "_1" instead of "_0" lands here.
                    throw new IllegalArgumentException("The tag for action_bar_2fa is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIONBARIDSECURITYADDMONITORITEM: {
                    if ("layout/action_bar_id_security_add_monitor_item_0".equals(tag)) {
                        return new ActionBarIdSecurityAddMonitorItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for action_bar_id_security_add_monitor_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIONBARIDSECURITYEDITMONITORITEM: {
                    if ("layout/action_bar_id_security_edit_monitor_item_0".equals(tag)) {
                        return new ActionBarIdSecurityEditMonitorItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for action_bar_id_security_edit_monitor_item is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIONBARIDSECURITYMAIN: {
                    if ("layout/action_bar_id_security_main_0".equals(tag)) {
                        return new ActionBarIdSecurityMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for action_bar_id_security_main is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYTWOFACTORAUTHENTICATION: {
                    if ("layout/activity_two_factor_authentication_0".equals(tag)) {
                        return new ActivityTwoFactorAuthenticationBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_two_factor_authentication is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMACCOUNTMONITORCHILDLAYOUT: {
                    if ("layout/dwm_account_monitor_child_layout_0".equals(tag)) {
                        return new DwmAccountMonitorChildLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_account_monitor_child_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMMONITORITEMHOLDER: {
                    if ("layout/dwm_monitor_item_holder_0".equals(tag)) {
                        return new DwmMonitorItemHolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitor_item_holder is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMMONITORITEMHOLDERFORACCOUNT: {
                    if ("layout/dwm_monitor_item_holder_for_account_0".equals(tag)) {
                        return new DwmMonitorItemHolderForAccountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitor_item_holder_for_account is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMMONITORITEMHOLDERFOREMAIL: {
                    if ("layout/dwm_monitor_item_holder_for_email_0".equals(tag)) {
                        return new DwmMonitorItemHolderForEmailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitor_item_holder_for_email is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMMONITORITEMSELECTABLEHOLDER: {
                    if ("layout/dwm_monitor_item_selectable_holder_0".equals(tag)) {
                        return new DwmMonitorItemSelectableHolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitor_item_selectable_holder is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMMONITORITEMSELECTABLEHOLDERFOREMAIL: {
                    if ("layout/dwm_monitor_item_selectable_holder_for_email_0".equals(tag)) {
                        return new DwmMonitorItemSelectableHolderForEmailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitor_item_selectable_holder_for_email is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMMONITORTYPEHOLDER: {
                    if ("layout/dwm_monitor_type_holder_0".equals(tag)) {
                        return new DwmMonitorTypeHolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitor_type_holder is invalid. Received: " + tag);
                }
                // Example: R.layout.dwm_monitoring_nid_item maps to index 13 in the lookup, so it
                // lands here. With tag "layout/dwm_monitoring_nid_item_0" it returns a new
                // DwmMonitoringNidItemBindingImpl built on the same component and view.
                case  LAYOUT_DWMMONITORINGNIDITEM: {
                    if ("layout/dwm_monitoring_nid_item_0".equals(tag)) {
                        return new DwmMonitoringNidItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_monitoring_nid_item is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMSELECTABLENIDHOLDER: {
                    if ("layout/dwm_selectable_nid_holder_0".equals(tag)) {
                        return new DwmSelectableNidHolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_selectable_nid_holder is invalid. Received: " + tag);
                }
                case  LAYOUT_DWMUSERDATAITEMHOLDER: {
                    if ("layout/dwm_user_data_item_holder_0".equals(tag)) {
                        return new DwmUserDataItemHolderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dwm_user_data_item_holder is invalid. Received: " + tag);
                }
                case  LAYOUT_FORCEUPDATEACTIVITY: {
                    if ("layout/force_update_activity_0".equals(tag)) {
                        return new ForceUpdateActivityBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for force_update_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTALERTCENTERDETAIL: {
                    if ("layout/fragment_alert_center_detail_0".equals(tag)) {
                        return new FragmentAlertCenterDetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_alert_center_detail is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIDSECURITYADDNEWMONITORITEM: {
                    if ("layout/fragment_id_security_add_new_monitor_item_0".equals(tag)) {
                        return new FragmentIdSecurityAddNewMonitorItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_id_security_add_new_monitor_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIDSECURITYADDNID: {
                    if ("layout/fragment_id_security_add_nid_0".equals(tag)) {
                        return new FragmentIdSecurityAddNidBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_id_security_add_nid is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIDSECURITYEDITMONITORITEM: {
                    if ("layout/fragment_id_security_edit_monitor_item_0".equals(tag)) {
                        return new FragmentIdSecurityEditMonitorItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_id_security_edit_monitor_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIDSECURITYMAIN: {
                    if ("layout/fragment_id_security_main_0".equals(tag)) {
                        return new FragmentIdSecurityMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_id_security_main is invalid. Received: " + tag);
                }
                case  LAYOUT_OTPINPUTBOX2FA: {
                    if ("layout/otp_input_box_2fa_0".equals(tag)) {
                        return new OtpInputBox2faBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for otp_input_box_2fa is invalid. Received: " + tag);
                }
                case  LAYOUT_VALIDATEMASTERPASSWORDCOUNTDOWN: {
                    if ("layout/validate_master_password_countdown_0".equals(tag)) {
                        return new ValidateMasterPasswordCountdownBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for validate_master_password_countdown is invalid. Received: " + tag);
                }
            }
        }
        // Only reached when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP, which signals to the
        // runtime that this mapper does not handle the layout.
        return null;
    }

    /**
     * Reverse of the tag check in getDataBinder: turns a root tag string such as
     * "layout/otp_input_box_2fa_0" back into R.layout.otp_input_box_2fa. It returns 0 when the tag
     * is null or not listed.
     */
    @Override
    public int getLayoutId(String tag) {
        // Guards the map lookup so that a view without a tag yields 0 instead of an exception.
        if (tag == null) {
            return 0;
        }
        // The map holds boxed Integers, so an unknown tag gives null here and must not be unboxed
        // directly.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Variant for a layout that inflates into several root views, where the first view holds the
     * tag. For known layouts it checks only that this tag exists. Since no case builds a
     * multi-root binding, it returns null whenever the tag is present.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, which avoids an index
        // exception.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same translation as the single-view method. Unknown ids skip the tag check and return
        // null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is consulted. The other views in the array are not read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Returned for unknown layouts and for known layouts with a tag alike.
        return null;
    }

    /**
     * Turns a binding-property id into its name. The result is null for any id outside 0 to 39,
     * because SparseArray.get returns null for absent keys.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Holder class, so the property-name table is built on the first call to convertBrIdToString
     * and not when the mapper class loads.
     */
    private static class InnerBrLookup {
        /**
         * Sized for the 40 entries with keys 0 to 39 put in below.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(40);

        static {
            // Id 0 is the "_all" entry, the name used for the id that stands for every property at
            // once. Properties with real names start at 1 and run in alphabetical order.
            sKeys.put(0, "_all");
            sKeys.put(1, "actionBarTitle");
            sKeys.put(2, "addNewDataTypeButton");
            sKeys.put(3, "alertData");
            sKeys.put(4, "attributes");
            sKeys.put(5, "breachTitle");
            sKeys.put(6, "buttonHandler");
            sKeys.put(7, "checkState");
            sKeys.put(8, "checkboxImageId");
            sKeys.put(9, "clickHandler");
            sKeys.put(10, "curSelectedNid");
            sKeys.put(11, "error");
            sKeys.put(12, "errorMessage");
            sKeys.put(13, "itemState");
            sKeys.put(14, "itemValue");
            sKeys.put(15, "monitorItem");
            sKeys.put(16, "monitorType");
            sKeys.put(17, "name");
            sKeys.put(18, "nidActionBarTitle");
            sKeys.put(19, "nidClickHandler");
            sKeys.put(20, "nidDisplayName");
            sKeys.put(21, "nidNativeName");
            sKeys.put(22, "nidValue");
            sKeys.put(23, "normalImageId");
            sKeys.put(24, "quota");
            sKeys.put(25, "quotaForGlobal");
            sKeys.put(26, "quotaForJP");
            sKeys.put(27, "regex");
            sKeys.put(28, "selectedImageId");
            sKeys.put(29, "text");
            sKeys.put(30, "typeId");
            sKeys.put(31, "typeInNidHint");
            sKeys.put(32, "typeInNidValue");
            sKeys.put(33, "typeName");
            sKeys.put(34, "uiDataTypeName");
            sKeys.put(35, "uiTextStrings");
            sKeys.put(36, "userData");
            sKeys.put(37, "userHint");
            sKeys.put(38, "value");
            sKeys.put(39, "visible");
        }
    }

    /**
     * Holder class for the tag-to-layout table used only by getLayoutId. It is initialised on
     * first use.
     */
    private static class InnerLayoutIdLookup {
        /**
         * Capacity 23 matches the number of layouts. Each key is the exact tag string that
         * getDataBinder compares against.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

        static {
            // Every key has the form "layout/<resource name>_0" and maps to that resource's
            // R.layout id. This keeps getLayoutId the inverse of the tag check in getDataBinder.
            sKeys.put("layout/action_bar_2fa_0", R.layout.action_bar_2fa);
            sKeys.put("layout/action_bar_id_security_add_monitor_item_0", R.layout.action_bar_id_security_add_monitor_item);
            sKeys.put("layout/action_bar_id_security_edit_monitor_item_0", R.layout.action_bar_id_security_edit_monitor_item);
            sKeys.put("layout/action_bar_id_security_main_0", R.layout.action_bar_id_security_main);
            sKeys.put("layout/activity_two_factor_authentication_0", R.layout.activity_two_factor_authentication);
            sKeys.put("layout/dwm_account_monitor_child_layout_0", R.layout.dwm_account_monitor_child_layout);
            sKeys.put("layout/dwm_monitor_item_holder_0", R.layout.dwm_monitor_item_holder);
            sKeys.put("layout/dwm_monitor_item_holder_for_account_0", R.layout.dwm_monitor_item_holder_for_account);
            sKeys.put("layout/dwm_monitor_item_holder_for_email_0", R.layout.dwm_monitor_item_holder_for_email);
            sKeys.put("layout/dwm_monitor_item_selectable_holder_0", R.layout.dwm_monitor_item_selectable_holder);
            sKeys.put("layout/dwm_monitor_item_selectable_holder_for_email_0", R.layout.dwm_monitor_item_selectable_holder_for_email);
            sKeys.put("layout/dwm_monitor_type_holder_0", R.layout.dwm_monitor_type_holder);
            sKeys.put("layout/dwm_monitoring_nid_item_0", R.layout.dwm_monitoring_nid_item);
            sKeys.put("layout/dwm_selectable_nid_holder_0", R.layout.dwm_selectable_nid_holder);
            sKeys.put("layout/dwm_user_data_item_holder_0", R.layout.dwm_user_data_item_holder);
            sKeys.put("layout/force_update_activity_0", R.layout.force_update_activity);
            sKeys.put("layout/fragment_alert_center_detail_0", R.layout.fragment_alert_center_detail);
            sKeys.put("layout/fragment_id_security_add_new_monitor_item_0", R.layout.fragment_id_security_add_new_monitor_item);
            sKeys.put("layout/fragment_id_security_add_nid_0", R.layout.fragment_id_security_add_nid);
            sKeys.put("layout/fragment_id_security_edit_monitor_item_0", R.layout.fragment_id_security_edit_monitor_item);
            sKeys.put("layout/fragment_id_security_main_0", R.layout.fragment_id_security_main);
            sKeys.put("layout/otp_input_box_2fa_0", R.layout.otp_input_box_2fa);
            sKeys.put("layout/validate_master_password_countdown_0", R.layout.validate_master_password_countdown);
        }
    }
}
