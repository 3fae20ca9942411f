// Stand-in for the JXcore engine (a Node.js runtime, not available here): it runs the tower as the tower's scripts would.
package org.capriza.jxcore;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

/**
 * The engine's bridge: Java methods registered by name, which the scripts call with a callback id
 * and which answer through {@link #CallJSMethod}. {@link #Start()} starts the engine: the tower
 * listens on {@code EnvProperty.PORT} (or, when that port is taken, on a free one that EnvProperty
 * then names), and the script restores the tower's state, takes over the app's session, writes the
 * form filler's site table, gives the tower the scout it serves to pages, then reports
 * {@code TowerGetReady}. From then on the tower writes its data to the app's files after each change,
 * on the app's main thread, where the engine runs its loop, before it answers the call.
 */
public class jxcore {

    /** A Java method the scripts can call; it answers with {@link #CallJSMethod} and the callback id. */
    public interface JXcoreCallback {
        void Receiver(ArrayList<Object> params, String callbackId);
    }

    static final String TOWER_STATE_FILE = "towerState.json";

    private static final Map<String, JXcoreCallback> METHODS = new ConcurrentHashMap<>();
    private static final Map<String, Object[]> ANSWERS = new ConcurrentHashMap<>();
    private static final AtomicInteger CALLS = new AtomicInteger();
    private static StandInServer sTower;

    public static void RegisterMethod(String name, JXcoreCallback callback) {
        METHODS.put(name, callback);
    }

    /** Answers a script's call with a JSON value (a string literal arrives as its text). */
    public static void CallJSMethod(String callbackId, String json) {
        CallJSMethod(callbackId, json, true);
    }

    /** Answers a script's call; with {@code isJSON} false the text arrives as it is. */
    public static void CallJSMethod(String callbackId, String value, boolean isJSON) {
        Object answer = value;
        if (isJSON && value != null) {
            JsonElement e = JsonParser.parseString(value);
            answer = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : e.isJsonNull() ? null : e.toString();
        }
        Object[] holder = ANSWERS.get(callbackId);
        if (holder != null) {
            holder[0] = answer;
        }
    }

    /** Starts the engine and its tower (once a process), then runs the start-up script on the engine's thread. */
    public static void Start() {
        synchronized (jxcore.class) {
            if (sTower == null) {
                try {
                    try {
                        sTower = StandInServer.startTower(Integer.parseInt(EnvProperty.PORT));
                    } catch (BindException taken) {
                        sTower = StandInServer.startTower(0);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("the tower cannot listen", e);
                }
                EnvProperty.PORT = String.valueOf(sTower.port());
                EnvProperty.GetTowerAPI(EnvProperty.PORT);
            }
        }
        final StandInServer tower = sTower;
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                call("IsInitialized");
                tower.restoreTower((String) call("ReadNativePersistFileSync", TOWER_STATE_FILE));
                Object session = call("GetCISession");
                if (session != null) {
                    tower.towerSession("null".equals(session) ? "" : (String) session);
                }
                call("WriteNativePersistFileSync", EnvProperty.TowerPatternDataFile, StandInServer.patternData());
                tower.scout(script("scout.android.bundle.js"));
                tower.onTowerChange(new Runnable() {
                    @Override
                    public void run() {
                        onMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                persist(tower);
                            }
                        });
                    }
                });
                persist(tower);
                call("TowerGetReady");
            }
        }, "jxcore");
        script.start();
    }

    /** One of the engine's scripts, which ship in the app's assets; null when it is not there. */
    private static String script(String name) {
        try (InputStream in = TrendApplication.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs the engine's work as JXcore does, in a turn of the app's main looper, and waits for it:
     * what the main thread is doing (a screen that reads the tower's files) comes first. A turn
     * the main looper dropped unrun (the app's process ended) is not waited for.
     */
    private static void onMainLooper(final Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
            return;
        }
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        Runnable turn = new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    work.run();
                } finally {
                    done.countDown();
                }
            }
        };
        Handler main = new Handler(Looper.getMainLooper());
        main.post(turn);
        try {
            while (!done.await(50, TimeUnit.MILLISECONDS)) {
                if (started.getCount() > 0 && !main.hasCallbacks(turn)) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Writes the tower's data where the app reads it, and the tower's own state. */
    private static void persist(StandInServer tower) {
        String data = tower.towerData();
        if (data != null) {
            call("WriteNativeFileSync", data);
        }
        call("WriteNativePersistFileSync", TOWER_STATE_FILE, tower.towerState());
    }

    /** A script's call of a registered Java method: its answer, or null when it has none. */
    static Object call(String method, Object... params) {
        JXcoreCallback callback = METHODS.get(method);
        if (callback == null) {
            return null;
        }
        String id = method + "#" + CALLS.incrementAndGet();
        ANSWERS.put(id, new Object[1]);
        try {
            callback.Receiver(new ArrayList<Object>(Arrays.asList(params)), id);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Only an answer given before Receiver returns reaches the caller; an answer sent later
        // through CallJSMethod finds no holder and is dropped, whereas JXcore passes an answer
        // given at any time to the script's callback.
        return ANSWERS.remove(id)[0];
    }
}
