/*
 * Brings the app into a known state by driving its real screens under Robolectric against the
 * StandInServer, for tests of later behaviour. Each instance keeps a stack of ActivityControllers
 * for its task, top last, and a set of screens it has already stopped; the static STARTED list
 * buffers intents the app started that nothing has taken yet. follow() drains that buffer, starts
 * the app's own intents in order and plays AppAuth's sign-out hop through browser().
 * startStandIns() must run before any factory method, and reset() after each test.
 */
package com.pelsavio.directpass.testing;

import com.pelsavio.directpass.fragment.passcard.PassCardDataSource;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import java.util.concurrent.atomic.AtomicReference;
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
 *   SignedInApp app = SignedInApp.launched();   // a fresh install, EULA accepted: on the welcome page's sign-in panel
 *   app.screen(); app.email; app.masterPassword; app.account();    // where it is, who
 *   app.follow(SomeActivity.class);             // starts what the app starts until SomeActivity is on top
 *   app.back(); app.relaunch();                 // back to the screen below; the app opened again
 *   app.pauseAndResume();                       // the screen on top paused and resumed, not stopped
 *   SignedInApp.reinstall();                    // the app's data gone, as on a new device
 *   SignedInApp.browserSignIn(activity, email, password);  // the browser step of an OIDC sign-in the activity asked for
 *   SignedInApp.takeStarted(Intent.ACTION_VIEW); // what the app started outside itself (follow() leaves it)
 *   SignedInApp.idleUntil(() -> cond, 10_000);  // runs the main looper while background work answers
 * </pre>
 */
public final class SignedInApp {

    /**
     * The account password of users that signedIn() creates on the server, not the master
     * password.
     */
    public static final String PASSWORD = "Secret-1";
    public static final String MASTER_PASSWORD = "Blue-Harbor-Lantern-47";
    /**
     * Bound in milliseconds for follow() and for the waits on the app's background work in these
     * helpers.
     */
    public static final long TIMEOUT = 60_000;
    /**
     * Package name of the browser that installBrowser() puts on the device.
     */
    private static final String BROWSER = "org.example.browser";
    /**
     * Counter that keeps newEmail() addresses apart within this JVM.
     */
    private static final AtomicInteger USERS = new AtomicInteger();

    /**
     * Both are null for an app from launched(), which signs no one in.
     */
    public final String email, password;
    /**
     * Set by createMasterPassword() once the password has been typed and submitted; null before
     * that.
     */
    public String masterPassword;
    /**
     * Controllers of the screens open in this app's task, bottom first; the last one is screen().
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Screens that start() has already paused and stopped; close() and back() consult it so no
     * screen is paused or stopped twice, and back() restarts a screen only if it is in here.
     */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    /**
     * The latest instance made; reset() closes only its screens.
     */
    private static SignedInApp sCurrent;

    private SignedInApp(String email, String password) {
        this.email = email;
        this.password = password;
        // Any earlier instance stops being tracked here, so reset() will no longer close its
        // screens.
        sCurrent = this;
    }

    /** Starts the stand-in server and points the app at it; call it in a @BeforeClass. */
    public static StandInServer startStandIns() throws Exception {
        StandInServer server = StandInServer.shared();
        // The base URL goes both to a system property and to EnvProperty.SERVER_OVERRIDE, so code
        // that reads either one reaches the server.
        System.setProperty("directpass.server", server.baseUrl());
        EnvProperty.SERVER_OVERRIDE = server.baseUrl();
        return server;
    }

    public static StandInServer server() {
        try {
            // Wraps the checked exception of shared() so callers and lambdas need no throws
            // clause.
            return StandInServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new e-mail address, unique in this JVM (the stand-in's accounts live as long as it). */
    public static String newEmail() {
        // Joins the incremented counter with System.nanoTime(), so the third call of a run begins
        // with user3 and no two calls give the same address.
        return "user" + USERS.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
    }

    public standin.server.State.Account account() {
        // Looks the account up on the server by this app's email, which is null for an app from
        // launched().
        return server().account(email);
    }

    /** A new account on the stand-in, signed in from the welcome page by OIDC: on master-password creation. */
    public static SignedInApp signedIn() throws Exception {
        String email = newEmail();
        // The account must exist on the server before the app asks for it.
        server().createAccount(email, PASSWORD);
        SignedInApp app = signIn(email, PASSWORD);
        // A new account has no master password yet, so the app should lead to the screen that
        // creates one.
        app.follow(MasterPasswordCreateActivity.class);
        return app;
    }

    /** As {@link #signedIn()}, then the master password created on its screen: on the main console. */
    public static SignedInApp unlocked() throws Exception {
        SignedInApp app = signedIn();
        app.createMasterPassword(MASTER_PASSWORD);
        // Submitting the password leads on to the main console, which follow() waits for.
        app.follow(IDSafeMainConsoleWebView.class);
        return app;
    }

    /**
     * A fresh install launched as a launcher does, the EULA accepted and the account of the
     * stand-in signed in by OIDC; the app then goes where the account's state leads (follow it).
     */
    public static SignedInApp signIn(String email, String password) throws Exception {
        SignedInApp app = launched(email, password);
        // launched() ends on WelcomePageActivity, so this cast holds.
        WelcomePageActivity welcome = (WelcomePageActivity) app.screen();
        // The button makes the app start AppAuth's activity, which browserSignIn() waits for and
        // plays out.
        welcome.findViewById(R.id.welcome_auth_panel_signin_button).performClick();
        browserSignIn(welcome, email, password);
        return app;
    }

    /** A fresh install launched as a launcher does, the EULA accepted: on the welcome page's sign-in panel. */
    public static SignedInApp launched() {
        return launched(null, null);
    }

    private static SignedInApp launched(String email, String password) {
        // Clears what earlier tests left in the JVM before the app's first screen starts.
        freshProcess();
        SignedInApp app = new SignedInApp(email, password);
        // device() gives the application an ANDROID_ID and a browser before the launch.
        Application device = device();
        // The launcher's intent for this package is started as the first screen.
        app.start(device.getPackageManager().getLaunchIntentForPackage(device.getPackageName()));
        WelcomePageActivity welcome = app.follow(WelcomePageActivity.class);
        // Accepting the EULA brings up the sign-in panel; idle() runs what the click posted.
        welcome.findViewById(R.id.welcome_accept_and_continue).performClick();
        idle();
        return app;
    }

    /**
     * The host's part of an OIDC sign-in the activity started: AppAuth's screen opens the browser,
     * the user signs in on the provider's page, the browser delivers the redirect to AppAuth's
     * receiver, and the result goes back to the activity.
     */
    public static void browserSignIn(Activity activity, String email, String password) {
        browser(activity, email, password);
    }

    /** As {@link #browserSignIn}, but the user leaves the browser with Back instead of signing in. */
    public static void browserCancel(Activity activity) {
        browser(activity, null, null);
    }

    /** The sign-out (end of session) the activity started: the provider's page sends the browser back. */
    public static void browserSignOut(Activity activity) {
        browser(activity, null, null);
    }

    private static void browser(Activity activity, String email, String password) {
        // Waits without taking until the app has started AuthorizationManagementActivity, since it
        // may do so from background work.
        idleUntil(() -> take(AUTH, false) != null, TIMEOUT);
        // Takes the request out of STARTED so follow() does not start it a second time.
        Intent request = take(AUTH, true);
        // setup() runs AppAuth's screen up to resumed; by then it has started the browser's VIEW
        // intent, which is taken next.
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
        Intent browser = take(Intent.ACTION_VIEW, true);
        // The browser now covers AppAuth's screen, so that screen is paused and stopped.
        auth.pause().stop();
        // With an email, the server signs in on the provider page and returns the redirect;
        // without one, an end-session request visits the page for its redirect, and a cancel gives
        // null.
        String redirect = email != null ? server().signIn(browser.getDataString(), email, password)
                : END_SESSION.equals(request.getStringExtra("authRequestType"))
                ? visit(browser.getDataString()) : null;
        if (redirect != null) {
            // The redirect reaches AppAuth's receiver, which starts
            // AuthorizationManagementActivity again; that intent is taken and delivered to the
            // waiting screen as a new intent.
            Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
            auth.newIntent(take(AUTH, true));
        }
        // Bringing AppAuth's screen back lets it handle what it received and set its result.
        auth.restart().resume();
        ShadowActivity result = shadowOf(auth.get());
        // follow() passes a null activity, and a screen that is finishing gets no result.
        if (activity != null && !activity.isFinishing()) {
            shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        }
        // AppAuth's screen is then torn down completely.
        auth.pause().stop().destroy();
    }

    /** The browser opens a page that needs no one (the provider's sign-out): where it is sent back to. */
    private static String visit(String url) {
        // Redirects are not followed, so the Location header of the first response is returned, or
        // null when there is none; reading the response code sends the request.
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.getResponseCode();
            return c.getHeaderField("Location");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Class name that started intents are matched against to spot AppAuth's screen.
     */
    private static final String AUTH = AuthorizationManagementActivity.class.getName();
    /** AppAuth's request type (extra "authRequestType") of a sign-out. */
    private static final String END_SESSION = "end_session";
    /** What the app started and no screen took yet, oldest first. */
    private static final List<Intent> STARTED = new ArrayList<>();

    /** The first intent the app started for this activity class or (leaving the app) with this action; taken. */
    public static Intent takeStarted(String classOrAction) {
        return take(classOrAction, true);
    }

    /**
     * Drains Robolectric's queue of started intents into STARTED, then returns the oldest match,
     * removing it only when remove is true, or returns null. An explicit intent matches by class
     * name, an implicit one by action. Trace: the app starts A then B; the queue yields B then A,
     * the inserts at index 0 give [A, B], so STARTED stays oldest first.
     */
    private static Intent take(String what, boolean remove) {
        List<Intent> newest = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            newest.add(0, i); // Robolectric hands the newest first
        }
        STARTED.addAll(newest);
        for (Intent i : STARTED) {
            boolean match = i.getComponent() != null ? i.getComponent().getClassName().equals(what) : what.equals(i.getAction());
            if (match) {
                if (remove) {
                    STARTED.remove(i);
                }
                return i;
            }
        }
        return null;
    }

    /** The application, on a device that has its ANDROID_ID (Robolectric's has none) and a browser. */
    private static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes a fixed ANDROID_ID into the secure settings on every call.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        // Runs on every call; addActivityIfNotPresent keeps the browser's activity from being
        // added twice.
        installBrowser();
        return app;
    }

    /** A browser on the device, as AppAuth looks for one. */
    private static void installBrowser() {
        // Registers a package with one activity that handles VIEW of http and https links in the
        // BROWSABLE and DEFAULT categories, which is what an implicit browser intent resolves to.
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
        // Works only on the creation screen; on any other screen the cast fails.
        MasterPasswordCreateActivity create = (MasterPasswordCreateActivity) screen();
        ((EditText) create.findViewById(R.id.setting_create_pwd)).setText(pin);
        ((EditText) create.findViewById(R.id.setting_confirm_pwd)).setText(pin);
        ((EditText) create.findViewById(R.id.setting_create_pwd_hint)).setText("the harbour");
        // Lets the main looper run what the edits queued before the button is pressed.
        idle();
        create.findViewById(R.id.master_password_intro_btn).performClick();
        // Stored unconditionally once the button has been pressed.
        masterPassword = pin;
    }

    // ----- screens

    /** The screen on top. */
    public Activity screen() {
        // Throws IndexOutOfBoundsException when no screen is open.
        return stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as the system would for this intent, over the screens open. */
    public <T extends Activity> T start(Intent intent) {
        // With FLAG_ACTIVITY_CLEAR_TASK every open screen is closed; otherwise only finishing
        // screens are closed, and the rest are paused and stopped once each as the new screen
        // covers them.
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // Walks top-down so that removing by index leaves the lower indexes in place.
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
            // Needs an explicit intent: the component's class is loaded and built with this intent
            // as its getIntent().
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start and resume before the screen joins the stack.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // its first frame (data binding binds then)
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
        // Only intents into the app's own package are started; any others stay in STARTED for
        // takeStarted().
        String own = RuntimeEnvironment.getApplication().getPackageName();
        List<String> passed = new ArrayList<>();
        // A wall-clock bound, separate from the looper clock that step() advances.
        long deadline = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            // An empty name matches no intent, so this call only drains Robolectric's queue into
            // STARTED.
            take("", false);
            Intent next = null;
            // STARTED is oldest first, so screens start in the order the app asked for them.
            for (Intent i : STARTED) {
                if (i.getComponent() != null && i.getComponent().getPackageName().equals(own)) {
                    next = i; // the next screen of the app (what leaves it stays for takeStarted)
                    break;
                }
            }
            // AppAuth's screen has the app's package; unless it is the target, a sign-in request
            // stops the walk, while a sign-out is played out by browser() and the loop goes on.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(AUTH)
                    && screen != AuthorizationManagementActivity.class) {
                if (!END_SESSION.equals(next.getStringExtra("authRequestType"))) {
                    throw new AssertionError("the app asks for an OIDC sign-in (use browserSignIn) instead of reaching "
                            + screen.getSimpleName() + "; passed " + passed);
                }
                browser(null, null, null); // the provider's sign-out page sends the browser straight back
                continue;
            }
            if (next != null) {
                // Removed before start() so the same intent is never started twice.
                STARTED.remove(next);
                start(next);
                // The screen names passed feed the failure messages.
                passed.add(screen().getClass().getSimpleName());
                continue;
            }
            // The target counts only once it is on top and not finishing, so a screen that
            // finishes itself on start is walked past.
            if (!stack.isEmpty() && screen.isInstance(screen()) && !screen().isFinishing()) {
                return screen.cast(screen());
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("did not reach " + screen.getSimpleName() + "; passed " + passed
                        + (stack.isEmpty() ? "" : ", on " + screen().getClass().getSimpleName()));
            }
            // Nothing to start and the target not reached yet: step() gives the looper and the
            // background threads a moment.
            step();
        }
    }

    /** Closes every screen and clears what the app's sign-out clears; call it after each test. */
    public static void reset() {
        // Only the latest instance's screens are closed before the sign-out.
        if (sCurrent != null) {
            sCurrent.close();
            sCurrent = null;
        }
        // The app's logout runs on the application with its ANDROID_ID and browser in place.
        com.pelsavio.directpass.helper.AccountStatusHelper.logout(device());
        // Then the process-wide state goes: leftover subscribers, the OIDC manager, and the
        // singletons made with this test's Context.
        freshProcess();
        forgetSingletons();
        // the tower lives in this install's files: the next test's app starts its own
        server().onTowerChange(null);
        server().restoreTower("");
    }

    /** The app's singletons that keep the Context (its files) they were first made with. */
    private static final String[] SINGLETONS = {"helper.PersistDataHelper", "helper.PassCardHelper", "helper.PasswordHelper",
            "helper.NoteHelper", "helper.VaultHelper", "helper.PurchaseItemHelper", "helper.PromotionHelper",
            "helper.PredefineListHelper", "helper.FaviconParserHelper", "helper.SearchPasswordHelper", "data.LocalUserDataRepo",
            "fragment.passcard.PassCardRemoteSource", "fragment.passcard.PasswordRemoteSource", "fragment.note.SecureNoteRemoteSource",
            "fragment.vault.VaultRemoteSource", "fragment.vault.VaultEventHelper", "fragment.profile.ProfileRemoteSource",
            "repository.darkwebmonitor.MonitorDatabase", "repository.darkwebmonitor.MonitorDataRepository",
            "repository.darkwebmonitor.MonitorRemoteSource", "repository.darkwebmonitor.AlertHistoryRepository",
            "repository.darkwebmonitor.SearchPasswordDatabase", "repository.darkwebmonitor.SearchPasswordRepository",
            "repository.darkwebmonitor.SearchPasswordRemoteSource", "utils.DWMUtils", "utils.ConfigReader", "utils.ConfigWriter",
            "utils.ResourceUtils", "tracker.GlobalTracker", "tracker.UBMTracker", "event.controller.IABPurchasingEventController",
            "dialog.PromotionDialogFactory", "mars.MarsHelper", "autofill.utils.AutofillUtils", "extension.AppExtensionController",
            "billing.BillingDataSource", "utils.IABHandler"};

    /** A new process makes them again with its own application. */
    private static void forgetSingletons() {
        // Each name is relative to the app's package; a class left off the list keeps its instance
        // across tests, and a name that no longer resolves makes reset() fail.
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName("com.pelsavio.directpass." + name);
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    // Only static fields typed as the class itself count as its instance, so other
                    // static state is left alone.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        if (f.get(null) != null && EventBus.getDefault().isRegistered(f.get(null))) {
                            EventBus.getDefault().unregister(f.get(null)); // as its own subscriber it would outlive the forgetting
                        }
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /**
     * The app removed and installed again, as a new device would have it: its screens closed, its
     * preferences, files and SSO token gone (the stand-ins keep the account).
     */
    public static void reinstall() {
        reset();
        Application app = device();
        // listFiles() is null when the folder does not exist, and the loop then has nothing to
        // clear.
        java.io.File[] prefs = new java.io.File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (java.io.File f : prefs == null ? new java.io.File[0] : prefs) {
            // Each file name loses its .xml ending to give the preference name, so settings.xml
            // opens settings; commit() writes at once.
            app.getSharedPreferences(f.getName().replaceAll("\\.xml$", ""), 0).edit().clear().commit();
        }
        // Clears the SSO token rows held in the app's content provider.
        app.getContentResolver().delete(com.pelsavio.directpass.sso.SsoTokenMetaData.CONTENT_URI, null, null);
        // The files folder itself stays; only what it holds is deleted.
        delete(app.getFilesDir());
        org.capriza.jxcore.jxcore.Start(); // the new install's start: its tower begins empty
    }

    /**
     * Depth first: a folder's contents go before the folder, so deleting the folder can succeed;
     * the folder passed in is kept.
     */
    private static void delete(java.io.File dir) {
        java.io.File[] files = dir.listFiles();
        for (java.io.File f : files == null ? new java.io.File[0] : files) {
            delete(f);
            f.delete();
        }
    }

    /**
     * What a new process starts without, which this JVM keeps from earlier tests: their screens
     * on the event bus, the OIDC manager built on their application.
     */
    private static void freshProcess() {
        // Intents from the last test must not be started in this one.
        STARTED.clear();
        Application app = RuntimeEnvironment.getApplication();
        EventBus bus = EventBus.getDefault();
        try {
            java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            // Iterates over a copy of the subscriber keys, because unregister changes that map;
            // only activities of another Application are dropped, so this test's screens keep
            // their subscriptions.
            for (Object s : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) {
                if (s instanceof Activity && ((Activity) s).getApplication() != app) {
                    bus.unregister(s);
                }
            }
            // the bus's main-thread poster waits for a message of the earlier test's main looper,
            // which Robolectric dropped: events posted from other threads would never arrive
            java.lang.reflect.Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object main = poster.get(bus);
            if (main != null) {
                java.lang.reflect.Field active = main.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                // Cleared under the poster's own monitor, so its next enqueue sends a fresh
                // message to the current looper.
                synchronized (main) {
                    active.set(main, false);
                }
            }
            java.lang.reflect.Field manager = OIDAuthManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
            java.lang.reflect.Field lock = com.pelsavio.directpass.helper.PendingEventHelper.class.getDeclaredField("sInstance");
            lock.setAccessible(true);
            if (lock.get(null) != null) {
                // Unregistered before nulling, since the bus would otherwise keep delivering
                // events to the old helper.
                bus.unregister(lock.get(null));
                lock.set(null, null);
            }
            // A static flag of the main console, put back to false as a new process would have it.
            IDSafeMainConsoleWebView.refresh_settings = false;
            // the local trial's preference, opened on the context it was first read with
            java.lang.reflect.Field trial = Class.forName("com.pelsavio.directpass.helper.AccountStatusHelper$time").getDeclaredField("mPref");
            trial.setAccessible(true);
            trial.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A screen that start() already stopped is only destroyed; any other is paused and stopped
     * first, so each passes through those steps exactly once.
     */
    private void close(ActivityController<? extends Activity> c) {
        if (!stopped.remove(c.get())) {
            c.pause().stop();
        }
        c.destroy();
    }

    /** Closes this app's screens (which unregisters them from the event bus). */
    public void close() {
        // Closes top-down through close(c), then empties the stack; the instance can start screens
        // again afterwards.
        for (int i = stack.size() - 1; i >= 0; i--) {
            close(stack.get(i));
        }
        stack.clear();
    }

    // ----- time

    /** Runs the main looper's due work, then lets background threads answer for a moment. */
    public static void step() {
        // Advances the paused main looper by 10 ms, running whatever falls due, then sleeps 10 ms
        // of real time so other threads can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller instead of losing it.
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
        // The condition is checked before each step, so one that already holds returns at once;
        // with 10 000 ms at most about 1000 steps run, since each sleeps 10 ms.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            step();
        }
    }

    /** The screen on top loses the foreground without being hidden (a dialog-styled screen over it) and gets it back. */
    public void pauseAndResume() {
        // Only the top controller's pause and resume run, with no stop in between.
        stack.get(stack.size() - 1).pause().resume();
        idle();
    }

    /** The app's screens closed and the app opened again from the launcher (follow where it goes). */
    public void relaunch() {
        // Closes every screen and starts the launcher intent without following it; the caller
        // follows where it goes.
        close();
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The screen on top has finished: closes it as the system does, hands its result to the
     * screen below when that one started it for a result, and brings that screen to the front.
     */
    public Activity back() {
        // Needs at least two screens; the top one leaves the stack before it is destroyed.
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        close(top);
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        // A covered screen was stopped by start(), so it is restarted before the result and
        // resumed after it, which places onActivityResult between onRestart and onResume.
        boolean wasStopped = stopped.remove(below.get());
        if (wasStopped) {
            below.restart();
        }
        try {
            ShadowActivity result = shadowOf(top.get());
            // receiveResult looks the finished screen's intent up among the requests the screen
            // below made for a result, and throws when it is not there.
            shadowOf(below.get()).receiveResult(top.get().getIntent(), result.getResultCode(), result.getResultIntent());
        } catch (RuntimeException notForAResult) {
            // started with startActivity: no result to hand back
        }
        if (wasStopped) {
            below.resume();
        }
        return below.get();
    }

    /** A passcard saved through the app's own data source, as its add screen saves one. */
    public static PasscardBean savePasscard(Activity activity, String name, String account, String password, String url) {
        PasswordItem item = new PasswordItem();
        item.displayName = name;
        item.account = account;
        item.value = password;
        item.url = url;
        final AtomicReference<PasscardBean> saved = new AtomicReference<>();
        // The item reaches the source through loadPassCard, whose callbacks are not needed,
        // because savePassCard takes no item of its own.
        PassCardRemoteSource source = PassCardRemoteSource.getInstance(activity);
        source.loadPassCard(item, new PassCardDataSource.LoadPassCardCallback() {
            public void onPassCardLoaded(PasswordItem passwordItem) { }
            public void onDataNotAvailable() { }
        });
        source.savePassCard(new PassCardDataSource.SavePassCardCallback() {
            public void onPassCardSaved(PasscardBean bean) { saved.set(bean); }
            public void onDataNotAvailable() { }
            public void onDataError(int key) { }
        });
        // Waits for the save callback; onDataNotAvailable and onDataError leave the reference
        // null, which ends in the timeout error.
        SignedInApp.idleUntil(() -> saved.get() != null, SignedInApp.TIMEOUT);
        return saved.get();
    }
}
