/*
 * Exercises each way of signing in from the launcher. These are OIDC on a fresh install, SSO with
 * a sibling app's token read through a content provider, local mode with no account, session
 * expiry, moving local-mode data into a cloud account, and a local-mode purchase that leads to
 * sign-up. The server handle from startStandIns is kept in a static field, so tests can create
 * accounts and read or expire their server state. SiblingProvider and installSibling register a
 * second app whose provider holds one token, and siblingToken obtains that token through the
 * server's OIDC endpoints.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavio.directpass.OpenID.OIDConstant;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.LocalModeIABPurchased;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoTokenMetaData;
import com.pelsavio.directpass.testing.SignedInApp;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The sign-in jobs, each from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * Set once for the class. Accounts and sessions on it outlive each test, which is why tests
     * use fresh e-mails.
     */
    private static StandInServer server;

    @BeforeClass
    public static void standIns() throws Exception {
        server = SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void freshInstallSignsInByOidcToCreationForANewAccountAndToUnlockForOneWithATable() throws Exception {
        SignedInApp first = SignedInApp.unlocked(); // a new account: master-password creation, then the console

        // Reinstalling clears the app but not the server, so the account keeps its master-password
        // table. Signing in again therefore leads to the unlock screen, not to creation.
        SignedInApp.reinstall();
        SignedInApp.signIn(first.email, first.password).follow(ValidateMasterPassword.class);
    }

    @Test
    public void aSiblingAppsTokenSignsInThroughSso() throws Exception {
        String email = SignedInApp.newEmail();
        // The account must exist before siblingToken, which signs in with these credentials.
        server.createAccount(email, SignedInApp.PASSWORD);
        // Set before installing and launching, so the provider's first query already returns it.
        SiblingProvider.token = siblingToken(email, SignedInApp.PASSWORD);
        installSibling("com.pelsavio.mobilesecurity", "com.pelsavio.mobilesecurity.provider.sso");

        SignedInApp app = SignedInApp.launched(); // the EULA accepted on first launch finds the sibling's token
        app.follow(MasterPasswordCreateActivity.class);

        // The account the app signed in with is the one behind the sibling's token.
        assertEquals(email, AccountStatusHelper.getAccountInfo(app.screen()).getAccount());
    }

    @Test
    public void anOidcSignInLeavesItsStateWithTheSiblingAppsToo() throws Exception {
        SiblingProvider.token = null; // the sibling app is installed but signed out
        installSibling("com.pelsavio.mobilesecurity", "com.pelsavio.mobilesecurity.provider.sso");

        SignedInApp app = SignedInApp.signedIn();
        Cursor own = app.screen().getContentResolver().query(SsoTokenMetaData.CONTENT_URI, new String[]{"oidcstate"}, null, null, null);
        assertTrue(own.moveToFirst() && own.getString(0) != null);
        assertEquals(own.getString(0), SiblingProvider.token);
        own.close();
    }

    @Test
    public void localModeReachesMasterPasswordCreation() throws Exception {
        SignedInApp app = SignedInApp.launched();
        // The trial button enters local mode, with no account.
        app.screen().findViewById(R.id.welcome_auth_panel_start_trial_button).performClick();

        app.follow(MasterPasswordCreateActivity.class);
        assertTrue(AccountStatusHelper.isLocalMode(app.screen()));
    }

    @Test
    public void anEndedSessionLandsOnTheSessionExpiredScreenWhichSignsOut() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // the portal's session runs out
        server.account(app.email).expireSessions();

        // Finds the list fragment on the console, and get fails the test if there is none.
        PasswordListFragment list = (PasswordListFragment) ((IDSafeMainConsoleWebView) app.screen())
                .getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PasswordListFragment).findFirst().get();
        list.onRefresh(); // the user pulls the list down

        // The refresh's request meets the expired session and is expected to open this screen. Its
        // sign-in button leads to the welcome page.
        SessionExpiredActivity expired = app.follow(SessionExpiredActivity.class);
        expired.findViewById(R.id.session_expired_sign_in).performClick();
        app.follow(WelcomePageActivity.class);
        // Signing out there is expected to clear the stored session to an empty string.
        assertEquals("", EnvProperty.CI_SESSION);
    }

    @Test
    public void aLocalModeUserSignsInToACloudAccountAndItsDataMovesThere() throws Exception {
        SignedInApp cloud = SignedInApp.unlocked(); // an account with its table and one note
        SignedInApp.reinstall();
        SignedInApp local = SignedInApp.launched();
        local.screen().findViewById(R.id.welcome_auth_panel_start_trial_button).performClick();
        local.follow(MasterPasswordCreateActivity.class);
        local.createMasterPassword("Local-Orchard-Key-93"); // local mode: one note too
        IDSafeMainConsoleWebView console = local.follow(IDSafeMainConsoleWebView.class);

        console.onPreferenceClick(17); // settings: sign in
        LocalModeSignInEntryActivity entry = local.follow(LocalModeSignInEntryActivity.class);
        entry.findViewById(R.id.login_singin_btn).performClick();
        SignedInApp.browserSignIn(entry, cloud.email, cloud.password);
        // The PIN field appearing shows the browser sign-in returned and the entry screen now asks
        // for the cloud account's master password.
        SignedInApp.idleUntil(() -> entry.findViewById(R.id.login_inputpin_ok) != null, SignedInApp.TIMEOUT);
        ((android.widget.EditText) entry.findViewById(R.id.login_inputpin_masterpin)).setText(cloud.masterPassword);
        entry.findViewById(R.id.login_inputpin_ok).performClick();

        local.follow(ValidateMasterPassword.class); // unlocked from now on with the account's master password
        // The cloud note plus the local one moved up: 1 + 1 = 2.
        assertEquals(2, cloud.account().notes().size());
        assertTrue(!AccountStatusHelper.isLocalMode(local.screen()));
    }

    @Test
    public void aPurchaseInLocalModeLeadsToSignUpWhichMovesTheDataWhileTheUnpaidLicenceStaysATrial() throws Exception {
        SignedInApp app = SignedInApp.launched();
        app.screen().findViewById(R.id.welcome_auth_panel_start_trial_button).performClick();
        app.follow(MasterPasswordCreateActivity.class);
        app.createMasterPassword(SignedInApp.MASTER_PASSWORD);
        app.follow(IDSafeMainConsoleWebView.class);
        String email = SignedInApp.newEmail();
        server.createAccount(email, SignedInApp.PASSWORD); // signing up on the provider's page

        // the store reports a purchase made in local mode (the licence server has no payment for it)
        EventBus.getDefault().post(new LocalModeIABPurchased(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\""
                + RuntimeEnvironment.getApplication().getPackageName() + "\",\"productId\":\"iz_moai_1y\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "")));
        // The posted purchase has purchaseState 0, the app's own package name and the current
        // time, and it is expected to open the sign-up screen.
        CreateAccountIAPActivity signUp = app.follow(CreateAccountIAPActivity.class);
        signUp.findViewById(R.id.create_account_btn).performClick();
        SignedInApp.browserSignIn(signUp, email, SignedInApp.PASSWORD);

        app.follow(IDSafeMainConsoleWebView.class);
        // The single note made in local mode is now on the new account, along with a master
        // password.
        assertEquals(1, server.account(email).notes().size()); // the local note moved up
        assertTrue(!server.account(email).masterpassword().entrySet().isEmpty());
        // With no payment on the licence server, the business model stays Trial.
        assertEquals("Trial", AccountStatusHelper.getLicenseInfoBean(app.screen()).getBizModel());
    }

    // ----- a sibling app of the same maker, signed in with its own client

    /** The sibling's SSO provider: one row with the OIDC access token it holds, which an update replaces. */
    public static class SiblingProvider extends ContentProvider {
        /**
         * Static, so the test and the provider instance that Robolectric creates share it. Each
         * test sets it before installing the sibling.
         */
        static String token;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column named oidcstate with one row, whatever the uri, projection or selection.
            // The row holds null when token is null.
            MatrixCursor c = new MatrixCursor(new String[]{"oidcstate"});
            c.addRow(new Object[]{token});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Stores the oidcstate value whatever the uri or selection, and always reports one row
            // changed.
            token = values.getAsString("oidcstate");
            return 1;
        }
    }

    /** Installs the sibling app with its provider, as the host's package manager lists it. */
    static void installSibling(String packageName, String authority) {
        // The provider and the package share one ApplicationInfo, and the package lists the
        // provider, so a package-manager lookup by package finds the authority.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = packageName;
        provider.name = SiblingProvider.class.getName();
        provider.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        provider.applicationInfo = info.applicationInfo;
        info.providers = new ProviderInfo[]{provider};
        // Registering the package alone creates no provider. The following create call makes a
        // SiblingProvider instance answer for the authority.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(SiblingProvider.class).create(provider);
    }

    /** The access token the sibling app got signing in by OIDC with its own client. */
    static String siblingToken(String email, String password) throws Exception {
        // The sibling's own client and redirect, so the token is issued to that client rather than
        // to this app's.
        String redirectUri = "com.pelsavio.mobilesecurity:/auth";
        // signIn returns the URL the server redirects to after the login, and the authorization
        // code is read from its query.
        String redirect = SignedInApp.server().signIn(EnvProperty.url(OIDConstant.AUTH_ENDPOINT_URI) + "protocol/openid-connect/auth"
                + "?response_type=code&client_id=" + OIDConstant.TMMS_CLIENT_ID + "&redirect_uri=" + enc(redirectUri), email, password);
        String code = Uri.parse(redirect).getQueryParameter("code");
        HttpURLConnection c = (HttpURLConnection) new URL(EnvProperty.url(OIDConstant.TOKEN_ENDPOINT_URI)).openConnection();
        // Setting output makes the request a POST. The stream is closed by the try block before
        // the response is read.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("grant_type=authorization_code&code=" + code + "&client_id=" + OIDConstant.TMMS_CLIENT_ID
                    + "&redirect_uri=" + enc(redirectUri)).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject tokens = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the access token is kept from the token response.
        return tokens.get("access_token").getAsString();
    }

    private static String enc(String s) throws Exception {
        // Encodes ':' and '/', so ":/auth" becomes "%3A%2Fauth" inside the query string.
        return URLEncoder.encode(s, "UTF-8");
    }
}
