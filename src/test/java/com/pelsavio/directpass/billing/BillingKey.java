/*
 * Generates an RSA key pair for each instance and signs purchase data with SHA1withRSA, returning
 * base64 without line breaks. While whileSet runs, it replaces the application's static context
 * with a wrapper whose resources answer billing_public_key with this pair's public key. Work done
 * inside the callable sees that key, and the finally block restores the original context even when
 * the work throws.
 */
package com.pelsavio.directpass.billing;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Base64;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.phone.TrendApplication;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.concurrent.Callable;

/**
 * A store signing key that a test generates for itself: the app reads its public key (the
 * billing_public_key string, empty in the app) only while {@link #whileSet} runs, then the app's
 * own context is put back.
 */
final class BillingKey {
    private final KeyPair pair;

    BillingKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus; each construction makes a fresh pair, so a signature from one
        // BillingKey does not verify against another instance's public key.
        generator.initialize(2048);
        pair = generator.generateKeyPair();
    }

    /** The store's signature of the data, base64 as the store gives it. */
    String sign(String data) throws Exception {
        return sign(pair.getPrivate(), data);
    }

    /**
     * Static so a test can sign with any private key, such as one from an unrelated generator, to
     * show that only the matching public key verifies.
     */
    static String sign(PrivateKey key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    <T> T whileSet(Callable<T> work) throws Exception {
        // The encoded public key in base64 with NO_WRAP, the same encoding sign uses for
        // signatures.
        final String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // Reads the private static sContext by reflection; the application must already have set
        // it, or the cast yields null and getResources throws.
        Field field = TrendApplication.class.getDeclaredField("sContext");
        field.setAccessible(true);
        final Context app = (Context) field.get(null);
        final Resources base = app.getResources();
        // Built from the same assets, metrics and configuration, so every other string id still
        // resolves as before through super.getString.
        final Resources keyed = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.billing_public_key ? publicKey : super.getString(id);
            }
        };
        // Only getResources is overridden, so every other Context call still reaches the original
        // application through ContextWrapper.
        field.set(null, new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return keyed;
            }
        });
        try {
            return work.call();
        } finally {
            // Restored in finally, so the key never stays set for later tests in the same process,
            // even when the work fails.
            field.set(null, app);
        }
    }
}
