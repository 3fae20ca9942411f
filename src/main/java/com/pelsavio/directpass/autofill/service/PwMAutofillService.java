/*
 * Answers the platform's fill and save requests for other apps' login screens. onFillRequest
 * parses the latest assist structure and stores the caller's package name and a target identity in
 * the AutofillUtils singleton. The identity is the top private domain for listed browsers and the
 * package name otherwise. It then replies either with a locked dataset whose authentication intent
 * opens an unlock or expiry screen, or with no data when the app assistant is enabled. When two or
 * more fields are found, the response also carries SaveInfo, so the platform can later call
 * onSaveRequest, which reads the typed credentials and stores a passcard under the identity kept
 * from the preceding fill request.
 */
package com.pelsavio.directpass.autofill.service;

import android.annotation.SuppressLint;
import android.app.assist.AssistStructure;
import android.content.IntentSender;
import android.os.Build;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.autofill.AutofillId;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.helper.AutofillHelper;
import com.pelsavio.directpass.autofill.helper.AutofillStructureParser;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(api = Build.VERSION_CODES.O)
public class PwMAutofillService extends AutofillService {
    static final Logger Log = LoggerFactory.getLogger(PwMAutofillService.class);

    @NonNull
    private RemoteViews createAuthRemoteVire(@NonNull String packageName, @NonNull CharSequence title) {
        RemoteViews authPresentation = new RemoteViews(packageName, R.layout.autofill_unlock_content);
        authPresentation.setTextViewText(R.id.text, title);
        authPresentation.setImageViewResource(R.id.icon, R.drawable.img_autofill_logo);
        return authPresentation;
    }

    @Override
    public void onConnected() {
        super.onConnected();
    }

    /**
     * Returns a builder holding one dataset that covers every field in ids, with no values and an
     * authentication intent. Picking the row launches the intent instead of filling anything.
     * hints and ids are passed into the intent so the launched screen knows which fields it
     * serves.
     */
    private FillResponse.Builder createAuthResponse(String[] hints, AutofillId[] ids) {
        Log.info("Create view for authentication.");
        FillResponse.Builder responseBuilder = new FillResponse.Builder();
        Dataset.Builder dataBuilder = new Dataset.Builder();

        final IntentSender sender;
        // The expiry screen replaces the unlock screen when either the trial or the current
        // subscription check reports expired.
        if(AccountStatusHelper.isTrialExpired(PwMAutofillService.this) ||
                CommonUtils.getCurrentExpired(getApplicationContext())){
            sender = AutofillUtils.getInstance(PwMAutofillService.this).createIntentSenderForExpireRequest(
                    PwMAutofillService.this, hints, ids, false
            );
        }else {
            sender = AutofillUtils.getInstance(PwMAutofillService.this).createIntentSenderForAuthRequest(
                    PwMAutofillService.this, hints, ids, false
            );
        }

        RemoteViews authPresentation = createAuthRemoteVire(
                getPackageName(), getString(R.string.autofill_auth_request_title));

        // All ids share the same presentation and sender; the value is null because nothing may be
        // filled before authentication.
        for (AutofillId id : ids) {
            dataBuilder.setValue(id, null, authPresentation).setAuthentication(sender);
        }

        Dataset dataset = dataBuilder.build();
        responseBuilder.addDataset(dataset);

        return responseBuilder;
    }

    /**
     * Flattens the field map into parallel hint and id arrays. It then builds either the locked
     * auth response (when hasDBPermission is true, as in every call here) or a response with
     * matching saved passcards. Returns null when the builder rejects the result, and callers turn
     * that into onSuccess(null).
     */
    private FillResponse createResponse(boolean hasAppPermission, boolean hasDBPermission, ArrayMap<String, AutofillId> fillIds) {
        FillResponse.Builder fillResponse = new FillResponse.Builder();

        String[] hints = new String[fillIds.size()];
        AutofillId[] ids = new AutofillId[fillIds.size()];

        // hints[i] and ids[i] come from the same entry, so index i pairs a hint with its field, in
        // the map's iteration order.
        int index = 0;
        for(Map.Entry<String, AutofillId> idEntry : fillIds.entrySet()) {
            hints[index] = idEntry.getKey();
            ids[index] = idEntry.getValue();
            index++;
        }

        if(hasDBPermission) {
            fillResponse = createAuthResponse(hints, ids);
        } else {
            fillResponse = AutofillUtils.getInstance(this).createMatchResponse(hints, ids);
        }

        // Save is offered only when two or more fields were found; see
        // checkFieldsHasAccountAndPassword.
        if(checkFieldsHasAccountAndPassword(fillIds)) {
            Log.info("Find account and password, create Save Request");
            createSaveInfo(fillResponse, ids);
        }

        // Only IllegalArgumentException from build() is caught and logged; the method then returns
        // null.
        FillResponse response = null;
        try {
            response = fillResponse.build();
        } catch (IllegalArgumentException e) {
            Log.error(e.getMessage());
        }

        return response;
    }

    /**
     * Attaches SaveInfo only when the master-password table value is non-empty and neither the
     * trial nor the current subscription has expired; otherwise the response has no save support.
     */
    private void createSaveInfo(FillResponse.Builder fillResponse, AutofillId[] ids) {
        AccountStatusHelper.checkLocalModeTrialValidity(PwMAutofillService.this);
        Boolean hasMPTable = !TextUtils.isEmpty(AccountStatusHelper.getMPtable(PwMAutofillService.this));
        Boolean isTrialOrExpired = AccountStatusHelper.isTrialExpired(PwMAutofillService.this) ||
                CommonUtils.getCurrentExpired(getApplicationContext());

        // FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE lets the platform start the save flow once all listed
        // views disappear, without an explicit commit.
        if(hasMPTable && isTrialOrExpired == false) {
            fillResponse.setSaveInfo(
                    new SaveInfo.Builder(SaveInfo.SAVE_DATA_TYPE_PASSWORD | SaveInfo.SAVE_DATA_TYPE_USERNAME, ids)
                            .setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE)
                            .build());
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onFillRequest(@NonNull FillRequest request, @NonNull CancellationSignal cancellationSignal, @NonNull FillCallback callback) {
        Log.debug("onFillRequest");

        // With the user's autofill setting off, the service answers with no data so the platform
        // shows nothing.
        if(AutofillHelper.getAutofillServiceSetting(PwMAutofillService.this) == false) {
            Log.info("The autofill settings is closed.");
            callback.onSuccess(null);
            return;
        }

        AutofillStructureParser parser = AutofillStructureParser.getInstance();
        AssistStructure structure = parser.getLatestAssistStructure(request);
        String packageName = parser.parsePackageName(structure);

        boolean isBrowser = AutofillUtils.getInstance(this).isBrowser(packageName);
        // Maps hint keys such as "username" and "password" to the ids of fillable fields;
        // onSaveRequest and createResponse both rely on those keys.
        ArrayMap<String, AutofillId> fillableIds = parser.getAutofillableFields(structure, false /*saveRequest*/);

        Log.info("Receive fill request for app: " + packageName);

        String domain = parser.parseWebsiteDomain(structure);

        // Package name and target identity live in the singleton so that later calls (match
        // lookup, the launched activity's intent, onSaveRequest) read the same request's values.
        AutofillUtils.getInstance(this).setAppPackageName(packageName);

        String targetIdentify;
        // Example: for a listed browser on a login page, the identity becomes the top private
        // domain of the page's domain. If that result is empty, the package name is used instead.
        if(isBrowser) {
            targetIdentify = UrlUtils.getTopPrivateDomain(domain);
        } else {
            targetIdentify = packageName;
        }
        if(TextUtils.isEmpty(targetIdentify)){
            targetIdentify = packageName;
        }
        AutofillUtils.getInstance(this).setTargetIdentity(targetIdentify);

        try {
            // Listed browsers other than Chrome always get the locked response when at least one
            // field exists, whatever the assistant setting.
            if (AutofillUtils.getInstance(this).isBrowser(packageName) && !AutofillUtils.getInstance(this).isChromeBrowser(packageName)) {
                if(checkFieldsHasAccountOrPassword(fillableIds)) {
                    Log.info("Find the account and password field, request unlock pin.");

                    boolean isEnableAssistant = AppExtensionUtils.isEnableAppAssistant(this);
                    FillResponse fillResponse = createResponse(isEnableAssistant, true, fillableIds);
                    if (fillResponse != null)
                        callback.onSuccess(fillResponse);
                    else
                        callback.onSuccess(null);
                } else {
                    Log.info("Can not find the account and password field.");
                    callback.onSuccess(null);
                }
            } else {
                boolean isEnableAssistant = AppExtensionUtils.isEnableAppAssistant(this);
                // With the app assistant enabled, Chrome and ordinary apps never get datasets
                // here. The assistant handles them, and the force-start flag is set only when two
                // or more fields exist and the assistant has not started.
                if(isEnableAssistant) {
                    Log.info("Find the account and password field, request unlock pin.");

                    if(checkFieldsHasAccountAndPassword(fillableIds)){
                        Log.info("Autofill service find the account or password field.");
                        if (!AppExtensionController.isStart()) {
                            Log.info("Assistant does not start yet, set force start flag.");
                            AppExtensionHelper.setEnableFromAutofill(true);
                        }
                    }
                    callback.onSuccess(null);
                } else {
                    if (checkFieldsHasAccountOrPassword(fillableIds)) {
                        Log.info("Find the account and password field, request unlock pin.");

                        // Same locked-response path as the non-Chrome browser branch, used when
                        // the assistant is off.
                        boolean isEnableAssistant2 = AppExtensionUtils.isEnableAppAssistant(this);
                        FillResponse fillResponse = createResponse(isEnableAssistant2, true, fillableIds);
                        if (fillResponse != null)
                            callback.onSuccess(fillResponse);
                        else
                            callback.onSuccess(null);
                    } else {
                        Log.info("Can not find the account and password field.");
                        callback.onSuccess(null);
                    }
                }
            }
        } catch(Exception e) {
            Log.info("Can not find the account and password field, Exception: " + e.getMessage());
        }
    }

    /**
     * Counts fields only: any two entries pass, whatever their hint keys are.
     */
    private boolean checkFieldsHasAccountAndPassword(ArrayMap<String, AutofillId> fillableIds) {
        if(fillableIds.size() >= 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any non-empty map, so a lone username or lone password field is enough.
     */
    private boolean checkFieldsHasAccountOrPassword(ArrayMap<String, AutofillId> fillableIds) {
        if(fillableIds.size() >= 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSaveRequest(@NonNull SaveRequest request, @NonNull SaveCallback callback) {
        Log.debug("onSaveRequest");

        // Returns before any parsing or tracking when the autofill setting is off.
        if(AutofillHelper.getAutofillServiceSetting(PwMAutofillService.this) == false) {
            Log.info("The autofill settings is closed.");
            return;
        }

        FcmAnalytics.addPasscard(FcmAnalytics.ADD_METHOD.autofill);

        AutofillStructureParser parser = AutofillStructureParser.getInstance();
        AssistStructure structure = parser.getLatestAssistStructure(request);
        String packageName = parser.parsePackageName(structure);

        boolean isBrowser = AutofillUtils.getInstance(this).isBrowser(packageName);
        // Rebuilds the hint-to-id map from the saved structure so the typed values can be looked
        // up by the same "username" and "password" keys.
        ArrayMap<String, AutofillId> fillableIds = parser.getAutofillableFields(structure, false /*saveRequest*/);

        String account = null;
        String password = null;
        // Candidate nodes are read from the parser after getAutofillableFields, which must run
        // first on this structure.
        List<AssistStructure.ViewNode> fieldNodes = parser.getCandidateNode();
        // account and password persist across nodes, so they may come from different nodes; the
        // first node at which both are set ends the loop.
        for(AssistStructure.ViewNode node:fieldNodes) {
            for(Map.Entry<String, AutofillId> entry:fillableIds.entrySet()) {
                if(entry.getValue() == node.getAutofillId()) {
                    if(entry.getKey().equals("username")) {
                        try {
                            // A node with no text makes toString throw, and the value then stays
                            // null.
                            account = node.getText().toString();
                        } catch(Exception e) {
                            account = null;
                        }
                    }

                    if(entry.getKey().equals("password")) {
                        try {
                            password = node.getText().toString();

                        } catch(Exception e) {
                            password = null;
                        }
                    }
                }
            }

            // The passcard is created only when a target identity remains from an earlier fill
            // request and both values were found; it is then filed under that identity.
            if(AutofillUtils.getInstance(this).getTargetIdentity() != null &&
                    account != null && password != null) {
                UBMTracker.getInstance(this).recordActionEvent("AddPasscardFromAppManuallyAutofill", UBMProperty.actionSource.AUTOFILL, null);
                AutofillUtils.getInstance(this).createPasscard(isBrowser, account, password, AutofillUtils.getInstance(this).getTargetIdentity());
                Log.info("Autofill save successful, identify:" + AutofillUtils.getInstance(this).getTargetIdentity());
                return;
            }
        }

        // Reached only when the loop ended without saving; each missing value is logged
        // separately.
        if(account == null) {
            Log.error("Save passcard fail, can not find the account.");
        }

        if(password == null) {
            Log.error("Save passcard fail, can not find the password.");
        }
    }
}
