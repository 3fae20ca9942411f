package com.pelsavio.directpass.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.pelsavio.directpass.OpenID.OIDAuthManager;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.MasterPasswordCreateActivity;
import com.pelsavio.directpass.activity.WelcomePageActivity;
import com.pelsavio.directpass.properties.EnvProperty;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/**
 * The app signed in through its own screens against the stand-ins, for tests of what comes after.
 * <pre>
 *   &#64;BeforeClass public static void standIns() throws Exception { SignedInApp.startStandIns(); }
 *   &#64;After public void signOut() { SignedInApp.reset(); }
 *
 *   SignedInApp app = SignedInApp.signedIn();   // a new account signed in by OIDC: on MasterPasswordCreateActivity
 *   SignedInApp app = SignedInApp.unlocked();   // and its master password created: on IDSafeMainConsoleWebView
 *   SignedInApp app = SignedInApp.signIn(email, password);  // a fresh install signs in to an existing account
 *   app.screen(); app.email; app.masterPassword; app.account();    // where it is, who
 *   app.follow(SomeActivity.class);             // starts what the app starts until SomeActivity is on top
 *   SignedInApp.idleUntil(() -> cond, 10_000);  // runs the main looper while background work answers
 * </pre>
 */
public final class SignedInApp {

    public static final String PASSWORD = "Secret-1";
    public static final String MASTER_PASSWORD = "Blue-Harbor-Lantern-47";
    public static final long TIMEOUT = 30_000;
    private static final String BROWSER = "org.example.browser";
    private static final AtomicInteger USERS = new AtomicInteger();

    public final String email, password;
    public String masterPassword;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    private static SignedInApp sCurrent;

    private SignedInApp(String email, String password) {
        this.email = email;
        this.password = password;
        sCurrent = this;
    }

    /** Starts the stand-in server and points the app at it; call it in a @BeforeClass. */
    public static StandInServer startStandIns() throws Exception {
        StandInServer server = StandInServer.shared();
        System.setProperty("directpass.server", server.baseUrl());
        EnvProperty.SERVER_OVERRIDE = server.baseUrl();
        return server;
    }

    public static StandInServer server() {
        try {
            return StandInServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new e-mail address, unique in this JVM (the stand-in's accounts live as long as it). */
    public static String newEmail() {
        return "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
    }

    public standin.server.State.Account account() {
        return server().account(email);
    }

    /** A new account on the stand-in, signed in from the welcome page by OIDC: on master-password creation. */
    public static SignedInApp signedIn() throws Exception {
        String email = newEmail();
        server().createAccount(email, PASSWORD);
        SignedInApp app = signIn(email, PASSWORD);
        app.follow(MasterPasswordCreateActivity.class);
        return app;
    }

    /**
     * A fresh install launched as a launcher does, the EULA accepted and the account of the
     * stand-in signed in by OIDC; the app then goes where the account's state leads (follow it).
     */
    public static SignedInApp signIn(String email, String password) throws Exception {
        freshProcess();
        SignedInApp app = new SignedInApp(email, password);
        app.signInFromWelcome();
        return app;
    }

    /** As {@link #signedIn()}, then the master password created on its screen: on the main console. */
    public static SignedInApp unlocked() throws Exception {
        SignedInApp app = signedIn();
        app.createMasterPassword(MASTER_PASSWORD);
        app.follow(IDSafeMainConsoleWebView.class);
        return app;
    }

    private void signInFromWelcome() throws Exception {
        Application app = device();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        WelcomePageActivity welcome = follow(WelcomePageActivity.class);
        welcome.findViewById(R.id.welcome_accept_and_continue).performClick();
        idle();
        welcome.findViewById(R.id.welcome_auth_panel_signin_button).performClick();
        browserSignIn(welcome, email, password);
    }

    /**
     * The host's part of an OIDC sign-in the activity started: AppAuth's screen opens the browser,
     * the user signs in on the provider's page, the browser delivers the redirect to AppAuth's
     * receiver, and the result goes back to the activity.
     */
    public static void browserSignIn(Activity activity, String email, String password) {
        installBrowser();
        org.robolectric.shadows.ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        idleUntil(() -> device.peekNextStartedActivity() != null && device.peekNextStartedActivity().getComponent() != null
                && device.peekNextStartedActivity().getComponent().getClassName().equals(AuthorizationManagementActivity.class.getName()), TIMEOUT);
        Intent request = device.getNextStartedActivity();
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
        Intent browser = device.getNextStartedActivity();
        auth.pause().stop();
        String redirect = server().signIn(browser.getData().toString(), email, password);
        Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
        Intent response = device.getNextStartedActivity();
        auth.newIntent(response).restart().resume();
        ShadowActivity result = shadowOf(auth.get());
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        auth.pause().stop().destroy();
    }

    /** The application, on a device that has its ANDROID_ID (Robolectric's has none). */
    private static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        return app;
    }

    /** A browser on the device, as AppAuth looks for one. */
    private static void installBrowser() {
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = BROWSER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BROWSER;
        info.signatures = new Signature[]{new Signature("0102")};
        pm.installPackage(info);
        android.content.ComponentName browser = new android.content.ComponentName(BROWSER, BROWSER + ".Browse");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        try {
            pm.addIntentFilterForActivity(browser, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the master password into its creation screen and creates it (with a hint). */
    public void createMasterPassword(String pin) {
        MasterPasswordCreateActivity create = (MasterPasswordCreateActivity) screen();
        ((EditText) create.findViewById(R.id.setting_create_pwd)).setText(pin);
        ((EditText) create.findViewById(R.id.setting_confirm_pwd)).setText(pin);
        ((EditText) create.findViewById(R.id.setting_create_pwd_hint)).setText("the harbour");
        idle();
        create.findViewById(R.id.master_password_intro_btn).performClick();
        masterPassword = pin;
    }

    // ----- screens

    /** The screen on top. */
    public Activity screen() {
        return stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as the system would for this intent, over the screens open. */
    public <T extends Activity> T start(Intent intent) {
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (clearTask || c.get().isFinishing()) {
                close(c);
                stack.remove(i);
            } else if (stopped.add(c.get())) {
                c.pause().stop();
            }
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            @SuppressWarnings("unchecked")
            T started = (T) controller.get();
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts each activity the app starts (runs the main looper while background work answers)
     * until one of the given class is on top; fails after {@link #TIMEOUT} with the screens passed.
     */
    public <T extends Activity> T follow(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> passed = new ArrayList<>();
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
                passed.add(screen().getClass().getSimpleName());
                continue;
            }
            if (!stack.isEmpty() && screen.isInstance(screen()) && !screen().isFinishing()) {
                return screen.cast(screen());
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("did not reach " + screen.getSimpleName() + "; passed " + passed
                        + (stack.isEmpty() ? "" : ", on " + screen().getClass().getSimpleName()));
            }
            step();
        }
    }

    /** Closes the finished screens on top and resumes the one beneath, as the system does after finish(). */
    public Activity popFinished() {
        while (stack.size() > 1 && screen().isFinishing()) {
            close(stack.remove(stack.size() - 1));
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (stopped.remove(top.get())) {
                top.restart().resume();
            }
        }
        return screen();
    }

    /** Closes every screen and clears what the app's sign-out clears; call it after each test. */
    public static void reset() {
        idle();
        if (sCurrent != null) {
            sCurrent.close();
            sCurrent = null;
        }
        com.pelsavio.directpass.helper.AccountStatusHelper.logout(device());
        freshProcess();
        // The event bus delivers to the main thread in turns it posts itself; one cut off by the
        // end of the test (whose looper is then cleared) would hold back every later delivery.
        idle();
    }

    /**
     * What a new process starts without, which this JVM keeps from earlier tests: their screens
     * on the event bus, the OIDC manager built on their application.
     */
    private static void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus bus = EventBus.getDefault();
        try {
            java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object s : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) {
                if (s instanceof Activity && ((Activity) s).getApplication() != app) {
                    bus.unregister(s);
                }
            }
            java.lang.reflect.Field manager = OIDAuthManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(ActivityController<? extends Activity> c) {
        if (!stopped.remove(c.get())) {
            c.pause().stop();
        }
        c.destroy();
    }

    /** Closes this app's screens (which unregisters them from the event bus). */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            close(stack.get(i));
        }
        stack.clear();
    }

    // ----- time

    /** Runs the main looper's due work, then lets background threads answer for a moment. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until nothing is due (background work may still be running). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds; fails after the bound. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            step();
        }
    }
}
