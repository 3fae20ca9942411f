/*
 * Tests CommonUtils' master-password check and string encryption against a PIN table built by
 * NativeMethodPool.CreatePin. The keys are held in EnvProperty statics that initDecryptionMap
 * reads, so every change to those statics is followed by initDecryptionMap.
 */
package com.pelsavio.directpass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsCryptoTest {

    @After
    public void forgetKeys() {
        // Clears the three statics and rebuilds the map so later tests do not inherit this test's
        // keys.
        EnvProperty.MASTERPIN_TABLE = EnvProperty.MASTER_PIN = EnvProperty.RUNTIME_GOLDEN_KEY = "";
        CommonUtils.initDecryptionMap();
    }

    @Test
    public void encryptStringRoundTripsUnderTheTablesGoldenKeyOnly() {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        String pin = "Correct horse 9!";
        // Round-tripping CreatePin's JSON through MasterpasswordBean keeps only the fields that
        // bean maps, in Gson's serialization.
        String table = gson.toJson(gson.fromJson(NativeMethodPool.CreatePin(pin, pin, "", "acc-1", "t", "b"),
                UserDataResponse.DataBean.MasterpasswordBean.class));
        EnvProperty.MASTERPIN_TABLE = table;
        EnvProperty.MASTER_PIN = pin;
        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        CommonUtils.initDecryptionMap();

        assertTrue(CommonUtils.validateMasterPassword(context, table, pin, "session"));
        assertFalse(CommonUtils.validateMasterPassword(context, table, "wrong", "session"));

        // The checkmark is a non-ASCII character, so the round trip covers more than single-byte
        // text.
        String encrypted = CommonUtils.encryptString(context, "secret ✓");
        assertNotEquals("secret ✓", encrypted);
        assertEquals("secret ✓", CommonUtils.decryptString(context, encrypted));

        EnvProperty.MASTER_PIN = "wrong";
        EnvProperty.RUNTIME_GOLDEN_KEY = "";
        CommonUtils.initDecryptionMap();
        // With a different PIN the same ciphertext decrypts to an empty string rather than to the
        // plaintext.
        assertEquals("", CommonUtils.decryptString(context, encrypted));
    }
}
