/*
 * Holds fixed string keys that its own section comments label as Google Analytics screen names,
 * categories, actions, labels and values, plus five FA_ keys and five passcard bucket strings.
 * There are no methods and no behaviour; other code reads the fields by name. Nearly every field
 * is a public static final String set from a literal, so it is a compile-time constant copied into
 * each class that references it when that class is compiled. The five lower-case FA_passcard_
 * fields are not final and so act as shared mutable state. Several fields hold equal strings, so a
 * value alone does not always tell which field produced it.
 */
package com.pelsavio.directpass.tracker;

/**
 * No constructor is declared, so Java supplies a public no-argument one and instances can be
 * created, though every member is static and an instance carries nothing of its own.
 */
public class GaProperty {
	/**
	 * Each FA_ key holds its field name with the FA_ prefix removed, e.g. FA_VERSION_CODE is
	 * "VERSION_CODE". Because these are final literals, a changed value only reaches other classes
	 * once they are recompiled.
	 */
	public static final String	FA_PASSCARD_NUM				= "PASSCARD_NUM";
	public static final String  FA_PASSCARD_NO_URL_NUM      = "PASSCARD_NO_URL_NUM";
	public static final String	FA_STORGE_LOC				= "STORGE_LOC";
	public static final String	FA_LICENSE					= "LICENSE";
	public static final String	FA_VERSION_CODE				= "VERSION_CODE";

	/**
	 * These five are not final, so any class can assign a different string at run time and every
	 * later reader sees it, since the field is read on each access rather than inlined. The class
	 * holds only the five hyphenated labels and no counts or thresholds that pick one. Adding
	 * final would make them inlined constants and any code that assigns them would stop compiling.
	 */
	public static String		FA_passcard_none			= "passcard-none";
	public static String		FA_passcard_less_50			= "passcard-less-50";
	public static String		FA_passcard_less_100		= "passcard-less-100";
	public static String		FA_passcard_a_few			= "passcard-a-few";
	public static String		FA_passcard_a_lot			= "passcard-a-lot";

	/**
	 * Google analytics screen constants
	 */
	public static final String	GA_SCREEN_PASSCARDLIST		= "AndroidScreen_PasscardList";
	/**
	 * Each screen value here is the literal prefix AndroidScreen_ plus a camel-case page name. The
	 * prefix is written into every literal and not added by code, so a new screen key has to spell
	 * it out to match the others.
	 */
	public static final String	GA_SCREEN_PASSCARDDETAIL	= "AndroidScreen_PasscardDetail";
	public static final String	GA_SCREEN_EDITPASSCARD		= "AndroidScreen_EditPasscard";
	public static final String	GA_SCREEN_ADDNEWPASSCARD	= "AndroidScreen_AddNewPasscard";	
    /**
     * The value spells out AboutYourMasterPassword although the field name abbreviates it. Field
     * names and values are not derived from one another, so search by the string value when
     * tracing an event back to its field.
     */
    public static final String	GA_SCREEN_ABOUT_YOUR_MASTERPWD	= "AndroidScreen_AboutYourMasterPassword";
	public static final String	GA_SCREEN_VALIDATEMASTERPASSWORD	= "AndroidScreen_ValidateMasterPassword";
	public static final String	GA_SCREEN_CREATEMASTERPASSWORDINTRO	= "AndroidScreen_CreateMasterPasswordIntro";
	public static final String 	GA_SCREEN_WELCOMEPAGE = "AndroidScreen_WelcomePage";
	public static final String 	GA_SCREEN_MIGRATIONPOPUP = "AndroidScreen_MigrationPopup";
	public static final String	GA_SCREEN_SIGNIN					= "AndroidScreen_Signin";
	public static final String	GA_SCREEN_HELP						= "AndroidScreen_Help";
	public static final String	GA_SCREEN_SETTINGS					= "AndroidScreen_Settings";
	public static final String	GA_SCREEN_MORE_TOOLS				= "AndroidScreen_MoreTools";
	public static final String	GA_SCREEN_3RDPARTYLICENSE			= "AndroidScreen_3rdPartyLicense";
	public static final String	GA_SCREEN_PASSWORDDOCTOR			= "AndroidScreen_PasswordDoctor";
	public static final String	GA_SCREEN_SECUREBROWSER				= "AndroidScreen_SecureBrowser";
	public static final String	GA_SCREEN_PURCHASE_PAGE				= "AndroidScreen_PurchasePage";
	public static final String	GA_SCREEN_SECURELEVEL				= "AndroidScreen_SecureLevel";
	public static final String	GA_SCREEN_CHANGE_MASTER_PASSWORD	= "AndroidScreen_ChangeMasterPassword";
	public static final String	GA_SCREEN_PRIVACYPAGEFIRST			= "AndroidScreen_PrivacyPageFirst";
	public static final String	GA_SCREEN_PRIVACYPAGESECOND			= "AndroidScreen_PrivacyPageSecond";
	public static final String	GA_SCREEN_FORMFILLING			= "AndroidScreen_FormFilling";
	/**
	 * The four form-filling values are the base AndroidScreen_FormFilling plus an underscore and a
	 * section name, e.g. AndroidScreen_FormFilling_Phone. A prefix check on the base value
	 * therefore matches all five form-filling keys, while equality matches only one.
	 */
	public static final String	GA_SCREEN_FORMFILLING_BASIC			= "AndroidScreen_FormFilling_Basic";
	public static final String	GA_SCREEN_FORMFILLING_CREDITCARD			= "AndroidScreen_FormFilling_CreditCard";
	public static final String	GA_SCREEN_FORMFILLING_MAILING			= "AndroidScreen_FormFilling_MailingAddress";
	public static final String	GA_SCREEN_FORMFILLING_PHONE			= "AndroidScreen_FormFilling_Phone";

	public static final String	GA_SCREEN_ADDFIRSTPASSCARD			= "AndroidScreen_AddFirstPasscard";
	/**
	 * The confirm value is this value with Cfm appended, so a startsWith test on
	 * AndroidScreen_ResetMasterPassword matches both reset screens.
	 */
	public static final String	GA_SCREEN_RESET_PW			= "AndroidScreen_ResetMasterPassword";
	public static final String	GA_SCREEN_RESET_PWCFM			= "AndroidScreen_ResetMasterPasswordCfm";
	
	public static final String  GA_SCREEN_APPEXTENSION_READYTOSTART = "AndroidScreen_AppExtension_ReadyToStart";
	public static final String  GA_SCREEN_APPEXTENSION_ALLOWPERMISSION = "AndroidScreen_AppExtensionAllowPermissions";
	/**
	 * These two values do not contain the word autofill: the blocking page is
	 * AndroidScreen_MP_Blocking and the expire page is AndroidScreen_Expire_Page.
	 */
	public static final String  GA_SCREEN_AUTOFILL_BLOCKING_PAGE = "AndroidScreen_MP_Blocking";
	public static final String  GA_SCREEN_AUTOFILL_EXPIRE_PAGE = "AndroidScreen_Expire_Page";
	public static final String	GA_SCREEN_GLOBALVAULTLIST			= "AndroidScreen_GlobalVaultList";
	/**
	 * The value ends in upper-case LIST, unlike the global list's AndroidScreen_GlobalVaultList.
	 * String comparison is case-sensitive, so it must be kept exactly as written to keep matching
	 * the same key.
	 */
	public static final String	GA_SCREEN_LOCALVAULTLIST			= "AndroidScreen_LocalVaultLIST";
	public static final String	GA_SCREEN_VAULTADD			= "AndroidScreen_VaultAdd";
	public static final String	GA_SCREEN_VAULTEDIT			= "AndroidScreen_VaultEdit";
	public static final String	GA_SCREEN_VAULTDETAILS			= "AndroidScreen_VaultDetails";
	/**
	 * The free-format note values are the vault add and edit values with _FREEFORMAT appended, so
	 * AndroidScreen_VaultAdd is a prefix of AndroidScreen_VaultAdd_FREEFORMAT. Equality keeps them
	 * apart; a prefix test does not.
	 */
	public static final String	GA_SCREEN_FREEFORMATNOTEADD			= "AndroidScreen_VaultAdd_FREEFORMAT";
	public static final String	GA_SCREEN_FREEFORMATNOTEEDIT			= "AndroidScreen_VaultEdit_FREEFORMAT";
	public static final String	GA_SCREEN_CHOOSETOADDPASSCARD		= "AndroidScreen_ChooseToAddPasscard";
	public static final String	GA_SCREEN_ADDNEWPASSCARDFROMFTE		= "AndroidScreen_AddNewPasscardFromFTE";
	public static final String	GA_SCREEN_CREATE_ACCOUNT			= "AndroidScreen_CreateAccount";
	public static final String	GA_SCREEN_INPUT_ACTIVATEKEY			= "AndroidScreen_InputAK";
	public static final String	GA_SCREEN_CHOOSETOADDNOTEORVAULT	= "AndroidScreen_ChooseToAddNoteOrVault";
	public static final String	GA_SCREEN_PASSCARDDCHOOSEFOLDER		= "AndroidScreen_PasscardChooseFolder";
	public static final String	GA_SCREEN_SHAREYOURTHOUGHTS			= "AndroidScreen_ShareYourThoughts";
	public static final String	GA_SCREEN_CONFIRMLOCALMODEPAGE		= "AndroidScreen_ConfirmLocalModePage";
	public static final String	GA_SCREEN_EXPIREDPAGE				= "AndroidScreen_SubscriptionExpired";
	public static final String	GA_SCREEN_IKBHELP					= "AndroidScreen_iKBHelp";

	/**
	 * The OpenBrowser keys all begin with AndroidScreen_OpenBrowser_ followed by a page name. The
	 * page name does not always follow the field name, e.g. the FORGETYOURMASTERPIN and
	 * ABOUTMASTERPIN fields hold ForgetYourMasterPassword and AboutMasterPassword.
	 */
	public static final String	GA_SCREEN_OPENBROWSER_EULA			= "AndroidScreen_OpenBrowser_EULA";
	public static final String	GA_SCREEN_OPENBROWSER_GDPR_PRIVACY			= "AndroidScreen_OpenBrowser_GDPR_PRIVACY";
	public static final String	GA_SCREEN_OPENBROWSER_GDPR_DCN			= "AndroidScreen_OpenBrowser_GDPR_DCN";
	public static final String	GA_SCREEN_OPENBROWSER_TMCOM_RENEW = "AndroidScreen_OpenBrowser_TMCOMRenewPage";
	public static final String	GA_SCREEN_OPENBROWSER_MYTRENDACCOUNT			= "AndroidScreen_OpenBrowser_MyTrendAccount";
	public static final String	GA_SCREEN_OPENBROWSER_FORGETYOURPASSWORD			= "AndroidScreen_OpenBrowser_ForgetYourPassword";
	public static final String	GA_SCREEN_OPENBROWSER_FORGETYOURMASTERPIN			= "AndroidScreen_OpenBrowser_ForgetYourMasterPassword";
	public static final String	GA_SCREEN_OPENBROWSER_AKBEENUSEDERRORHELP			= "AndroidScreen_OpenBrowser_AKBeenUsedErrorHelp";
	public static final String	GA_SCREEN_OPENBROWSER_HELPIMPROVEMENTINSETTINGS			= "AndroidScreen_OpenBrowser_HelpImprovementInSettings";
	public static final String	GA_SCREEN_OPENBROWSER_ABOUTPASSWORDMANAGER			= "AndroidScreen_OpenBrowser_AboutPasswordManager";
	public static final String	GA_SCREEN_OPENBROWSER_ABOUTMASTERPIN			= "AndroidScreen_OpenBrowser_AboutMasterPassword";
	public static final String	GA_SCREEN_OPENBROWSER_TUTORIAL_FROM_SIDEBAR			= "AndroidScreen_OpenBrowser_TutorialFromSideBar";
	public static final String	GA_SCREEN_OPENBROWSER_TUTORIAL_FROM_EMPTYLIST			= "AndroidScreen_OpenBrowser_TutorialFromEmptyList";
	public static final String	GA_SCREEN_OPENBROWSER_LEARNMORE_APPASSISTANT			= "AndroidScreen_OpenBrowser_LearnMoreFromAppAssistant";
	public static final String	GA_SCREEN_OPENBROWSER_LEARNMORE_AUTOFILL			= "AndroidScreen_OpenBrowser_LearnMoreFromAutofill";
	/**
	 * This value, AndroidScreen_Passcard_List, differs from GA_SCREEN_PASSCARDLIST's
	 * AndroidScreen_PasscardList by one underscore. The two are distinct strings and reach
	 * different keys. The autofill values in this group, like the two above, leave out the word
	 * autofill.
	 */
	public static final String	GA_SCREEN_AUTOFILL_PASSCARD_LIST			= "AndroidScreen_Passcard_List";
	public static final String	GA_SCREEN_AUTOFILL_NO_PIN	= "AndroidScreen_No_Pin";
	public static final String	GA_SCREEN_AUTOFILL_ALLOW_PERMISSION			= "AndroidScreen_AutoFillAllowPermissions";
	public static final String	GA_SCREEN_AUTOFILL_MARS_SCANNING			= "AndroidScreen_Mars_Scanning";
	public static final String	GA_SCREEN_AUTOFILL_MARS_DANGEROUS			= "AndroidScreen_Mars_Dangerous";
	
	public static final String GA_SCREEN_ABOUT                   = "AndroidScreen_About";
	
	/**
	 * The two survey screen values begin with SCREEN_ rather than AndroidScreen_, so a check for
	 * the AndroidScreen_ prefix does not match them.
	 */
	public static final String GA_SCREEN_SURVEY_POPUP = "SCREEN_SurveyPopup";
	public static final String GA_SCREEN_SURVEY_QQPAGE = "SCREEN_SurveyQuestionnairePage";
	/**
	 * Google analytics category constants
	 */
	public static final String	CAT_APPLAUNCH				= "CAT_AndroidAppLaunch";
	/**
	 * Category values start with CAT_, but the text that follows varies: some add Android and some
	 * do not, e.g. CAT_AddPasscardOptionalURL and CAT_FirstSetupLocalMode. No rule builds a
	 * category from its field name, so reuse the field rather than retyping its text.
	 */
	public static final String	CAT_INSTALLREFERRER			= "CAT_AndroidInstallReferrer";
	public static final String	CAT_SIDEBAR					= "CAT_AndroidSideBar";
	public static final String	CAT_SECUREBROWSER			= "CAT_AndroidSecureBrowser";
	public static final String	CAT_PASSCARDMEMO			= "CAT_AndroidPasscardMemo";
	public static final String	CAT_SINGIN					= "CAT_AndroidSIGNIN";
	public static final String	CAT_SIGNUP					= "CAT_AndroidSIGNUP";
	public static final String	CAT_WELCOMEPAGE					= "CAT_AndroidWelComePage";
	public static final String	CAT_AddPasscardOptionalURL					= "CAT_AddPasscardOptionalURL";
	public static final String	CAT_VALIDATEMASTERPWD= "CAT_AndroidValidateMasterPWD";
	public static final String	CAT_RESETMASTERPWD= "CAT_AndroidResetMasterPWD";
	public static final String	CAT_SETTINGS= "CAT_AndroidSettings";
	public static final String	CAT_PRIVACYPAGE= "CAT_AndroidPRIVACYPAGE";
	public static final String	CAT_SECURITYLEVEL= "CAT_AndroidSecurityLevel";
	/**
	 * The categories from here through the FTE pair come in local and cloud twins whose values
	 * differ only in LocalMode versus CloudMode, the same words that LOCAL_MODE and CLOUD_MODE
	 * hold. Picking the wrong twin files the event under the other mode.
	 */
	public static final String	CAT_ADDDATALOCAL= "CAT_AndroidAddDataLocalMode";
	public static final String	CAT_ADDDATACLOUD= "CAT_AndroidAddDataCloudMode";
	public static final String	CAT_FIRSTSETUPLOCALMODE= "CAT_FirstSetupLocalMode";
	public static final String	CAT_FIRSTSETUPCLOUDMODE= "CAT_FirstSetupCloudMode";
	public static final String	CAT_FIRSTDATALOCALMODE= "CAT_FirstDataLocalMode";
	public static final String	CAT_FIRSTDATACLOUDMODE= "CAT_FirstDataCloudMode";
	public static final String	CAT_MANUALADDPASSCARD= "CAT_AndroidManuallyAddPasscard";
	public static final String	CAT_FTEADDDATALOCAL= "CAT_AndroidAddDataFromFTELocalMode";
	public static final String	CAT_FTEADDDATACLOUD= "CAT_AndroidAddDataFromFTECloudMode";
	public static final String	CAT_IAP= "CAT_InAppPurchased";
	/**
	 * Local and push notifications get separate category strings. The notification action values
	 * below (action_Show, action_Tap, action_Dismiss, action_Disabled, action_Suppressed) name
	 * neither kind.
	 */
	public static final String CAT_NOTIFICATION = "CAT_LocalNotification";
	public static final String CAT_PUSH_NOTIFICATION = "CAT_PushNotification";
	public static final String CAT_ACTIVATION_TUTORIAL = "CAT_ActivationTutorial";
	public static final String CAT_APPASSISTANT_MARS_SCAN = "CAT_AppAssistant_Mars_Scan";
	public static final String CAT_AndroidPasswordUtilization = "CAT_AndroidPasswordUtilization";
	public static final String CAT_AndroidSecureNoteUtilization = "CAT_AndroidSecureNoteUtilization";
	public static final String CAT_PASSCARDLIST_ACTION_MENU = "CAT_PasscardListActionMenu";
	
	/**
	 * The survey popup and questionnaire categories use the same page names as the survey screen
	 * values above and differ from them only in the CAT_ versus SCREEN_ prefix.
	 */
	public static final String CAT_SURVEY_NOTIFICATION = "CAT_SurveyNotification";
	public static final String CAT_SURVEY_QQPAGE = "CAT_SurveyQuestionnairePage";
	public static final String CAT_SURVEY_POPUP = "CAT_SurveyPopup";
	public static final String CAT_AndroidOnReceivedLoadError = "CAT_AndroidOnReceivedLoadError";
	/**
	 * A keystore error category. The ACT_ keystore actions and the LABEL_ exception strings
	 * further down carry the step and the failure type.
	 */
	public static final String CAT_KeyStore_Error = "CAT_KeyStoreError";
	/**
	 * Google analytics action constants
	 */
	public static final String	ACT_SKIPTRACKING			= "action_SkipTracking";
	/**
	 * Skip and accept tracking form a pair of opposite actions with distinct values.
	 */
	public static final String	ACT_ACCEPTTRACKING			= "action_AcceptTracking";

	public static final String	ACT_CREATE_MYACCOUNT		= "action_CreateMyAccount";
	/**
	 * The value begins with ACT_ rather than action_ like its neighbours. Action values in this
	 * class use several prefixes (action_, act_, ACT_, Android_), so no prefix can be assumed when
	 * searching for or adding one.
	 */
	public static final String	ACT_EmptyURL		= "ACT_EmptyURL";
	public static final String	ACT_COPYACCOUNT				= "action_CopyAccount";
	public static final String	ACT_COPYPASSWORD			= "action_CopyPassword";
	public static final String	ACT_PASTEACCOUNT			= "action_PasteAccount";
	public static final String	ACT_PASTEPASSWORD			= "action_PastePassword";

	public static final String	ACT_CAMPAIGNNAME			= "ACT_AndroidCampaignName";
	public static final String	CAT_UNSUPPORTX86DEVICES			= "ACT_AndroidUnsupportX86Devices";

	public static final String	ACT_OPEN_PAGE				= "action_OpenPage";
	public static final String	ACT_RELOAD_PAGE				= "action_ReloadPage";
	public static final String	ACT_CLOSE_PAGE				= "action_ClosePage";
	/**
	 * Shares the literal action_Show with ACT_SHOW_NOTIFICATION. Java interns equal string
	 * literals, so both fields refer to the same String object and neither equals() nor == can
	 * tell which field was used. Changing one value separates them.
	 */
	public static final String	ACT_SHOW_TUTORIAL			= "action_Show";
	/**
	 * Each keystore action names one step: getting the store, creating a secret or pair key,
	 * encrypting or decrypting with either kind, or checking an alias. Every value uses the
	 * action_ prefix.
	 */
	public static final String	ACT_GET_KEYSTORE			= "action_GetKeyStore";
	public static final String	ACT_CREATE_SECRET_KEY		= "action_CreateSecretKey";
	public static final String	ACT_DECRYPT_BY_SECRET_KEY	= "action_DecryptBySecretKey";
	public static final String	ACT_ENCRYPT_BY_SECRET_KEY	= "action_EncryptBySecretKey";
	public static final String	ACT_CREATE_PAIR_KEY			= "action_CreatePairKey";
	public static final String	ACT_DECRYPT_BY_PAIR_KEY		= "action_DecryptByPairKey";
	public static final String	ACT_ENCRYPT_BY_PAIR_KEY		= "action_EncryptByPairKey";
	public static final String	ACT_CONTAINS_ALIAS			= "action_ContainsAlias";
	/**
	 * Shares the literal action_Dismiss with ACT_USER_DISMISS_NOTIFICATION, so by value the two
	 * are the same action, as with the action_Show pair above.
	 */
	public static final String	ACT_DISMISS_TUTORIAL		= "action_Dismiss";
	public static final String	ACT_SHOW_NOTIFICATION		= "action_Show";
	public static final String	ACT_USER_TAP_NOTIFICATION		= "action_Tap";
	public static final String	ACT_USER_DISMISS_NOTIFICATION		= "action_Dismiss";
	public static final String	ACT_USER_DISABLED_NOTIFICATION		= "action_Disabled";
	public static final String  ACT_SUPPRESSED_NOTIFICATION         = "action_Suppressed";
	/**
	 * The value is action_UserHasNoAction, a different word from the field name, so searches for
	 * the value will not find this field by its name.
	 */
	public static final String  ACT_SURVEY_NOTIFICATION             = "action_UserHasNoAction";
	public static final String  ACT_CLICK_START_SURVEY              = "action_StartSurvey";
	public static final String  ACT_CLICK_NOT_NOW                   = "action_NotNow";
	public static final String  ACT_MARS_TIMEOUT_FORCE_STOP         = "action_MarsTimeoutForceStop";

	/**
	 * ACT_CREATEMASTERPASSWORD holds ACT_CreateMasterPassword and ACT_CREATE_MASTERPIN holds
	 * action_CreateMasterPassword. They differ only in prefix, are separate strings and cannot be
	 * swapped.
	 */
	public static final String ACT_CREATEMASTERPASSWORD = "ACT_CreateMasterPassword";
	public static final String ACT_CREATE_MASTERPIN = "action_CreateMasterPassword";

	public static final String ACT_ENTERFROMFTEFLOW = "action_EnterFromFTEFlow";
	public static final String ACT_ENTERFROMPWMBROWSER = "action_EnterFromPWMBrowser";
	public static final String ACT_ENTERFROMPASSCARDMEMO = "action_EnterFromPasscardMemo";
	public static final String ACT_SHOWPASSCARDMEMO = "action_ShowPasscardMemo";
	public static final String ACT_DISMISSPASSCARDMEMO = "action_DismissPasscardMemo";

	/**
	 * After action_ these values carry VMP_ or RMP_. ACT_RESET, ACT_ESUPPORT and the validate,
	 * forget and log-out actions below use VMP_, while ACT_RESETCONFIRM and ACT_FORGETYOURPWDLINK
	 * use RMP_.
	 */
	public static final String ACT_RESET = "action_VMP_Reset";
	public static final String ACT_RESETCONFIRM = "action_RMP_Confirm";
	public static final String ACT_FORGETYOURPWDLINK = "action_RMP_ForgetYourPasswordLink?";


	public static final String ACT_ESUPPORT = "action_VMP_E_Support";
	public static final String ACT_READEULA = "action_ReadEULA";
	public static final String ACT_READPRIVACYPOLICY= "action_ReadPrivacyPolicy";
	public static final String ACT_READPRIVACYPOLICY2 = "action_ReadPrivacyPolicy2";
	public static final String ACT_ACCEPTEULA = "action_AcceptEULA";
    public static final String ACT_PROMOTEDESKTOP = "action_PromoteDesktop";
    public static final String ACT_ANONYMOUSFEEDBACK = "action_AnonymousFeedback";
    public static final String ACT_BUYORRENEW = "action_BuyOrRenew";
	/**
	 * Launch and finish of a purchase flow are two separate ACT_ values, so each step can be
	 * counted on its own.
	 */
	public static final String ACT_LaunchPurchaseFlow = "ACT_LaunchPurchaseFlow";
	public static final String ACT_PurchaseFinished = "ACT_PurchaseFinished";
	public static final String ACT_SIGNIN = "ACT_SignIn";
	public static final String ACT_MIGRATEDSIGNIN = "ACT_MigratedSignIn";
	public static final String ACT_SIGNUP = "ACT_Signup";
	public static final String ACT_GETSTARTED = "action_GetStarted";
	public static final String ACT_GETSTARTEDONCEMORE = "action_GetStartedOnceMore";
	public static final String ACT_BACKTOWELCOMEPAGE = "action_BackToWelcomePage";

	public static final String ACT_SIGNOUT= "action_SignOut";

	public static final String ACT_VALIDATE = "action_VMP_Validate";
	public static final String ACT_FORGETMASTERPWD = "action_VMP_ForgateMasterPWD";
	public static final String ACT_LOGOUT = "action_VMP_LogOut";

	public static final String ACT_VIEWTUTORIAL = "action_viewTutorial";
	public static final String ACT_VIEWTUTORIAL_WEB = "action_viewTutorial_web";

    /**
     * All three values end in the same numeric suffix, and the suffix is part of the string.
     * Editing it in one field and not the others leaves the three with different suffixes.
     */
    public static final String ACT_SHOW_WHATS_NEW        = "action_ShowWhatsNew-3.84";
    public static final String ACT_DISMISS_WHATS_NEW     = "action_DismissWhatsNew-3.84";
    public static final String ACT_TRY_WHATS_NEW         = "action_TryWhatsNew-3.84";

	/**
	 * The click actions from here through ACT_LOCK share the action_click prefix followed by the
	 * target's name. The actions after them drop the word click.
	 */
	public static final String ACT_PASSCARDS = "action_clickPasswords";
	public static final String ACT_SECURENOTES = "action_clickSecureNotes";
	public static final String ACT_FORMFILLING = "action_clickFormFilling";
	public static final String ACT_SETTINGS = "action_clickSettings";
	public static final String ACT_LOCK = "action_clickLock";
	public static final String ACT_SYNCNOW = "action_SyncNow";
	public static final String ACT_SEARCH = "action_Search";
	public static final String ACT_SURF = "action_Surf";
	public static final String ACT_SHAREURL = "action_ShareURL";
	public static final String ACT_SENDLOGS = "action_SendLogs";
	public static final String ACT_GIVEFEEDBACK = "action_GiveFeedback";
	public static final String ACT_PWDOCTOR = "action_PasswordDoctor";
	public static final String ACT_PWGENERATOR = "action_PasswordGenerator";
	public static final String ACT_CHANGEMASTERPASSWORD = "action_ChangeMasterPassword";
	public static final String ACT_SECURITYLEVEL = "action_SecurityLevel";
	/**
	 * These actions hold action_SetHighSecurity and action_SetNormalSecurity, which are different
	 * text from the SECLEV_ values below. Those values also differ in case: SecurityLevel_HIGH
	 * against SecurityLevel_Normal.
	 */
	public static final String ACT_SET_HIGH = "action_SetHighSecurity";
	public static final String ACT_SET_NORMAL = "action_SetNormalSecurity";
	public static final String ACT_TOGGLETRANSFORMATION = "action_TooglePasswordTransformation";


	/**
	 * These five values use a lower-case act_ prefix, unlike the action_ values above.
	 */
	public static final String ACT_REPLAY = "act_replay";
	public static final String ACT_LOOKFOR = "act_lookfor";
	public static final String ACT_SORT ="act_sort";
	public static final String ACT_PWDetails = "act_PWDetails";
	public static final String ACT_PWFolderSelected = "act_PWFolderSelected";

    public static final String ACT_ACTIVATENOW ="action_ActivateNow";

	/**
	 * An on and off pair of values for the anonymous feedback setting, written with a trailing _ON
	 * and _OFF.
	 */
	public static final String ANONYMOUSFEEDBACK_ON = "anonymousFeedback_ON";
	public static final String ANONYMOUSFEEDBACK_OFF = "anonymousFeedback_OFF";

	public static final String SECLEV_HIGH = "SecurityLevel_HIGH";
	public static final String SECLEV_NORMAL = "SecurityLevel_Normal";

	public static final String ACT_INJECTSCRIPT = "action_injectScript";

	/**
	 * Short plain labels. LAB_Name holds "Name" and LAB_TAP holds "Tap", with no prefix.
	 */
	public static final String LAB_Name = "Name";
	public static final String LAB_TAP = "Tap";
	public static final String ACTNOW_CLICK ="activateNow_click";
	public static final String ACTNOW_ACTIVATE ="activateNow_activate";


	// gfb
	public static final String GFB_CLICK ="giveFeedback_click";
	public static final String GFB_ILIKEIT ="giveFeedback_ILikeIt";
	public static final String GFB_IHAVECONCERNS ="giveFeedback_IHaveConcerns";
	public static final String GFB_DISMISS ="giveFeedback_dismiss";
	public static final String PDT_CLICK = "promoteDesktop_click";
	public static final String PDT_SHARE = "promoteDesktop_ShareTheDownloadLink";
	public static final String PWDT_CLICK = "passwordDoctor_click";
	public static final String CHMPWD_CHANGE = "changeMasterPassword_change";
	public static final String CHMPWD_CLICK = "changeMasterPassword_click";
	public static final String PWGEN_CLICK = "passwordGenerator_click";

	/**
	 * Each of the four welcome page values is identical to its field name.
	 */
	public static final String WELCOMEPAGEONE = "WELCOMEPAGEONE";
	public static final String WELCOMEPAGETWO = "WELCOMEPAGETWO";
	public static final String WELCOMEPAGETHREE = "WELCOMEPAGETHREE";
	public static final String WELCOMEPAGEFOUR = "WELCOMEPAGEFOUR";

	/**
	 * These values contain a slash, as in act_ClickPasscardsFromA/B. Any consumer that treats a
	 * slash as a separator would split them.
	 */
	public static final String ACT_ClickPasscardsFromAB = "act_ClickPasscardsFromA/B";
	public static final String ACT_ClickSecureNoteFromAB = "act_ClickSecureNoteFromA/B";
	public static final String ACT_ClickSecureNoteTemplate = "act_ClickSecureNoteTemplate";
	public static final String ACT_SkipAB = "act_SkipA/B";
	public static final String ACT_AddPasscardByTemplateList = "act_AddPasscardByTemplateList";
	public static final String ACT_AddPasscardByTemplateManaully = "act_AddPasscardByTemplateManaully";
	public static final String ACT_AddPasscardByRecord = "act_AddPasscardByRecord";
	public static final String ACT_CLOSEBROWSER = "CAT_CloseBrowser";


	/**
	 * Each of these three values is identical to its field name.
	 */
	public static final String UNLOCKWITHFINGERPRINT = "UNLOCKWITHFINGERPRINT";
	public static final String UNLOCKMANUALLY = "UNLOCKMANUALLY";
	public static final String ENABLE_FINGERPRINT = "ENABLE_FINGERPRINT";


	/**
	 * Google analytics value constants
	 */

	public static final String LOCAL_MODE = "LocalMode";
	/**
	 * LocalMode and CloudMode are the only two mode value strings in the class.
	 */
	public static final String CLOUD_MODE = "CloudMode";

	/**
	 * The Browser variants insert Browser into the matching template action, e.g.
	 * act_AddPasscardByTemplateList becomes act_AddPasscardByBrowserTemplateList.
	 */
	public static final String ACT_ClickPasscardByTemplateList = "act_ClickPasscardByTemplateList";
	public static final String ACT_ClickPasscardByBrowserTemplateList = "act_ClickPasscardByBrowserTemplateList";
	public static final String ACT_AddPasscardByBrowserTemplateList = "act_AddPasscardByBrowserTemplateList";
	public static final String ACT_AddPasscardByBrowserTemplateManaully = "act_AddPasscardByBrowserTemplateManaully";
	public static final String ACT_AddPasscardByBrowserMemo = "act_AddPasscardByBrowserMemo";
	public static final String ACT_AddPasscardByBrowserMemoManaully = "act_AddPasscardByBrowserMemoManaully";
	public static final String ACT_AddSecureNote = "act_AddSecureNote";




	public static final String ACT_CREATE_PASSCARD				   = "action_CreatePasscard";
	public static final String ACT_CLICK_DETAILS_ITEM			   = "act_ClickDetailsItem";
	public static final String ACT_CLICK_ACTION_MENU_ITEM          = "act_ClickActionMenuItem";

    /**
     * Each First value repeats an act_ add-passcard value with the prefix swapped to Android_ and
     * First inserted. For example act_AddPasscardByRecord becomes
     * Android_FirstAddPasscardByRecord, so the first-time and repeat events stay distinct strings.
     */
    public static final String ACT_FirstAddPasscardByTemplateList = "Android_FirstAddPasscardByTemplateList";
    public static final String ACT_FirstAddPasscardByTemplateManaully = "Android_FirstAddPasscardByTemplateManaully";
    public static final String ACT_FirstAddPasscardByRecord = "Android_FirstAddPasscardByRecord";
    public static final String ACT_FirstAddPasscardByBrowserTemplateList = "Android_FirstAddPasscardByBrowserTemplateList";
    public static final String ACT_FirstAddPasscardByBrowserTemplateManaully = "Android_FirstAddPasscardByBrowserTemplateManaully";
    public static final String ACT_FirstAddPasscardByBrowserMemo = "Android_FirstAddPasscardByBrowserMemo";
    public static final String ACT_FirstAddPasscardByBrowserMemoManaully = "Android_FirstAddPasscardByBrowserMemoManaully";


    /**
     * Each LABEL_ value equals the simple class name of a standard Java exception of that name, so
     * it matches Class.getSimpleName() for that exception type. For example
     * NoSuchAlgorithmException.class.getSimpleName() yields the same string as
     * LABEL_NOSUCHALGORITHMEXCEPTION.
     */
    public static final String LABEL_NOSUCHALGORITHMEXCEPTION    = "NoSuchAlgorithmException";
	public static final String LABEL_KEYSTOREEXCEPTION           = "KeyStoreException";
	public static final String LABEL_CERTIFICATEDEXCETPION       = "CertificateException";
	public static final String LABEL_UNRECOVERABLEENTRYEXCEPTION = "UnrecoverableEntryException";
	public static final String LABEL_NOSUCHPROVIDEREXCEPTION     = "NoSuchProviderException";
	public static final String LABEL_INVALIDALGORITHMPARAMETEREXCEPTION		= "InvalidAlgorithmParameterException";
	public static final String LABEL_NOSUCHPADDINGEXCEPTION      = "NoSuchPaddingException";
	public static final String LABEL_BADPADDINGEXCEPTION         = "BadPaddingException";
	public static final String LABEL_ILLEGALBLOCKSIZEEXCEPTION   = "IllegalBlockSizeException";
	public static final String LABEL_INVALIDKEYEXCEPTION         = "InvalidKeyException";
	public static final String LABEL_UNSUPPORTEDENCODINGEXCEPTION = "UnsupportedEncodingException";
	public static final String LABEL_IOEXCEPTION                 = "IOException";
	/**
	 * "Exception" is the simple name of java.lang.Exception, the most general of these labels.
	 */
	public static final String LABEL_EXCEPTION                   = "Exception";

    /**
     * More first-time values in the same Android_First form as the add-passcard ones above.
     */
    public static final String ACT_FirstModifySecureNote = "Android_FirstModifySecureNote";
    public static final String ACT_FirstCreateMasterPin = "Android_FirstCreateMasterPin";
    public static final String ACT_FirstDenyAnonymousFeedback = "Android_FirstDenyAnonymousFeedback";
    public static final String ACT_FirstAcceptAnonymousFeedback = "Android_FirstAcceptAnonymousFeedback";
    public static final String ACT_FirstAddSecureNote = "Android_FirstAddSecureNote";

    /**
     * Labels starting with Via name the place an action came from, e.g. ViaMainConsole and
     * ViaDetails. The others name the action itself.
     */
    public static final String LAB_MAIN                 = "ViaMainConsole";
	/**
	 * LAB_COPYPW and LAB_COPY_PASSWORD both hold CopyPassword, and LAB_COPYACC and
	 * LAB_COPY_ACCOUNT both hold CopyAccount. Each pair is the same interned string, so the two
	 * fields cannot be told apart by value.
	 */
	public static final String LAB_COPYPW               = "CopyPassword";
	public static final String LAB_COPYACC              = "CopyAccount";
	public static final String LAB_COPYADDR             = "CopyAddr";
	public static final String LAB_DETAILS              = "ViaDetails";
	public static final String LAB_RecentlyUsed = "RecentlyUsed";
    public static final String LAB_VIEW_DETAILS              = "ViewDetails";
    public static final String LAB_OPEN_WEBSITE_AND_SIGN_IN = "OpenWebsiteAndSignIn" ;

    /**
     * CopyPassword is a prefix of CopyPassword1, CopyPassword2 and CopyPassword3. A startsWith
     * test on it matches all four labels, while equality matches only the unnumbered one.
     */
    public static final String LAB_COPY_PASSWORD = "CopyPassword";
    public static final String LAB_COPY_PASSWORD_1 = "CopyPassword1";
    public static final String LAB_COPY_PASSWORD_2 = "CopyPassword2";
    public static final String LAB_COPY_PASSWORD_3 = "CopyPassword3";
    public static final String LAB_COPY_ACCOUNT = "CopyAccount" ;


	/**
	 * Unlike the other keys, these tutorial labels contain spaces and parentheses. Tutorial 1 has
	 * JP and Global versions of each of its three steps.
	 */
	public static final String LABEL_JP_PAGE_1_1				  = "JP Tutorial-1 (Step-1)";
	public static final String LABEL_JP_PAGE_1_2				  = "JP Tutorial-1 (Step-2)";
	public static final String LABEL_JP_PAGE_1_3				  = "JP Tutorial-1 (Step-3)";
	public static final String LABEL_GLOBAL_PAGE_1_1			  = "Global Tutorial-1 (Step-1)";
	public static final String LABEL_GLOBAL_PAGE_1_2  			  = "Global Tutorial-1 (Step-2)";
	public static final String LABEL_GLOBAL_PAGE_1_3			  = "Global Tutorial-1 (Step-3)";
	/**
	 * Tutorial 2 has a single version with two steps, and the browser tutorial pages 3 to 5 each
	 * have one label, naming their step after the number.
	 */
	public static final String LABEL_PAGE_2_1                     = "Tutorial-2 (Step-1)";
	public static final String LABEL_PAGE_2_2                     = "Tutorial-2 (Step-2)";
	public static final String LABEL_PAGE_3                       = "BrowserTutorial-3-SearchSite";
	public static final String LABEL_PAGE_4                       = "BrowserTutorial-4-KeyIcon";
	public static final String LABEL_PAGE_5                       = "BrowserTutorial-5-BackToConsole";

}
