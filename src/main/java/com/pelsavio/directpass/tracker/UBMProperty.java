/*
 * Collects action-type strings and small enums that map each constant to a fixed text. Nothing
 * here holds state or behaviour beyond that mapping. Changing a value changes the text everywhere
 * it is used, while renaming a field only affects source code. Field names and values often
 * differ, so search by the exact value when tracing where a string comes from.
 */
package com.pelsavio.directpass.tracker;

public class UBMProperty {

    //action type
    public static final String ACTYPE_CLICK_WHATSNEW_POPUP_AUTOFILL = "ClickWhatsNewPopUpAutofill";
    /**
     * Autofill action types. Three values are another constant's value plus 'Autofill'
     * (ClickAllowPermission, PasscardFillByApp, AddPasscardFromAppManually), so each is its own
     * string and never equals its counterpart.
     */
    public static final String ACTYPE_CLICK_FEATURETIPS_AUTOFILL = "ClickFeatureTipsAutofill";
    public static final String ACTYPE_ADD_PASSCARD_FROM_AUTOFILL = "AddPasscardFromAppManuallyAutofill";
    public static final String ACTYPE_PASSCARD_FILL_BY_AUTOFILL = "PasscardFillByAppAutofill";
    public static final String ACTYPE_SETUP_COMPLETE_FOR_AUTOFILL = "SetupCompleteForAutofill";
    /**
     * Field prefixes mix ACTYPE_ and ACTTYPE_ with nothing in this class depending on the
     * difference, so search for both spellings when looking up a constant.
     */
    public static final String ACTTYPE_ClickAllowPermission = "ClickAllowPermission";
    public static final String ACTYPE_CLICK_ALLOW_PERMISSION_AUTOFILL = "ClickAllowPermissionAutofill";
    public static final String ACTTYPE_SkipAutofillSetup = "SkipAutofillSetup";
    public static final String ACTTYPE_LaunchAutofillSetup = "LaunchAutofillSetup";
    public static final String ACTYPE_CLICK_AUTOFILL_TAB = "ClickAutofillTab";
    public static final String ACTYPE_TOGGLE_AUTOFILL = "ToggleAutofill";
    public static final String ACTTYPE_ShowAllPasscardList = "ShowAllPasscardList";
    public static final String ACTTYPE_ViewPasscardDetails = "ViewPasscardDetails";
    public static final String ACTYPE_OpenPasscardActionMenu = "OpenPasscardActionMenu";
    public static final String ACTTYPE_EditPasscard = "EditPasscard";
    public static final String ACTTYPE_DeletePasscard = "DeletePasscard";
    public static final String ACTTYPE_CopyAccount = "CopyAccount";
    /**
     * PasscardFillByApp and PasscardFillByChrome differ only in their source word, as do the
     * AddPasscardFrom...Manually pair and the floating-window pairs below.
     */
    public static final String ACTTYPE_PasscardFillByApp = "PasscardFillByApp";
    public static final String ACTTYPE_EnlargePassword = "EnlargePassword";
    public static final String ACTTYPE_AddPasscardByTemplateManaully = "AddPasscardByTemplateManually";
    public static final String ACTTYPE_AddPasscardByTemplateList = "AddPasscardByTemplateList";
    public static final String ACTTYPE_CopyPassword = "CopyPassword";
    public static final String ACTTYPE_CopyURL = "CopyURL";
    public static final String ACTTYPE_ClickPasscardByTemplateList = "ClickPasscardByTemplateList";
    public static final String ACTTYPE_AddPasscardByRecord = "AddPasscardByRecord";
    public static final String ACTTYPE_AddPasscardFromAppManually = "AddPasscardFromAppManually";
    public static final String ACTTYPE_AddPasscardFromChromeManually = "AddPasscardFromChromeManually";
    public static final String ACTTYPE_SetupStartForAppExtension = "SetupStartForAppExtension";
    public static final String ACTTYPE_SetupCompletedForAppExtension = "SetupCompletedForAppExtension";
    public static final String ACTTYPE_ToggleAppExtension = "ToggleAppExtension";
    public static final String ACTTYPE_ValidateMasterPasswordByAppExtension = "ValidateMasterPasswordByAppExtension";
    public static final String ACTTYPE_PasscardFillByChrome = "PasscardFillByChrome";
    public static final String ACTTYPE_RevealPassword = "RevealPassword";
    /**
     * Floating-window actions come in App and Chrome pairs whose values differ only in their last
     * word, e.g. 'StartFloatingShortcutByApp' against 'StartFloatingShortcutByChrome'.
     */
    public static final String ACTTYPE_CloseAppAssistant = "CloseAppAssistant";
    public static final String ACTTYPE_ClickTriggerAppAssistantFromNotification = "ClickTriggerAppAssistantFromNotification";
    public static final String ACTTYPE_ClickShowFloatingWindowByApp = "ClickShowFloatingWindowByApp";
    public static final String ACTTYPE_ClickDismissFloatingWindowByApp = "ClickDismissFloatingWindowByApp";
    public static final String ACTTYPE_StartFloatingShortcutByApp = "StartFloatingShortcutByApp";
    public static final String ACTTYPE_ClickShowFloatingWindowByChrome = "ClickShowFloatingWindowByChrome";
    public static final String ACTTYPE_ClickDismissFloatingWindowByChrome = "ClickDismissFloatingWindowByChrome";
    public static final String ACTTYPE_StartFloatingShortcutByChrome = "StartFloatingShortcutByChrome";

    public static final String ACTTYPE_AddPasscardByBrowserMemoManaully = "AddPasscardByBrowserMemoManually";
    public static final String ACTTYPE_AddPasscardByBrowserMemo = "AddPasscardByBrowserMemo";
    public static final String ACTTYPE_AddPasscardSaveURL = "AddPasscardSaveURL";
    /**
     * Master-password rejection types: field names say NG while the values say Bad, so text
     * matching needs the 'MasterPassword_Bad_' prefix; TOOSHORT has separate Fit and NotFit
     * values.
     */
    public static final String ACTTYPE_MASTERPASSWORD_NG_EMPTY = "MasterPassword_Bad_Empty";
    public static final String ACTTYPE_MASTERPASSWORD_NG_TOOSHORT_FIT = "MasterPassword_Bad_PinStrength_TooShort_Fit";
    public static final String ACTTYPE_MASTERPASSWORD_NG_TOOSHORT_NOTFIT = "MasterPassword_Bad_PinStrength_TooShort_NotFit";
    public static final String ACTTYPE_MASTERPASSWORD_NG_WEAK = "MasterPassword_Bad_PinStrength_Weak";
    /**
     * Numbered variants are distinct values: 'CopyPassword2' does not equal 'CopyPassword', so
     * code matching the base value misses them. The same holds for RevealPassword, the
     * PastePassword series and AddPassword2 to 4.
     */
    public static final String ACTTYPE_CopyPassword2 = "CopyPassword2";
    public static final String ACTTYPE_CopyPassword3 = "CopyPassword3";
    public static final String ACTTYPE_CopyPassword4 = "CopyPassword4";
    public static final String ACTTYPE_RevealPassword2 = "RevealPassword2";
    public static final String ACTTYPE_RevealPassword3 = "RevealPassword3";
    public static final String ACTTYPE_RevealPassword4 = "RevealPassword4";
    public static final String ACTTYPE_PrivateBrowser = "PrivateBrowser";

    /**
     * License, update-channel, sign-in conflict and purchase actions. The NOTIFICATION_ fields
     * drop that word from their values, e.g. ACTTYPE_NOTIFICATION_PURCHASED is just 'Purchased',
     * and CLICK_PURCHASE_MONTHLY adds 'Button' to its text.
     */
    public static final String ACTTYPE_LICENSE_INFO = "LicenseInfo";
    public static final String ACTTYPE_UPDATE_CHANNEL_INFO = "UpdateChannelInfo";
    public static final String ACTTYPE_SIGN_IN_DATA_CONFLICT = "SignInDataConflict";
    public static final String ACTTYPE_NOTIFICATION_UPGRADE_TO_PREMIUM  = "UpgradeToPremium";
    public static final String ACTTYPE_NOTIFICATION_CLICK_ACTIVATE_NOW = "ClickActivateNow";
    public static final String ACTTYPE_NOTIFICATION_CLICK_BUY_NOW = "ClickBuyNow";
    public static final String ACTTYPE_NOTIFICATION_CLICK_SUBSCRIPTION = "ClickSubscription";
    public static final String ACTTYPE_NOTIFICATION_PURCHASED = "Purchased";
    public static final String ACTTYPE_UPDATE_LICENSE_AFTER_PURCHASE = "UpdateLicenseAfterPurchase";
    public static final String ACTTYPE_CLICK_PURCHASE_MONTHLY = "ClickPurchaseButtonMonthly";
    public static final String ACTTYPE_CLICK_PURCHASE_YEARLY = "ClickPurchaseButtonYearly";
    public static final String ACTTYPE_FINISH_PURCHASE = "FinishPurchase";

    public static final String ACTTYPE_ADD_PASSCARD_SEARCH = "AddPasscardSearch";
    /**
     * Unlike their field names, these values carry a 'browser_' prefix, e.g. ACTTYPE_PastePassword
     * holds 'browser_PastePassword', while ACTTYPE_ADD_PASSCARD_SEARCH just above has none.
     */
    public static final String ACTTYPE_PastePassword = "browser_PastePassword";
    public static final String ACTTYPE_PasteAccount = "browser_PasteAccount";
    public static final String ACTTYPE_PastePassword2 = "browser_PastePassword2";
    public static final String ACTTYPE_PastePassword3 = "browser_PastePassword3";
    public static final String ACTTYPE_PastePassword4 = "browser_PastePassword4";
    public static final String ACTTYPE_OpenWebsiteAndSignIn = "OpenWebsiteAndSignIn";
    public static final String ACTTYPE_SCAN_APP_BY_MARS= "ScanAppByMars";

    public static final String ACTTYPE_CLICK_TOOL_TAB = "ClickToolTab";
    public static final String ACTTYPE_CLICK_PASSCARD_TAB = "ClickPasscardTab";
    public static final String ACTTYPE_CLICK_FORMFILLING_TAB = "ClickFormFillingTab";
    public static final String ACTTYPE_CLICK_SEAMLESS_BROWSERING_TAB = "ClicSeamlessBrowsingTab";
    public static final String ACTTYPE_CLICK_SECURE_NOTE_TAB = "ClickSecurenoteTab";
    public static final String ACTTYPE_CLICK_PASSWORD_DOCTOR_TAB = "ClickPasswordDoctorTab";
    public static final String ACTTYPE_CLICK_PASSWORD_GENERATOR_TAB = "ClickPasswordGeneratorTab";
    public static final String ACTTYPE_CLICK_TUTORIAL_TAB = "ClickTutorialTab";
    public static final String ACTTYPE_CLICK_SETTINGS_TAB = "ClickSettingsTab";

    /**
     * Notification actions: display, open, dismiss, receive and block each have their own value,
     * so each step is a separate string.
     */
    public static final String ACTTYPE_DisplayNotification = "DisplayNotification";
    public static final String ACTTYPE_OpenNotification = "OpenNotification";
    public static final String ACTTYPE_DismissNotification = "DismissNotification";
    public static final String ACTTYPE_ReceiveNotification = "ReceiveNotification";
    public static final String ACTTYPE_BlockNotification = "BlockNotification";



    /**
     * Vault, secure-note and form-filling profile actions; the edit and delete values say 'Note'
     * while the add value says 'SecureNote', so a match on 'SecureNote' finds only additions.
     */
    public static final String ACTTYPE_ADDVAULT = "AddVault";
    public static final String ACTTYPE_EDITVAULT = "EditVault";
    public static final String ACTTYPE_DELETEVAULT = "DeleteVault";
    public static final String ACTTYPE_ADDSECURENOTE = "AddSecureNote";
    public static final String ACTTYPE_EDITNOTE = "EditNote";
    public static final String ACTTYPE_DELETENOTE = "DeleteNote";
    public static final String ACTTYPE_SAVEBASICPROFILE = "SaveBasicInfoProfile";
    public static final String ACTTYPE_SAVECREDITCARDPROFILE = "SaveCreditCardProfile";
    public static final String ACTTYPE_SAVEMAILINGADDRESSPROFILE = "SaveMailingAddressProfile";
    public static final String ACTTYPE_SAVEPHONENEMAILPROFILE = "SavePhoneNEmailProfile";

    public static final String ACTTYPE_VALIDATEMASTERPASSWORD = "ValidateMasterPassword";
    public static final String ACTTYPE_MASTERPASSWORD_CREATED = "MasterPasswordCreated";
    public static final String ACTTYPE_SKIPADDFIRSTPASSWORD = "SkipAddFirstPassword";
    /**
     * Browser values use a lowercase 'browser_' prefix with mixed casing after it, e.g.
     * 'browser_enterPasswordMemo' against 'browser_Search', so comparisons must match case
     * exactly; ACTTYPE_BROWSERSHARE holds 'browser_ShareURL'.
     */
    public static final String ACTTYPE_BROWSERSEARCH = "browser_Search";
    public static final String ACTTYPE_BROWSERSURF = "browser_Surf";
    public static final String ACTTYPE_BROWSERAUTORECORD = "browser_AutoRecord";
    public static final String ACTTYPE_BROWSERENTERPASSWORDMEMO = "browser_enterPasswordMemo";
    public static final String ACTTYPE_BROWSERSHARE = "browser_ShareURL";
    public static final String ACTTYPE_BROWSERCLEARCHCHE = "browser_clearCache";
    public static final String ACTTYPE_BROWSERLOADFINISHED = "browser_loadFinished";


    //sidebar
    public static final String ACTTYPE_SIDEBARPWD = "SideBar_Passwords";
    /**
     * Sidebar values share the 'SideBar_' prefix, and ACTTYPE_SIDEBARAPPCHROMEASSISTANT holds
     * 'SideBar_PasswordExtension', so search by value rather than field name.
     */
    public static final String ACTTYPE_SIDEBARSECURENOTES = "SideBar_SecureNotes";
    public static final String ACTTYPE_SIDEBARFORMFILL = "SideBar_FormFilling";
    public static final String ACTTYPE_SIDEBARPWDOCTOR = "SideBar_PasswordDoctor";
    public static final String ACTTYPE_SIDEBARPWGENERATOR = "SideBar_PasswordGenerator";
    public static final String ACTTYPE_SIDEBARAPPCHROMEASSISTANT = "SideBar_PasswordExtension";

    public static final String ACTTYPE_AddPassword2 = "AddPassword2";
    public static final String ACTTYPE_AddPassword3 = "AddPassword3";
    public static final String ACTTYPE_AddPassword4 = "AddPassword4";

    public static final String ACTTYPE_AddShortCut = "AddShortCut";

    /**
     * Each enum below overrides toString to return its text. String concatenation or
     * String.valueOf gives 'InAppSurvey' for INAPPSURVEY, while name() still gives 'INAPPSURVEY'
     * and valueOf expects the constant name, not the text.
     */
    public enum promotionName {APPEXTENSION("AppExtension"),
        DIVERSITYPASSCARD("DiversityPasscard"),
        INAPPSURVEY("InAppSurvey"),
        INAPPFEEDBACK("InAppFeedback"),
        INAPPRATING("InAppRating"),
        ASKFORRATING("AskForRating");
        private String _name;

        promotionName(String name) {
            this._name = name;
        }

        @Override
        public String toString() {
            return this._name;
        }
    }

    /**
     * Unlike the other enums, this text is lowercase with underscores, so PROMOTION concatenated
     * into a string yields 'promotion_triggered'.
     */
    public enum eventType {
        ACTTAKEN("action_taken"),
        PAGEVIEWED("page_viewed"),
        PROMOTION("promotion_triggered");
        private String _type;

        eventType(String type) {
            this._type = type;
        }

        @Override
        public String toString() {
            return this._type;
        }
    }

    /**
     * Promotion kinds; the text keeps the mixed casing shown, e.g. NOURLCOACH prints 'NoURLCoach',
     * not 'NOURLCOACH'.
     */
    public enum promotionType {
        WHATSNEW("WhatsNew"),
        FEATURETIP("FeatureTip"),
        NOURLCOACH("NoURLCoach"),
        POPUP("Popup");
        private String _type;

        promotionType(String type) {
            this._type = type;
        }

        @Override
        public String toString() {
            return this._type;
        }
    }

    /**
     * The text usually differs from the constant name, e.g. APP prints 'InApp' and BYSORT prints
     * 'ByClickSortToast'. APPEXTENSION here prints 'InAppExtension', while
     * promotionName.APPEXTENSION prints 'AppExtension', so the two are never equal as strings.
     */
    public enum actionSource {
        BROWSER("InBrowser"),
        PRIVATEBROWSER("InPrivateBrowser"),
        FTE("FromFTE"),
        SHORTCUT("FromShortCut"),
        APPTRIALVALID("InAppTrialValid"),
        APPTRIALEXPIRED("InAppTrialExpired"),
        APP("InApp"),
        PWDETAILS("InPWDetails"),
        ACTMENU("ActionMenu"),
        PASSCARDLIST("InPasscardList"),
        FINGERPRINT("FingerPrint"),
        INPUTMANUALLY("InputManually"),
        PUSHNOTIFICATION("PushNotification"),
        APPEXTENSION("InAppExtension"),
        SETTINGS("InSettings"),
        BYSORT("ByClickSortToast"),
        BYREPLAY("ByClickReplayToast"),
        BYDETAILREPLAY("ByClickDetailReplayToast"),
        BYGOINGTOEXPIRED("ByClickGoingToExpiredToast"),
        BYDOCTORIMPROVE("ByClickDoctorImprove"),
        PURCHASEPAGE("InPurchasePage"),
        BYIAP("ByIAP"),
        BYAK("ByAK"),
        AUTOFILL("Autofill");

        private String _source;

        actionSource(String source) {
            this._source = source;
        }

        @Override
        public String toString() {
            return this._source;
        }
    }

    /**
     * Promotion outcomes, printed in lowercase: SHOWN gives 'shown' and LATER gives 'later'.
     */
    public enum promotionAction {
        SHOWN("shown"),
        CANCELLED("cancelled"),
        ACTIONED("actioned"),
        LATER("later");
        private String _act;

        promotionAction(String act) {
            this._act = act;
        }

        @Override
        public String toString() {
            return this._act;
        }
    }

    /**
     * Each constant prints a word-cased text, e.g. MALWARE gives 'Malware', while PUA stays 'PUA'.
     */
    public enum scanAppByMarsResult {
        TRUST("Trust"),
        PUA("PUA"),
        MALWARE("Malware"),
        FAKE("Fake");

        private String _act;

        scanAppByMarsResult(String act) {
            this._act = act;
        }

        @Override
        public String toString() {
            return this._act;
        }
    }
}
