/*
 * Reports an active-user event by gathering account, license, subscription, device, locale and
 * time-zone data into an ActiveUserPayload. The payload goes to ActiveUserTask.executeAsync
 * together with EnvProperty.CI_SESSION. Callers pass one of the EVENT_ constants to name the
 * feature that was used. In local mode the license fields are blanked, and the remaining days come
 * from the local trial instead of the license.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;

import com.pelsavio.directpass.RetrofitTask.ActiveUserTask;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.model.ActiveUserPayload;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActiveUserTracker is to track how many active users.
 */

public class ActiveUserTracker {
    static final Logger Log = LoggerFactory.getLogger(ActiveUserTracker.class);
    /**
     * Values for the eventType argument of sendActiveUserEvent.
     */
    public static final String EVENT_AUTOFILL = "AndroidAutoFill";
    public static final String EVENT_PASSCARD = "Passcard";
    public static final String EVENT_SECURENOTE = "Securenote";
    public static final String EVENT_PASSWORDDOCTOR = "PasswordDoctor";
    public static final String EVENT_RECORE_REPLAY = "RecordReplay";
    public static final String EVENT_CHROMEAPPASSISTANT = "ChromeAppAssistant";


    /**
     * Formats the default zone's current offset with the "Z" pattern, e.g. "+0900" for nine hours
     * ahead of UTC or "-0500" for five behind.
     */
    private static String getTimeZone() {

        Calendar calendar = Calendar.getInstance(TimeZone
                .getDefault(), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        SimpleDateFormat tz = new SimpleDateFormat("Z");
        return tz.format(currentLocalTime);
    }

    public static void sendActiveUserEvent(Context con, String eventType)
    {
        ActiveUserPayload autPayload = new ActiveUserPayload();
        boolean isLocalMode = AccountStatusHelper.isLocalMode(con);

        UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(con);

        Boolean auto_renew_status = AccountStatusHelper.isAutoRenewAccount(con);
        // The payload carries auto-renew as the text "True" or "False", not as a boolean.
        String auto_renew_s = "False";
        if(auto_renew_status){
            auto_renew_s = "True";
        }
        // License detail type 1 maps to a monthly in-app period, 3 to yearly, and any other value
        // to "None".
        int subs = AccountStatusHelper.getSubscriptionInfoBean(con).getLicense_detail_type();
        String service_status = licenseInfoBean.getServiceStatus();
        String caid = AccountStatusHelper.getConsumerAccountID(con);
        autPayload.setHash(AccountStatusHelper.getUserIDNoEnc(con));
        autPayload.setDevice_uuid(AppStatusHelper.getAndroidId(con));
        autPayload.setCaid(caid);
        autPayload.setModule_uuid(TCLogger.getModuleUuidSHA1(con));
        autPayload.setPlatform("android");
        autPayload.setLocale(CommonUtils.getDispLocale(con).toLowerCase());
        autPayload.setTimezone(getTimeZone());
        autPayload.setEvent_type(eventType);
        autPayload.setVid(licenseInfoBean.getVID());
        autPayload.setAuto_renew(auto_renew_s);

        if(subs == 1)
        {
            autPayload.setAuto_renew_period("Monthly for INApp");
        }
        else if(subs == 3)
        {
            autPayload.setAuto_renew_period("Yearly for INApp");
        }
        else
        {
            autPayload.setAuto_renew_period("None");
        }
        autPayload.setService_status(service_status);
        autPayload.setService_id(AccountStatusHelper.getServiceID(con).getStringValue());

        // Remaining days arrive as a string; a non-numeric value makes parseInt throw, and then no
        // task is created.
        int remaining_days = Integer.parseInt( licenseInfoBean.getRemainDays());
        autPayload.setRemaining_days(remaining_days);

  // License values are still read above in local mode, then overwritten here with empty strings.
  // The trial validity check runs before the trial's remaining days are read, and that count is
  // truncated to int.
  if (isLocalMode){
      autPayload.setVid("");
      autPayload.setAuto_renew("");
      autPayload.setAuto_renew_period("");
      autPayload.setService_status("");
      autPayload.setService_id("");
      AccountStatusHelper.checkLocalModeTrialValidity(con);
      autPayload.setRemaining_days((int) AccountStatusHelper.getTrialRemainingDays());
  }

        new ActiveUserTask(con, EnvProperty.CI_SESSION, autPayload).executeAsync();
    }
}
