/*
 * Keeps one profile in memory, loaded from and saved to a remote service through TowerClient.
 * loadProfile records which section (type) is open, then on its own looper thread GETs the
 * profile, strips surrounding quotes, decrypts it and parses it with Gson into a ProfileBean for
 * the callback. The editProfile overloads change one field at a time on that shared bean, routed
 * by the section from the last loadProfile and a field index from ProfileUtils, and mark it dirty.
 * saveProfile sends only when dirty: it serializes, encrypts and POSTs the whole bean, then
 * records a tracker event named after the section. loadProfile must therefore run before any edit.
 */
package com.pelsavio.directpass.fragment.profile;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileRemoteSource implements ProfileDataSource {

    /**
     * Sentinel passed as a secondary value to mean "leave this field unchanged"; the birthday
     * branch compares against the same literal "-1".
     */
    public static final String UNDEFINE = "-1";
    static final Logger Log = LoggerFactory.getLogger(ProfileRemoteSource.class);
    /**
     * Single shared instance, so every screen edits the same bean and shares the same dirty flag
     * and section.
     */
    private static ProfileRemoteSource sInstance;
    /**
     * Dirty flag: set by every editProfile call, cleared by loadProfile and once a save request is
     * issued.
     */
    private boolean mEdited = false;
    /**
     * Stays null until the first load completes; the three-value editProfile does nothing while it
     * is null.
     */
    private ProfileBean mProfileBean;
    private Context mContext;
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Section chosen by the last loadProfile; it selects the edit switch and the tracker action
     * name in saveProfile.
     */
    private int mCurrentType;

    /**
     * The context from the first getInstance call is kept for all later calls, since later calls
     * reuse the instance.
     */
    private ProfileRemoteSource(Context context) {
        mContext = context;
        mThread = new HandlerThread("Profile-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * data is the main value; for PERSONAL_BIRTHDAY it is the year, data2 the month and data3 the
     * day. Example: (PERSONAL_BIRTHDAY, "1990", "-1", "5") sets year 1990 and day 5 and keeps the
     * stored month. An index outside the personal group matches no case and changes nothing.
     */
    private void editPersonalProfile(int index, String data, String data2, String data3) {
        switch (index) {
            case ProfileUtils.PERSONAL_TITLE:
                mProfileBean.setPersonal_title(data);
                break;
            case ProfileUtils.PERSONAL_FIRSTNAME:
                mProfileBean.setPersonal_firstname(data);
                break;
            case ProfileUtils.PERSONAL_LASTNAME:
                mProfileBean.setPersonal_lastname(data);
                break;
            case ProfileUtils.PERSONAL_GENDER:
                mProfileBean.setPersonal_gender(data);
                break;
            case ProfileUtils.PERSONAL_BIRTHDAY:
                mProfileBean.setPersonal_birthday_year(data);
                if (!TextUtils.equals(data2, "-1"))
                    mProfileBean.setPersonal_birthday_month(data2);
                if (!TextUtils.equals(data3, "-1"))
                    mProfileBean.setPersonal_birthday_day(data3);
                break;
            case ProfileUtils.PERSONAL_COMPANY:
                mProfileBean.setPersonal_company(data);
                break;
            case ProfileUtils.PERSONAL_JOBTITLE:
                mProfileBean.setPersonal_jobtitle(data);
                break;
        }
    }

    /**
     * Phone and email fields take a single value; an index from another section is ignored.
     */
    private void editContactsProfile(int index, String data) {
        switch (index) {
            case ProfileUtils.CONTACT_DEFAULT_PHONE:
                mProfileBean.setContact_default_phone(data);
                break;
            case ProfileUtils.CONTACT_HOME_PHONE:
                mProfileBean.setContact_home_phone(data);
                break;
            case ProfileUtils.CONTACT_WORK_PHONE:
                mProfileBean.setContact_work_phone(data);
                break;
            case ProfileUtils.CONTACT_MOBILE_PHONE:
                mProfileBean.setContact_mobile_phone(data);
                break;
            case ProfileUtils.CONTACT_FAX:
                mProfileBean.setContact_fax(data);
                break;
            case ProfileUtils.CONTACT_EMAIL:
                mProfileBean.setContact_email(data);
                break;
            case ProfileUtils.CONTACT_WEBSITE:
                mProfileBean.setContact_website(data);
                break;
        }
    }

    /**
     * Only data is used; an index from another section matches no case, but the null clean-up
     * below still runs.
     */
    private void editMailingProfile(int index, String data) {
        switch (index) {
            case ProfileUtils.ADDRESS_LINE_1:
                mProfileBean.setAddress_line1(data);
                break;
            case ProfileUtils.ADDRESS_LINE_2:
                mProfileBean.setAddress_line2(data);
                break;
            case ProfileUtils.ADDRESS_CITY:
                mProfileBean.setAddress_city(data);
                break;
            case ProfileUtils.ADDRESS_STATE:
                mProfileBean.setAddress_state(data);
                break;
            case ProfileUtils.ADDRESS_ZIP:
                mProfileBean.setAddress_zip(data);
                break;
            case ProfileUtils.ADDRESS_COUNTRY:
                mProfileBean.setAddress_country(data);
                break;
        }
        // Gson leaves null fields out of its output by default, so both address lines are set to
        // empty strings to keep them in the saved JSON.
        if (mProfileBean.getAddress_line1() == null) {
            mProfileBean.setAddress_line1("");
        }
        if (mProfileBean.getAddress_line2() == null) {
            mProfileBean.setAddress_line2("");
        }
    }

    /**
     * For CREDITCARD_EXPIRE, data is the month and data2 the year, each skipped when it equals
     * UNDEFINE; data3 is not read.
     */
    private void editCreditCardProfile(int index, String data, String data2, String data3) {
        switch (index) {
            case ProfileUtils.CREDITCARD_TYPE:
                mProfileBean.setCreditcard_type(data);
                break;
            case ProfileUtils.CREDITCARD_NAME:
                mProfileBean.setCreditcard_name(data);
                break;
            case ProfileUtils.CREDITCARD_NUMBER:
                mProfileBean.setCreditcard_number(data);
                break;
            case ProfileUtils.CREDITCARD_EXPIRE:
                if (!TextUtils.equals(data, UNDEFINE))
                    mProfileBean.setCreditcard_expire_month(data);
                if (!TextUtils.equals(data2, UNDEFINE))
                    mProfileBean.setCreditcard_expire_year(data2);
                break;
            case ProfileUtils.CREDITCARD_SECURITY_CODE:
                mProfileBean.setCreditcard_security_code(data);
                break;
        }
    }

    /**
     * The class-level lock makes concurrent first calls create only one instance.
     */
    public static ProfileRemoteSource getInstance(Context context) {
        synchronized (ProfileRemoteSource.class) {
            if (sInstance == null) {
                sInstance = new ProfileRemoteSource(context);
            }
        }
        return sInstance;
    }

    /**
     * Resetting the flag means edits not yet saved are not sent by a later saveProfile unless new
     * edits follow.
     */
    @Override
    public void loadProfile(int type, @NonNull LoadProfileCallback callback) {
        Log.debug("type: " + type);
        mEdited = false;
        mCurrentType = type;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // GET with no body; the response object is expected to be a String.
                TowerClient.getInstance().extensionProfile(mContext, BaseClient.METHOD.GET.name(), null, new ResponseCallback() {
                    @Override
                    public void onSuccessResponse(String tag, Object obj, String msg) {
                        String response = (String) obj;
                        if (TextUtils.isEmpty(response)) {
                            Log.debug("Empty profile data.");
                            callback.onDataNotAvailable();
                            return;
                        }

                        // A response that is a JSON string literal loses one pair of surrounding
                        // quotes, e.g. "\"abc\"" becomes abc, before decryption.
                        String data = response;
                        if (!TextUtils.isEmpty(response) && response.startsWith("\"") && response.endsWith("\""))
                            data = response.substring(1, response.length() - 1);
                        String decryptData = CommonUtils.decryptString(mContext, data);
                        try {
                            // A syntax error is only logged; the field then keeps whatever it held
                            // before this call.
                            mProfileBean = new Gson().fromJson(decryptData, ProfileBean.class);
                        } catch (JsonSyntaxException e) {
                            Log.error(e.toString());
                        }
                        // Gson returns null for empty input. An empty bean is substituted so later
                        // edits have something to change, and it is still reported as loaded.
                        if (mProfileBean == null) {
                            Log.error("null mProfileBean!");
                            mProfileBean = new ProfileBean();
                            callback.onProfileLoaded(mProfileBean);
                            return;
                        }

                        callback.onProfileLoaded(mProfileBean);
                    }

                    @Override
                    public void onErrorResponse(String tag, Object msg, String errorMsg) {
                        // Both error and failure responses reach the caller as "data not
                        // available".
                        callback.onDataNotAvailable();
                    }

                    @Override
                    public void onFailResponse(String tag, Object msg, String errorMsg) {
                        callback.onDataNotAvailable();
                    }
                });
            }
        });
    }

    /**
     * Changes stay in memory until saveProfile. The index must belong to the current section: with
     * TYPE_PHONE, ADDRESS_CITY (22) matches no case in editContactsProfile and nothing changes,
     * though the bean is still marked edited.
     */
    @Override
    public void editProfile(int index, @Nullable String data, @Nullable String data2, @Nullable String data3, @NonNull UpdateProfileCallback callback) {
        Log.debug("index: " + index);
        if (mProfileBean == null)
            return;
        mEdited = true;
        switch (mCurrentType) {
            case ProfileUtils.TYPE_BASIC:
                editPersonalProfile(index, data, data2, data3);
                break;
            case ProfileUtils.TYPE_PHONE:
                editContactsProfile(index, data);
                break;
            case ProfileUtils.TYPE_MAILING:
                editMailingProfile(index, data);
                break;
            case ProfileUtils.TYPE_CREDIT_CARD:
                editCreditCardProfile(index, data, data2, data3);
                break;
        }
    }

    /**
     * Passes UNDEFINE for the secondary values so the birthday month and day and the card expiry
     * year keep their stored values. Example: (CREDITCARD_EXPIRE, "07") sets the expiry month to
     * 07 and leaves the year.
     */
    @Override
    public void editProfile(int index, @Nullable String data, @NonNull UpdateProfileCallback callback) {
        mEdited = true;
        switch (mCurrentType) {
            case ProfileUtils.TYPE_BASIC:
                editPersonalProfile(index, data, UNDEFINE, UNDEFINE);
                break;
            case ProfileUtils.TYPE_PHONE:
                editContactsProfile(index, data);
                break;
            case ProfileUtils.TYPE_MAILING:
                editMailingProfile(index, data);
                break;
            case ProfileUtils.TYPE_CREDIT_CARD:
                editCreditCardProfile(index, data, UNDEFINE, UNDEFINE);
                break;
        }
    }

    /**
     * Uploads only when something was edited since the last load or save; otherwise the callback
     * is not called.
     */
    @Override
    public void saveProfile(@NonNull SaveProfileCallback callback) {
        if (mEdited) {
            Log.info("Updated...O");
            // The whole bean is serialized and encrypted, not only the changed fields.
            String plainText = new Gson().toJson(mProfileBean);
            String encryptStr = CommonUtils.encryptString(mContext, plainText);
            TowerClient.getInstance().extensionProfile(mContext, BaseClient.METHOD.POST.name(), encryptStr, new ResponseCallback() {
                @Override
                public void onSuccessResponse(String tag, Object response, String msg) {
                    callback.onProfileSaved();
                }

                @Override
                public void onErrorResponse(String tag, Object msg, String errorMsg) {
                    callback.onDataNotAvailable();
                }

                @Override
                public void onFailResponse(String tag, Object msg, String errorMsg) {
                    callback.onDataNotAvailable();
                }
            });
            // Cleared once the request is handed to TowerClient, before any response, so a second
            // save with no new edits sends nothing.
            mEdited = false;
            // Basic-info is the default when mCurrentType matches no section.
            String action = "SaveBasicInfoProfile";
            switch (mCurrentType) {
                case ProfileUtils.TYPE_BASIC:
                    action = "SaveBasicInfoProfile";
                    break;
                case ProfileUtils.TYPE_PHONE:
                    action = "SavePhoneNEmailProfile";
                    break;
                case ProfileUtils.TYPE_MAILING:
                    action = "SaveMailingAddressProfile";
                    break;
                case ProfileUtils.TYPE_CREDIT_CARD:
                    action = "SaveCreditCardProfile";
                    break;
            }
            UBMTracker.getInstance(mContext).recordActionEvent(action, UBMProperty.actionSource.APP, "");
        } else {
            Log.info("Updated...X");
        }
    }

}
