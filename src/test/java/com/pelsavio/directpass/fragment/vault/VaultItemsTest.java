package com.pelsavio.directpass.fragment.vault;

import static com.pelsavio.directpass.fragment.vault.VaultScreens.await;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.click;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.confirm;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.decrypted;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.field;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.pick;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.row;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.rowTitles;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.shown;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.text;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.type;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.vaultsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.fragment.note.SecureNoteAddFragment;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.Calendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VaultItemsTest {

    /**
     * Array resources passed to field to locate a field by position: EDIT on add and edit forms,
     * DETAIL on the details page.
     */
    private static final int EDIT = R.array.vault_edit_item_ids;
    private static final int DETAIL = R.array.vault_detail_item_ids;

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    private static SecureNoteContainerActivity chooser(SignedInApp app, IDSafeMainConsoleWebView console) {
        // The add button must be on the shown VaultsFragment, so callers select the vaults tab
        // first. The idle lets the chooser's template list lay out before its rows are searched.
        VaultsFragment vaults = shown(console, VaultsFragment.class);
        click(vaults.getView().findViewById(R.id.btn_add));
        SecureNoteContainerActivity chooser = app.follow(SecureNoteContainerActivity.class);
        SignedInApp.idle();
        return chooser;
    }

    private static JsonObject content(Context app, JsonObject stored) {
        // app must be an Activity, or the cast throws ClassCastException; callers pass the
        // console. stored must hold Content as an encrypted string whose plain text is a JSON
        // object.
        return JsonParser.parseString(decrypted((android.app.Activity) app, stored.get("Content").getAsString())).getAsJsonObject();
    }

    @Test
    public void aCreditCardAddedThroughTheChooserAndItsPickersIsShownDecryptedCopiedAndEdited() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        vaultsTab(console);
        SecureNoteContainerActivity chooser = chooser(app, console);
        click(row(chooser.findViewById(R.id.note_template_list), "Credit cards"));
        AddVaultFragment form = shown(chooser, AddVaultFragment.class);
        type(field(form, EDIT, 0), "Travel card");
        click(field(form, EDIT, 1));
        // pick(1) chooses the card type: the details page shows "Mastercard", while the stored
        // content holds "Master Card". pick(2031, 7) sets the expiry, which is shown and stored as
        // "07/31".
        pick(1);
        type(field(form, EDIT, 2), "5500000000000004");
        click(field(form, EDIT, 5));
        pick(2031, 7);
        assertEquals("07/31", text(field(form, EDIT, 5)));
        click(form.getView().findViewById(R.id.btn_save));

        // the form closes and the new card's details open on the console, decrypted
        SignedInApp.idleUntil(chooser::isFinishing, SignedInApp.TIMEOUT);
        app.back();
        VaultDetailsFragment details = await(console, VaultDetailsFragment.class);
        assertEquals("Travel card", text(field(details, DETAIL, 0)));
        assertEquals("Mastercard", text(field(details, DETAIL, 1)));
        assertEquals("5500000000000004", text(field(details, DETAIL, 2)));
        assertEquals("07/31", text(field(details, DETAIL, 5)));
        JsonObject stored = app.account().vault().get(0);
        // Category 3 is the credit card category, the same value the chooser test expects for
        // "Credit cards". Neither the number nor the title may appear in plain text in the stored
        // record.
        assertEquals(3, stored.get("Category").getAsInt());
        assertFalse(stored.toString(), stored.toString().contains("5500000000000004") || stored.toString().contains("Travel"));
        assertEquals("Travel card", decrypted(console, stored.get("Title").getAsString()));
        assertEquals("Master Card", content(console, stored).get("card_type").getAsString());
        assertEquals("07/31", content(console, stored).get("expiration_date").getAsString());

        // a field copied to the clipboard
        click(details.getView().findViewById(R.id.vault_item_2).findViewById(R.id.btn_detail_copy));
        ClipboardManager clipboard = (ClipboardManager) console.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button of field 2 must put the card number on the clipboard and show the
        // matching toast.
        assertEquals("5500000000000004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Card number copied", ShadowToast.getTextOfLatestToast());

        // edited: the details show the change, the server has it
        click(details.getView().findViewById(R.id.btn_edit));
        EditVaultFragment edit = await(console, EditVaultFragment.class);
        // The edit form opens filled with the decrypted values, so only the name field is typed.
        // Saving must keep the card number unchanged.
        assertEquals("5500000000000004", text(field(edit, EDIT, 2)));
        type(field(edit, EDIT, 4), "ADA LOVELACE");
        click(edit.getView().findViewById(R.id.btn_save));
        SignedInApp.idleUntil(() -> shown(console, EditVaultFragment.class) == null, SignedInApp.TIMEOUT);
        assertEquals("ADA LOVELACE", text(field(shown(console, VaultDetailsFragment.class), DETAIL, 4)));
        stored = app.account().vault().get(0);
        // A single edit brings the stored Version to 2.
        assertEquals(2, stored.get("Version").getAsInt());
        assertEquals("ADA LOVELACE", content(console, stored).get("name_on_card").getAsString());
        assertEquals("5500000000000004", content(console, stored).get("card_number").getAsString());
    }

    @Test
    public void aPassportAddedFromItsListKeepsTheIssueDatePickedAndIsDeleted() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        click(vaultsTab(console).getView().findViewById(R.id.item_passport));
        click(await(console, VaultListFragment.class).getView().findViewById(R.id.btn_add));
        SecureNoteContainerActivity container = app.follow(SecureNoteContainerActivity.class);
        AddVaultFragment form = await(container, AddVaultFragment.class);
        // Field 0, the title, is never typed, yet the details show "Passport". A passport left
        // untitled gets its category name as its title.
        type(field(form, EDIT, 1), "ADA LOVELACE");
        type(field(form, EDIT, 2), "X1234567");
        click(field(form, EDIT, 3));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picked is shown as "10 DEC 2020" and stored as a millisecond timestamp. It is
        // read back with Calendar in the default time zone, so the year, month and day checks
        // match the pick.
        date.updateDate(2020, Calendar.DECEMBER, 10);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.idle();
        assertEquals("10 DEC 2020", text(field(form, EDIT, 3)));
        click(form.getView().findViewById(R.id.btn_save));

        SignedInApp.idleUntil(container::isFinishing, SignedInApp.TIMEOUT);
        app.back();
        VaultDetailsFragment details = await(console, VaultDetailsFragment.class);
        assertEquals("Passport", text(field(details, DETAIL, 0)));
        assertEquals("X1234567", text(field(details, DETAIL, 2)));
        assertEquals("10 DEC 2020", text(field(details, DETAIL, 3)));
        Calendar issued = Calendar.getInstance();
        issued.setTimeInMillis(content(console, app.account().vault().get(0)).get("issue_date").getAsLong());
        assertEquals(2020, issued.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, issued.get(Calendar.MONTH));
        assertEquals(10, issued.get(Calendar.DAY_OF_MONTH));

        // listed under passports; opened from the list and deleted
        click(details.getView().findViewById(R.id.btn_back));
        RecyclerView list = await(console, VaultListFragment.class).getView().findViewById(R.id.list);
        // The list may refresh after the details close, so the test waits until it shows exactly
        // one "Passport" row.
        SignedInApp.idleUntil(() -> rowTitles(list).equals(java.util.Collections.singletonList("Passport")), SignedInApp.TIMEOUT);
        click(row(list, "Passport"));
        click(await(console, VaultDetailsFragment.class).getView().findViewById(R.id.btn_edit));
        click(await(console, EditVaultFragment.class).getView().findViewById(R.id.btn_delete));
        confirm();
        // Deleting must close the details, return to the list and empty the server's vault. The
        // rows are then awaited separately, since the list can still show the old row for a while.
        SignedInApp.idleUntil(() -> shown(console, VaultListFragment.class) != null
                && shown(console, VaultDetailsFragment.class) == null && app.account().vault().isEmpty(), SignedInApp.TIMEOUT);
        RecyclerView emptied = shown(console, VaultListFragment.class).getView().findViewById(R.id.list);
        SignedInApp.idleUntil(() -> rowTitles(emptied).isEmpty(), SignedInApp.TIMEOUT);
    }

    @Test
    public void eachChooserRowOpensTheFormOfItsCategoryAndOtherNotesTheNoteForm() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        vaultsTab(console);
        // rows, categories and labels are parallel arrays: entry i gives the chooser row, the
        // category its form must report and the array of field titles its form must show.
        String[] rows = {"Bank accounts", "Memberships", "Contacts", "Credit cards", "Passports"};
        int[] categories = {1, 6, 2, 3, 4};
        int[] labels = {R.array.vault_bank_title, R.array.vault_membership_title, R.array.vault_contacts_title,
                R.array.vault_credit_card_title, R.array.vault_passport_title};
        for (int i = 0; i < rows.length; i++) {
            SecureNoteContainerActivity chooser = chooser(app, console);
            // The chooser lists six templates: these five categories plus "Other notes", which the
            // test checks last.
            assertEquals(6, ((RecyclerView) chooser.findViewById(R.id.note_template_list)).getChildCount());
            click(row(chooser.findViewById(R.id.note_template_list), rows[i]));
            AddVaultFragment form = shown(chooser, AddVaultFragment.class);
            assertEquals(rows[i], categories[i], form.getCategoryType());
            String[] titles = console.getResources().getStringArray(labels[i]);
            // The last title's index is looked up in R.array.vault_ids to get that field row's
            // view id. For a form with four titles, index 3 gives the fourth row, whose title must
            // equal titles[3].
            View lastRow = form.getView().findViewById(form.getResources().obtainTypedArray(R.array.vault_ids).getResourceId(titles.length - 1, 0));
            assertEquals(titles[titles.length - 1], text(lastRow.findViewById(R.id.title_pass_card)));
            click(form.getView().findViewById(R.id.btn_cancel));
            // Cancelling must finish the chooser, and back returns to the console so the next
            // round can open a fresh chooser.
            assertTrue(chooser.isFinishing());
            app.back();
        }
        SecureNoteContainerActivity chooser = chooser(app, console);
        click(row(chooser.findViewById(R.id.note_template_list), "Other notes"));
        // "Other notes" must open the note form, and no vault item form.
        assertTrue(shown(chooser, SecureNoteAddFragment.class) != null && shown(chooser, AddVaultFragment.class) == null);
    }
}
