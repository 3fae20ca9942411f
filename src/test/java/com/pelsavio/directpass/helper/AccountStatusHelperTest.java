package com.pelsavio.directpass.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.pelsavio.directpass.properties.EnvProperty;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStatusHelperTest {

    /** The app's start reads the session for the tower on the tower's own thread and keeps it in memory: let it finish. */
    @Before
    public void towerStarted() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("jxcore".equals(t.getName())) {
                t.join(10_000);
            }
        }
        EnvProperty.CI_SESSION = "";
    }

    @After
    public void forget() {
        EnvProperty.CI_SESSION = "";
        EnvProperty.MASTER_PIN = "";
    }

    /** The session and the master PIN are stored sealed by the device keystore's keys, and read back only with them. */
    @Test
    public void sessionAndMasterPinAreStoredSealedAndReadBackWithTheKeystoreKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences pref = context.getSharedPreferences(AccountStatusHelper.ACCOUNT_PREF, 0);

        AccountStatusHelper.setCISession(context, "session-1");
        assertFalse(pref.getString("ECI_KEY_SESSION", "").contains("session-1"));
        assertEquals("session-1", AccountStatusHelper.getCISession(context));

        // the pair key's path: a password-based key whose parameters the RSA key seals
        AccountStatusHelper.setCISession(context, "session-2", true);
        assertEquals("session-2", AccountStatusHelper.getCISession(context));

        AccountStatusHelper.setMasterPin(context, "pin ✓");
        assertFalse(pref.getString("EMPIN", "").contains("pin"));
        assertEquals("pin ✓", AccountStatusHelper.getMasterPin(context));

        // keys the keystore no longer holds (e.g. a restored device) read nothing
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(AccountStatusHelper.CI_SESSION);
        keyStore.deleteEntry(AccountStatusHelper.CI_SESSION_KEY);
        assertNull(AccountStatusHelper.getCISession(context));
    }

    /** When the pair key cannot seal the new parameters, the session is still stored so that it reads back. */
    @Test
    public void sessionReadsBackWhenThePairKeyCannotSealItsParameters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AccountStatusHelper.setCISession(context, "one", true);

        // a pair under the alias that the RSA cipher cannot use: encryptByPairKey gives null
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(AccountStatusHelper.CI_SESSION_KEY);
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder(AccountStatusHelper.CI_SESSION_KEY, KeyProperties.PURPOSE_SIGN).build());
        generator.generateKeyPair();

        AccountStatusHelper.setCISession(context, "two", true);
        assertEquals("two", AccountStatusHelper.getCISession(context));
        keyStore.deleteEntry(AccountStatusHelper.CI_SESSION_KEY);
    }
}
