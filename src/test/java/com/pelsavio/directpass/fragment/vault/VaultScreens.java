/*
 * Drives the vault, notes and profile screens of a signed-in console under Robolectric, the way a
 * user would. Each action (tab select, click, typing, dialog buttons) ends with SignedInApp.idle()
 * or a wait, so the next lookup sees the settled UI. Lookups go through shown/await for fragments
 * and views/withText/row for view trees. Wheel pickers and confirm prompts are reached through
 * ShadowDialog.getLatestDialog(), so the dialog in question must be the most recent one opened.
 */
package com.pelsavio.directpass.fragment.vault;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the tests of notes, vault items and the profile do on the screens, as a user would. */
public final class VaultScreens {

    /**
     * No instances: every helper is static.
     */
    private VaultScreens() {
    }

    /** The console's secure-notes tab, its first-use guide skipped (if this JVM has not shown it yet). */
    public static VaultsFragment vaultsTab(IDSafeMainConsoleWebView console) {
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(1).select();
        // Waits for the tab's fragment to be resumed before looking for the guide, so the guide
        // check sees what the tab actually opened.
        VaultsFragment vaults = await(console, VaultsFragment.class);
        // The guide appears only on first use within a JVM, so it is skipped only when it is
        // present; a later test in the same JVM goes straight on.
        if (shown(console, VaultFTEFragment.class) != null) {
            click(console.findViewById(R.id.vault_fte_skip));
        }
        return vaults;
    }

    /** The fragment of that class the activity shows, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        // The first added fragment of the class wins; a fragment that is still attached to the
        // manager but removed (isAdded false) is passed over.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Waits (running the main looper) until the activity shows a fragment of that class. */
    public static <T extends Fragment> T await(FragmentActivity activity, Class<T> cls) {
        try {
            // Added is not enough: the wait goes on until the fragment is also resumed, so callers
            // get one that is ready to be clicked.
            SignedInApp.idleUntil(() -> shown(activity, cls) != null && shown(activity, cls).isResumed(), SignedInApp.TIMEOUT);
        } catch (AssertionError e) {
            // The timeout is rethrown with the activity's lifecycle state and its full fragment
            // list, so a failed wait shows what was on screen instead.
            throw new AssertionError("no resumed " + cls.getSimpleName() + " on " + activity + " (resumed: "
                    + activity.getLifecycle().getCurrentState() + "), it shows " + activity.getSupportFragmentManager().getFragments(), e);
        }
        // Looked up again after the wait, because the lambda's result is not kept.
        return shown(activity, cls);
    }

    /** A tap, which only an enabled view takes. */
    public static void click(View view) {
        // The checks make a missing or disabled view fail loudly, since performClick on a disabled
        // view could otherwise pass unnoticed.
        assertNotNull(view);
        assertTrue(view + " is disabled", view.isEnabled());
        view.performClick();
        SignedInApp.idle();
    }

    /**
     * The view must be an EditText; idling afterwards lets text watchers and any validation run
     * before the next step.
     */
    public static void type(View field, String text) {
        ((EditText) field).setText(text);
        SignedInApp.idle();
    }

    /**
     * The view must be a TextView; its CharSequence (spans included) is flattened to a String.
     */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The field of a vault form at a position (vault_edit_item_ids or vault_detail_item_ids; the title row keeps its id). */
    public static View field(Fragment form, int idArray, int position) {
        // vault_ids holds the row ids of the form in position order, and 0 is the fallback when
        // the position has no entry.
        View row = form.getView().findViewById(form.getResources().obtainTypedArray(R.array.vault_ids).getResourceId(position, 0));
        // The field is searched inside that row only, so fields that share an id across rows are
        // not mixed up.
        View field = row.findViewById(form.getResources().obtainTypedArray(idArray).getResourceId(position, 0));
        // The title row has no id in the other array, so its content_pass_card view is returned
        // instead.
        return field != null ? field : row.findViewById(R.id.content_pass_card);
    }

    /** The row of a list that shows the text. */
    public static View row(RecyclerView list, String text) {
        // Only laid-out children are visited, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!views(list.getChildAt(i), TextView.class, text).isEmpty()) {
                return list.getChildAt(i);
            }
        }
        // Failing here, rather than returning null, points a broken test at the missing text.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Titles in child order, skipping rows without a note_title view such as headers.
     */
    public static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.note_title);
            if (title != null) {
                titles.add(text(title));
            }
        }
        return titles;
    }

    /** The views of a class under the root, those showing the text if it is given. */
    public static <T extends View> List<T> views(View root, Class<T> cls, String text) {
        List<T> found = new ArrayList<>();
        // A match needs the class; with a text it also needs a TextView whose characters equal it
        // exactly, so a non-TextView view never matches a text.
        if (cls.isInstance(root) && (text == null || (root instanceof TextView && text.contentEquals(((TextView) root).getText())))) {
            found.add(cls.cast(root));
        }
        // Depth-first and pre-order: a parent comes before its children, and this order is what
        // pick relies on to choose buttons by index.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls, text));
            }
        }
        return found;
    }

    /** The first view on screen under the root that shows the text, or null. */
    public static View withText(View root, String text) {
        for (TextView v : views(root, TextView.class, text)) {
            // isShown also checks the ancestors, so a match inside a hidden container is skipped.
            if (v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** The list row holding the view. */
    public static View rowOf(View view) {
        // The view must sit in a RecyclerView row; the walk climbs parents until the next parent
        // is the list itself, and returns that child.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Turns the wheels of the picker on screen to the values and presses its submit button. */
    public static void pick(int... values) {
        // The picker must be the dialog opened most recently.
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        View content = picker.getWindow().getDecorView();
        // The wheels are in tree order, so values[0] goes to the first wheel found. There must be
        // at least as many wheels as values.
        List<NumberPicker> wheels = views(content, NumberPicker.class, null);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        // The second Button in tree order is taken as submit; the dialog must hold at least two
        // buttons.
        views(content, Button.class, null).get(1).performClick();
        SignedInApp.idle();
    }

    /** Presses the confirm button of the prompt on screen. */
    public static void confirm() {
        // The latest dialog must have a btn_dialog_confirm view; performClick runs even if that
        // view is disabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        SignedInApp.idle();
    }

    /** An encrypted value of the server, decrypted as the app does. */
    public static String decrypted(Activity app, String value) {
        // Uses the same CommonUtils.decryptString as the app, so the key the app currently holds
        // decides the result.
        return CommonUtils.decryptString(app, value);
    }
}
