/*
 * Runs the sign-in flows end to end under Robolectric against one StandInServer started once for
 * the class. Each test launches the app through SignedInApp, creates a fresh account on the
 * server, clicks through the screens and follows the activity each step starts. The tests cover
 * single sign-on through a sibling app's provider, a cancelled browser sign-in, the offline error
 * paths, moving a local-mode vault into an account, and the forced-update page.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.OpenID.OIDConstant;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.testing.SignedInApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The rules and error paths the sign-in jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    /**
     * Shared by every test in the class, which is why each test asks SignedInApp.newEmail for an
     * address of its own instead of reusing one.
     */
    private static StandInServer server;

    @BeforeClass
    public static void standIns() throws Exception {
        server = SignedInApp.startStandIns();
    }

    /**
     * Runs after every test, pass or fail, so the next test's launch starts signed out.
     */
    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void aReturningUserPicksTheSiblingsAccountFromTheSsoListAndSignsIn() throws Exception {
        SignedInApp app = SignedInApp.launched(); // the first launch: the EULA accepted, nothing to sign in with
        String email = SignedInApp.newEmail();
        server.createAccount(email, SignedInApp.PASSWORD);
        // The sibling's provider answers with this static token, and the sibling is installed
        // next. Both happen before the relaunch below, which is when the welcome page asks for
        // sibling tokens.
        SignInJobsTest.SiblingProvider.token = SignInJobsTest.siblingToken(email, SignedInApp.PASSWORD);
        SignInJobsTest.installSibling("com.pelsavio.mobilesecurity", "com.pelsavio.mobilesecurity.provider.sso");

        app.close(); // the app is opened again, now with the sibling signed in
        // Starts from the launcher intent of this package, so the app goes through its normal
        // start path again.
        app.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        WelcomePageActivity welcome = app.follow(WelcomePageActivity.class);
        // the welcome page looks up whose the siblings' tokens are (the list shows only those it knows)
        SignedInApp.idleUntil(() -> MyAccountInfoBean.load(welcome, OIDConstant.TMMS_CLIENT_ID).isValid(), SignedInApp.TIMEOUT);
        // With a sibling account known, the panel's sign-in button leads to SsoLoginActivity, not
        // to the browser sign-in used in the other tests.
        welcome.findViewById(R.id.welcome_accept_and_continue).performClick();
        welcome.findViewById(R.id.welcome_auth_panel_signin_button).performClick();
        SsoLoginActivity sso = app.follow(SsoLoginActivity.class);
        SignedInApp.idleUntil(() -> sso.findViewById(R.id.credential_1).isShown(), SignedInApp.TIMEOUT);
        // Only one sibling account exists, so exactly one credential row shows and the second
        // stays hidden.
        assertFalse(sso.findViewById(R.id.credential_2).isShown());

        sso.findViewById(R.id.credential_1).performClick();
        app.follow(MasterPasswordCreateActivity.class);
        assertEquals(email, AccountStatusHelper.getAccountInfo(app.screen()).getAccount());
    }

    @Test
    public void leavingTheBrowserWithoutSigningInKeepsTheWelcomePageReadyToTryAgain() throws Exception {
        SignedInApp app = SignedInApp.launched();
        WelcomePageActivity welcome = (WelcomePageActivity) app.screen();
        welcome.findViewById(R.id.welcome_auth_panel_signin_button).performClick();
        // Acts as if the user backed out of the provider's page without signing in.
        SignedInApp.browserCancel(welcome);
        SignedInApp.idle();
        assertFalse(welcome.isFinishing());
        // No error dialog may follow a cancel, and null here means no dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());

        String email = SignedInApp.newEmail();
        server.createAccount(email, SignedInApp.PASSWORD);
        welcome.findViewById(R.id.welcome_auth_panel_signin_button).performClick();
        SignedInApp.browserSignIn(welcome, email, SignedInApp.PASSWORD);
        app.follow(MasterPasswordCreateActivity.class);
    }

    @Test
    public void withoutANetworkSignInAndTheErrorPagesRetryOnlyTellTheUserAndWithOneTheRetrySignsInDirectly() throws Exception {
        SignedInApp app = SignedInApp.launched();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back later in this test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A Wi-Fi network reported as disconnected makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        app.screen().findViewById(R.id.welcome_auth_panel_signin_button).performClick();
        SignedInApp.idle();
        // The sign-in attempt stops at a dialog. Its message is found by searching the dialog's
        // view tree for the error string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), app.screen().getString(R.string.error_page_internet_error_msg)));

        ErrorBlockingActivity error = app.start(new Intent(app.screen(), ErrorBlockingActivity.class));
        error.findViewById(R.id.btn_try_again).performClick();
        // Still offline, the retry only shows a toast and the error page stays open.
        assertEquals(error.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(error.isFinishing());

        // With the saved network restored, the same button now continues to the welcome page.
        shadowOf(cm).setActiveNetworkInfo(online);
        error.findViewById(R.id.btn_try_again).performClick();
        WelcomePageActivity welcome = app.follow(WelcomePageActivity.class);
        welcome.findViewById(R.id.welcome_accept_and_continue).performClick(); // no panel this time: straight to the provider
        String email = SignedInApp.newEmail();
        server.createAccount(email, SignedInApp.PASSWORD);
        SignedInApp.browserSignIn(welcome, email, SignedInApp.PASSWORD);
        app.follow(MasterPasswordCreateActivity.class);
    }

    @Test
    public void aLocalModeUserSigningInToAnEmptyAccountMakesTheLocalTableAndDataTheAccounts() throws Exception {
        SignedInApp app = SignedInApp.launched();
        // Starting a trial skips signing in and leaves the user in local mode with a master
        // password of their own.
        app.screen().findViewById(R.id.welcome_auth_panel_start_trial_button).performClick();
        app.follow(MasterPasswordCreateActivity.class);
        app.createMasterPassword(SignedInApp.MASTER_PASSWORD);
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        String email = SignedInApp.newEmail();
        server.createAccount(email, SignedInApp.PASSWORD);

        console.onPreferenceClick(17); // settings: sign in
        LocalModeSignInEntryActivity entry = app.follow(LocalModeSignInEntryActivity.class);
        entry.findViewById(R.id.login_singin_btn).performClick();
        SignedInApp.browserSignIn(entry, email, SignedInApp.PASSWORD);

        app.follow(IDSafeMainConsoleWebView.class);
        assertFalse(AccountStatusHelper.isLocalMode(app.screen()));
        // Exactly one note on the server shows the local data was moved into the newly made, empty
        // account.
        assertEquals(1, server.account(email).notes().size());
        String major = server.account(email).masterpassword().get("Major").getAsString();
        assertTrue(com.pelsavio.directpass.properties.EnvProperty.MASTERPIN_TABLE.contains(major)); // the local table went up
    }

    @Test
    public void theForceUpdatePageSendsTheUserToThisAppInTheStore() {
        SignedInApp app = SignedInApp.launched();
        ForceUpdateActivity update = app.start(new Intent(app.screen(), ForceUpdateActivity.class));
        findText(update.getWindow().getDecorView(), "Update").performClick(); // its one button

        assertTrue(update.isFinishing());
        // takeStarted returns the VIEW intent the page fired. Its data must point the store's
        // details scheme at this app's package name.
        Intent store = SignedInApp.takeStarted(Intent.ACTION_VIEW);
        assertEquals("market://details?id=" + update.getPackageName(), store.getDataString());
    }

    /**
     * Searches the view tree depth first and returns the first matching TextView whose text
     * contains part, or null when nothing matches.
     */
    private static TextView findText(View view, String part) {
        // Clickability is part of the match. For "Update" only a clickable view qualifies, such as
        // the page's button. For any other text, such as the dialog's message, only a view that is
        // not clickable qualifies.
        if (view instanceof TextView && view.isClickable() == part.equals("Update")
                && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
