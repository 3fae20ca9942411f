/*
 * Makes and reads an EC signing key in the Android KeyStore that needs user authentication, shared
 * through one process-wide instance. The constructor looks up the KeyStore, the key pair generator
 * and a SHA256withECDSA Signature once. createKeyPair must run before getSignature can find a key
 * under KEY_NAME. getSignature reloads the store and re-initialises the same Signature each time.
 * Failures are logged and turned into false or null instead of being thrown.
 */
package com.pelsavio.directpass.extension.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.pelsavio.directpass.misc.MyLogger;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import org.slf4j.LoggerFactory;

/**
 * The fingerprint key pair of the App Assistant's floating views. They run in the accessibility
 * service, with no Activity to reach the Dagger component through, so this helper gets its
 * Android KeyStore objects itself from an application context. Its key has an alias of its own,
 * so the overlay does not replace the key of the app's own fingerprint unlock.
 */
public class FloatingFingerprintCipherHelper {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FloatingFingerprintCipherHelper.class), "[FloatingFingerprintCipherHelper] ");

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * createKeyPair and getSignature must use this same alias.
     */
    private static final String KEY_NAME = "pwdfloatingfingerprintname";

    private KeyStore mKeyStore;
    private KeyPairGenerator mKeyPairGenerator;
    private Signature mSignature;

    /**
     * volatile so that a thread seeing a non-null value also sees a fully built instance in the
     * double-checked getInstance.
     */
    private static volatile FloatingFingerprintCipherHelper sInstance;

    /**
     * Checks once without the lock and again inside it, so only one instance is ever built.
     */
    public static FloatingFingerprintCipherHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FloatingFingerprintCipherHelper.class) {
                if (sInstance == null) {
                    sInstance = new FloatingFingerprintCipherHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * If the KeyStore is not there, the fields stay null; createKeyPair then returns false and
     * getSignature null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private FloatingFingerprintCipherHelper() {
        try {
            mKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The generator creates keys inside the Android KeyStore, so the private key stays
            // there and is reached only through its alias.
            mKeyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE);
            mSignature = Signature.getInstance("SHA256withECDSA");
        } catch (Exception e) {
            Log.error("Fingerprint is null, exception message:" + e.getMessage());
        }
    }

    /**
     * Creates the EC key pair in the Android KeyStore; its private key signs only after a
     * fingerprint succeeds.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKeyPair() {
        Log.info("createKeyPair");
        try {
            // secp256r1 with a SHA-256 digest matches the SHA256withECDSA Signature made in the
            // constructor.
            mKeyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                            .setUserAuthenticationRequired(true)
                            .build());
            // The returned pair is not kept; generating again under the same alias replaces the
            // earlier key.
            mKeyPairGenerator.generateKeyPair();
            return true;
        } catch (Exception e) {
            Log.error(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The signature initialised with the private key, or null when the key is missing or was
     * invalidated (a fingerprint added or removed).
     */
    public Signature getSignature() {
        try {
            // The Android KeyStore must be loaded, with null, before its entries can be read.
            mKeyStore.load(null);
            // No password is passed because the Android KeyStore guards the key itself.
            PrivateKey key = (PrivateKey) mKeyStore.getKey(KEY_NAME, null);
            // Each call re-initialises the one shared Signature, so a Signature handed out earlier
            // is reset as well.
            mSignature.initSign(key);
            return mSignature;
        } catch (Exception e) {
            Log.error(e.getLocalizedMessage());
            return null;
        }
    }
}
