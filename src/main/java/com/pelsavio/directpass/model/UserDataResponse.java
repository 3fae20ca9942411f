/*
 * Models a user-data reply as a tree of mutable data holders. The outer object carries a string
 * return code and a DataBean, which holds lists of master-password, pass-card, folder and
 * secure-note beans plus one SettingsBean with nested license, subscription, popup, tutorial and
 * menu-link beans. Data goes in through setters or reflective filling, and comes back out through
 * getters that return the stored references. Only a few methods do more: defaulting getters, a
 * shallow clone and two toString builders. No call order is required and nothing validates values,
 * so absent objects and lists stay null, and absent numbers and flags stay 0 or false.
 */
package com.pelsavio.directpass.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pelsavio.directpass.OpenID.OIDTokenState;

import java.util.List;

/**
 * Outer envelope with no explicit constructor, so both fields start null. Nothing here checks the
 * return code before the data is read, so callers decide how the two relate.
 */
public class UserDataResponse {
    /**
     * getData hands back this same reference rather than a copy, so changes made through the
     * returned DataBean change this response.
     */
    private DataBean data;
    /**
     * Stored as raw text. No parsing or comparison happens in this class, so any success or
     * failure meaning of its value lies with the caller.
     */
    private String returncode;

    @Keep
    public DataBean getData() {
        return data;
    }

    @Keep
    public String getReturncode() {
        return returncode;
    }

    /**
     * Replaces the whole DataBean reference. The previous object is neither merged nor copied, and
     * passing null clears the data.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    /**
     * Groups the four record lists and the settings object under one parent, and inherits whatever
     * Bean declares. Every list is held by reference and is null, not empty, when nothing was
     * assigned, so callers must check before iterating.
     */
    @Keep
    public static class DataBean extends Bean {

        /**
         * Like the other lists here, it is stored as given. A list passed to the setter is shared,
         * so later edits to it by the caller show through the getter.
         */
        private List<MasterpasswordBean> masterpassword;

        /**
         * Marked transient, so Java serialization and Gson's default field mapping both skip it,
         * and the value never travels with a serialized DataBean.
         */
        private transient String profile;
        private SettingsBean settings;
        /**
         * getPasscard returns the live list. Adding or removing entries through it changes this
         * bean directly, and a null here means no list was assigned, which is different from zero
         * cards.
         */
        private List<PasscardBean> passcard;
        private List<FolderBean> folder;
        private List<SecurenoteBean> securenote;

        @Keep
        public List<MasterpasswordBean> getMasterpassword() {
            return masterpassword;
        }

        @Keep
        public SettingsBean getSettings() {
            return settings;
        }

        @Keep
        public List<PasscardBean> getPasscard() {
            return passcard;
        }

        @Keep
        public List<FolderBean> getFolder() {
            return folder;
        }

        @Keep
        public List<SecurenoteBean> getSecurenote() {
            return securenote;
        }

        /**
         * None of the list setters copy their argument. They keep the caller's list object, so two
         * DataBeans set from one list share its contents.
         */
        @Keep
        public void setMasterpassword(List<MasterpasswordBean> masterpassword) {
            this.masterpassword = masterpassword;
        }


        @Keep
        public void setSettings(SettingsBean settings) {
            this.settings = settings;
        }

        @Keep
        public void setPasscard(List<PasscardBean> passcard) {
            this.passcard = passcard;
        }

        @Keep
        public void setFolder(List<FolderBean> folder) {
            this.folder = folder;
        }

        @Keep
        public void setSecurenote(List<SecurenoteBean> securenote) {
            this.securenote = securenote;
        }

        /**
         * A flat mix of flags, strings, ints and nested beans. Under default reflective filling a
         * missing boolean reads as false, a missing int as 0, and a missing string, bean or list
         * as null.
         */
        @Keep
        public static class SettingsBean extends Bean {

            /**
             * A nested group of popup flags. It is null until assigned, so
             * getDisplaypopup().isExpired() throws a NullPointerException when no popup group was
             * set.
             */
            private DisplaypopupBean displaypopup;
            /**
             * These boolean settings have no tri-state. An absent value and an explicit false look
             * the same to callers of the is-getters.
             */
            private boolean limit_passcard;
            private boolean is_folder_editable;
            private UserLicenseBean user_license;
            private boolean provide_anonymous_feedback;
            /**
             * The user name and account strings are kept as received. Nothing here trims,
             * validates or links them to UserLicenseBean.AccountInfoBean.Account.
             */
            private String user_name;
            private String user_account;
            /**
             * sorting and note_sorting are separate raw strings. This class does not interpret
             * either one, so card order and note order can be set independently.
             */
            private String sorting;
            private boolean auto_signin;
            private HelpLinksBean help_links;
            private boolean is_migration_user;
            private String help_base_link;
            private String note_sorting;
            /**
             * The locale is held as a plain string, not a java.util.Locale, so any parsing or
             * fallback for unknown tags happens in the caller.
             */
            private String locale;
            private boolean is_passcard_sortable;
            /**
             * env is a raw string with no checking or allowed-value list in this class.
             */
            private String env;
            private boolean show_cessp_migration_popup;
            /**
             * An int with no unit stated in this code. It reads 0 when unset, which callers cannot
             * tell apart from an explicit 0.
             */
            private int idle_for_lock;
            /**
             * wtp_level and wtp_enable are stored independently. Setting one does not change the
             * other, so the flag can be false while the level is non-zero.
             */
            private int wtp_level;
            private ReminderBean reminder;
            /**
             * The activation date stays a string and is never parsed here. Comparing it to other
             * dates needs parsing by the caller, in a format this class does not fix.
             */
            private String activation_date;
            private TutorialBean tutorial;
            private boolean wtp_enable;
            private boolean setup_security_question;
            private boolean show_license_downgraded_msg;
            private boolean show_license_upgraded_msg;
            private boolean is_expired;
            private SubscriptionInfoBean subscription_info;
            /**
             * Holds an OIDTokenState from another package by reference. The getter and setter pass
             * that same object through untouched, so edits through the getter reach this settings
             * object.
             */
            private OIDTokenState oidc_tokenset;
            /**
             * Each link and menu list holds its own bean type. As with the DataBean lists, they
             * are null when absent and are shared rather than copied by the setters.
             */
            private List<TurtorialLinkBean> turtorial_link;
            private List<ExtensionUserMenuItemBean> extension_user_menu_item;
            private List<ExtensionMasterpasswordMenuItemBean> extension_masterpassword_menu_item;
            private List<ExtensionHelpMenuItemBean> extension_help_menu_item;
            private List<MenuItemBean> menu_item;
            /**
             * A single link string, kept apart from help_base_link and help_links; nothing joins
             * them.
             */
            private String feedback_link;

            /**
             * Accessor names take the field name with an is or get prefix, so a field named
             * is_folder_editable yields isIs_folder_editable. Renaming a field without its
             * accessors leaves the two out of step.
             */
            @Keep
            public boolean isLimit_passcard() {
                return limit_passcard;
            }

            @Keep
            public boolean isIs_folder_editable() {
                return is_folder_editable;
            }

            @Keep
            public UserLicenseBean getUser_license() {
                return user_license;
            }

            @Keep
            public boolean isProvide_anonymous_feedback() {
                return provide_anonymous_feedback;
            }

            @Keep
            public String getUser_name() {
                return user_name;
            }

            @Keep
            public String getUser_account() {
                return user_account;
            }

            @Keep
            public String getSorting() {
                return sorting;
            }

            @Keep
            public boolean isAuto_signin() {
                return auto_signin;
            }

            @Keep
            public HelpLinksBean getHelp_links() {
                return help_links;
            }

            @Keep
            public boolean isIs_migration_user() {
                return is_migration_user;
            }

            @Keep
            public String getHelp_base_link() {
                return help_base_link;
            }

            @Keep
            public String getNote_sorting() {
                return note_sorting;
            }

            @Keep
            public String getLocale() {
                return locale;
            }

            @Keep
            public boolean isIs_passcard_sortable() {
                return is_passcard_sortable;
            }

            @Keep
            public String getEnv() {
                return env;
            }

            @Keep
            public boolean isShow_cessp_migration_popup() {
                return show_cessp_migration_popup;
            }

            /**
             * Returns the stored int directly. When the value was never set this is 0, not a
             * fallback.
             */
            @Keep
            public int getIdle_for_lock() {
                return idle_for_lock;
            }

            @Keep
            public int getWtp_level() {
                return wtp_level;
            }

            @Keep
            public ReminderBean getReminder() {
                return reminder;
            }

            @Keep
            public String getActivation_date() {
                return activation_date;
            }

            @Keep
            public TutorialBean getTutorial() {
                return tutorial;
            }

            @Keep
            public boolean isWtp_enable() {
                return wtp_enable;
            }

            @Keep
            public boolean isSetup_security_question() {
                return setup_security_question;
            }

            @Keep
            public boolean isShow_license_downgraded_msg() {
                return show_license_downgraded_msg;
            }

            @Keep
            public boolean isShow_license_upgraded_msg() {
                return show_license_upgraded_msg;
            }

            @Keep
            public boolean isIs_expired() {
                return is_expired;
            }

            @Keep
            public SubscriptionInfoBean getSubscription_info() {
                return subscription_info;
            }

            @Keep
            public DisplaypopupBean getDisplaypopup() {
                return displaypopup;
            }

            /**
             * Returns the stored token-state object itself. A null here means no token set was
             * assigned.
             */
            @Keep
            public OIDTokenState getOidc_tokenset() {
                return oidc_tokenset;
            }

            @Keep
            public List<TurtorialLinkBean> getTurtorial_link() {
                return turtorial_link;
            }

            @Keep
            public List<ExtensionUserMenuItemBean> getExtension_user_menu_item() {
                return extension_user_menu_item;
            }

            @Keep
            public List<ExtensionMasterpasswordMenuItemBean> getExtension_masterpassword_menu_item() {
                return extension_masterpassword_menu_item;
            }

            @Keep
            public List<ExtensionHelpMenuItemBean> getExtension_help_menu_item() {
                return extension_help_menu_item;
            }

            @Keep
            public List<MenuItemBean> getMenu_item() {
                return menu_item;
            }

            @Keep
            public String getFeedback_link() {
                return feedback_link;
            }

            @Keep
            public void setLimit_passcard(boolean limit_passcard) {
                this.limit_passcard = limit_passcard;
            }

            @Keep
            public void setIs_folder_editable(boolean is_folder_editable) {
                this.is_folder_editable = is_folder_editable;
            }

            @Keep
            public void setUser_license(UserLicenseBean user_license) {
                this.user_license = user_license;
            }

            @Keep
            public void setProvide_anonymous_feedback(boolean provide_anonymous_feedback) {
                this.provide_anonymous_feedback = provide_anonymous_feedback;
            }

            @Keep
            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            @Keep
            public void setUser_account(String user_account) {
                this.user_account = user_account;
            }

            @Keep
            public void setSorting(String sorting) {
                this.sorting = sorting;
            }

            @Keep
            public void setAuto_signin(boolean auto_signin) {
                this.auto_signin = auto_signin;
            }

            @Keep
            public void setHelp_links(HelpLinksBean help_links) {
                this.help_links = help_links;
            }

            @Keep
            public void setIs_migration_user(boolean is_migration_user) {
                this.is_migration_user = is_migration_user;
            }

            @Keep
            public void setHelp_base_link(String help_base_link) {
                this.help_base_link = help_base_link;
            }

            @Keep
            public void setNote_sorting(String note_sorting) {
                this.note_sorting = note_sorting;
            }

            @Keep
            public void setLocale(String locale) {
                this.locale = locale;
            }

            @Keep
            public void setIs_passcard_sortable(boolean is_passcard_sortable) {
                this.is_passcard_sortable = is_passcard_sortable;
            }

            @Keep
            public void setEnv(String env) {
                this.env = env;
            }

            @Keep
            public void setShow_cessp_migration_popup(boolean show_cessp_migration_popup) {
                this.show_cessp_migration_popup = show_cessp_migration_popup;
            }

            @Keep
            public void setIdle_for_lock(int idle_for_lock) {
                this.idle_for_lock = idle_for_lock;
            }

            @Keep
            public void setWtp_level(int wtp_level) {
                this.wtp_level = wtp_level;
            }

            @Keep
            public void setReminder(ReminderBean reminder) {
                this.reminder = reminder;
            }

            @Keep
            public void setActivation_date(String activation_date) {
                this.activation_date = activation_date;
            }

            @Keep
            public void setTutorial(TutorialBean tutorial) {
                this.tutorial = tutorial;
            }

            @Keep
            public void setWtp_enable(boolean wtp_enable) {
                this.wtp_enable = wtp_enable;
            }

            @Keep
            public void setSetup_security_question(boolean setup_security_question) {
                this.setup_security_question = setup_security_question;
            }

            @Keep
            public void setShow_license_downgraded_msg(boolean show_license_downgraded_msg) {
                this.show_license_downgraded_msg = show_license_downgraded_msg;
            }

            @Keep
            public void setShow_license_upgraded_msg(boolean show_license_upgraded_msg) {
                this.show_license_upgraded_msg = show_license_upgraded_msg;
            }

            @Keep
            public void setIs_expired(boolean is_expired) {
                this.is_expired = is_expired;
            }

            @Keep
            public void setSubscription_info(SubscriptionInfoBean subscription_info) {
                this.subscription_info = subscription_info;
            }

            @Keep
            public void setDisplaypopup(DisplaypopupBean displaypopup) {
                this.displaypopup = displaypopup;
            }

            @Keep
            public void setTurtorial_link(List<TurtorialLinkBean> turtorial_link) {
                this.turtorial_link = turtorial_link;
            }

            @Keep
            public void setExtension_user_menu_item(List<ExtensionUserMenuItemBean> extension_user_menu_item) {
                this.extension_user_menu_item = extension_user_menu_item;
            }

            @Keep
            public void setExtension_masterpassword_menu_item(List<ExtensionMasterpasswordMenuItemBean> extension_masterpassword_menu_item) {
                this.extension_masterpassword_menu_item = extension_masterpassword_menu_item;
            }

            @Keep
            public void setExtension_help_menu_item(List<ExtensionHelpMenuItemBean> extension_help_menu_item) {
                this.extension_help_menu_item = extension_help_menu_item;
            }

            @Keep
            public void setMenu_item(List<MenuItemBean> menu_item) {
                this.menu_item = menu_item;
            }

            @Keep
            public void setFeedback_link(String feedback_link) {
                this.feedback_link = feedback_link;
            }

            /**
             * Groups account, authentication and license details. Its field names start with
             * capitals; under Gson's default mapping each key matches the field name exactly, so
             * AccountInfo is read from an AccountInfo key and not from accountInfo.
             */
            @Keep
            public static class UserLicenseBean {

                /**
                 * Each of the three sub-beans is independent and may be null on its own. One
                 * missing part does not clear or block the others.
                 */
                private AccountInfoBean AccountInfo;
                private AccountAuthenticationBean AccountAuthentication;
                private LicenseInfoBean LicenseInfo;

                @Keep
                public AccountInfoBean getAccountInfo() {
                    return AccountInfo;
                }

                @Keep
                public AccountAuthenticationBean getAccountAuthentication() {
                    return AccountAuthentication;
                }

                @Keep
                public LicenseInfoBean getLicenseInfo() {
                    return LicenseInfo;
                }

                @Keep
                public void setAccountInfo(AccountInfoBean AccountInfo) {
                    this.AccountInfo = AccountInfo;
                }

                @Keep
                public void setAccountAuthentication(AccountAuthenticationBean AccountAuthentication) {
                    this.AccountAuthentication = AccountAuthentication;
                }

                @Keep
                public void setLicenseInfo(LicenseInfoBean LicenseInfo) {
                    this.LicenseInfo = LicenseInfo;
                }

                /**
                 * Five string fields with plain getters and setters. No name formatting or joining
                 * happens here, so a full name must be built by the caller from FirstName and
                 * LastName.
                 */
                @Keep
                public static class AccountInfoBean {

                    private String Region;
                    private String FirstName;
                    private String Account;
                    private String LastName;
                    /**
                     * CountryID is kept as a string, even if it holds digits, so leading zeros or
                     * letters survive unchanged.
                     */
                    private String CountryID;

                    public String getRegion() {
                        return Region;
                    }

                    public String getFirstName() {
                        return FirstName;
                    }

                    public String getAccount() {
                        return Account;
                    }

                    public String getLastName() {
                        return LastName;
                    }

                    public String getCountryID() {
                        return CountryID;
                    }

                    public void setRegion(String Region) {
                        this.Region = Region;
                    }

                    public void setFirstName(String FirstName) {
                        this.FirstName = FirstName;
                    }

                    public void setAccount(String Account) {
                        this.Account = Account;
                    }

                    public void setLastName(String LastName) {
                        this.LastName = LastName;
                    }

                    public void setCountryID(String CountryID) {
                        this.CountryID = CountryID;
                    }
                }

                /**
                 * The account identifier and token are held and returned as ordinary String
                 * values. Nothing here masks them or exposes them in a derived form.
                 */
                @Keep
                public static class AccountAuthenticationBean {

                    private String AccountID;
                    /**
                     * The setter replaces the token string outright, and the getter returns
                     * exactly what was stored, including null.
                     */
                    private String AccountToken;

                    public String getAccountID() {
                        return AccountID;
                    }

                    public String getAccountToken() {
                        return AccountToken;
                    }

                    public void setAccountID(String AccountID) {
                        this.AccountID = AccountID;
                    }

                    public void setAccountToken(String AccountToken) {
                        this.AccountToken = AccountToken;
                    }
                }

                /**
                 * Every field is a String except two Object fields. Even values that look numeric
                 * or like flags, such as RemainDays, AutoRenew or IsSoftCancel, must be parsed by
                 * callers. For example, a RemainDays of "5" is compared as text unless converted
                 * with Integer.parseInt.
                 */
                @Keep
                public static class LicenseInfoBean {

                    private String ExpireDate;
                    private String BizModel;
                    private String PID;
                    private String Channel;
                    /**
                     * Unlike SubscriptionInfoBean.getRemain_days, this getter applies no default,
                     * so an unset RemainDays comes back as null rather than "0".
                     */
                    private String RemainDays;
                    private String VID;
                    private String SN;
                    private String GUID;
                    private String ServiceName;
                    private String ServiceStatus;
                    private String ServicePID;
                    private String ServiceID;
                    /**
                     * These flag-like values are strings. A caller testing them must compare text
                     * such as with equals, not treat them as booleans, and must allow for null.
                     */
                    private String IsSoftCancel;
                    private String AutoRenew;
                    private String AutoRenewPeriod;
                    /**
                     * Typed as Object. When Gson fills an Object field it picks String, Double, a
                     * list or a map according to the JSON value, so callers must check the runtime
                     * type before casting.
                     */
                    private Object OSDPPurgeDate;
                    private String IsAllowPromote;
                    /**
                     * Same as OSDPPurgeDate: its runtime type depends on what was assigned, so
                     * code reading it must test with instanceof before use.
                     */
                    private Object PackageType;

                    public String getExpireDate() {
                        return ExpireDate;
                    }

                    public String getBizModel() {
                        return BizModel;
                    }

                    public String getPID() {
                        return PID;
                    }

                    public String getChannel() {
                        return Channel;
                    }

                    public String getRemainDays() {
                        return RemainDays;
                    }

                    public String getVID() {
                        return VID;
                    }

                    public String getSN() {
                        return SN;
                    }

                    public String getGUID() {
                        return GUID;
                    }

                    public String getServiceName() {
                        return ServiceName;
                    }

                    public String getServiceStatus() {
                        return ServiceStatus;
                    }

                    public String getServicePID() {
                        return ServicePID;
                    }

                    public String getServiceID() {
                        return ServiceID;
                    }

                    public String getIsSoftCancel() {
                        return IsSoftCancel;
                    }

                    public String getAutoRenew() {
                        return AutoRenew;
                    }

                    public String getAutoRenewPeriod() {
                        return AutoRenewPeriod;
                    }

                    public Object getOSDPPurgeDate() {
                        return OSDPPurgeDate;
                    }

                    public String getIsAllowPromote() {
                        return IsAllowPromote;
                    }

                    public Object getPackageType() {
                        return PackageType;
                    }

                    public void setExpireDate(String ExpireDate) {
                        this.ExpireDate = ExpireDate;
                    }

                    public void setBizModel(String BizModel) {
                        this.BizModel = BizModel;
                    }

                    public void setPID(String PID) {
                        this.PID = PID;
                    }

                    public void setChannel(String Channel) {
                        this.Channel = Channel;
                    }

                    public void setRemainDays(String RemainDays) {
                        this.RemainDays = RemainDays;
                    }

                    public void setVID(String VID) {
                        this.VID = VID;
                    }

                    public void setSN(String SN) {
                        this.SN = SN;
                    }

                    public void setGUID(String GUID) {
                        this.GUID = GUID;
                    }

                    public void setServiceName(String ServiceName) {
                        this.ServiceName = ServiceName;
                    }

                    public void setServiceStatus(String ServiceStatus) {
                        this.ServiceStatus = ServiceStatus;
                    }

                    public void setServicePID(String ServicePID) {
                        this.ServicePID = ServicePID;
                    }

                    public void setServiceID(String ServiceID) {
                        this.ServiceID = ServiceID;
                    }

                    public void setIsSoftCancel(String IsSoftCancel) {
                        this.IsSoftCancel = IsSoftCancel;
                    }

                    public void setAutoRenew(String AutoRenew) {
                        this.AutoRenew = AutoRenew;
                    }

                    public void setAutoRenewPeriod(String AutoRenewPeriod) {
                        this.AutoRenewPeriod = AutoRenewPeriod;
                    }

                    public void setOSDPPurgeDate(Object OSDPPurgeDate) {
                        this.OSDPPurgeDate = OSDPPurgeDate;
                    }

                    public void setIsAllowPromote(String IsAllowPromote) {
                        this.IsAllowPromote = IsAllowPromote;
                    }

                    public void setPackageType(Object PackageType) {
                        this.PackageType = PackageType;
                    }
                }
            }

            /**
             * Three string fields for base links and one help link. They are not combined here, so
             * a full link must be built by the caller.
             */
            @Keep
            public static class HelpLinksBean {

                private String OLH_baseURL;
                private String iKB_baseURL;
                private String ExportDataHelp;

                public String getOLH_baseURL() {
                    return OLH_baseURL;
                }

                /**
                 * The getter capitalizes the first letter, but the field keeps its lowercase i.
                 * Any key derived from the field name therefore uses iKB_baseURL.
                 */
                public String getIKB_baseURL() {
                    return iKB_baseURL;
                }

                public String getExportDataHelp() {
                    return ExportDataHelp;
                }

                public void setOLH_baseURL(String OLH_baseURL) {
                    this.OLH_baseURL = OLH_baseURL;
                }

                public void setIKB_baseURL(String iKB_baseURL) {
                    this.iKB_baseURL = iKB_baseURL;
                }

                public void setExportDataHelp(String ExportDataHelp) {
                    this.ExportDataHelp = ExportDataHelp;
                }
            }

            /**
             * Four raw strings per entry. ExtensionUserMenuItemBean, ExtensionHelpMenuItemBean and
             * ExtensionMasterpasswordMenuItemBean declare the same fields but are distinct types,
             * so an item of one cannot be placed in a list of another, and a field added to one is
             * not added to the rest.
             */
            @Keep
            public static class MenuItemBean {

                private String title;
                private String description;
                private String link;
                /**
                 * l10n is stored beside title and description as another plain string. Nothing
                 * here chooses between it and title when displaying.
                 */
                private String l10n;

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public String getLink() {
                    return link;
                }

                public String getL10n() {
                    return l10n;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public void setL10n(String l10n) {
                    this.l10n = l10n;
                }
            }

            /**
             * Same four string fields as MenuItemBean. It is kept as its own type so the user-menu
             * list stays separate from the general menu list.
             */
            @Keep
            public static class ExtensionUserMenuItemBean {

                private String title;
                private String description;
                private String link;
                private String l10n;

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public String getLink() {
                    return link;
                }

                public String getL10n() {
                    return l10n;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public void setL10n(String l10n) {
                    this.l10n = l10n;
                }
            }

            /**
             * Mirrors the other menu item beans field for field, for the help-menu list in
             * SettingsBean.
             */
            @Keep
            public static class ExtensionHelpMenuItemBean {

                private String title;
                private String description;
                private String link;
                private String l10n;

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public String getLink() {
                    return link;
                }

                public String getL10n() {
                    return l10n;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public void setL10n(String l10n) {
                    this.l10n = l10n;
                }
            }

            /**
             * Mirrors the other menu item beans, for the master-password menu list in
             * SettingsBean.
             */
            @Keep
            public static class ExtensionMasterpasswordMenuItemBean {

                private String title;
                private String description;
                private String link;
                private String l10n;

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public String getLink() {
                    return link;
                }

                public String getL10n() {
                    return l10n;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public void setL10n(String l10n) {
                    this.l10n = l10n;
                }
            }

            /**
             * Holds a single flag that reads false when unset.
             */
            @Keep
            public static class ReminderBean {

                private boolean show_help_directpass_better;

                public boolean isShow_help_directpass_better() {
                    return show_help_directpass_better;
                }

                public void setShow_help_directpass_better(boolean show_help_directpass_better) {
                    this.show_help_directpass_better = show_help_directpass_better;
                }
            }

            /**
             * Three independent tutorial flags. Each defaults to false, and setting one leaves the
             * others unchanged.
             */
            @Keep
            public static class TutorialBean {

                private boolean show_portal_profile;
                private boolean show_portal_passcard;
                private boolean show_extension;

                public boolean isShow_portal_profile() {
                    return show_portal_profile;
                }

                public boolean isShow_portal_passcard() {
                    return show_portal_passcard;
                }

                public boolean isShow_extension() {
                    return show_extension;
                }

                public void setShow_portal_profile(boolean show_portal_profile) {
                    this.show_portal_profile = show_portal_profile;
                }

                public void setShow_portal_passcard(boolean show_portal_passcard) {
                    this.show_portal_passcard = show_portal_passcard;
                }

                public void setShow_extension(boolean show_extension) {
                    this.show_extension = show_extension;
                }
            }

            /**
             * Mixes int codes, flags and strings. The int codes are stored uninterpreted, and only
             * getRemain_days changes what it returns.
             */
            @Keep
            public static class SubscriptionInfoBean {

                /**
                 * license_type and license_detail_type are separate ints. Nothing here derives one
                 * from the other, and both read 0 when unset.
                 */
                private int license_type;
                private String expires;
                /**
                 * An int code with no mapping in this class; callers decide what each value means.
                 */
                private int status_symbol;
                private boolean show_no_ak_provided;
                private String subscription_button_link;
                private boolean show_downgrade_to_lite;
                /**
                 * The button code and its link string are stored apart, so a button value can be
                 * present while the link is null.
                 */
                private int subscription_button;
                /**
                 * Kept as text, not a number. See getRemain_days for how null is handled.
                 */
                private String remain_days;
                private boolean show_subscription;
                private int license_detail_type;
                private boolean show_ak;
                private String downgrade_to_lite_api;

                @Keep
                public int getLicense_type() {
                    return license_type;
                }

                @Keep
                public String getExpires() {
                    return expires;
                }

                @Keep
                public int getStatus_symbol() {
                    return status_symbol;
                }

                @Keep
                public boolean isShow_no_ak_provided() {
                    return show_no_ak_provided;
                }

                @Keep
                public String getSubscription_button_link() {
                    return subscription_button_link;
                }

                @Keep
                public boolean isShow_downgrade_to_lite() {
                    return show_downgrade_to_lite;
                }

                @Keep
                public int getSubscription_button() {
                    return subscription_button;
                }

                /**
                 * A lazy default that changes state. The first read of a null value stores "0" in
                 * the field itself, so every later read, and any serialization after that point,
                 * sees "0" and not null. A non-null value such as "12" is returned unchanged.
                 */
                @Keep
                public String getRemain_days() {
                    // Because of this write, calling the getter once is enough to remove the null.
                    // Code that needs to know the value was missing must check before the first
                    // call.
                    if (remain_days == null)
                        remain_days = "0";
                    return remain_days;
                }

                @Keep
                public boolean isShow_subscription() {
                    return show_subscription;
                }

                @Keep
                public int getLicense_detail_type() {
                    return license_detail_type;
                }

                @Keep
                public boolean isShow_ak() {
                    return show_ak;
                }

                @Keep
                public String getDowngrade_to_lite_api() {
                    return downgrade_to_lite_api;
                }

                @Keep
                public void setLicense_type(int license_type) {
                    this.license_type = license_type;
                }

                @Keep
                public void setExpires(String expires) {
                    this.expires = expires;
                }

                @Keep
                public void setStatus_symbol(int status_symbol) {
                    this.status_symbol = status_symbol;
                }

                @Keep
                public void setShow_no_ak_provided(boolean show_no_ak_provided) {
                    this.show_no_ak_provided = show_no_ak_provided;
                }

                @Keep
                public void setSubscription_button_link(String subscription_button_link) {
                    this.subscription_button_link = subscription_button_link;
                }

                @Keep
                public void setShow_downgrade_to_lite(boolean show_downgrade_to_lite) {
                    this.show_downgrade_to_lite = show_downgrade_to_lite;
                }

                @Keep
                public void setSubscription_button(int subscription_button) {
                    this.subscription_button = subscription_button;
                }

                /**
                 * Accepts null. A null set here turns into "0" on the next getRemain_days call.
                 */
                @Keep
                public void setRemain_days(String remain_days) {
                    this.remain_days = remain_days;
                }

                @Keep
                public void setShow_subscription(boolean show_subscription) {
                    this.show_subscription = show_subscription;
                }

                @Keep
                public void setLicense_detail_type(int license_detail_type) {
                    this.license_detail_type = license_detail_type;
                }

                @Keep
                public void setShow_ak(boolean show_ak) {
                    this.show_ak = show_ak;
                }

                @Keep
                public void setDowngrade_to_lite_api(String downgrade_to_lite_api) {
                    this.downgrade_to_lite_api = downgrade_to_lite_api;
                }
            }

            /**
             * Five popup flags, each false by default and set independently. Several can be true
             * at the same time, since nothing here enforces that only one is.
             */
            @Keep
            public static class DisplaypopupBean {

                private boolean goingexpire_14;
                private boolean goingexpire_6;
                private boolean expired;
                private boolean retailmigration;
                private boolean ID30_over30days;

                public boolean isGoingexpire_14() {
                    return goingexpire_14;
                }

                public boolean isGoingexpire_6() {
                    return goingexpire_6;
                }

                public boolean isExpired() {
                    return expired;
                }

                public boolean isRetailmigration() {
                    return retailmigration;
                }

                public boolean isID30_over30days() {
                    return ID30_over30days;
                }

                public void setGoingexpire_14(boolean goingexpire_14) {
                    this.goingexpire_14 = goingexpire_14;
                }

                public void setGoingexpire_6(boolean goingexpire_6) {
                    this.goingexpire_6 = goingexpire_6;
                }

                public void setExpired(boolean expired) {
                    this.expired = expired;
                }

                public void setRetailmigration(boolean retailmigration) {
                    this.retailmigration = retailmigration;
                }

                public void setID30_over30days(boolean ID30_over30days) {
                    this.ID30_over30days = ID30_over30days;
                }
            }

            /**
             * A display name and a link string for each tutorial entry in
             * SettingsBean.turtorial_link.
             */
            @Keep
            public static class TurtorialLinkBean {
                private String display_name;
                private String link;

                public String getDisplay_name() {
                    return display_name;
                }

                public String getLink() {
                    return link;
                }

                public void setDisplay_name(String display_name) {
                    this.display_name = display_name;
                }

                public void setLink(String link) {
                    this.link = link;
                }
            }
        }

        /**
         * Holds one master-password record. LastModified here is an int, while PasscardBean uses a
         * long and SecurenoteBean a String, so values cannot be moved between them without
         * conversion, and numbers outside the int range cannot be stored here.
         */
        @Keep
        public static class MasterpasswordBean extends Bean {

            private String Identifier;
            /**
             * An int timestamp field. It reads 0 when unset, which is indistinguishable from an
             * explicit 0.
             */
            private int LastModified;
            private String Hint;
            private String AccountID;
            /**
             * The accessors get_ID and set_ID keep the leading underscore of the field name.
             */
            private String _ID;
            private String Major;
            private String Initiator;
            private String Signature;
            /**
             * PinId, Version and State are ints that default to 0. This class does not check
             * ranges or tie State to any fixed set of values.
             */
            private int PinId;
            private int Version;
            private int State;
            private String LastModifier;

            /**
             * A plain string set only through its setter or reflective filling. No constructor in
             * this class assigns it.
             */
            private String Auxiliary;

            @Keep
            public String getIdentifier() {
                return Identifier;
            }

            @Keep
            public int getLastModified() {
                return LastModified;
            }

            @Keep
            public String getHint() {
                return Hint;
            }

            @Keep
            public String getAccountID() {
                return AccountID;
            }

            @Keep
            public String get_ID() {
                return _ID;
            }

            @Keep
            public String getMajor() {
                return Major;
            }

            @Keep
            public String getInitiator() {
                return Initiator;
            }

            @Keep
            public String getSignature() {
                return Signature;
            }

            @Keep
            public int getPinId() {
                return PinId;
            }

            @Keep
            public int getVersion() {
                return Version;
            }

            @Keep
            public int getState() {
                return State;
            }

            @Keep
            public String getLastModifier() {
                return LastModifier;
            }

            @Keep
            public String getAuxiliary() {
                return Auxiliary;
            }

            @Keep
            public void setIdentifier(String Identifier) {
                this.Identifier = Identifier;
            }

            @Keep
            public void setLastModified(int LastModified) {
                this.LastModified = LastModified;
            }

            @Keep
            public void setHint(String Hint) {
                this.Hint = Hint;
            }

            @Keep
            public void setAccountID(String AccountID) {
                this.AccountID = AccountID;
            }

            @Keep
            public void set_ID(String _ID) {
                this._ID = _ID;
            }

            @Keep
            public void setMajor(String Major) {
                this.Major = Major;
            }

            @Keep
            public void setInitiator(String Initiator) {
                this.Initiator = Initiator;
            }

            @Keep
            public void setSignature(String Signature) {
                this.Signature = Signature;
            }

            @Keep
            public void setPinId(int PinId) {
                this.PinId = PinId;
            }

            @Keep
            public void setVersion(int Version) {
                this.Version = Version;
            }

            @Keep
            public void setState(int State) {
                this.State = State;
            }

            @Keep
            public void setLastModifier(String LastModifier) {
                this.LastModifier = LastModifier;
            }

            @Keep
            public void setAuxiliary(String Auxiliary) {
                this.Auxiliary = Auxiliary;
            }

        }

        /**
         * One stored credential entry with encrypted-string wrappers, flags and ordering ints. It
         * implements Cloneable so clone can produce a copy.
         */
        @Keep
        public static class PasscardBean extends Bean implements Cloneable {

            /**
             * _ID, ID, ID2 and ID3 are four separate identifier strings. The constructors set ID,
             * ID2 and ID3 but never _ID, which only set_ID, clone or reflective filling assign.
             */
            private String _ID;
            private String FormAction;
            private String DisplayName;
            /**
             * The constructors store the decrypt argument here as given, and the two-argument
             * constructor stores false. Nothing in this class checks the flag against the contents
             * of Account.
             */
            private boolean AccountDecrypted;
            /**
             * AttrEnc, Fields and AccountMeta each wrap a single string. They are separate classes
             * with the same shape, so an instance of one cannot be assigned where another is
             * expected.
             */
            private AttrEncBean AttrEnc;
            /**
             * FolderID and FolderName are stored independently. Nothing here keeps them consistent
             * with each other or with the FolderBean list in DataBean.
             */
            private int FolderID;
            private String FolderName;
            private String Location;
            private int State;
            private String ID3;
            private int SiteID;
            private String LastModifier;
            private FieldsBean Fields;
            private String ID;
            private String ID2;
            private String Account;
            private String AccountID;
            private AccountMetaBean AccountMeta;
            private int Version;
            /**
             * A long here, unlike the int LastModified in MasterpasswordBean. No constructor sets
             * it, so it stays 0 unless assigned by setter, clone or reflective filling.
             */
            private long LastModified;
            private String Domain;
            private String Style;
            private String ICON;
            private int GroupID;
            private int ListOrder;
            private int Editable;
            /**
             * An int of its own, separate from AttrBean.LastUseTime. The short constructors leave
             * both at 0, and nothing copies one into the other.
             */
            private int LastUsed;

            private AttrBean Attr;
            /**
             * Never computed in this class. It only changes through setCheckSum, clone or
             * reflective filling, so editing other fields leaves it unchanged.
             */
            private int CheckSum;
            private String UID;
            private int UsageCount;
            /**
             * Reserved is a typed bean, while ReservedEnc is an Object whose runtime type depends
             * on what was assigned.
             */
            private ReservedBean Reserved;
            private Object ReservedEnc;

            /**
             * Returns a shallow copy. Every field declared in this class is assigned from the
             * original, but the nested beans (AttrEnc, Fields, AccountMeta, Attr, Reserved) and
             * ReservedEnc are shared references. Fields inherited from Bean are not assigned in
             * this method.
             */
            @Override
            public Object clone() throws CloneNotSupportedException {
                // The class implements Cloneable, which Object.clone requires. The throws clause
                // remains on the signature, so callers must still handle
                // CloneNotSupportedException.
                PasscardBean bean = (PasscardBean) super.clone();
                // These copy references, not objects. For example, calling
                // copy.getAttr().setHasMemo(true) also changes the original's Attr. Sharing the
                // strings has no visible effect, since Strings cannot change.
                bean._ID = _ID;
                bean.ID = ID;
                bean.ID2 = ID2;
                bean.ID3 = ID3;
                bean.FolderID = FolderID;
                bean.FolderName = FolderName;
                bean.Domain = Domain;
                bean.Account = Account;
                bean.AccountMeta = AccountMeta;
                bean.Fields = Fields;
                bean.Location = Location;
                bean.FormAction = FormAction;
                bean.SiteID = SiteID;
                bean.DisplayName = DisplayName;
                bean.AttrEnc = AttrEnc;
                bean.Attr = Attr;
                bean.ListOrder = ListOrder;
                bean.Editable = Editable;
                bean.LastUsed = LastUsed;
                bean.AccountDecrypted = AccountDecrypted;
                bean.State = State;
                bean.Style = Style;
                bean.LastModified = LastModified;
                bean.Reserved = Reserved;
                bean.ReservedEnc = ReservedEnc;
                bean.UsageCount = UsageCount;
                bean.UID = UID;
                bean.Version = Version;
                bean.AccountID = AccountID;
                bean.LastModifier = LastModifier;
                bean.CheckSum = CheckSum;
                bean.ICON = ICON;
                bean.GroupID = GroupID;
                // Fields is copied from the field directly, not through getFields, so a null
                // Fields stays null in the copy instead of turning into the placeholder.
                return bean;
            }

            @Keep
            public String getFormAction() {
                return FormAction;
            }

            @Keep
            public String getDisplayName() {
                return DisplayName;
            }

            @Keep
            public boolean isAccountDecrypted() {
                return AccountDecrypted;
            }

            @Keep
            public AttrEncBean getAttrEnc() {
                return AttrEnc;
            }

            @Keep
            public int getFolderID() {
                return FolderID;
            }

            @Keep
            public String getFolderName() {
                return FolderName;
            }

            @Keep
            public String getLocation() {
                return Location;
            }

            @Keep
            public int getState() {
                return State;
            }

            @Keep
            public String getID3() {
                return ID3;
            }

            @Keep
            public int getSiteID() {
                return SiteID;
            }

            @Keep
            public String getLastModifier() {
                return LastModifier;
            }

            /**
             * Never returns null. When no FieldsBean is stored, it builds a new one wrapping an
             * empty string, so callers can read getEncrypted() without a null check.
             */
            @Keep
            public FieldsBean getFields() {
                // The placeholder is not stored. Each call on an unset card returns a fresh
                // object, so setEncrypted on it is lost, and the value only sticks when attached
                // through setFields.
                if (Fields == null)
                    return new FieldsBean("");
                return Fields;
            }

            @Keep
            public String getID() {
                return ID;
            }

            @Keep
            public String getID2() {
                return ID2;
            }

            @Keep
            public String getAccount() {
                return Account;
            }

            public String getAccountID() {
                return AccountID;
            }

            @Keep
            public AccountMetaBean getAccountMeta() {
                return AccountMeta;
            }

            @Keep
            public int getVersion() {
                return Version;
            }

            @Keep
            public long getLastModified() {
                return LastModified;
            }

            @Keep
            public String getDomain() {
                return Domain;
            }

            @Keep
            public String getStyle() {
                return Style;
            }

            @Keep
            public String getICON() {
                return ICON;
            }

            @Keep
            public int getGroupID() {
                return GroupID;
            }

            public String get_ID() {
                return _ID;
            }

            @Keep
            public AttrBean getAttr() {
                return Attr;
            }

            @Keep
            public int getCheckSum() {
                return CheckSum;
            }

            @Keep
            public String getUID() {
                return UID;
            }

            @Keep
            public int getUsageCount() {
                return UsageCount;
            }

            @Keep
            public ReservedBean getReserved() {
                return Reserved;
            }

            @Keep
            public Object getReservedEnc() {
                return ReservedEnc;
            }

            @Keep
            public void setFormAction(String FormAction) {
                this.FormAction = FormAction;
            }

            @Keep
            public void setDisplayName(String DisplayName) {
                this.DisplayName = DisplayName;
            }

            @Keep
            public void setAccountDecrypted(boolean AccountDecrypted) {
                this.AccountDecrypted = AccountDecrypted;
            }

            @Keep
            public void setAttrEnc(AttrEncBean AttrEnc) {
                this.AttrEnc = AttrEnc;
            }

            @Keep
            public void setFolderID(int FolderID) {
                this.FolderID = FolderID;
            }

            @Keep
            public void setFolderName(String FolderName) {
                this.FolderName = FolderName;
            }

            @Keep
            public void setLocation(String Location) {
                this.Location = Location;
            }

            @Keep
            public void setState(int State) {
                this.State = State;
            }

            @Keep
            public void setID3(String ID3) {
                this.ID3 = ID3;
            }

            @Keep
            public void setSiteID(int SiteID) {
                this.SiteID = SiteID;
            }

            @Keep
            public void setLastModifier(String LastModifier) {
                this.LastModifier = LastModifier;
            }

            /**
             * Passing null is allowed, after which getFields falls back to the empty placeholder
             * again.
             */
            @Keep
            public void setFields(FieldsBean Fields) {
                this.Fields = Fields;
            }

            @Keep
            public void setID(String ID) {
                this.ID = ID;
            }

            public void setID2(String ID2) {
                this.ID2 = ID2;
            }

            public void set_ID(String _ID) {
                this._ID = _ID;
            }

            @Keep
            public void setAccount(String Account) {
                this.Account = Account;
            }

            @Keep
            public void setAccountID(String AccountID) {
                this.AccountID = AccountID;
            }


            @Keep
            public void setAccountMeta(AccountMetaBean AccountMeta) {
                this.AccountMeta = AccountMeta;
            }

            @Keep
            public void setVersion(int Version) {
                this.Version = Version;
            }

            @Keep
            public void setLastModified(long LastModified) {
                this.LastModified = LastModified;
            }

            @Keep
            public void setDomain(String Domain) {
                this.Domain = Domain;
            }

            @Keep
            public void setStyle(String Style) {
                this.Style = Style;
            }

            @Keep
            public void setICON(String ICON) {
                this.ICON = ICON;
            }

            @Keep
            public void setGroupID(int GroupID) {
                this.GroupID = GroupID;
            }

            @Keep
            public void setAttr(AttrBean Attr) {
                this.Attr = Attr;
            }

            @Keep
            public void setCheckSum(int CheckSum) {
                this.CheckSum = CheckSum;
            }

            @Keep
            public void setUID(String UID) {
                this.UID = UID;
            }

            @Keep
            public void setUsageCount(int UsageCount) {
                this.UsageCount = UsageCount;
            }

            /**
             * ListOrder, Editable and LastUsed are plain ints. The 17-argument constructor sets
             * Editable and LastUsed to 0, and these setters change them later.
             */
            public int getListOrder() {
                return ListOrder;
            }

            public int getEditable() {
                return Editable;
            }

            public int getLastUsed() {
                return LastUsed;
            }

            public void setListOrder(int listOrder) {
                this.ListOrder = listOrder;
            }

            public void setEditable(int editable) {
                this.Editable = editable;
            }

            public void setLastUsed(int lastUsed) {
                this.LastUsed = lastUsed;
            }

            @Keep
            public void setReserved(ReservedBean Reserved) {
                this.Reserved = Reserved;
            }

            @Keep
            public void setReservedEnc(Object ReservedEnc) {
                this.ReservedEnc = ReservedEnc;
            }


            /**
             * Leaves every field at its default, so strings and beans are null and numbers and
             * flags are 0 or false. It is kept under shrinking so reflective creation can still
             * find it.
             */
            @Keep
            public PasscardBean() {

            }

            /**
             * Sets only the display name and account. Every other field stays at its default, so
             * getFields on such a card returns the empty placeholder.
             */
            public PasscardBean(String displayName, String account) {
                this.DisplayName = displayName;
                this.Account = account;
                // This matches the default for a boolean field, so a card built this way starts
                // marked as not decrypted.
                this.AccountDecrypted = false;
            }


            /**
             * Delegates to the full constructor with Editable and LastUsed both 0. For example, a
             * call with listOrder 3 and decrypt true gives a card with ListOrder 3, Editable 0,
             * LastUsed 0 and AccountDecrypted true.
             */
            public PasscardBean(String ID, String ID2, String id3, int FolderID, String FolderName, String domainName, String account, AccountMetaBean accountMeta, FieldsBean accountFields, String Location, String formAction, int siteID, String displayName, AttrEncBean attrEnc, AttrBean attr, int listOrder, boolean decrypt) {
                this(ID, ID2, id3, FolderID, FolderName, domainName, account, accountMeta, accountFields, Location, formAction, siteID, displayName, attrEnc, attr, listOrder, 0, 0, decrypt);
            }

            /**
             * Maps its parameters to fields with some renaming: domainName goes to Domain,
             * accountFields to Fields and decrypt to AccountDecrypted. It does not set _ID, State,
             * Version, LastModified, CheckSum, UID, UsageCount, Reserved, ReservedEnc, Style,
             * ICON, GroupID, AccountID or LastModifier, which keep their defaults.
             */
            public PasscardBean(String ID, String ID2, String id3, int FolderID, String FolderName,
                                String domainName, String account, AccountMetaBean accountMeta, FieldsBean accountFields,
                                String Location, String formAction, int siteID, String displayName, AttrEncBean attrEnc, AttrBean attr,
                                int listOrder, int Editable, int LastUsed, boolean decrypt) {
                this.ID = ID;
                this.ID2 = ID2;
                this.ID3 = id3;
                this.FolderID = FolderID;
                this.FolderName = FolderName;
                this.Domain = domainName;
                this.Account = account;
                this.AccountMeta = accountMeta;
                this.Fields = accountFields;
                this.Location = Location;
                this.FormAction = formAction;
                this.SiteID = siteID;
                this.DisplayName = displayName;
                this.AttrEnc = attrEnc;
                this.Attr = attr;
                this.ListOrder = listOrder;
                this.Editable = Editable;
                this.LastUsed = LastUsed;
                this.AccountDecrypted = decrypt;
            }


            /**
             * Wraps one string in a field named Encrypted. Its only constructor takes that string,
             * so code creating one must supply a value, though null is accepted.
             */
            public static class AttrEncBean {

                private String Encrypted;

                public String getEncrypted() {
                    return Encrypted;
                }

                public void setEncrypted(String Encrypted) {
                    this.Encrypted = Encrypted;
                }

                public AttrEncBean(String encrypted) {
                    this.Encrypted = encrypted;
                }

            }

            /**
             * Same one-string shape as AttrEncBean. PasscardBean.getFields builds one with an
             * empty string when the card has none stored.
             */
            public static class FieldsBean {

                private String Encrypted;

                public String getEncrypted() {
                    return Encrypted;
                }

                public void setEncrypted(String Encrypted) {
                    this.Encrypted = Encrypted;
                }

                public FieldsBean(String encrypted) {
                    this.Encrypted = encrypted;
                }
            }

            /**
             * Another single-string wrapper, held by PasscardBean as AccountMeta and shared by
             * reference with clones.
             */
            public static class AccountMetaBean {

                private String Encrypted;

                public String getEncrypted() {
                    return Encrypted;
                }

                public void setEncrypted(String Encrypted) {
                    this.Encrypted = Encrypted;
                }


                public AccountMetaBean(String encrypted) {
                    this.Encrypted = encrypted;
                }
            }

            /**
             * Per-card attributes. Its only constructor takes all six values, so every creation
             * site must supply a strength (or null), two flags, two hash strings and a last-use
             * time.
             */
            public static class AttrBean {

                private boolean HasMemo;
                private boolean Imported;
                private StrengthBean Strength;
                private String AccountHash;
                private String QueryStrHash;
                /**
                 * Transient, so Java serialization and Gson's default mapping skip it. After a
                 * round trip through either, it reads 0 no matter what was set before.
                 */
                private transient int LastUseTime;

                public boolean isHasMemo() {
                    return HasMemo;
                }

                public void setHasMemo(boolean HasMemo) {
                    this.HasMemo = HasMemo;
                }

                public boolean isImported() {
                    return Imported;
                }

                public void setImported(boolean Imported) {
                    this.Imported = Imported;
                }

                public StrengthBean getStrength() {
                    return Strength;
                }

                public void setStrength(StrengthBean Strength) {
                    this.Strength = Strength;
                }

                public String getAccountHash() {
                    return AccountHash;
                }

                public void setAccountHash(String AccountHash) {
                    this.AccountHash = AccountHash;
                }

                public String getQueryStrHash() {
                    return QueryStrHash;
                }

                public int getLastUseTime() {
                    return LastUseTime;
                }

                public void setLastUseTime(int lastUseTime) {
                    LastUseTime = lastUseTime;
                }

                public void setQueryStrHash(String QueryStrHash) {
                    this.QueryStrHash = QueryStrHash;
                }

                /**
                 * Copies its arguments into the fields in one step. The hash strings are stored as
                 * given, so nothing here computes or checks AccountHash or QueryStrHash.
                 */
                public AttrBean(StrengthBean strength, boolean isImported, String accountHash, boolean hasMemo, String queryStrHash, int lastUseTime) {
                    // Strength is only assigned when non-null. With a null argument the field
                    // keeps its default, which is also null, so getStrength returns null in that
                    // case.
                    if (strength != null)
                        this.Strength = strength;
                    this.Imported = isImported;
                    this.AccountHash = accountHash;
                    this.HasMemo = hasMemo;
                    this.QueryStrHash = queryStrHash;
                    this.LastUseTime = lastUseTime;
                }

                /**
                 * Wraps one int value. It has no bounds check, so any int, including a negative
                 * one, is accepted.
                 */
                public static class StrengthBean {

                    private int Value;

                    public int getValue() {
                        return Value;
                    }

                    public void setValue(int Value) {
                        this.Value = Value;
                    }

                    public StrengthBean(int value) {
                        this.Value = value;
                    }
                }
            }

            /**
             * Holds a list of domain strings by reference. It is null when absent, and the setter
             * shares the caller's list instead of copying it.
             */
            public static class ReservedBean {

                private List<String> DomainWhiteList;

                public List<String> getDomainWhiteList() {
                    return DomainWhiteList;
                }

                public void setDomainWhiteList(List<String> DomainWhiteList) {
                    this.DomainWhiteList = DomainWhiteList;
                }
            }

            /**
             * Groups the launch and submit options, the query string, a memo and extension fields.
             * Its toString serializes the whole object to JSON.
             */
            public static class AttrEncModelBean {

                private String LastChangePWD;
                private boolean AutoSubmit;
                private boolean LaunchSW;
                private boolean ShowLaunchSW;
                private String QueryStr;
                private String Memo;
                private List<String> ExtensionField;

                public AttrEncModelBean() {
                }

                /**
                 * Leaves LastChangePWD and ExtensionField null. toString therefore omits both
                 * keys, since Gson skips null fields by default.
                 */
                public AttrEncModelBean(boolean AutoSubmit, boolean LaunchSW, boolean ShowLaunchSW, String QueryStr, String Memo) {
                    this.AutoSubmit = AutoSubmit;
                    this.LaunchSW = LaunchSW;
                    this.ShowLaunchSW = ShowLaunchSW;
                    this.QueryStr = QueryStr;
                    this.Memo = Memo;
                }

                /**
                 * Same as the five-argument form but also stores the extension field list. The
                 * list is kept by reference, so later edits by the caller show up here.
                 */
                public AttrEncModelBean(boolean AutoSubmit, boolean LaunchSW,
                                        boolean ShowLaunchSW, String QueryStr, String Memo,
                                        List<String> ExtensionField) {
                    this.AutoSubmit = AutoSubmit;
                    this.LaunchSW = LaunchSW;
                    this.ShowLaunchSW = ShowLaunchSW;
                    this.QueryStr = QueryStr;
                    this.Memo = Memo;
                    this.ExtensionField = ExtensionField;
                }

                public List<String> getExtensionField() {
                    return ExtensionField;
                }

                public void setExtensionField(List<String> extensionField) {
                    ExtensionField = extensionField;
                }

                public String getLastChangePWD() {
                    return LastChangePWD;
                }

                public void setLastChangePWD(String lastChangePWD) {
                    LastChangePWD = lastChangePWD;
                }

                public boolean isAutoSubmit() {
                    return AutoSubmit;
                }

                public void setAutoSubmit(boolean AutoSubmit) {
                    this.AutoSubmit = AutoSubmit;
                }

                public boolean isLaunchSW() {
                    return LaunchSW;
                }

                public void setLaunchSW(boolean LaunchSW) {
                    this.LaunchSW = LaunchSW;
                }

                public boolean isShowLaunchSW() {
                    return ShowLaunchSW;
                }

                public void setShowLaunchSW(boolean ShowLaunchSW) {
                    this.ShowLaunchSW = ShowLaunchSW;
                }

                public String getQueryStr() {
                    return QueryStr;
                }

                public void setQueryStr(String QueryStr) {
                    this.QueryStr = QueryStr;
                }

                public String getMemo() {
                    return Memo;
                }

                public void setMemo(String Memo) {
                    this.Memo = Memo;
                }

                /**
                 * Produces JSON, not a readable summary. For example, with AutoSubmit true,
                 * QueryStr "q" and the rest at defaults, the text holds "AutoSubmit":true,
                 * "LaunchSW":false, "ShowLaunchSW":false and "QueryStr":"q", with no
                 * LastChangePWD, Memo or ExtensionField keys because those are null.
                 */
                @Override
                public String toString() {
                    // A new Gson instance is built on every call with default settings. Keys
                    // therefore come from the field names as written, capitals included, and null
                    // fields are left out.
                    return new Gson().toJson(this);
                }
            }
        }

        /**
         * Holds three identifiers: the string _ID, and the ints FolderID and id. Each is set
         * separately, and none is derived from another.
         */
        @Keep
        public static class FolderBean extends Bean {

            private String _ID;
            private int Editable;
            private String AccountID;
            private int FolderID;
            /**
             * This int id is separate from FolderID. Setting one does not change the other, and
             * both read 0 when unset.
             */
            private int id;
            private String FolderName;

            @Keep
            public String get_ID() {
                return _ID;
            }

            @Keep
            public int getEditable() {
                return Editable;
            }

            @Keep
            public String getAccountID() {
                return AccountID;
            }

            @Keep
            public int getFolderID() {
                return FolderID;
            }

            @Keep
            public int getId() {
                return id;
            }

            @Keep
            public String getFolderName() {
                return FolderName;
            }

            @Keep
            public void set_ID(String _ID) {
                this._ID = _ID;
            }

            @Keep
            public void setEditable(int Editable) {
                this.Editable = Editable;
            }

            @Keep
            public void setAccountID(String AccountID) {
                this.AccountID = AccountID;
            }

            @Keep
            public void setFolderID(int FolderID) {
                this.FolderID = FolderID;
            }

            @Keep
            public void setId(int id) {
                this.id = id;
            }

            @Keep
            public void setFolderName(String FolderName) {
                this.FolderName = FolderName;
            }
        }

        /**
         * Holds one note with its title, body, order and time strings, plus two flags recording
         * whether the title and body are in decrypted form. Several constructors fill different
         * subsets of these fields.
         */
        @Keep
        public static class SecurenoteBean extends Bean {
            /**
             * Here id is a String, while FolderBean.id is an int, so the two cannot be compared
             * without conversion.
             */
            private String id;
            private String NoteTitle;
            private String NoteBody;
            private int ListOrder;
            /**
             * LastModified is text here, unlike the int and long forms in the other beans.
             * RelativeTime is stored beside it and is never recomputed from it.
             */
            private String LastModified;
            private String RelativeTime;
            private int Editable;
            private int Category;
            /**
             * Both flags start false. Only the constructors that take them, or the setters, change
             * them, so the 8-argument and 2-argument constructors leave them false.
             */
            private boolean NoteTitleDecrypted = false;
            private boolean NoteBodyDecrypted = false;

            public SecurenoteBean() {
            }

            /**
             * Sets the id, text, timestamp, category and both flags. ListOrder and Editable stay
             * 0, and RelativeTime stays null.
             */
            public SecurenoteBean(String id, String NoteTitle, String NoteBody, String LastModified,
                                  int Category,
                                  boolean NoteTitleDecrypted, boolean NoteBodyDecrypted) {
                this.id = id;
                this.NoteTitle = NoteTitle;
                this.NoteBody = NoteBody;
                this.LastModified = LastModified;
                this.Category = Category;
                this.NoteTitleDecrypted = NoteTitleDecrypted;
                this.NoteBodyDecrypted = NoteBodyDecrypted;
            }

            /**
             * The only constructor that sets every field. The argument order puts RelativeTime
             * after Category and before the two flags.
             */
            public SecurenoteBean(String id, String NoteTitle, String NoteBody, int ListOrder,
                                  String LastModified, int Editable, int Category,
                                  String RelativeTime,
                                  boolean NoteTitleDecrypted, boolean NoteBodyDecrypted) {
                this.id = id;
                this.NoteTitle = NoteTitle;
                this.NoteBody = NoteBody;
                this.ListOrder = ListOrder;
                this.LastModified = LastModified;
                this.Editable = Editable;
                this.Category = Category;
                this.RelativeTime = RelativeTime;
                this.NoteTitleDecrypted = NoteTitleDecrypted;
                this.NoteBodyDecrypted = NoteBodyDecrypted;
            }

            /**
             * Same as the 10-argument form without the flags, which therefore stay false.
             */
            public SecurenoteBean(String id, String NoteTitle, String NoteBody, int ListOrder,
                                  String LastModified, int Editable, int Category,
                                  String RelativeTime) {
                this.id = id;
                this.NoteTitle = NoteTitle;
                this.NoteBody = NoteBody;
                this.ListOrder = ListOrder;
                this.LastModified = LastModified;
                this.Editable = Editable;
                this.Category = Category;
                this.RelativeTime = RelativeTime;
            }

            /**
             * Sets only the title and relative time. The id, body and timestamp stay null, and the
             * ints stay 0.
             */
            public SecurenoteBean(String note_title, String relativeTime) {
                this.NoteTitle = note_title;
                this.RelativeTime = relativeTime;
            }

            public boolean isNoteTitleDecrypted() {
                return NoteTitleDecrypted;
            }

            public void setNoteTitleDecrypted(boolean noteTitleDecrypted) {
                NoteTitleDecrypted = noteTitleDecrypted;
            }

            public boolean isNoteBodyDecrypted() {
                return NoteBodyDecrypted;
            }

            public void setNoteBodyDecrypted(boolean noteBodyDecrypted) {
                NoteBodyDecrypted = noteBodyDecrypted;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNoteTitle() {
                return NoteTitle;
            }

            public void setNoteTitle(String noteTitle) {
                NoteTitle = noteTitle;
            }

            public String getNoteBody() {
                return NoteBody;
            }

            public void setNoteBody(String noteBody) {
                NoteBody = noteBody;
            }

            public int getListOrder() {
                return ListOrder;
            }

            public void setListOrder(int listOrder) {
                ListOrder = listOrder;
            }

            public String getLastModified() {
                return LastModified;
            }

            public void setLastModified(String lastModified) {
                LastModified = lastModified;
            }

            public String getRelativeTime() {
                return RelativeTime;
            }

            public void setRelativeTime(String relativeTime) {
                RelativeTime = relativeTime;
            }

            public int getEditable() {
                return Editable;
            }

            public void setEditable(int editable) {
                Editable = editable;
            }

            public int getCategory() {
                return Category;
            }

            public void setCategory(int category) {
                Category = category;
            }

            /**
             * Joins every field in declaration order, with null printed as the word null. For
             * example, id "n1", title "T", no body, ListOrder 0, no LastModified, RelativeTime
             * "2h", Editable 0, Category 1 and both flags false give "[n1, T, null, 0, null, 2h,
             * 0, 1, false, false]". NoteBody appears in full in the result.
             */
            @NonNull
            @Override
            public String toString() {
                return "[" + id + ", "
                        + NoteTitle + ", "
                        + NoteBody + ", "
                        + ListOrder + ", "
                        + LastModified + ", "
                        + RelativeTime + ", "
                        + Editable + ", "
                        + Category + ", "
                        + NoteTitleDecrypted + ", "
                        + NoteBodyDecrypted + "]";
            }
        }


    }


}
