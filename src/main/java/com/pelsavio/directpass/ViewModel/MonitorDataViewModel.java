/*
 * Backs the dark-web-monitor screens with the list of monitored data types, the items stored under
 * each type, and localized labels for them. initViewModel must run first: it keeps the context,
 * fetches the repository singletons and builds allSupportedTypes, which the type lookups and the
 * email quota check read. Items come from MonitorDataRepository, with two additions: a single
 * in-memory account item when type id 9 is requested, and locally held unverified emails merged
 * into type 0. Writes go to the repository, except that account items are ignored and unverified
 * emails are removed through DWMUtils instead. Every getter builds a new LiveData holding a
 * snapshot, so a LiveData returned earlier is not updated later.
 */
package com.pelsavio.directpass.ViewModel;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.NidBean;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.utils.DWMUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.LoggerFactory;

public class MonitorDataViewModel extends ViewModel {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MonitorDataViewModel.class),"[DWM][MonitorDataViewModel] ");
    private MonitorDataRepository monitorDataRepository;
    private LocalUserDataRepo localUserDataRepo;
    /**
     * Static, so the country table built by createAllNidBeans is shared by every instance and
     * built once, from the context of whichever instance asks first.
     */
    static List<NidBean> nidBeans;
    /**
     * Replaced, not updated, by setCurMonitorType, so observers of a previously returned LiveData
     * never see the new type; null until the first set.
     */
    private LiveData<MonitorType> curMonitorType;
    /**
     * Filled by initViewModel; null before then, which getTypeById checks for.
     */
    private List<MonitorType> allSupportedTypes;
    /**
     * Lazily created per instance and then reused, so every call hands back the same object.
     */
    private MonitorType typeAccount;
    /**
     * Lazily created once per instance; deleteMonitorItem compares against this same object to
     * recognise the placeholder.
     */
    private MonitorItem itemAccount;
    private Context context;
    private Boolean launchByAddNew = false;

    /**
     * Must be called before any other method, since the context and both repositories are null
     * until here. Calling it again rebuilds allSupportedTypes from an empty list, so types are not
     * duplicated.
     */
    public void initViewModel(@NonNull Context context) {
        this.context= context;
        monitorDataRepository = MonitorDataRepository.getInstance(context);
        localUserDataRepo = LocalUserDataRepo.getInstance(context);
        allSupportedTypes = new ArrayList<>();
        // When account monitoring is enabled the synthetic account type (id 9) comes first, ahead
        // of the repository types.
        if(AppStatusHelper.isAccountMonitoringEnabled(context))
            allSupportedTypes.add(getAccountMonitorType());
        // The repository list is read twice, once for the null check and once to iterate; null
        // entries and types not marked visible are skipped.
        if (monitorDataRepository.getAllTypes() != null)
            for (MonitorType monitorType : monitorDataRepository.getAllTypes()) {
                if (monitorType == null) continue;
                if(monitorType.isVisible())
                    allSupportedTypes.add(monitorType);
            }
    }

    public LiveData<List<MonitorType>> getAllTypes() {
        return new MutableLiveData<>(allSupportedTypes);
    }

    /**
     * Linear search by id through the supported types; an unknown id or a call before
     * initViewModel yields a LiveData holding null rather than throwing.
     */
    public LiveData<MonitorType> getTypeById(int typeId) {
        if(allSupportedTypes == null){
            Log.error("LiveData<MonitorType> getTypeById(int typeId) null");
            return new MutableLiveData<>(null);
        }
        for (MonitorType type : allSupportedTypes){
            if (type.getTypeId() == typeId)
                return new MutableLiveData<>(type);
        }
        return new MutableLiveData<>(null);
    }

    /**
     * Reports whether the user already monitors as many verified emails as type 0 allows. It calls
     * getItemsOfTypeId(0), which also drops any unverified email that is already among the
     * monitored ones.
     */
    public boolean isReachedEmailQuota() {
        // Unverified emails are not counted when checking whether the email quota is reached
        List<String> unverifiedEmails = DWMUtils.getInstance(context).unverifiedEmailGet().getEmails();
        int unverifiedEmailCount = unverifiedEmails.size();
        // Default used when no supported type has id 0; otherwise the last type with id 0 supplies
        // the quota.
        int quota = 5;
        boolean reachFlag = false;
        for (int i = 0; i < allSupportedTypes.size(); ++i) {
            MonitorType monitorType = allSupportedTypes.get(i);
            if (monitorType.getTypeId() == 0) {
                quota = monitorType.getQuota();
            }
        }

        // The email list includes unverified emails, so subtract them
        List<MonitorItem> monitoredDataList = getItemsOfTypeId(0).getValue();
        // Example: 7 items listed, 2 of them unverified, quota 5: 7 - 2 = 5 reaches the quota, so
        // the result is true; with 6 items it would be 4 and false. A null list counts as not
        // reached.
        if (monitoredDataList != null && (monitoredDataList.size() - unverifiedEmailCount >= quota)) {
            reachFlag= true;
        }
        return reachFlag;
    }

    public LiveData<MonitorType> getCurMonitorType() {
        return curMonitorType;
    }

    /**
     * Wraps the type in a fresh LiveData each time; getCurMonitorType returns whichever wrapper
     * was set last.
     */
    public void setCurMonitorType(MonitorType type) {
        curMonitorType = new MutableLiveData<>(type);
    }

    /**
     * Synthetic type for account monitoring with id 9 and a quota of 1 in both quota setters; it
     * does not come from the repository.
     */
    private MonitorType getAccountMonitorType() {
        if(typeAccount == null){
            typeAccount = new MonitorType();
            typeAccount.setTypeId(9);
            typeAccount.setName("Account");
            typeAccount.setQuotaForGlobal(1);
            typeAccount.setQuotaForJP(1);
            typeAccount.setNormalImageId(R.drawable.btn_dwm_account_normal);
            typeAccount.setSelectedImageId(R.drawable.btn_dwm_account_selected);
        }
        return typeAccount;
    }

    /**
     * Placeholder item for type 9 with empty value and attributes; getItemsOfTypeId returns it as
     * the only item of that type, and the add, update and delete methods ignore it.
     */
    private MonitorItem getAccountMonitorItem(){
        if(itemAccount == null){
            itemAccount = new MonitorItem();
            itemAccount.setTypeId(9);
            itemAccount.setAttributes("");
            itemAccount.setValue("");
        }
        return itemAccount;
    }

    /**
     * Input type for the entry field: ids 2 and 3 get numeric input, id 0 an email text field, and
     * every other id plain text.
     */
    public int getInputTypeByTypeId(int typeId) {
        switch (typeId) {
            case 2:
            case 3:
                return InputType.TYPE_CLASS_NUMBER;
            case 0:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Maps type ids 0 to 5 to their plural data type label; any other id, including the account
     * type 9, returns an empty string without reading a resource.
     */
    public String getDataTypeStringByTypeId(int typeId) {
        int resId;
        switch (typeId){
            case 1:
                resId = R.string.dwm_data_type_national_id;
                break;
            case 0:
                resId = R.string.dwm_data_type_email;
                break;
            case 2:
                resId = R.string.dwm_data_type_credit_card_number;
                break;
            case 3:
                resId = R.string.dwm_data_type_bank_account_number;
                break;
            case 5:
                resId = R.string.dwm_data_type_passport;
                break;
            case 4:
                resId = R.string.dwm_data_type_driving_license;
                break;
            default:
                return "";
        }
        return context.getString(resId);
    }

    /**
     * Same id mapping as getDataTypeStringByTypeId, returning the singular label.
     */
    public String getSingularDataTypeStringByTypeId(int typeId) {
        int resId;
        switch (typeId){
            case 1:
                resId = R.string.dwm_singular_data_type_national_id;
                break;
            case 0:
                resId = R.string.dwm_singular_data_type_email;
                break;
            case 2:
                resId = R.string.dwm_singular_data_type_credit_card_number;
                break;
            case 3:
                resId = R.string.dwm_singular_data_type_bank_account_number;
                break;
            case 5:
                resId = R.string.dwm_singular_data_type_passport;
                break;
            case 4:
                resId = R.string.dwm_singular_data_type_driving_license;
                break;
            default:
                return "";
        }
        return context.getString(resId);
    }

    /**
     * Same id mapping, returning the title used when adding data of that type.
     */
    public String getAddDataTypeTitleStringByTypeId(int typeId) {
        int resId;
        switch (typeId){
            case 1:
                resId = R.string.dwm_data_type_title_national_id;
                break;
            case 0:
                resId = R.string.dwm_data_type_title_email;
                break;
            case 2:
                resId = R.string.dwm_data_type_title_credit_card_number;
                break;
            case 3:
                resId = R.string.dwm_data_type_title_bank_account_number;
                break;
            case 5:
                resId = R.string.dwm_data_type_title_passport;
                break;
            case 4:
                resId = R.string.dwm_data_type_title_driving_license;
                break;
            default:
                return "";
        }
        return context.getString(resId);
    }

    /**
     * Same id mapping, returning the label for monitored data of that type.
     */
    public String getMonitoredDataTypeStringByTypeId(int typeId) {
        int resId;
        switch (typeId){
            case 1:
                resId = R.string.dwm_monitored_data_type_national_id;
                break;
            case 0:
                resId = R.string.dwm_monitored_data_type_email;
                break;
            case 2:
                resId = R.string.dwm_monitored_data_type_credit_card_number;
                break;
            case 3:
                resId = R.string.dwm_monitored_data_type_bank_account_number;
                break;
            case 5:
                resId = R.string.dwm_monitored_data_type_passport;
                break;
            case 4:
                resId = R.string.dwm_monitored_data_type_driving_license;
                break;
            default:
                return "";
        }
        return context.getString(resId);
    }

    /**
     * Same id mapping, returning the "add new" title for a single item.
     */
    public String getAddNewDataTypeTitleStringByTypeId(int typeId) {
        int resId;
        switch (typeId){
            case 1:
                resId = R.string.dwm_add_new_singular_data_type_national_id;
                break;
            case 0:
                resId = R.string.dwm_add_new_singular_data_type_email;
                break;
            case 2:
                resId = R.string.dwm_add_new_singular_data_type_credit_card_number;
                break;
            case 3:
                resId = R.string.dwm_add_new_singular_data_type_bank_account_number;
                break;
            case 5:
                resId = R.string.dwm_add_new_singular_data_type_passport;
                break;
            case 4:
                resId = R.string.dwm_add_new_singular_data_type_driving_license;
                break;
            default:
                return "";
        }
        return context.getString(resId);
    }

    /**
     * Looks the type up among the supported types and formats its hint resource with that type's
     * quota as the argument, e.g. a quota of 5 is substituted into the type 0 email hint. The id
     * must belong to a supported type, because the looked-up type is used directly.
     */
    public String getMonitorItemQuotaHintStringByTypeId(int typeId) {
        MonitorType monitorType = getTypeById(typeId).getValue();
        int quota = monitorType.getQuota();
        int resId;
        switch (monitorType.getTypeId()){
            case 1:
                resId = R.string.dwm_monitor_type_ssn_hint;
                break;
            case 0:
                resId = R.string.dwm_monitor_type_email_hint;
                break;
            case 2:
                resId = R.string.dwm_monitor_type_credit_card_hint;
                break;
            case 3:
                resId = R.string.dwm_monitor_type_bank_account_hint;
                break;
            case 5:
                resId = R.string.dwm_monitor_type_passport_hint;
                break;
            case 4:
                resId = R.string.dwm_monitor_type_driver_license_hint;
                break;
            default:
                return "";
        }
        return context.getString(resId, quota);
    }

    /**
     * Returns every type 1 item; the nidType argument does not affect the result.
     */
    public LiveData<List<MonitorItem>> getNidItemsWithType(String nidType) {
        return getItemsOfTypeId(1);
    }

    /**
     * Builds the shared country table on first use and wraps the same list in a new LiveData on
     * each call.
     */
    public LiveData<List<NidBean>> getAllNidBeans() {
        if(nidBeans == null)
            nidBeans = createAllNidBeans(context);
        return new MutableLiveData<>(nidBeans);
    }

    /**
     * Five parallel lists of eight localized strings, each read in the same resource order (0, 2,
     * 5, 7, 3, 6, 4, 1); bean i takes entry i from every list, so all lists must keep matching
     * order, and that order becomes the order of the returned list.
     */
    private List<NidBean> createAllNidBeans(Context context){
        List<String> idList = Arrays.asList(context.getString(R.string.dwm_monitor_nid_country_id_0),
                context.getString(R.string.dwm_monitor_nid_country_id_2),
                context.getString(R.string.dwm_monitor_nid_country_id_5),
                context.getString(R.string.dwm_monitor_nid_country_id_7),
                context.getString(R.string.dwm_monitor_nid_country_id_3),
                context.getString(R.string.dwm_monitor_nid_country_id_6),
                context.getString(R.string.dwm_monitor_nid_country_id_4),
                context.getString(R.string.dwm_monitor_nid_country_id_1));
        List<String> countryIdList = new ArrayList<>(idList);
        List<String> countryList = Arrays.asList(context.getString(R.string.dwm_monitor_nid_country_name_0),
                context.getString(R.string.dwm_monitor_nid_country_name_2),
                context.getString(R.string.dwm_monitor_nid_country_name_5),
                context.getString(R.string.dwm_monitor_nid_country_name_7),
                context.getString(R.string.dwm_monitor_nid_country_name_3),
                context.getString(R.string.dwm_monitor_nid_country_name_6),
                context.getString(R.string.dwm_monitor_nid_country_name_4),
                context.getString(R.string.dwm_monitor_nid_country_name_1));
        List<String> countryNameList = new ArrayList<>(countryList);
        List<String> displayList = Arrays.asList(context.getString(R.string.dwm_monitor_nid_display_name_0),
                context.getString(R.string.dwm_monitor_nid_display_name_2),
                context.getString(R.string.dwm_monitor_nid_display_name_5),
                context.getString(R.string.dwm_monitor_nid_display_name_7),
                context.getString(R.string.dwm_monitor_nid_display_name_3),
                context.getString(R.string.dwm_monitor_nid_display_name_6),
                context.getString(R.string.dwm_monitor_nid_display_name_4),
                context.getString(R.string.dwm_monitor_nid_display_name_1));
        List<String> displayNameList = new ArrayList<>(displayList);
        List<String> nativeList = Arrays.asList(context.getString(R.string.dwm_monitor_nid_local_name_0),
                context.getString(R.string.dwm_monitor_nid_local_name_2),
                context.getString(R.string.dwm_monitor_nid_local_name_5),
                context.getString(R.string.dwm_monitor_nid_local_name_7),
                context.getString(R.string.dwm_monitor_nid_local_name_3),
                context.getString(R.string.dwm_monitor_nid_local_name_6),
                context.getString(R.string.dwm_monitor_nid_local_name_4),
                context.getString(R.string.dwm_monitor_nid_local_name_1));
        List<String> nativeNameList = new ArrayList<>(nativeList);
        List<String> typeList = Arrays.asList(context.getString(R.string.dwm_monitor_nid_type_name_0),
                context.getString(R.string.dwm_monitor_nid_type_name_2),
                context.getString(R.string.dwm_monitor_nid_type_name_5),
                context.getString(R.string.dwm_monitor_nid_type_name_7),
                context.getString(R.string.dwm_monitor_nid_type_name_3),
                context.getString(R.string.dwm_monitor_nid_type_name_6),
                context.getString(R.string.dwm_monitor_nid_type_name_4),
                context.getString(R.string.dwm_monitor_nid_type_name_1));
        List<String> typeNameList = new ArrayList<>(typeList);
        List<NidBean> nidBeans = new ArrayList<>();
        String countryId ;
        String country;
        String displayName;
        String nativeName;
        String typeName;
        // Iterates by the id list's size, so every other list needs at least as many entries or
        // get(i) throws.
        for (int i = 0; i < countryIdList.size(); i++) {
            countryId = countryIdList.get(i);
            country = countryNameList.get(i);
            displayName = displayNameList.get(i);
            typeName = typeNameList.get(i);
            nativeName = nativeNameList.get(i);
            nidBeans.add(new NidBean(countryId, country, displayName, typeName, nativeName));
        }
        return nidBeans;
    }

    /**
     * Builds the table lazily like getAllNidBeans; TextUtils.equals also matches two nulls, and an
     * id not in the table returns an empty string.
     */
    public String getNidDisplayNameByCountryId(String countryId){
        if(nidBeans == null)
            nidBeans = createAllNidBeans(context);
        for (NidBean bean : nidBeans){
            if(TextUtils.equals(bean.getCountryId(), countryId))
                return bean.getDisplayName();
        }
        return "";
    }

    /**
     * Same lookup as getNidDisplayNameByCountryId, returning the native name instead.
     */
    public String getNidNativeNameByCountryId(String countryId){
        if(nidBeans == null)
            nidBeans = createAllNidBeans(context);
        for (NidBean bean : nidBeans){
            if(TextUtils.equals(bean.getCountryId(), countryId))
                return bean.getNativeName();
        }
        return "";
    }

    /**
     * Copies the repository items of the given type into a new list, so callers never hold the
     * repository's own list; for type 0 it then appends unverified emails.
     */
    public LiveData<List<MonitorItem>> getItemsOfTypeId(int typeId) {
        List<MonitorItem> filteredList = new ArrayList<>();
        // The account type never reaches the repository; it always yields a one-element list with
        // the shared placeholder item.
        if(typeId == 9){
            filteredList.add(getAccountMonitorItem());
            return new MutableLiveData<>(filteredList);
        }
        List<MonitorItem> itemList = monitorDataRepository.getItemsByTypeId(typeId);
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); ++i)
                filteredList.add(itemList.get(i));
        }
        // Add unverified emails to the email list
        if (typeId == 0) {
            List<String> unverifiedEmails = DWMUtils.getInstance(context).unverifiedEmailGet().getEmails();
            if (unverifiedEmails.size() > 0) {
                Log.debug("[unverified] size = " + unverifiedEmails.size());
            }
            // Each unverified email becomes an item with attributes "unverified:true;". If the
            // list already contains an equal item (per MonitorItem.equals), the email is removed
            // from the unverified store instead of being listed twice, so this getter can change
            // that store.
            for (int i = 0; i < unverifiedEmails.size(); i++) {
                String email = unverifiedEmails.get(i);
                MonitorItem newItem = new MonitorItem(0, email, "unverified:true;");
                if (!filteredList.contains(newItem)) {
                    filteredList.add(newItem);
                    Log.debug("[unverified] Add unverified email: " + email);
                } else {
                    Log.debug("[unverified] Monitored emails contain => " + email);
                    DWMUtils.getInstance(context).unverifiedEmailRemove(email);
                }
            }
        }
        return new MutableLiveData<>(filteredList);
    }

    /**
     * Null items and account-type items are ignored; everything else is inserted through the
     * repository.
     */
    public void addNewMonitorItem(MonitorItem item) {
        if(item == null || item.getTypeId() == 9)return;
        monitorDataRepository.insertItem(item);
    }

    /**
     * Passes the list straight to the repository with no null or account-type filtering.
     */
    public void addNewMonitorItemList(List<MonitorItem> itemList) {
        monitorDataRepository.insertItemList(itemList);
    }

    /**
     * Unverified emails live only in the local store, so they are removed there and the repository
     * is not called; null and the account placeholder are ignored.
     */
    public void deleteMonitorItem(MonitorItem item) {
        if(item == null || item.equals(getAccountMonitorItem()))return;
        // Unverified email-type data should be removed in unverified email box , not by back-end
        if (DWMUtils.getInstance(context).isUnverifiedItem(item)) {
            DWMUtils.getInstance(context).unverifiedEmailRemove(item.getValue());
            return;
        }
        monitorDataRepository.deleteItem(item);
    }

    /**
     * Splits the batch: unverified items are removed one by one from the local store, and the rest
     * go to the repository in one call, which is skipped when nothing remains. Null or empty input
     * returns at once.
     */
    public void deleteMonitorItemList(List<MonitorItem> deleteList) {
        if(deleteList == null || deleteList.size() == 0) return;
        List<MonitorItem> list = new ArrayList<>();
        for (MonitorItem item : deleteList) {
            // Unverified email-type data should be removed in unverified email box , not by back-end
            if (DWMUtils.getInstance(context).isUnverifiedItem(item)) {
                DWMUtils.getInstance(context).unverifiedEmailRemove(item.getValue());
                continue;
            }
            list.add(item);
        }
        if (list.size() > 0) {
            monitorDataRepository.deleteItemList(list);
        }
    }

    /**
     * Same guard as addNewMonitorItem before updating through the repository.
     */
    public void updateMonitorItem(MonitorItem item) {
        if(item == null || item.getTypeId() == 9)return;
        monitorDataRepository.updateItem(item);
    }

    /**
     * Before initViewModel the repository is null, so only the account refresh step runs.
     */
    public void reloadData() {
        if (null != monitorDataRepository)
            monitorDataRepository.refresh();
        refreshAccountData();
    }

    private void refreshAccountData(){
        Log.debug("refreshAccountData()");
    }

    /**
     * Wraps the repository's list for the type in a new LiveData; needs initViewModel to have set
     * localUserDataRepo.
     */
    public LiveData<List<String>> getLocalUserDataListByTypeId(int typeId) {
        Log.debug("getLocalUserDataListByTypeId: typeId==" + typeId);
        return new MutableLiveData<>(localUserDataRepo.getUserDataListByTypeId(typeId));
    }

    /**
     * Snapshot of the repository's error flag at call time; the returned LiveData does not follow
     * later changes.
     */
    public LiveData<Boolean> isFatalError() {
        Boolean fatalError = monitorDataRepository.isFatalError();
        Log.debug("isFatalError: " + fatalError);
        return new MutableLiveData<>(fatalError);
    }

    /**
     * Opens the alert history repository only when the alert feature flag is on; otherwise it does
     * nothing.
     */
    public void updateAlertHistory() {
        if(DWMHelper.showAlertFeature)
            AlertHistoryRepository.getInstance(context).open();
    }

    public Boolean getLaunchByAddNew() {
        return launchByAddNew;
    }

    public void setLaunchByAddNew(Boolean launchByAddNew) {
        this.launchByAddNew = launchByAddNew;
    }
}
