/*
 * Holds the alert-history state behind the alert list and alert detail screens. It reads alerts
 * from an AlertHistoryRepository, splits them into verified and unverified groups, and matches
 * each alert's trigger items by hash against the user's stored values from a MonitorDataRepository
 * or the account bean. Both repositories are injected through setters, and most readers fall back
 * to empty lists, empty strings, false or null while they are unset. The per-alert queries (the
 * getAffected* methods, hasLeakedDataType and determineOtherLeakedDataString) read the alert last
 * passed to setAlertData, so callers select an alert first and then query it.
 * collectLeakedDomainEmails walks every alert by reselecting each one in turn, and caches the
 * resulting domain/email pairs for the leak and mitigation checks.
 */
package com.pelsavio.directpass.ViewModel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.model.dwm.BankAccountItem;
import com.pelsavio.directpass.model.dwm.BasicAccountMonitorBean;
import com.pelsavio.directpass.model.dwm.CreditCardItem;
import com.pelsavio.directpass.model.dwm.DrivingLicenseItem;
import com.pelsavio.directpass.model.dwm.EmailItem;
import com.pelsavio.directpass.model.dwm.GetAlertHistoryResponse;
import com.pelsavio.directpass.model.dwm.NidItem;
import com.pelsavio.directpass.model.dwm.PassportItem;
import com.pelsavio.directpass.model.dwm.SinItem;
import com.pelsavio.directpass.model.dwm.SsnItem;
import com.pelsavio.directpass.model.dwm.TaxIdItem;
import com.pelsavio.directpass.model.dwm.TelephoneItem;
import com.pelsavio.directpass.model.dwm.TriggerItems;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

public class AlertHistoryViewModel extends ViewModel {
    /**
     * Shared logger; every message gets the fixed bracketed prefix so this view model's lines can
     * be picked out together.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AlertHistoryViewModel.class), "[DWM][Alert][ViewModel] ");

    /**
     * One domain/email pair taken from an alert, together with that alert's breach date string;
     * collectLeakedDomainEmails builds one of these for each affected email of each alert that has
     * a site.
     */
    public static class LeakedDomainEmail {
        String domain;
        String email;
        String breachDate;

        LeakedDomainEmail(String domain, String email, String breachDate) {
            this.domain = domain;
            this.email = email;
            this.breachDate = breachDate;
        }

        /**
         * A null or empty date returns 0 instead of being parsed, and
         * hasMitigatedLeakByChangingPassword then treats any alertTime above 0 as later than the
         * breach.
         */
        long getBreachDateTimestamp() {
            if (TextUtils.isEmpty(breachDate))
                return 0;

            return DWMHelper.getInstance().getTimestampFromDateStr_YYYY_MM_DD(breachDate);
        }

        public String getBreachDate() {
            return breachDate;
        }
        public void setBreachDate(String v) {
            breachDate = v;
        }

        public String getDomain() {
            return domain;
        }
        public void setDomain(String v) {
            domain = v;
        }

        public String getEmail() {
            return email;
        }
        public void setEmail(String v) {
            email = v;
        }
    }

    // compromised domain emails, set from outside this view model
    private List<UserDataResponse.DataBean.PasscardBean> compromizedEmailItems = null;
    /**
     * Account values (email and two phones) in hashed and display forms; getTriggerItemsEx reloads
     * this from storage on every call rather than keeping it current.
     */
    private BasicAccountMonitorBean basicAccountMonitorBean;
    /**
     * The currently selected alert, read by the getAffected* methods, hasLeakedDataType and
     * determineOtherLeakedDataString; collectLeakedDomainEmails and findAlertByDomainAndEmail
     * overwrite it while they scan.
     */
    private AlertBean alertData = null;
    /**
     * Every setAlertData call sets this to true; only collectLeakedDomainEmails puts back an
     * earlier value.
     */
    private boolean alertDataVerified;

    boolean openingDetailsPage = false;  // set while an alert details page is being opened

    /**
     * Source of alert history; null until setAlertHistoryRepository is called, and while null the
     * alert readers return empty lists, an empty response, false or null.
     */
    private AlertHistoryRepository historyRepository;
    /**
     * Stored monitored values looked up by type id; while null, getValueByHash yields "", so
     * non-account trigger items resolve to nothing, and hasMonitoredData returns false.
     */
    private MonitorDataRepository monitorRepository;
    private List<AlertBean> finalAlertBeans; // will contain all verified beans
    private List<AlertBean> unverifiedAlertBeans;  // will contain all unverified beans
    private AlertBean theOnlyVisibleUnverifiedAlert;  // this will be included in finalAlertBeans but is a single unverified

    // To avoid repeated parsing of leaked domain emails, since these would not change.
    private List<LeakedDomainEmail> leakedDomainEmails;

    /**
     * Rebuilds both lists from scratch on every call, so a null input leaves them empty instead of
     * holding a previous result. An alert goes to the unverified list if any of the three helper
     * checks (email, phone 1, phone 2) reports it unverified, and to the verified list otherwise.
     * Both lists are then sorted in reverse of AlertBean's natural order.
     */
    private void categorizeAlertList (Context context, List<AlertBean> alerts) {
        finalAlertBeans = new ArrayList<AlertBean>();
        unverifiedAlertBeans = new ArrayList<AlertBean>();

        if (alerts == null)
            return;

        // Categorize alerts into verified and unverified lists
        for (int i=0, n=alerts.size(); i<n; i++) {
            AlertBean eachBean = alerts.get(i);
            if (DWMHelper.getInstance().isAlertEmailUnverified(context, eachBean) ||
                    DWMHelper.getInstance().isAlertPhone1Unverified(context, eachBean) ||
                    DWMHelper.getInstance().isAlertPhone2Unverified(context, eachBean)) {
                unverifiedAlertBeans.add(eachBean);
            } else {
                finalAlertBeans.add(eachBean);
            }
        }

        // Will not contain the unverified, since on the list only one (latest) unverified should be included

        finalAlertBeans = reverseSortAlertsByBreachData(finalAlertBeans);
        unverifiedAlertBeans = reverseSortAlertsByBreachData(unverifiedAlertBeans);
    }

    // to get value of type by hash value
    private String  getValueByHash(int typeId, String hashStr) {
        // With no repository there is nothing to compare against, so the result is "", which
        // callers treat as no match.
        if (monitorRepository == null)
            return "";

        //1. get result of specific type
        List<MonitorItem> mis = monitorRepository.getItemsByTypeId(typeId);
        //2. Sha256 elements one by one, and compare the result with the hash value
        for (MonitorItem mi : mis) {
            String value = mi.getValue();
            // Each stored value of this type is hashed by the helper and compared with hashStr by
            // exact string equality. The first stored value whose digest matches is returned as
            // plain stored text, never the hash itself.
            String encryptedValue = DWMHelper.getInstance().getSha256HashWithLowercase(value);
            if (encryptedValue.equals(hashStr)) {
                return mi.getValue();
            }
        }

        return "";
    }

    /**
     * Case-insensitive containment in either direction. For example, "Example.com" and
     * "mail.example.com" match because the first, lowercased, lies inside the second. A null or
     * empty string on either side is never a match.
     */
    private boolean substrOfOneAnother(String s1, String s2) {
        if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2))
            return false;

        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();

        if (s1.contains(s2) || s2.contains(s1))
            return true;

        return false;
    }

    /**
     * Walks all alerts in repository order, skips those with no site, and emits one pair per
     * affected email. Each alert is selected through setAlertData because getAffectedEmails reads
     * only the selected alert. For example, an alert with site s and two resolved emails e1 and e2
     * adds (s, e1) and (s, e2).
     */
    public List<LeakedDomainEmail> collectLeakedDomainEmails() {
        List<LeakedDomainEmail> domainEmailItems = new ArrayList<LeakedDomainEmail>();
        AlertBean selectedAlert = alertData;
        boolean selectedAlertVerified = alertDataVerified;

        List<AlertBean> alerts = getAlerts();
        for (AlertBean eachAlert : alerts) {
            String domain = eachAlert.getSite();
            if (TextUtils.isEmpty(domain))
                continue;

            // This overwrites the selected alertData and sets alertDataVerified for each alert;
            // the previous selection is put back after the loop.
            setAlertData(eachAlert);
            // Only trigger emails whose hash matches a stored monitored email come back, so an
            // alert whose emails are not stored adds no pairs.
            List<String> emails = getAffectedEmails();
            if (emails == null || emails.size() == 0)
                continue;

            for (String email : emails) {
                LeakedDomainEmail item = new LeakedDomainEmail(domain, email, eachAlert.getBreachDate());
                domainEmailItems.add(item);
            }
        }

        alertData = selectedAlert;
        alertDataVerified = selectedAlertVerified;
        leakedDomainEmails = domainEmailItems;

        return domainEmailItems;
    }

    /**
     * Builds a comma-separated list of localized names for the selected alert's compromised
     * fields, in the fixed order checked below rather than the alert's own order. For example,
     * fields ["password", "email"] give the email name, then ", ", then the password name. The
     * separator is added only when something is already present, so there is no leading comma. No
     * selected alert, or no known field, gives "".
     */
    public String determineOtherLeakedDataString(Context context) {
        String dataTypeStr = "";

        if (hasLeakedDataType("email")) {
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("email"));
        }

        if (hasLeakedDataType("password")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("password"));
        }

        if (hasLeakedDataType("passport")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("passport"));
        }
        if (hasLeakedDataType("credit_card")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("credit_card"));
        }
        if (hasLeakedDataType("driving_license")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("driving_license"));
        }
        if (hasLeakedDataType("bank_account")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";

            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("bank_account"));
        }
        if (hasLeakedDataType("ssn")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("ssn"));
        }
        if (hasLeakedDataType("sin")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("sin"));
        }
        if (hasLeakedDataType("nid")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("nid"));
        }
        if (hasLeakedDataType("tax_id")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("tax_id"));
        }
        if (hasLeakedDataType("name")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("name"));
        }
        if (hasLeakedDataType("surname")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("surname"));
        }
        if (hasLeakedDataType("username")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("username"));
        }
        if (hasLeakedDataType("fullname")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("fullname"));
        }
        if (hasLeakedDataType("zip")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("zip"));
        }
        if (hasLeakedDataType("city")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("city"));
        }
        if (hasLeakedDataType("country")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("country"));
        }
        if (hasLeakedDataType("state")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("state"));
        }
        if (hasLeakedDataType("address")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("address"));
        }
        if (hasLeakedDataType("dob")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("dob"));
        }
        if (hasLeakedDataType("telephone")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("telephone"));
        }
        if (hasLeakedDataType("mother_name")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("mother_name"));
        }
        if (hasLeakedDataType("insurance_provider")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("insurance_provider"));
        }
        if (hasLeakedDataType("insurance_account")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("insurance_account"));
        }
        if (hasLeakedDataType("medical_info")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("medical_info"));
        }
        if (hasLeakedDataType("iban")) {
            if (!TextUtils.isEmpty(dataTypeStr))
                dataTypeStr += ", ";
            dataTypeStr += context.getString(getDisplayNameResourceIdByLeakedDataType("iban"));
        }

        return dataTypeStr;
    }

    /**
     * Compares only the first affected email of each alert, ignoring case, and requires the
     * alert's site and domain to contain one another. Each scanned alert is selected through
     * setAlertData and the earlier selection is not restored. Afterwards alertData is the returned
     * alert, or the last alert scanned if none matched, or unchanged if there are no alerts.
     */
    public AlertBean findAlertByDomainAndEmail(String domain, String email) {
        if (historyRepository == null)
            return null;
        if (domain == null || email == null)
            return null;

        email = email.toLowerCase();
        domain = domain.toLowerCase();

        List<AlertBean> alerts = getAlerts();
        for (AlertBean eachAlert : alerts) {
            setAlertData(eachAlert);
            List<String> emails = getAffectedEmails();
            if (emails.size() <= 0)
                continue;
            String oneEmail = emails.get(0);
            if (oneEmail.toLowerCase().equals(email)) {
                if (substrOfOneAnother(domain, eachAlert.getSite()))
                    return eachAlert;
            }
        }
        return null;
    }

    /**
     * Without a repository, a fresh empty response is built here rather than returning null.
     */
    public GetAlertHistoryResponse getAlertHistoryResponse() {
        if (historyRepository == null)
            return new GetAlertHistoryResponse();

        return historyRepository.getAlertHistoryResponse();
    }

    /**
     * Asks the repository for the response twice; a missing repository or a missing response gives
     * a new empty list.
     */
    public List<AlertBean> getAlerts() {
        if (historyRepository == null || historyRepository.getAlertHistoryResponse() == null)
            return new ArrayList<AlertBean>();

        return historyRepository.getAlertHistoryResponse().getAlerts();
    }

    // Type values:
    // EMAIL = 0;
    // SSN = 1;
    // CREDITCARD = 2;
    // BANK_ACCOUNT = 3;
    // DRIVING_LICENSE = 4;
    // PASSPORT = 5;
    // NID = 6;
    // SIN = 7;
    // TAX_ID = 8;
    // TMA = 9;
    // TELEPHONE = 10

    public List<String> getTriggerItemsEx(int typeValue) {
        // Resolves the selected alert's trigger items of one type into displayable values in two
        // phases: collect the distinct raw trigger values, then map them. Type 9 keeps only values
        // equal to the account's hashed email or phones and shows their display names. Other types
        // show the stored monitored value whose hash matches. An unknown type or no selected alert
        // gives an empty list, and unmatched values are dropped.
        List<String> tempResult = new ArrayList<String>();

        if (alertData == null)
            return tempResult;

        Context context = TrendApplication.getContext();
        // Loaded before the switch because type 9 compares trigger values with the account's
        // hashed email and phones while collecting.
        basicAccountMonitorBean = BasicAccountMonitorBean.load(context);
        List<String> allValues = new ArrayList<String>();
        TriggerItems triggerItems = alertData.getTriggerItems();

        switch (typeValue) {
            case 0:{
                List<EmailItem> emailItems = triggerItems.getEmail();
                if(emailItems!=null) {
                    for (EmailItem emailItem : emailItems) {
                        // The contains check keeps each raw value once, so duplicate trigger
                        // entries produce one result.
                        if (!allValues.contains(emailItem.getValue()))
                            allValues.add(emailItem.getValue());
                    }
                }
                break;
            }
            case 1: {
                    List<SsnItem> exploreDatas = triggerItems.getSsn();
                    if(exploreDatas!=null) {
                        for (SsnItem exploreData : exploreDatas) {
                            if (!allValues.contains(exploreData.getValue()))
                                allValues.add(exploreData.getValue());
                        }
                    }
                    break;
            }
            case 2: {
                List<CreditCardItem> exploreDatas = triggerItems.getCreditCard();
                if(exploreDatas!=null) {
                    for (CreditCardItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }
            case 3:{
                List<BankAccountItem> exploreDatas = triggerItems.getBankAccount();
                if(exploreDatas!=null) {
                    for (BankAccountItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }
            case 4:{
                    List<DrivingLicenseItem> exploreDatas = triggerItems.getDrivingLicense();
                    if(exploreDatas!=null) {
                        for (DrivingLicenseItem exploreData : exploreDatas) {
                            if (!allValues.contains(exploreData.getValue()))
                                allValues.add(exploreData.getValue());
                        }
                    }
                    break;
            }
            case 5:{
                List<PassportItem> exploreDatas = triggerItems.getPassport();
                if(exploreDatas!=null) {
                    for (PassportItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }
            case 6:{
                List<NidItem> exploreDatas = triggerItems.getNid();
                if(exploreDatas!=null) {
                    for (NidItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }
            case 7:{
                List<SinItem> exploreDatas = triggerItems.getSin();
                if(exploreDatas!=null) {
                    for (SinItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }
            case 8:{
                List<TaxIdItem> exploreDatas = triggerItems.getTaxId();
                if(exploreDatas!=null) {
                    for (TaxIdItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }

            case 9:{
                List<EmailItem> emailItems = triggerItems.getEmail();
                if(emailItems!=null) {
                    for (EmailItem tma : emailItems) {
                        if (!allValues.contains(tma.getValue())) {
                            // A trigger email is kept only if it equals the hash of the registered
                            // account email, and the value kept is that hash.
                            String regEmail = basicAccountMonitorBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);
                            if (TextUtils.equals(tma.getValue(), regEmail))
                                allValues.add(regEmail);
                        }
                    }
                }
                List<TelephoneItem> phoneItems = triggerItems.getTelephone();
                if(phoneItems!=null) {
                    for (TelephoneItem tma : phoneItems) {
                        if (!allValues.contains(tma.getValue())) {
                            String regPhone1 = basicAccountMonitorBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);
                            String regPhone2 = basicAccountMonitorBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);
                            // A telephone trigger is kept if it equals either account phone's
                            // hash. When both phone hashes are equal, the phone 1 branch wins, so
                            // only one value is added.
                            if (TextUtils.equals(tma.getValue(), regPhone1))
                                allValues.add(regPhone1);
                            else if (TextUtils.equals(tma.getValue(), regPhone2))
                                allValues.add(regPhone2);
                        }
                    }
                }
                break;
            }
            case 10:{
                List<TelephoneItem> exploreDatas = triggerItems.getTelephone();
                if(exploreDatas!=null) {
                    for (TelephoneItem exploreData : exploreDatas) {
                        if (!allValues.contains(exploreData.getValue()))
                            allValues.add(exploreData.getValue());
                    }
                }
                break;
            }
        }

        // Nothing is resolved when no raw value was collected, which also covers type values not
        // handled by the switch.
        if(allValues.size()>0){
            basicAccountMonitorBean = BasicAccountMonitorBean.load(context);

            String emailStr = basicAccountMonitorBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);
            String phone1Str = basicAccountMonitorBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);
            String phone2Str = basicAccountMonitorBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);

            // Each kept hash is turned into the matching account display name; for example, a kept
            // value equal to phone 2's hash adds phone 2's display name.
            if (typeValue == 9) {
                for (String eachStr : allValues) {
                    if (TextUtils.equals(emailStr, eachStr))
                        tempResult.add(basicAccountMonitorBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME));
                    if (TextUtils.equals(phone1Str, eachStr))
                        tempResult.add(basicAccountMonitorBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME));
                    if (TextUtils.equals(phone2Str, eachStr))
                        tempResult.add(basicAccountMonitorBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME));
                }
            } else {
                // Finds if there's a data (in triggeritems) that matches a stored data, by hash comparison.
                // If match exists, the data from stored data in DB will be used to populate the list of displayed trigger items,
                // since for example, the Passport data from trigger items could be partial and not too useful to display.
                // This is to make sure the passport from DB is included instead.
                for (String eachStr : allValues) {
                    // The same typeValue is passed as the repository type id, so each trigger type
                    // is compared only with stored items filed under the same number.
                    String foundMatchingData = getValueByHash(typeValue, eachStr);
                    if (!TextUtils.isEmpty(foundMatchingData))
                        tempResult.add(foundMatchingData);
                }
            }
        }

        return tempResult;
    }


    /**
     * Exact, case-sensitive id comparison, unlike isTheVisibleUnverifiedAlert, which lowercases
     * both ids; returns false when there are no alerts.
     */
    public boolean hasAlert(String alertId) {
        List<AlertBean> alerts = getAlerts();
        for (AlertBean eachAlert : alerts) {
            if (eachAlert.getAlertId().equals(alertId))
                return true;
        }

        return false;
    }

    /**
     * Delegates to the repository, and answers false when none is set.
     */
    public boolean hasAlerts() {
        if (historyRepository == null)
            return false;

        return historyRepository.hasAlerts();
    }

    /**
     * Exact, case-sensitive match against the selected alert's compromised field names, such as
     * "credit_card"; false when no alert is selected.
     */
    public boolean hasLeakedDataType(String type) {
        if (alertData == null)
            return false;

        List<String> fieldArr = alertData.getCompromisedField();
        for (String fieldTypeStr : fieldArr) {
            if (fieldTypeStr.equals(type))
                return true;
        }

        return false;
    }

    // If we (user) have just changed the password of 'email' for domain 'site' after the alert_time,
    // then the compromised email is said to be "safe" (green).
    public boolean hasMitigatedLeakByChangingPassword(String site, String email, long alertTime) {
        // An alertTime of 0 never counts as mitigated. The first pair whose email matches ignoring
        // case, and whose domain contains or is contained in site, decides the answer. It is
        // mitigated only when alertTime is strictly later than that pair's breach date timestamp.
        // Example: a breach timestamp of 1000 and an alertTime of 1500 give a diff of 500, so
        // true; an alertTime of 1000 gives 0, so false.
        if (alertTime == 0)
            return false;

        if (leakedDomainEmails == null)
            leakedDomainEmails = collectLeakedDomainEmails();

        for (LeakedDomainEmail eachDomainEmail : leakedDomainEmails) {
            String s1 = eachDomainEmail.getEmail().toLowerCase();
            String s2 = email.toLowerCase();

            if (s1.equals(s2)) {  // if same email

                if (substrOfOneAnother(eachDomainEmail.getDomain(), site)) {  // if site is substring of the other

                    // Once we have found a match with same email and domain,
                    // look at the breach date and breach timestamp, for determining the alert status value, then return.

                    long lastChangedPasswordTimestamp = eachDomainEmail.getBreachDateTimestamp();
                    long diff = alertTime - lastChangedPasswordTimestamp;

                    if (diff > 0) {
                        Log.info("This alert was mitigated by changing password: " + site + " + " + s2);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A missing repository returns false before the account is read. Any non-empty account email
     * or phone display name counts as monitored data without asking the repository. Only when all
     * three are empty does the repository decide.
     */
    public boolean hasMonitoredData(Context context) {
        if (monitorRepository == null)
            return false;

        BasicAccountMonitorBean emailBean = BasicAccountMonitorBean.load(context);
        String emailStr = emailBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
        String phone1Str = emailBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
        String phone2Str = emailBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.DISPLAY_NAME);
        if (TextUtils.isEmpty(emailStr) && TextUtils.isEmpty(phone1Str) && TextUtils.isEmpty(phone2Str)) {
            return monitorRepository.hasMonitoredData();
        } else {
            return true;
        }
    }

    /**
     * Unlike hasMitigatedLeakByChangingPassword, the domain must equal site exactly and
     * case-sensitively, while the email comparison still ignores case. The cache is built on the
     * first call.
     */
    public boolean isDomainEmailLeaked(String site, String email) {
        if (leakedDomainEmails == null)
            leakedDomainEmails = collectLeakedDomainEmails();

        for (LeakedDomainEmail eachDomainEmail : leakedDomainEmails) {
            String s1 = eachDomainEmail.getEmail().toLowerCase();
            String s2 = email.toLowerCase();

            if (s1.equals(s2)) {
                if (TextUtils.equals(eachDomainEmail.getDomain(), site))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns false before organizeAlertBeans has run, or when it found no unverified alert, since
     * the stored visible alert is then null.
     */
    public boolean isTheVisibleUnverifiedAlert(AlertBean alert) {
        AlertBean unverifiedBean = getTheOnlyVisibleUnverifiedAlert();
        if (unverifiedBean == null)
            return false;
        // If the uuid is the same, then it is the alert which we're viewing, only the verified (not green) part is to keep in verified list,
        // the unverified part was to place in the unverified list (one bubble). See organizeAlertBeans() for details.
        return unverifiedBean.getAlertId().toLowerCase().equals(alert.getAlertId().toLowerCase());
    }

    // Returns the verified alerts, with the most recent unverified alert (if any) placed first
    public List<AlertBean> organizeAlertBeans(Context context, List<AlertBean> alerts) {
        // categorizeAlertList replaces finalAlertBeans and unverifiedAlertBeans, so the result
        // never carries entries from an earlier call.
        categorizeAlertList(context, alerts);

        AlertBean onlyVisibleUnverifiedAlert = null;
        // Only the first unverified alert after sorting is shown, inserted at the head of the
        // verified list, and the rest are left out. Example: verified [A, B] and unverified [U1,
        // U2] give [U1, A, B], with U1 remembered as the visible unverified alert.
        if (unverifiedAlertBeans != null && unverifiedAlertBeans.size() > 0) {
            if (finalAlertBeans != null) {
                onlyVisibleUnverifiedAlert = unverifiedAlertBeans.get(0); // should only include [0], since index refers to a sorted (most recent first) list
                finalAlertBeans.add(0, onlyVisibleUnverifiedAlert);
            }
        }

        // Stored even when null, which clears a visible unverified alert left over from a previous
        // call.
        setTheOnlyVisibleUnverifiedAlert(onlyVisibleUnverifiedAlert);
        setFinalAlertBeans(finalAlertBeans);

        return finalAlertBeans;
    }

    /**
     * Delegates to the repository's open(); with no repository nothing happens.
     */
    public void refreshAlertHistory (Context context) {
        if (historyRepository != null) {
            historyRepository.open();
        }
    }

    /**
     * Selecting an alert always marks it verified, so isAlertDataVerified returns true after any
     * selection made through this setter.
     */
    public void setAlertData(AlertBean alertData) {
        this.alertData = alertData;
        this.alertDataVerified = true;
    }

    /**
     * Cached state such as leakedDomainEmails is not reset here, so pairs collected from an
     * earlier repository remain until collectLeakedDomainEmails runs again.
     */
    public void setAlertHistoryRepository(AlertHistoryRepository historyRepository) {
        this.historyRepository = historyRepository;

        boolean showAlertFeature = DWMHelper.showAlertFeature;
    }

    /**
     * Sorts the given list in place in reverse of AlertBean's natural order and returns the same
     * list, or null for null. AlertBean must be Comparable, or the reverse-order comparator throws
     * ClassCastException.
     */
    private List<AlertBean> reverseSortAlertsByBreachData(List<AlertBean> alerts) {
        if (alerts == null)
            return null;

        Collections.sort(alerts, Collections.reverseOrder());
        return alerts;
    }

    // Get leaked (compromized) data from this current (selected/focused) alert/listview-bubble-visible-portion as alertData
    public List<String> getAffectedBankAccounts() {
        // Each getAffected* wrapper passes one type number from the list above getTriggerItemsEx;
        // here 3, for bank accounts.
        return getTriggerItemsEx(3);
    }

    public List<String> getAffectedCreditCards() {
        return getTriggerItemsEx(2);
    }

    public List<String> getAffectedDrivingLicense() {
        return getTriggerItemsEx(4);
    }

    public List<String> getAffectedEmails() {
        // Used by collectLeakedDomainEmails and findAlertByDomainAndEmail, so only trigger emails
        // that hash to a stored monitored email appear.
        return getTriggerItemsEx(0);
    }

    public List<String> getAffectedNids() {
        return getTriggerItemsEx(6);
    }

    public List<String> getAffectedPassport() {
        return getTriggerItemsEx(5);
    }

    public List<String> getAffectedSin() {
        return getTriggerItemsEx(7);
    }

    public List<String> getAffectedSsn() {
        return getTriggerItemsEx(1);
    }

    public List<String> getAffectedTMAccount() {
        // Type 9 returns account display names for matched account email or phone hashes, rather
        // than stored monitored values.
        return getTriggerItemsEx(9);
    }

    public List<String> getAffectedTaxId() {
        return getTriggerItemsEx(8);
    }

    public List<String> getAffectedTelephones() {
        return getTriggerItemsEx(10);
    }

    public AlertBean getAlertData() {
        return alertData;
    }

    // Get the list of compromised domain emails
    public  List<UserDataResponse.DataBean.PasscardBean> getCompromisedDomainEmails() { return compromizedEmailItems; }

    /**
     * Maps a compromised field name to its display string resource. Unknown names return 0, which
     * is never a valid resource id for Context.getString. "ssn", "nid", "sin" and "tax_id" all map
     * to the same nid resource.
     */
    public int getDisplayNameResourceIdByLeakedDataType(String leakedDataType) {
        int resId = 0;

        switch (leakedDataType) {  // switch string (java 7 and above)
            case "passport":
                resId = R.string.dwm_leaked_data_type_passport;
                break;
            case "ssn":
                resId = R.string.dwm_leaked_data_type_nid;
                break;
            case "nid":
                resId = R.string.dwm_leaked_data_type_nid;
                break;
            case "sin":
                resId = R.string.dwm_leaked_data_type_nid;
                break;
            case "tax_id":
                resId = R.string.dwm_leaked_data_type_nid;
                break;
            case "email":
                resId = R.string.dwm_leaked_data_type_email;
                break;
            case "password":
                resId = R.string.dwm_leaked_data_type_password;
                break;
            case "credit_card":
                resId = R.string.dwm_leaked_data_type_credit_card;
                break;
            case "driving_license":
                resId = R.string.dwm_leaked_data_type_driving_license;
                break;
            case "bank_account":
                resId = R.string.dwm_leaked_data_type_bank_account;
                break;
            case "name":
                resId = R.string.dwm_leaked_data_type_name;
                break;
            case "surname":
                resId = R.string.dwm_leaked_data_type_surname;
                break;
            case "username":
                resId = R.string.dwm_leaked_data_type_username;
                break;
            case "fullname":
                resId = R.string.dwm_leaked_data_type_fullname;
                break;
            case "address":
                resId = R.string.dwm_leaked_data_type_address;
                break;
            case "zip":
                resId = R.string.dwm_leaked_data_type_zip;
                break;
            case "city":
                resId = R.string.dwm_leaked_data_type_city;
                break;
            case "country":
                resId = R.string.dwm_leaked_data_type_country;
                break;
            case "state":
                resId = R.string.dwm_leaked_data_type_state;
                break;
            case "dob":
                resId = R.string.dwm_leaked_data_type_dob;
                break;
            case "telephone":
                resId = R.string.dwm_leaked_data_type_telephone;
                break;
            case "mother_name":
                resId = R.string.dwm_leaked_data_type_mother_name;
                break;
            case "insurance_provider":
                resId = R.string.dwm_leaked_data_type_insurance_provider;
                break;
            case "insurance_account":
                resId = R.string.dwm_leaked_data_type_insurance_account;
                break;
            case "medical_info":
                resId = R.string.dwm_leaked_data_type_medical_info;
                break;
            case "iban":
                resId = R.string.dwm_leaked_data_type_iban;
                break;
        }

        return resId;
    }

    /**
     * Returns whatever categorizeAlertList, organizeAlertBeans or setFinalAlertBeans stored last,
     * including the visible unverified alert at index 0 when there is one; null before any of them
     * runs.
     */
    public List<AlertBean> getFinalAlertBeans() {
        return finalAlertBeans;
    }

    public AlertBean getTheOnlyVisibleUnverifiedAlert() {
        return theOnlyVisibleUnverifiedAlert;
    }

    public boolean isAlertDataVerified() { return alertDataVerified; }

    public boolean isOpeningDetailsPage() { return openingDetailsPage; }

    /**
     * Stored as given; this view model only hands the list back through
     * getCompromisedDomainEmails.
     */
    public void setCompromisedDomainEmails(List<UserDataResponse.DataBean.PasscardBean> data) {
        compromizedEmailItems = data;
    }

    public void setFinalAlertBeans(List<AlertBean> alerts) {
        finalAlertBeans = alerts;
    }

    public void setMonitorRepository(MonitorDataRepository monitorRepository) {
        this.monitorRepository = monitorRepository;
    }

    public void setOpenDetailsPage(boolean opening) {
        openingDetailsPage = opening;
    }

    public void setTheOnlyVisibleUnverifiedAlert(AlertBean alert) {
        theOnlyVisibleUnverifiedAlert = alert;
    }
}
