/*
 * Sends usage events from the app to Amazon Mobile Analytics through one shared tracker.
 * getInstance builds the single instance, and its constructor sets up the analytics manager with
 * Cognito credentials. Each record path starts a new thread and asks createUBMDefaultEvent for an
 * event carrying the common device, mode, timezone and vid attributes. It then adds its own
 * attributes and records and submits the event only when AccountStatusHelper reports anonymous
 * feedback is on. The application context and the manager are set once in the constructor and
 * shared by all those threads; if setup fails the manager stays null and record calls return at
 * once.
 */
package com.pelsavio.directpass.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.event.DefaultEventClient;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.model.FootPrintPayload;
import com.pelsavio.directpass.tracker.UBMProperty.actionSource;
import com.pelsavio.directpass.tracker.UBMProperty.eventType;
import com.pelsavio.directpass.tracker.UBMProperty.promotionAction;
import com.pelsavio.directpass.tracker.UBMProperty.promotionName;
import com.pelsavio.directpass.tracker.UBMProperty.promotionType;
import com.pelsavio.directpass.tracker.UBMProperty.scanAppByMarsResult;
import com.pelsavio.directpass.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A process-wide singleton; callers reach it only through getInstance, since the constructor is
 * private.
 */
public class UBMTracker {
    private static final Logger _Log = LoggerFactory.getLogger(UBMTracker.class);

    /**
     * Created lazily by getInstance and never reset, so the first call decides the one instance
     * for the whole process.
     */
    private static UBMTracker __instance;

    /**
     * Holds the application context rather than the caller's context, so the long-lived singleton
     * and its worker threads keep only that reference.
     */
    private Context _appCtx = null;

    /**
     * Null when initialization threw InitializationException. Every record method checks this on
     * the caller's thread before starting a worker, and nothing reassigns it after the
     * constructor.
     */
    private MobileAnalyticsManager _mobileAnalytics;

    /**
     * Synchronized so two threads racing on the first call cannot build two trackers. The context
     * passed on later calls is ignored, and the instance is always built with isApppExtender set
     * to true.
     */
    public static synchronized UBMTracker getInstance(Context ctx) {
        if (__instance == null) {
            __instance = new UBMTracker(ctx.getApplicationContext(), true);
        }

        return __instance;
    }

    /**
     * Initialization failure is caught and only logged, which leaves _mobileAnalytics null. Every
     * record method and submitEvents then return without doing anything.
     */
    private UBMTracker(Context ctx, boolean isApppExtender) {
        // Both the credentials provider and the manager below are given this application context.
        _appCtx = ctx.getApplicationContext();
        try {
            // The same region, US_EAST_1, is passed to both the credentials provider and the
            // manager.
            CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(_appCtx,
                    "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            AnalyticsConfig analyticsConfig = new AnalyticsConfig(clientConfiguration);
            // isApppExtender decides whether the event client collects events at all; getInstance
            // always passes true.
            analyticsConfig.withAllowsEventCollection(isApppExtender);
            // getOrCreateInstance returns the manager for this app id, building it on first use;
            // an InitializationException here skips the logging setup below and lands in the
            // catch.
            _mobileAnalytics = MobileAnalyticsManager.getOrCreateInstance(_appCtx, "YOUR_APP_ID",
                    Regions.US_EAST_1, cognitoProvider, analyticsConfig, null);

            // Logs the collection flag read back from the event client after setup, plus whether
            // delivery over mobile data is allowed by the config.
            _Log.debug("allowEventCollection:" + ((DefaultEventClient)_mobileAnalytics.getEventClient()).getAllowEventCollection());
            _Log.debug("allowWANDelivery:" + analyticsConfig.getAllowWANDelivery());

            // Sets the java.util.logging logger for com.amazonaws to ALL, so SDK messages at every
            // level pass this logger's level filter.
            java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.amazonaws");
            logger.setLevel(java.util.logging.Level.ALL);
        } catch (InitializationException e) {
            _Log.error("Failed to initialize Amazon Mobile Analytics");
        }
    }

    /**
     * Records a page view. A null or empty pageId is dropped inside the worker thread, after that
     * thread has already been started.
     */
    public void recordPageEvent(final String pageId) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(pageId)) {
                    return;
                }
                // The event is built before the consent check, so it is created even when it will
                // be discarded.
                AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.PAGEVIEWED);
                defaultEvent.addAttribute("page_id", pageId);
                // Only with anonymous feedback on is the event recorded, submitted at once and the
                // same page id passed to GlobalTracker as a screen name; otherwise the event is
                // discarded.
                if(AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                    _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                    _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                    _mobileAnalytics.getEventClient().submitEvents();
                    GlobalTracker.getInstance(_appCtx).sendScreenName(pageId);
                }
            }
        }).start();
    }

    /**
     * Records an action. When isResultEvent is false, result chooses the attribute name for
     * domainOrTemplateName: true gives action_domain, false gives package_name, and a null or
     * empty name adds nothing. When isResultEvent is true the name is ignored and result becomes
     * action_result Pass or Failed. Example: name "example.com", isResultEvent false, result true
     * yields action_domain=example.com.
     */
    public void recordActionEvent(final String actionType, final actionSource actionSource,
                                  final String domainOrTemplateName, final boolean isResultEvent, final boolean result) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountStatusHelper.isLocalMode(_appCtx);
                // InitializationException while building or sending the event is caught and
                // logged, so it does not escape the worker thread.
                try {
                    AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.ACTTAKEN);
                    defaultEvent.addAttribute("action_type", actionType);
                    defaultEvent.addAttribute("action_source", actionSource.toString());
                    if (!isResultEvent) {
                        if (!TextUtils.isEmpty(domainOrTemplateName)) {
                            defaultEvent.addAttribute(result ? "action_domain" : "package_name",
                                    domainOrTemplateName);
                        }
                    } else {
                        defaultEvent.addAttribute("action_result", result ? "Pass" : "Failed");
                    }

                    if (AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                        _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                        _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                        _mobileAnalytics.getEventClient().submitEvents();
                    }
                } catch (InitializationException e) {
                    _Log.error("Failed to initialize Amazon Mobile Analytics");
                }
            }
        }).start();
    }

    /**
     * Three-argument form: a non-empty name that UrlUtils.matchesWebUrl accepts becomes
     * action_domain, any other non-empty name becomes template_name, and a null or empty name adds
     * neither.
     */
    public void recordActionEvent(final String actionType, final actionSource actionSource,
                                  final String domainOrTemplateName) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountStatusHelper.isLocalMode(_appCtx);
                try {
                    AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.ACTTAKEN);
                    defaultEvent.addAttribute("action_type", actionType);
                    defaultEvent.addAttribute("action_source", actionSource.toString());
                    if (!TextUtils.isEmpty(domainOrTemplateName)) {
                        if (UrlUtils.matchesWebUrl(domainOrTemplateName))
                            defaultEvent.addAttribute("action_domain", domainOrTemplateName);
                        else
                            defaultEvent.addAttribute("template_name", domainOrTemplateName);
                    }

                    if (AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                        _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                        _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                        _mobileAnalytics.getEventClient().submitEvents();
                    }
                } catch (InitializationException e) {
                    _Log.error("Failed to initialize Amazon Mobile Analytics");
                }
            }
        }).start();
    }

    /**
     * Adds every entry of dict as an extra attribute after action_type and action_source, in the
     * map's iteration order; a null dict adds nothing.
     */
    public void recordCustomActionEvent(final String actionType, final actionSource actionSource,
                                  final Map<String, String> dict) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountStatusHelper.isLocalMode(_appCtx);
                try {
                    AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.ACTTAKEN);
                    defaultEvent.addAttribute("action_type", actionType);
                    defaultEvent.addAttribute("action_source", actionSource.toString());
                    if (dict != null) {
                        for (Map.Entry<String, String> item : dict.entrySet()) {
                            defaultEvent.addAttribute(item.getKey(), item.getValue());
                        }
                    }

                    if (AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                        _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                        _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                        _mobileAnalytics.getEventClient().submitEvents();
                    }
                } catch (InitializationException e) {
                    _Log.error("Failed to initialize Amazon Mobile Analytics");
                }
            }
        }).start();
    }

    /**
     * Records an assistant launch from a notification. action_domain is added only when domain is
     * non-empty, while package_name is always added as given.
     */
    public void recordLaunchAssistantFromNotification(final String actionType, final actionSource actionSource,
                                  final String domain, final String packageName) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountStatusHelper.isLocalMode(_appCtx);
                try {
                    AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.ACTTAKEN);
                    defaultEvent.addAttribute("action_type", actionType);
                    defaultEvent.addAttribute("action_source", actionSource.toString());
                    if (!TextUtils.isEmpty(domain)) {
                        defaultEvent.addAttribute("action_domain", domain);
                    }
                    defaultEvent.addAttribute("package_name", packageName);

                    if (AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                        _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                        _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                        _mobileAnalytics.getEventClient().submitEvents();
                    }
                } catch (InitializationException e) {
                    _Log.error("Failed to initialize Amazon Mobile Analytics");
                }
            }
        }).start();
    }

    /**
     * Supplies the fixed page id AndroidScreen_PasscardList for promotions reported without an
     * explicit page.
     */
    public void recordPromotiomEvemt(final promotionType promotionType, final promotionName promotionName, final promotionAction promotionAction) {

        recordPromotiomEvemt("AndroidScreen_PasscardList", promotionType, promotionName, promotionAction);
    }
    /**
     * Builds a PROMOTION event with page_id and the three enum arguments sent through toString, so
     * the reported values follow whatever those enums' toString returns.
     */
    public void recordPromotiomEvemt(final String pageID, final promotionType promotionType, final promotionName promotionName, final promotionAction promotionAction) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.PROMOTION);
                defaultEvent.addAttribute("page_id", pageID);
                defaultEvent.addAttribute("promotion_type", promotionType.toString());
                defaultEvent.addAttribute("promotion_name", promotionName.toString());
                defaultEvent.addAttribute("promotion_action", promotionAction.toString());

                if (AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                    _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                    _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                    _mobileAnalytics.getEventClient().submitEvents();
                }
            }
        }).start();
    }

    /**
     * Defaults isAppExtension to false, so the event is tagged ValidateMasterPassword.
     */
    public void recordUnlockPinResult(actionSource actionSource, final Boolean result){

        recordUnlockPinResult(false, actionSource, result);
    }
    /**
     * isAppExtension picks the action_type, ValidateMasterPassword or
     * ValidateMasterPasswordByAppExtension, and result becomes action_result Pass when true or
     * Failed when false.
     */
    public void recordUnlockPinResult(final boolean isAppExtension, final actionSource actionSource, final Boolean result) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {

                AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.ACTTAKEN);
                if (!isAppExtension){
                    defaultEvent.addAttribute("action_type", "ValidateMasterPassword");
                }
                else{
                    defaultEvent.addAttribute("action_type", "ValidateMasterPasswordByAppExtension");
                }
                defaultEvent.addAttribute("action_source", actionSource.toString());
                if (result){
                    defaultEvent.addAttribute("action_result", "Pass");
                }
                else{

                    defaultEvent.addAttribute("action_result", "Failed");
                }
                if( AccountStatusHelper.getAnonymousfeedback(_appCtx) ){
                    _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                    _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                    _mobileAnalytics.getEventClient().submitEvents();
                }
            }
        }).start();
    }

    /**
     * Unpacks the footprint metadata counts and per-category maps and hands them, in this order,
     * to the private recordLaunchEvent.
     */
    public void recordLaunchEvent(final boolean bFromShortCut, FootPrintPayload.MetadataBean metaData) {
        recordLaunchEvent(bFromShortCut, metaData.getPasscardQuantity(),
                metaData.getSecureNoteQuantity(), metaData.getSecureNoteQuantityByCategory(),
                metaData.getVaultQuantity(), metaData.getVaultQuantityByCategory());
    }
    /**
     * RecordLaunchEvent
     **/
    private void recordLaunchEvent(final boolean bFromShortCut, final int passCardCount, final int secureNoteCount,
                                   final HashMap SecureNoteQuantityByCategory, final int vaultCount,
                                   final HashMap VaultQuantityByCategory) {
        // bFromShortCut picks action_source SHORTCUT over APP. Counts are sent as decimal strings
        // and each non-null category map as a JSON object built by Gson; a null map omits its
        // attribute. Example: passCardCount 12 and a vault map {"work":3} give
        // number_of_passcards="12" and number_of_vaults_by_category={"work":3}.
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable(){
            @Override
            public void run(){
                AccountStatusHelper.isLocalMode(_appCtx);

                try {
                    AnalyticsEvent defaultEvent = createUBMDefaultEvent(
                            _appCtx, eventType.ACTTAKEN);
                    defaultEvent.addAttribute("action_type",  "LaunchApp");
                    if (!bFromShortCut){
                        defaultEvent.addAttribute("action_source", actionSource.APP.toString());
                    }
                    else {
                        defaultEvent.addAttribute("action_source", actionSource.SHORTCUT.toString());
                    }
                    defaultEvent.addAttribute("number_of_passcards", String.valueOf(passCardCount));
                    defaultEvent.addAttribute("number_of_notes", String.valueOf(secureNoteCount));
                    if (SecureNoteQuantityByCategory != null) {
                        defaultEvent.addAttribute("number_of_notes_by_category",
                                new Gson().toJson(SecureNoteQuantityByCategory));
                    }
                    defaultEvent.addAttribute("number_of_vaults", String.valueOf(vaultCount));
                    if (VaultQuantityByCategory != null) {
                        defaultEvent.addAttribute("number_of_vaults_by_category",
                                new Gson().toJson(VaultQuantityByCategory));
                    }

                    if( AccountStatusHelper.getAnonymousfeedback(_appCtx) ){
                        _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                        _Log.debug("DefaultEvent:" + defaultEvent.toString());
                        _mobileAnalytics.getEventClient().submitEvents();
                    }
                } catch ( InitializationException e ) {
                    _Log.error("Failed to initialize Amazon Mobile Analytics");
                }
            }
        }).start();

    }

    /**
     * Always tagged with action_source APPEXTENSION, with the scan outcome enum as action_result
     * and the package name as given.
     */
    public void recordMarsScanEvent(final scanAppByMarsResult marsResult, final String package_name) {
        if (_mobileAnalytics == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalyticsEvent defaultEvent = createUBMDefaultEvent(_appCtx, eventType.ACTTAKEN);
                defaultEvent.addAttribute("action_type", "ScanAppByMars");
                defaultEvent.addAttribute("action_source", actionSource.APPEXTENSION.toString());
                defaultEvent.addAttribute("action_result", marsResult.toString());
                defaultEvent.addAttribute("package_name", package_name);

                if (AccountStatusHelper.getAnonymousfeedback(_appCtx)) {
                    _mobileAnalytics.getEventClient().recordEvent(defaultEvent);
                    _Log.debug("DefaultEvent Attributes:" + defaultEvent.getAllAttributes().toString());
                    _mobileAnalytics.getEventClient().submitEvents();
                }
            }
        }).start();

    }

    /**
     * Builds the base event shared by every record path: the event type name, the advertising id
     * as device_id, local or cloud mode, the default time zone ID such as Europe/Paris, and vid.
     * vid comes from the license info and falls back to AnalyticsReceiver when that value is null
     * or empty. Callers reach this only after their null check on _mobileAnalytics.
     */
    private AnalyticsEvent createUBMDefaultEvent(Context ctx, eventType eventType) {
        boolean isLocal = AccountStatusHelper.isLocalMode(ctx);
        String mode = isLocal ? "local" : "cloud";
        String vid = AccountStatusHelper.getLicenseInfoBean(ctx).getVID();
        if (TextUtils.isEmpty(vid)) {
            vid = AnalyticsReceiver.getVID(ctx);
        }
        AnalyticsEvent defaultEvent = _mobileAnalytics.getEventClient().createEvent(eventType.toString())
                .withAttribute("device_id", AppStatusHelper.getAdvertisingID(ctx))
                .withAttribute("mode", mode).withAttribute("timezone", TimeZone.getDefault().getID())
                .withAttribute("vid", vid);
        return defaultEvent;
    }

    /**
     * Returns null when initialization failed, so callers must check before use.
     */
    public MobileAnalyticsManager getAnalyticsManager() {
        return _mobileAnalytics;
    }

    /**
     * Asks the event client to send events it has already recorded. It does nothing when anonymous
     * feedback is off or the manager failed to start, and unlike the record methods it starts no
     * thread.
     */
    public void submitEvents() {
        if (AccountStatusHelper.getAnonymousfeedback(_appCtx) && _mobileAnalytics != null){
            _mobileAnalytics.getEventClient().submitEvents();
        }
    }
}
