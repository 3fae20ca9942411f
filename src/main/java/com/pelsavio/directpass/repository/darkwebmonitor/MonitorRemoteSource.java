/*
 * Keeps the dark-web monitor list for one user in memory and syncs it with a remote service.
 * Entries are grouped by integer type id in a shared map. setSupportedTypes prepares empty lists,
 * subscribes to EventBus and starts a download. A get or put response comes back as an event and
 * is passed to parseJsonObject. That method decrypts the payload, keeps only entries whose hash
 * matches, rebuilds the map and hands it to the callback. Each change (insert, delete, purge)
 * first edits the map, then builds a payload from the whole map and sends it with a put task, and
 * the server's reply replaces the local lists again.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.pelsavio.directpass.RetrofitTask.dwm.GetMonitorListTask;
import com.pelsavio.directpass.RetrofitTask.dwm.PutMonitorListTask;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.MonitorListBean;
import com.pelsavio.directpass.model.dwm.MonitorListBeanValueBuilder;
import com.pelsavio.directpass.model.dwm.MonitorListPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.MyPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Only one shared instance exists, and results reach it through EventBus subscriptions rather than
 * direct return values from the tasks it starts.
 */
public class MonitorRemoteSource {

    /**
     * onMonitorListReponse receives the live itemStoreMap field itself, not a copy. onError fires
     * for failed get or put events. onFatalError fires after every RetrofitHttpEvent with the
     * current fatal flag.
     */
    public interface Callback {
        void onMonitorListReponse(Map<Integer, List<MonitorItem>> itemStoreMap);
        void onError(RetrofitHttpEvent event);
        void onFatalError(boolean isFatal);
    }

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MonitorRemoteSource.class), "[DWM][RemoteSource] ");
    /**
     * Cleared at the start of each RetrofitHttpEvent and set only by handleFatalError, so it
     * reflects the latest HTTP result alone.
     */
    private boolean fatalError = false;
    /**
     * Holds the last decoded bean after hash filtering; parseJsonObject replaces it on every
     * accepted response.
     */
    private MonitorListBean monitorListBean = new MonitorListBean();
    /**
     * Maps type id to its items: the ids of the supported types plus 6, 7 and 8 for the extra
     * national-ID kinds, while id 1 itself holds only ssn entries.
     */
    private Map<Integer, List<MonitorItem>> itemStoreMap = new HashMap<>();
    /**
     * Controls which lists are reset, rebuilt from a response and sent in a payload; replaced by a
     * copy in setSupportedTypes.
     */
    private List<MonitorType> supportedTypes;
    private Context context;
    private Callback callback;
    private static MonitorRemoteSource instance;
    /**
     * Updated only from the connectivity BooleanEvent handled at the end of this class.
     */
    private boolean networkConnectivity = true;
    /**
     * Set to true only by insert of a type-0 item. Most other public calls clear it. A failed put
     * while it is true logs an analytics event and clears it.
     */
    private boolean curInsertingEmail = false;

    /**
     * The context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static MonitorRemoteSource getInstance(Context context) {
        if(instance == null) {
            instance = new MonitorRemoteSource(context);
        }
        return instance;
    }

    /**
     * Clears the encrypted-data preference but leaves itemStoreMap empty until setSupportedTypes,
     * close or purgeAll fills it with lists.
     */
    private MonitorRemoteSource(Context context) {
        this.context = context;
        this.supportedTypes = new ArrayList<>();
        clearEncryptedDataCache();
    }

    /**
     * The order matters: lists are reset so each supported type and ids 6 to 8 have a list.
     * Registration comes before the download so the task's result event has a subscriber when it
     * is posted.
     */
    void setSupportedTypes(List<MonitorType> supportedTypes) {
        this.supportedTypes = new ArrayList<>(supportedTypes);
        resetStoreLists();
        registerEventBus();
        downloadMonitorList();
    }

    private boolean networkConnected() {
        return networkConnectivity;
    }

    private void setNetworkConnectivity(boolean isConnected) {
        networkConnectivity = isConnected;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * After this, download and put results are no longer handled; setSupportedTypes registers
     * again.
     */
    public void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Empties the lists and the preference cache but keeps the callback and the EventBus
     * registration.
     */
    public void close() {
        resetStoreLists();
        clearEncryptedDataCache();
    }

    /**
     * Puts fresh list objects into the map, so any list a caller got earlier from getItemsByTypeId
     * is no longer the one being updated.
     */
    private void resetStoreLists() {
        for (MonitorType monitorType : supportedTypes) {
            itemStoreMap.put(monitorType.getTypeId(), new ArrayList<MonitorItem>());
        }
        // extra national ID lists: 6 = nid, 7 = sin, 8 = tax_id
        itemStoreMap.put(6, new ArrayList<MonitorItem>());
        itemStoreMap.put(7, new ArrayList<MonitorItem>());
        itemStoreMap.put(8, new ArrayList<MonitorItem>());
    }

    /**
     * Wipes the preference file named "cached_monitor_enc".
     */
    private void clearEncryptedDataCache() {
        MyPref encryptedDataSourceHash = new MyPref(context, "cached_monitor_enc");
        encryptedDataSourceHash.clear();
    }

    /**
     * Only three codes set the flag; any other code clears it.
     */
    private void handleFatalError(int errorCode) {
        if ((errorCode == 49010001) || (errorCode == 49010007) ||
                (errorCode == 94000004)) {
            fatalError = true;   // Fatal
        } else {
            fatalError = false;
        }
    }

    /**
     * Builds a readable message for five known codes and reuses the log text for the rest. It logs
     * the result, posts a DWMEvent 8002 carrying the code as a string, and then updates the fatal
     * flag. Example: code 94000020 gives "Email is not verified." followed by "\nError code:
     * 94000020".
     */
    private void handleError(int errorCode, String errorString) {
        String log = String.format("%s.\nMonitor API error code: %d", errorString, errorCode);
        String errorMsg = String.format("\nError code: %d", errorCode);
        switch (errorCode) {
            case 94000002:
                errorMsg = "Parameter format or value is incorrect." + errorMsg;
                break;
            case 94000004:
                errorMsg = "Connection to external service timeout (to retry)." + errorMsg;
                break;
            case 94000003:
                errorMsg = "User license is expired or is free license." + errorMsg;
                break;
            case 94000020:
                errorMsg = "Email is not verified." + errorMsg;
                break;
            case 94010001:
                errorMsg = "User has not signin." + errorMsg;
                break;
            default:
                errorMsg = log;
        }
        log = log + " " + errorMsg;
        Log.error(log);

        // This class's own DWMEvent handler acts only on type 8001, so it ignores this post.
        EventBus.getDefault().post(new DWMEvent(8002, String.valueOf(errorCode)));

        handleFatalError(errorCode);
    }

    /**
     * Accepts an entry only when it is a map with a non-null "raw" whose lowercase SHA-256 equals
     * its "value" field. Entries without a country_id are stored as the bare raw string. Entries
     * with a country_id keep the whole map so the national-ID converter can read it. Non-map
     * entries are silently dropped.
     */
    private void addValidData(ArrayList<Object> fillData, Object data) {
        if (data instanceof LinkedTreeMap) {
            //store sub data which have delivered hash
            LinkedTreeMap monitorDataLinkedTreeMap = (LinkedTreeMap)data;
            String dataRaw = (String)monitorDataLinkedTreeMap.get("raw");
            String dataHash = (String)monitorDataLinkedTreeMap.get("value");
            String countryId = (String)monitorDataLinkedTreeMap.get("country_id");

            if(dataRaw != null) {
                String hashWithLowercase = DWMHelper.getInstance().getSha256HashWithLowercase(dataRaw);

                if (TextUtils.equals(dataHash, hashWithLowercase)) { //check if valid data
                    if (TextUtils.isEmpty(countryId)) {
                        fillData.add(dataRaw);
                    } else {
                        fillData.add(data);
                    }
                }
            }
        }
    }

    /**
     * Runs addValidData over each of the nine categories to build a new bean. Each getter on the
     * input must return a non-null list, because size() is called on it.
     */
    private MonitorListBean extractRawDataFromDataBean(MonitorListBean data) {
        MonitorListBean dataBean = new MonitorListBean();

        ArrayList<Object> bankAccount = new ArrayList<>();
        ArrayList<Object> dataBankAccount = data.getBankAccount();
        for(int i = 0; i < dataBankAccount.size(); i++) {
            addValidData(bankAccount, dataBankAccount.get(i));
        }
        dataBean.setBankAccount(bankAccount);

        ArrayList<Object> taxId = new ArrayList<>();
        ArrayList<Object> dataTaxId = data.getTaxId();
        for(int i = 0; i < dataTaxId.size(); i++) {
            addValidData(taxId, dataTaxId.get(i));
        }
        dataBean.setTaxId(taxId);

        ArrayList<Object> ssn = new ArrayList<>();
        ArrayList<Object> dataSsn = data.getSsn();
        for(int i = 0; i < dataSsn.size(); i++) {
            addValidData(ssn, dataSsn.get(i));
        }
        dataBean.setSsn(ssn);

        ArrayList<Object> nid = new ArrayList<>();
        ArrayList<Object> dataNid = data.getNid();
        for(int i = 0; i < dataNid.size(); i++) {
            addValidData(nid, dataNid.get(i));
        }
        dataBean.setNid(nid);

        ArrayList<Object> sin = new ArrayList<>();
        ArrayList<Object> dataSin = data.getSin();
        for(int i = 0; i < dataSin.size(); i++) {
            addValidData(sin, dataSin.get(i));
        }
        dataBean.setSin(sin);

        ArrayList<Object> creditCard = new ArrayList<>();
        ArrayList<Object> dataCreditCard = data.getCreditCard();
        for(int i = 0; i < dataCreditCard.size(); i++) {
            addValidData(creditCard, dataCreditCard.get(i));
        }
        dataBean.setCreditCard(creditCard);

        ArrayList<Object> drivingLicense = new ArrayList<>();
        ArrayList<Object> dataDrivingLicense = data.getDrivingLicense();
        for(int i = 0; i < dataDrivingLicense.size(); i++) {
            addValidData(drivingLicense, dataDrivingLicense.get(i));
        }
        dataBean.setDrivingLicense(drivingLicense);

        ArrayList<Object> passport = new ArrayList<>();
        ArrayList<Object> dataPassport = data.getPassport();
        for(int i = 0; i < dataPassport.size(); i++) {
            addValidData(passport, dataPassport.get(i));
        }
        dataBean.setPassport(passport);

        ArrayList<Object> email = new ArrayList<>();
        ArrayList<Object> dataEmail = data.getEmail();
        for(int i = 0; i < dataEmail.size(); i++) {
            addValidData(email, dataEmail.get(i));
        }
        dataBean.setEmail(email);

        return dataBean;
    }

    /**
     * Casts every entry to String, which matches what addValidData stores for entries without a
     * country_id. A map entry in one of these categories would throw ClassCastException here.
     */
    private List<MonitorItem> convertRawDataToMonitorItem(ArrayList<Object> data, int type) {
        List<MonitorItem> genItemList = new ArrayList<>();
        for(int i = 0; i < data.size(); i++) {
            String dataRaw = (String)data.get(i);
            genItemList.add(new MonitorItem(type, dataRaw));
        }
        return genItemList;
    }

    /**
     * Expects map entries as kept by addValidData when a country_id is present. Every item gets
     * type 1 whatever list it came from; the national-ID kind travels in the attributes built from
     * nidType and countryId.
     */
    private List<MonitorItem> convertNidObjectToMonitorItem(ArrayList<Object> data, String nidType) {
        List<MonitorItem> genItemList = new ArrayList<>();
        for(int i = 0; i < data.size(); i++) {
            LinkedTreeMap dataLinkedTreeMap = (LinkedTreeMap)data.get(i);
            String nidValue = (String)dataLinkedTreeMap.get("raw");
            String countryId = (String)dataLinkedTreeMap.get("country_id");
            String attributes = DWMUtils.getInstance(context).makeNidAttrString(nidType, countryId);
            genItemList.add(new MonitorItem(1, nidValue, attributes));
        }
        return genItemList;
    }

    /**
     * Returns early, leaving the store and callback untouched, when the object is null, lacks
     * "encrypted", holds an empty value or decrypts to text that is not JSON.
     */
    private void parseJsonObject(JSONObject jsonObject) {
        if((jsonObject == null) || !jsonObject.has("encrypted")) {
            Log.error("parseJsonObject: invalid data.");
            return;
        }

        String encryptedData = jsonObject.optString("encrypted");
        if (TextUtils.isEmpty(encryptedData)) {
            Log.error("parseJsonObject: encrypted is empty.");
            return;
        }
        if(encryptedDataNotChanged(encryptedData)) {
            Log.info("Data has no change, ignore.");
            return;
        }

        // The JSONObject parse serves only to pretty-print the decrypted data to the sensitive log
        // and to reject non-JSON text before Gson sees it.
        String cleanedData = CommonUtils.decryptString(context, encryptedData);
        try {
            JSONObject json = new JSONObject(cleanedData);
            Log.print_sensitive_data(json.toString(2));
        } catch (JSONException e) {
            Log.print_sensitive_data(cleanedData);
            Log.error("Invalid monitor data, ignore.");
            return;
        }

        // Handle gson parsing failed
        MonitorListPayload monitorListPayload = null;
        try {
            monitorListPayload = new Gson().fromJson(cleanedData, MonitorListPayload.class);
            if(monitorListPayload == null) {
                Log.error("parseJsonObject: parsed data payload is null.");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("Failed to deserialize monitor payload, ignore.");
            return;
        }

        // Only entries that pass the hash check reach the monitor lists built below.
        MonitorListBean monitorListBean = monitorListPayload.getData();
        this.monitorListBean = extractRawDataFromDataBean(monitorListBean); // extract 'raw' value

        // Only supported types are rebuilt here; lists of other ids keep their old contents. Type
        // 1 fans out into four entries. Example: ssn [A] and nid [B] give 1=[A], 6=[B], 7=[] and
        // 8=[].
        for (MonitorType monitorType : supportedTypes) { // create para list
            List<MonitorItem> genItemList;
            switch (monitorType.getTypeId()) {
                case 0: // email
                    genItemList = convertRawDataToMonitorItem(this.monitorListBean.getEmail(), 0);
                    itemStoreMap.put(0, genItemList);
                    break;
                case 3: // bank account
                    genItemList = convertRawDataToMonitorItem(this.monitorListBean.getBankAccount(), 3);
                    itemStoreMap.put(3, genItemList);
                    break;
                case 2: // credit card
                    genItemList = convertRawDataToMonitorItem(this.monitorListBean.getCreditCard(), 2);
                    itemStoreMap.put(2, genItemList);
                    break;
                case 5: // passport
                    genItemList = convertRawDataToMonitorItem(this.monitorListBean.getPassport(), 5);
                    itemStoreMap.put(5, genItemList);
                    break;
                case 4: // driving license
                    genItemList = convertRawDataToMonitorItem(this.monitorListBean.getDrivingLicense(), 4);
                    itemStoreMap.put(4, genItemList);
                    break;
                case 1: // national IDs: ssn, nid, sin, tax_id
                    genItemList = convertNidObjectToMonitorItem(this.monitorListBean.getSsn(), "ssn");
                    itemStoreMap.put(1, genItemList);
                    genItemList = convertNidObjectToMonitorItem(this.monitorListBean.getNid(), "nid");
                    itemStoreMap.put(6, genItemList);
                    genItemList = convertNidObjectToMonitorItem(this.monitorListBean.getSin(), "sin");
                    itemStoreMap.put(7, genItemList);
                    genItemList = convertNidObjectToMonitorItem(this.monitorListBean.getTaxId(), "tax_id");
                    itemStoreMap.put(8, genItemList);
                    break;
                default:
                    Log.error("Error type ID: " + monitorType.getTypeId());
                    break;
            }
        }

        // Called only when every step above succeeded, with the shared map itself.
        if(callback != null) {
            callback.onMonitorListReponse(itemStoreMap);
        }
    }

    // Change detection is disabled: the data is always treated as changed.
    private boolean encryptedDataNotChanged(String encryptedData) {
        return false;
    }

    /**
     * Builds two beans from the same lists. The hash bean goes into the payload as a structure.
     * The raw bean is wrapped as {"data": ...} and encrypted, the same shape that parseJsonObject
     * decrypts and reads back through getData. When encryptHashData is false, every category in
     * the hash bean is an empty list.
     */
    private MonitorListPayload prepareMonitorListPayload(boolean encryptHashData) {
        if (supportedTypes == null) {
            Log.error("prepareMonitorListPayload: supportedTypes==null");
            return null;
        }
        MonitorListBean monitorListBeanHash = new MonitorListBean();
        MonitorListBean monitorListBeanRaw = new MonitorListBean();

        for (MonitorType monitorType : supportedTypes) {
            int type = monitorType.getTypeId();
            genDataBeanByMonitorList(type, itemStoreMap.get(type), monitorListBeanHash, monitorListBeanRaw, encryptHashData);
        }

        // Ids 6 to 8 are always sent, even without type 1 in supportedTypes. Their lists must
        // therefore exist, which resetStoreLists ensures; a null list would throw on size().
        genDataBeanByMonitorList(6, itemStoreMap.get(6), monitorListBeanHash, monitorListBeanRaw, encryptHashData);
        genDataBeanByMonitorList(7, itemStoreMap.get(7), monitorListBeanHash, monitorListBeanRaw, encryptHashData);
        genDataBeanByMonitorList(8, itemStoreMap.get(8), monitorListBeanHash, monitorListBeanRaw, encryptHashData);

        String monitorListDataRaw = String.format("{\"data\": %s}", new Gson().toJson(monitorListBeanRaw));
        String encMonitorListData = CommonUtils.encryptString(context, monitorListDataRaw);
        return new MonitorListPayload(monitorListBeanHash, encMonitorListData);
    }

    /**
     * Fills one category of both beans from a single store list. Type id picks the setter pair,
     * and unknown ids build lists that are then discarded.
     */
    private void genDataBeanByMonitorList(int type, List<MonitorItem> itemStoreList, MonitorListBean monitorListBeanHash, MonitorListBean monitorListBeanRaw, boolean encryptHashData) {
        MonitorListBeanValueBuilder valueBuilderForHash = new MonitorListBeanValueBuilder();
        MonitorListBeanValueBuilder valueBuilderForRaw = new MonitorListBeanValueBuilder();

        // When false, the hash builder stays empty, so the hash bean's category is set to an empty
        // list while the raw bean still gets every item.
        if(encryptHashData) {
            for (int item = 0; item < itemStoreList.size(); item++) { // add itemStoreList para to list.value
                valueBuilderForHash.addHashAndMaskData(itemStoreList.get(item));
            }
        }
        for (int item = 0; item < itemStoreList.size(); item++) { // add itemStoreList para to list.value
            valueBuilderForRaw.addHashAndRawValue(itemStoreList.get(item));
        }

        switch (type) {
            case 0:
                monitorListBeanHash.setEmail(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setEmail(valueBuilderForRaw.buildArrayList());
                break;
            case 2:
                monitorListBeanHash.setCreditCard(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setCreditCard(valueBuilderForRaw.buildArrayList());
                break;
            case 3:
                monitorListBeanHash.setBankAccount(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setBankAccount(valueBuilderForRaw.buildArrayList());
                break;
            case 5:
                monitorListBeanHash.setPassport(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setPassport(valueBuilderForRaw.buildArrayList());
                break;
            case 4:
                monitorListBeanHash.setDrivingLicense(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setDrivingLicense(valueBuilderForRaw.buildArrayList());
                break;
            case 1:
                monitorListBeanHash.setSsn(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setSsn(valueBuilderForRaw.buildArrayList());
                break;
            case 7:
                monitorListBeanHash.setSin(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setSin(valueBuilderForRaw.buildArrayList());
                break;
            case 8:
                monitorListBeanHash.setTaxId(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setTaxId(valueBuilderForRaw.buildArrayList());
                break;
            case 6:
                monitorListBeanHash.setNid(valueBuilderForHash.buildArrayList());
                monitorListBeanRaw.setNid(valueBuilderForRaw.buildArrayList());
                break;
            default:
                break;
        }
    }

    /**
     * For type 1 with attributes, the "nid_type" attribute picks the target list. For example,
     * "sin" removes from list 7 and "tax_id" from list 8. A kind matching no case removes nothing.
     * An empty result falls through to the plain type-id path below.
     */
    private void removeItemValue(MonitorItem monitorItem) {
        if(itemStoreMap == null) {
            Log.error("removeItemValue: itemStoreMap==null");
            return;
        }

        boolean useAttr = false;
        int type = monitorItem.getTypeId();
        String value = monitorItem.getValue();
        String attributes = monitorItem.getAttributes();
        String countryId = "nid"; // a random value to prevent unitialized error

        if((type == 1) && !TextUtils.isEmpty(attributes)) {
            countryId = DWMUtils.getInstance(context).getAttrFromAttributes(attributes, "nid_type", "ssn");
            useAttr = !TextUtils.isEmpty(countryId);
        }

        if (useAttr) {
            switch (countryId) {
                case "ssn":
                    listDrops(itemStoreMap.get(1), value);
                    break;
                case "sin":
                    listDrops(itemStoreMap.get(7), value);
                    break;
                case "nid":
                    listDrops(itemStoreMap.get(6), value);
                    break;
                case "tax_id":
                    listDrops(itemStoreMap.get(8), value);
                    break;
            }
        } else {
            // Ids outside 0 to 8 are ignored, so removing them is a no-op.
            if ((type >= 0) && (type <= 8)) {
                listDrops(itemStoreMap.get(type), value);
            }
        }
    }

    /**
     * Returns true only when the value is already in the target list. It returns false both when
     * the item was added and when no list exists for the type. Duplicates are judged by value
     * within one list only, so the same value may sit under two different types.
     */
    private boolean addItemValueIfNotFound(MonitorItem monitorItem) {
        boolean insertFailed = false;
        boolean useAttr = false;

        int type = monitorItem.getTypeId();
        String value = monitorItem.getValue();
        String attributes = monitorItem.getAttributes(); // For NID only
        String countryId = "nid"; // a random country id to prevent unitialized error

        // Unlike removeItemValue, this path uses the attribute whenever attributes are present,
        // even if the lookup returns an empty string.
        if((type == 1) && !TextUtils.isEmpty(attributes)) {
            countryId = DWMUtils.getInstance(context).getAttrFromAttributes(attributes, "nid_type", "ssn");
            useAttr = true;
        }

        if (useAttr) {
            List<MonitorItem> list = new ArrayList<>();
            switch (countryId) {
                case "ssn":
                    list = itemStoreMap.get(1);
                    break;
                case "sin":
                    list = itemStoreMap.get(7);
                    break;
                case "nid":
                    list = itemStoreMap.get(6);
                    break;
                case "tax_id":
                    list = itemStoreMap.get(8);
                    break;
            }

            if (list == null) {
                return false;
            }
            insertFailed = listContains(list, value);
            if (!insertFailed) {
                list.add(monitorItem);
            }
        } else {
            if ((type >= 0) && (type <= 8)) {
                List<MonitorItem> list = itemStoreMap.get(type);
                if (list == null) {
                    return false;
                }

                insertFailed = listContains(list, value);
                if (!insertFailed) {
                    list.add(monitorItem);
                }
            }
        }
        return insertFailed;
    }

    /**
     * Also clears curInsertingEmail. For type 1, it returns a new merged list in the order ssn,
     * sin, nid, tax_id, so changes to it do not reach the store. For other types, it returns the
     * map's own list, which is null for an id with no list.
     */
    List<MonitorItem> getItemsByTypeId(int type) {
        List<MonitorItem> itemList = new ArrayList<>();
        curInsertingEmail = false;

        if (monitorListBean == null) {
            downloadMonitorList();
            return null;
        }

        if(type == 1) {
            // merge all national ID lists: ssn, sin, nid, tax_id
            itemList = new ArrayList<>();

            if(itemStoreMap.get(1) != null) {
                itemList.addAll(itemStoreMap.get(1));
            }
            if(itemStoreMap.get(7) != null) {
                itemList.addAll(itemStoreMap.get(7));
            }
            if(itemStoreMap.get(6) != null) {
                itemList.addAll(itemStoreMap.get(6));
            }
            if(itemStoreMap.get(8) != null) {
                itemList.addAll(itemStoreMap.get(8));
            }
        } else {
            itemList = itemStoreMap.get(type);
        }


        return itemList;
    }

    /**
     * Matches values exactly with TextUtils.equals. It returns an empty list, never null, when
     * nothing matches or the type has no list.
     */
    List<MonitorItem> getItemsByValue(int type, String suppliedData) {
        List<MonitorItem> totalList = getItemsByTypeId(type);
        List<MonitorItem> resultList = new ArrayList<>();

        curInsertingEmail = false;

        if (totalList != null) {
            for (int i = 0; i < totalList.size(); i++) {
                MonitorItem monitorItem = totalList.get(i);
                if (TextUtils.equals(monitorItem.getValue(), suppliedData)) {
                    resultList.add(monitorItem);
                }
            }
        }
        return resultList;
    }

    /**
     * Fills the shared session value from account status only when it is empty, then starts the
     * async get. The result arrives later as RetrofitHttpEvent 1570 or 1571.
     */
    void downloadMonitorList() {
        if (TextUtils.isEmpty(EnvProperty.CI_SESSION)) {
            EnvProperty.CI_SESSION = AccountStatusHelper.getCISession(context);
        }

        new GetMonitorListTask(context, EnvProperty.CI_SESSION).executeAsync();
    }

    /**
     * A null list counts as not containing the value.
     */
    private boolean listContains(List<MonitorItem> list, String value) {
        if(list == null) {
            return false;
        }

        MonitorItem item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            if (TextUtils.equals(item.getValue(), value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes entries whose value equals the given one; a null list is ignored.
     */
    private void listDrops(List<MonitorItem> list, String value) {
        if(list ==null)
            return;

        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getValue(), value)) {
                list.remove(i);
            }
        }
    }

    private void putMonitorList(MonitorListPayload monitorListPayload) {
        new PutMonitorListTask(context, EnvProperty.CI_SESSION, monitorListPayload).executeAsync();
    }

    /**
     * Same put request with an extra false argument passed to the task.
     */
    private void putMonitorListForMaskData(MonitorListPayload monitorListPayload) {
        new PutMonitorListTask(context, EnvProperty.CI_SESSION, monitorListPayload, false).executeAsync();
    }

    /**
     * Removes every item locally first, then sends one put carrying the whole remaining store
     * rather than one request per item.
     */
    public void deleteItems(List<MonitorItem> itemsToDrop) {
        MonitorListPayload monitorListPayload;

        if(itemsToDrop==null)
            return;

        if(itemsToDrop.size() > 0) {
            FcmAnalytics.logEventAddMonitor(itemsToDrop.get(0).getTypeId());
        }

        curInsertingEmail = false;

        for(MonitorItem monitorItem: itemsToDrop) {
            FcmAnalytics.logEventRemoveMonitor(monitorItem.getTypeId());
            removeItemValue(monitorItem);
        }

        monitorListPayload = prepareMonitorListPayload(true);

        if(monitorListPayload == null) {
            return;
        }

        putMonitorList(monitorListPayload);
    }

    /**
     * A duplicate stops here, so nothing is sent. The email flag is set only for type 0 so a put
     * failure can be logged as a failed email verification.
     */
    public void insert(MonitorItem monitorItem) {
        if (addItemValueIfNotFound(monitorItem)) {
            Log.error("insert: data not synced (duplicate)");
            return;
        }
        Log.debug("insert: add a new item");

        FcmAnalytics.logEventAddMonitor(monitorItem.getTypeId());

        curInsertingEmail = false;
        if(monitorItem.getTypeId() == 0) {
            curInsertingEmail = true;
        }

        MonitorListPayload monitorListPayload = prepareMonitorListPayload(true);
        if(monitorListPayload == null) {
            return;
        }

        putMonitorList(monitorListPayload);
    }

    /**
     * Duplicates are skipped with a log line, but one put of the full store is still sent, even
     * when every item was a duplicate.
     */
    public void insertList(List<MonitorItem> itemsToAdd) {
        MonitorListPayload monitorListPayload;

        if(itemsToAdd == null) {
            return;
        }

        curInsertingEmail = false;

        if(itemsToAdd.size() > 0) {
            FcmAnalytics.logEventAddMonitor(itemsToAdd.get(0).getTypeId());
        }

        for(MonitorItem monitorItem: itemsToAdd) {
            if (addItemValueIfNotFound(monitorItem)) {
                Log.error("insertList: data not synced (duplicate)");
            }
        }

        monitorListPayload = prepareMonitorListPayload(true);
        if(monitorListPayload == null) {
            return;
        }

        putMonitorList(monitorListPayload);
    }

    /**
     * Removes one item locally and sends the full remaining store.
     */
    public void delete(MonitorItem monitorItem) {
        MonitorListPayload monitorListPayload;

        FcmAnalytics.logEventRemoveMonitor(monitorItem.getTypeId());

        curInsertingEmail = false;

        removeItemValue(monitorItem);
        monitorListPayload = prepareMonitorListPayload(true);
        if(monitorListPayload == null) {
            return;
        }

        putMonitorList(monitorListPayload);
    }

    /**
     * Replaces every list with an empty one, so the payload sent tells the server the monitor list
     * is now empty.
     */
    public void purgeAll() {
        MonitorListPayload monitorListPayload;
        resetStoreLists();
        clearEncryptedDataCache();

        monitorListPayload = prepareMonitorListPayload(false);
        if(monitorListPayload == null) {
            return;
        }

        putMonitorList(monitorListPayload);
    }

    /**
     * Sends the current store unchanged through the put variant that passes the extra false
     * argument.
     */
    public void sendMaskData() {
        MonitorListPayload monitorListPayload = prepareMonitorListPayload(true);
        if(monitorListPayload == null) {
            return;
        }

        putMonitorListForMaskData(monitorListPayload);
    }

    /**
     * POSTING mode runs the handler on whichever thread posted the event. Type 8001 with a
     * non-empty value starts an email insert.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(DWMEvent event) {
        String email;

        if (event.getType() == 8001) { // email insert request
            email = event.mValue;
            if(!TextUtils.isEmpty(email)) {
                insert(new MonitorItem(0, email));
            }
        }
    }

    /**
     * Both get success (1570) and put success (1580) go through parseJsonObject, so after any
     * change the server's reply rebuilds the local store. Failures log, set the fatal flag and
     * notify onError. onFatalError then runs for every RetrofitHttpEvent, including codes this
     * switch ignores.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(RetrofitHttpEvent event) {
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        fatalError = false;

        switch(event.what) {
            case 1571:
                Log.error("PORTAL_GET_MONITOR_LIST_FAIL");
                handleError(event.errorCode, event.description);
                if(callback != null) {
                    callback.onError(event);
                }
                break;
            case 1570:
                Log.debug("PORTAL_GET_MONITOR_LIST_SUCC");
                parseJsonObject((JSONObject) event.obj);
                break;
            case 1580:
                Log.debug("PORTAL_PUT_MONITOR_LIST_SUCC");
                parseJsonObject((JSONObject) event.obj);
                break;
            case 1581:
                Log.error("PORTAL_PUT_MONITOR_LIST_FAIL");
                handleError(event.errorCode, event.description);

                if(callback != null) {
                    callback.onError(event);
                }

                if(curInsertingEmail) {
                    FcmAnalytics.logEventFinishEmailVerificationFailed("UpdateMonitorFail");
                    curInsertingEmail = false;
                }
                break;
        }
        if(callback != null) {
            callback.onFatalError(fatalError);
        }
    }

    /**
     * Only type 5030 changes the stored connectivity flag; other boolean events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(BooleanEvent booleanEvent) {
        if (booleanEvent.getType() == 5030) { // network connectivity change
            setNetworkConnectivity(booleanEvent.getTypeValue(5030));
        }
    }
}
