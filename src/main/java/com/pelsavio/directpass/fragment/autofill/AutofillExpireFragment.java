/*
 * Shows the autofill expiry screen: a title, a message, a confirm button and a close button.
 * setUpView binds the views and calls updateView, which picks the message by account mode.
 * setUpEvent relies on those bindings already being in place. Close goes to the activity's back
 * handling, while confirm restarts the app at SplashPageActivity and finishes the host activity.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class AutofillExpireFragment extends BaseFragment implements View.OnClickListener {
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AutofillExpireFragment.class), "[AppExtension] ");
    private static final String TAG = AutofillExpireFragment.class.getSimpleName();

    // Display items
    private Button mCloseButton;
    private Button mAllowNowButton;
    private TextView mActionBarTitle;
    private TextView mContent;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_expire;
    }

    @Override
    public void setUpView(View view) {
        mActionBarTitle = $(R.id.action_bar_title);
        mContent = $(R.id.tutorial_content);
        mProgressBar = $(R.id.marker_progress);
        mCloseButton = $(R.id.btn_close);
        mAllowNowButton = $(R.id.btn_allow_now);

        mActionBarTitle.setText(getString(R.string.app_name_title));
        updateView();
    }

    /**
     * Local mode shows the trial-expired text, and any other mode shows the cloud-mode expiry
     * text; both branches give the confirm button the same label. This must run after the views
     * are bound, since it writes to mContent and mAllowNowButton.
     */
    private void updateView() {
        if (AccountStatusHelper.isLocalMode(getActivity())) {
            mContent.setText(getString(R.string.password_list_trial_expired_toast));
            mAllowNowButton.setText(getString(R.string.autofill_expire_confirm_btn));
        } else {
            mContent.setText(getString(R.string.autofill_expire_content_cloud_mode));
            mAllowNowButton.setText(getString(R.string.autofill_expire_confirm_btn));
        }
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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
     * Finishing the host activity after starting SplashPageActivity keeps this expiry screen from
     * being returned to with the back button.
     */
    private void startMainApp ()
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
            startMainApp();
        }
    }
}
