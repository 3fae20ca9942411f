/*
 * Shared base for settings screens. setUpView finds the action-bar title and back button, and
 * setUpEvent makes the back button call the activity's back handling, so setUpView must run first.
 * Subclasses extend both through super, as AboutFragment does.
 */
package com.pelsavio.directpass.fragment.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;

public class BaseSettingsFragment extends BaseFragment {

    protected TextView mActionBarTitle;
    protected ImageButton mBackButton;

    @Override
    public int setUpLayout() {
        // Returns 0; subclasses are expected to override it with a real layout.
        return 0;
    }

    @Override
    public void setUpView(View view) {
        mActionBarTitle = $(R.id.action_bar_title);
        mBackButton = $(R.id.btn_back);
        // Content description set in code rather than in the layout.
        mBackButton.setContentDescription("btn_settings_common_back");
    }

    @Override
    public void init() {
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public void setUpEvent(){
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity, so its own back handling applies.
                getActivity().onBackPressed();
            }
        });
    }
}
