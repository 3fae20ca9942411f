/*
 * Drives record and replay of saved logins inside an Android WebView. It maps a page URL to a site
 * id, finds the stored passcards for that site, and injects a content script into the page with
 * the chosen passcard and the cached pattern substituted in. The host calls loadUrl, then forwards
 * page-start, page-finish and JavaScript bridge messages to onPageStarted, onPageFinished and
 * onJavaScriptMessage, which carry the current URL, site id and specified passcard from one load
 * to the next. Each injection rotates a static nonce, and only bridge messages carrying that nonce
 * reach the registered callbacks. Network results and replay outcomes come back over EventBus, so
 * onStart must register the instance before they can be delivered.
 */
package com.pelsavio.directpass.PwmEngine;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pelsavio.directpass.RetrofitTask.GetPatternByDomainTask;
import com.pelsavio.directpass.RetrofitTask.SendRealtimeFeedbackTask;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.OperationContextEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PersistDataHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.GetPatternByDomainResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class OperationContext {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OperationContext.class),  "[OperationContext] ");

    /**
     * Substituted for the pattern placeholder when no pattern is stored for the site; it is a
     * quoted literal and is placed into the content script as-is.
     */
    private static final String DEFAULT_PATTERN_STRING = "'null'";
    /**
     * Site id used whenever a URL has no known site; replay URLs always map to it, and
     * onPageFinished and convertReplayUrlToTargetUrl reset the current id back to it.
     */
    private static String DEFAULT_SITE_ID = "0";

    static int PROBE_RESULT_REPLAY_BY_SELECTING_PASSCARD = -1;
    /**
     * Nonce of the most recently built content script. createNonceContentScript replaces it on
     * every injection, and passSecurityCheck rejects any bridge message whose nonce differs, so
     * messages from an earlier injection stop being accepted. Being static, one value is shared by
     * all instances.
     */
    static String CURRENT_SCRIPT_NONCE;
    static int PROBE_RESULT_NO_AVAILABLE_PASSCARD = -2;
    /**
     * The three CSP flags start permissive and are rewritten by inspectResponseHeader on a worker
     * thread, so a reader can still see the old values until that check completes.
     */
    public boolean cspScriptSrcNone = true;
    public boolean canWebPageUseJsEval = true;
    public boolean cspScriptSrcUnsafeInline = true;
    /**
     * Becomes true when the engine reports a probe result through onProbeReturn.
     */
    public boolean hasProbed = false;
    /**
     * Passcard chosen for replay; set from a passcard_id query parameter or by loginWithPasscard,
     * and cleared after an external page finishes loading.
     */
    JSONObject mobjSpecifiedPasscard;
    /**
     * Site id as text; it must parse as an integer because injectReplayScript passes it to
     * Integer.valueOf.
     */
    String mstrCurrentSiteId = DEFAULT_SITE_ID;
    String mstrCurrentUrl = "";
    ArrayList<String> mTextIdPool = new ArrayList<>();
    ArrayList<String> mPasswordIdPool = new ArrayList<>();
    String mstrSiteType = "";
    boolean mboolCanLogin = false;
    /**
     * True while a replay URL carrying a passcard_id is being handled; onPageFinished clears it
     * once an external page has loaded.
     */
    boolean mboolGoingToReplay = false;
    private Map<Integer, String> mmapSiteIdAndSpecifiedPasscardId;
    private WebView mWebView;
    /**
     * Passcards matching the page being loaded, filtered by domain and editability in
     * onPageStarted; null on internal pages, on lookup failure or when none match.
     */
    private JSONArray mjsonaryAvailablePasscards;
    private Context mContext;
    /**
     * Last user event; cacheUserEvent replaces it and treatAsClickUserEvent creates one when it is
     * empty.
     */
    private PwmUserEventBean mUserEventCache;
    /**
     * Passcard id currently requested for replay. onPageFinished sets it to null after an external
     * page, while the cache field below keeps the last id given to specifyPasscardID, so
     * getCachedPasscardID still returns it.
     */
    private String mstrSpecifiedPasscardID = "";
    private String mstrSpecifiedPasscardIDCache = "";
    private String strCachedMemoItemValue;
    private OperationCallback mOperationCallback;
    /**
     * Pattern text read from preferences under the key "Pattern-" plus the site id, substituted
     * into each injected script.
     */
    private String mCurrentPattern;
    /*
     * passcard being replayed; mLastReplayAccount saves the account name of the replayed passcard.
     * */
    private String mCurrentPasscard;
    private String mLastReplayAccount;
    private UserCallback mUserCallback;

    // bit fields of the engine feedback result ID
    private final int FEEDBACK_SEC_RESULT_filter = 0xFF000000;
    /**
     * The result id packs three fields: the top byte selects success (0) or error, bits 8 to 15
     * select record (0) or replay, and bits 4 to 7 select heuristic, pattern or dual mode;
     * onEngineFeedback masks each one out in turn.
     */
    private final int FEEDBACK_SEC_RESULT_SUCCESS = 0;
    private final int FEEDBACK_SEC_RESULT_ERROR = 0x10000000;
    private final int FEEDBACK_SEC_ENGINE_ACTION_filter = 0xFF00;
    private final int FEEDBACK_SEC_ENGINE_ACTION_RECORD = 0;
    private final int FEEDBACK_SEC_ENGINE_ACTION_REPLAY = 0x100;
    private final int FEEDBACK_SEC_ENGINE_OPERATION_TYPE_filter = 0xF0;
    private final int FEEDBACK_SEC_ENGINE_OPERATION_TYPE_HEURISTIC = 0;
    private final int FEEDBACK_SEC_ENGINE_OPERATION_TYPE_PATTERN = 0x10;
    private final int FEEDBACK_SEC_ENGINE_OPERATION_TYPE_DUAL_MODE = 0x20;
    private final String FEEDBACK_PURPOSE_STATISTICS = "statistics";
    private final String FEEDBACK_TYPE_HEURISTIC = "heuristic";
    private final String FEEDBACK_TYPE_PATTERN = "pattern";
    private final String FEEDBACK_TYPE_DUAL_MODE = "dual mode";
    private final String FEEDBACK_TYPE_ACTION_RECORD = "record";
    private final String FEEDBACK_TYPE_ACTION_REPLAY = "replay";
    private final String FEEDBACK_RESULT_SUCCESS = "success";
    private final String FEEDBACK_RESULT_FAILED = "failed";

    /**
     * Keeps the context for helper lookups; injection and key dispatch also need a WebView from
     * attachToWebView, and EventBus events arrive only after onStart.
     */
    public OperationContext(Context context) {
        mContext = context;
    }

    /**
     * Fills the template's three placeholders with a fresh nonce, the passcard JSON and the
     * pattern. An empty or null template is returned unchanged and leaves the current nonce as it
     * was; otherwise the static nonce is replaced first, so a script injected earlier can no
     * longer pass the bridge check.
     */
    private static String createNonceContentScript(String templateContentScript, String passcard, String pattern) {
        String contentScript = templateContentScript;

        if (TextUtils.isEmpty(contentScript)) {
            return contentScript;
        }

        CURRENT_SCRIPT_NONCE = generateScriptNonce();

        Log.debug("createNonceContentScript(): Current script nonce = " + CURRENT_SCRIPT_NONCE);

        // String.replace swaps every occurrence, so the template may use each placeholder several
        // times.
        contentScript = contentScript.replace("$scr_nonce$", CURRENT_SCRIPT_NONCE);
        contentScript = contentScript.replace("$current_passcard$", passcard);
        contentScript = contentScript.replace("$current_pattern$", pattern);

        return contentScript;
    }

    /**
     * Shared generator for script nonces; SecureRandom is a cryptographically strong generator, so
     * a nonce cannot be derived from earlier ones.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    /**
     * Returns 16 random bytes as 32 lowercase hex characters.
     */
    private static String generateScriptNonce() {
        byte[] bytes = new byte[16];
        NONCE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns a byte such as -1 into 255, so every byte prints as exactly
            // two digits, here ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Static map from host name to site id, shared by all instances; stays null until
     * initSiteIDTable finds stored domain data.
     */
    private static HashMap<String, String> sSiteMap = null;

    /**
     * Loads the domain-to-site table from the persisted pattern file once per process; later calls
     * return at once while the map is non-empty. When no domain data is stored the map stays null,
     * which makes getUrlSiteIdLocal ask the server instead. attachToWebView calls it from a
     * background task because it reads storage synchronously.
     */
    static void initSiteIDTable(Context context) {
        if (sSiteMap != null && sSiteMap.size() > 0) return;

        String strValue;
        PersistDataHelper persistDataHelper = PersistDataHelper.getInstance(context);
        String strPatternDB = persistDataHelper.readPersistDataSync(EnvProperty.TowerPatternDataFile);
        strValue = FcmHelperFunc.getValueFromJsonString(strPatternDB, "domainDB", "data");
        if(TextUtils.isEmpty(strValue)) {
            return;
        }
        HashMap<String, String> mapSiteID = new HashMap<String, String>(1060);
        JSONObject json = null;
        try {
            json = new JSONObject(strValue);
            JSONArray domainList = json.getJSONArray("domainlist");
            // Each entry maps DomainURL to SiteId; a later entry with the same DomainURL
            // overwrites the earlier one.
            for (int i = 0 ; i < domainList.length() ; i++) {
                mapSiteID.put(domainList.getJSONObject(i).getString("DomainURL"), domainList.getJSONObject(i).getString("SiteId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map is built locally and assigned only at the end, so it is not published while
        // entries are still being added.
        sSiteMap = mapSiteID;
        Log.info("Site map size: " + sSiteMap.size());
    }

    /**
     * Handles results of the pattern-by-domain request started by loadUrl or getUrlSiteIdLocal;
     * delivered on the main thread, and only while the instance is registered through onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1491: // get pattern by domain failed
                Log.error("Get pattern by domain failed!");

                if (mOperationCallback != null) {
                    mOperationCallback.onRefusingUrl(this);
                }
                break;
            case 1490: // get pattern by domain succeeded
                // On success the pattern is cached in preferences under "Pattern-" plus the site
                // id, wrapped in a JSON object with Pattern, SiteId and Result, and that whole
                // JSON text is what later injections read back as the pattern.
                GetPatternByDomainResponseBean patternResponse = (GetPatternByDomainResponseBean)event.obj;
                mstrCurrentSiteId = String.valueOf(patternResponse.getSiteID());
                String strPattern = patternResponse.getPattern();

                try {
                    JSONObject jsonPatternData = new JSONObject();
                    jsonPatternData.put("Pattern", strPattern);
                    jsonPatternData.put("SiteId", patternResponse.getSiteID());
                    jsonPatternData.put("Result", 1000);
                    String strPatternData = jsonPatternData.toString();
                    FcmHelperFunc.getPref().write("Pattern-" + mstrCurrentSiteId, strPatternData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reloading the current URL makes onPageFinished inject the content script again,
                // now with the freshly cached pattern.
                if (this.mWebView != null) {
                    this.mWebView.loadUrl(mstrCurrentUrl);
                }
                break;
        }
    }

    /**
     * Runs the script in the page; the null callback discards the script's result.
     */
    private void injectJsCode(WebView webview, String scriptString) {
        webview.evaluateJavascript(scriptString, null);
    }

    /**
     * Injects the content script for the specified passcard on a finished page. With no specified
     * passcard, or one that cannot be built into a recipe, the text "null" is substituted, so the
     * script gets no replay data.
     */
    private void injectReplayScript() {
        // disable probe
        injectJsCode(mWebView, "var reprobe = false;");

        // Integer.valueOf needs the site id to be integer text; mstrCurrentSiteId holds site ids
        // from the table or server, or DEFAULT_SITE_ID.
        JSONObject tmpPasscard = makePascardForReplaying(mobjSpecifiedPasscard, Integer.valueOf(mstrCurrentSiteId), true);
        mCurrentPasscard = (tmpPasscard != null) ? tmpPasscard.toString() : "null";
        if (tmpPasscard != null) {
            // The account name is kept separately so matchReplayingAccountName can still compare
            // against it after a probe sets mCurrentPasscard to "null".
            mLastReplayAccount = tmpPasscard.optString("Account");
        }

        mCurrentPattern = FcmHelperFunc.getPref().read("Pattern-" + mstrCurrentSiteId, DEFAULT_PATTERN_STRING);

        String contentScript = createNonceContentScript(
                EnvProperty.CONTENTSCRIPT, mCurrentPasscard, mCurrentPattern);
        injectJsCode(mWebView, contentScript);
    }

    /**
     * Fetches the target URL again on a new single-thread executor and reads its
     * content-security-policy header to decide whether the page allows eval and inline scripts.
     * Results land in the three public flags asynchronously; they are not yet updated when this
     * method returns.
     */
    private void inspectResponseHeader(final String targetUrl) {
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Flags are reset to permissive before the request, so a failed request leaves all
                // three true.
                cspScriptSrcNone = true;
                canWebPageUseJsEval = true;
                cspScriptSrcUnsafeInline = true;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(targetUrl).build();
                try {
                    String csp;
                    Response response = client.newCall(request).execute();

                    // The literal default marks a missing header. Example: a header holding
                    // script-src 'self' 'unsafe-inline' gives cspScriptSrcNone false,
                    // canWebPageUseJsEval false and cspScriptSrcUnsafeInline true; with no header
                    // all three are true. The tests look for the keywords anywhere in the header
                    // text.
                    csp = response.header("content-security-policy", "(No SCP header)");

                    Log.debug("**> inspectResponseHeader: " + targetUrl + " => CSP headers: " + csp);

                    cspScriptSrcNone = csp.contains("(No SCP header)");
                    canWebPageUseJsEval = cspScriptSrcNone || csp.contains("unsafe-eval");
                    cspScriptSrcUnsafeInline = cspScriptSrcNone || csp.contains("unsafe-inline");
                    Log.debug("**> inspectResponseHeader: => " +
                            "\ncspScriptSrcNone: " + cspScriptSrcNone +
                            "\ncanWebPageUseJsEval: " + canWebPageUseJsEval +
                            "\ncspScriptSrcUnsafeInline: " + cspScriptSrcUnsafeInline);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onProbeResult(String probeResultJson) {
    }

    /**
     * Looks up decrypted passcards for the URL through PassCardHelper; any exception is logged and
     * turned into null, so callers treat null as a lookup failure.
     */
    private JSONArray getMatchingPasscardsWithUrl(String strUrl) {
        JSONArray listCard = null;

        try {
            listCard = PassCardHelper.getInstance(mContext).getTowerDecryptedPassCards(strUrl, "");
        } catch (Exception e) {
            Log.debug("decryptList error");
            e.printStackTrace();
        }

        return listCard;
    }

    /**
     * Same as the URL lookup but keyed by passcard id; failures also yield null.
     */
    private JSONArray getMatchingPasscardWithId(String strPasscardId) {
        JSONArray listCard = null;

        try {
            listCard = PassCardHelper.getInstance(mContext).getTowerDecryptedPassCardByPasscardId(strPasscardId);
        } catch (Exception e) {
            Log.debug("decryptList error");
            e.printStackTrace();
        }

        return listCard;
    }

    /**
     * Returns the first passcard for the id that passes the editability filter. When the id
     * matches nothing, or every match is filtered out, null comes back; the empty-list case
     * arrives here as a JSONException from get(0) and is caught.
     */
    private JSONObject getAvailablePasscard(String passcardId) {
        JSONArray availablePasscards = passcardFromId(passcardId, AccountStatusHelper.isTrialValid(mContext));
        if (null == availablePasscards) {
            return null;
        }

        JSONObject result = null;
        try {
            result = (JSONObject)availablePasscards.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when the lookup failed or found nothing, otherwise the matches minus
     * non-editable ones. Outside a valid trial a card whose Editable field is the string "0" is
     * dropped, so a trial user gets every match. The result may be an empty array when all matches
     * are dropped.
     */
    private JSONArray passcardFromId(String passcardId, boolean trial) {
        JSONArray passcards = null;

        passcards = getMatchingPasscardWithId(passcardId);

        if (passcards != null ) {
            if (passcards.length() == 0) {
                return null;
            }

            JSONArray resultPasscards = new JSONArray();
            try {
                for (int i = 0; i < passcards.length(); i++) {
                    JSONObject passcard = null;
                    passcard = passcards.getJSONObject(i);

                    if (null == passcard) {
                        continue;
                    }

                    if (!trial && TextUtils.equals(passcard.optString("Editable"), "0")) {
                        continue;
                    }

                    resultPasscards.put(passcard);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resultPasscards;
        }

        return null;
    }

    /**
     * Builds the replay recipe the content script receives from a stored passcard. AccountMeta
     * must hold JSON object text and Fields JSON array text; if either is missing or malformed the
     * parse throws and null is returned. The submit argument is copied into the recipe unchanged.
     */
    private JSONObject makePascardForReplaying(JSONObject passcard, int nSiteId, boolean submit) {
        if (passcard == null) {
            Log.debug("Invalid parameter on calling makePascardForReplaying()");
            return null;
        }
        try {
            String strAccount = passcard.optString("Account");

            String strJsonAccountMeta = passcard.optString("AccountMeta");
            JSONObject jsonAccountMeta = new JSONObject(strJsonAccountMeta);

            String strJsonFields = passcard.optString("Fields");
            JSONArray jsonForm = new JSONArray(strJsonFields);
            int i = 0;

            String strFormAction = passcard.optString("FormAction");
            String strLocation = passcard.optString("Location");
            String strDomainWhiteList = passcard.optString("DomainWhiteList");
            // Only for an unknown site (id 0) without a stored whitelist, a one-element JSON array
            // text is made from the host of Location, so host h gives ["h"].
            if (TextUtils.isEmpty(strDomainWhiteList) && nSiteId == 0) {
                strDomainWhiteList = String.format("[\"%s\"]", CommonUtils.getHostFromURL(strLocation));
            }

            JSONObject recipe = new JSONObject();

            // data is Fields followed by AccountMeta as its last element; with two fields, data
            // holds three entries and index 2 is AccountMeta.
            JSONArray jsonData = new JSONArray();
            for (i = 0; i < jsonForm.length(); i++) {
                JSONObject item = (JSONObject)jsonForm.get(i);
                jsonData.put(i, item);
            }
            jsonData.put(jsonForm.length(), jsonAccountMeta);

            recipe.put("Account", strAccount);
            recipe.put("AccountMeta", jsonAccountMeta);
            recipe.put("Fields", jsonForm);
            recipe.put("data", jsonData);
            // domainWhiteList goes into the recipe as a string, not as a parsed array.
            recipe.put("domainWhiteList", strDomainWhiteList);
            recipe.put("formAction", strFormAction);
            recipe.put("location", strLocation);
            recipe.put("siteID", nSiteId);
            recipe.put("submit", submit);

            return recipe;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves a page URL to a site id from the static table without waiting on the network.
     * Replay URLs always map to the default id. If the table has not been loaded, a server lookup
     * is started and "0" is returned now; its result arrives later through onRetrofitHttpEvent.
     * Otherwise the exact host is tried first, then the domain name from UrlUtils, and "0" is
     * returned if neither is known.
     */
    private String getUrlSiteIdLocal(String targetUrl) {
        if (TextUtils.indexOf(targetUrl, "https://replay.example") != -1) {
            return DEFAULT_SITE_ID;
        }

        String domainName;
        try {
            URI url = new URI(targetUrl);
            domainName = url.getHost();
        } catch (URISyntaxException e) {
            // An unparsable URL is looked up as the raw string instead of a host.
            e.printStackTrace();
            domainName = targetUrl;
        }

        String siteID = DEFAULT_SITE_ID;
        if (sSiteMap == null) {
            RetrofitBaseApi patternAPI = new TowerRetrofit().getBaseAPI();
            new GetPatternByDomainTask(mContext, patternAPI, EnvProperty.CI_SESSION, domainName).executeAsync();
        } else {
            siteID = sSiteMap.get(domainName);
            if (TextUtils.isEmpty(siteID)) {
                domainName = UrlUtils.getDomainName(targetUrl);
                siteID = sSiteMap.get(domainName);
            }
        }

        return (siteID == null)? "0" : siteID;
    }

    /**
     * Returns the URL's passcards whose Domain overlaps the page's domain, or null if the lookup
     * failed or found none. The match is substring containment in either direction, so page domain
     * a.b matches card domains a.b, x.a.b and b, and a card with an empty Domain matches every
     * page. Non-editable cards are skipped unless bTrial is true.
     */
    public JSONArray getAvailablePasscardsWithUrl(String strUrl, boolean bTrial) {
        JSONArray matchList = null;

        matchList = getMatchingPasscardsWithUrl(strUrl);

        if (matchList != null ) {
            if (matchList.length() == 0) {
                return null;
            }

            JSONArray resultList = new JSONArray();
            String strDomain = UrlUtils.getDomainName(strUrl);

            try {
                for (int i = 0; i < matchList.length(); i++) {
                    JSONObject card = matchList.getJSONObject(i);
                    if (card != null) {
                        String strCardDomain = card.optString("Domain");

                        if (!bTrial && TextUtils.equals(card.optString("Editable"), "0")) {
                            continue;
                        }

                        if (strDomain.contains(strCardDomain) || strCardDomain.contains(strDomain)) {
                            resultList.put(card);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resultList;
        }

        return null;
    }

    /**
     * Same filtering as getAvailablePasscardsWithUrl, but also reports whether any card was
     * dropped for being non-editable. The flag is set before the domain test, so a non-editable
     * card for another domain still sets it. Failure and empty results both give a pair of null
     * and false.
     */
    public Pair<JSONArray, Boolean> getAvailablePasscardsWithUrl2(String strUrl, boolean bTrial) {
        JSONArray matchList = null;

        matchList = getMatchingPasscardsWithUrl(strUrl);

        if (matchList != null ) {
            if (matchList.length() == 0) {
                return new Pair(null, false);
            }

            JSONArray resultList = new JSONArray();
            String strDomain = UrlUtils.getDomainName(strUrl);
            Boolean bSkipNotEditable = false;

            try {
                for (int i = 0; i < matchList.length(); i++) {
                    JSONObject card = matchList.getJSONObject(i);
                    if (card != null) {
                        String strCardDomain = card.optString("Domain");

                        if (!bTrial && TextUtils.equals(card.optString("Editable"), "0")) {
                            bSkipNotEditable = true;
                            continue;
                        }

                        if (strDomain.contains(strCardDomain) || strCardDomain.contains(strDomain)) {
                            resultList.put(card);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new Pair(resultList, bSkipNotEditable);
        }

        return new Pair(null, false);
    }

    /**
     * Stores the WebView used by injection and native key dispatch, and loads the site table on a
     * background thread if it is not loaded yet. Until that task finishes, getUrlSiteIdLocal falls
     * back to a server lookup.
     */
    public void attachToWebView(WebView webView) {
        mWebView = webView;
        if (sSiteMap == null || sSiteMap.size() == 0) {
            new AsyncTask<Context, Integer, Boolean>() {
                /**
                 * do init in background thread
                 *
                 * @param params
                 * @return true when done
                 */
                @Override
                protected Boolean doInBackground(final Context... params) {
                    // init site-id table
                    initSiteIDTable(params[0]);
                    return true;
                }
            }.execute(webView.getContext());
        }
    }

    /**
     * Clear the active input and type the given text with native key events
     *
     * @param text value to fill
     * @return true if native key event of given text fired
     */
    private boolean clearAndFillDataIntoActiveInputNatively(final String text) {
        // Loads the virtual keyboard map used to turn characters into key events.
        KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

        // 1. move the caret to the start of the input
        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_HOME));
        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MOVE_HOME));

        // 2. forward-delete the value content
        int delCount = 50;
        // Fifty forward deletes after Home clear at most fifty characters after the caret; longer
        // content keeps its remainder.
        for (int delIndex = 0; delIndex < delCount; ++delIndex) {
            mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
            mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_FORWARD_DEL));
        }

        // 3. Try to dispatch key event natively
        KeyEvent[] events = kcm.getEvents(text.toCharArray());

        // getEvents returns null when the text holds a character the virtual keyboard cannot
        // produce; then nothing is typed and the caller falls back to script filling, though the
        // field has already been cleared.
        if (events != null) {
            for (int i = 0; i < events.length; i++) {
                mWebView.dispatchKeyEvent(events[i]);
            }
            return true;
        }
        return false;
    }

    /**
     * Parses a bridge message on the engine channel. Both cmd and arg are required strings; a
     * missing one makes getString throw, so the message is dropped. The optional reprobe flag
     * defaults to false and is used only for probe results, and unknown commands map to -1 and
     * fall through both switches without effect.
     */
    private void onEngineCallback(String message) {
        try {
            JSONObject messageObj = new JSONObject(message);
            String command = messageObj.getString("cmd");
            String arg = messageObj.getString("arg");
            int cmd = -1;
            boolean reprobe = messageObj.optBoolean("reprobe", false);

            Log.debug("**> onEngineCallback, cmd = " + command + ", on URL: " + mstrCurrentUrl);

            switch (command) {
                case "probeReturn":
                    cmd = 0;
                    break;
                case "engineFeedback":
                    cmd = 1;
                    break;
                case "storeData":
                    cmd = 2;
                    break;
                case "errorReturn":
                    cmd = 3;
                    break;
            }

            switch (cmd) {
                case 0:
                    onProbeReturn(arg, reprobe);
                    break;
                case 1:
                    onEngineFeedback(arg);
                    break;
                case 2:
                    onStoreData(arg);
                    break;
                case 3:
                    onErrorReturn(arg);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns an engine feedback message into a statistics report and a replay outcome event.
     * Example: resultID 0x10000110 masks to 0x10000000 (failed), 0x100 (replay) and 0x10
     * (pattern), is reported, then posts event 258. A value outside the known codes in any field
     * makes the method return without reporting anything.
     */
    private void onEngineFeedback(final String message) {
        try {
            JSONObject feedbackObject = new JSONObject(message);
            // optInt gives 0 when resultID is missing, which decodes as success, record and
            // heuristic.
            int resultID = feedbackObject.optInt("resultID");
            String reason = feedbackObject.optString("reason");

            Log.info("onEngineFeedback: " + reason);

            int secParams = resultID;
            JSONObject feedback = new JSONObject();

            String result = "";
            switch(secParams & FEEDBACK_SEC_RESULT_filter) {
                case FEEDBACK_SEC_RESULT_SUCCESS:
                    result = FEEDBACK_RESULT_SUCCESS;
                    break;
                case FEEDBACK_SEC_RESULT_ERROR:
                    result = FEEDBACK_RESULT_FAILED;
                    break;
                default:
                    return;
            }

            String action = "";
            switch(secParams & FEEDBACK_SEC_ENGINE_ACTION_filter) {
                case FEEDBACK_SEC_ENGINE_ACTION_RECORD:
                    action = FEEDBACK_TYPE_ACTION_RECORD;
                    break;
                case FEEDBACK_SEC_ENGINE_ACTION_REPLAY:
                    action = FEEDBACK_TYPE_ACTION_REPLAY;
                    break;
                default:
                    return;
            }

            String type = "";
            switch(secParams & FEEDBACK_SEC_ENGINE_OPERATION_TYPE_filter) {
                case FEEDBACK_SEC_ENGINE_OPERATION_TYPE_HEURISTIC:
                    type = FEEDBACK_TYPE_HEURISTIC;
                    break;
                case FEEDBACK_SEC_ENGINE_OPERATION_TYPE_PATTERN:
                    type = FEEDBACK_TYPE_PATTERN;
                    break;
                case FEEDBACK_SEC_ENGINE_OPERATION_TYPE_DUAL_MODE:
                    type = FEEDBACK_TYPE_DUAL_MODE;
                    break;
                default:
                    return;
            }

            feedback.put("reason", reason);
            feedback.put("purpose", FEEDBACK_PURPOSE_STATISTICS);
            feedback.put("result", result);
            feedback.put("action", action);
            feedback.put("type", type);

            // extraInfo is required; without it getJSONObject throws and no report is sent.
            // stepPattern and patternType are stripped before sending.
            JSONObject replayInfo = feedbackObject.getJSONObject("extraInfo");
            replayInfo.remove("stepPattern");
            replayInfo.remove("patternType");
            feedback.put("replayInfo", replayInfo);

            sendOperationFeedback(feedback);

            // Replay outcomes go out over EventBus rather than straight to the callback, so
            // onOperationContextEvent delivers them on the main thread. Because the success code
            // is 0, the second test holds for every replay result that is not an error; record
            // results post nothing.
            if ((secParams & FEEDBACK_SEC_RESULT_ERROR) == FEEDBACK_SEC_RESULT_ERROR &&
                    (secParams & FEEDBACK_SEC_ENGINE_ACTION_REPLAY) == FEEDBACK_SEC_ENGINE_ACTION_REPLAY) {
                OperationContextEvent replayFailedEvent = new OperationContextEvent(258);
                EventBus.getDefault().post(replayFailedEvent);
            } else if ((secParams & FEEDBACK_SEC_RESULT_SUCCESS) == FEEDBACK_SEC_RESULT_SUCCESS &&
                    (secParams & FEEDBACK_SEC_ENGINE_ACTION_REPLAY) == FEEDBACK_SEC_ENGINE_ACTION_REPLAY) {
                OperationContextEvent replaySuccessEvent = new OperationContextEvent(259);
                EventBus.getDefault().post(replaySuccessEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches click and blur events from the page to the user callback; other event names are
     * ignored.
     */
    private void onUserEvent(String message) {
        PwmUserEventBean eventBean = new Gson().fromJson(message, PwmUserEventBean.class);
        Log.debug("**> onUserEvent, event = " + eventBean.event + ", on URL: " + mstrCurrentUrl);

        switch (eventBean.event) {
            case "click":
                if (mUserCallback != null) {
                    mUserCallback.onUserClick(eventBean);
                }
                break;
            case "blur":
                if (mUserCallback != null) {
                    mUserCallback.onUserBlur(eventBean);
                }
                break;
        }
    }

    /**
     * Marks the page as probed and hands the parsed probe result to the operation callback with
     * the reprobe flag added. Without a callback only hasProbed changes.
     */
    private void onProbeReturn(String message, boolean reprobe) {
        hasProbed = true;

        if (mOperationCallback != null) {
            try {
                JSONObject messageObj = new JSONObject(message);
                messageObj.put("reprobe", reprobe);
                mOperationCallback.onProbeReturn(this, messageObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onErrorReturn(final String message) {
    }

    private void onStoreData(String message) {

        if (mOperationCallback == null) return;

        Gson gson = new Gson();
        PwmStoreDataBean bean = gson.fromJson(message, PwmStoreDataBean.class);
    }

    /**
     * Entry point for messages posted by the injected script. Messages failing the nonce check are
     * dropped. Returns true only for accepted user-channel messages; engine messages and rejected
     * ones return false.
     */
    public boolean onJavaScriptMessage(String message, String channelName) {
        boolean needSave = false;

        boolean passSecurityCheck = passSecurityCheck(message, channelName);
        if (!passSecurityCheck) {
            Log.error("JavaScript message object doesn't pass security check. Malicious message: " + message);
            return needSave;
        }

        switch (channelName) {
            case ":engine":
                onEngineCallback(message);
                break;
            case ":user":
                Log.debug("[ContentParser] :user result==" + message);
                onUserEvent(message);
                return true;
            default:
                break;
        }

        return needSave;
    }

    /**
     * Accepts a message only if it is non-empty, came on the engine or user channel, is a JSON
     * object with a nonce string, and that nonce equals the one from the latest injection. Before
     * any script is injected the stored nonce is null, so every message fails.
     */
    private boolean passSecurityCheck(String message, String channelName) {
        JSONObject messageObject;
        boolean isValidChannel = false;
        String nonce = null;

        if (TextUtils.isEmpty(message)) {
            Log.error("passSecurityCheck(): 'result' is empty.");
            return false;
        }

        switch (channelName) {
            case ":engine":
            case ":user":
                isValidChannel = true;
                break;
        }
        if (!isValidChannel) {
            Log.error("passSecurityCheck(): Unsupported message type: " + channelName);
            return false;
        }
        try {
            messageObject = new JSONObject(message);
            nonce = messageObject.getString("nonce");
        } catch (JSONException e) {
            Log.error("passSecurityCheck(): Invalid result format: " + message);
            e.printStackTrace();
            return false;
        }

        if (!TextUtils.equals(nonce, CURRENT_SCRIPT_NONCE)) {
            Log.error("passSecurityCheck(): Invalid script nonce");
            return false;
        }

        // everything goes well
        return true;
    }

    /**
     * Matches by substring anywhere in the URL, so a URL that merely contains one of these
     * prefixes, for example in its query string, also counts as internal.
     */
    public boolean isInternalUrl(String urlString) {
        final String[] InternalUrls = {
                "https://replay.example",
                "file:///android_asset/",
        };

        for (int i = 0; i < InternalUrls.length; i++) {
            if (urlString.contains(InternalUrls[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Records a new navigation: clears the previous page's passcard list and stores the URL. For
     * internal replay URLs the passcard_id query parameter selects the passcard to replay; for
     * other pages the list of passcards for the URL is rebuilt. Asset and empty URLs change
     * nothing.
     */
    public void onPageStarted(String url) {
        if (isLocalAssetUrl(url)) return;
        mjsonaryAvailablePasscards = null;
        mstrCurrentUrl = url; // update current url

        if (isInternalUrl(mstrCurrentUrl)) {
            String tmpStr = Uri.parse(mstrCurrentUrl).getQueryParameter("passcard_id");
            mboolGoingToReplay = !TextUtils.isEmpty(tmpStr);
            if (mboolGoingToReplay) {
                specifyPasscardID(tmpStr);
                tmpStr = mstrSpecifiedPasscardID;
                mobjSpecifiedPasscard = getAvailablePasscard(tmpStr);
            }
        } else {
            // narrow down the available passcards
            mjsonaryAvailablePasscards = getAvailablePasscardsWithUrl(url,
                    AccountStatusHelper.isTrialValid(mContext));
        }
    }

    /**
     * Treats empty or null URLs as local, so the page hooks skip them.
     */
    private boolean isLocalAssetUrl(String targetUrl) {
        if (TextUtils.isEmpty(targetUrl)) {
            return true;
        }

        final String[] LocalAsset = {
                "file:///android_asset/",
        };

        for (int i = 0; i < LocalAsset.length; i++) {
            if (targetUrl.contains(LocalAsset[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * After a page loads: on an internal URL it restores the specified passcard id from
     * passcard_id if that id was cleared. On any other page it injects the content script with the
     * specified passcard and pattern, then resets replay state, so a specified passcard is used
     * for one external page load only. The asset check uses the WebView's original URL, while the
     * internal check uses the URL stored by onPageStarted or loadUrl.
     */
    public void onPageFinished(WebView view) {
        if (isLocalAssetUrl(view.getOriginalUrl())) {
            return;
        }

        if (isInternalUrl(mstrCurrentUrl)) {
            if (TextUtils.isEmpty(mstrSpecifiedPasscardID)) {
                String tmpStr = Uri.parse(mstrCurrentUrl).getQueryParameter("passcard_id");
                specifyPasscardID(tmpStr);
            }
            mboolGoingToReplay = !TextUtils.isEmpty(mstrSpecifiedPasscardID);
        } else {
            injectReplayScript();
            mboolGoingToReplay = false;
            mstrSpecifiedPasscardID = null;
            mstrCurrentSiteId = DEFAULT_SITE_ID;
            mobjSpecifiedPasscard = null;
        }
    }

    /**
     * Prepares a navigation: turns a replay URL into the passcard's real URL, checks the result is
     * a web URL and starts an async pattern lookup for its host. Returns the URL to load, or an
     * empty string when nothing should be loaded. When the lookup succeeds, onRetrofitHttpEvent
     * reloads the page with the cached pattern.
     */
    public String loadUrl(String targetUrl) {
        if (isLocalAssetUrl(targetUrl)) {
            return "";
        }

        String url = convertReplayUrlToTargetUrl(targetUrl);

        if(!UrlUtils.matchesWebUrl(url)) {
            Log.error("The target url is invalid: " + url);
            return "";
        }

        RetrofitBaseApi patternAPI;

        String patternUrl;
        String patternUrlDomain;
        try {
            URI uri = new URI(url);
            patternUrlDomain = uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A URL that java.net.URI rejects still gets a domain from UrlUtils; if that is empty
            // too, the load is refused.
            patternUrlDomain = UrlUtils.getDomainName(url);
            if (TextUtils.isEmpty(patternUrlDomain)) return "";
        }
        patternUrl = patternUrlDomain;

        patternAPI = new TowerRetrofit().getBaseAPI();
        new GetPatternByDomainTask(mContext, patternAPI, EnvProperty.CI_SESSION, patternUrl).executeAsync();
        return url;
    }

    /**
     * Sets the current URL and, for a replay URL with a passcard_id, replaces it with the
     * passcard's Location plus query string. The site id is reset to the default for any replay
     * URL. If the passcard cannot be found, the result is an empty string.
     */
    private String convertReplayUrlToTargetUrl(String requestUrl) {
        mstrCurrentUrl = requestUrl;

        if (isReplay2HtmlUrl(requestUrl)) {
            String tmpUrl = mstrCurrentUrl;
            Uri uri = Uri.parse(tmpUrl);
            tmpUrl = uri.getQueryParameter("passcard_id");
            mboolGoingToReplay = !TextUtils.isEmpty(tmpUrl);
            mstrCurrentSiteId = DEFAULT_SITE_ID;
            if (mboolGoingToReplay) {
                specifyPasscardID(tmpUrl);
                tmpUrl = mstrSpecifiedPasscardID;
                mobjSpecifiedPasscard = getAvailablePasscard(tmpUrl);
                mstrCurrentUrl = getPasscardUrlFromObject(mobjSpecifiedPasscard);
                return mstrCurrentUrl;
            }
        }

        return mstrCurrentUrl;
    }

    /**
     * Substring match, as in isInternalUrl.
     */
    private boolean isReplay2HtmlUrl(String urlString) {
        final String[] ReplayToHtmlUrls = {
                "https://replay.example",
        };

        for (int i = 0; i < ReplayToHtmlUrls.length; i++) {
            if (urlString.contains(ReplayToHtmlUrls[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds Location plus '?' plus QueryStr when QueryStr is non-empty, so Location L and
     * QueryStr a=1 give L?a=1. Without Location the result is empty even if QueryStr exists.
     */
    private String getPasscardUrlFromObject(JSONObject objPasscard) {
        String urlString = "";

        if (objPasscard == null) {
            return urlString;
        }

        if (objPasscard.has("Location")) {
            urlString = objPasscard.optString("Location");
            if (objPasscard.has("QueryStr")) {
                String tmpStr = objPasscard.optString("QueryStr");
                if (!TextUtils.isEmpty(tmpStr)) {
                    urlString = urlString + "?" + tmpStr;
                }
            }
        }

        return urlString;
    }

    /**
     * Wraps feedback data with browser, product, settings and license sections and a feedbackID. A
     * section that fails to build is set to null, and org.json's put with a null value removes the
     * key, so that section is left out instead of failing the whole message. The whole message
     * becomes null only if assembling the top level fails.
     */
    private JSONObject makeFeedbackMessage(JSONObject data) {
        JSONObject browser = new JSONObject();
        try {
            browser.put("userAgent", CommonUtils.getCustomizedUserAgent(mContext));
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.error("makeFeedbackMessage ==> Failed to make browserInfo object. Ignore it.");
            browser = null;
        }

        JSONObject product = new JSONObject();
        try {
            product.put("version", CommonUtils.getAppVersionName(mContext));
            product.put("towerVersion", CommonUtils.getAppVersionName(mContext));
            product.put("serverStage", "RetailJPProd");
            product.put("isTiBundle", false);
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.error("makeFeedbackMessage ==> Failed to make productInfo object. Ignore it.");
            product = null;
        }

        JSONObject settings = new JSONObject();
        try {
            String strDispLocale = CommonUtils.getDispLocale(mContext);

            settings.put("locale", strDispLocale);
            settings.put("deviceGUID", AppStatusHelper.getAndroidId(mContext));
            settings.put("moduleUUID", TCLogger.getModuleUuidSHA1(mContext));
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.error("makeFeedbackMessage ==> Failed to make settings object. Ignore it.");
            settings = null;
        }

        JSONObject licInfo = new JSONObject();
        try {
            UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean =
                    AccountStatusHelper.getLicenseInfoBean(mContext);

            licInfo.put("Channel", licenseInfoBean.getChannel());
            licInfo.put("PID", licenseInfoBean.getPID());
            licInfo.put("ServiceID", licenseInfoBean.getServiceID());
            licInfo.put("ServiceName", licenseInfoBean.getServiceName());
            licInfo.put("ServicePID", licenseInfoBean.getServicePID());
            licInfo.put("ServiceStatus", licenseInfoBean.getServiceStatus());
            licInfo.put("VID", licenseInfoBean.getVID());
            licInfo.put("AccountID", AccountStatusHelper.getUserIDNoEnc(mContext));
            licInfo.put("CAID", AccountStatusHelper.getConsumerAccountID(mContext));
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.error("makeFeedbackMessage ==> Failed to make licInfo object. Ignore it.");
            licInfo = null;
        }

        // feedbackID is computed only from the current time in milliseconds as decimal text.
        String strSipFeedbackId = DeviceUtils.md5Digest(Long.valueOf(System.currentTimeMillis()).toString());
        JSONObject sipFeedback = new JSONObject();

        try {
            sipFeedback.put("browserInfo", browser);
            sipFeedback.put("productInfo", product);
            sipFeedback.put("settings", settings);
            sipFeedback.put("licenseInfo", licInfo);
            sipFeedback.put("data", data);
            sipFeedback.put("feedbackID", strSipFeedbackId);
        } catch (JSONException e) {
            e.printStackTrace();
            sipFeedback = null;
        }

        return sipFeedback;
    }

    /**
     * Checks whether an account name belongs to the passcard being replayed. When no passcard is
     * loaded, including after a probe set it to "null", the last replayed account is compared
     * instead; a stored passcard without an Account field yields false.
     */
    public boolean matchReplayingAccountName(String accountName) {
        if (TextUtils.isEmpty(mCurrentPasscard) || mCurrentPasscard.equals("null")) {
            return TextUtils.equals(mLastReplayAccount, accountName);
        }

        try {
            JSONObject jsonObj = new JSONObject(mCurrentPasscard);
            String strPasscardAccountName = jsonObj.getString("Account");
            return TextUtils.equals(accountName, strPasscardAccountName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * EventBus rejects a second registration of the same object, so calls must alternate with
     * onStop.
     */
    public void onStart() {
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Routes replay outcomes posted by onEngineFeedback, and event 257, to the operation callback
     * on the main thread; with no callback set they are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperationContextEvent(OperationContextEvent event) {
        Log.debug("onOperationContextEvent: " + event.toString());

        switch (event.code()) {
            case 258: // replay failed
                if (mOperationCallback != null) {
                    mOperationCallback.onReplayFailed(this);
                }
                break;
            case 259: // replay succeeded
                if (mOperationCallback != null) {
                    mOperationCallback.onReplaySuccess(this);
                }
                break;
            case 257: // common action on the first page
                if (mOperationCallback != null) {
                    mOperationCallback.onCommonActionOnFirstPage(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a statistics report only when the user allows anonymous feedback. The report is
     * wrapped with a UTC timestamp in yyyy/MM/dd HH:mm:ss form and the name OperationFeedback,
     * passed through makeFeedbackMessage and posted asynchronously.
     */
    private void sendOperationFeedback(JSONObject reasonObj) {
        boolean bAnonymousFeedbackAllowed = AccountStatusHelper.getAnonymousfeedback(mContext);
        if (!bAnonymousFeedbackAllowed) {
            Log.debug("Sending Operation Feedback is not allowed.");
            return;
        }
        if (reasonObj != null) {
            try {
                Log.info("sendOperationFeedback => " + reasonObj.toString(2));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String strTime = sdf.format(new Date());
                JSONObject details = new JSONObject();
                details.put("time", strTime);
                details.put("name", "OperationFeedback");
                details.put("detail", reasonObj);

                JSONObject msg = makeFeedbackMessage(details);
                RetrofitBaseApi feedbackAPI;
                feedbackAPI = new TowerRetrofit().getBaseAPI();

                new SendRealtimeFeedbackTask(mContext, feedbackAPI, EnvProperty.CI_SESSION, msg.toString()).executeAsync();

            } catch (JSONException e) {
                // just ignore it.
                e.printStackTrace();
            }
        }
    }

    public void treatAsBlurUserEvent() {
    }

    /**
     * Reuses the cached event when there is one and changes only its event name to click, keeping
     * its other fields.
     */
    public void treatAsClickUserEvent() {
        if (mUserEventCache == null) {
            mUserEventCache = new PwmUserEventBean();
        }
        mUserEventCache.event = "click";
    }

    /**
     * Receives click and blur events forwarded from the page's user channel.
     */
    public interface UserCallback {
        void onUserClick(@NonNull PwmUserEventBean userEvent);
        void onUserBlur(@NonNull PwmUserEventBean userEvent);
    }

    /**
     * Implemented by the host: onRefusingUrl follows a failed pattern lookup, onProbeReturn a
     * probe result, and the replay methods the outcome events.
     */
    public interface OperationCallback {
        void onRefusingUrl(OperationContext context);

        void onCommonActionOnFirstPage(OperationContext context);

        void onProbeReturn(OperationContext context, JSONObject data);

        void onReplaySuccess(OperationContext context);

        void onReplayFailed(OperationContext context);

        void onStoreData(OperationContext context, JSONObject data);
    }

    /**
     * fill the given value into the active input element
     *
     * @param value value to fill
     */
    public boolean fillActiveInputWithValue(String value) {
        // Native key typing is tried first; when the text cannot be typed, the value is filled by
        // script after a delay. Either way the method reports true.
        if (clearAndFillDataIntoActiveInputNatively(value)) {
            return true;
        } else {
            injectScriptToFillActiveInputWithValue(value);
        }
        return true;
    }

    /**
     * Calls the page function 300 ms later. JSONObject.quote escapes the value into a JavaScript
     * string literal, so quotes and backslashes in it cannot end the argument early. new Handler()
     * binds to the calling thread's looper, so this must run on a looper thread such as the main
     * thread.
     */
    private void injectScriptToFillActiveInputWithValue(final String strValueToFill) {
        // delay a while and call JS method which does real filling
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String script = "$_Pwm_fillActiveInputWithData(" + JSONObject.quote(strValueToFill) + ")";
                if (mWebView != null) {
                    injectJsCode(mWebView, script);
                }
            }
        }, 300);
    }

    /**
     * Sets both the working id and its cache; only the working id is cleared later, by
     * onPageFinished.
     */
    private void specifyPasscardID(String strPasscardId) {
        mstrSpecifiedPasscardID = strPasscardId;
        mstrSpecifiedPasscardIDCache = strPasscardId;
    }

    public String getSpecifiedPasscardId() {
        return mstrSpecifiedPasscardID;
    }

    public String getCachedPasscardID() {
        return mstrSpecifiedPasscardIDCache;
    }

    public void cacheUserEvent(PwmUserEventBean userEvent) {
        mUserEventCache = userEvent;
    }

    public PwmUserEventBean getCachedUserEvent() {
        return mUserEventCache;
    }

    /**
     * Replays the given passcard on the WebView's current page at once, without waiting for a
     * reload. The site id comes from the local table, so if the table is not loaded it is 0 and a
     * server lookup is only started. When the recipe cannot be built nothing is injected, but the
     * specified id, site id and passcard have already been updated.
     */
    public void loginWithPasscard(WebView view, JSONObject passcard, boolean execSubmit) {
        String strPasscardID = passcard.optString("ID");
        specifyPasscardID(strPasscardID);
        String strCurrentSiteId = getUrlSiteIdLocal(view.getUrl());
        mstrCurrentSiteId = strCurrentSiteId;
        mobjSpecifiedPasscard = passcard;
        JSONObject tmpPasscardObj = makePascardForReplaying(mobjSpecifiedPasscard, Integer.valueOf(strCurrentSiteId), execSubmit);
        if (tmpPasscardObj == null) {
            Log.error("loginWithPasscard: ignore null passcard");
            return;
        }
        mCurrentPasscard = tmpPasscardObj.toString();
        mCurrentPattern = FcmHelperFunc.getPref().read("Pattern-" + mstrCurrentSiteId, DEFAULT_PATTERN_STRING);

        String contentScript = createNonceContentScript(
                EnvProperty.CONTENTSCRIPT, mCurrentPasscard, mCurrentPattern);
        injectJsCode(view, contentScript);
    }

    /**
     * The snapshot shares the id pool lists with this context instead of copying them, so later
     * changes to the pools show through.
     */
    public WebPageInfo getPageInfo() {
        return new WebPageInfo(mstrCurrentUrl, mstrCurrentSiteId, mTextIdPool, mPasswordIdPool,
                mstrSiteType, mboolCanLogin);
    }

    public String getCurrentUrlString() {
        return mstrCurrentUrl;
    }

    /**
     * Injects the content script with probing enabled and no passcard, so the engine runs without
     * replay data. The passcard is set to the text "null", which matchReplayingAccountName treats
     * as no passcard.
     */
    public void probeCurrentWebPage() {
        Log.info("[AboutMemo] Reprobe on " + mstrCurrentUrl + ", Site ID: " + mstrCurrentSiteId);
        // enable probe
        injectJsCode(mWebView, "var reprobe = true;");
        mCurrentPasscard = "null";
        mCurrentPattern = FcmHelperFunc.getPref().read("Pattern-" + mstrCurrentSiteId, DEFAULT_PATTERN_STRING);
        String contentScript = createNonceContentScript(
                EnvProperty.CONTENTSCRIPT, mCurrentPasscard, mCurrentPattern);
        injectJsCode(mWebView, contentScript);
    }

    public void setUserCallback(UserCallback callback) {
        mUserCallback = callback;
    }

    public void setProbeCallback(OperationCallback callback) {
        mOperationCallback = callback;
    }

    /**
     * Snapshot of page details; as an inner class it keeps a reference to its OperationContext.
     */
    public class WebPageInfo {
        public String site_id = DEFAULT_SITE_ID;
        public String page_url = "";
        public ArrayList<String> text_ids = new ArrayList<>();
        public ArrayList<String> password_ids = new ArrayList<>();
        public String site_type;
        public boolean can_login = false;

        /**
         * class for web page info.
         */
        WebPageInfo(String url, String siteId, ArrayList<String> textIds, ArrayList<String> passwordIds,
                    String siteType, boolean canLogin) {

            can_login = canLogin;
            site_id = siteId;
            page_url = url;
            text_ids = textIds;
            password_ids = passwordIds;
            site_type = siteType;
        }
    }
}
