/*
 * Shows a warning screen about the app whose package name AutofillUtils reports, naming that app
 * in the title. setUpView binds the views and formats the title from the package name. setUpEvent
 * then wires the only button, close, which hands control to the activity's back handling. The two
 * setBackground overloads choose the top illustration from the permission state and the screen
 * mode, and do nothing until setUpView has bound the image.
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
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class AutofillMarsDangerousFragment extends BaseFragment implements View.OnClickListener {
    public interface OnScanListener {
        void onScanResult(int result);
    }

    static final MyLogger Log =
        new MyLogger(LoggerFactory.getLogger(
                com.pelsavio.directpass.fragment.autofill.AutofillMarsDangerousFragment.class), "[AppExtension] ");
    private static final String TAG = AutofillMarsDangerousFragment.class.getSimpleName();

    // Display items
    private Button mCloseButton;
    private TextView mActionBarTitle;
    private TextView mTitle;
    private ImageView mTopImage;
    private OnScanListener mOnScanListener;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_mars_dangerous;
    }

    @Override
    public void setUpView(View view) {
        mActionBarTitle = $(R.id.action_bar_title);
        mTitle = $(R.id.fragment_mars_title);
        mProgressBar = $(R.id.marker_progress);
        mCloseButton = $(R.id.btn_close);
        mTopImage = $(R.id.img_top);

        mActionBarTitle.setText(getString(R.string.app_name_title));
        // The title uses the second dot-separated segment of the package name when there is one,
        // and otherwise the whole name. For example, "com.example.app" gives "example" and
        // "localapp" gives "localapp". With a null package name the title text is left unchanged.
        String packageName = AutofillUtils.getInstance(getActivity()).getAppPackageName();
        if (packageName != null) {
            String[] split = packageName.split("\\.");
            if (split.length > 1) {
                mTitle.setText(String.format(getString(R.string.app_extension_mars_dangerous_title), split[1]));
            } else {
                mTitle.setText(String.format(getString(R.string.app_extension_mars_dangerous_title), split[0]));
            }
        }
    }

    @Override
    public void setUpEvent() {
        mCloseButton.setOnClickListener(this);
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The settings count as finished only when both accessibility and draw-over-apps are allowed.
     * Full screen then maps to img_illustration_enable or img_illustration_disable, and any other
     * layout maps to the matching _pad variant. For example, both permissions allowed and not full
     * screen gives img_illustration_enable_pad.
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
     * Lets the caller pass settingFinish directly, skipping the two permission lookups; the
     * drawable mapping is the same as in the other overload.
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
