/*
 * Shows a lockout page with a running countdown inside the autofill flow, then either closes the
 * hosting activity or asks for master password validation again. onCreate calls init, which builds
 * the CountDownLogic; its callback writes each tick into txtTimer and closes the page on finish,
 * but only while the fragment is resumed. onCreateView inflates the binding, animates it in, hands
 * the back key to closePage and starts the countdown through setUpView. If the countdown ended
 * while the fragment was not resumed, onResume posts an AutofillEvent with code 6601 instead.
 */
package com.pelsavio.directpass.fragment.autofill;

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
import com.pelsavio.directpass.event.AutofillEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class AutofillValidateMasterPasswordCountDownFragment extends Fragment implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AutofillValidateMasterPasswordCountDownFragment.class), "[Autofill][ValidateMasterPassword][Countdown] ");

    /**
     * Set in onAttach and cleared in onDetach, so code running after detach sees null here.
     */
    protected Activity activity;
    protected View rootView;
    private ValidateMasterPasswordCountdownBinding binding;
    /**
     * Created in init during onCreate, before onCreateView runs, so setUpView always passes a
     * built instance to runCountDown.
     */
    private CountDownLogic countDownLogic;

    /**
     * Closing current page.
     */
    private void closePage() {
        // The countdown is paused before the activity is finished. Both steps are null-guarded
        // because activity is cleared in onDetach and countDownLogic exists only after onCreate.
        if (countDownLogic != null) {
            countDownLogic.pause(activity);
        }

        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Initializing account option.
     */
    private void initbtnAccountOption() {
        Log.debug("local mode");
        // INVISIBLE keeps the account option's space in the layout, while GONE below removes the
        // forget-password link entirely.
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
    public void onClick(View view) {
        // In the shown setup only btnClose is given this listener.
        switch (view.getId()) {
            case R.id.btnClose:
                Log.debug("onClick -> btnClose!");
                closePage();
                break;
            case R.id.txtForgetPassword:
                Log.debug("onClick -> txtForgetPassword!");
                CommonUtils.actionForForgetMasterPassword(activity, false);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the returned view is attached by the fragment's host, not
        // by the inflater.
        binding = DataBindingUtil.inflate(inflater, R.layout.validate_master_password_countdown, container, false);
        rootView = binding.getRoot();

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.trans_down_in);
        rootView.startAnimation(anim);

        setUpView(rootView);

        // page navigation
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed here so leaving goes through closePage, which pauses the
                // countdown first.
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
        // Pausing here as well stops the countdown when the fragment is destroyed without
        // closePage having run.
        if (countDownLogic != null) {
            countDownLogic.pause(activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug("");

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

        // onFinished only closes the page when the lifecycle is RESUMED, so a countdown that ended
        // while paused is picked up here and leads to validation instead.
        if (countDownLogic != null && CountDownLogic.isCountDownFinished()) {
            startValidateMasterPassword();
        }
    }

    void setUpView(View view) {
        initbtnAccountOption();

        String aboutMasterpassword = getString(R.string.about_master_password_item3);
        binding.txtForgetPassword.setText(Html.fromHtml("<u>" + aboutMasterpassword + "</u>"));

        // Starts the countdown with the logic built in init, drawing progress into imageCountDown.
        CountDownLogic.runCountDown(activity, countDownLogic, binding.imageCountDown);

        Bundle bundle = new Bundle();
        // Tags the analytics event so this lockout page is counted as reached from autofill.
        bundle.putString("origin", "Autofill");

        FcmAnalytics.logEvent("show_mp_block_page", bundle);
    }

    /**
     * Starting to validate master password.
     */
    private void startValidateMasterPassword() {
        // The event carries code 6601 and no payload, for an EventBus subscriber to act on.
        EventBus.getDefault().post(new AutofillEvent(6601, null));
    }

    void init() {
        countDownLogic = new CountDownLogic(new CountDownLogic.Callback() {
            @Override
            public void onFinished() {
                // Closing is allowed only in RESUMED; in any other state nothing happens here and
                // onResume handles the finished countdown.
                Lifecycle.State activityState = getLifecycle().getCurrentState();
                Log.info("activity state is " + activityState);
                if (activityState == Lifecycle.State.RESUMED) {
                    closePage();
                }
            }

            @Override
            public void onStart(CountDownLogic countDownLogic) {
            }

            @Override
            public void onTick(String leftTimeString) {
                // Each tick replaces the timer text with the remaining-time string supplied by
                // CountDownLogic.
                binding.txtTimer.setText(leftTimeString);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
