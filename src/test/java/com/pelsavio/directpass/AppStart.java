package com.pelsavio.directpass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.pelsavio.directpass.properties.EnvProperty;

import standin.server.StandInServer;

/**
 * The start command of the README ("Start the app"): starts the app under Robolectric as a
 * launcher does, follows the screens it opens until it settles, prints the screen it lands on (its
 * activity and visible texts) and writes a PNG of it. The normal test run skips it (pom.xml).
 *
 *   mvn -q test -Dtest=AppStart [-Ddirectpass.screenshot=start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** How long no new screen must come before the app counts as landed. */
    private static final long SETTLE_MILLIS = Long.getLong("directpass.settle", 3000);

    @BeforeClass
    public static void startServer() throws Exception {
        startStandIns();
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch(60_000);
        System.out.println("Landed on " + screen.getClass().getName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("directpass.screenshot", "target/app-start.png"));
        writePng(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Starts the stand-in servers and points the app's hosts at them; runs before the Application
     * is created (in a @BeforeClass), since the app reads the setting when it starts.
     */
    public static void startStandIns() throws Exception {
        String base = StandInServer.shared().baseUrl();
        System.setProperty("directpass.server", base);
        EnvProperty.SERVER_OVERRIDE = base;
    }

    /**
     * Starts the launcher activity of the manifest with a launcher's intent and follows every
     * activity the app starts, until no new one comes for a while; returns the one it lands on.
     */
    public static Activity launch(long timeoutMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity; the intent is explicit, which start needs because it
        // loads the class named by the component.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        ActivityController<? extends Activity> current = start(intent, stack);

        // The deadline and the quiet period are measured in wall time, while each round also
        // advances the looper's clock by 100 ms, so delayed posts such as a splash timer fire as
        // the rounds pass.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity hands out each started intent once, so every screen the app
            // opens is followed in order.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // An intent without a component, such as an implicit one for another app, is only
                // printed, and the current screen stays.
                if (next.getComponent() == null) {
                    System.out.println("(leaves the app: " + next + ")");
                } else {
                    current = start(next, stack);
                }
                quietSince = System.currentTimeMillis();
            } else if (!current.get().isFinishing()
                    && System.currentTimeMillis() - quietSince > SETTLE_MILLIS) {
                return current.get();
            } else {
                Thread.sleep(20); // lets the app's own threads (tower, network) answer
            }
        }
        throw new AssertionError("the app did not settle within " + timeoutMillis + " ms; last screen: "
                + current.get().getClass().getName());
    }

    /** Pauses the screen on top (closing those that finished or that the intent clears) and starts the next. */
    private static ActivityController<? extends Activity> start(Intent intent,
            List<ActivityController<? extends Activity>> stack) throws ClassNotFoundException {
        // Walks the stack from the top down, so removing an entry never shifts the indexes still
        // to be visited.
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (clearTask || c.get().isFinishing()) {
                c.pause().stop().destroy();
                stack.remove(i);
            } else if (i == stack.size() - 1) {
                c.pause().stop();
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        return controller;
    }

    /** The texts shown on the screen and in a dialog open over it. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Only the most recently created dialog is looked at, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is hidden, so the whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are collected;
        // texts come out in depth-first order.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A bitmap the size of the laid-out decor view; a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare name such as start.png a parent directory; getParentFile
        // would otherwise return null for it.
        File dir = png.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
