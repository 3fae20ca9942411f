/*
 * Shows a blocking countdown screen. init runs in onCreate and builds a CountDownLogic whose
 * callback writes each tick into txtTimer and closes the page if the countdown finishes while the
 * fragment is resumed. If it finishes while not resumed, the next onResume sees the finished state
 * and posts an AutofillEvent instead. The back key, the close button and the finish callback all
 * go through closePage, which pauses the countdown and posts a finish event that the hosting
 * AppExtContainerActivity handles.
 */
package com.pelsavio.directpass.extension.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.databinding.ValidateMasterPasswordCountdownBinding;
import com.pelsavio.directpass.event.AppExtFingerprintUIEvent;
import com.pelsavio.directpass.event.AutofillEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

public class AppExtBlockingCountDownFragment extends Fragment implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AppExtBlockingCountDownFragment.class),
            "[BIO][AppExtBlocking][Countdown] ");
    /**
     * Set in onAttach and cleared in onDetach, so code running after detach sees null here.
     */
    protected Activity activity;
    protected View rootView;
    private ValidateMasterPasswordCountdownBinding binding;
    /**
     * Created in init during onCreate, so it already exists when onCreateView calls setUpView and
     * hands it to runCountDown.
     */
    private CountDownLogic countDownLogic;

    /**
     * Pauses the countdown before posting. The event is posted only while attached, so a call
     * after onDetach only pauses.
     */
    private void closePage() {
        if (countDownLogic != null) {
            countDownLogic.pause(activity);
        }
        if (activity != null) {
            EventBus.getDefault().post(
                    new AppExtFingerprintUIEvent("AEFUIE.TYPE_FINISH_FINGERPRINT_UI"));
        }
    }

    /**
     * Close is shown and wired to this listener. Account option is hidden but keeps its layout
     * space (INVISIBLE), while forget-password is removed from layout (GONE).
     */
    private void initbtnAccountOption() {
        Log.debug("local mode");
        binding.btnAccountOption.setVisibility(View.INVISIBLE);
        binding.btnClose.setVisibility(View.VISIBLE);
        binding.btnClose.setOnClickListener(this);
        binding.txtForgetPassword.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // Views that hand clicks to this listener are told apart by ID; any other ID is ignored.
        switch (v.getId()) {
            case R.id.btnClose:
                Log.debug("onClick -> btnClose!");
                closePage();
                break;
            case R.id.txtForgetPassword:
                Log.debug("onClick -> txtForgetPassword!");
                CommonUtils.actionForForgetMasterPassword(activity, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which uses countDownLogic through setUpView.
        init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.validate_master_password_countdown, container, false);
        rootView = binding.getRoot();
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.trans_down_in);
        rootView.startAnimation(animation);
        setUpView(rootView);
        // The root must be focusable and hold focus to receive key events, including the back key
        // handled by the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed and routed through closePage instead of default back handling.
                // Other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closePage();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.info("onDestroy");
        // Same pause call closePage makes, so the countdown is paused even when the page is torn
        // down without closing.
        if (countDownLogic != null) {
            countDownLogic.pause(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug("");
        // Nulling this makes closePage skip its event post from here on.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("onResume");
        if (countDownLogic != null) {
            // Checked on every resume. This covers a countdown that ended while not resumed, where
            // onFinished skipped closePage.
            if (CountDownLogic.isCountDownFinished()) {
                startValidateMasterPassword();
            }
        }
    }

    void setUpView(View rootView) {
        initbtnAccountOption();
        String txtForgetMasterPassword = getString(R.string.about_master_password_item3);
        // Wrapping the text in u tags makes Html.fromHtml render it underlined.
        binding.txtForgetPassword.setText(Html.fromHtml("<u>" + txtForgetMasterPassword + "</u>"));
        CountDownLogic.runCountDown(activity, countDownLogic, binding.imageCountDown);
        // Logs the block-page analytics event with origin Autofill each time the view is built.
        Bundle param = new Bundle();
        param.putString("origin", "Autofill");
        FcmAnalytics.logEvent("show_mp_block_page", param);
    }

    private void startValidateMasterPassword() {
        EventBus.getDefault().post(new AutofillEvent(6601, null));
    }

    void init() {
        countDownLogic = new CountDownLogic(new CountDownLogic.Callback() {
            @Override
            public void onTick(String text) {
                // Relies on binding, which is assigned in onCreateView.
                binding.txtTimer.setText(text);
            }

            @Override
            public void onStart(final CountDownLogic countDownLogic) {
            }

            @Override
            public void onFinished() {
                // Closing only in RESUMED state avoids posting the finish event while the page is
                // not in the foreground. onResume handles the finished case later.
                Lifecycle.State fragmentState = getLifecycle().getCurrentState();
                Log.info("activity state is " + fragmentState);
                if (fragmentState == Lifecycle.State.RESUMED) {
                    closePage();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
