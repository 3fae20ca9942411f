/*
 * Writes a passcards file through PassCardHelper, then checks how PasswordHelper matches its cards
 * to a website domain (autofill and extension URL) or to an app package. Each card's account and
 * attribute block are encrypted under a golden key set for the test, so the helper must decrypt
 * them to match apps by ExtensionField. The engine's own write of the file is awaited first so it
 * cannot replace the test's file.
 */
package com.pelsavio.directpass.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The passcards of the tower's data file, as autofill and the App Assistant ask for them. */
@RunWith(RobolectricTestRunner.class)
public class PasswordHelperTest {

    @After
    public void forgetKey() {
        // The key and the decryption map are process-wide: both are reset so later tests do not
        // decrypt with this key.
        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        CommonUtils.initDecryptionMap();
    }

    /** The tower writes its data file as it starts (the engine's thread): let it finish before the test writes its own. */
    private static void awaitTowerStart() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins the engine thread by name for up to ten seconds; if it has already finished,
            // nothing is waited for.
            if ("jxcore".equals(thread.getName())) {
                thread.join(10_000);
            }
        }
    }

    @Test
    public void passcardsMatchASiteByDomainAndAnAppByItsExtensionField() throws Exception {
        awaitTowerStart();
        Context context = RuntimeEnvironment.getApplication();
        // Must be set before card() runs, because encryptString seals the values under this key.
        EnvProperty.RUNTIME_GOLDEN_KEY = "test golden key";
        JSONArray cards = new JSONArray()
                .put(card(context, "web", "example.com", "https://www.example.com/login", "alice", null))
                .put(card(context, "sub", "mail.example.com", "https://mail.example.com/", "carol", null))
                .put(card(context, "app", "", "", "bob", "com.example.mail"))
                .put(card(context, "other", "other.org", "https://other.org/", "dave", "com.other.app"));
        // "Passcards" holds the response as a JSON string, not a nested object, and "returncode"
        // "0" marks it as successful.
        JSONObject passcards = new JSONObject().put("returncode", "0").put("data", cards);
        // A synchronous write, so the helper created next reads the test's cards.
        assertTrue(PassCardHelper.getInstance(context).writeNativeFileSync(new JSONObject().put("Passcards", passcards.toString()).toString()));

        PasswordHelper helper = PasswordHelper.getInstance(context);
        // A site query matches the card's domain and its subdomains (mail.example.com); the app
        // card with an empty domain and other.org are excluded.
        assertEquals("[web, sub]", ids(helper.getMatchPasswordsByAutofill(true, "example.com")));
        assertEquals("[app]", ids(helper.getMatchPasswordsByAutofill(false, "com.example.mail")));
        // An app must match the whole package name: the prefix com.example finds nothing.
        assertEquals("[]", ids(helper.getMatchPasswordsByAutofill(false, "com.example")));
        // An empty domain matches nothing, not even the card whose domain is empty.
        assertEquals("[]", ids(helper.getMatchPasswordsByAutofill(true, "")));

        // The extension path takes a full URL: host case, path and query are ignored, and the
        // accounts.EXAMPLE.com host still matches example.com and its subdomain.
        assertEquals("[web, sub]", ids(helper.getMatchPasswordsByExtension(true, "accounts.EXAMPLE.com/signin?x=1")));
        assertEquals("[other]", ids(helper.getMatchPasswordsByExtension(false, "com.other.app")));
        assertEquals("[]", ids(helper.getMatchPasswordsByExtension(true, "example.net")));

        // Forces the next read to reload, so decryptedPasswords reflects the file written above.
        helper.doForceSyncPasswordsOnNextReload();
        List<PasscardBean> decrypted = helper.decryptedPasswords();
        // The list keeps the order of the file: index 0 is "web" (alice) and index 2 is "app"
        // (bob).
        assertEquals("alice", decrypted.get(0).getAccount());
        assertEquals("bob", decrypted.get(2).getAccount());
    }

    private static JSONObject card(Context context, String id, String domain, String location, String account, String app) throws Exception {
        JSONObject attrEnc = new JSONObject().put("AutoSubmit", true);
        if (app != null) {
            attrEnc.put("ExtensionField", new JSONArray().put("app://" + app));
        }
        return new JSONObject()
                .put("ID", id)
                .put("Domain", domain)
                .put("Location", location)
                .put("Account", CommonUtils.encryptString(context, account))
                .put("AttrEnc", new JSONObject().put("Encrypted", CommonUtils.encryptString(context, attrEnc.toString())));
    }

    /**
     * Joined as a List.toString, such as "[web, sub]", so a whole match, order included, is
     * compared in one assertion.
     */
    private static String ids(List<PasscardBean> passcards) {
        List<String> ids = new ArrayList<>();
        for (PasscardBean passcard : passcards) {
            ids.add(passcard.getID());
        }
        return ids.toString();
    }
}
