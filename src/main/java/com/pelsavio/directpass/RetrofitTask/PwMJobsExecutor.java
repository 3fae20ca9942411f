/*
 * Runs server round trips on the calling thread and reports each outcome only by posting a
 * PwMJobsEvent on the default EventBus, so callers never receive a return value. syncNow refreshes
 * settings, then user data, and checks that the master password table was not changed during the
 * refresh. updateLicense posts a start event and routes a purchase to updateIAPLicense or
 * updateSUBSLicense. Each of those sends the purchase to the server and then runs the same
 * settings and user data refresh. Sync jobs and license jobs are serialized by two separate locks,
 * so a sync may overlap a license update but two license updates cannot run together.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.IABHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Process-wide singleton that runs sync and license-update jobs and posts their outcome as
 * PwMJobsEvent through EventBus.getDefault().post(...).
 */
public class PwMJobsExecutor {

  static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PwMJobsExecutor.class), "[JOB][IAB][License] ");

  /**
   * Created eagerly when the class loads, and getInstance hands out this one object, which is what
   * makes both locks process-wide.
   */
  private static PwMJobsExecutor instance = new PwMJobsExecutor();

  /**
   * Guards syncNow only; a second sync arriving while one runs waits at most 100 ms and is then
   * dropped without posting any event.
   */
  private final ReentrantLock lock = new ReentrantLock();
  /**
   * Shared by updateIAPLicense and updateSUBSLicense, so an IAP update and a subscription update
   * never run at the same time; it is independent of lock.
   */
  private final ReentrantLock updatelicenselock = new ReentrantLock();

  public static PwMJobsExecutor getInstance() {
    return instance;
  }

  /**
   * Private so that the static field stays the only instance.
   */
  private PwMJobsExecutor() {
  }

  /**
   * CMD is not interpreted here; it is copied into every event this call posts so the receiver can
   * match the result to its request. Each task's execute() returns its response directly, so the
   * calling thread waits for both round trips.
   */
  public void syncNow(final Context context, final int CMD) {
    Log.info("syncNow called");
    try {
      // tryLock with a timeout rather than lock, so an overlapping call gives up after 100 ms
      // instead of queueing a second sync behind the first.
      if (lock.tryLock(100, TimeUnit.MILLISECONDS)) {
        try {
          Log.info("Lock acquired.");
          // Settings are fetched first; user data is requested only when settings come back with
          // returncode "0".
          SettingsForceTask settingsTask = new SettingsForceTask(context, false, EnvProperty.CI_SESSION);
          SettingsResponse settingsResponse = settingsTask.execute();
          if (settingsResponse.getReturncode().equals("0")) {
            UserDataTask userdataTask = new UserDataTask(context, false, EnvProperty.CI_SESSION);
            // Snapshot of the stored master password table, taken before the user data call so the
            // comparison below can detect that the fetch replaced it.
            String currentMasterPassword = AccountStatusHelper.getMPtable(context);
            UserDataResponse userdataResponse = userdataTask.execute();
            if (userdataResponse.getReturncode().equals("0")) {
              // Success (5500) needs both an unchanged table and a passing validation. For
              // example, if the fetch stores a different table, equals fails and 5501 is posted
              // with 49010002, even though every server call returned "0".
              if(currentMasterPassword.equals(AccountStatusHelper.getMPtable(context))  && CommonUtils.validateMasterPassword(context)) {
                PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5500, CMD);
                EventBus.getDefault().post(pwmjobsevent);
              } else{
                PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5501, CMD, String.valueOf(49010002),"master password changed");
                EventBus.getDefault().post(pwmjobsevent);
              }
            } else {
              // Server-side failures forward the response's own returncode and description to the
              // receiver.
              PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5501, CMD, userdataResponse.getReturncode(), userdataResponse.getData().getDescription());
              EventBus.getDefault().post(pwmjobsevent);
            }
          } else {
            PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5501, CMD, settingsResponse.getReturncode(), settingsResponse.getData().getDescription());
            EventBus.getDefault().post(pwmjobsevent);
          }
        } catch (IOException ioException) {
          Log.error("IOException:" + ioException.toString());
          // An I/O failure in either task is reported with the fixed code 49010001 and the
          // exception message.
          PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5501, CMD, String.valueOf(49010001), ioException.getLocalizedMessage());
          EventBus.getDefault().post(pwmjobsevent);
        } finally {
          // Released in finally so an exception after acquiring cannot lock out later syncs; this
          // is reached only when tryLock returned true.
          lock.unlock();
          Log.info("Lock released.");
        }
      } else {
        Log.debug("Can't acquire lock!");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      Log.error(e.toString());
    }
  }

  /**
   * The start event is posted before any lock is tried, so it goes out even when the following
   * update is dropped because another license update holds updatelicenselock.
   */
  public void updateLicense(final Context context, final String data, final Purchase purchase) {
    Log.info("updateLicense() called: " + data + ", purchase item: " + purchase);

    Log.debug("Broadcast PwMJobsEvent.HandleMessages.UPDATE_LICENSE_START with Purpose.refreshOnly.");
    PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5504, 8002);
    EventBus.getDefault().post(pwmjobsevent);

    // Subscriptions and one-time purchases use different server requests and finish differently:
    // subscriptions are acknowledged, one-time items are consumed.
    if (CommonUtils.isSUBSPurchaseItem(purchase)) {
      Log.debug("Call to updateSUBSLicense()...");
      updateSUBSLicense(context, data, purchase);
    }
    else {
      Log.debug("Call to updateIAPLicense()...");
      updateIAPLicense(context, data, purchase);
    }
  }

  /**
   * Public, so it can also be called directly, skipping the start event and the SUBS check in
   * updateLicense. Every event it posts carries 8000 as its second argument, whatever the outcome.
   */
  public void updateIAPLicense(final Context context, final String data, final Purchase purchase) {
    Log.info("updateIAPLicense called");
    try {
      if (updatelicenselock.tryLock(100, TimeUnit.MILLISECONDS)) {
        try {
          Log.info("Lock acquired.");
          UpdateLicenseByIAPTask updatelicenseTask = new UpdateLicenseByIAPTask(context, true, EnvProperty.CI_SESSION, data, purchase);
          // The raw body is read as a string and parsed in two layers: an outer returncode, then
          // an inner ReturnCode inside UpdateLicenseByInAppPurchaseResponse.
          String responseString = updatelicenseTask.execute().string();
          try {

            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.getString("returncode").equals("0")) {
              JSONObject jsonResult = jsonObject.getJSONObject("UpdateLicenseByInAppPurchaseResponse");
              String ReturnCode = jsonResult.getString("ReturnCode");
              // Besides "0", the server code 91000042 is also accepted, so the purchase is
              // consumed and the account refreshed in that case too.
              if (ReturnCode.equals("0") || ReturnCode.equals(String.valueOf(91000042))) {
                // consumeAsync is posted to the main looper rather than run on this thread. It is
                // queued before the settings refresh, so the purchase is consumed even if the
                // refresh below fails.
                new Handler(context.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                    IABHandler.getInstance().consumeAsync(context, purchase);
                  }
                });

                SettingsForceTask settingsTask = new SettingsForceTask(context, false, EnvProperty.CI_SESSION);
                SettingsResponse settingsResponse = settingsTask.execute();
                if (settingsResponse.getReturncode().equals("0")) {
                  UserDataTask userdataTask = new UserDataTask(context, false, EnvProperty.CI_SESSION);
                  UserDataResponse userdataResponse = userdataTask.execute();
                  if (userdataResponse.getReturncode().equals("0")) {
                    PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5502, 8000);
                    EventBus.getDefault().post(pwmjobsevent);
                  } else {
                    PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, userdataResponse.getReturncode(), userdataResponse.getData().getDescription());
                    EventBus.getDefault().post(pwmjobsevent);
                  }
                } else {
                  PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, settingsResponse.getReturncode(), settingsResponse.getData().getDescription());
                  EventBus.getDefault().post(pwmjobsevent);
                }
              } else {
                // An inner ReturnCode other than the two accepted ones is forwarded with an empty
                // description, and the purchase is not consumed.
                PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, ReturnCode, "");
                EventBus.getDefault().post(pwmjobsevent);
              }
            } else {
              PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, jsonObject.getString("returncode"), "");
              EventBus.getDefault().post(pwmjobsevent);
            }
          } catch (JSONException je) {
            je.printStackTrace();
            Log.error("JSONException:" + je.toString());
            // A malformed body or a missing key is reported like an I/O failure, with 49010001.
            PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, String.valueOf(49010001), je.getLocalizedMessage());
            EventBus.getDefault().post(pwmjobsevent);
          }
        } catch (IOException ioException) {
          Log.error("IOException:" + ioException.toString());
          PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, String.valueOf(49010001), ioException.getLocalizedMessage());
          EventBus.getDefault().post(pwmjobsevent);
        } finally {
          updatelicenselock.unlock();
          Log.info("Lock released.");
        }
      } else {
        Log.debug("Can't acquire lock!");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      Log.error(e.toString());
    }
  }

  /**
   * Follows updateIAPLicense, but builds the request from data parsed by
   * UpdateLicenseByIAPSubPayload.objectFromData and reads the inner result from
   * UpdateLicenseByInAppSubscriptionGoogleResponse.
   */
  public void updateSUBSLicense(final Context context, String data, Purchase purchase) {
    Log.info("updateSubscribeLicense called");
    try {
      if (updatelicenselock.tryLock(100, TimeUnit.MILLISECONDS)) {
        try {
          Log.info("Call to UpdateLicenseByIAPSubsTask()");
          UpdateLicenseByIAPSubsTask subsTask = new UpdateLicenseByIAPSubsTask(context, EnvProperty.CI_SESSION, UpdateLicenseByIAPSubPayload.objectFromData(data), purchase);
          String responseString = subsTask.execute().string();
          try {
            JSONObject jsonObject = new JSONObject(responseString);
            String returncode = jsonObject.getString("returncode");

            if (null != returncode && returncode.equals("0")) {
              JSONObject jsonResult = jsonObject.getJSONObject("UpdateLicenseByInAppSubscriptionGoogleResponse");
              String ReturnCode = jsonResult.getString("ReturnCode");

              // Accepts the same two codes as the IAP path.
              if (null != ReturnCode && (ReturnCode.equals("0") || ReturnCode.equals(String.valueOf(91000042)))) {
                SettingsForceTask settingsTask = new SettingsForceTask(context, false, EnvProperty.CI_SESSION);
                SettingsResponse settingsResponse = settingsTask.execute();
                if (settingsResponse.getReturncode().equals("0")) {
                  UserDataTask userdataTask = new UserDataTask(context, false, EnvProperty.CI_SESSION);
                  UserDataResponse userdataResponse = userdataTask.execute();
                  // Unlike the IAP path, nothing is sent to the store until both settings and user
                  // data refresh successfully; if either refresh fails, the subscription is left
                  // unacknowledged.
                  if (userdataResponse.getReturncode().equals("0")) {
                    // Acknowledge the subscription once the license has been updated.
                    IABHandler.getInstance().acknowledgePurchase(purchase);
                    PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5502, 8000);
                    EventBus.getDefault().post(pwmjobsevent);
                  } else {
                    PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, userdataResponse.getReturncode(), userdataResponse.getData().getDescription());
                    EventBus.getDefault().post(pwmjobsevent);
                  }
                } else {
                  PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, settingsResponse.getReturncode(), settingsResponse.getData().getDescription());
                  EventBus.getDefault().post(pwmjobsevent);
                }
              } else {
                PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, ReturnCode, "");
                EventBus.getDefault().post(pwmjobsevent);
              }
            } else {
              PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, returncode, "");
              EventBus.getDefault().post(pwmjobsevent);
            }
          } catch (JSONException je) {
            je.printStackTrace();
          }
        } catch (IOException ioException) {
          Log.error("IOException:" + ioException.toString());
          PwMJobsEvent pwmjobsevent = new PwMJobsEvent(5503, 8000, String.valueOf(49010001), ioException.getLocalizedMessage());
          EventBus.getDefault().post(pwmjobsevent);
        } finally {
          updatelicenselock.unlock();
          Log.info("Lock released.");
        }
      } else {
        Log.debug("Can't acquire lock!");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
      Log.error(e.toString());
    }
  }
}
