/*
 * Picks one tool fragment from the intent's extras and adds it to more_tools_main_view the first
 * time the activity is created. After that, the fragment manager restores it. An unknown or
 * missing tool id closes the activity straight away, before any content is added. The static
 * helper starts the same activity with the autofill tool preselected.
 */
package com.pelsavio.directpass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.AppAssistantFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillSettingsFragment;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityFTEFragment;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment;
import com.pelsavio.directpass.fragment.doctor.PasswordDoctorFragment;
import com.pelsavio.directpass.fragment.moretools.MoreToolsFragment;
import com.pelsavio.directpass.fragment.profile.FormFillingFragment;

/**
 * Hosts one tool of the tools list in more_tools_main_view, chosen by the extra "fragment_id"
 * (MoreToolsFragment's ITEM_* ids): ID security (its introduction until it was seen once, with
 * "dwm_type_id" as the monitor type to show), the password doctor, the autofill settings, the App
 * Assistant or the personal details. The tools' own pages stack on it; Back leaves them in turn.
 */
public class MoreToolsActivity extends SecurityInspectActivity {

    /** Opens the autofill settings as a screen of its own, from outside an activity too. */
    public static void showAutofillSetupFragment(Context context) {
        Intent intent = new Intent(context, MoreToolsActivity.class);
        intent.putExtra("fragment_id", MoreToolsFragment.ITEM_AUTOFILL_SETTINGS);
        // NEW_TASK is required when startActivity is called from a context that is not an
        // activity, such as a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.activity_more_tools);
        getSupportActionBar().hide();

        // On re-creation, the fragment manager restores the fragment it had; adding another here
        // would put a second one on top.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        switch (getIntent().getIntExtra("fragment_id", -1)) {
            case MoreToolsFragment.ITEM_ID_SECURITY: {
                // A missing monitor type is passed on as -1 to both the introduction and the main
                // fragment.
                int typeId = getIntent().getIntExtra("dwm_type_id", -1);
                if (IdSecurityFTEFragment.getShownFlag()) {
                    fragment = IdSecurityMainFragment.newInstance(typeId, "there");
                } else {
                    Bundle args = new Bundle();
                    args.putInt("dwm_type_id", typeId);
                    fragment = new IdSecurityFTEFragment();
                    fragment.setArguments(args);
                }
                break;
            }
            case MoreToolsFragment.ITEM_PASSWORD_DOCTOR:
                fragment = new PasswordDoctorFragment();
                break;
            case MoreToolsFragment.ITEM_AUTOFILL_SETTINGS:
                fragment = new AutofillSettingsFragment();
                break;
            case MoreToolsFragment.ITEM_APP_ASSISTANT: {
                AppAssistantFragment assistant = new AppAssistantFragment();
                // The assistant is told that it runs inside this host rather than as a top-level
                // screen.
                assistant.setIsSubFragment(true);
                fragment = assistant;
                break;
            }
            case MoreToolsFragment.ITEM_PERSONAL_DETAILS:
                fragment = new FormFillingFragment();
                break;
            default:
                // This return skips the fragment transaction, so no fragment is added to a
                // finishing activity.
                finish();
                return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.more_tools_main_view, fragment)
                .commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Only the exit uses the slide-down animation; the next screen appears without one.
        overridePendingTransition(0, R.anim.trans_down_out);
    }
}
