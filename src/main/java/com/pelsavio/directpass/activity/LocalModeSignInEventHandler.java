/*
 * Moves a local-mode vault into a cloud account after an OpenID sign-in, as an activity base whose
 * screens subclasses supply. Network tasks report back as RetrofitHttpEvent codes on the EventBus,
 * and onRetrofitHttpEvent advances one step per code: account check, merge check, device status
 * and local-mode settings, or else cloud settings, cloud master password download and the master
 * PIN fragment. After the PIN is entered, stored passcards, notes and vaults are re-encrypted for
 * the cloud, uploaded batch by batch, and the app switches to cloud mode. Any failure calls
 * cancelLogin to roll back AccountStatusHelper flags and backups before an error dialog.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDLoginHint;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.CheckAccountByCredentialTask;
import com.pelsavio.directpass.RetrofitTask.DataControlImportPasscardsTask;
import com.pelsavio.directpass.RetrofitTask.GetCloudMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.GetCloudSettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.IsAbleToMergeTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeCreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeSettingsTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeUploadlocaldata;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.SecureNoteImportTask;
import com.pelsavio.directpass.RetrofitTask.VaultImportTask;
import com.pelsavio.directpass.RetrofitTask.account.AccountService;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.LocalLoginEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.LocalLoginMasterPinFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultListResponseTypeAdapter;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CreatePageURLBuilder;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.ResponseUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.WhatsNewView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Fields for the sign-in screen are protected and mostly nullable, so a subclass binds only the
 * views it has; the helpers below check each view for null before touching it.
 */
@SuppressLint("HandlerLeak")
public class LocalModeSignInEventHandler extends BaseActivity {

    /**
     * Each log line gets this prefix, so the whole event chain can be followed in the log by one
     * tag.
     */
    protected static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalModeSignInEventHandler.class), "[LocalModeSignIn][EventHandler] ");

    /**
     * launchInputMasterPinUI stores the cloud master password table, hint and signed-in account in
     * the fragment bundle under these three keys.
     */
    public  static           String          ARG_MP_TABLE                                = "MPtable";
    public  static           String          ARG_MP_HINT                                 = "MPhint";
    public static String ARG_CLOUD_ACCOUNT                   = "signed-in-account";
    /**
     * Extra keys for the main console intent: the wait flag is set true on both launches from this
     * class, while the popup key carries the signed-in account only on the cloud-switch path in
     * showMasterPinChangedNoticePopup.
     */
    public static            String          WAITFORUSERDATARESPONSE                     = "WaitForUserDataResponse";
    public static            String          POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT   = "POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT";

    private                  String          CLOUD_ACCOUNT_CACHE                         = "LocalModeSignIn-CloudAccount";
    /**
     * Set true by cancelLogin and read through returnFromInputMasterPin(); no method in this class
     * sets it back to false.
     */
    private                  boolean         returnFromInputMasterPin                    = false;

    protected TextView mForgetTextView;

    /**
     * Ids for the legacy showDialog and onCreateDialog pair. Sign-in fail, no connectivity,
     * general error, unable to connect, unable to sign, VOA error, server error, tower IO
     * exception and account expired build a dialog; the other ids make onCreateDialog return null.
     */
    public static final      int             DIALOG_SHOW_EULA                            = 1;
    public static final      int             DIALOG_SHOW_SEND_EMAIL                      = 2;
    public static final      int             DIALOG_SIGN_ON_PROGRESS                     = 3;
    public static final      int             DIALOG_UNABLE_TO_SIGN                       = 4;
    public static final      int             DIALOG_UNABLE_TO_CONN_INTERNET              = 5;
    public static final      int             DIALOG_NO_CONNECTIVITY                      = 6;
    public static final      int             DIALOG_SYNC_FAIL                            = 7;
    public static final      int             DIALOG_GENERAL_ERROR                        = 8;
    public static final      int             DIALOG_SYNC_GENERAL_ERROR                   = 21;
    public static final      int             DIALOG_SIGN_IN_FAIL                         = 32;
    public static final      int             DIALOG_SERVER_ERROR                         = 34;
    public static final      int             DIALOG_VOA_ERROR                            = 35;
    public static final      int             DIALOG_TOWER_IOEXCEPTION                    = 36;
    public static final int DIALOG_ACCOUNT_EXPIRED = 37;

    /**
     * Pieces of the help page URL that getSupportUrl appends after the page domain, in the order
     * id, function id, locale.
     */
    protected static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";
    protected static final String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    protected static final String SUPPORT_PAGE_PID = "ID10";

    protected static List<UserDataResponse.DataBean.PasscardBean> _sRawPasswordList = null;
    protected static List<UserDataResponse.DataBean.SecurenoteBean> _sRawSecurenoteList = null;

    protected static List<VaultListResponse.DataBean> _sRawVaultList = null;
    /**
     * Vault list read by startImportingVaults; like the two lists below it is filled by
     * preloadLocalUserData.
     */
    protected static List<VaultListResponse.DataBean> sRawVaultList = null;

    /**
     * Raw local items filled by preloadLocalUserData and read by the startImporting methods. Being
     * static, they outlive this activity and keep their old values when a later preload finds no
     * matching key or a non-zero return code.
     */
    protected static List<UserDataResponse.DataBean.PasscardBean> sRawPasswordList = null;
    protected static List<UserDataResponse.DataBean.SecurenoteBean> sRawSecurenoteList = null;

    protected Button mSignInButton;
    /**
     * Context used by getSignedInAccount, the OIDC calls and startTrialSigninOnSettings; it must
     * be assigned before any of those run.
     */
    protected AppCompatActivity activity;
    @Nullable
    protected EditText mAccountEditText;
    @Nullable
    protected TextView mAccountErrorTextView;
    @Nullable
    protected EditText mPasswordEditText;
    @Nullable
    protected TextView mPasswordErrorTextView;

    @Nullable
    protected TextView mDebugLabelTextView;

    protected Button mCloseButton;
    /**
     * Credential id kept by checkAccountByCredential when the account check is started.
     */
    protected String mCredential;
    protected TextView mtvDialogErrorDescription;
    protected TextView mtvDialogErrorCode;
    protected RelativeLayout mLoginProgressLayout;
    protected RelativeLayout mGeneralErrorDialog;
    protected RelativeLayout mMainLayout;
    protected WhatsNewView mBlockingPage;
    protected LocalLoginMasterPinFragment mInputMPFragment;
    /**
     * Access token saved from the OIDC callback; getSignedInAccount reads its email claim when the
     * stored account info has no account id.
     */
    protected String accessTokenBackup;

    protected LayoutInflater mInflater = null;
    /**
     * Error code text shown at the end of the general error dialog and used by getSupportUrl to
     * pick the help page; keep it non-null, as getSupportUrl calls equals on it.
     */
    protected String  mLatestErrorCode = "";
    protected int     mLaunchMode      = 0;


    /**
     * Upload queues: each holds the batches from splitLongListIntoGroups, and the event handlers
     * send and remove the head batch one event at a time until the queue is empty.
     */
    protected List<List<UserDataResponse.DataBean.PasscardBean>> mSendingPasscardsGroups;
    protected List<List<UserDataResponse.DataBean.SecurenoteBean>> mSendingSecurenoteGroups;

    protected List<List<VaultListResponse.DataBean>> mSendingVaultGroups;

    /**
     * Writes empty strings over the cloud master password hint, string, table and account that the
     * 1144 handler and onEvent back up, so nothing from one attempt is carried into the next.
     */
    public static void clearCloudBackupData(Context context) {
        AccountStatusHelper.backupCloudMPhint(context, "");
        AccountStatusHelper.backupCloudMPstr(context, "");
        AccountStatusHelper.backupCloudMPtable(context, "");
        AccountStatusHelper.backupCloudAccount(context, "");
    }

    /**
     * With a null delegate, the same list instance is returned. Otherwise a new list is returned,
     * holding the entries the delegate accepts, in their original order. A null rawList gives an
     * empty list.
     */
    public static <T> List<T> filterList(List<T> rawList, DataFilterClass<T> delegate) {

        if (delegate == null) {
            return rawList;
        }

        List<T> result = new ArrayList<>();
        if (rawList == null) {
            return result;
        }
        // An IndexOutOfBoundsException ends the scan early; the entries accepted before it are
        // still returned.
        try {
            for (int i = 0; i < rawList.size(); i++) {
                T entry = rawList.get(i);
                if (delegate.filter(entry)) {
                    result.add(entry);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Maps each entry through delegate into a new list with the same length and order; a null
     * delegate returns rawList itself. With a delegate set, rawList must not be null, which
     * transformUserData meets because filterList never returns null once its own delegate is
     * non-null.
     */
    public static <T> List<T> transformList(List<T> rawList, DataTransformClass<T> delegate) {
        if (delegate == null) {
            return rawList;
        }

        List<T> result = new ArrayList<>();
        try {
            for (int i = 0; i < rawList.size(); i++) {
                T entry = rawList.get(i);
                result.add(delegate.transform(entry));
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only writes the flag to the log; it performs no check.
     */
    public static void __checkData(Context context, String flag) {
        Log.info("__checkData() is not for release mode --> " + flag);
    }

    /**
     * Picks the account name in three tiers. Stored account info lacking user info or an account
     * id, with a saved token, gives the token's email. Otherwise the prioritized name from the
     * account info is used, and if that is empty the cloud mode account from AccountStatusHelper
     * takes its place.
     */
    private String getSignedInAccount() {
        String signedInAccount;
        MyAccountInfoBean infoBean = MyAccountInfoBean.load(activity, "PWM_ANDROID");
        MyAccountInfoBean.UserInfo userInfo = infoBean.getUserInfo();
        if (userInfo == null || userInfo.getAccountId() == null) {
            Log.debug("getSignedInAccount(): userInfo is null");
            if (!TextUtils.isEmpty(accessTokenBackup)) {
                JWT jwt = new JWT(accessTokenBackup);
                signedInAccount = OIDTokenUtils.getUserEmail(jwt);
                Log.debug("getSignedInAccount(): return token's email address: " + signedInAccount);
                return signedInAccount;
            }
        }
        signedInAccount = MyAccountInfoBean.getPrioritizedAccountName(infoBean.getUserInfo());
        Log.debug("getSignedInAccount(): prioritizedAccountName: " + signedInAccount);
        if (TextUtils.isEmpty(signedInAccount)) {
            Log.warn("getSignedInAccount(): no account name found, uses cloud mode account: " + signedInAccount);
            signedInAccount = AccountStatusHelper.getAccountInfo(activity).getAccount();
        }
        return signedInAccount;
    }

    /**
     * Second-stage handler run after onRetrofitHttpEvent for every event; it covers the cloud
     * settings and master password downloads and the three upload stages, each stage ending by
     * starting the next: passcards, then secure notes, then vaults, then endImportingVaults.
     */
    private void handleUploadLocalDataEvents(RetrofitHttpEvent event) {
        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        switch (event.what) {
            // The bean is kept in EnvProperty.BACKUP_CLOUD_MPBEAN for staticSwitchToCloudMode, and
            // table, hint and account are saved as cloud backups before the PIN screen opens, so
            // later steps can read them after the fragment returns.
            case 1144: {
                Log.info("<<.d.>> PORTAL_GETCLOUDMASTERPASSWORD_SUCC: downloaded cloud MP table.");
                showProgressLayout();

                UserDataResponse.DataBean.MasterpasswordBean bean = (UserDataResponse.DataBean.MasterpasswordBean) event.obj;
                Pair<String, String> valuePair = resolveMasterpasswordBean(bean);
                String hint = valuePair.first;
                String masterPinTable = valuePair.second;

                EnvProperty.BACKUP_CLOUD_MPBEAN = bean;

                String signedInAccount = getSignedInAccount();

                AccountStatusHelper.backupCloudMPtable(this, masterPinTable);
                AccountStatusHelper.backupCloudMPhint(this, hint);
                AccountStatusHelper.backupCloudAccount(this, signedInAccount);

                launchInputMasterPinUI(masterPinTable, hint, signedInAccount);
                break;
            }
            // A failed download ends the attempt: the trial sign-in is rolled back before the
            // dialog for the event's error code is shown.
            case 1145: {
                Log.error("<<.c.>> PORTAL_GETCLOUDMASTERPASSWORD_FAIL: TODO - failed to download cloud MP table.");

                hideProgressLayout();
                cancelLogin();
                showErrorDialog(event.errorCode);
                break;
            }
            // Settings fetched; the next step is the cloud master password download, answered by
            // 1144 or 1145.
            case 1224: {
                Log.debug("<<.b.>> PORTAL_GETCLOUD_SETTINGSFORCE_SUCC");
                showProgressLayout();
                getCloudMasterPassword();
                break;
            }
            // An expired settings object maps to 94050003, which showErrorDialog turns into the
            // account-expired dialog. Otherwise the event code itself, 1225, is passed on; it
            // matches no case there, so it ends in the general error dialog with "1225" saved as
            // the latest error code.
            case 1225: {
                Log.debug("<<.a.>> PORTAL_GETCLOUD_SETTINGSFORCE_FAIL");
                hideProgressLayout();
                UserDataResponse.DataBean.SettingsBean obj = (UserDataResponse.DataBean.SettingsBean) event.obj;
                if (obj != null && obj.isIs_expired()) {
                    showErrorDialog(94050003);
                } else {
                    showErrorDialog(event.what);
                }
                break;
            }
            case 1503:
                Log.debug("<<.f.>> PORTAL_DATACONTROL_IMPORT_PASSCARDS_BEGIN");
                // falls through to send the first passcards group
            case 1504: {
                /////////////////////////////////////////////////////////////
                //     Sending the next passcards group
                /////////////////////////////////////////////////////////////
                Log.debug("<<.g.>> PORTAL_DATACONTROL_IMPORT_PASSCARDS_BEGIN -> start to upload passcards");

                boolean needSession;
                List<UserDataResponse.DataBean.PasscardBean> sendingData;

                // An absent or empty queue skips the passcards upload and moves straight to the
                // secure notes stage.
                if (mSendingPasscardsGroups == null || mSendingPasscardsGroups.size() == 0) {
                    Log.error("Invalid sending data while uploading passcards. So just import secure notes.");
                    startImportingSecureNotes();

                } else {
                    // Batches are taken from the head, so each 1503 or 1504 event sends one batch
                    // and shortens the queue by one.
                    sendingData = mSendingPasscardsGroups.get(0);

                    if (sendingData != null) {
                        mSendingPasscardsGroups.remove(0);

                        // needSession is true only for the last batch; with three batches the
                        // first two sends pass false and the third, leaving the queue empty,
                        // passes true.
                        needSession = mSendingPasscardsGroups.size() == 0;
                        DataControlImportPasscardsTask idSafeImportPasscardsRestClient = new DataControlImportPasscardsTask(this, EnvProperty.CI_SESSION, sendingData, needSession);
                        idSafeImportPasscardsRestClient.executeAsync();
                    }
                }
                break;
            }
            case 1506: {
                Log.debug("<<.e.>> PORTAL_DATACONTROL_IMPORT_PASSCARDS_FAIL -> What should I do next?");

                // The error code only changes the log line; every failure here records a non-fatal
                // report and cancels the attempt.
                if (event.errorCode == 94000002) {
                    Log.error("User message <== Input data format is incorrect.");
                } else {
                    Log.error("Import passcards error code: " + String.valueOf(event.errorCode));
                }

                CommonUtils.recordNonFatalException("[LocalMode Sign in] PORTAL_DATACONTROL_IMPORT_PASSCARDS_FAIL: ", event.obj);

                cancelLogin();
                hideProgressLayout();
                showErrorDialog(event.errorCode);
                break;
            }
            // Passcards finished or skipped; the secure notes stage starts next.
            case 1505: {
                Log.debug("<<.h.>> PORTAL_DATACONTROL_IMPORT_PASSCARDS_END -> next: upload secure notes");
                startImportingSecureNotes();
                break;
            }
            case 1510:
                Log.debug("<<.j.>> PORTAL_SECURENOTE_IMPORT_BEGIN");
                // falls through to send the first securenotes group
            case 1511: {
                /////////////////////////////////////////////////////////////
                //     Sending the next securenotes group
                /////////////////////////////////////////////////////////////
                Log.debug("<<.k.>> PORTAL_SECURENOTE_IMPORT_SUCC");
                boolean needSession;
                List<UserDataResponse.DataBean.SecurenoteBean> sendingData;

                // An absent or empty queue skips the notes upload and moves on to the vault stage.
                if (mSendingSecurenoteGroups == null || mSendingSecurenoteGroups.size() == 0) {
                    Log.error("Invalid sending data while uploading secure notes. Then just trigger sending vaults.");
                    startImportingVaults();

                } else {
                    sendingData = mSendingSecurenoteGroups.get(0);

                    // Unlike the passcards branch, an empty head batch is also left in place here,
                    // and nothing is sent.
                    if (sendingData != null && sendingData.size() > 0) {
                        mSendingSecurenoteGroups.remove(0);

                        needSession = mSendingSecurenoteGroups.size() == 0;
                        SecureNoteImportTask idSafeImportSecureNoteTask = new SecureNoteImportTask(this, EnvProperty.CI_SESSION, sendingData, needSession);
                        idSafeImportSecureNoteTask.executeAsync();
                    }
                }
                break;
            }
            // Same failure path as passcards, minus the non-fatal report.
            case 1513: {
                Log.debug("<<.i.>> PORTAL_SECURENOTE_IMPORT_FAIL -> next: upload secure notes");

                if (event.errorCode == 94000002) {
                    Log.error("User message <== Input data format is incorrect.");
                } else {
                    Log.error("Import secure note error code: " + String.valueOf(event.errorCode));
                }

                cancelLogin();
                hideProgressLayout();
                showErrorDialog(event.errorCode);
                break;
            }
            // Notes finished or skipped; the vault stage starts next.
            case 1512: {
                Log.debug("<<.L.>> PORTAL_SECURENOTE_IMPORT_END");
                startImportingVaults();
                break;
            }
            case 1520:
                Log.debug("<<.n.>> PORTAL_VAULT_IMPORT_BEGIN");
                // falls through to send the first vaults group
            case 1521: {
                Log.debug("<<.o.>> PORTAL_VAULT_IMPORT_SUCC");
                boolean needSession;
                List<VaultListResponse.DataBean> sendingData;

                // An absent or empty queue ends the import and goes straight to
                // endImportingVaults.
                if (mSendingVaultGroups == null || mSendingVaultGroups.size() == 0) {
                    Log.error("Invalid sending data while uploading vaults. Then just showing complete message.");
                    endImportingVaults();

                } else {
                    sendingData = mSendingVaultGroups.get(0);

                    if (sendingData != null && sendingData.size() > 0) {
                        mSendingVaultGroups.remove(0);

                        // Same rule as the other stages: only the batch that empties the queue
                        // sends needSession true.
                        needSession = (mSendingVaultGroups.size() != 0) ? false : true;
                        VaultImportTask idSafeImportVaultTask = new VaultImportTask(this, EnvProperty.CI_SESSION, sendingData, needSession);
                        idSafeImportVaultTask.executeAsync();
                    }
                }
                break;
            }
            case 1523: {
                Log.debug("<<.m.>> PORTAL_VAULT_IMPORT_FAIL");

                if (event.errorCode == 94000002) {
                    Log.error("User message <== Input data format is incorrect.");
                } else {
                    Log.error("Import vaults error code: " + String.valueOf(event.errorCode));
                }

                cancelLogin();
                hideProgressLayout();
                showErrorDialog(event.errorCode);
                break;
            }
            // Last upload stage done; endImportingVaults clears the import flags and sends the
            // session to the device status service.
            case 1522: {
                Log.debug("<<.p.>> PORTAL_VAULT_IMPORT_END");

                Log.info("5.3 -- endImportingData() && Set session cookie to tower (readDeviceStatus)");
                endImportingVaults();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Entry point of the upload chain, called from onEvent once the PIN is entered. It builds the
     * passcard batches and posts 1503 to start sending them, or 1505 to skip to notes. Posted
     * events reach this class only while it is registered, which onStart and onStop manage.
     */
    protected void startImportingPasscards() {
        // Stage flags let a retried sign-in resume: if notes were started, 1505 jumps to notes; if
        // vaults were, 1512 jumps to vaults. The notes check comes first, and
        // startImportingSecureNotes repeats the vaults check.
        if (AccountStatusHelper.isImportingNotes(this)) {
            Log.info("no need to import passcards again");
            RetrofitHttpEvent event = new RetrofitHttpEvent(1505, null);
            EventBus.getDefault().post(event);
            return;
        }

        if (AccountStatusHelper.isImportingVaults(this)) {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1512, null);
            EventBus.getDefault().post(event);
            return;
        }

        Log.debug("start Importing Passcards.......................................................................");

        // Passcards are not one of the stages checked above, so a retry that stopped during
        // passcards sends them all again.
        AccountStatusHelper.startImportingPasscards(this);

        // This needs sRawPasswordList to have been filled by preloadLocalUserData. A null list
        // here is treated as empty by filterList.
        mSendingPasscardsGroups = transformPasscardData(sRawPasswordList);

        // splitLongListIntoGroups always returns at least one group, so get(0) is defined; for a
        // null raw list the groups are [[]], the first group is empty, and 1505 moves on to notes.
        if (mSendingPasscardsGroups == null || mSendingPasscardsGroups.get(0) == null || mSendingPasscardsGroups.get(0).size() == 0) {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1505, null);
            EventBus.getDefault().post(event);
        } else {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1503, null);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Builds the note batches and posts 1510 to start sending them, or 1512 when there is nothing
     * to send; a started vault stage skips notes entirely.
     */
    protected void startImportingSecureNotes() {
        if (AccountStatusHelper.isImportingVaults(this)) {
            Log.info("no need to import notes again");
            RetrofitHttpEvent event = new RetrofitHttpEvent(1512, null);
            EventBus.getDefault().post(event);
            return;
        }

        Log.debug("start Importing Notes.......................................................................");

        AccountStatusHelper.startImportingNotes(this);

        mSendingSecurenoteGroups = transformSecurenoteData(sRawSecurenoteList);
        if (mSendingSecurenoteGroups == null || mSendingSecurenoteGroups.get(0) == null || mSendingSecurenoteGroups.get(0).size() == 0) {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1512, null);
            EventBus.getDefault().post(event);
        } else {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1510, null);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * No skip check here: reaching this stage always rebuilds and re-sends every vault batch,
     * posting 1520 to start or 1522 when there is nothing to send.
     */
    protected void startImportingVaults() {
        Log.debug("start Importing Vaults.......................................................................");

        AccountStatusHelper.startImportingVaults(this);

        mSendingVaultGroups = transformVaultData(sRawVaultList);
        if (mSendingVaultGroups == null || mSendingVaultGroups.get(0) == null || mSendingVaultGroups.get(0).size() == 0) {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1522, null);
            EventBus.getDefault().post(event);
        } else {
            RetrofitHttpEvent event = new RetrofitHttpEvent(1520, null);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Clears the import progress, then sends the current session to the device status service; the
     * 1170 handler then switches to cloud mode because onEvent backed up the cloud master password
     * string.
     */
    protected void endImportingVaults() {
        Log.debug("*>> endImportingVaults()");

        AccountStatusHelper.finishImportingData(this);
        // Set session cookie to tower
        readDeviceStatus(this, EnvProperty.CI_SESSION);
    }

    /**
     * The fragment instance is kept and reused; new arguments are set only when it is not already
     * added, and the back stack entry lets Back remove it. commitAllowingStateLoss lets the add go
     * through even after the activity state has been saved.
     */
    void launchInputMasterPinUI(String masterPinTable, String masterPinHint, String cloudAccount) {
        if (mInputMPFragment == null) {
            mInputMPFragment = new LocalLoginMasterPinFragment();
        }
        hideProgressLayout();
        if (!mInputMPFragment.isAdded()) {
            Bundle args = new Bundle();
            args.putString(ARG_MP_TABLE, masterPinTable);
            args.putString(ARG_MP_HINT, masterPinHint);
            args.putString(ARG_CLOUD_ACCOUNT, cloudAccount);

            mInputMPFragment.setArguments(args);

            FragmentManager fmgr = getSupportFragmentManager();
            fmgr.beginTransaction().add(R.id.login_container, mInputMPFragment).addToBackStack("LocalLoginMasterPinFragment").commitAllowingStateLoss();
        }
    }

    /**
     * After a 2000 ms delay, opens the main console as a fresh task, clearing this activity, with
     * the signed-in account under the popup key and the wait flag set.
     */
    protected void showMasterPinChangedNoticePopup() {
        Log.debug("*>> showMasterPinChangedNoticePopup() --> Enter");

        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                String substitute = getSignedInAccount();
                Log.info("showMPNoticePopup() signedInAccount: " + substitute);

                Intent intent = new Intent();

                intent.setClass(LocalModeSignInEventHandler.this, IDSafeMainConsoleWebView.class);
                intent.putExtra(POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT, substitute);
                intent.putExtra(WAITFORUSERDATARESPONSE, true);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }, 2000);
    }

    /**
     * Each call builds a fresh Tower client; the outcome is handled in onRetrofitHttpEvent under
     * 1170 and 1171, logged as TOWER_READDEVICESTATUS.
     */
    protected static void readDeviceStatus(Context context, String ci_session) {
        TowerRetrofit towerRetrofit = new TowerRetrofit();
        RetrofitBaseApi baseApi_V_Tower = towerRetrofit.getBaseAPI();
        ReadDeviceStatusTask task = new ReadDeviceStatusTask(context, baseApi_V_Tower, ci_session);
        task.executeAsync();
    }

    /**
     * Applies the cloud state, closes the local repositories, then opens the main console after
     * the delayed notice; called from the 1170 handler when a cloud master password string is
     * backed up.
     */
    protected void switchToCloudMode() {
        Log.debug("*>> switchToCloudMode()");

        staticSwitchToCloudMode(this);
        DWMHelper.getInstance().closeRepositories(this);
        hideProgressLayout();
        showMasterPinChangedNoticePopup();
    }

    /**
     * Ends local mode and the trial sign-in, empties the in-memory key, table and PIN, then
     * installs the cloud master password string and the backed-up bean as the active ones.
     */
    public static void staticSwitchToCloudMode(Context context) {
        Log.debug("*>> staticSwitchToCloudMode");
        AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(context, false);
        AccountStatusHelper.setLocalMode(context, false);
        AccountStatusHelper.setLoggedIn(context, true);
        AccountStatusHelper.finishTrialSignin(context, null);
        AccountStatusHelper.finishImportingData(context);
        EnvProperty.RUNTIME_GOLDEN_KEY = ""; // prepare to login
        EnvProperty.MASTERPIN_TABLE = ""; // prepare to login
        EnvProperty.MASTER_PIN = ""; // prepare to login

        // This read must come before clearCloudBackupData below, which empties the stored string;
        // reversing the order would set an empty master PIN.
        String masterpinStr = AccountStatusHelper.getCloudMPStr(context);
        AccountStatusHelper.setMasterPin(context, masterpinStr);
        ResponseUtils.processMasterpasswordBean(context, EnvProperty.BACKUP_CLOUD_MPBEAN, false);
        // Nulled after use so a later switch cannot apply a bean left from this one.
        EnvProperty.BACKUP_CLOUD_MPBEAN = null;
        Log.info("5.3 -- process MP done");

        clearCloudBackupData(context);

        Bundle logFirebaseKey = new Bundle();
        logFirebaseKey.putString("origin", "LocalModeSignIn");
        FcmAnalytics.logEvent("finish_data_merge", logFirebaseKey);
        FcmAnalytics.resetAnalyticsState(context);
    }

    /**
     * True once cancelLogin has run in this activity.
     */
    protected boolean returnFromInputMasterPin() {
        return returnFromInputMasterPin;
    }

    /**
     * Rolls back everything a sign-in attempt leaves behind: trial sign-in state, cloud backups
     * and the session. Every error path in this class calls it before showing a dialog, and it may
     * run more than once per failure.
     */
    protected void cancelLogin() {
        // rollback backup cloud mode data here!
        AccountStatusHelper.cancelTrialSignin(this, new AccountStatusHelper.OnSigninCanceled() {
            @Override
            public void checkResult(String response) {
                Log.error("Cancel <-- rollback ci_session"); // rollback session does NOT matter while the response is positive or negative
            }
        });
        clearCloudBackupData(this);
        rollbackLocalCiSession(this);
        this.setReturnFromInputMasterPin(true);

    }

    /**
     * Does nothing when no session is stored. Otherwise empties the session in memory and in
     * storage, then sends the empty session to the device status service.
     */
    public static void rollbackLocalCiSession(Context context) {
        Log.info("<<.x.>> Revert to original local ci_session (empty string)");

        String ciSession = AccountStatusHelper.getCISession(context);
        if (TextUtils.isEmpty(ciSession)) {
            Log.info("<<.x.>> ci_session is (empty string)");
        } else {
            EnvProperty.CI_SESSION = "";
            AccountStatusHelper.setEmptyCISession(context);

            Log.info("<<.yy.>> Notify tower the empty ci_session");
            readDeviceStatus(context, EnvProperty.CI_SESSION);
        }
    }

    /**
     * Shows the no-connectivity dialog and stops when offline; otherwise starts the OpenID flow
     * with a sign-in hint. The result is handled by onActivityResult under request code 12934.
     */
    protected void performOidcSignIn() {

        if (DeviceUtils.isNetworkConnected(this) == false) {
            // show no connectivity dialog
            CommonViews.createNoConnectivityDialog(this, null).show();
            return;
        }

        tc("IAM_sign_in", "PageView");
        OIDLoginHint loginHint = new OIDLoginHint();
        loginHint.setAllowAction("sign_in");
        OIDAuthHelper.getInstance().authenticate(activity, loginHint);
    }

    /**
     * Returns the host part of url, which is null when the URI has none; a malformed url throws
     * URISyntaxException to the caller.
     */
    protected String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return uri.getHost();
    }

    /**
     * Asks whether local data can merge into the current cloud session; 1500 continues with device
     * status and local-mode settings, 1501 with the cloud settings check.
     */
    protected void isAbleToMergeDataWithCurrentCloudSession() {
        IsAbleToMergeTask idSafeIsAbleToMergeDataWithCurrentCSESSIDTask = new IsAbleToMergeTask(this, EnvProperty.CI_SESSION);
        idSafeIsAbleToMergeDataWithCurrentCSESSIDTask.executeAsync();
    }

    /**
     * Sets the code shown in the general error dialog and used for the help page URL.
     */
    public void setLastErrorCodeStr(String lastErrorCodeStr) {
        this.mLatestErrorCode = lastErrorCodeStr;
    }

    /**
     * Code 190003 gets the no-connectivity dialog and any other code the sign-in fail dialog; both
     * cancel the attempt first.
     */
    protected void onPortalCheckAccountFailed(int errorCode) {
        switch (errorCode) {
            case 190003:
                this.cancelLogin();
                showDialog(DIALOG_NO_CONNECTIVITY);
                break;
            default:
                this.cancelLogin();
                showDialog(DIALOG_SIGN_IN_FAIL);
                break;
        }

    }

    /**
     * Delegates to the OIDC helper's message box for the given activity.
     */
    protected void showInternalErrorMsgSafe(AppCompatActivity activity, String errorMsg) {
        OIDAuthHelper.showErrorMsgBox(activity, errorMsg);
    }

    /**
     * Answered by 1144 with the master password bean, or by 1145 on failure.
     */
    protected void getCloudMasterPassword() {
        GetCloudMasterPasswordTask idSafeGetCloudMasterPasswordTaskRestClient = new GetCloudMasterPasswordTask(this, EnvProperty.CI_SESSION);
        idSafeGetCloudMasterPasswordTaskRestClient.executeAsync();
    }

    /**
     * Error 95000630 gets the landing page link plus locale. Any other code builds domain + "ID10"
     * + "&FunID=" + id + "&Locale=" + locale, where id comes from the IKB function map for the
     * latest code and defaults to "MOB0018" when the map has none, as for the empty default code.
     */
    protected String getSupportUrl() {
        String domainName = getString(R.string.gr_link_ikb);
        String pid = SUPPORT_PAGE_PID;
        String error = mLatestErrorCode;
        String funId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(error);
        if (TextUtils.isEmpty(funId)) {
            funId = "MOB0018";
        }
        String locale = CommonUtils.getDispLocale(this);
        if (mLatestErrorCode.equals("95000630")) {
            return getString(R.string.gr_link_landingpage) + locale;
        } else {
            return domainName + pid + SUPPORT_PAGE_FUNCID_TAG + funId + SUPPORT_PAGE_LOCALE_TAG + locale;
        }
    }

    /**
     * Back from the action bar abandons the attempt: cancelLogin rolls it back before the activity
     * finishes.
     */
    public void onActionBarHomeIndicator(View view) {
        this.cancelLogin();
        this.finish();
    }

    /**
     * Only a RESULT_OK result for request code 12934 is parsed; the token callback stores the
     * access token for getSignedInAccount and saves the account info. super is always called so
     * other request codes still reach the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == 12934) {
                // we received an authentication code from the server being sent to the redirect URL.
                showProgressLayout();
                OIDAuthHelper.getInstance().parseAuthResponse(this, data, new OIDAuthHelper.OnAuthCallback() {
                    @Override
                    public void onSuccess() {
                        hideProgressBartSafe();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Log.error(errorMsg);
                        hideProgressBartSafe();
                        showInternalErrorMsgSafe(activity, errorMsg);
                    }

                    @Override
                    public void onGotAccessToken(String access_token) {
                        accessTokenBackup = access_token;
                        AccountService.saveAccountInfo(activity, access_token);

                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivered on the posting thread. An empty PIN string means the user backed out, so the
     * attempt is cancelled; offline gives error 190001, which showErrorDialog turns into the
     * no-connectivity dialog.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(LocalLoginEvent event) {
        if (TextUtils.isEmpty(event.strUserInputPMstr)) {
            this.cancelLogin();
            hideProgressLayout();
            return;
        }
        if (!DeviceUtils.isNetworkConnected(this)) {
            hideProgressLayout();
            this.showErrorDialog(190001);
            return;
        }
        showProgressLayout();
        // backup cloud mode data
        AccountStatusHelper.backupCloudMPstr(this, event.strUserInputPMstr);
        String signedInAccount = getSignedInAccount();

        // startImportingPasscards consults stored import stage flags, so progress from an earlier
        // attempt for another account could skip stages; a different account resets it here.
        if (!TextUtils.equals(AccountStatusHelper.getCloudAccount(this), signedInAccount)) {
            // clean backup cloud data if new user
            AccountStatusHelper.finishImportingData(this);
        }
        // start importing data
        Log.debug("--> onEvent(LocalLoginEvent event)");
        startImportingPasscards();

    }

    /**
     * Splits rawList into consecutive subList views of at most chunkSize items, capped at
     * EnvProperty.IMPORT_BATCH_ITEM_SIZE. With 250 items and a size of 100, the groups hold 100,
     * 100 and 50; a list no longer than chunkSize, empty included, is returned as the single group
     * itself.
     */
    protected <T> List<List<T>> splitLongListIntoGroups(List<T> rawList, int chunkSize) {
        List<List<T>> result = new ArrayList<>();
        if (chunkSize >= EnvProperty.IMPORT_BATCH_ITEM_SIZE) {
            chunkSize = EnvProperty.IMPORT_BATCH_ITEM_SIZE;
        }

        if (rawList.size() <= chunkSize) {
            result.add(rawList);
        } else {
            try {
                int startIndex = 0;
                int amount = 0;
                while (startIndex < rawList.size()) {
                    amount = Math.min(chunkSize, rawList.size() - startIndex);
                    result.add(rawList.subList(startIndex, startIndex + amount));
                    startIndex += amount;
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * True only when the whole string matches the platform email pattern.
     */
    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Registration here and unregistration in onStop mean upload events are received only while
     * the activity is started; the isRegistered guard avoids the exception EventBus throws on a
     * second register.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * The table is the whole bean serialized by Gson; the comparison with the current table only
     * logs a difference. Returns hint first and table second.
     */
    Pair<String, String> resolveMasterpasswordBean(UserDataResponse.DataBean.MasterpasswordBean bean) {
        String hint = ResponseUtils.nullCheck(bean.getHint());
        Gson gson = new Gson();
        String masterPinTable = gson.toJson(bean);

        if (!TextUtils.equals(EnvProperty.MASTERPIN_TABLE, masterPinTable)) {
            Log.debug("MP different");
        }

        return new Pair<>(hint, masterPinTable);
    }

    /**
     * Uses the base class progress bar and does nothing when it is null.
     */
    protected void showProgressLayout() {
        Log.debug("showProgressLayout() called");

        if (mProgressBar != null) {
            Log.debug(">> show Progress Bar");
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgressLayout() {
        Log.debug("hideProgressLayout() called");

        if (mProgressBar != null) {
            Log.debug(">> hide Progress Bar");
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the local data file, a JSON object whose "Passcards", "Securenote" and "Vault" entries
     * each hold a JSON string of a response. A list is replaced only when its entry is present and
     * its return code is "0"; an empty file changes nothing, and a JSONException stops parsing
     * with lists already set left in place.
     */
    protected void preloadLocalUserData() {
        String userDataStr = PassCardHelper.getInstance(this).readNativeFileSync();

        if (TextUtils.isEmpty(userDataStr)) {
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(userDataStr);
            if (!rootObj.isNull("Passcards")) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Passcard attributes and the vault response need their own Gson type adapters, so
                // each section builds its own Gson.
                gsonBuilder.registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());
                gsonBuilder.setPrettyPrinting();
                Gson gson = gsonBuilder.create();
                PasscardResponse passcardResponse = gson.fromJson(rootObj.optString("Passcards"), PasscardResponse.class);
                if (passcardResponse != null && TextUtils.equals(passcardResponse.getReturncode(), "0")) {
                    sRawPasswordList = passcardResponse.getData();
                }
            }
            if (!rootObj.isNull("Securenote")) {
                Gson gson = new Gson();
                SecureNoteListResponse secureNoteResponse = gson.fromJson(rootObj.getString("Securenote"), SecureNoteListResponse.class);
                if (secureNoteResponse != null && TextUtils.equals(secureNoteResponse.getReturncode(), "0")) {
                    sRawSecurenoteList = secureNoteResponse.getData();
                }
            }
            if (!rootObj.isNull("Vault")) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter());
                gsonBuilder.setPrettyPrinting();
                Gson gson = gsonBuilder.create();
                VaultListResponse vaultResponse = gson.fromJson(rootObj.optString("Vault"), VaultListResponse.class);
                if (vaultResponse != null && TextUtils.equals(vaultResponse.getReturncode(), "0")) {
                    sRawVaultList = vaultResponse.getData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters rawList, decrypts each kept entry under the current master password, then encrypts
     * it again under the backed-up cloud master password, and returns the result in upload
     * batches. The decrypt step must run before the globals below are switched.
     */
    protected <T> List<List<T>> transformUserData(List<T> rawList, DataFilterClass<T> filter, DataTransformClass<T> decrypt, DataTransformClass<T> encrypt) {
        List<T> filteredList = filterList(rawList, filter);
        List<T> transformedList = transformList(filteredList, decrypt);

        // Backup current MP configuration
        String oldRuntimeGoldenKey = EnvProperty.RUNTIME_GOLDEN_KEY;
        String oldMasterPinTable = EnvProperty.MASTERPIN_TABLE;
        String oldMasterPin = EnvProperty.MASTER_PIN;

        // Switch to the cloud MP table and string backed up before data merge
        String cloudMPstr = AccountStatusHelper.getCloudMPStr(this);
        String cloudMPtable = AccountStatusHelper.getCloudMPTable(this);
        if (TextUtils.isEmpty(cloudMPtable) || TextUtils.isEmpty(cloudMPstr)) {
            Log.error("ERROR: cloud MP table/str is not here!");
        }
        // EnvProperty holds the active key material process-wide, so it is swapped to the cloud
        // values only for the encrypt pass and restored right after; code running meanwhile sees
        // the cloud values.
        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        EnvProperty.MASTERPIN_TABLE = cloudMPtable;
        EnvProperty.MASTER_PIN = cloudMPstr;

        // Re-organize the data with new encryption chain
        transformedList = transformList(transformedList, encrypt);

        // Restore MP configuration
        EnvProperty.RUNTIME_GOLDEN_KEY = oldRuntimeGoldenKey;
        EnvProperty.MASTERPIN_TABLE = oldMasterPinTable;
        EnvProperty.MASTER_PIN = oldMasterPin;

        return splitLongListIntoGroups(transformedList, EnvProperty.IMPORT_BATCH_ITEM_SIZE);
    }

    /**
     * Runs on the main thread for every event. The switch handles the sign-in and local-mode
     * upload steps, and each event is then passed to handleUploadLocalDataEvents; the two sets of
     * codes do not overlap, so at most one of them acts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;
        Log.debug("onRetrofitHttpEvent/RetrofitHttpEvent>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " code: " + errorCode + " desc: " + event.description);
        switch (event.what) {
            // Account check passed; the merge check follows.
            case 1194:
                Log.info("<<.1.>> +PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_SUCC");
                FcmAnalytics.logEventFinishSignin("LocalModeSignIn", 1);
                showProgressLayout();
                isAbleToMergeDataWithCurrentCloudSession();
                break;
            case 1195:
                Log.error("<<.1.>> -PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_FAIL");
                FcmAnalytics.logEventFinishSignin("LocalModeSignIn", 0);
                hideProgressLayout();
                onPortalCheckAccountFailed(errorCode);
                break;
            // Merge possible: the trial sign-in is marked in progress and the session is sent to
            // the device status service, answered by 1170 or 1171.
            case 1500:
                Log.info("<<.2.>> +PORTAL_IS_ABLE_TO_MERGE_SUCC");
                showProgressLayout();
                AccountStatusHelper.startTrialSigninOnSettings(activity, null);
                Log.info("Set session cookie");
                readDeviceStatus(this, EnvProperty.CI_SESSION);
                break;
            // Merge not possible: the error code is reset and the cloud settings are fetched,
            // answered by 1224 or 1225 in handleUploadLocalDataEvents.
            case 1501: {
                Log.info("<<.2.>> -PORTAL_IS_ABLE_TO_MERGE_FAIL: Continue to check user license (GetCloudSettingsForceTask).");
                showProgressLayout();
                setLastErrorCodeStr("");
                GetCloudSettingsForceTask getCloudSettingsForce = new GetCloudSettingsForceTask(this, EnvProperty.CI_SESSION);
                getCloudSettingsForce.executeAsync();
                break;
            }
            // Failure falls through and is handled like success. During a trial sign-in the
            // local-mode settings are fetched; whenever a cloud master password string is backed
            // up, as after the vault upload, the app switches to cloud mode.
            case 1171:
                Log.error("<<.3.>> -TOWER_READDEVICESTATUS_FAIL");
            case 1170: {
                Log.info("<<.3.>> +TOWER_READDEVICESTATUS_SUCC");
                boolean isTrialSigninDuringEmailSignon = AccountStatusHelper.isTrialSigninInProgress(this);

                if (isTrialSigninDuringEmailSignon) {
                    RetrofitBaseApi baseApi_V_Portal = new TowerRetrofit().getBaseAPI();
                    LocalmodeSettingsTask localmodeSettingsTask = new LocalmodeSettingsTask(this, baseApi_V_Portal, EnvProperty.CI_SESSION);
                    localmodeSettingsTask.executeAsync();
                }

                String cloudMPstr = AccountStatusHelper.getCloudMPStr(this);
                if (!TextUtils.isEmpty(cloudMPstr)) { // cloud mode
                    Log.print_sensitive_data("*>> cloudMPstr is set");
                    switchToCloudMode();
                }
                break;
            }
            // Settings failure falls through as well; during a trial sign-in the local master
            // password is created next.
            case 1101:
                Log.error("LOCALMODE_SETTINGS_FAIL");
            case 1100:
                Log.info("LOCALMODE_SETTINGS_SUCC");
                if (AccountStatusHelper.isTrialSigninInProgress(this)) {
                    Log.info("<<.4.>> Upload masterpassword/switchLocalMode");
                    localModeCreateMasterPassword();
                }
                break;
            // Both outcomes go on to upload local data, but the master-pin-pending flag is cleared
            // only on success, code 1110.
            case 1111:
                Log.info("<<.5.>> -LOCALMODE_CREATEMASTERPASSWORD_FAIL");
            case 1110: {
                Log.info("<<.5.>> +LOCALMODE_CREATEMASTERPASSWORD_SUCC");
                if (event.what == 1110) {
                    AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(this,false);
                }
                Log.info("Start to upload data /LocalmodeUploadlocaldata");

                RetrofitBaseApi baseApi_V_Portal = new TowerRetrofit().getBaseAPI();
                LocalmodeUploadlocaldata localmodeUploadlocaldataTask = new LocalmodeUploadlocaldata(this, baseApi_V_Portal, EnvProperty.CI_SESSION);
                localmodeUploadlocaldataTask.executeAsync();
                break;
            }
            // Upload failure is recorded as a non-fatal report, then handled like success: local
            // mode ends and the main console opens as a fresh task.
            case 1121:
                Log.info("<<.6.>> -LOCALMODE_UPLOADLOCALDATA_FAIL");
                CommonUtils.recordNonFatalException("[Local SignIn] LOCALMODE_UPLOADLOCALDATA_FAIL: ", event.obj);
            case 1120: {
                Log.info("<<.6.>> +LOCALMODE_UPLOADLOCALDATA_SUCC: It's time to quit local mode.");
                hideProgressLayout();
                AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(this,false);
                AccountStatusHelper.setLocalMode(this, false);
                AccountStatusHelper.setLoggedIn(this, true);
                AccountStatusHelper.finishTrialSignin(this, null);

                Log.info("*>> Final step, show main console");
                Intent intent = new Intent();
                intent.setClass(this, IDSafeMainConsoleWebView.class);
                intent.putExtra(WAITFORUSERDATARESPONSE, true);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        handleUploadLocalDataEvents(event);
    }

    /**
     * On the main thread the bar is dismissed at once with 500; from another thread the call is
     * posted after 500 ms with 100.
     */
    protected void hideProgressBartSafe() {
        if (CommonUtils.isMainThread()) {
            dismissProgressBar(500);
        } else {
            CommonUtils.delayedUiAction(new Runnable() {
                @Override
                public void run() {
                    dismissProgressBar(100);
                }
            }, 500);
        }
    }

    /**
     * Does nothing when the main layout is absent; hiding it shows the progress bar and showing it
     * hides the bar.
     */
    protected void showMainLayout(boolean isShow) {
        if (mMainLayout == null) {
            return;
        }
        if (!isShow) {
            mMainLayout.setVisibility(View.GONE);
            showProgressLayout();
        } else {
            hideProgressLayout();
            mMainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the whole forget text one clickable span with id 2 that opens the account page built
     * for 10003 in a browser; a missing browser is caught. Empty or absent text leaves the view as
     * it is.
     */
    protected void initForgetViewState() {
        if (mForgetTextView == null || TextUtils.isEmpty(mForgetTextView.getText().toString())) {
            return;
        }
        SpannableString spannableString = new SpannableString(mForgetTextView.getText().toString());
        TrendStrSpan trendSpan = new TrendStrSpan(2);
        trendSpan.registerCallback(new TrendStrSpan.SpanCallback() {

            public void doClick(int id) {
                if (id == 2) {
                    Log.error("goto forgot web page");
                    String locale = CommonUtils.getDispLocale(LocalModeSignInEventHandler.this);

                    CreatePageURLBuilder builder = new CreatePageURLBuilder(LocalModeSignInEventHandler.this, 10003)
                            .setLocale(locale)
                            .finish();
                    try {
                        CommonUtils.startGeneralBrowser(LocalModeSignInEventHandler.this, builder.getCreatePageURL(), "AndroidScreen_OpenBrowser_ForgetYourPassword", false);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span needs LinkMovementMethod, set
        // below, to receive clicks.
        spannableString.setSpan(trendSpan, 0, mForgetTextView.length(), 33);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, mForgetTextView.length(), 33);
        mForgetTextView.setText(spannableString);
        mForgetTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called by the legacy showDialog for each id; the progress bar is hidden first in every case.
     * The OK buttons only close their dialog, except for the tower IO exception, which restarts
     * the app.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        hideProgressLayout();
        switch (id) {
            case DIALOG_SIGN_IN_FAIL: {
                String title = getResources().getString(R.string.dialog_sign_in_fail_title);
                String message = getResources().getString(R.string.dialog_sign_in_fail_msg);
                String ok = getResources().getString(R.string.common_ok);
                return new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
            }
            case DIALOG_NO_CONNECTIVITY:
                // title and message are declared in this case but are in scope for the whole
                // switch, so later cases assign them again; adding braces here would break those
                // cases.
                String title = getResources().getString(R.string.error_page_internet_error_title);
                String message = getResources().getString(R.string.error_page_internet_error_msg);
                return new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();

            case DIALOG_GENERAL_ERROR:
                TextView msg = new TextView(this);
                RelativeLayout mainLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams subLayoutParam;
                subLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                subLayoutParam.setMargins(20, 0, 0, 0);

                // The message is the general error text with the latest error code on a new line.
                // The link text is looked up with lastIndexOf; when absent, rStart1 is -1, setSpan
                // throws, and the catch leaves the message without a link.
                String oldMsg = getResources().getString(R.string.error_page_cantretry_error_msg);
                String rStr1 = "\n" + mLatestErrorCode;
                String realMsg = oldMsg + rStr1;
                SpannableString spanStr = new SpannableString(realMsg);
                String clickStr1 = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                int rStart1 = realMsg.lastIndexOf(clickStr1);
                int rEnd1 = clickStr1.length() + rStart1;

                mainLayout.setLayoutParams(subLayoutParam);
                mainLayout.addView(msg);
                msg.setLayoutParams(subLayoutParam);

                TrendStrSpan span = new TrendStrSpan(1);
                // Tapping the link opens the help page chosen by getSupportUrl for the latest
                // error code.
                span.registerCallback(new TrendStrSpan.SpanCallback() {
                    @Override
                    public void doClick(int id) {
                        if (id == 1) {
                            String url = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(LocalModeSignInEventHandler.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", url);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                try {
                    spanStr.setSpan(span, rStart1, rEnd1, 33);
                    spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), rStart1, rEnd1, 33);
                } catch (IndexOutOfBoundsException e) {

                }
                msg.setText(spanStr);
                msg.setMovementMethod(LinkMovementMethod.getInstance());

                title = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
                String ok = getResources().getString(R.string.common_ok);
                return new AlertDialog.Builder(this)
                        .setView(mainLayout)
                        .setTitle(title)
                        .setNegativeButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
            case DIALOG_UNABLE_TO_CONN_INTERNET:
                title = getResources().getString(R.string.login_dialog_no_network_conn_message_title);
                message = getResources().getString(R.string.login_dialog_no_wifi_conn_message_description);
                return new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
            case DIALOG_UNABLE_TO_SIGN:
                title = getResources().getString(R.string.login_dialog_signin_err_message_title);
                message = getResources().getString(R.string.login_dialog_signin_err_message_description);
                return new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                getResources().getString(R.string.common_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
            // These ids build no dialog here; the method returns null for them and for any id the
            // switch does not list.
            case DIALOG_SYNC_FAIL:
            case DIALOG_SYNC_GENERAL_ERROR:
                break;
            case DIALOG_SHOW_SEND_EMAIL:
                break;
            case DIALOG_SIGN_ON_PROGRESS:
                break;
            case DIALOG_VOA_ERROR:
                // Same link handling as the general error dialog: a missing link text leaves the
                // message unlinked, and the link opens the help page.
                message = "\n" + getResources().getString(R.string.error_voa_sign_in);
                String rStr = getResources().getString(R.string.error_voa_sign_in_link);
                ok = getResources().getString(R.string.common_ok);

                int rStart = message.lastIndexOf(rStr);
                int rEnd = rStart + rStr.length();

                TextView textView = new TextView(this);
                RelativeLayout relativeLayout = new RelativeLayout(this);

                RelativeLayout.LayoutParams lp1;
                lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp1.setMargins(20, 0, 0, 0);

                SpannableString spanText = new SpannableString(message);

                relativeLayout.setLayoutParams(lp1);
                relativeLayout.addView(textView);
                textView.setLayoutParams(lp1);

                TrendStrSpan span1 = new TrendStrSpan(1);
                span1.registerCallback(new TrendStrSpan.SpanCallback() {
                    @Override
                    public void doClick(int id) {
                        if (id == 1) {
                            String url = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(LocalModeSignInEventHandler.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", url);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                try {
                    spanText.setSpan(span1, rStart, rEnd, 33);
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), rStart, rEnd, 33);
                } catch (IndexOutOfBoundsException e) {

                }
                textView.setText(spanText);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                return new AlertDialog.Builder(this)
                        .setView(relativeLayout)
                        .setNegativeButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
            case DIALOG_SERVER_ERROR: {
                message = getResources().getString(R.string.error_page_server_error_msg);
                ok = getResources().getString(R.string.common_ok);
                return new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(message)
                        .setTitle(R.string.error_page_server_error_title)
                        .setPositiveButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
            }
            // Not cancelable, so the only way out is the OK button, which restarts the
            // application.
            case DIALOG_TOWER_IOEXCEPTION: {
                message = getResources().getString(R.string.tower_error_dialog_des);
                ok = getResources().getString(R.string.common_ok);
                return new android.app.AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(message)
                        .setTitle(R.string.error_page_common_error_title)
                        .setPositiveButton(ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        TrendApplication.restartApplication(LocalModeSignInEventHandler.this, getApplicationContext());
                                    }
                                }).create();
            }
            case DIALOG_ACCOUNT_EXPIRED:
                message = getResources().getString(R.string.dialog_expired_account_msg);
                ok = getResources().getString(R.string.common_ok);
                return new android.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(R.string.dialog_expired_account_title)
                        .setPositiveButton(ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
        }
        return null;
    }

    /**
     * Zero means no error and shows nothing. Every listed code and the default cancel the attempt
     * first; the VOA error and the default also save the code for the help link and the general
     * error dialog.
     */
    protected void showErrorDialog(int errorCode) {
        if (errorCode == 0) {
            return;
        }

        switch (errorCode) {
            case 190001:
            case 190002:
            case 190003:
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_NO_CONNECTIVITY);
                break;
            case 49010001:
            case 49010004:
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_SERVER_ERROR);
                break;
            case 49010003:
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_TOWER_IOEXCEPTION);
                break;
            case 49010005:
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_UNABLE_TO_CONN_INTERNET);
                break;
            case 91000009:
            case 94010004:
            case 98000004:
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_SIGN_IN_FAIL);
                break;
            case 94050003:
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_ACCOUNT_EXPIRED);
                break;
            case 95000630:
                this.setLastErrorCodeStr(String.valueOf(errorCode));
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_VOA_ERROR);
                break;
            default:
                this.setLastErrorCodeStr(String.valueOf(errorCode));
                this.cancelLogin();
                showDialog(LocalModeSignInEventHandler.DIALOG_GENERAL_ERROR);
        }
    }

    /**
     * Answered by 1110 or 1111, after which the local data upload starts in either case.
     */
    protected void localModeCreateMasterPassword() {
        RetrofitBaseApi baseApi_V_Portal = new TowerRetrofit().getBaseAPI();
        LocalmodeCreateMasterPasswordTask localmodeCreateMasterPasswordTask = new LocalmodeCreateMasterPasswordTask(this, baseApi_V_Portal, EnvProperty.CI_SESSION);
        localmodeCreateMasterPasswordTask.executeAsync();
    }

    /**
     * Fills the analytics VID when empty, then checks the account for the credential; 1194
     * continues to the merge check and 1195 goes to onPortalCheckAccountFailed.
     */
    protected void checkAccountByCredential(CreateCredentialResponse createCredentialResponse) {

        mCredential = createCredentialResponse.getCredential_id();
        if (TextUtils.isEmpty(EnvProperty.VID)) {
            EnvProperty.VID = AnalyticsReceiver.getVID(this);
        }
        AccountCredentialData accountCredentialData = new AccountCredentialData(mCredential);
        CheckAccountByCredentialTask idSafeCheckAccountByCredentialTaskRestClient = new CheckAccountByCredentialTask(this, accountCredentialData, EnvProperty.VID);
        idSafeCheckAccountByCredentialTaskRestClient.executeAsync();

    }

    /**
     * Passcards must have an ID, account, display name and all three encrypted parts to be kept.
     */
    protected List<List<UserDataResponse.DataBean.PasscardBean>> transformPasscardData(List<UserDataResponse.DataBean.PasscardBean> rawList) {
        PasscardValidateClass Filter = new PasscardValidateClass();
        PasscardDecryptClass Decrypt = new PasscardDecryptClass(this);
        PasscardEncryptClass Encrypt = new PasscardEncryptClass(this);
        return transformUserData(rawList, Filter, Decrypt, Encrypt);
    }

    /**
     * Notes need an id and a title; only title and body are decrypted and encrypted again.
     */
    protected List<List<UserDataResponse.DataBean.SecurenoteBean>> transformSecurenoteData(List<UserDataResponse.DataBean.SecurenoteBean> rawList) {
        SecurenoteValidateClass Filter = new SecurenoteValidateClass();
        SecurenoteDecryptClass Decrypt = new SecurenoteDecryptClass(this);
        SecurenoteEncryptClass Encrypt = new SecurenoteEncryptClass(this);
        return transformUserData(rawList, Filter, Decrypt, Encrypt);
    }

    /**
     * Vaults need an ID, title and content; title, content and extra note are transformed.
     */
    protected List<List<VaultListResponse.DataBean>> transformVaultData(List<VaultListResponse.DataBean> rawList) {
        VaultValidateClass Filter = new VaultValidateClass();
        VaultDecryptClass Decrypt = new VaultDecryptClass(this);
        VaultEncryptClass Encrypt = new VaultEncryptClass(this);
        return transformUserData(rawList, Filter, Decrypt, Encrypt);
    }

    /**
     * The OK button finishes the given activity unless it is the welcome page, which stays open.
     */
    private void showGenericError(final AppCompatActivity activity, String errorMsg) {
        CommonViews.createGeneralErrorDialog(activity, errorMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(activity instanceof WelcomePageActivity)) {
                    activity.finish();
                }
            }
        }).show();
    }

    private void showNetworkError(final AppCompatActivity activity) {
        CommonViews.createNoConnectivityDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(activity instanceof WelcomePageActivity)) {
                    activity.finish();
                }
            }
        }).show();
  }

    private void showServerError(final AppCompatActivity activity) {
        CommonViews.createServerErrorDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(activity instanceof WelcomePageActivity)) {
                    activity.finish();
                }
            }
        }).show();
    }

    /**
     * Same rule as the other dialogs: the welcome page stays, any other activity finishes on OK.
     */
    private void showSignInDateTimeError(final AppCompatActivity activity) {
        String title = getResources().getString(R.string.dialog_sign_in_fail_title);
        String message = getResources().getString(R.string.sign_in_fail_system_time_alert_message);

        CommonViews.createCustomErrorDialog(activity, title, message, "", "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!(activity instanceof WelcomePageActivity)) {
                    activity.finish();
                }
            }
        }).show();
    }

    /**
     * Setter for the flag cancelLogin raises.
     */
    protected void setReturnFromInputMasterPin(boolean r) {
        returnFromInputMasterPin = r;
    }

    /**
     * Return true to keep entry in filterList's result.
     */
    public interface DataFilterClass<T> {

        boolean filter(T entry);
    }

    /**
     * Returns the entry that replaces entry in transformList's result.
     */
    public interface DataTransformClass<T> {

        T transform(T entry);
    }

    /**
     * Rejects null entries and any entry with an empty ID, account, display name, or empty
     * encrypted account meta, attributes or fields; filterList drops the rejected ones before
     * decryption.
     */
    class PasscardValidateClass implements DataFilterClass<UserDataResponse.DataBean.PasscardBean> {

        @Override
        public boolean filter(UserDataResponse.DataBean.PasscardBean entry) {
            if (entry == null) {
                return false;
            } else if (TextUtils.isEmpty(entry.getID())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getAccount())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getAccountMeta().getEncrypted())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getAttrEnc().getEncrypted())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getDisplayName())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getFields().getEncrypted())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Works on a copy of the entry, built by clone or, if cloning is refused, by the full
     * constructor, so the raw static list is not replaced.
     */
    class PasscardDecryptClass implements DataTransformClass<UserDataResponse.DataBean.PasscardBean> {
        Context mContext;

        PasscardDecryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.PasscardBean transform(UserDataResponse.DataBean.PasscardBean entry) {
            UserDataResponse.DataBean.PasscardBean copyObj;
            try {
                copyObj = (UserDataResponse.DataBean.PasscardBean) entry.clone();
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
                copyObj = new UserDataResponse.DataBean.PasscardBean(entry.getID(),
                        entry.getID2(),
                        entry.getID3(),
                        entry.getFolderID(),
                        entry.getFolderName(),
                        entry.getDomain(),
                        entry.getAccount(),
                        entry.getAccountMeta(),
                        entry.getFields(),
                        entry.getLocation(),
                        entry.getFormAction(),
                        entry.getSiteID(),
                        entry.getDisplayName(),
                        entry.getAttrEnc(),
                        entry.getAttr(),
                        entry.getListOrder(),
                        entry.getEditable(),
                        entry.getLastUsed(),
                        entry.isAccountDecrypted());
            }

            String raw = copyObj.getAccount();
            // The account is decrypted only when not already flagged as decrypted, so a plain
            // account is not decrypted twice; the other three parts are always decrypted.
            if (!copyObj.isAccountDecrypted()) {
                String decrypted = CommonUtils.decryptString(mContext, raw);
                copyObj.setAccountDecrypted(true);
                copyObj.setAccount(decrypted);
            }

            raw = copyObj.getAccountMeta().getEncrypted();
            String decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.getAccountMeta().setEncrypted(decrypted);

            raw = copyObj.getFields().getEncrypted();
            decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.getFields().setEncrypted(decrypted);

            raw = copyObj.getAttrEnc().getEncrypted();
            decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.getAttrEnc().setEncrypted(decrypted);

            return copyObj;
        }
    }

    /**
     * Encrypts under whatever master password is active, which transformUserData sets to the cloud
     * values for this pass.
     */
    class PasscardEncryptClass implements DataTransformClass<UserDataResponse.DataBean.PasscardBean> {
        Context mContext;

        PasscardEncryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.PasscardBean transform(UserDataResponse.DataBean.PasscardBean entry) {
            // Each uploaded passcard gets a new random ID with ID2 and ID3 emptied, so local ids
            // are never sent to the cloud.
            String uuid = UUID.randomUUID().toString();
            UserDataResponse.DataBean.PasscardBean copyObj;

            try {
                copyObj = (UserDataResponse.DataBean.PasscardBean) entry.clone();
                copyObj.setID(uuid);
                copyObj.setID2("");
                copyObj.setID3("");
            } catch (CloneNotSupportedException ex) {
                ex.printStackTrace();
                copyObj = new UserDataResponse.DataBean.PasscardBean(uuid,
                        "",
                        "",
                        entry.getFolderID(),
                        entry.getFolderName(),
                        entry.getDomain(),
                        entry.getAccount(),
                        entry.getAccountMeta(),
                        entry.getFields(),
                        entry.getLocation(),
                        entry.getFormAction(),
                        entry.getSiteID(),
                        entry.getDisplayName(),
                        entry.getAttrEnc(),
                        entry.getAttr(),
                        entry.getListOrder(),
                        entry.getEditable(),
                        entry.getLastUsed(),
                        entry.isAccountDecrypted());
            }

            String raw = copyObj.getAccount();
            String encrypted = CommonUtils.encryptString(mContext, raw);
            copyObj.setAccount(encrypted);
            // The account is always encrypted here, so the flag is reset to match the stored text.
            copyObj.setAccountDecrypted(false);

            UserDataResponse.DataBean.PasscardBean.AccountMetaBean accountMeta = copyObj.getAccountMeta();
            raw = accountMeta.getEncrypted();
            encrypted = CommonUtils.encryptString(mContext, raw);
            accountMeta.setEncrypted(encrypted);
            copyObj.setAccountMeta(accountMeta);

            UserDataResponse.DataBean.PasscardBean.FieldsBean fields = copyObj.getFields();
            raw = fields.getEncrypted();
            encrypted = CommonUtils.encryptString(mContext, raw);
            fields.setEncrypted(encrypted);
            copyObj.setFields(fields);

            UserDataResponse.DataBean.PasscardBean.AttrEncBean attrEnc = copyObj.getAttrEnc();
            raw = attrEnc.getEncrypted();
            encrypted = CommonUtils.encryptString(mContext, raw);
            attrEnc.setEncrypted(encrypted);
            copyObj.setAttrEnc(attrEnc);

            return copyObj;
        }
    }

    /**
     * Rejects null entries and notes with an empty id or title.
     */
    class SecurenoteValidateClass implements DataFilterClass<UserDataResponse.DataBean.SecurenoteBean> {
        @Override
        public boolean filter(UserDataResponse.DataBean.SecurenoteBean entry) {
            if (entry == null) {
                return false;
            } else if (TextUtils.isEmpty(entry.getId())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getNoteTitle())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Copies every field through the constructor, then decrypts title and body in the copy.
     */
    class SecurenoteDecryptClass implements DataTransformClass<UserDataResponse.DataBean.SecurenoteBean> {
        Context mContext;

        SecurenoteDecryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.SecurenoteBean transform(UserDataResponse.DataBean.SecurenoteBean entry) {
            UserDataResponse.DataBean.SecurenoteBean copyObj = new UserDataResponse.DataBean.SecurenoteBean(entry.getId(),
                    entry.getNoteTitle(),
                    entry.getNoteBody(),
                    entry.getListOrder(),
                    entry.getLastModified(),
                    entry.getEditable(),
                    entry.getCategory(),
                    entry.getRelativeTime());

            String raw = copyObj.getNoteTitle();
            String decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.setNoteTitle(decrypted);

            raw = copyObj.getNoteBody();
            decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.setNoteBody(decrypted);

            return copyObj;
        }
    }

    /**
     * Like the passcard encryptor, gives each note a new random id before encrypting title and
     * body.
     */
    class SecurenoteEncryptClass implements DataTransformClass<UserDataResponse.DataBean.SecurenoteBean> {
        Context mContext;

        SecurenoteEncryptClass(Context context) {
            mContext = context;
        }

        @Override
        public UserDataResponse.DataBean.SecurenoteBean transform(UserDataResponse.DataBean.SecurenoteBean entry) {
            String uuid = UUID.randomUUID().toString();
            UserDataResponse.DataBean.SecurenoteBean copyObj = new UserDataResponse.DataBean.SecurenoteBean(uuid,
                    entry.getNoteTitle(),
                    entry.getNoteBody(),
                    entry.getListOrder(),
                    entry.getLastModified(),
                    entry.getEditable(),
                    entry.getCategory(),
                    entry.getRelativeTime());

            String raw = copyObj.getNoteTitle();
            String encrypted = CommonUtils.encryptString(mContext, raw);
            copyObj.setNoteTitle(encrypted);

            raw = copyObj.getNoteBody();
            encrypted = CommonUtils.encryptString(mContext, raw);
            copyObj.setNoteBody(encrypted);

            return copyObj;
        }
    }

    /**
     * Rejects null entries and vaults with an empty ID, title or content.
     */
    class VaultValidateClass implements DataFilterClass<VaultListResponse.DataBean> {
        @Override
        public boolean filter(VaultListResponse.DataBean entry) {
            if (entry == null) {
                return false;
            } else if (TextUtils.isEmpty(entry.getID())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getTitle())) {
                return false;
            } else if (TextUtils.isEmpty(entry.getContent())) {
                return false;
            }

            return true;
        }
    }

    /**
     * Copies each field into a new vault item, then decrypts title, content and extra note in the
     * copy.
     */
    class VaultDecryptClass implements DataTransformClass<VaultListResponse.DataBean> {
        Context mContext;

        VaultDecryptClass(Context context) {
            mContext = context;
        }

        @Override
        public VaultListResponse.DataBean transform(VaultListResponse.DataBean entry) {
            VaultListResponse.DataBean copyObj = new VaultListResponse.DataBean();
            copyObj.setID(entry.getID());
            copyObj.setAttr(entry.getAttr());
            copyObj.setCategory(entry.getCategory());
            copyObj.setContent(entry.getContent());;
            copyObj.setExtraNote(entry.getExtraNote());
            copyObj.setReportMeasure(entry.getReportMeasure());
            copyObj.setTitle(entry.getTitle());
            copyObj.setLastModified(entry.getLastModified());
            copyObj.setCreatedAt(entry.getCreatedAt());
            copyObj.setLastUsed(entry.getLastUsed());

            String raw = copyObj.getTitle();
            String decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.setTitle(decrypted);

            raw = copyObj.getContent();
            decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.setContent(decrypted);

            raw = copyObj.getExtraNote();
            decrypted = CommonUtils.decryptString(mContext, raw);
            copyObj.setExtraNote(decrypted);

            return copyObj;
        }
    }

    /**
     * Builds the upload copy with a new random ID and encrypts title, content and extra note under
     * the active, cloud, master password.
     */
    class VaultEncryptClass implements DataTransformClass<VaultListResponse.DataBean> {
        Context mContext;

        VaultEncryptClass(Context context) {
            mContext = context;
        }

        @Override
        public VaultListResponse.DataBean transform(VaultListResponse.DataBean entry) {
            String uuid = UUID.randomUUID().toString();
            VaultListResponse.DataBean copyObj = new VaultListResponse.DataBean();
            copyObj.setID(uuid);
            copyObj.setAttr(entry.getAttr());
            copyObj.setCategory(entry.getCategory());
            copyObj.setContent(entry.getContent());;
            copyObj.setExtraNote(entry.getExtraNote());
            copyObj.setReportMeasure(entry.getReportMeasure());
            copyObj.setTitle(entry.getTitle());
            copyObj.setLastModified(entry.getLastModified());
            copyObj.setCreatedAt(entry.getCreatedAt());
            copyObj.setLastUsed(entry.getLastUsed());

            String raw = copyObj.getTitle();
            String encrypted = CommonUtils.encryptString(mContext, raw);
            copyObj.setTitle(encrypted);

            raw = copyObj.getContent();
            encrypted = CommonUtils.encryptString(mContext, raw);
            copyObj.setContent(encrypted);

            raw = copyObj.getExtraNote();
            encrypted = CommonUtils.encryptString(mContext, raw);
            copyObj.setExtraNote(encrypted);

            return copyObj;
        }
    }
}
