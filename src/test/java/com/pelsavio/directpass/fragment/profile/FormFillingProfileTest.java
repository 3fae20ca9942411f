package com.pelsavio.directpass.fragment.profile;

import static com.pelsavio.directpass.fragment.vault.VaultScreens.await;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.click;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.row;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.shown;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.text;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.type;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.fragment.moretools.MoreToolsFragment;
import com.pelsavio.directpass.testing.SignedInApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FormFillingProfileTest {

    /**
     * Runs once for the class, before any test calls SignedInApp.unlocked.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    /**
     * JUnit runs this after every test, including failed ones, so the next test never starts from
     * this test's app state.
     */
    @After
    public void signOut() {
        SignedInApp.reset();
    }

    /** Tools tab, "Personal details": the form-filling page. */
    private static MoreToolsActivity personalDetails(SignedInApp app) {
        // The cast assumes the app's current screen is the console; any other screen throws
        // ClassCastException here.
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        RecyclerView tools = views(await(console, MoreToolsFragment.class).getView(), RecyclerView.class, null).get(0);
        // Scrolling to the last item and idling lets the RecyclerView lay out its final rows
        // before row looks up the personal details title.
        tools.scrollToPosition(tools.getAdapter().getItemCount() - 1);
        SignedInApp.idle();
        click(row(tools, console.getString(R.string.moretools_personal_details_title)));
        // follow returns the activity that the click started, and await holds until its
        // FormFillingFragment is attached, so callers can find its form items at once.
        MoreToolsActivity page = app.follow(MoreToolsActivity.class);
        await(page, FormFillingFragment.class);
        return page;
    }

    /** Opens one of the profile's forms and waits until it shows what the server holds. */
    private static View form(MoreToolsActivity page, int item) {
        // item is the id of a form entry on the page, for example R.id.item_basic or
        // R.id.item_credit_card.
        click(shown(page, FormFillingFragment.class).getView().findViewById(item));
        ProfileTypeFragment form = await(page, ProfileTypeFragment.class);
        // the form takes edits once it shows the loaded profile (its listeners are set then)
        SignedInApp.idleUntil(() -> isLoaded(form), SignedInApp.TIMEOUT);
        return form.getView();
    }

    /**
     * The form counts as loaded once its private mProfileBean field is non-null. A missing or
     * renamed field throws IllegalStateException, so the failure shows at once instead of as a
     * timeout.
     */
    private static boolean isLoaded(ProfileTypeFragment form) {
        try {
            java.lang.reflect.Field bean = ProfileTypeFragment.class.getDeclaredField("mProfileBean");
            bean.setAccessible(true);
            return bean.get(form) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each form row keeps its input view under R.id.content, and type and text act on that inner
     * view.
     */
    private static View content(View form, int item) {
        return form.findViewById(item).findViewById(R.id.content);
    }

    /** Back from a form (which saves it); waits until the server holds a different profile. */
    private static String back(SignedInApp app, View form, String before) {
        click(form.findViewById(R.id.btn_back));
        // before must be the profile as read before the click. If the save leaves the stored
        // string unchanged, this wait only ends at SignedInApp.TIMEOUT.
        SignedInApp.idleUntil(() -> !app.account().profile().equals(before), SignedInApp.TIMEOUT);
        return app.account().profile();
    }

    @Test
    public void theBasicProfileIsSavedEncryptedAndReadBack() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        MoreToolsActivity page = personalDetails(app);
        View basic = form(page, R.id.item_basic);
        type(content(basic, R.id.item_given_name), "Ada");
        type(content(basic, R.id.item_surname), "Lovelace");
        click(basic.findViewById(R.id.item_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so month 11 here is saved as month 12 and the
        // birthday reads back as 1990/12/10.
        date.updateDate(1990, 11, 10);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.idle();
        String stored = back(app, basic, app.account().profile());

        // The surname must not appear in the stored text. Decrypting the same text must then give
        // all three fields back.
        assertFalse(stored, stored.contains("Lovelace"));
        ProfileBean saved = ProfileBean.getDecryptedValue(page, stored);
        assertEquals("Ada", saved.getPersonal_firstname());
        assertEquals("Lovelace", saved.getPersonal_lastname());
        assertEquals("1990/12/10", saved.getPersonal_birthday_year() + "/" + saved.getPersonal_birthday_month() + "/" + saved.getPersonal_birthday_day());

        // Reopening the form loads it again from the stored profile, so its texts show the full
        // round trip. The birthday must be shown exactly as it was right after picking.
        View again = form(page, R.id.item_basic);
        assertEquals("Ada", text(content(again, R.id.item_given_name)));
        assertEquals("Lovelace", text(content(again, R.id.item_surname)));
        assertEquals(text(basic.findViewById(R.id.item_birthday).findViewById(R.id.content)),
                text(again.findViewById(R.id.item_birthday).findViewById(R.id.content)));
    }

    @Test
    public void theCardExpiryMonthAndYearAreKeptApartAndAnUntouchedFormSendsNothing() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        MoreToolsActivity page = personalDetails(app);
        View card = form(page, R.id.item_credit_card);
        View expiry = card.findViewById(R.id.item_expires);
        ((Spinner) expiry.findViewById(R.id.spinner1)).setSelection(7);
        SignedInApp.idle();
        type(content(card, R.id.item_expires), "29");
        type(content(card, R.id.item_number), "4111111111111111");
        // back returns the newly stored profile, which is decrypted here straight away.
        ProfileBean saved = ProfileBean.getDecryptedValue(page, back(app, card, app.account().profile()));
        assertEquals("7", saved.getCreditcard_expire_month());
        assertEquals("29", saved.getCreditcard_expire_year());
        assertEquals("4111111111111111", saved.getCreditcard_number());

        // opened and left without a change: nothing is posted (the next form's load has answered by then)
        String stored = app.account().profile();
        click(form(page, R.id.item_phone).findViewById(R.id.btn_back));
        form(page, R.id.item_mailing);
        assertEquals(stored, app.account().profile());
    }
}
