/*
 * Runs the main console screen: a four-tab layout (passwords, secure notes, tools, settings) whose
 * content fragments are swapped into main_view through CustomFragmentManager, with each tab's
 * fragments grouped under that tab's name so the tab can be resumed later. onCreate must build
 * things in order: initUI finds the views, initTab creates the fragment manager and tabs,
 * initParameters registers for EventBus and starts the background HandlerThread behind mHandler,
 * and initFragments pushes the password list. After that, most behaviour arrives as EventBus
 * events, settings clicks or FCM notification actions, which become tab switches, dialogs, syncs,
 * log uploads or other activities. Static flags such as sync_now, send_log, refresh_settings and
 * is_add_passcard carry state between these handlers and onResume.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.PwMJobsExecutor;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalClient;
import com.pelsavio.directpass.client.tower.HttpGetJSONMethodClient;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.dialog.PasswordGeneratorDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.event.controller.IABPurchasingEventController;
import com.pelsavio.directpass.extension.IExtensionSettingAidlService;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.service.AppExtensionSettingsService;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.fragment.AppAssistantFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.fragment.NetworkErrorFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillSettingsFragment;
import com.pelsavio.directpass.fragment.doctor.PasswordDoctorFragment;
import com.pelsavio.directpass.fragment.moretools.MoreToolsFragment;
import com.pelsavio.directpass.fragment.note.SecureNoteEditFragment;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PasscardChooserFragment;
import com.pelsavio.directpass.fragment.passcard.PasswordDetailsPresenter;
import com.pelsavio.directpass.fragment.passcard.PasswordDetailsTypeFragment;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.fragment.passcard.PasswordPresenter;
import com.pelsavio.directpass.fragment.passcard.PasswordRemoteSource;
import com.pelsavio.directpass.fragment.profile.FormFillingFragment;
import com.pelsavio.directpass.fragment.settings.AboutFragment;
import com.pelsavio.directpass.fragment.settings.ChangeMasterPasswordFragment;
import com.pelsavio.directpass.fragment.settings.FeedbackFormFragment;
import com.pelsavio.directpass.fragment.settings.HelpPageFragment;
import com.pelsavio.directpass.fragment.settings.SecureLevelFragment;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.fragment.vault.VaultChooserFragment;
import com.pelsavio.directpass.fragment.vault.VaultPresenter;
import com.pelsavio.directpass.fragment.vault.VaultRemoteSource;
import com.pelsavio.directpass.fragment.vault.VaultsFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.BaseUIHandler;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.NotificationScheduleHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.helper.ShortcutHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.FormFilling;
import com.pelsavio.directpass.model.LogReportResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.SearchPasswordRepository;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.update.UpdateProductService;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.IABHandler;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.DWMViews;
import com.pelsavio.directpass.views.TutorialView;
import com.pelsavio.directpass.views.WhatsNewView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * It is used to show all passcards and to handle some settings in Android
 */
@SuppressLint( { "SetJavaScriptEnabled", "NewApi" })
public class IDSafeMainConsoleWebView extends SecurityInspectActivity implements SettingsFragment.SettingListener,
    TabLayout.OnTabSelectedListener {

  // These tab names are also the back-stack names passed to CustomFragmentManager's addToBackStack
  // and resumeStack, so each tab's fragments are pushed and restored under the same string;
  // onTabSelected maps tab positions 0 to 3 onto them in this order.
  public static final String TAB_PASSWORDS = "tab_passwords";
  public static final String TAB_VAULTS = "tab_vaults";
  public static final String TAB_TOOLS = "tab_tools";
  public static final String TAB_SETTINGS = "tab_settings";
  // Static so the static UIHandler and the static extension service connection can log without an
  // activity reference.
  static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IDSafeMainConsoleWebView.class), "");

  // Set to true on PassCardEvent 3004 and consumed by onResume, which resets it and opens the
  // passcard details only if mPassCardDetailEnabled is also true.
  public static Boolean is_add_passcard = false;
  // Set to true when a passcard's last-used update succeeds (event 1470); within this activity it
  // is only logged in onResume.
  public static Boolean refresh = false;
  // When true, refreshSetting selects the settings tab and clears the flag, but only while the
  // activity is in the foreground; otherwise it stays set until onResume calls refreshSetting
  // again.
  public static Boolean refresh_settings = false;
  // Prevents a second "sync now" while one is running and makes showProgressLayout choose the
  // syncing dialog; cleared when a sync result event (5500 or 5501) arrives.
  public static boolean sync_now = false;
  // Prevents a second log upload while one is running and makes showProgressLayout choose the
  // send-log dialog; cleared on the offline path and in both upload result paths.
  public static boolean send_log = false;
  // Filled by mServiceConnection when the update service is bound; onDestroy only unbinds when it
  // is non-null.
  public static UpdateProductService.UpdateProductBinder sBinder;
  // Remote settings interface of the extension service; bindExtensionService only binds while it
  // is null, and the disconnect callback resets it to null so the next onResume binds again.
  public static IExtensionSettingAidlService sExtensionService;
  // A single static connection object is used for every bind and unbind of the extension service,
  // so the same instance is passed to unbindService even after the activity has been recreated.
  private static ServiceConnection sExtensionServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Log.debug("Extension service connected...");

      // Stub.asInterface turns the raw binder into the AIDL interface, returning the local object
      // directly when the service lives in the same process.
      sExtensionService = IExtensionSettingAidlService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.debug("Extension service disconnected...");

      sExtensionService = null;
    }
  };

  // Ids for the legacy showDialog mechanism; onCreateDialog builds only DIALOG_SEND_LOG_FINISH and
  // returns null for every other id.
  public static final int DIALOG_SEND_LOG_FINISH = 1;
  public static final int DIALOG_NO_CONNECTIVITY = 6;
  public static final int ACCOUNT_MY_ACCOUNT_PORTAL = 23;

  // Set in onCreate and cleared in onDestroy, so defaultInstance() returns null whenever no
  // console activity is alive.
  private static IDSafeMainConsoleWebView mInstance;
  // Static, and replaced with a fresh SettingsFragment whenever settings are reopened;
  // isTopSettingFragment checks whether the current instance is added.
  private static Fragment sSettingFragment;
  private RelativeLayout mainView;
  private CustomFragmentManager mCustomFragmentManager;
  protected RelativeLayout loadingProgressLayout;
  private ProgressDialog progress;
  private String mLogPath;
  private String mTempDir;

  // [UI] tabs
  private TabLayout mTabLayout;
  // Starts on the passwords tab and is only ever assigned one of the TAB_ constants; onBackPressed
  // reads it to decide between going to the first tab and finishing.
  private String mCurrentTab = "tab_passwords";

  // Built once in initUI; later only event 5017 walks it to swap the app-assistant icon.
  private ArrayList<NavItem> mNavItems = new ArrayList<NavItem>();

  private static final String TAG_PWD = "TAG_PWD";
  private static final String TAG_FORMFILLING = "TAG_FORMFILLING";
  private static final String TAG_SECURENOTE = "TAG_SECURENOTE";
  private static final String TAG_PWDGENERATOR = "TAG_PWDGENERATOR";
  private static final String TAG_APPASSISTANT = "TAG_APPASSISTANT";
  private static final String TAG_PWDDOCTOR = "TAG_PWDDOCTOR";
  private static final String TAG_GETFORPC = "TAG_GETFORPC";
  private static final String TAG_FEEDBACK = "TAG_FEEDBACK";
  private static final String TAG_PWMTUTORIAL = "TAG_PWMTUTORIAL";
  private static final String TAG_BUY = "tag_buy";

  private VaultsFragment mVaultsFragment;
  private VaultChooserFragment mVaultChooserFragment;

  private PasswordDoctorFragment mPasswordDoctorFragment;
  private AppAssistantFragment mAppAssistantFragment;
  private NavItem mAppAssistantItem;
  private PasswordListFragment mPasswordListFragment;
  private PasscardChooserFragment mPasscardChooserFragment;
  private PasswordDetailsTypeFragment mPasswordDetailsFragment;
  private ClipboardManager mClipboardManager;
  private FormFillingFragment mFormFillingFragment;
  private AutofillSettingsFragment mAutofillSettingsFragment;
  private Message mMessage;
  private NetworkErrorFragment mErrorFragment;

  private CustomDialog mLicenseUpdateFailDialog;

  private PasswordGeneratorDialog mPasswordGeneratorDialog;

  private BroadcastReceiver mReceiver;

  // True until the first onResume and again after onStop; it gates the settings-tab switch in
  // refreshSetting and the already-purchased dialog in onPurchaseEvent.
  private boolean isBackground = true;
  // Set from the Boolean payload of PassCardEvent 3008; onResume only opens passcard details when
  // this is true.
  private boolean mPassCardDetailEnabled = false;
  // Comes from the launching intent's "isAfterValidated" extra or from BooleanEvent 5001.
  private boolean mIsAfterValidated = false;
  // Set to true at the end of initParameters and back to false by updateAU on every onResume.
  private boolean mIsFirstCreate = false;
  // dismissErrorFragment sets this to false; the next successful user sync (purpose 8000) then
  // sets tab_position to -1 and this back to true.
  private boolean mIsShowSettings = true;
  private boolean mIsIAPFromLocalMode = false;
  private boolean mIsTabSwitching = false;
  // Keeps a second sign-out tap from starting another logout; only BooleanEvent 5022 (sign-out
  // failed) resets it.
  private boolean mIsSignOutFlow = false;

  private WhatsNewView masterPinChangedNoticePopup;

  // Saved and restored under the key "position"; -1 means the settings page was open, and initUI
  // then pushes a new SettingsFragment when the activity is recreated.
  private int tab_position = 0;
  // Remembers the last settings item id handled by onPreferenceClick, set before any checks so
  // offline or guarded clicks are recorded too.
  private int mSettingsLastAction = 0;

  // Background thread whose looper drives mHandler, so every UIHandler message (log upload, sync,
  // warm-up, details) is handled off the main thread; onDestroy quits the looper.
  protected HandlerThread mThread;
  protected UIHandler mHandler;
  // Holds the uploaded log's file name for the finish dialog; doSuccessSendLog trims it to the
  // part after the last '/'.
  protected String mLogId = "";
  public MoreToolsFragment mMoreToolsFragment;

  // Static and holding the activity only through a WeakReference, so messages still queued on the
  // background looper do not keep a destroyed activity reachable through the handler.
  private static class UIHandler extends BaseUIHandler {
    /**
     * Message codes handled by handleMessage; all are sent from this activity with obtainMessage.
     */
    public static final int MESSAGE_AU_SERVICE = 51;
    public static final int MESSAGE_SEND_LOG = 52;
    public static final int MESSAGE_SYNC_NOW = 53;
    public static final int MESSAGE_INITIALIZE = 54;
    public static final int MESSAGE_SHOW_DETAILS = 55;

    private WeakReference<IDSafeMainConsoleWebView> mReference;

    public UIHandler(IDSafeMainConsoleWebView instance, Looper looper, Context context) {
      super(looper, context);
      mReference = new WeakReference<IDSafeMainConsoleWebView>(instance);
    }

    @Override
    public void handleMessage(Message msg) {
      IDSafeMainConsoleWebView instance = mReference.get();

      switch (msg.what) {
        case MESSAGE_AU_SERVICE:
          // From API 23 on, the update service is only started when the message bundle carries
          // check_permission as true; on older versions it is always started.
          boolean check_permission = msg.getData().getBoolean("check_permission");

          if (Build.VERSION.SDK_INT >= 23 && !check_permission) {
            break;
          }

          Log.debug("restart...");
          instance.startService(new Intent(instance, UpdateProductService.class));

          break;
        case MESSAGE_SEND_LOG:
          // Offline: the progress is hidden, an error dialog is shown, and send_log is cleared so
          // the user can try again.
          if (!DeviceUtils.isNetworkConnected(instance)) {
            instance.hideProgressLayout();

            new AlertDialog.Builder(instance).setTitle(instance.getString(R.string.error_page_internet_error_title))
                                             .setMessage(instance.getString(R.string.error_page_internet_error_msg))
                                             .setPositiveButton(instance.getString(R.string.common_ok),
                                                 new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                     dialog.dismiss();
                                                   }
                                                 }).show();

            send_log = false;
          } else {
            // Records the send time and a tracker event before any files are touched.
            AccountStatusHelper.setSendLogTime(instance.getApplicationContext());

            GlobalTracker  .getInstance(instance.getApplication())
                           .sendEvent("CAT_AndroidSettings",
                               "action_SendLogs");

            // Collects logs into a temporary send_log folder from two places, the files-dir root
            // and the tower database's log folder, zips them and uploads the zip.
            String log_dir = instance.getFilesDir().getAbsolutePath();
            String tower_log_dir = log_dir + "/www/jxcore/node_modules/towerdb/Trend Micro/DirectPass/";
            instance.mTempDir = instance.getFilesDir().getAbsolutePath() + "/send_log/";

            // The temporary folder is deleted and recreated so logs copied by an earlier attempt
            // are not zipped again.
            File log_node = new File(instance.mTempDir);
            CommonUtils.deleteDirectory(log_node);

            if (!log_node.exists()) {
              log_node.mkdir();
            }

            // listFiles returns null when the folder is missing or unreadable; iterating over null
            // throws NullPointerException, which the catch turns into a debug log so the upload
            // continues without those files.
            File[] files = new File(log_dir).listFiles();

            try {
              for (File file : files) {
                // The match is on "log_" anywhere in the name, so both "log_1.txt" and
                // "app_log_1.txt" are copied; subfolders are skipped.
                if (file.isFile() && file.getName().indexOf("log_") != -1) {
                  String path = instance.mTempDir + file.getName();
                  String log_path = file.getAbsolutePath();

                  CommonUtils.copyFile(log_path, path);
                }
              }
            } catch (NullPointerException npe) {
              Log.debug("log_dir NullPointerException ...");
            }

            // Every regular file in the tower log folder is copied, whatever its name; a missing
            // folder is handled by the same NullPointerException catch.
            File[] tower_files = new File(tower_log_dir).listFiles();

            try {
              for (File tower_file : tower_files) {
                if (tower_file.isFile()) {
                  String tower_path = instance.mTempDir + tower_file.getName();
                  String tower_log_path = tower_file.getAbsolutePath();

                  CommonUtils.copyFile(tower_log_path, tower_path);
                }
              }
            } catch (NullPointerException npe) {
              Log.debug("tower_log_dir NullPointerException ...");
            }

            // The zip always goes to the same cache path, so each upload overwrites the previous
            // archive.
            instance.mLogPath = instance.getCacheDir().getAbsolutePath() + "/testlog.zip";

            CommonUtils.zipFolder(instance.mTempDir, instance.mLogPath);

            File logfile = new File(instance.mLogPath);
            // The zip is sent as the request body with a text/plain media type; OkHttp reads the
            // file when the request is written.
            RequestBody log = RequestBody.create(
                MediaType.parse("text/plain"), logfile);

            // Success hands the response to doSuccessSendLog; failure and error both go to
            // dismissSendLogProgress. Both paths clear the temporary files and reset send_log.
            PortalClient  .getInstance()
                          .sendLog(instance, BaseClient.METHOD.POST.name(), log, new ResponseCallback() {
                            @Override
                            public void onSuccessResponse(String method, Object data, String msg) {
                              Log.debug("message" + msg + ", method: " + method);
                              Object obj = data;

                              instance.doSuccessSendLog(obj);
                            }

                            @Override
                            public void onFailResponse(String method, Object data, String msg) {
                              Log.debug("message: " + msg );
                              instance.dismissSendLogProgress();
                            }

                            @Override
                            public void onErrorResponse(String method, Object data, String msg) {
                              Log.debug("message: " + msg );
                              instance.dismissSendLogProgress();
                            }
                          });
          }
          break;
        case MESSAGE_SYNC_NOW:
          // Purpose 8000 is the user-visible sync: onPwMJobsEvent shows a toast and hides the
          // progress only for this purpose.
          PwMJobsExecutor.getInstance().syncNow(instance, 8000);
          break;

        case MESSAGE_INITIALIZE:
          // The results are discarded; these calls only run once on the background thread, 100 ms
          // after initParameters queues the message.
          ParamChecker.getPinStrength("test");
          UrlUtils.getTopPrivateDomain("www.gmail.com");
          new Gson();

          break;

        case MESSAGE_SHOW_DETAILS:
          // Details are pushed only when the fragment exists and is not already added, so repeated
          // messages do not stack it twice; the presenter is attached after the transaction is
          // committed.
          if (instance.mPasswordDetailsFragment != null && !instance.mPasswordDetailsFragment.isAdded()) {
            instance.mCustomFragmentManager.beginTransaction().replace(R.id.main_view, instance.mPasswordDetailsFragment)
                .addToBackStack("tab_passwords", instance.mPasswordDetailsFragment).commitAllowingStateLoss();

            new PasswordDetailsPresenter(PassCardRemoteSource.getInstance(instance), instance.mPasswordDetailsFragment);
          }
          break;
        default:
      }
    }
  }

  // Connection to UpdateProductService, bound and unbound from BooleanEvent 5002; on connect it
  // stores the binder and immediately asks it to run the product update for this activity.
  private ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      Log.debug("" );

      sBinder = (UpdateProductService.UpdateProductBinder) binder;

      if (sBinder != null) {
        sBinder.doProductUpdate(IDSafeMainConsoleWebView.this);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.debug("");

      sBinder = null;
    }
  };

  // A sidebar entry; the entries titled "line" and "line_2" carry an empty tag.
  private class NavItem  {
    String mTitle;
    int mIcon;
    String mTag;

    public NavItem(String title, int icon, String tag) {
      mTitle = title;
      mIcon = icon;
      mTag = tag;
    }
  }

  // Posted two seconds after initParameters; it only shows a toast when there is no network at
  // that moment.
  private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      if (!DeviceUtils.isNetworkConnected(IDSafeMainConsoleWebView.this)) {
        Toast.makeText(IDSafeMainConsoleWebView.this, R.string.error_no_internet, Toast.LENGTH_LONG).show();
      }
    }
  };

  // Carries out the action stored from an FCM notification after checking five screens that block
  // it: for an existing user the What's New popup not yet shown, a tutorial showing, What's New
  // showing, the master-pin notice showing, or the password leak popup showing. Any blocker drops
  // the stored action instead of keeping it, as does an expired license.
  private void performFcmNotificationAction() {
    // Every check runs and logs even after one has set the flag, so the log shows all the reasons
    // for a skip.
    boolean ignoreFcmNotificationAction = false;

    // "Tutorial view" has high priority than FCM notication action
    if (AccountStatusHelper.isExistingUser(this)) {
      if (!TutorialView.hasShownWhatsNewPopup()) {
        Log.info("performFcmNotificationAction: Tutorial view has not shown. Skip.");
        ignoreFcmNotificationAction = true;
      } else {
        Log.info("performFcmNotificationAction: Tutorial view has shown.");
      }
    }

    // "Tutorial view" (showing status) has high priority than FCM notication action
    if (TutorialView.isShowing()) {
      Log.info("performFcmNotificationAction: Tutorial view is showing. Skip.");
      ignoreFcmNotificationAction = true;
    } else {
      Log.info("performFcmNotificationAction: No tutorial view showing.");
    }

    // "What's New" popup has high priority than FCM notication action
    if (TutorialView.isWhatsNewShowing()) {
      Log.info("performFcmNotificationAction: What's New popup is showing. Skip.");
      ignoreFcmNotificationAction = true;
    } else {
      Log.info("performFcmNotificationAction: No What's New popup showing.");
    }

    // "Local mode Master pin for cloud account" popup has high priority than FCM notication action
    if ((masterPinChangedNoticePopup != null) && masterPinChangedNoticePopup.isShowing()) {
      Log.info("performFcmNotificationAction: MasterPinChangedNoticePopup is showing. Skip.");
      ignoreFcmNotificationAction = true;
    } else {
      Log.info("performFcmNotificationAction: No MasterPinChangedNoticePopup.");
    }

    // If any pop up window is showing then do not execute the notification action.
    DWMViews dwmViews = DWMViews.getInstance(this);
    if (dwmViews.isPasswordLeakCheckingPopupShowing()) {
      Log.info("performFcmNotificationAction: PasswordLeakCheckingPopup is showing. Skip.");
      ignoreFcmNotificationAction = true;
    } else {
      Log.info("performFcmNotificationAction: No PasswordLeakCheckingPopup.");
    }

    // The stored action is removed rather than kept, so a skipped notification will not run on a
    // later onResume.
    if (ignoreFcmNotificationAction) {
      // Just do nothing but remove the preference.
      FcmHelperFunc.removeNotificationAction(this);
      return;
    }

    boolean hasExpired = CommonUtils.getCurrentExpired(this);
    if (hasExpired) {
      Log.info("License expired, skip the notification.");
      FcmHelperFunc.removeNotificationAction(this);
      return;
    }

    // A trial expiry does not stop the tab switch or the password list; it only suppresses the
    // delayed feature screens below.
    boolean isTrialExpired = AccountStatusHelper.isTrialExpired(this);

    String notiAction = FcmHelperFunc.getNotificationAction(this);
    // Each handled case first selects a tab, which fires onTabSelected and switchFragment, and
    // then runs its own screen. Action strings without a case are left in storage.
    switch (notiAction) {
      case "app_signin":
        // Acts only in local mode: selects the settings tab, opens settings, then after 500 ms
        // fakes settings item 17, which starts the local-mode sign-in. In cloud mode nothing runs
        // and the stored action is not removed.
        boolean isLocalMode = AccountStatusHelper.isLocalMode(this);
        if (isLocalMode) {
          switchTab(3);
          openSettings();
          CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
              onPreferenceClick(17);   // sign in
            }
          },500);
          FcmHelperFunc.removeNotificationAction(this);
        }
        break;
      case "app_main":
        switchTab(0);
        showPasswordList();
        FcmHelperFunc.removeNotificationAction(this);
        break;
      case "app_securenote":
        switchTab(1);
        showSecureNote();
        FcmHelperFunc.removeNotificationAction(this);
        break;
      // Tools tab, then after 500 ms autofill settings on API 26 and later, or the app assistant
      // on older versions; both open MoreToolsActivity with different fragment ids.
      case "app_autofill":
        switchTab(2);
        showPasswordList();

        if (!isTrialExpired) {
          CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showAutofillSettingsFragment();
              } else {
                showAppAssistantFragment();
              }
            }
          },500);
        }
        FcmHelperFunc.removeNotificationAction(this);
        break;
      // showMonitorFeature is read when the delayed runnable runs, not when the notification is
      // processed; -1 is passed as the dwm type.
      case "app_idsecurity":
        switchTab(2);
        showPasswordList();
        if (!isTrialExpired) {
          CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
              if (DWMHelper.showMonitorFeature) {
                showIdSecurityFragment(-1);
              }
            }
          },500);
        }
        FcmHelperFunc.removeNotificationAction(this);
        break;
      // The generator dialog is built inside the runnable, one second after the tab switch, with
      // "FcmNotification" passed as its source.
      case "app_passwordgenerator":
        switchTab(2);
        showPasswordList();
        if (!isTrialExpired) {
          CommonUtils.delayedUiAction(new Runnable() {
              @Override
              public void run() {
                AlertDialog passwordGeneratorDialog = new PasswordGeneratorDialog(IDSafeMainConsoleWebView.this, "FcmNotification");
                if (!passwordGeneratorDialog.isShowing()) {
                  passwordGeneratorDialog.show();
                }
              }
            },1000);
        }
        FcmHelperFunc.removeNotificationAction(this);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mInstance = this;
    AccountStatusHelper.updateUserStatus(this);
    setDefaultOrientation(this);
    setContentView(R.layout.mainconsole_tabview);
    getSupportActionBar().hide();
    // tab_position is read before initUI because initUI checks it for -1 to rebuild the settings
    // page.
    if (savedInstanceState != null) {
      try {
        tab_position = savedInstanceState.getInt("position", 0);
      } catch(Exception e) {
      }
    }
    if( getIntent() != null ){
      boolean isVerifyNote = getIntent().getBooleanExtra("firstNote", false);
      if (isVerifyNote) {
        setTheme(R.style.White_Theme);
      }
    }
    if (getIntent() != null) {
      // The extra defaults to false when the intent does not carry it.
      mIsAfterValidated = getIntent().getBooleanExtra("isAfterValidated", false);
      Log.debug("mIsAfterValidated: " + mIsAfterValidated);
    }


    // Runs on its own thread; the response is only logged and any exception is printed.
    checkMasterPasswordChange();

    // The order matters: initUI finds mTabLayout and mainView, initTab needs mTabLayout and
    // creates mCustomFragmentManager, initParameters creates mHandler, and initFragments then
    // pushes the password list through the fragment manager.
    initUI();
    initTab();
    initParameters();
    initFragments();
    initAppAssistant();

    // Ask for the notification permission on Android 13 and higher
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      CommonUtils.acquireNotificationPermission(IDSafeMainConsoleWebView.this);
    }

    // Back-stack changes in either the support or the framework fragment manager record a screen
    // event; recordSuitableScreenEvent itself reads only the framework manager.
    this.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        IDSafeMainConsoleWebView.this.recordSuitableScreenEvent();
      }
    });
    this.getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        IDSafeMainConsoleWebView.this.recordSuitableScreenEvent();
      }
    });

    // checkIfLaunchShortcut posts to mHandler, so it must run after initParameters.
    checkIfLaunchShortcut();
    checkPermission();
    // Clears the user-lock flag that "lock now" (settings item 16) sets before this activity
    // finishes.
    EnvProperty.USER_LOCK = false;
    PendingEventHelper.getInstance().resetAutoLockTime(this);
    CommonUtils.startCheckingServers(getApplicationContext(), false);

    // Add for LocalMode:
    Intent intent = getIntent();
    if (intent != null && intent.getExtras() != null) {
      // Set when the sync-paused popup restarts the sign-in flow; user data is fetched again and
      // the passwords tab is shown.
      boolean waitForUserDataResponse = intent.getExtras().getBoolean(LocalModeSignInEventHandler.WAITFORUSERDATARESPONSE, false);
      if (waitForUserDataResponse) {
        Log.info("onCreate(WAITFORUSERDATARESPONSE) -> refreshUserData() -> openRepositories()");
        refreshUserData();
        switchFragment(TAB_PASSWORDS);
      }

      // A non-empty value is the cloud account name shown in the master-pin notice.
      String mpChangedMessage = intent.getExtras().getString(LocalModeSignInEventHandler.POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT, "");
      if (!TextUtils.isEmpty(mpChangedMessage)) {
        showMasterPinChangedNoticePopup(mpChangedMessage);
      }

      // Open Setting page
      String idOfItemClicked = intent.getExtras().getString("id");
      // Notifications can ask for the settings page through the "id" extra; selecting tab 3 runs
      // switchFragment for the settings tab.
      if (TextUtils.equals(idOfItemClicked, "app_settings")) {
        switchTab(3);
      }

    }

    // Check whether to send AppsFlyer install event
    if (!AccountStatusHelper.isSendAppsflyerInstallEvent(this)) {
      sendAppsflyerInstallEvent();
    }

    // Check importing data status
    boolean isLocalMode = AccountStatusHelper.isLocalMode(this);
    boolean isImportingData = AccountStatusHelper.isImportingData(this);
    boolean hasCloudMP = !TextUtils.isEmpty(AccountStatusHelper.getCloudMPStr(this));

    Log.debug("showSyncPausedPopup? local-mode: " + isLocalMode + ", importing-data: " + isImportingData + ". Has cloud-MP? " + hasCloudMP);
    if (isLocalMode) {
      if (isImportingData) {
        Log.info("Local mode sign-in: Importing data to cloud");
        showSyncPausedPopup();
      } else if (hasCloudMP) {
        Log.warn("Local mode sign-in: Currently 'stay in Local mode' but has Cloud master pin ==> It means merging data hasn't been finished yet.");
        String cloudAccount = AccountStatusHelper.getCloudAccount(this);
        Log.info("Local mode sign-in: Signed in account: " + cloudAccount);

        Log.info("Local mode sign-in: switchToCloudMode() not finished yet, but data uploading has been done. So call to staticSwitchToCloudMode().");
        LocalModeSignInEventHandler.staticSwitchToCloudMode(this);

        Log.info("Local mode sign-in: Async refreshUserData()");
        refreshUserData();

        Log.info("Local mode sign-in: showMasterPinChangedNoticePopup");
        showMasterPinChangedNoticePopup(cloudAccount);

      } else if(EnvProperty.SHOW_PURCHASE_PAGE_BY_DYNAMIC_LINK) {
        EnvProperty.SHOW_PURCHASE_PAGE_BY_DYNAMIC_LINK = false;
        CommonUtils.startPurchasePage(this);
      }
    }

    Log.debug("onCreate() -> openRepositories()");
    // Repositories are opened on every create, whichever branch above ran.
    DWMHelper.getInstance().openRepositories(this);

    // Register the endpoint ARN for this device
    DWMUtils.getInstance(this).registerEndpointArn();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Only the key-up of BACK is examined, so the key-down still goes to the default handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      Log.debug("KEYCODE_BACK: " + event.getAction());
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        Log.debug("[HW-BACK] KeyEvent.KEYCODE_BACK");
        try {
          Fragment activitySecureNoteFragment = CustomFragmentManager.getInstance().getCurrentFragment();
          // While the secure-note editor is on top, BACK posts NCEvent 8199 and consumes the
          // event, so onBackPressed does not pop the editor itself. An exception here also
          // consumes the key.
          if (activitySecureNoteFragment != null && activitySecureNoteFragment instanceof SecureNoteEditFragment) {
            Log.debug("*** [HW-BACK] KeyEvent.KEYCODE_BACK on SecureNoteEditFragment");
            EventBus.getDefault().post(new NCEvent(8199, null));
            return  true;
          }
        } catch (Exception e){
          e.printStackTrace();
          return true;
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  private void checkMasterPasswordChange() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        HttpGetJSONMethodClient client = new HttpGetJSONMethodClient();
        client.useSessionCookie(true);

        try {
          String resultJSONString = client.requestUrl(EnvProperty.url("https://pwm.vendor.example/api/masterpassword/checkmasterpin_result/1"));

          Log.debug("DP_3_5_CHANGE_MP_CHECK = " + resultJSONString);

          resultJSONString.equals("0");
        } catch (Exception e){
          e.printStackTrace();
        }
      }
    }).start();
  }

  // A stored package name means the app was started from a passcard shortcut; passwords are
  // force-loaded on the handler's background thread and then passed to the shortcut launcher. Runs
  // on create and on every restart.
  private void checkIfLaunchShortcut() {
    String packageName = AccountStatusHelper.getPassCardShortcutInfo(this);

    if(!TextUtils.isEmpty(packageName)) {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          List<UserDataResponse.DataBean.PasscardBean> Passcards = PasswordHelper  .getInstance(IDSafeMainConsoleWebView.this)
                                                         .forceLoadCurrentPasswords();

          ShortcutHelper.getInstance().launchShortcut(IDSafeMainConsoleWebView.this, Passcards);
        }
      });
    }
  }

  // Tabs are added in the fixed order passwords, notes, tools, settings, which onTabSelected and
  // getTabIcon rely on. The listener is added last, so TabLayout's automatic selection of the
  // first added tab does not trigger onTabSelected and a second push of the password list.
  private void initTab() {
    mCustomFragmentManager = CustomFragmentManager.createInstance(getSupportFragmentManager());

    mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.tab_Password)).setIcon(R.drawable.ic_tab_password_selected).setContentDescription("btn_tab_passwords"));
    mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.tab_secure_notes)).setIcon(R.drawable.ic_tab_secure_note_default).setContentDescription("btn_tab_notes"));

    // The tools tab gets the highlighted icon only while the monitor feature is shown and the
    // identity-security promotion has not been marked as done.
    boolean showDWM = (DWMUtils.getInstance(this).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW);
    if (showDWM) {
      if (AccountStatusHelper.getIDSPromoted(this)) {
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.tab_tools)).setIcon(R.drawable.ic_tab_tools_default).setContentDescription("btn_tab_tools"));
      } else {
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.tab_tools)).setIcon(R.drawable.ic_tab_tools_default_highlight).setContentDescription("btn_tab_tools"));
      }
    } else {
      mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.tab_tools)).setIcon(R.drawable.ic_tab_tools_default).setContentDescription("btn_tab_tools"));
    }

    mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.tab_settings)).setIcon(R.drawable.ic_tab_settings_default).setContentDescription("btn_tab_settings"));
    mTabLayout.addOnTabSelectedListener(this);
  }

  // The app-assistant launch notification is opened only when all five conditions hold:
  // accessibility allowed, overlay drawing allowed, extension setting on, user logged in, and
  // extension notification setting on.
  private void initAppAssistant() {
    if (AppExtensionUtils.isAllowAccessibility(this) &&
        AppExtensionUtils.isAllowDrawOverlays(this) &&
        AppExtensionHelper.getExtensionSetting(this) &&
        AccountStatusHelper.isCurrentLoggedIn(this) &&
        AppExtensionHelper.getExtensionNotificationSetting(this)) {
      AppExtensionUtils.openLaunchNotification(this);
    }
  }

  // The error fragment is created anew each time; the others are created only when still null, so
  // later calls reuse the same instances. showPasswordList puts the list on the passwords stack as
  // the first screen.
  private void initFragments() {
    mErrorFragment = new NetworkErrorFragment();

    if (mPasswordListFragment == null) {
      mPasswordListFragment = new PasswordListFragment();
    }

    showPasswordList();

    if (mPasswordDetailsFragment == null) {
      mPasswordDetailsFragment = new PasswordDetailsTypeFragment();
    }

    if (mVaultsFragment == null) {
      mVaultsFragment = new VaultsFragment();
    }

    if (mPasswordDoctorFragment == null) {
      mPasswordDoctorFragment = new PasswordDoctorFragment();
    }

    if (mAppAssistantFragment == null) {
      mAppAssistantFragment = new AppAssistantFragment();
    }
  }

  private void initParameters() {
    // Registration must happen before any event is posted to this activity; onDestroy unregisters
    // it.
    EventBus.getDefault().register(this);
    IABPurchasingEventController.getInstance(this).registerEventBus();
    mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

    new Handler().postDelayed(mRunnable, 2000);

    IntentFilter filter = new IntentFilter("com.pelsavio.intent.action.networkstate");

    // A missing "connectivity" extra counts as connected. Each broadcast is forwarded as
    // BooleanEvent 5030 with the same value, after a toast when offline.
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        boolean connected = intent.getBooleanExtra("connectivity", true);

        if (!connected) {
          Toast.makeText(IDSafeMainConsoleWebView.this, R.string.error_no_internet, Toast.LENGTH_LONG).show();
        }

        EventBus.getDefault().post(new BooleanEvent(5030, connected));
      }
    };

    registerReceiver(this.mReceiver, filter);

    // The thread is started before getLooper is called, because HandlerThread.getLooper returns
    // null for a thread that has not been started.
    mThread = new HandlerThread("Detail-PassCard-Thread");
    mThread.start();

    mHandler = new UIHandler(this, mThread.getLooper(), this);
    mHandler.sendMessageDelayed(mHandler.obtainMessage(UIHandler.MESSAGE_INITIALIZE), 100);

    mIsFirstCreate = true;
  }

  // Builds the sidebar item list, finds the tab layout and main view, and on a recreate with
  // tab_position -1 pushes a new SettingsFragment.
  private void initUI() {
    loadingProgressLayout = (RelativeLayout) findViewById(R.id.loading_layout);

    // Any progress dialog from an earlier state is dismissed and the touch-blocking window flag
    // cleared.
    hideProgressLayout();

    // [UI] tool navigation

    mNavItems.add(new NavItem(getString(R.string.sidebar_Passwords), R.drawable.ic_sidebar_password, TAG_PWD));
    mNavItems.add(new NavItem(getString(R.string.sidebar_FormFilling), R.drawable.ic_sidebar_form_filling, TAG_FORMFILLING));
    mNavItems.add(new NavItem(getString(R.string.sidebar_SecuteNotes), R.drawable.ic_sidebar_security_note, TAG_SECURENOTE));

    mNavItems.add(new NavItem("line", R.drawable.ic_sidebar_password_generator, ""));

    mNavItems.add(new NavItem(getString(R.string.sidebar_PasswordsGenerator), R.drawable.ic_sidebar_password_generator, TAG_PWDGENERATOR));

    int appAssistantIcon = R.drawable.ic_sidebar_app_extension_notification;
    if (AppExtensionHelper.getStartSetupAppExtension(this)) {
      appAssistantIcon = R.drawable.ic_sidebar_app_extension;
    }
    mAppAssistantItem = new NavItem(getString(R.string.sidebar_AppAssistant), appAssistantIcon, TAG_APPASSISTANT);
    mNavItems.add(mAppAssistantItem);

    mNavItems.add(new NavItem(getString(R.string.sidebar_PasswordDoctor), R.drawable.ic_sidebar_doctor, TAG_PWDDOCTOR));

    // The "Get for PC or Mac" entry only appears for cloud accounts, and the tutorial entry with
    // its separator only for the Japanese locale.
    if (!AccountStatusHelper.isLocalMode(IDSafeMainConsoleWebView.this)) {
      mNavItems.add(new NavItem(getString(R.string.sidebar_GetforPCorMac), R.drawable.ic_sidebar_getpcmac, TAG_GETFORPC));
    }

    if (CommonUtils.isJPLocale(getApplicationContext())) {
      mNavItems.add(new NavItem("line_2", R.drawable.ic_sidebar_password_generator, ""));
      mNavItems.add(new NavItem(getString(R.string.sidebar_tutorial), R.drawable.ic_sidebar_view_tutorial_normal, "TAG_PWMTUTORIAL"));
    }

    mTabLayout = (TabLayout) findViewById(R.id.main_tablayout);
    mainView = (RelativeLayout) findViewById(R.id.main_view);

    sSettingFragment = new SettingsFragment();

    Log.error("tab_position = " + tab_position);
    // initTab has not run yet at this point, so the fragment manager is created here if needed;
    // initTab then calls createInstance again.
    if (tab_position == -1) {
      if (mCustomFragmentManager == null) {
        mCustomFragmentManager = CustomFragmentManager.createInstance(getSupportFragmentManager());
      }

      sSettingFragment = new SettingsFragment();

      mCustomFragmentManager.beginTransaction().replace(R.id.main_view, sSettingFragment)
                            .addToBackStack(TAB_SETTINGS, sSettingFragment).commitAllowingStateLoss();
    }
  }

  // True when the support back stack has any entry or a settings page sits on the framework back
  // stack.
  public boolean backStackHasSomethingOtherThanPasscardList() {
    return ( getSupportFragmentManager().getBackStackEntryCount() > 0 ||
             isTopSettingFragment() );
  }

  // True only when the framework fragment manager has back-stack entries and the current static
  // SettingsFragment is added.
  private boolean isTopSettingFragment() {
    int backStackCount = getFragmentManager().getBackStackEntryCount();
    Log.debug("FragmentManager BackStackEntryCount:" + backStackCount);

    if(  backStackCount > 0
        && sSettingFragment != null
        && sSettingFragment.isAdded()
    ) {
      Log.debug("TopSettingFragment");
      return true;
    }

    return false;
  }

  // Tutorials may only appear when nothing but the password list is on screen and the app was not
  // started from a shortcut.
  public boolean isGoodTimingToShowTutorial() {
    boolean isGoodTiming = !backStackHasSomethingOtherThanPasscardList();
    if (isGoodTiming) {
      boolean isRunningByShortcut = AccountStatusHelper.isRunningByShortcut(this);
      Log.debug(">>==>>==>> isRunningByShortcut? " + isRunningByShortcut);
      isGoodTiming = !isRunningByShortcut;
    }

    Log.debug("[Tutorial] Is a Good Timing To Show Tutorial? => " + isGoodTiming);

    return isGoodTiming;
  }

  /**
   * Opens the password manager tutorial in the in-app browser: the web tutorial when fromWeb (the
   * empty passcard list's link), else the one of the tools menu.
   */
  public void openTutorial(boolean fromWeb) {
    GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidSideBar", fromWeb ? "action_viewTutorial_web" : "action_viewTutorial", "", 0L);
    String url = getString(fromWeb ? R.string.view_tutorial_web_link : R.string.view_tutorial_sidebar_link);
    CommonUtils.startGeneralBrowser(this, url, fromWeb ? "AndroidScreen_OpenBrowser_TutorialFromEmptyList" : "AndroidScreen_OpenBrowser_TutorialFromSideBar", true);
    overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 1049 is only logged; no purchase result is processed here.
    if (requestCode == 1049) {
      Log.error("[IAB] Request is not allowed: IABHandler.REQUEST_PURCHASE_CODE");
    }
  }

  @Override
  public void onBackPressed() {
    // popStack returning -1 means the current tab has nothing left to pop; then a non-password tab
    // switches to the first tab, and the password tab finishes the activity.
    if (mCustomFragmentManager.popStack(R.id.main_view) == -1) {
      // Reference comparison works here because mCurrentTab only ever holds these constants or the
      // identical interned literal it starts with.
      if( mCurrentTab != IDSafeMainConsoleWebView.TAB_PASSWORDS ) {
        mTabLayout.getTabAt(0).select();
      }
      else {
        finish();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Landscape turns the fragments' backgrounds off and portrait on; any other orientation value
    // leaves them unchanged. The fragments are created in initFragments before this can run.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mPasswordListFragment.setBackground(false);
      mVaultsFragment.setBackground(false);
      mPasswordDoctorFragment.setBackground(false);
      mAppAssistantFragment.setBackground(false);
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      mPasswordListFragment.setBackground(true);
      mVaultsFragment.setBackground(true);
      mPasswordDoctorFragment.setBackground(true);
      mAppAssistantFragment.setBackground(true);
    }
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_SEND_LOG_FINISH:
        String title = getString(R.string.send_log_finish_dialog_title);
        String mainMsg = getString(R.string.send_log_finish_dialog_msg);
        String subMsg = getString(R.string.send_log_finish_dialog_msg2);
        // The text is the main message, the log id, a blank line and the second message; with log
        // id "abc.zip" it reads main + "abc.zip" + "\n\n" + sub.
        String dialogMsg = mainMsg + mLogId + "\n\n" + subMsg;
        String ok = getString(android.R.string.ok);
        dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(dialogMsg)
            .setPositiveButton(ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            }).create();
        break;
      default:
        dialog = null;
    }

    return dialog;
  }

  // Tears down in order: update-service binding, extension binding, handler messages and looper,
  // network clients, receiver, EventBus, progress UI, managed fragments, then the static instance.
  @Override
  protected void onDestroy() {
    Log.debug("[onDestroy]");


    // The update service is unbound only when the stored flag says it is bound and a binder was
    // actually received.
    if (AccountStatusHelper.getBoundService(IDSafeMainConsoleWebView.this)) {
      if (mServiceConnection != null) {
        if (sBinder != null) {
          Log.debug("unbind");
          unbindService(mServiceConnection);
        }
      }
    }

    unbindExtensionService();

    if (mHandler != null) {
      // Pending messages are removed before the looper quits, so a queued log upload or sync does
      // not run after the activity is gone.
      mHandler.removeCallbacksAndMessages(null);
      mHandler.getLooper().quit();
    }

    TowerClient.getInstance().stopAll();

    unregisterReceiver(mReceiver);
    EventBus.getDefault().unregister(this);
    hideProgressLayout();

    mCustomFragmentManager.removeAll();

    mInstance = null;

    super.onDestroy();
  }

  // Delivered on a background thread, which is why 5015 hops to the UI thread before creating the
  // progress dialog.
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onBooleanEvent(BooleanEvent event) {
    switch(event.getType()) {
      case 5001: // permission after validated
        Log.debug("TYPE_PERMISSION_AFTER_VALIDATED: " + event.getTypeValue(event.getType()));

        mIsAfterValidated = event.getTypeValue(event.getType());

        break;

      case 5002: // auto update enabled
        boolean enabled = event.getTypeValue(event.getType());

        Log.debug("TYPE_AU_ENABLED: " + enabled);

        // 5002 binds the update service when enabled and not yet bound, and unbinds it when
        // disabled and bound, using the stored bound flag.
        if (!enabled) {
          if (mServiceConnection != null) {
            boolean isBoundService = AccountStatusHelper.getBoundService(IDSafeMainConsoleWebView.this);

            Log.debug("TYPE_AU_ENABLED - unbindService: " + isBoundService);

            if (isBoundService) {
              unbindService(mServiceConnection);
            }
          }
        } else {
          boolean isBoundService = AccountStatusHelper.getBoundService(IDSafeMainConsoleWebView.this);

          Log.debug("TYPE_AU_ENABLED - bindService: " + isBoundService);

          if (!isBoundService) {
            bindService(new Intent(IDSafeMainConsoleWebView.this, UpdateProductService.class), mServiceConnection, BIND_AUTO_CREATE);
          }
        }

        break;

      case 5015: // show progress
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progress = ProgressDialog.show(IDSafeMainConsoleWebView.this, "", getString(R.string.login_loading_message), true);
          }
        });

        break;

      case 5022: // sign out failed
        Log.info("User sign out fail");
        mIsSignOutFlow  = false;
        break;
    }
  }

  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final BooleanEvent event) {
    switch(event.getType()) {
      case 5004: // reset error handler
          boolean show = event.getTypeValue(event.getType());

          if (!show) {
            Log.debug("dismiss error");

            dismissErrorFragment();
          }
        break;
      case 5007: // shortcut purchase info
        Log.debug("TYPE_SHOW_SHORTCUT_PURCHASE_INFO");

        showPasswordList();
        break;

      case 5009: // show vault chooser
        Log.debug("TYPE_ACTION_OPEN_CHOOSER");

        openVaultChooserView(true);
        break;

      case 5010: // dismiss vault chooser
        Log.debug("TYPE_ACTION_CLOSE_CHOOSER");

        openVaultChooserView(false);
        break;

      case 5011: // show vaults
        Log.debug("TYPE_ACTION_SHOW_VAULTS");

        showSecureNote();

        break;

      case 5016: // show app assistant
        if (AccountStatusHelper.isTrialExpired(this)) {
          break;
        }
        Log.debug("TYPE_ACTION_SHOW_CHROME_APP_ASSISTANT");
        showAppAssistantFragment();
        break;

      case 5017: // update app assistant icon
        // The icon is only upgraded while it is not already the set-up icon and app-extension
        // setup has started; the loop finds the item tagged TAG_APPASSISTANT.
        if ((mAppAssistantItem != null) && (mAppAssistantItem.mIcon != R.drawable.ic_sidebar_app_extension)) {
          for (NavItem item : mNavItems) {
            if (TextUtils.equals(item.mTag, TAG_APPASSISTANT) && AppExtensionHelper.getStartSetupAppExtension(this)) {
              item.mIcon = R.drawable.ic_sidebar_app_extension;
              mAppAssistantItem = item;
            }
          }
        }
        break;

      case 5018: // on-demand service
        bindExtensionService();
        break;

      case 5019: // show passcard chooser
        Log.debug("TYPE_ACTION_OPEN_CHOOSER");

        openPasscardChooserView(true);
        break;

      case 5020: // touch event
        enableTabLayout(true);
        break;

      case 5023: // feature tips autofill
        UBMTracker.getInstance(getApplicationContext()).recordActionEvent("ClickFeatureTipsAutofill",
            UBMProperty.actionSource.APP, null);

        if (AccountStatusHelper.isTrialExpired(this)) {
          break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          showAutofillSettingsFragment();
        } else {
          showAppAssistantFragment();
        }

        break;

      case 5024: // What's New popup
        UBMTracker.getInstance(getApplicationContext()).recordActionEvent("ClickWhatsNewPopUpAutofill",
            UBMProperty.actionSource.APP, null);
        if (AccountStatusHelper.isTrialExpired(this)) {
          break;
        }
        CommonUtils.showMyAccount2faSetupPage(this, "WhatsNew");
        break;

      case 5025: // local mode sign-in learn more
        showLocalModeSigninTipLearnMore();
        break;

      case 5027: // show more tools
        // With the monitor feature shown, the tools request opens identity security with type 0
        // instead of the more-tools list.
        if (DWMHelper.showMonitorFeature) {
          showIdSecurityFragment(0);
        } else {
          showMoreTools();
        }
        break;

      case 5032: // feature tips 2FA setup
        if (!AccountStatusHelper.isLocalMode(this)) {
          CommonUtils.showMyAccount2faSetupPage(this, "FeatureTips");
        }
        break;
    }
  }

  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DWMEvent event) {
    // Only event 8002 is handled; code 94000004 is logged as a retryable timeout, and any other
    // code opens a general error dialog showing the code.
    if (event.getType() == 8002) {
      String error = event.mValue;
      Log.debug("Monitor API error (DWMEvent.TYPE_MONITORLIST_TASK_ERROR), error code: " + error);
      if (error.equals("94000004")) {
        Log.warn("Error: 94000004 means 'Connection to external service timeout (need to retry).'");
      } else {
        CommonViews.createGeneralErrorDialog(this, event.mValue, null).show();
      }
    }
  }

  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNCEvent(NCEvent event) {
    if (event.code() == 8201) {
      on2faLearnMore();
    }
  }

  @SuppressLint("RestrictedApi")
  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPassCardEvent(PassCardEvent event) {
    if (event != null) {
      switch (event.getType()) {
        // 3004 posts 3008 with true, which this same subscriber receives next and uses to enable
        // detail display for the following onResume.
        case 3004: // success response, none
          Log.debug("is_add_passcard TYPE_SUCCESS_RESPONSE_NONE");

          is_add_passcard = true;

          EventBus.getDefault().post(new PassCardEvent(3008, is_add_passcard));
          break;

        case 3008: // enable detail event
          Log.debug("TYPE_ENABLE_DETAIL_EVENT");

          // The payload of a 3008 event is expected to be a Boolean.
          mPassCardDetailEnabled = (Boolean) event.getTypeObject(event.getType());
          break;

        case 3013: // password generated
          Log.debug("TYPE_PASSWORD_GENERATE");

          copyToClipboard((String) event.getTypeObject(event.getType()), R.string.copy_success);

          break;

        case 3014: // back pressed
          Log.debug("TYPE_BACK_PRESSED");

          onBackPressed();

          break;
      }
    }
  }

  @SuppressLint("RestrictedApi")
  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPurchaseEvent(PurchaseEvent event) {
    Log.info("[IAB] onPurchaseEvent:" + event);
    // The already-purchased dialog only appears while in the foreground, when it has not been
    // confirmed before and the account is not a full version; the flag is saved only when the user
    // taps the button.
    if(event.getType() == 6005 && !isBackground) {
      final PurchaseItemHelper piHelper = PurchaseItemHelper.getInstance(getApplicationContext());
      boolean isShownOfAlreadyPurchasedDialog = piHelper.isShownOfAlreadyPurchasedDialog();
      if(!isShownOfAlreadyPurchasedDialog && !AccountStatusHelper.isFullVersion(this)) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            piHelper.createDialogOfPwMAlreadyPurchased(IDSafeMainConsoleWebView.this,
                                                       false,
                                                       new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                           piHelper.setShownOfAlreadyPurchasedDialog(true);
                                                         }
                                                       },
                                                       null).show();
          }
        });
      }
    }
  }

  @SuppressLint("RestrictedApi")
  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPwMJobsEvent(PwMJobsEvent event) {
    Log.info("onPwMJobsEvent:" + event.what);

    // Only handle the sync (8000) and 8002 purposes
    if (event.purpose != 8000 && event.purpose != 8002) {
      return;
    }

    switch (event.what) {
      case 5500: // sync data succeeded
        Log.info("SYNC_DATA_SUCC:" + event.errorCode + " " + event.description);

        sync_now = false;

        // A user sync also toasts and hides the progress; if dismissErrorFragment started it,
        // tab_position becomes -1 so a recreate reopens settings.
        if (event.purpose == 8000) {
          Toast.makeText(this, R.string.sync_success, Toast.LENGTH_LONG).show();

          refreshSetting();
          hideProgressLayout();

          if (!mIsShowSettings) {
            tab_position = -1;

            mIsShowSettings = true;
          }
        }

        // Setting the flag before refreshSetting makes it select the settings tab when the
        // activity is in the foreground.
        refresh_settings = true;

        refreshSetting();

        break;
      case 5501: // sync data failed
          sync_now = false;

          Log.error("SYNC_DATA_FAIL:" + event.errorCode + " " + event.description);

          // Three error codes leave this screen: 49010002 opens master-password validation and
          // finishes, 94010002 opens the splash page and finishes, 94050003 restarts at the splash
          // page with a cleared stack. Any other code shows a toast and cleans up by purpose.
          if (event.errorCode == 49010002) {
            if (event.purpose == 8000) {
              refreshSetting();
            }

            Intent intent = new Intent();
            intent.setClass(IDSafeMainConsoleWebView.this, ValidateMasterPassword.class);

            startActivity(intent);

            finish();
          } else if (event.errorCode == 94010002) {
            Intent intent = new Intent();
            intent.setClass(IDSafeMainConsoleWebView.this, SplashPageActivity.class);

            startActivity(intent);

            finish();
          } else if (event.errorCode == 94050003) {
            CommonUtils.startActivityAndClearStack( this
                                                  , SplashPageActivity.class
                                                  );
          } else {
             Toast.makeText(IDSafeMainConsoleWebView.this, R.string.sync_fail, Toast.LENGTH_LONG).show();

            if (event.purpose == 8000) {
              hideProgressLayout();
            } else if (event.purpose == 8002) {
              PasswordHelper.getInstance(this).doSyncPasswordsWithFail();
            }
          }

        break;

      case 5502: // license updated
        Log.error("UPDATE_LICENSE_SUCC: " + event.errorCode + " " + event.description);

        // The stored JWT token is cleared before the repositories are reopened, and the settings
        // are refreshed.
        DWMHelper.getInstance().setJWTToken(this, "");
        DWMHelper.getInstance().openRepositories(this);

        refresh_settings = true;

        refreshSetting();

        break;
    }
  }

  @SuppressWarnings("deprecation")
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserDataEvent(RetrofitHttpEvent event) {
    Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

    switch (event.what) {
      // After a passcard's last-used update, the user data is reloaded asynchronously with the
      // current session.
      case 1470: // passcard last-used update succeeded
        Log.debug("TOWER_PASSCARD_UPDATE_LAST_USED_SUCC");

        refresh = true;

        new UserDataTask(this, false, EnvProperty.CI_SESSION).executeAsync();

        break;
    }
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    // Legacy dialogs are created once and reused, so the message is rebuilt on every show to pick
    // up the newest mLogId.
    if (id == DIALOG_SEND_LOG_FINISH) {
      String path = getString(R.string.send_log_finish_dialog_msg);
      String mainMsg = getString(R.string.send_log_finish_dialog_msg2);
      String dialogMsg = path + mLogId + "\n\n" + mainMsg;

      ((AlertDialog) dialog).setMessage(dialogMsg);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // This runs after onCreate, so it only overwrites the field; initUI already used the value
    // read from the same bundle in onCreate.
    tab_position = savedInstanceState.getInt("position", 0);
  }

  @Override
  public void onRestart() {
    super.onRestart();

    Log.debug("");

    recordSuitableScreenEvent();
    checkIfLaunchShortcut();
  }

  @Override
  protected void onResume() {
    // Each resume rechecks purchases and profile data, rebinds the extension service if needed,
    // and marks the activity foreground before refreshSetting so a pending settings switch can
    // happen.
    super.onResume();
    // Update purchased item helper
    PurchaseItemHelper.checkAvailablePurchasedItem(this);
    PasswordHelper.getInstance(getApplicationContext()).getProfileData(getApplicationContext());

    bindExtensionService();

    updateAU();

    EnvProperty.RECORD_LAST_ACTIVITY = "IDSafeMainConsoleWebView";

    isBackground = false;

    if (refresh_settings) {
      refreshSetting();
    }

    Log.debug("is_add_passcard: " + is_add_passcard + " " + mPassCardDetailEnabled);

    // A passcard added elsewhere is shown in detail once, on the first resume after 3004, when
    // details were enabled.
    if (is_add_passcard) {
      is_add_passcard = false;

      if (mPassCardDetailEnabled) {
        showDetailPassCard();
      }
    } else {
      Log.debug("refresh: " + refresh);
    }

    EventBus.getDefault().post(new SVEvent(8449, this));

    TutorialView.determineUsersExperience();

    // Check the notification action
    if (NotificationScheduleHelper.getNotificationNeedShowPurchasePage(this)) {
      NotificationScheduleHelper.setNotificationNeedShowPurchasePage(this, false);
      CommonUtils.startPurchasePage(this);
    }

    // The FCM action runs after the tutorial state has been determined, since it checks whether
    // tutorial views are showing.
    performFcmNotificationAction();
    hideProgressLayout();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    hideProgressLayout();

    // tab_position is -1 while the settings page was opened by openSettings, letting initUI
    // rebuild it after recreation.
    outState.putInt("position", tab_position);
    Log.error("set tab_position = " + tab_position);
  }

  @Override
  protected void onStop() {
    super.onStop();

    Log.debug("[onStop]");

    hideProgressLayout();

    // The in-app billing handler is disposed on every stop, and isBackground is set so background
    // events do not show dialogs.
    IABHandler.getInstance().dispose();

    isBackground = true;
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) { }

  // Hides the keyboard, disables the tab strip so rapid taps are ignored, switches the fragment
  // for the chosen position, updates all tab icons and re-enables the strip 500 ms later.
  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    Log.debug("onTabSelected :" + tab.getPosition());

    KeypadUtils.hideKeyboard(this, mainView);
    enableTabLayout(false);

    switch (tab.getPosition()) {
      case 0:
        mCurrentTab = TAB_PASSWORDS;
        switchFragment(TAB_PASSWORDS);
        break;
      case 1:
        mCurrentTab = TAB_VAULTS;
        switchFragment(TAB_VAULTS);
        break;
      case 2:
        mCurrentTab = TAB_TOOLS;
        switchFragment(TAB_TOOLS);
        break;
      case 3:
        mCurrentTab = TAB_SETTINGS;
        switchFragment(TAB_SETTINGS);
        break;
    }

    updateTabLayout(tab);

    // Re-enable the tab layout after 500ms
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        enableTabLayout(true);
      }
    }, 500);
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) { }

  // Every tab's icon is recomputed, so only the given tab gets its selected variant.
  @SuppressLint("RestrictedApi")
  private void updateTabLayout(TabLayout.Tab tab) {
      for (int i = 0; i < mTabLayout.getTabCount(); i++) {
        TabLayout.Tab tabToChange = mTabLayout.getTabAt(i);
        tabToChange.setIcon(getTabIcon(i, tabToChange.equals(tab)));
      }
  }

  // Returns the icon for a tab position; the tools tab uses the highlighted pair while the monitor
  // feature is shown and not yet promoted. Positions outside 0 to 3 return 0.
  @SuppressLint("RestrictedApi")
  private int getTabIcon(int index, boolean isSelected) {

    switch (index) {
    case 0:
        return isSelected ? R.drawable.ic_tab_password_selected : R.drawable.ic_tab_password_default;
    case 1:
        return isSelected ? R.drawable.ic_tab_secure_note_selected : R.drawable.ic_tab_secure_note_default;
    case 2:
        int toolsIcon = isSelected ? R.drawable.ic_tab_tools_selected : R.drawable.ic_tab_tools_default;
        // [DWM] Show new icon if SHOW IDSecurity Features
        boolean showDWM = (DWMUtils.getInstance(this).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW);
        if (showDWM && !AccountStatusHelper.getIDSPromoted(TrendApplication.getContext())) {
          toolsIcon = isSelected ? R.drawable.ic_tab_tools_selected_highlight : R.drawable.ic_tab_tools_default_highlight;
        }
      return toolsIcon;
    case 3:
        return isSelected ? R.drawable.ic_tab_settings_selected : R.drawable.ic_tab_settings_default;

    default:
      return 0;
    }
  }

  private void checkPermission() {
    boolean isTMCOM = false;
    boolean isCESSSP = false;

    Log.debug("TMCOM: " + isTMCOM);
    Log.debug("CESSP: " + isCESSSP);
    Log.debug("after validated: " + mIsAfterValidated);
  }

  // Called from every onResume; it only clears the flag set in initParameters.
  private void updateAU() {
    mIsFirstCreate = false;
  }

  // Sends the install events at most once: the sent flag is stored before sending, but only when a
  // media source exists, so an empty source leaves the flag unset and the check repeats on the
  // next create. Local mode logs af_start_trial, cloud mode af_login.
  private void sendAppsflyerInstallEvent() {
    String mediaSource = AccountStatusHelper.getAppsflyerMediaSource(this);
    Log.debug("AppsFlyer media source: " + mediaSource);

    if (!TextUtils.isEmpty(mediaSource)) {
      AccountStatusHelper.setSendAppsflyerInstallEvent(this, true);

      Map<String, String> eventValues = new HashMap<>();
      eventValues.put("action_result", mediaSource);
      UBMTracker.getInstance(this).recordCustomActionEvent("UpdateChannelInfo", UBMProperty.actionSource.APP, eventValues);

      if (AccountStatusHelper.isLocalMode(this)) {
        AppsFlyerLib.getInstance().logEvent(this, "af_start_trial", new HashMap<String, Object>());
        Log.debug("[AppsFlyerLib] Sent the event: af_start_trial");
      } else {
        AppsFlyerLib.getInstance().logEvent(this, "af_login", new HashMap<String, Object>());
        Log.debug("[AppsFlyerLib] Sent the event: af_login");
      }
    }
  }

  // Can run on the network callback's thread, so the toast is posted to the UI thread; the
  // temporary files are deleted and send_log reset so the user can retry.
  private void dismissSendLogProgress() {
    hideProgressLayout();

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(IDSafeMainConsoleWebView.this, R.string.send_log_failed, Toast.LENGTH_LONG).show();
      }
    });

    clearSendLogFolder();

    send_log = false;
  }

  // Takes the file name from the portal response when the data is a LogReportResponseBean; any
  // other object leaves the previous mLogId in place.
  private void doSuccessSendLog(Object obj) {
    Log.debug("SEND_PORTAL_LOG_API");

    if (obj instanceof LogReportResponseBean) {
      String log_id = ((LogReportResponseBean) obj).getData().getFile_name();

      mLogId = log_id;
    }

    hideProgressLayout();

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String str = "";
        // Only the last segment is kept: "logs/2/abc.zip" becomes "abc.zip", and a value without
        // '/' stays unchanged.
        String[] token = mLogId.split("/");

        for (String t : token) {
          str = t;
        }

        mLogId = str;

        showDialog(DIALOG_SEND_LOG_FINISH);

        Toast.makeText(IDSafeMainConsoleWebView.this, R.string.send_log_success, Toast.LENGTH_LONG).show();

        refreshSetting();
      }
    });

    clearSendLogFolder();

    send_log = false;
  }

  // Deletes the zip and the files directly inside the temporary folder; the folder itself is kept
  // and recreated empty by the next upload.
  private void clearSendLogFolder() {
    File compressed_zip = new File(mLogPath);

    if (compressed_zip.exists()) {
      compressed_zip.delete();
    }

    File[] files = new File(mTempDir).listFiles();

    for (File file : files) {
      file.delete();
    }
  }

  // When a settings page is on top, the name of the top framework back-stack entry is recorded as
  // a page event, unless that name is empty.
  public void recordSuitableScreenEvent() {
    // Record the current settings screen to UBM
    if (isTopSettingFragment()) {
      int backStackCount = getFragmentManager().getBackStackEntryCount();
      Log.debug("BackStackCount:" + backStackCount);
      if (backStackCount > 0) {
        String Stackname = getFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
        if (!TextUtils.isEmpty(Stackname)) {
          UBMTracker.getInstance(IDSafeMainConsoleWebView.this).recordPageEvent(Stackname);
        }
      } else {
        Log.warn("Can't find SettingsFragment.");
      }
    }
  }

  // Returns true and goes back when something other than the password list is open: a vault
  // chooser or a form-filling profile view gets a single back press, anything else gets a back
  // press and then the password list.
  private boolean dismissSideBarFragment() {
    int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
    Log.debug("BackStackEntryCount: " + backStackCount);

    if (backStackHasSomethingOtherThanPasscardList()) {
      Log.debug("true: " + mPasswordListFragment.isAdded());

      if (mVaultsFragment != null && mVaultsFragment.isChooserViewAdded() ||
          (mVaultChooserFragment != null && mVaultChooserFragment.isAdded())) {
        onBackPressed();

        return true;
      } else {
        if (mFormFillingFragment != null && mFormFillingFragment.isProfileViewAdded()) {
          onBackPressed();

          return true;
        }
      }

      onBackPressed();

      showPasswordList();

      return true;
    } else {
      Log.debug("false");
    }

    return false;
  }

  // Acts only when the error fragment is visible and the network is back: it presses back once per
  // support back-stack entry on the UI thread, starts a user sync on the handler thread, and marks
  // the settings tab to be restored afterwards.
  private boolean dismissErrorFragment() {
    if (mErrorFragment != null && mErrorFragment.isVisible()) {
      if (DeviceUtils.isNetworkConnected(this)) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

            Log.debug("getBackStackEntryCount before: " + backStackCount);

            // The count is read once before the loop, so with three entries onBackPressed runs
            // exactly three times.
            for (int index = 0; index < backStackCount; index++) {
              onBackPressed();
            }
          }
        });

        mHandler.sendMessage(mHandler.obtainMessage(UIHandler.MESSAGE_SYNC_NOW));

        mIsShowSettings = false;

        return true;
      }
    }

    return false;
  }

  // Only pushes settings when the current settings fragment is not visible; each push uses a new
  // instance and sets tab_position to -1 for save and restore.
  private void openSettings() {
    if (sSettingFragment != null) {
      Log.debug("sSettingFragment.isAdded:" + sSettingFragment.isAdded());
      Log.debug("sSettingFragment.isVisible:" + sSettingFragment.isVisible());
      if (!sSettingFragment.isVisible()) {
         sSettingFragment = new SettingsFragment();

        mCustomFragmentManager.beginTransaction().replace(R.id.main_view, sSettingFragment)
                              .addToBackStack(TAB_SETTINGS, sSettingFragment)
                              .setTransition(0)
                              .setCustomAnimations(0, 0)
                              .commitAllowingStateLoss();

        tab_position = -1;
      }
    }
  }

  // Starts the passcard chooser as its own activity with the slide-up animation.
  private void openPasscardChooserView(boolean isOpen) {
    Intent intent = new Intent();
    intent.setClass(this, PasscardChooserActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
  }

  // Only an open request starts the vault chooser activity; a close request (event 5010) does
  // nothing here.
  private void openVaultChooserView(boolean isOpen) {
    if (isOpen) {
      Intent intent = new Intent();
      intent.setClass(this, SecureNoteContainerActivity.class);
      intent.putExtra("vault_chooser", true);
      startActivity(intent);
      overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
    }
  }

  // Null and not-added both count as not visible.
  public boolean isPasswordListFragmentVisible() {
    if (mPasswordListFragment == null) return false;
    if (!mPasswordListFragment.isAdded()) return false;
    return mPasswordListFragment.isVisible();
  }

  // Called on every onResume and on event 5018; binds only while no remote interface is held, so
  // repeated calls do not create extra bindings.
  public void bindExtensionService() {
    Log.debug("[bindExtensionService]");

    if (sExtensionService == null) {
      Log.debug("[bindExtensionService] bind");

      bindService(new Intent(this, AppExtensionSettingsService.class), sExtensionServiceConnection, BIND_AUTO_CREATE);
    }
  }

  // Unbinds only when the service reports it has been started, pairing with the static connection
  // used to bind.
  public void unbindExtensionService() {
    Log.debug("[unbindExtensionService]");

    if (AppExtensionUtils.isExtensionSettingServiceStarted()) {
      Log.debug("[unbindExtensionService] unbind");

      unbindService(sExtensionServiceConnection);
    }
  }

  // The clip's label is "text"; passing -1 as resId copies without a toast.
  private void copyToClipboard(String data, int resId) {
    if (mClipboardManager == null) {
      mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    ClipData clip = ClipData.newPlainText("text", data);

    mClipboardManager.setPrimaryClip(clip);

    if (resId != -1) {
      Toast.makeText(IDSafeMainConsoleWebView.this, getString(resId), Toast.LENGTH_LONG).show();
    }
  }

  private void on2faLearnMore() {
    String uri = getString(R.string.gr_link_2fa_learn_more);

    CommonUtils.openKB(this, uri, "tw_factor_learn_more");
  }

  private void showLocalModeSigninTipLearnMore() {
    // The link is the resource URL with the display locale appended, then "?view=WebView".
    String uri = getString(R.string.gr_local_signin_tips_learn_more) + CommonUtils.getDispLocale(TrendApplication.getContext());
    uri = uri + "?view=WebView";

    Log.debug("Forgot your Master Password:" + uri);

    CommonUtils.startGeneralBrowser(this, uri, "AndroidScreen_OpenBrowser_ForgetYourMasterPassword", false);
  }

  private void showLocalModeSigninRemberCloudMP() {
    String uri = getResources().getString(R.string.gr_link_localmode_signin_remember_cloud_mp) + CommonUtils.getDispLocale(IDSafeMainConsoleWebView.this);
    uri = uri + "?view=WebView";
    Log.debug("Forgot your Master Password:" + uri);

    CommonUtils.startGeneralBrowser(IDSafeMainConsoleWebView.this,
                                    uri,
                                    "LocalModeSigninRemberCloudMP",
                                    false);
  }

  // Pushes the more-tools list onto the tools stack only when it is not already added; isVisible
  // implies isAdded, so the added check decides.
  private void showMoreTools() {

    if( !(mMoreToolsFragment != null && mMoreToolsFragment.isVisible())
        && !(mMoreToolsFragment != null && mMoreToolsFragment.isAdded()) ) {

      if (mMoreToolsFragment == null) {
        mMoreToolsFragment = new MoreToolsFragment();
      }

      Log.debug("[MoreToolsFragment ] Added...");

      mCustomFragmentManager.beginTransaction().replace(R.id.main_view, mMoreToolsFragment)
              .addToBackStack(TAB_TOOLS, mMoreToolsFragment)
              .setTransition(0)
              .setCustomAnimations(0, 0)
              .commitAllowingStateLoss();
    }
  }

  // Pushes the list onto the passwords stack only when it is not already added, and attaches a new
  // presenter after each push.
  private void showPasswordList() {

    if( !(mPasswordListFragment != null && mPasswordListFragment.isVisible())
        && !(mPasswordListFragment != null && mPasswordListFragment.isAdded()) ) {

      if (mPasswordListFragment == null) {
        mPasswordListFragment = new PasswordListFragment();
      }

      Log.debug("[Passcard list] Added...");

      mCustomFragmentManager.beginTransaction().replace(R.id.main_view, mPasswordListFragment)
                                               .addToBackStack(TAB_PASSWORDS, mPasswordListFragment)
                                               .setTransition(0)
                                               .setCustomAnimations(0, 0)
                                               .commitAllowingStateLoss();

      new PasswordPresenter(PasswordRemoteSource.getInstance(this), mPasswordListFragment);
    }
  }

  // Unlike the list screens, this pushes the doctor onto the tools stack even if it is already
  // showing.
  private void showPasswordDoctor() {
    if (mPasswordDoctorFragment == null) {
      mPasswordDoctorFragment = new PasswordDoctorFragment();
    }

    mCustomFragmentManager.beginTransaction().replace(R.id.main_view, mPasswordDoctorFragment)
            .addToBackStack(TAB_TOOLS, mPasswordDoctorFragment)
            .commitAllowingStateLoss();
  }

  // Pushes form filling onto the tools stack every time it is called, reusing one fragment
  // instance.
  public void showFormFilling() {

    if (mFormFillingFragment == null) {
      mFormFillingFragment = new FormFillingFragment();
    }

    mCustomFragmentManager.beginTransaction().replace(R.id.main_view, mFormFillingFragment)
            .addToBackStack(TAB_TOOLS, mFormFillingFragment)
            .commitAllowingStateLoss();

  }

  // When the vault list is not added, anything other than the password list is dismissed first,
  // then the vault list is pushed onto the notes stack with a new presenter.
  public void showSecureNote() {

    if( !(mVaultsFragment != null && mVaultsFragment.isVisible())
        && !(mVaultsFragment != null && mVaultsFragment.isAdded()) ) {

      if (mVaultsFragment == null) {
        mVaultsFragment = new VaultsFragment();
      }

      Log.debug("[secure note list] Added...");

      dismissSideBarFragment();

      mCustomFragmentManager.beginTransaction().replace(R.id.main_view, mVaultsFragment)
              .addToBackStack(TAB_VAULTS, mVaultsFragment)
              .setTransition(0)
              .setCustomAnimations(0, 0)
              .commitAllowingStateLoss();

      new VaultPresenter(VaultRemoteSource.getInstance(this), mVaultsFragment);
    }
  }


  // Shows a non-cancelable notice for the given account; OK refreshes user data and closes the
  // popup one second later. Two seconds after showing, BooleanEvent 5026 announces the end of
  // local-mode sign-in, which is also stored as finished right away.
  private void showMasterPinChangedNoticePopup(String mpChangedMessage) {
    Log.info("MasterPinChangedNoticePopup: For the account " + mpChangedMessage);

    CharSequence messagePopup_bottom = createMPNoticeMessage(mpChangedMessage);

    String messagePopup_top = getResources().getString(R.string.local_mode_inputpin_ok_notice_title);
    String buttonPopup = getResources().getString(R.string.common_ok);

    masterPinChangedNoticePopup = new WhatsNewView.Builder(this)
            .setContentImage(R.drawable.img_remember_master_password)
            .setMessageTop(messagePopup_top)
            .setMessageTopTextSize(18)
            .setMessageTopTextColor(Color.argb(0xff, 0x22, 0x22, 0x22))
            .setMessageTopTextStyle(Typeface.BOLD)
            .setMessageTopGravity(Gravity.CENTER)
            .setMessageClickable(true)
            .setSpannableMessage(messagePopup_bottom)
            .setMessageTextSize(14)
            .setMessageTextColor(Color.argb(0xff, 0x55, 0x55, 0x55))
            .setMessageGravity(Gravity.LEFT)
            .setPositiveButton(buttonPopup, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Log.info("showMasterPinChangedNoticePopup() then refreshUserData() then openRepositories()");
                refreshUserData();
                // Dismiss the notice popup after syncing.
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    masterPinChangedNoticePopup.dismiss();
                  }
                }, 1000);
              }
            })
            .setVerticalButtonEnable(true)
            .build();

    masterPinChangedNoticePopup.setCanceledOnTouchOutside(false);
    masterPinChangedNoticePopup.setCancelable(false);

    masterPinChangedNoticePopup.show();

    // Notify that the local mode sign-in has finished
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new BooleanEvent(5026, true));
      }
    }, 2000);

    AccountStatusHelper.setLocalModeSignInFinished(this, "Finished");
  }

  // The notice text has "#Signed-in Account#" replaced by the account (empty when null or empty),
  // followed by a space and an underlined clickable phrase that opens the
  // remember-cloud-master-password page. For account "acct1" the result is the message naming
  // acct1, then " ", then the link.
  private CharSequence createMPNoticeMessage(String accountName) {
    String account = TextUtils.isEmpty(accountName) ? "" : accountName;
    String forgetYourMasterpassword  =getResources().getString(R.string.local_mode_sign_page_subtitle);
    String message = getResources().getString(R.string.local_mode_inputpin_ok_notice_message).replace("#Signed-in Account#", account);

    // Clickable link for the forgotten Master password:
    SpannableString spannableMessage = new SpannableString(message);
    SpannableString remberCloudMP = new SpannableString(forgetYourMasterpassword);
    remberCloudMP.setSpan(new ClickableSpan()  {
                          @Override
                          public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(true);      // Underline the click words.
                          }

                          @Override
                          public void onClick(View v) {
                            showLocalModeSigninRemberCloudMP();
                          }
                        },
        0,
        forgetYourMasterpassword.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    CharSequence spannableResult = TextUtils.concat(TextUtils.concat(spannableMessage, " "), remberCloudMP);
    return spannableResult;
  }

  // A non-cancelable notice whose Continue button restarts local-mode sign-in in a new, cleared
  // task with WAITFORUSERDATARESPONSE, so the restarted console refreshes user data.
  private void showSyncPausedPopup() {
    Log.info("showSyncPausedPopup: Enter");

    String messagePopup_top = getResources().getString(R.string.local_mode_signin_sync_paused_notice_title);
    String message = getResources().getString(R.string.local_mode_signin_sync_paused_notice_message);
    String buttonPopup = getResources().getString(R.string.common_continue);

    AlertDialog syncPausedPopup = new WhatsNewView.Builder(this)
            .setMessageTop(messagePopup_top)
            .setMessageTopTextSize(18)
            .setMessageTopTextColor(Color.argb(0xff, 0x22, 0x22, 0x22))
            .setMessageTopTextStyle(Typeface.BOLD)
            .setMessageTopGravity(Gravity.CENTER)
            .setMessageClickable(true)
            .setSpannableMessage(message)
            .setMessageTextSize(14)
            .setMessageTextColor(Color.argb(0xff, 0x55, 0x55, 0x55))
            .setMessageGravity(Gravity.LEFT)
            .setPositiveButton(buttonPopup, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent signInIntent = new Intent();
                signInIntent.setClass(IDSafeMainConsoleWebView.this, LocalModeSignInEntryActivity.class);
                signInIntent.putExtra(LocalModeSignInEventHandler.WAITFORUSERDATARESPONSE, true);
                signInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(signInIntent);
              }
            })
            .setVerticalButtonEnable(true)
            .build();

    syncPausedPopup.setCanceledOnTouchOutside(false);
    syncPausedPopup.setCancelable(false);

    syncPausedPopup.show();
  }

  // Requests user data asynchronously with the session cookie; after the base callback handles the
  // response, vaults and passwords are resynced and the monitor repositories reopened. Failures
  // are left to the base callback.
  private void refreshUserData() {
    new TowerRetrofit().getBaseAPI().userdata("ci_session=" + EnvProperty.CI_SESSION)
        .enqueue(new RetrofitCallback<UserDataResponse>(getApplicationContext(), true) {
          @Override
          public void onResponse(retrofit2.Response<UserDataResponse> response) {
            Log.info("refreshUserData: get response");
            super.onResponse(response);

            Log.info("refreshUserData: notify update secure note and passwords.");
            VaultHelper.getInstance(IDSafeMainConsoleWebView.this).doSyncVaults();
            PasswordHelper.getInstance(IDSafeMainConsoleWebView.this).doSyncPasswords();

            Log.info("refreshUserData: open DWM repositories after local mode siugn-in to cloud mode");
            DWMHelper.getInstance().openRepositories(IDSafeMainConsoleWebView.this);
          }

          @Override
          public void onFailure(Throwable t) {
            super.onFailure(t);
          }
        });
  }

  // Opens the store's subscription page only for the two known monthly and yearly SKUs; a missing
  // handler app and any other SKU are both reported as non-fatal errors.
  @SuppressWarnings("deprecation")
  private void manageSubscription() {
    String subscriptionSkuName = AccountStatusHelper.getSubscriptionSkuName(this);
    if (TextUtils.equals(PurchaseItemHelper.IAP_IZ_MOAI_AR1_MONTH, subscriptionSkuName) ||
            TextUtils.equals(PurchaseItemHelper.IAP_IZ_MOAI_AR1_YEAR, subscriptionSkuName)) {
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EnvProperty.PlaystoreSubscriptionsUrl)));
      } catch (ActivityNotFoundException e) {
          Log.error(e.getLocalizedMessage());
          CommonUtils.recordNonFatalException(e);
      }
    } else {
      String message = "manageSubscription: Mistakenly got incorrect SKU name: " + subscriptionSkuName;
      Log.error(message);
      CommonUtils.recordNonFatalException(message);
    }
  }

  // Selecting a tab fires onTabSelected, which switches the fragment; a missing layout or
  // out-of-range position is ignored. Selecting the tab that is already selected reaches
  // onTabReselected, which does nothing.
  private void switchTab(int position) {
    if(mTabLayout != null) {
      TabLayout.Tab tab = mTabLayout.getTabAt(position);
      if (tab != null) {
        tab.select();
      }
    }
  }

  // Records the tab click, then resumes that tab's saved stack; when resumeStack returns -1 the
  // tab's root screen is built instead.
  private void switchFragment(String tagTab) {
    if (TextUtils.equals(tagTab, TAB_PASSWORDS)) {
      UBMTracker.getInstance(getApplicationContext()).recordActionEvent("ClickPasscardTab", UBMProperty.actionSource.APP, null);
      tc("menu", "click_passwords");
      if (mCustomFragmentManager.resumeStack(TAB_PASSWORDS, R.id.main_view) == -1) {
        showPasswordList();
      }
    }
    else if (TextUtils.equals(tagTab, TAB_VAULTS)) {
      UBMTracker.getInstance(getApplicationContext()).recordActionEvent("ClickSecurenoteTab", UBMProperty.actionSource.APP, null);
      tc("menu", "click_secure_notes");
      if (mCustomFragmentManager.resumeStack(TAB_VAULTS, R.id.main_view) == -1) {
        showSecureNote();
      }
    }
    else if (TextUtils.equals(tagTab, TAB_TOOLS)) {
      UBMTracker.getInstance(getApplicationContext()).recordActionEvent("ClickToolTab", UBMProperty.actionSource.APP, null);
      tc("menu", "click_tools");
      if (mCustomFragmentManager.resumeStack(TAB_TOOLS, R.id.main_view) == -1) {
        showMoreTools();
      }
    }
    else if (TextUtils.equals(tagTab, TAB_SETTINGS)) {
      UBMTracker.getInstance(getApplicationContext()).recordActionEvent("ClickSettingsTab", UBMProperty.actionSource.APP, null);
      tc("menu", "click_settings");
      if (mCustomFragmentManager.resumeStack(TAB_SETTINGS, R.id.main_view) == -1) {
        openSettings();
      }
    }
  }

  private void enableTabLayout(boolean isEnable) {
    // The tab strip is the TabLayout's first child; both the strip and each tab view are toggled
    // so no tab accepts clicks while disabled.
    LinearLayout tabStrip = ((LinearLayout)mTabLayout.getChildAt(0));
    tabStrip.setEnabled(isEnable);
    for (int i = 0; i < tabStrip.getChildCount(); i++) {
      tabStrip.getChildAt(i).setClickable(isEnable);
    }
  }

  // Posts to the UI thread so it can be called from the handler thread and network callbacks; it
  // dismisses the current progress dialog and makes the window touchable again.
  protected void hideProgressLayout() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progress != null) {
          progress.dismiss();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      }
    });
  }

  // The dialog depends on the flags: syncing for sync_now, sending for send_log. The window stops
  // accepting touches in every case until hideProgressLayout clears the flag.
  protected void showProgressLayout() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (sync_now) {
          progress = ProgressDialog.show(IDSafeMainConsoleWebView.this, getString(R.string.menu_sync),getString(R.string.sync_data_syncing),true);
        }

        if (send_log) {
          progress = ProgressDialog.show(IDSafeMainConsoleWebView.this, getString(R.string.send_log_send), getString(R.string.login_loading_message), true);
        }

        // Block touches while the progress is shown
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      }
    });
  }

  // The three screens below all open MoreToolsActivity, told apart by fragment_id: 5 app
  // assistant, 3 autofill settings, 0 identity security with the given dwm type.
  private void showAppAssistantFragment() {
    Intent intent = new Intent(this, MoreToolsActivity.class);
    intent.putExtra("fragment_id", 5);
    startActivity(intent);
    overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
  }

  private void showAutofillSettingsFragment() {
    Intent intent = new Intent(this, MoreToolsActivity.class);
    intent.putExtra("fragment_id", 3);
    startActivity(intent);
    overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
  }

  private void showIdSecurityFragment(int dwmType) {
    Intent intent = new Intent(this, MoreToolsActivity.class);
    intent.putExtra("fragment_id", 0);
    intent.putExtra("dwm_type_id", dwmType);
    startActivity(intent);
    overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
  }

  // Handles settings items by id. Sub-pages are added on top of the settings page rather than
  // replacing it and are pushed under the settings tab name, so BACK returns to the settings list.
  @Override
  public void onPreferenceClick(int id) {
    mSettingsLastAction = id;

    Log.debug("selected id = " + id);

    switch (id) {
      case 1: { // change master password
          GlobalTracker.getInstance(getBaseContext())
                       .sendEvent("CAT_AndroidSettings", "action_ChangeMasterPassword", "changeMasterPassword_click");

          ChangeMasterPasswordFragment changeMasterPasswordFragment = new ChangeMasterPasswordFragment();

          mCustomFragmentManager.beginTransaction().add(R.id.main_view, changeMasterPasswordFragment)
                                .addToBackStack(TAB_SETTINGS, changeMasterPasswordFragment).commitAllowingStateLoss();

          break;
        }

      case 2: { // sync now
          // Without a network the click only shows a toast; with one, a second click is ignored
          // while sync_now is set.
          if (!DeviceUtils.isNetworkConnected(this)) {
            Log.debug("No network!!!");

            Toast.makeText(this, R.string.login_dialog_no_wifi_conn_message_title, Toast.LENGTH_LONG).show();

            return;
          }

          if (!sync_now) {
            sync_now = true;

            showProgressLayout();

            // The sync runs on a new thread; its result comes back as a PwMJobsEvent with purpose
            // 8000, which resets sync_now and hides the progress.
            new Thread(new Runnable() {
              @Override
              public void run() {
                PwMJobsExecutor.getInstance().syncNow(IDSafeMainConsoleWebView.this, 8000);

                GlobalTracker.getInstance(IDSafeMainConsoleWebView.this.getApplicationContext())
                             .sendEvent("CAT_AndroidSettings", "action_SyncNow");
              }
            }).start();
          }

          break;
        }

      case 3: { // about
          AboutFragment aboutFragment = new AboutFragment();

          mCustomFragmentManager.beginTransaction().add(R.id.main_view, aboutFragment)
                                .addToBackStack(TAB_SETTINGS, aboutFragment).commitAllowingStateLoss();

          break;
        }

      case 4: { // help
          HelpPageFragment helpPageFragment = new HelpPageFragment();

          mCustomFragmentManager.beginTransaction().add(R.id.main_view, helpPageFragment)
                                .addToBackStack(TAB_SETTINGS, helpPageFragment).commitAllowingStateLoss();

          break;
        }

      case 5: // send debug logs

        // The upload itself runs on the handler thread through MESSAGE_SEND_LOG after the progress
        // is shown.
        if (!send_log) {
          send_log = true;

          showProgressLayout();

          mHandler.sendMessage(mHandler.obtainMessage(UIHandler.MESSAGE_SEND_LOG));
        }

        break;

      case 6: // disclaimer
          CommonUtils.showDataCollectionNoticeInApp(this);
        break;

      case 8: { // sign out
        if (!mIsSignOutFlow) {
          mIsSignOutFlow = true;

          CommonUtils.doLogout(this);

          GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidSettings", "action_SignOut");
        }
        break;
     }

      case 9: { // buy now
        UBMTracker.getInstance(this).recordActionEvent("ClickBuyNow", UBMProperty.actionSource.SETTINGS, "");
        if (DeviceUtils.isNetworkConnected(this)) {
          PurchaseItemHelper piHelper = PurchaseItemHelper.getInstance(getApplicationContext());
          // Accounts that need a restore are sent to the store's subscription page instead of the
          // purchase page.
          if (piHelper.isNeedToRestore()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
          } else {
            CommonUtils.startPurchasePage(this, true);
          }
        }
        else {
          Toast.makeText(IDSafeMainConsoleWebView.this, getResources().getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
        }

        break;
      }

      case 10: { // change security level
        SecureLevelFragment secureLevelFragment = new SecureLevelFragment();
        mCustomFragmentManager.beginTransaction().add(R.id.main_view, secureLevelFragment)
                .addToBackStack(TAB_SETTINGS, secureLevelFragment).commitAllowingStateLoss();

        break;
      }

      case 11: // activate
        UBMTracker.getInstance(this).recordActionEvent("ClickActivateNow", UBMProperty.actionSource.SETTINGS, "");
        CommonUtils.openActivate(this,-1, true);
        break;

      case 13: { // form filling mode
        boolean formFillingMode = AccountStatusHelper.getFormFillingMode(this);
        // Sends the stored form-filling mode to the server; all three responses are ignored.
        TowerClient.getInstance().formFilling(this, BaseClient.METHOD.PUT.name(), new FormFilling(formFillingMode),
            new ResponseCallback() {
              @Override
              public void onSuccessResponse(String method, Object data, String msg) {
              }

              @Override
              public void onFailResponse(String method, Object data, String msg) {
              }

              @Override
              public void onErrorResponse(String method, Object data, String msg) {
              }
            });
        break;
      }

      case 14: { // my account
        Context context = getApplicationContext();
        // The account page gets the display locale, the myaccount theme and the signed-in account
        // as query parameters.
        String uri = "https://account.vendor.example?LANG=" + CommonUtils.getDispLocale(context) +
                "&theme=myaccount" +
                "&email=" + AccountStatusHelper.getAccountInfo(context).getAccount();

        Log.debug("uriStr:" + uri);

        CommonUtils.startGeneralBrowser(IDSafeMainConsoleWebView.this, uri, "AndroidScreen_OpenBrowser_MyTrendAccount", true);
        break;
      }

      case 15: { // feedback
          FeedbackFormFragment feedbackFragment = new FeedbackFormFragment();
          // Local mode sends an empty email; the locale parameter is always en-us, with the app
          // version and platform added.
          String email = AccountStatusHelper.isLocalMode(this) ? "" : AccountStatusHelper.getAccountInfo(this).getAccount();
          String url = CommonUtils.getFeedbackURL(getApplicationContext()) + "?"
                                                                         + "locale=en-us"
                                                                         + "&version=" + CommonUtils.getAppVersionName(getApplicationContext())
                                                                         + "&pf=android"
                                                                         + "&email=" + email;
          feedbackFragment.setURL(url,"");
          mCustomFragmentManager.beginTransaction().add(R.id.main_view, feedbackFragment)
                                .addToBackStack(TAB_SETTINGS, feedbackFragment).commitAllowingStateLoss();

          break;
        }

      case 16: { // lock now
        // Locking sets the user-lock flag, opens master-password validation with the keyboard
        // hidden and finishes this activity.
        EnvProperty.USER_LOCK = true;

        Intent lockIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hiddenKb", true);
        lockIntent.putExtras(bundle);
        lockIntent.setClass(this, ValidateMasterPassword.class);
        startActivity(lockIntent);
        finish();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        break;
      }

      case 17: // sign in
        // Sign-in is offered only in local mode; in cloud mode the item does nothing.
        if (AccountStatusHelper.isLocalMode(getBaseContext())) {
          GlobalTracker.getInstance(getBaseContext())
              .sendEvent("CAT_AndroidSettings", "ACT_SignIn", "LocalMode");

          Intent signInIntent = new Intent();
          signInIntent.setClass(IDSafeMainConsoleWebView.this, LocalModeSignInEntryActivity.class);
          signInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(signInIntent);
          overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
        }
        break;

      case 18: // check data leakage
        // The leak check runs only when the search feature is not hidden and is shown; the
        // repository opens only when the setting is enabled, and BooleanEvent 5005 is posted
        // either way.
        if (!DWMHelper.hideSearchFeature) {
          if (DWMHelper.showSearchFeature) {
            DWMHelper.searchFeatureEnabled = DWMUtils.getInstance(TrendApplication.getContext()).isDataLeakageCheckingEnabled();
            if (DWMHelper.searchFeatureEnabled) {
              Log.info("Search password leak is on");

              SearchPasswordRepository.getInstance(this).open();
            } else {
              Log.info("Search password leak is off");
            }

            EventBus.getDefault().post(new BooleanEvent(5005, true));
          }

        }
        break;

      case 19: { // two-factor setup
        if (!AccountStatusHelper.isLocalMode(this)) {
          CommonUtils.showMyAccount2faSetupPage(this, "SettingsPage");
        }
        break;
      }

      case 20: // manage subscription
        manageSubscription();
        break;
    }
  }

  // Returns null when no console activity exists, since onDestroy clears the field.
  public static IDSafeMainConsoleWebView defaultInstance() {
    return mInstance;
  }

  // Always broadcasts a settings refresh; the switch to the settings tab happens only in the
  // foreground with refresh_settings set, which it clears so the switch happens once.
  public void refreshSetting() {
    // Rebind the settings on the Refresh action
    Intent intent = new Intent();
    intent.setAction("com.pelsavio.intent.action.settingsrefresh");
    sendBroadcast(intent);

    if (!isBackground && refresh_settings) {
      refresh_settings = false;

      mTabLayout.getTabAt(3).select();
    }
  }

  // The details are shown through the handler's MESSAGE_SHOW_DETAILS, which skips the push when
  // the details fragment is already added.
  private void showDetailPassCard() {
    mHandler.sendMessage(mHandler.obtainMessage(UIHandler.MESSAGE_SHOW_DETAILS));
  }
}
