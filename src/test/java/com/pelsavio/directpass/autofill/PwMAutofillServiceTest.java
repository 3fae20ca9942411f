/*
 * Drives PwMAutofillService the way the system does, through Forms, for a login screen that
 * belongs to another app, after SignedInApp has signed in and unlocked a vault. A fill request
 * yields one dataset that covers both form fields and is locked behind an authentication intent.
 * authenticate fires that intent and returns the AutofillContainerActivity intent it started, and
 * top tells which page the container shows. From there the tests follow the container through its
 * app scan, master password check, passcard list or expiry page. Saves are checked against the
 * server-side account.
 */
package com.pelsavio.directpass.autofill;

import static com.pelsavio.directpass.fragment.vault.VaultScreens.rowOf;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.service.autofill.IAutoFillService;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.activity.AutofillContainerActivity;
import com.pelsavio.directpass.fragment.autofill.AutofillExpireFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillMarsDangerousFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillPasswordListFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillValidateMasterPasswordFragment;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.mars.MarsHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The autofill service as the system calls it for another app's login form, and its unlock-and-pick screen. */
@RunWith(RobolectricTestRunner.class)
public class PwMAutofillServiceTest {

    /**
     * Package of the login form in most tests; passcards are saved for it so fills have something
     * to match.
     */
    private static final String SHOP = "com.example.shop";
    /** Marked malicious (malware 400) by the stand-in's scan list. */
    private static final String REWARD = "com.example.bank.reward";

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void aLoginFormGetsAnAuthenticationDatasetThatOpensTheUnlockPage() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Forms.addPasscard(app.screen(), "Shop", "alice@mail.example", "Shop-Pass-1", SHOP);

        FillResponse response = Forms.fill(Forms.service(), Forms.loginScreen(), SHOP);

        // Even with a matching passcard, the service answers with a single locked dataset instead
        // of the passcard's values.
        assertEquals(1, response.getDatasets().size());
        Dataset auth = response.getDatasets().get(0);
        // The dataset names both fields, e-mail and password, so picking it fills the whole form.
        assertEquals(2, auth.getFieldIds().size());
        // SaveInfo being present means the system may offer to save what the user types into this
        // form.
        assertNotNull(response.getSaveInfo());
        Intent unlock = authenticate(auth);
        // The unlock intent names the package the fill request came from.
        assertEquals(SHOP, unlock.getStringExtra("autofill_target_identify"));
    }

    @Test
    public void aWebTextFieldAfterThePasswordIsNotTakenForThePassword() throws Exception {
        SignedInApp.unlocked();
        Activity login = Forms.loginScreen();
        // A web text field placed after the password, at index 2 of the form, must not be taken as
        // the password field.
        EditText comment = new EditText(login);
        comment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        ((ViewGroup) Forms.field(login, 0).getParent()).addView(comment);
        SignedInApp.idle();

        FillResponse response = Forms.fill(Forms.service(), login, SHOP);

        // Exactly the e-mail and password fields are in the dataset; the extra field is left out.
        List<AutofillId> filled = response.getDatasets().get(0).getFieldIds();
        assertEquals(2, filled.size());
        assertTrue("the e-mail field is filled", filled.contains(Forms.field(login, 0).getAutofillId()));
        assertTrue("the password field is filled", filled.contains(Forms.field(login, 1).getAutofillId()));
    }

    @Test
    public void unlockAndPickReturnTheChosenPasscardAsTheDataset() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Forms.addPasscard(app.screen(), "Shop", "alice@mail.example", "Shop-Pass-1", SHOP);
        Forms.addPasscard(app.screen(), "Shop 2", "bob@mail.example", "Shop-Pass-2", SHOP);
        FillResponse response = Forms.fill(Forms.service(), Forms.loginScreen(), SHOP);

        AutofillContainerActivity container = app.start(authenticate(response.getDatasets().get(0)));
        // the app is scanned first; the stand-in has no verdict for it, so the unlock page follows
        SignedInApp.idleUntil(() -> top(container) instanceof AutofillValidateMasterPasswordFragment, SignedInApp.TIMEOUT);
        ((TextView) container.findViewById(R.id.master_password_validate)).setText(SignedInApp.MASTER_PASSWORD);
        container.findViewById(R.id.master_password_validate_submit).performClick();
        // The list page loads its rows after the unlock, so the wait also covers the row's text
        // reaching the screen.
        SignedInApp.idleUntil(() -> top(container) instanceof AutofillPasswordListFragment
                && withText(container.getWindow().getDecorView(), "Shop 2") != null, SignedInApp.TIMEOUT);
        rowOf(withText(container.getWindow().getDecorView(), "Shop 2")).performClick();

        assertTrue(container.isFinishing());
        // Picking a row finishes the container with RESULT_OK and the chosen dataset under the
        // framework's authentication-result extra.
        assertEquals(Activity.RESULT_OK, shadowOf(container).getResultCode());
        Dataset picked = shadowOf(container).getResultIntent().getParcelableExtra("android.view.autofill.extra.AUTHENTICATION_RESULT");
        List<AutofillValue> values = picked.getFieldValues();
        // Values follow the form's field order: account first, then password.
        assertEquals("bob@mail.example", values.get(0).getTextValue().toString());
        assertEquals("Shop-Pass-2", values.get(1).getTextValue().toString());
    }

    @Test
    public void anAppTheScanMarksMaliciousIsBlockedBeforeFilling() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // No passcard is added; only the scan verdict matters here.
        FillResponse response = Forms.fill(Forms.service(), Forms.loginScreen(), REWARD);

        AutofillContainerActivity container = app.start(authenticate(response.getDatasets().get(0)));

        // the helper hears the scan's verdict on its own, after the page may be up
        SignedInApp.idleUntil(() -> top(container) instanceof AutofillMarsDangerousFragment
                && MarsHelper.getInstance(container).getLastResult() != MarsHelper.MARS_NO_RESPONSE, SignedInApp.TIMEOUT);
        assertEquals(MarsHelper.MARS_APP_IS_MALICIOUS, MarsHelper.getInstance(container).getLastResult());
        // With no result intent set, the container hands nothing back to fill the form.
        assertNull(shadowOf(container).getResultIntent());
    }

    @Test
    public void aNewLoginSavedFromAnAppBecomesAPasscardOnTheServer() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Activity login = Forms.loginScreen();
        IAutoFillService service = Forms.service();
        // The fill request is sent before the fields hold any text, and the save below goes to the
        // same service instance.
        Forms.fill(service, login, SHOP);
        Forms.field(login, 0).setText("carol@mail.example");
        Forms.field(login, 1).setText("Carol-Pass-3");

        Forms.save(service, login, SHOP);

        PasswordHelper helper = PasswordHelper.getInstance(app.screen());
        // the tower writes its data to the app's files after the change, on the main looper
        SignedInApp.idleUntil(() -> hasPasscardNamed(app, "example")
                && !helper.getMatchPasswordsByAutofill(false, SHOP).isEmpty(), SignedInApp.TIMEOUT);
        // The app's local data must list exactly one passcard for the package. Its account is
        // stored encrypted, so it is decrypted before comparing.
        List<UserDataResponse.DataBean.PasscardBean> mine = helper.getMatchPasswordsByAutofill(false, SHOP);
        assertEquals(1, mine.size());
        assertEquals("carol@mail.example", CommonUtils.decryptString(app.screen(), mine.get(0).getAccount()));
    }

    @Test
    public void anExpiredTrialGetsTheExpiryPageAndNoSaving() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // Puts the account's trial end in the past on the server.
        app.account().trialEndsIn(-1);
        // the app's next user-data sync learns that the trial has ended
        new UserDataTask(app.screen(), true, EnvProperty.CI_SESSION).executeAsync();
        // The fill below is sent only after the app's own expired flag is set.
        SignedInApp.idleUntil(() -> CommonUtils.getCurrentExpired(app.screen()), SignedInApp.TIMEOUT);

        FillResponse response = Forms.fill(Forms.service(), Forms.loginScreen(), SHOP);

        // An expired account gets no SaveInfo, so no saving is offered, yet the dataset is still
        // there and leads to the expiry page.
        assertNull(response.getSaveInfo());
        AutofillContainerActivity container = app.start(authenticate(response.getDatasets().get(0)));
        SignedInApp.idle();
        assertTrue(top(container) instanceof AutofillExpireFragment);
    }

    /**
     * Reads the server's copy of the account. The save test expects the passcard saved for the
     * shop package to be named "example".
     */
    private static boolean hasPasscardNamed(SignedInApp app, String name) {
        return app.account().passcards().stream().anyMatch(p -> p.get("DisplayName").getAsString().equals(name));
    }

    /** The system starts the dataset's authentication when the user picks it: the app's unlock screen. */
    private static Intent authenticate(Dataset dataset) throws Exception {
        // Fires the dataset's IntentSender with no fill-in intent or callback, as the system does
        // when the user picks the dataset.
        dataset.getAuthentication().sendIntent(RuntimeEnvironment.getApplication(), 0, null, null, null);
        // takeStarted looks for the started intent aimed at the container, and the assertion fails
        // if authentication did not start it.
        Intent unlock = SignedInApp.takeStarted(AutofillContainerActivity.class.getName());
        assertNotNull(unlock);
        return unlock;
    }

    /**
     * The page on top is the last fragment the support fragment manager lists, or null while no
     * page has been added.
     */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }
}
