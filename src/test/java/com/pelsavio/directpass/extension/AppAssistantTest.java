/*
 * Drives the App Assistant accessibility service against another app's login window built in the
 * same process. The service is bound and initialised through its binder, and a focus event from
 * that window shows a shortcut overlay. Tapping the overlay lists passcards in a second overlay,
 * and choosing one fills both fields. A second test checks that the assistant's unlock screen,
 * paused and resumed, still posts its unlock event on EventBus, where Heard records it. Overlays
 * are found by scanning every window root for a shown view of the wanted type.
 */
package com.pelsavio.directpass.extension;

import static com.pelsavio.directpass.fragment.vault.VaultScreens.rowOf;
import static com.pelsavio.directpass.fragment.vault.VaultScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceClient;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.Forms;
import com.pelsavio.directpass.event.AppExtControllerEvent;
import com.pelsavio.directpass.extension.service.AppExtensionAccessibilityService;
import com.pelsavio.directpass.extension.ui.AppExtContainerActivity;
import com.pelsavio.directpass.extension.ui.AppExtensionDefaultLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionShortcutLayout;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The App Assistant as the accessibility framework drives it over another app's login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppAssistantTest {

    /**
     * The package the passcard is saved for and the one the login window reports.
     */
    private static final String BANK = "com.example.bank";

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void theAssistantFillsBothFieldsOfAnAppsLoginForm() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // Saved under BANK so the assistant can offer it for that app.
        Forms.addPasscard(app.screen(), "Bank", "alice@mail.example", "Bank-Pass-1", BANK);
        ShadowSettings.setCanDrawOverlays(true); // the user allowed drawing over other apps
        AppExtensionAccessibilityService service = connect();
        EditText[] fields = loginScreenOf(BANK, service);

        // A focus event from an EditText in BANK, as the framework sends when a field gains focus.
        // The step after it lets the shortcut overlay be added.
        AccessibilityEvent focused = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        focused.setPackageName(BANK);
        focused.setClassName(EditText.class.getName());
        service.onAccessibilityEvent(focused);
        SignedInApp.step();
        tap(overlay(AppExtensionShortcutLayout.class));
        // the app is scanned (no verdict: trusted), then its passcards are offered
        SignedInApp.idleUntil(() -> overlay(AppExtensionDefaultLayout.class) != null
                && withText(overlay(AppExtensionDefaultLayout.class), "Bank") != null, SignedInApp.TIMEOUT);
        // The click goes to the row holding the "Bank" text, not to the text view itself.
        rowOf(withText(overlay(AppExtensionDefaultLayout.class), "Bank")).performClick();
        SignedInApp.idle();

        // The first field is filled with the user name and the second with the password.
        assertEquals("alice@mail.example", fields[0].getText().toString());
        assertEquals("Bank-Pass-1", fields[1].getText().toString());
    }

    @Test
    public void theUnlockScreenPausedAndResumedStillHandsOnTheUnlock() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Heard heard = new Heard();
        // Registered before the screen opens so no event is missed. It is unregistered in the
        // finally block so later tests don't receive events.
        EventBus.getDefault().register(heard);
        try {
            // the screen the assistant opens in fingerprint mode, then a system dialog over it
            Activity unlock = app.start(new Intent(app.screen(), AppExtContainerActivity.class)
                    .putExtra("fragment_type", "AppExt.FRAGMENT_TYPE_UNLOCK_PIN"));
            app.pauseAndResume();
            ((EditText) unlock.findViewById(R.id.master_password_validate)).setText(SignedInApp.MASTER_PASSWORD);
            unlock.findViewById(R.id.master_password_validate_submit).performClick();

            // Waits for the unlock event type, and times out if it never comes.
            SignedInApp.idleUntil(() -> heard.types.contains("fp.auth.ok"), SignedInApp.TIMEOUT);
        } finally {
            EventBus.getDefault().unregister(heard);
        }
    }

    /** Stands where the assistant's controller listens for the unlock screen's answer. */
    public static class Heard {
        /**
         * Event types in the order they arrive, added on the main thread.
         */
        final List<String> types = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(AppExtControllerEvent event) {
            types.add(event.getType());
        }
    }

    /** Binds the service and connects it as the system does once the user turned it on. */
    private static AppExtensionAccessibilityService connect() throws Exception {
        // create runs onCreate, but the service is not connected until init below.
        AppExtensionAccessibilityService service = Robolectric.buildService(AppExtensionAccessibilityService.class).create().get();
        // Keeps whatever info the service sets and returns it. All other calls keep the Default
        // class's answers.
        IAccessibilityServiceConnection connection = new IAccessibilityServiceConnection.Default() {
            private AccessibilityServiceInfo info = new AccessibilityServiceInfo();

            @Override
            public AccessibilityServiceInfo getServiceInfo() {
                return info;
            }

            @Override
            public void setServiceInfo(AccessibilityServiceInfo info) {
                this.info = info;
            }
        };
        // Binding with the service interface action returns the client binder, and init gives it
        // the connection with id 7 and a token. The idle then runs the work init queued on the
        // main looper.
        IAccessibilityServiceClient.Stub.asInterface(service.onBind(new Intent(AccessibilityService.SERVICE_INTERFACE)))
                .init(connection, 7, new Binder());
        SignedInApp.idle();
        return service;
    }

    /** Another app's window with an e-mail and a password field, the first focused; the service sees it as the active window. */
    private static EditText[] loginScreenOf(final String packageName, AccessibilityService service) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Views take their package name from their context, so nodes built from this form report
        // BANK.
        Context other = new ContextWrapper(host) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        LinearLayout form = Forms.loginForm(other);
        EditText user = (EditText) form.getChildAt(0);
        EditText password = (EditText) form.getChildAt(1);
        // The form gets its own window so it has a ViewRootImpl. It is then marked visible so that
        // its views count as shown.
        host.getWindowManager().addView(form, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.OPAQUE));
        SignedInApp.idle();
        form.getViewRootImpl().dispatchAppVisibility(true);
        SignedInApp.idle();
        user.requestFocus();
        // The root node is set to be queried from this process through the window's direct
        // connection id. Node lookups and actions from the service then reach these views
        // in-process.
        AccessibilityNodeInfo root = form.createAccessibilityNodeInfo();
        root.setQueryFromAppProcessEnabled(form, true);
        root.setConnectionId(form.getViewRootImpl().getDirectAccessibilityConnectionId());
        // Makes this form the window the service sees as active.
        shadowOf(service).setRootInActiveWindow(root);
        return new EditText[]{user, password};
    }

    private static View overlay(Class<? extends View> type) {
        // Returns the first shown view of the type, or null, so callers can poll it until the
        // overlay appears.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(v) && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static void tap(View view) {
        assertNotNull(view);
        // A down and an up at the same point, 50 ms apart with the same down time, which views
        // take as a click. The null check fails the test if the overlay is not there.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
