/*
 * Robolectric tests of secure notes in the console's vaults tab, checking both the screens and
 * what the server stores. chooserRow goes from VaultsFragment's add button to a template row of
 * the chooser, and saveNote types a body into the add form, saves it and returns to the console.
 * titlesOnServer and noteOnServer read the account's notes and decrypt each NoteTitle with the
 * console before comparing. Clicking, typing and waiting come from the VaultScreens statics, and
 * steps that finish later are awaited with idleUntil under SignedInApp.TIMEOUT.
 */
package com.pelsavio.directpass.fragment.note;

import static com.pelsavio.directpass.fragment.vault.VaultScreens.await;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.click;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.confirm;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.decrypted;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.row;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.rowTitles;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.shown;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.text;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.type;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.vaultsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.fragment.vault.AddVaultFragment;
import com.pelsavio.directpass.fragment.vault.VaultListFragment;
import com.pelsavio.directpass.fragment.vault.VaultsFragment;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureNotesTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class; state is cleared per test in signOut.
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        // Runs after every test, including a failed one, so one test's notes do not carry over
        // into the next.
        SignedInApp.reset();
    }

    /** The note form opened as the console opens it: its add button, then a row of the chooser. */
    private static SecureNoteContainerActivity chooserRow(SignedInApp app, IDSafeMainConsoleWebView console, String row) {
        // The add button is looked up in VaultsFragment's view, so vaultsTab must have shown that
        // tab first; the chooser opens as a SecureNoteContainerActivity, which app.follow picks
        // up.
        click(shown(console, VaultsFragment.class).getView().findViewById(R.id.btn_add));
        SecureNoteContainerActivity chooser = app.follow(SecureNoteContainerActivity.class);
        SignedInApp.idle();
        // The template row is found by its text in note_template_list. The form then opens in this
        // same container, which is why the chooser is returned as the form's container.
        click(row(chooser.findViewById(R.id.note_template_list), row));
        return chooser;
    }

    /** Types a note into the add form, saves it, and returns to the console once the form closed. */
    private static void saveNote(SignedInApp app, SecureNoteContainerActivity container, String body) {
        // Waits until the container hosts the add form before its view is read.
        SecureNoteAddFragment form = await(container, SecureNoteAddFragment.class);
        type(form.getView().findViewById(R.id.note_body), body);
        click(form.getView().findViewById(R.id.btn_save));
        // The container finishes after the save has been handled, whether the server accepted it
        // or refused it. Waiting for that before app.back keeps the test from leaving while the
        // form is still the screen.
        SignedInApp.idleUntil(container::isFinishing, SignedInApp.TIMEOUT);
        app.back();
    }

    /**
     * Titles are decrypted with the console's context, since the server stores them encrypted; the
     * order is the order notes() returns.
     */
    private static List<String> titlesOnServer(SignedInApp app, IDSafeMainConsoleWebView console) {
        List<String> titles = new ArrayList<>();
        for (JsonObject note : app.account().notes()) {
            titles.add(decrypted(console, note.get("NoteTitle").getAsString()));
        }
        return titles;
    }

    /**
     * Returns the first note whose decrypted title matches, or null; if two notes share a title,
     * the first one wins.
     */
    private static JsonObject noteOnServer(SignedInApp app, IDSafeMainConsoleWebView console, String title) {
        for (JsonObject note : app.account().notes()) {
            if (title.equals(decrypted(console, note.get("NoteTitle").getAsString()))) {
                return note;
            }
        }
        return null;
    }

    @Test
    public void notesAddedThroughTheChooserAndTheOtherNotesListAreListedEditedAndDeletedOnTheServer() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        vaultsTab(console);

        // from the chooser: the title follows the body's first line; the new note opens in its editor
        saveNote(app, chooserRow(app, console, "Other notes"), "Wifi at home\npassword: tulip-42");
        // After a save from the chooser the console opens the new note's editor, titled with the
        // body's first line.
        SecureNoteEditFragment editor = await(console, SecureNoteEditFragment.class);
        assertEquals("Wifi at home", text(editor.getView().findViewById(R.id.note_title)));
        JsonObject wifi = noteOnServer(app, console, "Wifi at home");
        // The raw JSON must not contain the body's secret word, which shows the body is stored
        // encrypted; decrypting NoteBody gives back both lines.
        assertFalse(wifi.toString().contains("tulip"));
        assertEquals("Wifi at home\npassword: tulip-42", decrypted(console, wifi.get("NoteBody").getAsString()));
        // Category 0 is what a note saved from the Other notes template stores.
        assertEquals(0, wifi.get("Category").getAsInt());
        click(editor.getView().findViewById(R.id.btn_back));

        // from the Other-notes list: listed there with the first one
        click(await(console, VaultsFragment.class).getView().findViewById(R.id.item_other_notes));
        // The Other notes list's own add button opens the container directly, without the chooser.
        click(await(console, VaultListFragment.class).getView().findViewById(R.id.btn_add));
        saveNote(app, app.follow(SecureNoteContainerActivity.class), "Bank PIN\n4321");
        click(await(console, SecureNoteEditFragment.class).getView().findViewById(R.id.btn_back));
        RecyclerView list = await(console, VaultListFragment.class).getView().findViewById(R.id.list);
        // Both titles are polled for rather than read at once, because the list fills after the
        // editor closes.
        SignedInApp.idleUntil(() -> rowTitles(list).contains("Wifi at home") && rowTitles(list).contains("Bank PIN"), SignedInApp.TIMEOUT);

        // edited: leaving the editor saves the change
        click(row(list, "Wifi at home"));
        editor = await(console, SecureNoteEditFragment.class);
        assertEquals("Wifi at home\npassword: tulip-42", text(editor.getView().findViewById(R.id.note_body)));
        // Only the second line changes, so the title stays "Wifi at home", which is how
        // noteOnServer still finds the note below.
        type(editor.getView().findViewById(R.id.note_body), "Wifi at home\npassword: rose-7");
        click(editor.getView().findViewById(R.id.btn_back));
        // Back both closes the editor and saves the change. The server copy is polled until its
        // decrypted body shows the new text, because the upload can finish after the editor is
        // gone.
        SignedInApp.idleUntil(() -> shown(console, SecureNoteEditFragment.class) == null, SignedInApp.TIMEOUT);
        SignedInApp.idleUntil(() -> noteOnServer(app, console, "Wifi at home") != null && "Wifi at home\npassword: rose-7".equals(
                decrypted(console, noteOnServer(app, console, "Wifi at home").get("NoteBody").getAsString())), SignedInApp.TIMEOUT);

        // deleted after the prompt
        RecyclerView relisted = await(console, VaultListFragment.class).getView().findViewById(R.id.list);
        // The list is awaited again rather than reusing list, since the one shown after the edit
        // is read fresh.
        SignedInApp.idleUntil(() -> rowTitles(relisted).contains("Bank PIN"), SignedInApp.TIMEOUT);
        click(row(relisted, "Bank PIN"));
        click(await(console, SecureNoteEditFragment.class).getView().findViewById(R.id.btn_delete));
        // Accepts the delete prompt; without it the note stays.
        confirm();
        // Waits for both the editor to close and the note to leave the server; the other note must
        // stay on the server and in the list.
        SignedInApp.idleUntil(() -> shown(console, SecureNoteEditFragment.class) == null
                && noteOnServer(app, console, "Bank PIN") == null, SignedInApp.TIMEOUT);
        assertTrue(titlesOnServer(app, console).contains("Wifi at home"));
        RecyclerView remaining = await(console, VaultListFragment.class).getView().findViewById(R.id.list);
        SignedInApp.idleUntil(() -> !rowTitles(remaining).contains("Bank PIN") && rowTitles(remaining).contains("Wifi at home"), SignedInApp.TIMEOUT);
    }

    @Test
    public void aNoteTheServerRefusesClosesTheFormAndIsNotListed() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        vaultsTab(console);
        // Baseline count, so the refused save can be shown to have added nothing.
        int notes = app.account().notes().size();
        SecureNoteContainerActivity container = chooserRow(app, console, "Other notes");
        // Sessions expire after the form opens and before the save, so only the save's request
        // meets the expired session.
        app.account().expireSessions();
        saveNote(app, container, "Gate code\n2718");

        // The count is unchanged, the console is the screen again, and no editor opened for a note
        // that was never stored.
        assertEquals(notes, app.account().notes().size());
        assertTrue(app.screen() == console && shown(console, SecureNoteEditFragment.class) == null);
        click(await(console, VaultsFragment.class).getView().findViewById(R.id.item_other_notes));
        RecyclerView list = await(console, VaultListFragment.class).getView().findViewById(R.id.list);
        // A single idle, not idleUntil, because the assertion is about an absence, and there is no
        // condition to wait for.
        SignedInApp.idle();
        assertFalse(rowTitles(list).contains("Gate code"));
    }

    @Test
    public void theNoteFormPausedAndResumedStillSavesAndCloses() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        vaultsTab(console);
        SecureNoteContainerActivity container = chooserRow(app, console, "Other notes");
        // The form must be up before the pause, so that the pause and resume hit the form itself.
        await(container, SecureNoteAddFragment.class);
        app.pauseAndResume();   // a dialog-styled screen over the form, then gone: paused and resumed, never stopped

        saveNote(app, container, "Gym locker\n1618");
        // The save after resuming still reaches the server.
        assertTrue(titlesOnServer(app, console).contains("Gym locker"));
    }

    @Test
    public void aNoteWithAnEmptyTitleOrAnEmptyCardFormCannotBeSaved() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        vaultsTab(console);
        int notes = app.account().notes().size();

        SecureNoteContainerActivity container = chooserRow(app, console, "Other notes");
        SecureNoteAddFragment note = await(container, SecureNoteAddFragment.class);
        View save = note.getView().findViewById(R.id.btn_save);
        View title = note.getView().findViewById(R.id.note_title);
        // Save starts disabled on an empty form and becomes enabled once the body's first line
        // supplies a title.
        assertFalse(save.isEnabled());
        type(note.getView().findViewById(R.id.note_body), "Locker code\n3141");
        assertTrue(save.isEnabled());
        // the user empties the title: the body stays, saving does not
        type(title, "   ");
        // A title of only spaces counts as empty, so save is disabled again while the body text is
        // kept.
        assertFalse(save.isEnabled());
        assertEquals("Locker code\n3141", text(note.getView().findViewById(R.id.note_body)));
        click(note.getView().findViewById(R.id.btn_cancel));
        // Cancel finishes the container without saving; app.back then returns to the console for
        // the second chooser.
        assertTrue(container.isFinishing());
        app.back();

        // The Credit cards template opens AddVaultFragment rather than the note form; its save is
        // enabled only while the number field vault_edit_item_2 has text.
        container = chooserRow(app, console, "Credit cards");
        AddVaultFragment card = await(container, AddVaultFragment.class);
        save = card.getView().findViewById(R.id.btn_save);
        assertFalse(save.isEnabled());
        View number = card.getView().findViewById(R.id.vault_edit_item_2);
        type(number, "4111111111111111");
        assertTrue(save.isEnabled());
        type(number, "");
        assertFalse(save.isEnabled());
        // Nothing was saved from either form: the note count is unchanged and the vault is empty.
        assertEquals(notes, app.account().notes().size());
        assertTrue(app.account().vault().isEmpty());
    }
}
