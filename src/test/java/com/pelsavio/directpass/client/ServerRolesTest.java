/*
 * Runs each server role once through the app's own Retrofit tasks against StandInServer.shared,
 * whose base URL replaces the app's server for the whole class. Asynchronous tasks post
 * RetrofitHttpEvent on the default bus; Results collects these, and await matches them by success
 * and failure code. Synchronous execute calls return the response directly. The first test chains
 * its calls: a credential id, then the session stored in EnvProperty.CI_SESSION, then tower calls
 * using that session, then a password search once MASTER_PIN is set. The After method clears the
 * session, PIN and key fields and reinitialises the decryption map, so the next test starts signed
 * out.
 */
package com.pelsavio.directpass.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.RetrofitTask.CheckAccountByCredentialTask;
import com.pelsavio.directpass.RetrofitTask.CreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.SettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.RetrofitTask.dwm.SearchPasswordTask;
import com.pelsavio.directpass.RetrofitTask.omega.CreateCredentialTask;
import com.pelsavio.directpass.activity.SessionExpiredActivity;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.dwm.SearchPasswordPayload;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.CredentialPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** One call of each server role through the app's own tasks, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerRolesTest {

    /**
     * Passed as both PIN arguments to NativeMethodPool.CreatePin.
     */
    private static final String PIN = "Correct horse 9!";
    private static StandInServer server;

    /** The network results as the app's screens receive them on the default bus. */
    public static class Results {
        /**
         * CopyOnWriteArrayList lets await iterate and remove entries while the bus adds from other
         * threads, without a ConcurrentModificationException.
         */
        final List<RetrofitHttpEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RetrofitHttpEvent event) {
            events.add(event);
        }

        /**
         * Polls up to 1500 rounds with a 10 ms sleep, about 15 s plus looper work, idling the main
         * looper each round so main-thread posts run. The first event with either code is removed
         * and must equal success, so a failure event fails the test with its errorCode and
         * description. If neither code arrives, it throws after the last round.
         */
        RetrofitHttpEvent await(int success, int failure) throws InterruptedException {
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (RetrofitHttpEvent e : events) {
                    if (e.what == success || e.what == failure) {
                        events.remove(e);
                        assertEquals("failed: " + e.errorCode + " " + e.description, success, e.what);
                        return e;
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no result " + success);
        }
    }

    private final Results results = new Results();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // Set before any task builds its client, so every call in this class goes to this server.
        EnvProperty.SERVER_OVERRIDE = server.baseUrl();
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(results);
    }

    @After
    public void signOut() {
        EventBus.getDefault().unregister(results);
        EnvProperty.CI_SESSION = "";
        // A chained assignment clears all three fields in one statement.
        EnvProperty.MASTERPIN_TABLE = EnvProperty.MASTER_PIN = EnvProperty.RUNTIME_GOLDEN_KEY = "";
        // Called after the fields above are cleared.
        CommonUtils.initDecryptionMap();
    }

    @Test
    public void omegaCredentialOpensAPortalSessionThatTheTowerAndIdentityServerServe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.createAccount("roles@mail.example", "Secret-1");

        // Omega: an account credential; portal: the session it opens
        new CreateCredentialTask(app, new CredentialPayload("roles@mail.example", "Secret-1")).executeAsync();
        // The 1400/1401 pair are this task's success and failure codes; on success the event's obj
        // is the response holding the credential id.
        String credential = ((CreateCredentialResponse) results.await(1400, 1401).obj).getCredential_id();
        new CheckAccountByCredentialTask(app, new AccountCredentialData(credential), EnvProperty.VID).executeAsync();
        // On success the app stores the new session in EnvProperty.CI_SESSION, which the next
        // lines read.
        results.await(1190, 1191);
        String session = EnvProperty.CI_SESSION;
        assertFalse(session.isEmpty());

        // the tower: the account's settings, and the master-password table it keeps
        SettingsResponse settings = new SettingsForceTask(app, false, session).execute();
        assertEquals("roles@mail.example", settings.getData().getUser_account());
        // CreatePin returns JSON containing the five fields copied below; only these are sent as
        // MasterPin.
        JSONObject table = new JSONObject(NativeMethodPool.CreatePin(PIN, PIN, "my hint", "acc", "t", "b"));
        JSONObject masterPin = new JSONObject();
        for (String field : new String[] {"Initiator", "Major", "Auxiliary", "Signature", "Identifier"}) {
            masterPin.put(field, table.getString(field));
        }
        new CreateMasterPasswordTask(app, false, session,
                new JSONObject().put("MasterPin", masterPin).put("Hint", "my hint").toString()).executeAsync();
        results.await(1130, 1131);
        // The Major value the server stored must equal what CreatePin produced, showing the table
        // arrived unaltered.
        assertEquals(table.getString("Major"), server.account("roles@mail.example").masterpassword().get("Major").getAsString());
        assertEquals("my hint", new UserDataTask(app, false, session).execute().getData().getMasterpassword().get(0).getHint());
        EnvProperty.MASTER_PIN = PIN; // unlocked, as the master-password screen leaves it

        // the identity server: a v2 password search, with a token the portal issues for the session
        String leaked = DWMHelper.getInstance().getDoubleHash("123456");
        String fresh = DWMHelper.getInstance().getDoubleHash("x7#Vq!t9Lw2");
        SearchPasswordPayload payload = new SearchPasswordPayload();
        payload.setHashes(Arrays.asList(leaked, fresh));
        new SearchPasswordTask(app, payload).executeAsync();
        // The result is a JSONObject keyed by each submitted hash.
        JSONObject found = (JSONObject) results.await(1590, 1591).obj;
        assertTrue(found.getJSONObject(leaked).getBoolean("is_found"));
        assertFalse(found.getJSONObject(fresh).getBoolean("is_found"));
    }

    @Test
    public void aWrongSessionGetsSessionExpiredAndTheSignOutScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // A synchronous call with an unknown session returns this code, and the app then starts
        // SessionExpiredActivity, read from the shadow's record of started activities.
        assertEquals("94010001", new UserDataTask(app, false, "not-a-session").execute().getReturncode());
        assertEquals(SessionExpiredActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
