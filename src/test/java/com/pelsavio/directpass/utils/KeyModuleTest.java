package com.pelsavio.directpass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Under Robolectric there is no AndroidKeyStore provider: KeyModule keeps its keys in the process. */
@RunWith(RobolectricTestRunner.class)
public class KeyModuleTest {

    @Test
    public void secretAndPairKeysRoundTripUnderTheirAliasOnly() {
        Context context = RuntimeEnvironment.getApplication();
        KeyModule keys = KeyModule.getInstance();

        assertTrue(keys.createSecretKey(context, "test-secret"));
        assertTrue(keys.containsAlias(context, "test-secret"));
        String secret = keys.encryptBySecretKey(context, "test-secret", "session ✓");
        assertEquals("session ✓", keys.decryptBySecretKey(context, "test-secret", secret));

        assertTrue(keys.createPairKey(context, "test-pair"));
        String sealed = keys.encryptByPairKey(context, "test-pair", "salt]iv");
        assertEquals("salt]iv", keys.decryptByPairKey(context, "test-pair", sealed));

        assertFalse(keys.containsAlias(context, "test-missing"));
        assertNull(keys.decryptBySecretKey(context, "test-missing", secret));
        assertNull(keys.decryptByPairKey(context, "test-secret", sealed));
    }
}
