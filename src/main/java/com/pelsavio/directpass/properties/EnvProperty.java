package com.pelsavio.directpass.properties;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import com.pelsavio.directpass.model.UserDataResponse.DataBean.MasterpasswordBean;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Process-wide state and settings: the signed-in session, the master-password material of the
 * running session, the tower's address, the scripts read at start, and the hosts the app talks to.
 */
public class EnvProperty {

    /**
     * Setting: the address that serves every host the code names (for example
     * {@code http://127.0.0.1:18080}). Unset (the default), each URL stays as the code names it.
     * Read from the system property {@code directpass.server}.
     */
    public static String SERVER_OVERRIDE = System.getProperty("directpass.server");

    /** The URL as the code names it, or, with {@link #SERVER_OVERRIDE} set, the same path on that address. */
    public static String url(String named) {
        if (SERVER_OVERRIDE == null || SERVER_OVERRIDE.isEmpty() || named == null) {
            return named;
        }
        int scheme = named.indexOf("://");
        if (scheme < 0) {
            return named;
        }
        int path = named.indexOf('/', scheme + 3);
        String base = SERVER_OVERRIDE.endsWith("/") ? SERVER_OVERRIDE.substring(0, SERVER_OVERRIDE.length() - 1) : SERVER_OVERRIDE;
        return path < 0 ? base : base + named.substring(path);
    }

    /**
     * AppAuth's connections: https only, as AppAuth makes them; with {@link #SERVER_OVERRIDE} set,
     * also plain http to that address.
     */
    public static final ConnectionBuilder CONNECTIONS = new ConnectionBuilder() {
        @Override
        public HttpURLConnection openConnection(Uri uri) throws IOException {
            boolean overridden = SERVER_OVERRIDE != null && !SERVER_OVERRIDE.isEmpty();
            if (!overridden || !uri.toString().startsWith(url("https://host/"))) {
                return DefaultConnectionBuilder.INSTANCE.openConnection(uri);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(false);
            return connection;
        }
    };

    // the tower: the local server of the app's script engine
    public static String PORT = "8586";
    public static String DP_TOWER_MAIN_FQDN;
    public static String DP_TOWER_GETTOWERINFO;
    public static String DP_TOWER_SETGAFEEDBACK;
    public static boolean STOP_TOWER = false;
    public static String TowerPatternDataFile = "patternDB.json";

    static {
        GetTowerAPI(PORT);
    }

    /** Points the tower's URLs at the given local port. */
    public static void GetTowerAPI(String port) {
        DP_TOWER_MAIN_FQDN = "http://localhost:" + port + "/";
        DP_TOWER_GETTOWERINFO = DP_TOWER_MAIN_FQDN + "api/getTowerInfo";
        DP_TOWER_SETGAFEEDBACK = DP_TOWER_MAIN_FQDN + "api/settings/ga_feedback";
    }

    // the session
    public static String CI_SESSION = "";
    public static boolean SET_CI_SESSION = true;
    public static String Set_Cookie_STR = "";
    public static String VID = "";
    public static String DP_3_5_DOMAIN = "";
    public static boolean IS_POST_USECOOKIE = false;
    public static boolean IS_CREATE_ACCOUNT = true;
    public static boolean GET_COOKIE = false;
    public static boolean USE_COOKIE = false;
    public static DefaultHttpClient mHttpClient;
    public static CookieStore cookieStore;
    public static Context Mcontext;
    public static String RESULT = "";
    public static String TEST_CREATEINFO = "";

    // the master password of the running session
    public static String MASTER_PIN = "";
    public static String MASTERPIN_TABLE = "";
    public static String SESSION_KEY = "";
    public static String RUNTIME_GOLDEN_KEY = "";
    public static String encryptedSessionKeyPackage = "";
    public static String AUTH_KEY = "";
    public static String Auxiliary = "";
    public static String Initiator = "";
    public static String Signature = "";
    public static MasterpasswordBean BACKUP_CLOUD_MPBEAN;
    public static CharSequence SYNC_TIME = "";

    // locks and screens
    public static boolean BLOCK_AUTO_LOCK = false;
    public static boolean USER_LOCK = false;
    public static boolean ENABLE_SCREEN_CAPTURE = false;
    public static String RECORD_LAST_ACTIVITY = "";
    public static boolean MIGRATION = false;
    public static boolean MIGRATION_ALERT_DISMISS = false;
    public static String MIGRATION_URL = "https://pwm35.service.example/migration";

    // scripts read from the assets at start (SplashPageActivity.loadScript)
    public static String CONTENTSCRIPT = "";
    public static String GENERATESCRIPT = "";
    public static String MAINCONSOLESCRIPT = "";

    // links and ids
    public static String USER_AGENT = "DP_ANDROID_Tower_3_5";
    public static String AK_URL = "https://pwm.vendor.example/activate";
    public static String TMCOM_RENEW_URL = "https://pwm.vendor.example/renew";
    public static String PlaystoreSubscriptionsUrl = "https://play.google.com/store/account/subscriptions";
    public static String OMEGA_APPLICATION_ID = "pwm_android";
    public static String NotificationDefaultChannelID = "directpass_default_channel";
    public static String FirstDataAddedAction = "";
    public static String DwmAlertId = "";
    public static boolean IsDwmAlertDeepLinkGoThruWelcomePage = false;
    public static boolean SHOW_PURCHASE_PAGE_BY_DYNAMIC_LINK = false;
    public static int IMPORT_BATCH_ITEM_SIZE = 100;
    public static final Pattern WEB_URL = Patterns.WEB_URL;

    // certificate pinning results per server
    public static boolean isPwmCertPinned = true;
    public static boolean isPatternCertPinned = true;
    public static boolean isFeedbackCertPinned = true;
}
