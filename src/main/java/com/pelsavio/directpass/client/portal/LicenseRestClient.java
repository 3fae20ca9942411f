package com.pelsavio.directpass.client.portal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.pelsavio.directpass.L10n;
import com.pelsavio.directpass.client.RestRequest;
import com.pelsavio.directpass.data.DPWebViewConsoleObj;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest client facility to call the license service
 */
public class LicenseRestClient {
    private final boolean DBG = false;
    private LicenseRequestTask task;
    /**String for JSON check*/
    private final String RETURN_CODE = "ReturnCode";
    private final String RESPONSE = "Response";
    private String serviceURL;
    /**
     * Handlers call this without a null check, so registerJsonCallback must run before a result
     * arrives.
     */
    private JsonCallback callback;

    /** Interface to register callback for Json Object */
    public interface JsonCallback {
        void result(int type, Object jobj);
    }

    /**
     * Only the Context constructor sets this; without it, the master PIN table handler hits a
     * NullPointerException that its catch-all prints, and nothing is saved.
     */
    protected Context context; /* will be cached on init, not an Activity context */

    public LicenseRestClient() {
    }

    /**
     * The other constructors leave serviceURL null until setServiceURL is called.
     */
    public LicenseRestClient(String url) {
        serviceURL = url;
    }

    public LicenseRestClient(Context context) {
        // Remember the applicationContext -- do Not remember the Activity context!!!!!
        this.context = context.getApplicationContext();
    }

    /*for IKB START*/
    public static final HashMap<String, String> UNISERVICE_IKB_FUNID ;

    /**
     * Filled once when the class loads, so each entry holds whatever L10n.getMsgById returned at
     * that moment.
     */
    public static final HashMap<String, String> UNISERVICE_ERROR;

    static {
        UNISERVICE_IKB_FUNID = new HashMap<String, String>();
        UNISERVICE_IKB_FUNID.put("95000630", "95000630");
        UNISERVICE_IKB_FUNID.put("95000505", "MOB0001");
        UNISERVICE_IKB_FUNID.put("98000004", "MOB0002");
        UNISERVICE_IKB_FUNID.put("2", "MOB0003");
        UNISERVICE_IKB_FUNID.put("95000506", "MOB0004");
        UNISERVICE_IKB_FUNID.put("98000007", "MOB0005");
        UNISERVICE_IKB_FUNID.put("98000001", "MOB0006");
        UNISERVICE_IKB_FUNID.put("98000006", "MOB0007");

        UNISERVICE_IKB_FUNID.put("95000504", "MOB0015");

        UNISERVICE_IKB_FUNID.put("95000507", "MOB0011");

        UNISERVICE_IKB_FUNID.put("95000518", "MOB0008");
        UNISERVICE_IKB_FUNID.put("95000519", "MOB0009");

        UNISERVICE_IKB_FUNID.put("95000601", "MOB0012");
        UNISERVICE_IKB_FUNID.put("95000602", "MOB0016");
        UNISERVICE_IKB_FUNID.put("95000603", "MOB0017");
        UNISERVICE_IKB_FUNID.put("95000604", "MOB0013");
        UNISERVICE_IKB_FUNID.put("95000605", "MOB0014");
        UNISERVICE_IKB_FUNID.put("95000606", "MOB0010");

        UNISERVICE_IKB_FUNID.put("91000009", "MOB0001");
        UNISERVICE_IKB_FUNID.put("96000001", "recaptcha_error");
        UNISERVICE_IKB_FUNID.put("96000002", "recaptcha_error");
        UNISERVICE_IKB_FUNID.put("96000003", "recaptcha_error");
        UNISERVICE_IKB_FUNID.put("96000004", "recaptcha_error");
    }

    static {
        UNISERVICE_ERROR = new HashMap<String, String>();
        UNISERVICE_ERROR.put("98000001", L10n.getMsgById("98000001"));
        UNISERVICE_ERROR.put("98000004", L10n.getMsgById("98000004"));
        UNISERVICE_ERROR.put("98000006", L10n.getMsgById("98000006"));
        UNISERVICE_ERROR.put("98000007", L10n.getMsgById("98000007"));

        UNISERVICE_ERROR.put("95000504", L10n.getMsgById("95000504"));

        UNISERVICE_ERROR.put("95000505", L10n.getMsgById("95000505"));
        UNISERVICE_ERROR.put("95000506", L10n.getMsgById("95000506"));
        UNISERVICE_ERROR.put("95000507", L10n.getMsgById("95000507"));

        UNISERVICE_ERROR.put("95000518", L10n.getMsgById("95000518"));
        UNISERVICE_ERROR.put("95000519", L10n.getMsgById("95000519"));

        UNISERVICE_ERROR.put("95000601", L10n.getMsgById("95000601"));
        UNISERVICE_ERROR.put("95000602", L10n.getMsgById("95000602"));
        UNISERVICE_ERROR.put("95000603", L10n.getMsgById("95000603"));
        UNISERVICE_ERROR.put("95000604", L10n.getMsgById("95000604"));
        UNISERVICE_ERROR.put("95000605", L10n.getMsgById("95000605"));
        UNISERVICE_ERROR.put("95000606", L10n.getMsgById("95000606"));

        UNISERVICE_ERROR.put("91000020", L10n.getMsgById("91000020"));
        UNISERVICE_ERROR.put("91000009", L10n.getMsgById("91000009"));
        UNISERVICE_ERROR.put("91000014", L10n.getMsgById("91000014"));
        UNISERVICE_ERROR.put("91000025", L10n.getMsgById("91000025"));
        UNISERVICE_ERROR.put("91000026", L10n.getMsgById("91000026"));
    }
    /*for IKB  END*/

    private boolean isNetworkConnError(String result) {

        try {
            JSONObject response = new JSONObject(result);
            if (!response.isNull("NetworkError")) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * As an inner class, the task calls the outer client's handlers and shares its callback and
     * context.
     */
    class LicenseRequestTask extends AsyncTask<String, Void, String> {
        private RestRequest restReq;
        private int type;
        private String url;

        public LicenseRequestTask(RestRequest restReq, int type) {
            this.restReq = restReq;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... url) {
            // Only the first URL argument is used.
            this.url = url[0];
            return (String) restReq.doRequest(this.url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                if (restReq != null)
                    restReq.cancel();
            } else {
                // A null result calls no handler, so the callback is never told anything.
                if (result != null) {

                    // The tags are distinct constants, so at most one of these branches runs for a
                    // task.
                    if (this.type == API_GET_MPTABLE) {
                        processGetMPtableResult(result);
                    }



                    if (this.type == API_PORTAL_LOGIN) {
                        processGetPortalLoginResult(result);
                    }

                    if (this.type == API_PORTAL_SETTINGS) {
                        processGetPortalInputResult(result);
                    }

                    if (this.type == API_PORTAL_CREATEPIN) {
                        processGetPortalCreatePINResult(result);
                    }

                    if (this.type == API_PORTAL_CHANGEPIN) {
                        processGetPortalChangePINResult(result);
                    }

                    if (this.type == API_TOWER_FEEDBACK) {
                        processGetTowerGAfeedbackResult(result);
                    }

                }
            }
        }
    }

    private static final String TAG = LicenseRestClient.class.getSimpleName();

    /**
     * Kept apart from the API_* values (0x0C to 0x11), so a callback can tell a network failure
     * from a normal result.
     */
    public final static int NETWORK_ERROR = 0x04;

    public final static int API_GET_MPTABLE = 0x0C;
    public final static int API_PORTAL_LOGIN = 0x0D;
    public final static int API_PORTAL_SETTINGS = 0x0E;
    public final static int API_PORTAL_CREATEPIN = 0x0F;
    public final static int API_PORTAL_CHANGEPIN = 0x10;

    public final static int API_TOWER_FEEDBACK = 0x11;


    /**
     * Reports only network errors through the callback; a normal result is saved silently, with no
     * callback.
     */
    private void processGetMPtableResult(String result) {

        if (isNetworkConnError(result)) {
            Log.e(TAG, "OoO network error occurred in ResetDP Result");
            callback.result(NETWORK_ERROR, result);
            return;
        }
        try {
            JSONObject response = new JSONObject(result);
            if(!response.isNull("returncode")) {
                SharedPreferences store =
                        context.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor pref = store.edit();
                String returncode = response.getString("returncode");
                // The table is saved only when returncode is "0" and a "data" field is present;
                // "data" is read as a string and parsed again as an object.
                if(returncode.equals("0") && !response.isNull("data")) {

                    JSONObject dataobj = new JSONObject(response.getString("data"));
                    if (!dataobj.isNull("Auxiliary")) {
                    }
                    if (!dataobj.isNull("Initiator")) {
                        // "Initiator" goes both into EnvProperty.MASTERPIN_TABLE and into the
                        // ACCOUNT_PREF preferences.
                        EnvProperty.MASTERPIN_TABLE = dataobj.getString("Initiator");
                        pref.putString(EnvProperty.MASTERPIN_TABLE,dataobj.getString("Initiator"));
                    }
                }
                // commit runs whenever "returncode" is present, even if nothing was put, and it
                // writes synchronously on the main thread.
                pref.commit();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void processGetPortalInputResult(String result) {

    }
    private void processGetPortalLoginResult(String result) {

        // The raw text is stored before the network check, so error text also ends up in
        // EnvProperty.RESULT.
        EnvProperty.RESULT = result;
        if (isNetworkConnError(result)) {
            callback.result(NETWORK_ERROR, result);
            return;
        }
        callback.result(API_PORTAL_LOGIN, result);
    }

    private void processGetTowerGAfeedbackResult(String result) {

        EnvProperty.RESULT = result;
        // There is no network check here, so a NetworkError response is reported with the
        // API_TOWER_FEEDBACK tag.
        callback.result(API_TOWER_FEEDBACK, result);
    }

    private void processGetPortalCreatePINResult(String result) {

        EnvProperty.RESULT = result;
        if (isNetworkConnError(result)) {
            callback.result(NETWORK_ERROR, result);
            return;
        }
        callback.result(API_PORTAL_CREATEPIN, result);
    }
    private void processGetPortalChangePINResult(String result) {

        EnvProperty.RESULT = result;
        if (isNetworkConnError(result)) {
            callback.result(NETWORK_ERROR, result);
            return;
        }
        callback.result(API_PORTAL_CHANGEPIN, result);
    }

    public void doInputMasterPin(){
    }

    /**
     * The four consoleObj fields must be Strings, because doRequest casts every non-feedback value
     * to String.
     */
    public void doGetMPtable(DPWebViewConsoleObj consoleObj){

        RestRequest request = new GetMasterPinTableRequest();

        HashMap params = new HashMap();
        params.put("Account", consoleObj.info_account);
        params.put("AccountID", consoleObj.info_accountId);
        params.put("AuthKey", consoleObj.info_authkey);
        params.put("PID", consoleObj.info_pid);

        request.composeParams(params);
        task = new LicenseRequestTask(request, API_GET_MPTABLE);
        task.execute(serviceURL);
    }

    public void doPortalLogin(String account, String pw){

        RestRequest request = new GetMasterPinTableRequest();
        // Login turns on cookie capture but leaves USE_COOKIE as the previous call set it.
        EnvProperty.GET_COOKIE = true;
        HashMap params = new HashMap();
        params.put("account", account);
        params.put("password", pw);
        request.composeParams(params);
        task = new LicenseRequestTask(request, API_PORTAL_LOGIN);
        task.execute(serviceURL);
    }

    public void doPortalCreatePIN(String MasterPin, String Hint, String HiddenProfile, String PreloadSecureNote){

        RestRequest request = new GetMasterPinTableRequest();
        // The PIN calls stop capturing cookies and send the stored one instead.
        EnvProperty.GET_COOKIE = false;
        EnvProperty.USE_COOKIE = true;
        HashMap params = new HashMap();
        params.put("MasterPin", MasterPin);
        params.put("Hint", Hint);
        params.put("HiddenProfile", HiddenProfile);
        params.put("PreloadSecureNote", PreloadSecureNote);
        request.composeParams(params);
        task = new LicenseRequestTask(request, API_PORTAL_CREATEPIN);
        task.execute(serviceURL);
    }

    public void doPortalChangePIN(String method, String masterpassword, String hint){

        RestRequest request = new GetMasterPinTableRequest();
        EnvProperty.GET_COOKIE = false;
        EnvProperty.USE_COOKIE = true;
        HashMap params = new HashMap();
        params.put("method", method);
        params.put("masterpassword", masterpassword);
        params.put("Hint", hint);
        request.composeParams(params);
        task = new LicenseRequestTask(request, API_PORTAL_CHANGEPIN);
        task.execute(serviceURL);
    }

    public void setTowerGAfeedback(Boolean feedback){

        RestRequest request = new GetMasterPinTableRequest();
        // USE_COOKIE is not changed, so it keeps whatever value the previous call left.
        EnvProperty.GET_COOKIE = false;
        HashMap params = new HashMap();
        params.put("provide_anonymous_feedback", feedback);
        request.composeParams(params);
        task = new LicenseRequestTask(request, API_TOWER_FEEDBACK);
        task.execute(serviceURL);
    }

    /**
     * Cancel an async task
     */
    public void cancel() {
        // Only the most recently started task is held, so earlier tasks still running cannot be
        // cancelled through this method.
        if (task != null)
            task.cancel(true);
    }

    public void setServiceURL(String url) {
        serviceURL = url;
    }

    public void registerJsonCallback(JsonCallback callback) {
        this.callback = callback;
    }
}
