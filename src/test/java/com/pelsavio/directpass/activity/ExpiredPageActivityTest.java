package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.testing.SignedInApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpiredPageActivityTest {

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    /** An account whose trial the server reports ended, opened again. */
    private static ExpiredPageActivity expired(SignedInApp app) {
        // endTrial changes what the server reports, and relaunch makes the app read it again, so
        // its start ends on the expired page.
        app.account().endTrial();
        app.relaunch();
        return app.follow(ExpiredPageActivity.class);
    }

    @Test
    public void anEndedTrialLandsOnTheExpiredPageWhichOnlyRenewalOrAKeyLeaves() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        ExpiredPageActivity page = expired(app);

        page.findViewById(R.id.activate_btn).performClick();
        // Activate opens CommonBrowser for a result with request code 1050, the flow that
        // CommonBrowserTest checks.
        ShadowActivity.IntentForResult activate = shadowOf(page).getNextStartedActivityForResult();
        // The same start is also taken off the application's list of started activities, so it is
        // not left there ahead of the purchase page.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), activate.intent.getComponent().getClassName());
        assertEquals(1050, activate.requestCode);
        // The URL has an empty PID, the en-US locale and the account's id; on failure, the message
        // shows the whole URL.
        assertTrue(activate.intent.getStringExtra("url"), activate.intent.getStringExtra("url")
                .startsWith(SignedInApp.server().baseUrl() + "/activate?PID=&Locale=en-US&AccountID=" + app.account().id() + "&"));

        // renew: the purchase page, whose yearly plan the store ends unpaid; back from it, the app
        // starts again and the licence is still expired
        page.findViewById(R.id.renew_btn).performClick();
        PurchaseActivity purchase = app.follow(PurchaseActivity.class);
        PurchaseActivityTest.buyUnpaid(purchase, R.id.purchase_item_1y);
        purchase.findViewById(R.id.btn_close).performClick();
        // Back from the purchase page, the app starts again and reaches a new expired page, not
        // the old instance.
        app.back();
        ExpiredPageActivity again = app.follow(ExpiredPageActivity.class);
        assertTrue(again != page);
        // The yearly plan was never paid, so the licence stays expired.
        assertTrue(AccountStatusHelper.isLicenseExpired(again));
    }

    @Test
    public void switchingToTheFreeVersionDowngradesTheLicenceThroughTheServer() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        ExpiredPageActivity page = expired(app);

        TextView switchText = page.findViewById(R.id.expired_switch_text);
        Spanned link = (Spanned) switchText.getText();
        // The switch text carries a ClickableSpan; the first span is clicked directly, as a tap on
        // the link would.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(switchText);
        SignedInApp.idle();
        // Confirms the downgrade in the dialog the link opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();

        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        assertTrue(AccountStatusHelper.isLicenseFree(console));
        assertFalse(AccountStatusHelper.isLicenseExpired(console));
        // After the downgrade, the licence is free, not expired, with service id RETAIL_LITE.
        assertEquals(AccountStatusHelper.LIC_SERVICE_ID.RETAIL_LITE, AccountStatusHelper.getServiceID(console));
    }

    @Test
    public void signingOutFromTheExpiredPageReturnsToTheWelcomePage() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        ExpiredPageActivity page = expired(app);

        page.findViewById(R.id.account_option).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // the app clears its task for the welcome page (and ends the OIDC session in the browser)
        Intent[] welcome = new Intent[1];
        // Other activities can start before the welcome page, so each started intent is taken and
        // skipped until one names WelcomePageActivity; the one-element array lets the lambda keep
        // that match.
        SignedInApp.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && WelcomePageActivity.class.getName().equals(next.getComponent().getClassName())) {
                welcome[0] = next;
            }
            return welcome[0] != null;
        }, SignedInApp.TIMEOUT);
        // The welcome page is started with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((welcome[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AccountStatusHelper.isCurrentLoggedIn(page));
    }
}
