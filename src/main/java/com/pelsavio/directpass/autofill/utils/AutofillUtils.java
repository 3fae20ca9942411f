/*
 * Process-wide helper that builds autofill intents and datasets and holds the per-request state
 * the service sets: the caller's package name, its target identity and the last matched passcards.
 * Fill code first sets the package name and identity. Then match lookups, the intent extras for
 * AutofillContainerActivity and passcard creation all read them back from the shared instance. It
 * also persists a one-time flag for setup tracking in its own shared preferences.
 */
package com.pelsavio.directpass.autofill.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcelable;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.AutofillContainerActivity;
import com.pelsavio.directpass.autofill.model.ParsedStructure;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.fragment.passcard.PassCardDataSource;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutofillUtils {
    static final Logger Log = LoggerFactory.getLogger(AutofillUtils.class);

    /**
     * Extra keys below are shared with the activity that reads the authentication intent.
     */
    public static final int AUTOFILL_AUTH_REQUEST_CODE = 1000;

    public static final String AUTOFILL_AUTH_DATASETS = "autofill_auth_datasets";
    public static final String AUTOFILL_AUTH_HINTS = "autofill_auth_hints";
    public static final String AUTOFILL_AUTH_IDS = "autofill_auth_ids";
    public static final String AUTOFILL_AUTH_AUTHENTICATE_DATASETS = "autofill_auth_authenticate_datasets";
    public static final String AUTOFILL_TARGET_IDENTIFY = "autofill_target_identify";

    /**
     * Last result of createMatchDataset's lookup, replaced on every call.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mMatchItems;

    /**
     * Values for the "fragment_type" extra, which tell AutofillContainerActivity which screen to
     * show.
     */
    public static final int FRAGMENT_TYPE_UNLOCK_PIN = 0;
    public static final int FRAGMENT_TYPE_PASSCARD_LIST = 1;
    public static final int FRAGMENT_TYPE_AUTOFILL_EXPIRE_PAGE = 2;
    public static final int FRAGMENT_TYPE_AUTOFILL_NO_PIN_PAGE = 3;
    public static final int FRAGMENT_TYPE_AUTOFILL_MARS_SCANNING = 4;
    public static final int FRAGMENT_TYPE_AUTOFILL_MARS_DANGEROUS = 5;
    public static final int FRAGMENT_TYPE_BLOCKING_PAGE = 6;

    /**
     * Set by the fill service before dataset or intent creation; empty or stale values lead to
     * wrong or no matches.
     */
    private String mTargetIdentity;
    private String mAppPackageName;
    private Context mContext;

    public static final String[] BROWSER_PACKAGE_NAME = {
      "com.android.chrome",
      "org.mozilla.firefox",
      "org.mozilla.focus",
      "com.brave.browser",
      "com.microsoft.emmx",
      "com.opera.mini.native",
      "com.opera.touch",
      "com.duckduckgo.mobile.android",
      "com.opera.mini.native"
    };

    /**
     * Created on the first getInstance call; the context given then is kept for all later calls.
     */
    public static AutofillUtils sInstance;

    private static final String AUTOFILL_SHARE_PREFERENCE = "autofill_share_preference";
    private static final String AUTOFILL_SETUP_TRACKED = "autofill_setup_tracked";

    /**
     * Returns false until markSetUpTracked has run once in this app's data.
     */
    public static boolean hasSetUpTracked(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(AUTOFILL_SHARE_PREFERENCE,
                Context.MODE_PRIVATE);
        boolean setUpTracked = sharedPreferences.getBoolean(AUTOFILL_SETUP_TRACKED, false);
        return setUpTracked;
    }

    public static void markSetUpTracked(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                AUTOFILL_SHARE_PREFERENCE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTOFILL_SETUP_TRACKED, true);
        editor.apply();
    }

    /**
     * Sum of two draws from 0 to 999, so the code lies in 0..1998. Distinct codes keep earlier
     * pending intents separate, though two requests can still draw the same code.
     */
    private int genetareRequestCode() {
        Random random = new Random();
        int randomResult = random.nextInt(1000) + random.nextInt(1000);
        return randomResult;
    }

    /**
     * Lazy and unsynchronized: concurrent first calls could each create an instance, and the
     * context of the first call wins.
     */
    public static AutofillUtils getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new AutofillUtils(context);
        }

        return sInstance;
    }

    public AutofillUtils(Context context) {
        mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public IntentSender createIntentSenderForAuthRequest(@NonNull Context context, @NonNull String[] hints,
                                                         @NonNull AutofillId[] ids, boolean authenticateDatasets) {
        return newIntentSender(context, hints, ids, authenticateDatasets, AutofillUtils.FRAGMENT_TYPE_UNLOCK_PIN);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public IntentSender createIntentSenderForExpireRequest(@NonNull Context context, @NonNull String[] hints,
                                                         @NonNull AutofillId[] ids, boolean authenticateDatasets) {
        return newIntentSender(context, hints, ids, authenticateDatasets, AutofillUtils.FRAGMENT_TYPE_AUTOFILL_EXPIRE_PAGE);
    }
    /**
     * Packs the field hints and ids, the dataset flag, the screen type and the current target
     * identity into an intent for AutofillContainerActivity. It wraps that intent in a
     * PendingIntent whose IntentSender the platform launches when a locked dataset is picked.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private IntentSender newIntentSender(@NonNull Context context, @Nullable String[] hints,
                                         @Nullable AutofillId[] ids, boolean authenticateDatasets, int type) {
        Intent intent = new Intent(context, AutofillContainerActivity.class);
        intent.putExtra("fragment_type", type);
        intent.putExtra(AUTOFILL_AUTH_HINTS, hints);
        intent.putExtra(AUTOFILL_AUTH_IDS, ids);
        intent.putExtra(AUTOFILL_AUTH_AUTHENTICATE_DATASETS, authenticateDatasets);
        intent.putExtra(AUTOFILL_TARGET_IDENTIFY, AutofillUtils.getInstance(context).getTargetIdentity());

        // FLAG_CANCEL_CURRENT drops an existing pending intent with the same request code and
        // intent before making a new one, so stale extras are not reused.
        return PendingIntent.getActivity(context, genetareRequestCode(), intent,
                FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT)).getIntentSender();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public FillResponse.Builder createMatchResponse(String[] hints, Parcelable[] ids) {
        FillResponse.Builder response = new FillResponse.Builder();
        List<Dataset.Builder> datasetBuilders = createMatchDataset(hints, ids);
        for(Dataset.Builder builder : datasetBuilders) {
            response.addDataset(builder.build());
        }

        return response;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<Dataset.Builder> createMatchDataset(String[] hints, Parcelable[] ids) {
        ParsedStructure parsedStructure = new ParsedStructure();
        for (int i = 0; i < hints.length; i++) {
            // Any hint containing "name" or "emailAddress" (for example "username") marks the
            // username field; if several hints match, the last one wins.
            if (hints[i].contains("name") || hints[i].contains("emailAddress")) {
                parsedStructure.setUsernameId((AutofillId)ids[i]);
                continue;
            }

            if (hints[i].contains("password")) {
                parsedStructure.setPasswordId((AutofillId)ids[i]);
                continue;
            }

        }

        boolean isBrowser = isBrowser(mAppPackageName);
        mMatchItems = getMatchPasswords(isBrowser);

        List<Dataset.Builder> datasetBuilders = new ArrayList<>();
        for(UserDataResponse.DataBean.PasscardBean passcardBean : mMatchItems) {
            String account;
            // Accounts not yet decrypted go through CommonUtils.decryptString first, which may
            // yield null.
            if(passcardBean.isAccountDecrypted() == false) {
                account = CommonUtils.decryptString(mContext, passcardBean.getAccount());//could be null
            } else {
                account = passcardBean.getAccount();
            }

            SparseArray<PasswordField> filteredPasswords =
                    PassCardUtils.getFilteredPasswordArray(CommonUtils.decryptString(mContext,
                            passcardBean.getFields().getEncrypted()));

            // Passcards with an empty account or no filtered passwords are skipped, so they never
            // appear as rows.
            if(account == null || TextUtils.isEmpty(account) || filteredPasswords == null || filteredPasswords.size() == 0)
                continue;

            RemoteViews presentation = new RemoteViews(mContext.getPackageName(),
                    android.R.layout.simple_list_item_1);
            presentation.setTextViewText(android.R.id.text1, account);

            Dataset.Builder dataBuilder = new Dataset.Builder();
            // Each row shows the account and fills the username with it and the password with the
            // first filtered password entry.
            dataBuilder.setValue(parsedStructure.getUsernameId(), AutofillValue.forText(account), presentation)
                    .setValue(parsedStructure.getPasswordId(),
                            AutofillValue.forText(filteredPasswords.get(0).getValue()), presentation);
            datasetBuilders.add(dataBuilder);
        }

        return datasetBuilders;
    }

    /**
     * Builds a PasswordItem from captured credentials. The display name tries the domain name
     * (browsers only), then the package-name rule, then the raw identity. Browser identities also
     * become an https URL and host; app identities are sent as the package name. The save
     * callbacks are empty, so the outcome is not reported back.
     */
    public void createPasscard(boolean isBrowser, String account, String password, String identity) {
        PasswordItem passwordItem = new PasswordItem();

        if(isBrowser) {
            passwordItem.displayName = getDisplayNameByDomain(identity);
        }

        if(TextUtils.isEmpty(passwordItem.displayName)) {
            passwordItem.displayName = getDisplayNameByPackageName(identity);
        }

        if(TextUtils.isEmpty(passwordItem.displayName)) {
            passwordItem.displayName = identity;
        }

        passwordItem.account = account;
        passwordItem.value = password;

        String packageName = "";
        if(isBrowser) {
            passwordItem.url = "https://" + identity;

            try {
                passwordItem.domain = (new URL(passwordItem.url)).getHost();
            } catch(MalformedURLException e) {
                passwordItem.domain = "";
            }

        } else {
            packageName = identity;
        }

        PassCardRemoteSource.getInstance(mContext).createPasscardForAutofill(passwordItem, packageName, new PassCardDataSource.SavePassCardCallback() {
            @Override
            public void onDataError(int errorCode) {
            }

            @Override
            public void onPassCardSaved(UserDataResponse.DataBean.PasscardBean passcardBean) {
            }

            @Override
            public void onDataNotAvailable() {
            }
        });

    }

    /**
     * Examples: "com.example.app" gives "example", "org.example.app" gives the whole string, and
     * "app" gives "app". Empty input gives "".
     */
    public String getDisplayNameByPackageName(String packageName) {
        String resultString = "";
        if(TextUtils.isEmpty(packageName))
            return resultString;

        String []arrString = packageName.split("\\.");
        if(arrString.length > 1) {
            if(arrString[0].equals("com")) {
                resultString = arrString[1];
            }else {
                resultString = packageName;
            }
        }else
            resultString = arrString[0];

        return resultString;
    }

    public List<UserDataResponse.DataBean.PasscardBean> getMatchPasswords() {
        boolean isBrowser = isBrowser(mAppPackageName);
        return getMatchPasswords(isBrowser);
    }

    public boolean hasMatchPasscards() {
        boolean isBrowser = isBrowser(mAppPackageName);
        return hasMatchPasscards(isBrowser);
    }

    /**
     * Exact match against BROWSER_PACKAGE_NAME; null or empty names are never browsers.
     */
    public boolean isBrowser(String packageName) {
        if(TextUtils.isEmpty(packageName))
            return false;

        for(String browserPackageName : BROWSER_PACKAGE_NAME) {
            if(packageName.equals(browserPackageName))
                return true;
        }

        return false;
    }

    /**
     * Replaces #FeatureName# with the autofill or app-assistant feature name and returns at once,
     * so #FeatureType# is only replaced in text without #FeatureName#.
     */
    public String replacePlaceholder(String text, boolean isFromAutofill) {
        if(text.contains("#FeatureName#")) {
            String featureName = "";
            if(isFromAutofill){
                featureName = mContext.getString(R.string.autofill_feature_name);
            }else{
                featureName = mContext.getString(R.string.app_assistant_feature_name);
            }
            return text.replace("#FeatureName#", featureName);
        }

        if(text.contains("#FeatureType#")) {
            String featureType = mContext.getString(R.string.autofill_feature_type);
            text = text.replace("#FeatureType#", featureType);
        }

        return text;

    }

    public List<UserDataResponse.DataBean.PasscardBean> getMatchPasswords(boolean isBrowser) {
        return getMatchPasswords(isBrowser, mTargetIdentity);
    }

    /**
     * Uses the stored target identity; true when at least one passcard matches it.
     */
    public boolean hasMatchPasscards(boolean isBrowser) {
        return (PasswordHelper.getInstance(mContext).getMatchPasswordsByAutofill(isBrowser, mTargetIdentity).size()>0);
    }

    public List<UserDataResponse.DataBean.PasscardBean> getMatchPasswords(String identify) {
        boolean isBrowser = isBrowser(mAppPackageName);
        return getMatchPasswords(isBrowser, identify);
    }

    /**
     * Every match lookup ends here; the other overloads supply the browser flag from the stored
     * package name or the identity from mTargetIdentity.
     */
    public List<UserDataResponse.DataBean.PasscardBean> getMatchPasswords(boolean isBrowser, String identify) {
        return PasswordHelper.getInstance(mContext).getMatchPasswordsByAutofill(
                isBrowser, identify);
    }

    private String getDisplayNameByDomain(String domain) {
        return UrlUtils.getDomainName(domain);
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public String getTargetIdentity() {
        return mTargetIdentity;
    }

    /**
     * Exact comparison against the Chrome package name; the argument shadows the field of the same
     * name.
     */
    public boolean isChromeBrowser(String mAppPackageName){
        return mAppPackageName.equals("com.android.chrome");
    }

    public void setAppPackageName(String mAppPackageName) {
        this.mAppPackageName = mAppPackageName;
    }

    public void setTargetIdentity(String mTargetIdentity) {
        this.mTargetIdentity = mTargetIdentity;
    }
}
