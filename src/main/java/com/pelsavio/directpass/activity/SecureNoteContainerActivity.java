package com.pelsavio.directpass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.AddSecureNoteTask;
import com.pelsavio.directpass.fragment.note.SecureNoteAddFragment;
import com.pelsavio.directpass.fragment.note.SecureNoteEditFragment;
import com.pelsavio.directpass.fragment.vault.AddVaultFragment;
import com.pelsavio.directpass.fragment.vault.VaultChooserFragment;
import com.pelsavio.directpass.fragment.vault.VaultUtils;
import com.pelsavio.directpass.model.AddSecureNotePayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

/**
 * Hosts one secure-note or vault form, picked by the launching extras: "vault_chooser" the
 * category chooser, "vault_chooser_type" the add form of that category, "secure_note_item" (a note
 * as JSON) the note editor, none of them the add-note form. What a saved form leads to (the new
 * item's details or note editor) the console's VaultEventHelper opens on the console.
 */
public class SecureNoteContainerActivity extends SecurityInspectActivity {

    private boolean mLeaveAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        getSupportActionBar().hide();

        if (savedInstanceState != null) {
            return;
        }
        int type = getIntent().getIntExtra("vault_chooser_type", -1);
        String note = getIntent().getStringExtra("secure_note_item");
        if (getIntent().getBooleanExtra("vault_chooser", false)) {
            show(new VaultChooserFragment.Builder().setEnterAnimation(false).build());
        } else if (type != -1) {
            openVaultFragment(type, false);
        } else if (note != null) {
            Bundle args = new Bundle();
            args.putBoolean("enterAnimation", false);
            args.putString("editNote", note);
            Fragment editor = new SecureNoteEditFragment();
            editor.setArguments(args);
            show(editor);
        } else {
            openVaultFragment(VaultUtils.CATEGORY_FREE_FORMAT_NOTE, false);
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Replaces what is shown with the add form of the category: the note form for a free-format
     * note, the vault form for the others. update animates the form in.
     */
    public void openVaultFragment(int category, boolean update) {
        Bundle args = new Bundle();
        args.putBoolean("enterAnimation", update);
        Fragment form;
        if (category == VaultUtils.CATEGORY_FREE_FORMAT_NOTE) {
            form = new SecureNoteAddFragment();
            args.putInt("noteCategoryId", category);
        } else {
            form = new AddVaultFragment();
            args.putInt("noteCategory", category);
        }
        form.setArguments(args);
        show(form);
    }

    /** Sends the new note, title and body encrypted; the add form closes on the server's answer. */
    public void onUiSaveNote(String title, String body, int category) {
        AddSecureNotePayload payload = new AddSecureNotePayload(
                CommonUtils.encryptString(this, title),
                CommonUtils.encryptString(this, body), category);
        new AddSecureNoteTask(this, Boolean.FALSE, EnvProperty.CI_SESSION, payload).executeAsync();
    }

    public void enableLeaveAnimation(boolean enable) {
        mLeaveAnimation = enable;
    }

    @Override
    public void finish() {
        super.finish();
        if (mLeaveAnimation) {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else {
            overridePendingTransition(0, 0);
        }
    }
}
