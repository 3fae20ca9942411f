/*
 * Hosts the first-run screen where the user picks a passcard template, then opens the add-passcard
 * form on top of it. onCreate shows the showcase fragment, registers with EventBus and starts a
 * HandlerThread whose looper backs mHandler. Template, passcard and showcase events then arrive on
 * the main thread and drive the rest: a template opens the form through mHandler, passcard events
 * move to the main console or post follow-up events, and a skip event restarts into the main
 * console. Registration in onCreate is paired with unregistering in onDestroy.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.event.PasscardTemplateEvent;
import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.event.ShowCaseInteractionEvent;
import com.pelsavio.directpass.fragment.passcard.AddNEditPasswordPresenter;
import com.pelsavio.directpass.fragment.passcard.AddPasswordTypeFragment;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PasscardShowCaseFragment;
import com.pelsavio.directpass.helper.BaseUIHandler;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstDataActivity extends SecurityInspectActivity {
    static final Logger Log = LoggerFactory.getLogger(FirstDataActivity.class);
    /**
     * Built on mThread's looper, so runnables posted to it run on that thread rather than the main
     * one; it is also used to show and dismiss the progress dialog around building the form.
     */
    private BaseUIHandler mHandler;
    /**
     * Last template received; openPassCard's runnable reads it, so it must be set before
     * openPassCard is called, as onEvent does.
     */
    private PasscardTemplateEvent mTemplateEvent;
    /**
     * Null until a template is chosen; onBackPressed uses it to decide whether back is allowed.
     */
    private AddPasswordTypeFragment mPassCardFragment;
    private PasscardShowCaseFragment mPasswordShowCaseFragment;
    private HandlerThread mThread;

    private void goToMainConsole() {
        CommonUtils.startActivityAndClearStack(this, IDSafeMainConsoleWebView.class);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    private void openPassCard() {
        mHandler.showProgressDialog();
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                mPassCardFragment = new AddPasswordTypeFragment.Builder()
                        .setDisplayName(mTemplateEvent.iconID != R.drawable.ic_add_pw ? mTemplateEvent.passcardName : null)
                        .setWebsite(mTemplateEvent.iconID != R.drawable.ic_add_pw ? mTemplateEvent.passcardSite : "file://")
                        .setIcon(mTemplateEvent.iconID != R.drawable.ic_add_pw ? mTemplateEvent.iconID : -1)
                        .build();

                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, mPassCardFragment)
                        .addToBackStack("AndroidScreen_AddNewPasscardFromFTE")
                        .commitAllowingStateLoss();

                // The presenter is created with the remote source and the new fragment; no
                // reference to it is kept here.
                new AddNEditPasswordPresenter(PassCardRemoteSource.getInstance(FirstDataActivity.this), mPassCardFragment);
                mHandler.dismissProgressDialog();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        Log.debug("");
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back is handled only while the add form is attached; with just the showcase screen the
        // press is ignored, so the back button cannot leave this first-run screen.
        if (mPassCardFragment != null && mPassCardFragment.isAdded()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.activity_add_first_passcard);
        this.getSupportActionBar().hide();
        EventBus.getDefault().register(this);

        mThread = new HandlerThread("First-Data-Select-Thread");
        mThread.start();
        mHandler = new BaseUIHandler(mThread.getLooper(),this);
        // The arguments from newInstance get an extra firstData flag set to true before the
        // fragment is added.
        mPasswordShowCaseFragment = PasscardShowCaseFragment.newInstance(true);
        Bundle bundle = mPasswordShowCaseFragment.getArguments();
        bundle.putBoolean("firstData", true);
        mPasswordShowCaseFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mPasswordShowCaseFragment)
                .addToBackStack("AndroidScreen_AddFirstPasscard")
                .commitAllowingStateLoss();

        // warm up the checkers off the main thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ParamChecker.getPinStrength("examplevendor");
                UrlUtils.getTopPrivateDomain("https://account.vendor.example/");
            }
        });
        // Every back stack change, such as closing the add form, records a screen event for the
        // fragment now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                recordSuitableScreenEvent();
            }
        });
        // USER_LOCK is cleared and the auto-lock time reset each time this activity is created.
        EnvProperty.USER_LOCK = false;
        PendingEventHelper.getInstance().resetAutoLockTime(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PasscardTemplateEvent event) {
        mTemplateEvent = event;
        openPassCard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassCardEvent(PassCardEvent event) {
        if (event == null) {
            return;
        }

        // Types not listed here are ignored. 3007 and 3015 lead to a 3014 event being posted,
        // while 3016 reaches onBack(true), which posts nothing.
        switch (event.getType()) {
            case 3004:
                goToMainConsole();
                break;
            case 3007:
            case 3015:
                onBack(false);
                break;
            case 3016:
                onBack(true);
                break;
            case 3006:
                // The payload for this type is read with the type itself as key and cast to
                // String; TextUtils.equals treats a null id as no match rather than throwing.
                String passSafeId = (String) event.getTypeObject(event.getType());
                if (TextUtils.equals(passSafeId, "93040002")) {
                    EventBus.getDefault().post(new PassCardEvent(3012, null));
                }
                break;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        recordSuitableScreenEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, carrying this activity.
        EventBus.getDefault().post(new SVEvent(8449, this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCaseInteractionEvent(ShowCaseInteractionEvent event) {
        if (event.getType() == 2553) {
            Intent intent = new Intent(this, IDSafeMainConsoleWebView.class);
            intent.putExtra("isAfterValidated", true);
            // NEW_TASK together with CLEAR_TASK removes the activities already in the task, this
            // one included, before the main console starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            UBMTracker.getInstance(this).recordActionEvent("SkipAddFirstPassword", UBMProperty.actionSource.FTE, null);
        }
    }

    private void onBack(boolean boolBackToAdd) {
        if (!boolBackToAdd) {
            EventBus.getDefault().post(new PassCardEvent(3014, null));
        }

    }

    /**
     * Also called from onRestart, so a screen event is recorded when the app comes back to this
     * activity from the background.
     */
    public void recordSuitableScreenEvent() {
        CommonUtils.findTopFragmentAndSendScreenEvent(this);
    }

}
