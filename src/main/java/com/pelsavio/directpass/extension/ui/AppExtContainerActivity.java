/*
 * Hosts the autofill unlock flow in one fragment container. On create it reads a fragment type
 * from the intent extras and accepts only FRAGMENT_TYPE_UNLOCK_PIN; missing extras or any other
 * value finish the activity at once. The blocking countdown page is added only when an
 * AppExtFingerprintUIEvent asks for it. These events arrive on the main thread while the activity
 * is registered between onStart and onStop. The same event type can also end the activity and its
 * task, or report a successful unlock through an AppExtControllerEvent.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.BaseActivity;
import com.pelsavio.directpass.event.AppExtControllerEvent;
import com.pelsavio.directpass.event.AppExtFingerprintUIEvent;
import com.pelsavio.directpass.fragment.autofill.AutofillMarsScanningFragment;
import com.pelsavio.directpass.misc.MyLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class AppExtContainerActivity extends BaseActivity implements AutofillMarsScanningFragment.OnScanListener {
    public static final String BUNDLE_FRAGMENT_TYPE = "fragment_type";
    public static final String BUNDLE_MARS_RESULT = "mars_result";
    public static final String FRAGMENT_TYPE_UNLOCK_PIN = "AppExt.FRAGMENT_TYPE_UNLOCK_PIN";
    public static final String FRAGMENT_TYPE_BLOCKING_PAGE = "AppExt.FRAGMENT_TYPE_BLOCKING_PAGE";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AppExtContainerActivity.class),
            "[BIO][AppExtContainerActivity] ");
    /**
     * Each holds the last fragment of its kind. Adding the blocking page does not remove the
     * unlock page; both are added to the same container.
     */
    private AppExtFingerprintFragment mAppExtFingerprintFragment;
    private AppExtBlockingCountDownFragment mAppExtBlockingCountDownFragment;

    private void checkIncomingIntent() {
        Intent incomingIntent = getIntent();
        if (incomingIntent != null) {
            Bundle incomingBundle = incomingIntent.getExtras();
            // A missing bundle gives a null type. TextUtils.equals handles null, so that case
            // finishes the activity.
            String fragmentType = incomingBundle != null ? incomingBundle.getString(BUNDLE_FRAGMENT_TYPE) : null;
            if (TextUtils.equals(fragmentType, FRAGMENT_TYPE_UNLOCK_PIN)) {
                setUpFragment(FRAGMENT_TYPE_UNLOCK_PIN);
            } else {
                Log.info("Finish auth container activity: wrong param");
                finish();
            }
        } else {
            Log.info("Finish auth container activity: no param");
            finish();
        }
    }

    /**
     * finishAndRemoveTask ends this activity and its task. If moveTaskToBack then reports false,
     * the home screen is launched so the user still leaves the app.
     */
    private void finishActivityAndExitApp() {
        Log.debug("AppExtFingerprintUIEvent.TYPE_FINISH_FINGERPRINT_UI");
        Log.debug("Calling finishAndRemoveTask()");
        finishAndRemoveTask();

        // true moves the task back even when this activity is not the task root.
        final boolean sentAppToBackground = moveTaskToBack(true);
        Log.debug("sentAppToBackground = " + sentAppToBackground);

        if (!sentAppToBackground) {
            Intent startMain = new Intent();
            startMain.setAction(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    private void notifyAppExtControllerAuthOK() {
        Log.debug("Send back fingerprint result to AppExtensionController");
        EventBus.getDefault().post(new AppExtControllerEvent("fp.auth.ok"));
    }

    private void setUpFragment(String fragmentType) {
        // A switch on String throws NullPointerException for null, so callers pass only the
        // constants. Unmatched values add nothing.
        switch (fragmentType) {
            case FRAGMENT_TYPE_UNLOCK_PIN:
                Log.info("Show Unlock Pin page.");
                mAppExtFingerprintFragment = new AppExtFingerprintFragment();
                // Not added to the back stack, and uses the slide animation pair instead of the
                // fade default.
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAppExtFingerprintFragment, "AndroidScreen_Passcard_List", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;
            case FRAGMENT_TYPE_BLOCKING_PAGE:
                Log.info("Show blocking page.");
                mAppExtBlockingCountDownFragment = new AppExtBlockingCountDownFragment();
                addFragmentToActivity(getSupportFragmentManager(), R.id.activity_autofill_fragment_container, mAppExtBlockingCountDownFragment, "AndroidScreen_MP_Blocking", false, R.anim.trans_up_in, R.anim.trans_down_out);
                break;
        }
    }

    /**
     * Overload that uses the fade animation pair.
     */
    public void addFragmentToActivity(@NonNull FragmentManager fragmentManager, int container, @NonNull Fragment fragment, String tag, boolean addToBackStack) {
        addFragmentToActivity(fragmentManager, container, fragment, tag, addToBackStack, R.anim.trans_fade_in, R.anim.trans_fade_out);
    }

    @Override
    public void finish() {
        // Sets the slide pair for the closing transition.
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_down_out);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_autofill_container);

        final int pid = android.os.Process.myPid();
        Log.debug("[PID] onCreate, PID = " + pid);

        mResetEnvPropertyMasterPinOnDestroy = false;
        checkIncomingIntent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppExtFingerprintUIEvent event) {
        Log.info("AppExtEvent event: " + event.getType());
        // Types are matched against the same string literals the fragments post; unknown types are
        // ignored.
        switch (event.getType()) {
            case ("AEFUIE.TYPE_FINISH_FINGERPRINT_UI"): {
                finishActivityAndExitApp();
                break;
            }
            case ("AEFUIE.TYPE_UNLOCK_APP_SUCCESS"): {
                notifyAppExtControllerAuthOK();
                break;
            }
            // The only path that shows the blocking page, since checkIncomingIntent accepts only
            // the unlock type.
            case ("AEFUIE.TYPE_SHOW_BLOCKING_PAGE"): {
                setUpFragment(AppExtContainerActivity.FRAGMENT_TYPE_BLOCKING_PAGE);
                break;
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registration happens in onStart and removal here, so a pause-resume without a stop (a
        // system dialog over it) keeps the events coming. Keep the two calls paired if either one
        // moves.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("onResume");
    }

    @Override
    public void onScanResult(int result) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice without unregistering, so this
        // must stay paired with onStop.
        EventBus.getDefault().register(this);
    }

    public void addFragmentToActivity(@NonNull FragmentManager fragmentManager, int container, @NonNull Fragment fragment, String tag, boolean addToBackStack, int enterAnim, int exitAnim) {
        // Throws NullPointerException on a null argument before any transaction is started.
        $Gson$Preconditions.checkNotNull(fragmentManager);
        $Gson$Preconditions.checkNotNull(fragment);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        // A null or empty tag adds the fragment untagged, and any back-stack entry gets a null
        // name.
        if (TextUtils.isEmpty(tag)) {
            transaction.add(container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
        } else {
            transaction.add(container, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
        }
        // Allows the commit even after state is saved, for example when an event arrives late. A
        // fragment added then may not be restored if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
