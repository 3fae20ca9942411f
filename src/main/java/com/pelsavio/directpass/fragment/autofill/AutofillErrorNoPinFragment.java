/*
 * Shows an autofill error screen with a title, a description and two buttons. setUpView binds the
 * views and fills the texts, and setUpEvent then attaches this fragment as the click listener, so
 * setUpView has to run first or the button fields are still null. onClick sends the close button
 * to the activity's back handling and the allow button to performAutofillSetting, which opens
 * SplashPageActivity and finishes the host activity. The two setBackground overloads choose the
 * top illustration separately from that flow.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class AutofillErrorNoPinFragment extends BaseFragment implements View.OnClickListener {
    static final MyLogger Log =
        new MyLogger(LoggerFactory.getLogger(
                com.pelsavio.directpass.fragment.autofill.AutofillErrorNoPinFragment.class), "[AppExtension] ");
    private static final String TAG = AutofillErrorNoPinFragment.class.getSimpleName();

    // Display items
    private Button mCloseButton;
    private Button mAllowNowButton;
    private TextView mActionBarTitle;
    private TextView mContent;
    private TextView mDesc;
    private ImageView mTopImage;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_error_no_pin;
    }

    @Override
    public void setUpView(View view) {
        mActionBarTitle = $(R.id.action_bar_title);
        mContent = $(R.id.tutorial_content);
        mDesc = $(R.id.tutorial_desc);
        mProgressBar = $(R.id.marker_progress);
        mCloseButton = $(R.id.btn_close);
        mTopImage = $(R.id.img_top);
        mAllowNowButton = $(R.id.btn_allow_now);

        mActionBarTitle.setText(getString(R.string.app_name_title));
        // The description resource is not shown as-is; it first goes through
        // AutofillUtils.replacePlaceholder with the flag set to true.
        mDesc.setText(AutofillUtils.getInstance(getActivity()).replacePlaceholder(getString(R.string.autofill_fragment_no_pin_desc), true));
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
        mAllowNowButton.setOnClickListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void init() {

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
    public void setUpAdapter() {

    }

    /**
     * Opens SplashPageActivity with an explicit intent and then finishes the host activity, so
     * this error screen is not left on the back stack behind it.
     */
    private void performAutofillSetting ()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SplashPageActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            getActivity().onBackPressed();
        } else if (id == R.id.btn_allow_now) {
            performAutofillSetting();
        }
    }

    /**
     * The settings count as finished only when both accessibility and draw-over-apps are allowed.
     * Full screen then selects the plain drawable, and any other layout gets the _pad variant.
     * With accessibility allowed but overlays not, settingFinish is false, so full screen shows
     * img_illustration_disable. The call does nothing while mTopImage is still null, that is,
     * before setUpView has bound it.
     */
    public void setBackground(boolean isFullScreenFragment) {
        if (mTopImage != null) {
            boolean settingFinish = AppExtensionUtils.isAllowAccessibility(getActivity()) && AppExtensionUtils.isAllowDrawOverlays(getActivity());
            int desktopResId = !settingFinish ? R.drawable.img_illustration_disable : R.drawable.img_illustration_enable;
            int padResId = !settingFinish ? R.drawable.img_illustration_disable_pad : R.drawable.img_illustration_enable_pad;
            mTopImage.setImageResource(isFullScreenFragment ? desktopResId : padResId);
        }
    }

    /**
     * Makes the same choice as the one-argument overload, but the caller supplies settingFinish
     * instead of having it read from the two permission checks.
     */
    public void setBackground(boolean isFullScreenFragment, boolean  settingFinish) {
        if (mTopImage != null) {
            int desktopResId = !settingFinish ? R.drawable.img_illustration_disable : R.drawable.img_illustration_enable;
            int padResId = !settingFinish ? R.drawable.img_illustration_disable_pad : R.drawable.img_illustration_enable_pad;
            mTopImage.setImageResource(isFullScreenFragment ? desktopResId : padResId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
