/*
 * Describes the nested JSON reply to a license update made through an in-app subscription, and
 * turns that text into Java objects with Gson. The outer object holds a lowercase returncode and a
 * wrapper bean; the wrapper holds its own ReturnCode plus a Response, which splits into account
 * details and license details. Each level has a static objectFromData, so a caller can parse the
 * whole reply or just one fragment. Gson fills fields by reflection, matching JSON keys to field
 * names exactly and case-sensitively, so renaming any field here leaves it null after parsing.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

public class UpdateLicenseByIAPSubResponse {

    /**
     * Filled from the top-level key "returncode"; it is a separate field from the capitalised
     * ReturnCode inside the wrapper bean, and each is read on its own.
     */
    private String returncode;
    /**
     * The field name itself is the JSON key Gson looks for, which is why it starts with a capital;
     * it stays null when the reply lacks that key.
     */
    private UpdateLicenseByInAppSubscriptionGoogleResponseBean UpdateLicenseByInAppSubscriptionGoogleResponse;

    /**
     * Builds a fresh Gson for each call and maps the text onto this class; Gson returns null for
     * null or empty input and throws JsonSyntaxException on malformed text, so callers must handle
     * both before reading fields.
     */
    public static UpdateLicenseByIAPSubResponse objectFromData(String str) {

        return new Gson().fromJson(str, UpdateLicenseByIAPSubResponse.class);
    }

    public String getReturncode() {
        return returncode;
    }

    public UpdateLicenseByInAppSubscriptionGoogleResponseBean getUpdateLicenseByInAppSubscriptionGoogleResponse() {
        return UpdateLicenseByInAppSubscriptionGoogleResponse;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public void setUpdateLicenseByInAppSubscriptionGoogleResponse(UpdateLicenseByInAppSubscriptionGoogleResponseBean UpdateLicenseByInAppSubscriptionGoogleResponse) {
        this.UpdateLicenseByInAppSubscriptionGoogleResponse = UpdateLicenseByInAppSubscriptionGoogleResponse;
    }

    /**
     * Declared static so Gson can create it without an enclosing UpdateLicenseByIAPSubResponse
     * instance; the same holds for every nested bean below.
     */
    public static class UpdateLicenseByInAppSubscriptionGoogleResponseBean {

        private ResponseBean Response;
        /**
         * Read from the capitalised key "ReturnCode", independently of the outer returncode; Gson
         * leaves it null when absent.
         */
        private String ReturnCode;

        /**
         * Parses a JSON fragment that is only this wrapper object, without the outer returncode
         * level; the null and exception behaviour of the outer objectFromData applies here too.
         */
        public static UpdateLicenseByInAppSubscriptionGoogleResponseBean objectFromData(String str) {

            return new Gson().fromJson(str, UpdateLicenseByInAppSubscriptionGoogleResponseBean.class);
        }

        public ResponseBean getResponse() {
            return Response;
        }

        public String getReturnCode() {
            return ReturnCode;
        }

        public void setResponse(ResponseBean Response) {
            this.Response = Response;
        }

        public void setReturnCode(String ReturnCode) {
            this.ReturnCode = ReturnCode;
        }

        /**
         * Groups the account and license parts; either getter returns null when its key is
         * missing, so check before chaining calls such as
         * getResponse().getLicenseInfo().getExpireDate().
         */
        public static class ResponseBean {

            private AccountInfoBean AccountInfo;
            private LicenseInfoBean LicenseInfo;

            public static ResponseBean objectFromData(String str) {

                return new Gson().fromJson(str, ResponseBean.class);
            }

            public AccountInfoBean getAccountInfo() {
                return AccountInfo;
            }

            public LicenseInfoBean getLicenseInfo() {
                return LicenseInfo;
            }

            public void setAccountInfo(AccountInfoBean AccountInfo) {
                this.AccountInfo = AccountInfo;
            }

            public void setLicenseInfo(LicenseInfoBean LicenseInfo) {
                this.LicenseInfo = LicenseInfo;
            }

            /**
             * Account holder fields, all kept as raw strings exactly as they appear in the JSON.
             */
            public static class AccountInfoBean {

                private String Account;
                private String CountryID;
                private String FirstName;
                private String LastName;
                private String Region;

                public static AccountInfoBean objectFromData(String str) {

                    return new Gson().fromJson(str, AccountInfoBean.class);
                }

                public String getAccount() {
                    return Account;
                }

                public String getCountryID() {
                    return CountryID;
                }

                public String getFirstName() {
                    return FirstName;
                }

                public String getLastName() {
                    return LastName;
                }

                public String getRegion() {
                    return Region;
                }

                public void setAccount(String Account) {
                    this.Account = Account;
                }

                public void setCountryID(String CountryID) {
                    this.CountryID = CountryID;
                }

                public void setFirstName(String FirstName) {
                    this.FirstName = FirstName;
                }

                public void setLastName(String LastName) {
                    this.LastName = LastName;
                }

                public void setRegion(String Region) {
                    this.Region = Region;
                }
            }

            /**
             * Every field is a String, even ones that read like counts, flags or dates, so no
             * conversion happens during parsing and callers must do it themselves. Gson's string
             * handling also accepts JSON numbers and booleans, so a value sent as 30 or true
             * arrives as "30" or "true".
             */
            public static class LicenseInfoBean {

                private String SN;
                private String PID;
                private String Channel;
                private String VID;
                /**
                 * Text, not a number: a reply carrying 15 gives "15", which needs
                 * Integer.parseInt, guarded against NumberFormatException, before any arithmetic.
                 */
                private String RemainDays;
                private String ServiceID;
                private String IsSoftCancel;
                private String BizModel;
                /**
                 * Kept separately from ExpireDate; both are unparsed strings, and nothing here
                 * relates or compares them.
                 */
                private String IAPSubscriptionExpireDate;
                private String ServiceName;
                private String ExpireDate;
                private String ServiceStatus;
                private String GUID;
                private String IsAllowPromote;
                private String ServicePID;
                /**
                 * AutoRenew and AutoRenewPeriod stay strings, so a check must compare the text
                 * itself rather than test a boolean or a number.
                 */
                private String AutoRenew;
                private String AutoRenewPeriod;

                public static LicenseInfoBean objectFromData(String str) {

                    return new Gson().fromJson(str, LicenseInfoBean.class);
                }

                public String getSN() {
                    return SN;
                }

                public String getPID() {
                    return PID;
                }

                public String getChannel() {
                    return Channel;
                }

                public String getVID() {
                    return VID;
                }

                public String getRemainDays() {
                    return RemainDays;
                }

                public String getServiceID() {
                    return ServiceID;
                }

                public String getIsSoftCancel() {
                    return IsSoftCancel;
                }

                public String getBizModel() {
                    return BizModel;
                }

                public String getIAPSubscriptionExpireDate() {
                    return IAPSubscriptionExpireDate;
                }

                public String getServiceName() {
                    return ServiceName;
                }

                public String getExpireDate() {
                    return ExpireDate;
                }

                public String getServiceStatus() {
                    return ServiceStatus;
                }

                public String getGUID() {
                    return GUID;
                }

                public String getIsAllowPromote() {
                    return IsAllowPromote;
                }

                public String getServicePID() {
                    return ServicePID;
                }

                public String getAutoRenew() {
                    return AutoRenew;
                }

                public String getAutoRenewPeriod() {
                    return AutoRenewPeriod;
                }

                public void setSN(String SN) {
                    this.SN = SN;
                }

                public void setPID(String PID) {
                    this.PID = PID;
                }

                public void setChannel(String Channel) {
                    this.Channel = Channel;
                }

                public void setVID(String VID) {
                    this.VID = VID;
                }

                public void setRemainDays(String RemainDays) {
                    this.RemainDays = RemainDays;
                }

                public void setServiceID(String ServiceID) {
                    this.ServiceID = ServiceID;
                }

                public void setIsSoftCancel(String IsSoftCancel) {
                    this.IsSoftCancel = IsSoftCancel;
                }

                public void setBizModel(String BizModel) {
                    this.BizModel = BizModel;
                }

                public void setIAPSubscriptionExpireDate(String IAPSubscriptionExpireDate) {
                    this.IAPSubscriptionExpireDate = IAPSubscriptionExpireDate;
                }

                public void setServiceName(String ServiceName) {
                    this.ServiceName = ServiceName;
                }

                public void setExpireDate(String ExpireDate) {
                    this.ExpireDate = ExpireDate;
                }

                public void setServiceStatus(String ServiceStatus) {
                    this.ServiceStatus = ServiceStatus;
                }

                public void setGUID(String GUID) {
                    this.GUID = GUID;
                }

                public void setIsAllowPromote(String IsAllowPromote) {
                    this.IsAllowPromote = IsAllowPromote;
                }

                public void setServicePID(String ServicePID) {
                    this.ServicePID = ServicePID;
                }

                public void setAutoRenew(String AutoRenew) {
                    this.AutoRenew = AutoRenew;
                }

                public void setAutoRenewPeriod(String AutoRenewPeriod) {
                    this.AutoRenewPeriod = AutoRenewPeriod;
                }
            }
        }
    }
}
