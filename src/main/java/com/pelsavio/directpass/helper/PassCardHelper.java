/*
 * Reads and writes a JSON store of saved pass cards kept under the app's files directory, reshapes
 * its entries into flat JSON objects, and decrypts their account and field data for callers. Raw
 * text comes from readNativeFileSync. getTowerEncryptedPassCards and getTowerEncryptedPassCard
 * replace each card's nested objects with their inner "Encrypted" strings. The two decrypting
 * methods parse that text, filter the cards and run CommonUtils.decryptString on the sensitive
 * fields. Static list helpers compare PasscardBean lists by ID, and the tips methods keep one
 * TipsInfo object as Gson text in SharedPreferences, each reading, changing and writing back the
 * whole object.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pelsavio.directpass.model.TipsInfo;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are only made through getInstance, so every caller shares one Context, and the
 * synchronized file methods all lock on that one object.
 */
public class PassCardHelper {
    static final Logger Log = LoggerFactory.getLogger(PassCardHelper.class);
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PassCardHelper sInstance;
    private static final String TOWER_DATA_FOLDER_PATH = "/jxcore/node_modules/towerdb/Trend Micro/DirectPass";
    private static final String WWW_PATH = "/www";
    /**
     * A relative path: readNativeFileSync and writeNativeFileSync prepend the absolute files
     * directory to it; the backup path below is built the same way.
     */
    public static final String TOWER_DATA_PATH = WWW_PATH + TOWER_DATA_FOLDER_PATH + "/persistData.json";
    public static final String TOWER_DATA_BACKUP_PATH = WWW_PATH + TOWER_DATA_FOLDER_PATH + "/persistData_backup.json";
    /**
     * Set once by the constructor; because the instance is shared, it stays the Context given to
     * the first getInstance call.
     */
    private Context mContext = null;
    private static final String SHARED_PREFERENCE_TIPS = "shared_pref_tips";
    private static final String BUNDLE_DATA = "bundle_data";


    private PassCardHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared instance, building it on the first call; the context argument of any
     * later call is ignored.
     */
    public static PassCardHelper getInstance(Context context) {
        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (PassCardHelper.class) {
                if (sInstance == null) {
                    sInstance = new PassCardHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the items of listA whose ID also appears in listB, in listA's order, comparing through
     * listContains. Example: IDs [1, 2, 3] against [2, 4] give [2]. Returns a new empty list when
     * either side is null or empty. The kept items are the listA objects themselves, not copies.
     */
    public static List<UserDataResponse.DataBean.PasscardBean> intersects(List<UserDataResponse.DataBean.PasscardBean> listA, List<UserDataResponse.DataBean.PasscardBean> listB) {
        if (listA == null || listA.size() == 0) {
            return new ArrayList<>();
        }

        if (listB == null || listB.size() == 0) {
            return new ArrayList<>();
        }

        List<UserDataResponse.DataBean.PasscardBean> intersectionList = new ArrayList<>();
        for (UserDataResponse.DataBean.PasscardBean item : listA) {
            if (listContains(listB, item)) {
                intersectionList.add(item);
            }
        }

        return intersectionList;
    }

    //Remove the items listB from listA
    public static List<UserDataResponse.DataBean.PasscardBean> removeDuplicateItems(List<UserDataResponse.DataBean.PasscardBean> listA, List<UserDataResponse.DataBean.PasscardBean> listB) {
        // With nothing to subtract, listA itself is returned rather than a new list, so changing
        // the result also changes listA. Otherwise, for example, IDs [1, 2, 3] minus [2, 4] give a
        // new list holding [1, 3].
        if (listB == null || listB.size() == 0) {
            return listA;
        }

        List<UserDataResponse.DataBean.PasscardBean> duplicateItems_B_to_A = new ArrayList<>();
        for (UserDataResponse.DataBean.PasscardBean bean : listA) {
            if (!listContains(listB, bean)) {
                duplicateItems_B_to_A.add(bean);
            }
        }
        return duplicateItems_B_to_A;
    }

    /**
     * Matches by ID with equals, so two beans with the same ID count as the same card even if
     * other fields differ. listTarget and each of its beans' IDs must be non-null here, since both
     * are dereferenced. The scan is linear, so intersects and removeDuplicateItems grow with the
     * product of the two list sizes.
     */
    public static boolean listContains(List<UserDataResponse.DataBean.PasscardBean> listTarget, UserDataResponse.DataBean.PasscardBean item) {
        for (UserDataResponse.DataBean.PasscardBean tempBean : listTarget) {
            if (tempBean.getID().equals(item.getID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list from each bean's own clone method; null or empty input gives a new empty
     * list.
     */
    public static List<UserDataResponse.DataBean.PasscardBean> cloneList(List<UserDataResponse.DataBean.PasscardBean> listSrc) {
        if (listSrc == null || listSrc.size() == 0) {
            return new ArrayList<>();
        }

        List<UserDataResponse.DataBean.PasscardBean> listClone = new ArrayList<>();
        for (UserDataResponse.DataBean.PasscardBean item : listSrc) {
            try {
                listClone.add((UserDataResponse.DataBean.PasscardBean) item.clone());
            } catch (CloneNotSupportedException e) {
                //If meet exception, just return original list of passcard
                Log.error("cloneList fail, " + e.getMessage());
                // A single failed clone abandons the partial copy and returns the source list, so
                // the result can share its beans with listSrc.
                return listSrc;
            }
        }

        return listClone;
    }


    /**
     * Same as the two-argument form with no ID filter, so every card whose domain matches is
     * returned.
     */
    public JSONArray getTowerDecryptedPassCards(String containedString) {
        return getTowerDecryptedPassCards(containedString, "");
    }

    /**
     * Takes the flattened cards from getTowerEncryptedPassCards and keeps those that pass the ID
     * filter, whose Location UrlUtils.matchesWebUrl accepts, and whose
     * UrlUtils.getTopPrivateDomain(Domain) value is a substring of the lowercased containedString.
     * It decrypts Account, AccountMeta and Encrypted only for the kept cards. Returns null when
     * the store yields nothing or the JSON fails to parse.
     */
    public JSONArray getTowerDecryptedPassCards(String containedString, String filterId) {
        Log.debug("");
        String towerEncryptedPCs = getTowerEncryptedPassCards();
        if (TextUtils.isEmpty(towerEncryptedPCs)) {
            Log.debug("empty data");
            return null;
        }

        JSONArray pcArray = null;
        try {
            // Each element is a JSON object produced by the flattening step; optString(i) gives
            // its text, which is parsed back into a JSONObject below.
            pcArray = new JSONArray(towerEncryptedPCs);
            JSONArray pcDecryptedArray = new JSONArray();

            // Checked after the store is read and parsed, so a missing store still gives null
            // while an empty search text gives an empty array.
            if (TextUtils.isEmpty(containedString)) {
                return pcDecryptedArray;
            }

            for (int i = 0; i < pcArray.length(); i++) {
                JSONObject passcard = new JSONObject(pcArray.optString(i));
                String ID = passcard.optString("ID");

                // An empty filterId lets every card through; otherwise only a card with exactly
                // that ID is considered.
                if (!TextUtils.isEmpty(filterId) && !TextUtils.equals(filterId, ID)) {
                    continue;
                }
                String DisplayName = passcard.optString("DisplayName");
                String Domain = passcard.optString("Domain");
                String domain = UrlUtils.getTopPrivateDomain(Domain);
                String Account = passcard.optString("Account");
                String AccountMeta = passcard.optString("AccountMeta");
                String Location = passcard.optString("Location");
                if (!UrlUtils.matchesWebUrl(Location))
                    continue;
                String Editable = passcard.optString("Editable");
                int LastUsed = passcard.optInt("LastUsed");
                String encrypted = passcard.optString("Encrypted");
                String FormAction = passcard.optString("FormAction");

                containedString = containedString.toLowerCase();

                // An empty domain value never matches, so a card whose Domain yields none is
                // skipped even though any string contains the empty string.
                if (!TextUtils.isEmpty(domain) && containedString.contains(domain)) {
                    //decypt datas
                    Account = CommonUtils.decryptString(mContext, Account);
                    AccountMeta = CommonUtils.decryptString(mContext, AccountMeta);
                    encrypted = CommonUtils.decryptString(mContext, encrypted);

                    JSONObject passcard_East = new JSONObject();
                    passcard_East.put("ID", ID);
                    passcard_East.put("DisplayName", DisplayName);
                    passcard_East.put("Domain", Domain);
                    passcard_East.put("Location", Location);
                    passcard_East.put("FormAction", FormAction);
                    passcard_East.put("Account", Account);
                    passcard_East.put("AccountMeta", AccountMeta);
                    passcard_East.put("Editable", Editable);
                    passcard_East.put("LastUsed", LastUsed);
                    passcard_East.put("Encrypted", encrypted);
                    // Fields repeats the decrypted Encrypted value, so readers of either key get
                    // the same text.
                    passcard_East.put("Fields", encrypted);
                    pcDecryptedArray.put(passcard_East);
                }
            }

            return pcDecryptedArray;

        } catch (JSONException e) {
            // Any parse failure, even inside a single card, drops the whole result and falls
            // through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Looks up one card by exact ID through getTowerEncryptedPassCard, decrypts Account,
     * AccountMeta, Encrypted and AttrEnc, and exposes QueryStr taken from the decrypted AttrEnc
     * JSON. Returns null for empty input, an empty store or a JSON failure. Returns an empty array
     * when no card has that ID, because the lookup then yields the text of an empty array.
     */
    public JSONArray getTowerDecryptedPassCardByPasscardId(String containedString) {
        if (TextUtils.isEmpty(containedString)) return null;

        String towerEncryptedPCs = getTowerEncryptedPassCard(containedString);
        if (TextUtils.isEmpty(towerEncryptedPCs)) {
            Log.debug("empty data");
            return null;
        }

        JSONArray pcArray = null;
        try {
            pcArray = new JSONArray(towerEncryptedPCs);
            JSONArray pcDecryptedArray = new JSONArray();
            for (int i = 0; i < pcArray.length(); i++) {
                // getJSONObject fits here because getTowerEncryptedPassCard returns an array of
                // objects, at most one of which carries this ID.
                JSONObject passcard = pcArray.getJSONObject(i);
                String ID = passcard.optString("ID");
                if (!TextUtils.equals(containedString, ID)) {
                    continue;
                }

                String Domain = passcard.optString("Domain");
                String domain = UrlUtils.getTopPrivateDomain(Domain);
                // A card whose Domain gives no domain value is left out even when its ID matches.
                if (TextUtils.isEmpty(domain)) continue;
                String DisplayName = passcard.optString("DisplayName");
                String Location = passcard.optString("Location");
                String AttrEnc = passcard.optString("AttrEnc");
                String FormAction = passcard.optString("FormAction");
                String Account = passcard.optString("Account");
                String AccountMeta = passcard.optString("AccountMeta");
                String Editable = passcard.optString("Editable");
                int LastUsed = passcard.optInt("LastUsed");
                String Encrypted = passcard.optString("Encrypted");
                String DomainWhiteList = passcard.optString("DomainWhiteList");
                //decypt datas
                Account = CommonUtils.decryptString(mContext, Account);
                AccountMeta = CommonUtils.decryptString(mContext, AccountMeta);
                Encrypted = CommonUtils.decryptString(mContext, Encrypted);
                AttrEnc = CommonUtils.decryptString(mContext, AttrEnc);

                // The decrypted AttrEnc text must be a JSON object; if it is not, the
                // JSONException makes the whole method return null.
                JSONObject attr = new JSONObject(AttrEnc);
                String QueryStr = attr.optString("QueryStr");

                JSONObject passcard_East = new JSONObject();
                passcard_East.put("ID", ID);
                passcard_East.put("DisplayName", DisplayName);
                passcard_East.put("Domain", Domain);
                passcard_East.put("Location", Location);
                passcard_East.put("QueryStr", QueryStr);
                passcard_East.put("FormAction", FormAction);
                passcard_East.put("Account", Account);
                passcard_East.put("AccountMeta", AccountMeta);
                passcard_East.put("Editable", Editable);
                passcard_East.put("LastUsed", LastUsed);
                passcard_East.put("Encrypted", Encrypted);
                passcard_East.put("Fields", Encrypted);
                // DomainWhiteList is copied only when the store had one, so readers must treat the
                // key as optional.
                if (!TextUtils.isEmpty(DomainWhiteList)) {
                    passcard_East.put("DomainWhiteList", DomainWhiteList);
                }
                pcDecryptedArray.put(passcard_East);

            }
            return pcDecryptedArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the store and returns, as array text, the flattened form of the first card whose ID
     * equals containedString. Nested Fields, AccountMeta and AttrEnc are each replaced by their
     * inner Encrypted string, and Reserved is reduced to its DomainWhiteList. Returns the text of
     * an empty array when no ID matches. Returns an empty string for a missing store, a missing
     * Passcards or data key, or a parse error.
     */
    public String getTowerEncryptedPassCard(String containedString) {
        String towerRawDataStr = readNativeFileSync();
        if (TextUtils.isEmpty(towerRawDataStr)) {
            Log.debug("empty data");
            return "";
        }

        try {
            JSONObject rawJsonObj = new JSONObject(towerRawDataStr);
            // Passcards may hold a nested object or a string of JSON; optString gives JSON text in
            // both cases, and that text is then parsed.
            if (!rawJsonObj.isNull("Passcards")) {
                String passcards = rawJsonObj.optString("Passcards");
                if (TextUtils.isEmpty(passcards)) {
                    return "";
                }
                JSONObject passcardsObject = new JSONObject(passcards);
                if (!passcardsObject.isNull("data")) {
                    JSONArray towerPasscards = new JSONArray(passcardsObject.optString("data"));
                    JSONArray towerPasscardsClone = new JSONArray();
                    for (int i = 0; i < towerPasscards.length(); i++) {
                        JSONObject passcard = towerPasscards.getJSONObject(i);
                        String ID = passcard.optString("ID");
                        if (!TextUtils.equals(containedString, ID)) {
                            continue;
                        }

                        String DisplayName = passcard.optString("DisplayName");
                        String Domain = passcard.optString("Domain");
                        String Location = passcard.optString("Location");
                        String FormAction = passcard.optString("FormAction");
                        String Account = passcard.optString("Account");
                        String AccountMeta = passcard.optString("AccountMeta");
                        String Fields = passcard.optString("Fields");
                        String Editable = passcard.optString("Editable");
                        String AttrEnc = passcard.optString("AttrEnc");
                        int LastUsed = passcard.optInt("LastUsed");

                        String Encrypted = "";
                        // optString turns a JSON null into the text null, so both that text and an
                        // empty value mean the card has no AttrEnc, and Encrypted stays empty.
                        if (!TextUtils.isEmpty(AttrEnc) && !TextUtils.equals(AttrEnc, "null")) {
                            JSONObject attr = new JSONObject(AttrEnc);
                            Encrypted = attr.optString("Encrypted");
                        }

                        String DomainWhiteList = "";
                        String Reserved = passcard.optString("Reserved");
                        // Reserved is handled the same way, and only its DomainWhiteList reaches
                        // the output.
                        if (!TextUtils.isEmpty(Reserved) && !TextUtils.equals(Reserved, "null")) {
                            JSONObject reserved = new JSONObject(Reserved);
                            DomainWhiteList = reserved.optString("DomainWhiteList");
                        }

                        // Fields and AccountMeta are parsed without an emptiness check, so a card
                        // lacking either makes new JSONObject throw, and the method returns an
                        // empty string.
                        JSONObject fieldsObj = new JSONObject(Fields);
                        String Fields_Encrypted = fieldsObj.optString("Encrypted");

                        JSONObject accountMetaObj = new JSONObject(AccountMeta);
                        String AccountMeta_Encrypted = accountMetaObj.optString("Encrypted");


                        JSONObject passcard_East = new JSONObject();
                        passcard_East.put("DisplayName", DisplayName);
                        passcard_East.put("ID", ID);
                        passcard_East.put("Domain", Domain);
                        passcard_East.put("Location", Location);
                        // The output AttrEnc holds only the inner Encrypted value of AttrEnc,
                        // which getTowerDecryptedPassCardByPasscardId later decrypts and parses.
                        passcard_East.put("AttrEnc", Encrypted);
                        passcard_East.put("FormAction", FormAction);
                        passcard_East.put("Account", Account);
                        passcard_East.put("Encrypted", Fields_Encrypted);
                        passcard_East.put("AccountMeta", AccountMeta_Encrypted);
                        passcard_East.put("Fields", Fields_Encrypted);
                        passcard_East.put("Editable", Editable);
                        passcard_East.put("LastUsed", LastUsed);
                        if (!TextUtils.isEmpty(DomainWhiteList)) {
                            passcard_East.put("DomainWhiteList", DomainWhiteList);
                        }
                        towerPasscardsClone.put(passcard_East);
                        // IDs are taken as unique, so the scan stops at the first match.
                        break;
                    }
                    return towerPasscardsClone.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.debug("getTowerEncryptedPassCard error");
        return "";
    }

    /**
     * Flattens every card in the store the same way as getTowerEncryptedPassCard, but without
     * AttrEnc or Reserved, and returns the array as text. Returns an empty string on a missing or
     * empty store, a missing Passcards or data key, or any parse error, and
     * getTowerDecryptedPassCards reads that as no data.
     */
    public String getTowerEncryptedPassCards() {
        Log.debug("");
        String towerRawDataStr = readNativeFileSync();
        if (TextUtils.isEmpty(towerRawDataStr)) {
            Log.debug("empty data");
            return "";
        }

        try {
            JSONObject rawJsonObj = new JSONObject(towerRawDataStr);
            if (!rawJsonObj.isNull("Passcards")) {
                String passcards = rawJsonObj.optString("Passcards");
                if (TextUtils.isEmpty(passcards)) {
                    return "";
                }
                JSONObject passcardsObject = new JSONObject(passcards);
                if (!passcardsObject.isNull("data")) {
                    JSONArray towerPasscards = new JSONArray(passcardsObject.optString("data"));
                    JSONArray towerPasscardsClone = new JSONArray();
                    for (int i = 0; i < towerPasscards.length(); i++) {
                        // Elements are read as text and parsed again, so each must be a JSON
                        // object. One bad card, or one with unparsable AccountMeta or Fields,
                        // empties the whole result.
                        JSONObject passcard = new JSONObject(towerPasscards.optString(i));
                        String ID = passcard.optString("ID");
                        String DisplayName = passcard.optString("DisplayName");
                        String Domain = passcard.optString("Domain");
                        String Location = passcard.optString("Location");
                        String FormAction = passcard.optString("FormAction");
                        String Account = passcard.optString("Account");
                        String AccountMeta = passcard.optString("AccountMeta");
                        String Fields = passcard.optString("Fields");
                        String Editable = passcard.optString("Editable");
                        int LastUsed = passcard.optInt("LastUsed");

                        JSONObject accountMetaObj = new JSONObject(AccountMeta);
                        String AccountMeta_Encrypted = accountMetaObj.optString("Encrypted");

                        JSONObject fieldsObj = new JSONObject(Fields);
                        String Fields_Encrypted = fieldsObj.optString("Encrypted");

                        JSONObject passcard_East = new JSONObject();
                        passcard_East.put("DisplayName", DisplayName);
                        passcard_East.put("ID", ID);
                        passcard_East.put("Domain", Domain);
                        passcard_East.put("Location", Location);
                        passcard_East.put("FormAction", FormAction);
                        passcard_East.put("Account", Account);
                        passcard_East.put("AccountMeta", AccountMeta_Encrypted);
                        passcard_East.put("Encrypted", Fields_Encrypted);
                        passcard_East.put("Fields", Fields_Encrypted);
                        passcard_East.put("Editable", Editable);
                        passcard_East.put("LastUsed", LastUsed);
                        towerPasscardsClone.put(passcard_East);
                    }
                    return towerPasscardsClone.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.debug("error");
        return "";
    }

    /**
     * Returns the stored tips JSON, or Gson's serialization of a fresh TipsInfo when nothing is
     * saved yet, so the result can always be parsed as TipsInfo.
     */
    public String getTipsViewInfo(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_TIPS, Context.MODE_PRIVATE);
        String tipsInfoJsonString = sharedPreferences.getString("tips_info", new Gson().toJson(new TipsInfo()));
        return tipsInfoJsonString;

    }

    public void setTipsViewInfo(Context context, String tipsInfoJsonString) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_TIPS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tips_info", tipsInfoJsonString);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getTipsViewInfo sees the new value.
        editor.apply();
    }

    /**
     * Reads the tips state, removes the first order entry equal to "07", and saves the result
     * back; the history list is left unchanged.
     */
    public void disableTipsUserSurvey() {
        Gson gson = new Gson();
        String tipsInfoJsonString = getTipsViewInfo(mContext);
        TipsInfo tipsInfoLocal = gson.fromJson(tipsInfoJsonString, TipsInfo.class);

        for (String item : tipsInfoLocal.getPasscard_list_tips_order()) {
            if (TextUtils.equals(item, "07")) {
                // Breaking right after the removal keeps the for-each loop from using the list's
                // iterator again, which would throw ConcurrentModificationException.
                tipsInfoLocal.getPasscard_list_tips_order().remove(item);
                break;
            }
        }

        setTipsViewInfo(mContext, gson.toJson(tipsInfoLocal));
    }


    /**
     * Same read, remove and save as disableTipsUserSurvey, but for the entry "05".
     */
    public void disableTipsLocalModeSignin() {
        TipsInfo tipsInfoLocal = new Gson().fromJson(getTipsViewInfo(mContext), TipsInfo.class);

        for (String item : tipsInfoLocal.getPasscard_list_tips_order()) {
            if (TextUtils.equals(item, "05")) {
                tipsInfoLocal.getPasscard_list_tips_order().remove(item);
                break;
            }
        }
        setTipsViewInfo(mContext, new Gson().toJson(tipsInfoLocal));
    }

    /**
     * Removes "02" from the tips order. When keepInLine is false it also records "02" in the
     * history once, which is what isTipsSurveyShown looks for; with keepInLine true the history is
     * untouched.
     */
    public void disableTipsSurvey(boolean keepInLine) {
        TipsInfo tipsInfoLocal = new Gson().fromJson(getTipsViewInfo(mContext), TipsInfo.class);

        for (String item : tipsInfoLocal.getPasscard_list_tips_order()) {
            if (TextUtils.equals(item, "02")) {
                tipsInfoLocal.getPasscard_list_tips_order().remove(item);
                break;
            }
        }

        if (!keepInLine) {
            boolean isExisted = false;
            for (String item : tipsInfoLocal.getPasscard_list_tips_history()) {
                if (TextUtils.equals(item, "02")) {
                    isExisted = true;
                    break;
                }
            }
            // The existence check keeps repeated calls from adding duplicate history entries.
            if (!isExisted) {
                tipsInfoLocal.getPasscard_list_tips_history().add("02");
            }
        }

        setTipsViewInfo(mContext, new Gson().toJson(tipsInfoLocal));
    }

    /**
     * True once disableTipsSurvey(false) has recorded "02" in the history; removal from the order
     * list alone does not count.
     */
    public boolean isTipsSurveyShown() {
        TipsInfo tipsInfoLocal = new Gson().fromJson(getTipsViewInfo(mContext), TipsInfo.class);

        boolean isExisted = false;
        for (String item : tipsInfoLocal.getPasscard_list_tips_history()) {
            if (TextUtils.equals(item, "02")) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    /**
     * Parses passcardFields as a JSON array and returns the value of one entry. Returns an empty
     * string for an empty array, an entry without a non-empty value, or a parse error. With
     * isFetchLatest false the first entry is used; otherwise the scan runs backwards past entries
     * whose type is deleted.
     */
    public static String extractPasswordValueFromFields(@NonNull String passcardFields, boolean isFetchLatest) {
        String passwordValue = "";

        try {
            JSONArray fieldsArray = new JSONArray(passcardFields);
            JSONObject fieldObj = null;
            int fieldsCount = fieldsArray.length();
            if (fieldsCount == 0) return passwordValue;

            if (isFetchLatest) {
                //Fetch the newest passcard fields info
                for (int i = fieldsCount - 1; i >= 0; i--) {
                    fieldObj = (JSONObject) fieldsArray.get(i);
                    if (fieldObj != null && fieldObj.has("type") && "deleted".equals(fieldObj.getString("type"))) {
                        continue;
                    }
                    break;
                }
            } else {
                fieldObj = (JSONObject) fieldsArray.get(0);
            }

            if (fieldObj != null && fieldObj.has("value")) {
                String value = fieldObj.getString("value");
                if (!TextUtils.isEmpty(value)) {
                    passwordValue = value;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return passwordValue;
    }

    /**
     * Returns the whole store text with line breaks removed, since readLine drops them, which JSON
     * parsing tolerates. A missing file or any read error gives an empty string. Synchronized on
     * the shared instance, so it never overlaps writeNativeFileSync.
     */
    public synchronized String readNativeFileSync() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            // TOWER_DATA_PATH starts with a slash and is appended to the absolute files directory
            // to form the full path.
            File file = new File(mContext.getFilesDir().getAbsolutePath() + TOWER_DATA_PATH);

            if (!file.exists()) {
                return "";
            }
            fileReader = new FileReader(file);
            StringBuilder stringBuilder = new StringBuilder();
            bufferedReader = new BufferedReader(fileReader);
            String content;
            while ((content = bufferedReader.readLine()) != null) {
                stringBuilder.append(content);
            }
            fileReader.close();
            bufferedReader.close();
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally covers the error paths, and closing an already closed
            // reader has no effect.
            try {
                if (fileReader != null) fileReader.close();
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.debug("readNativeFileSync error");
        return "";
    }

    /**
     * Counts the entries in the store's Passcards data array without flattening or decrypting
     * them. A missing or empty store, an absent or empty Passcards, an absent data key or a parse
     * error each give 0.
     */
    public int getPasscardAmount() {
        String towerDataStr = readNativeFileSync();
        if (TextUtils.isEmpty(towerDataStr)) {
            return 0;
        }

        JSONObject towerDataObj = null;
        JSONArray pcArray = null;
        int passcardAmount = 0;

        try {
            towerDataObj = new JSONObject(towerDataStr);
            JSONObject passcardsObj;
            if (!towerDataObj.isNull("Passcards")) {
                String passcardsStr = towerDataObj.getString("Passcards");
                if(TextUtils.equals(passcardsStr, "")){
                    return 0;
                }
                passcardsObj = new JSONObject(passcardsStr);

                if (!passcardsObj.isNull("data")) {
                    pcArray = new JSONArray(passcardsObj.getString("data"));
                    passcardAmount = pcArray.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.debug("" + passcardAmount);
        return passcardAmount;
    }

    /**
     * Reads a bundled asset as UTF-8 and returns its lines joined without separators, or an empty
     * string if the asset cannot be opened or read. Closing the buffered reader also closes the
     * underlying asset stream.
     */
    public synchronized String readNativeAssetsFileSync(String fileName) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            AssetManager assetManager = mContext.getAssets();
            inputStream = assetManager.open(fileName);

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            String content;
            while ((content = bufferedReader.readLine()) != null) {
                stringBuilder.append(content);
            }
            bufferedReader.close();
            return stringBuilder.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.error("Error on readNativeAssetsFileSync");
        return "";
    }

    /**
     * Replaces the store's whole content with towerData, creating its folders and file first when
     * absent, and returns true only once the text is written and flushed. Empty input writes
     * nothing and returns false. Synchronized with readNativeFileSync so a read never sees a
     * half-written file from this instance.
     */
    public synchronized boolean writeNativeFileSync(String towerData) {

        if (TextUtils.isEmpty(towerData)) {
            Log.debug("empty data");
            return false;
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            File file = new File(mContext.getFilesDir().getAbsolutePath() + TOWER_DATA_PATH);
            Log.debug(mContext.getFilesDir().getAbsolutePath());
            try {
                if (!file.exists()) {
                    Log.debug("create file");
                    // This directory is the parent of the store file, made of the files directory,
                    // then WWW_PATH, then the folder path, matching TOWER_DATA_PATH.
                    File directory = new File(mContext.getFilesDir() + WWW_PATH, TOWER_DATA_FOLDER_PATH);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    file.createNewFile();
                }
                // With append false the file is truncated, so the old content is dropped before
                // writing.
                fileWriter = new FileWriter(file, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // fileWriter is null only if opening threw FileNotFoundException; in that case nothing
            // is written and the method returns false.
            if (fileWriter != null) {
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(towerData);
                fileWriter.flush();
                // Flushing the buffered writer pushes its text into the file writer before the
                // closes below, which shut the file writer first and would otherwise drop that
                // text.
                bufferedWriter.flush();
                try {
                    fileWriter.close();
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileWriter != null) fileWriter.close();
                if (bufferedWriter != null) bufferedWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.debug("error");
        return false;
    }

}
