/*
 * A Dagger module built around one context. None of its provider methods is scoped, so each
 * injection gets a new instance. The lookups turn their checked exceptions into RuntimeException,
 * so a missing algorithm or provider fails at injection time rather than at the point of use. The
 * key store comes back unloaded, so users must call load before reading keys.
 */
package com.pelsavio.directpass.module;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyProperties;

import com.pelsavio.directpass.helper.FingerprintCipherHelper;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import dagger.Module;
import dagger.Provides;

/**
 * Provides FingerprintCipherHelper's crypto objects, all bound to the Android KeyStore: the AES key
 * generator and cipher of createKey, and the EC key pair generator and signature of createKeyPair.
 */
@Module
public class FingerprintModule {
    /**
     * Names the Android KeyStore provider; the key store, key generator and key pair generator all
     * ask for it, so their keys live in hardware-backed or system storage rather than in the app.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private final Context mContext;

    public FingerprintModule(Context context) {
        mContext = context;
    }

    @Provides
    public Context providesContext() {
        return mContext;
    }

    /**
     * Takes the context from providesContext; getSystemService(Class) needs API 23, and the result
     * may be null on a device without the service.
     */
    @Provides
    public FingerprintManager providesFingerprintManager(Context context) {
        return context.getSystemService(FingerprintManager.class);
    }

    /**
     * The returned KeyStore is not yet loaded; callers must call load(null) before reading or
     * deleting entries.
     */
    @Provides
    public KeyStore providesKeyStore() {
        try {
            return KeyStore.getInstance(ANDROID_KEY_STORE);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
    }

    @Provides
    public KeyGenerator providesKeyGenerator() {
        try {
            // Makes AES keys held inside the Android KeyStore; it must be initialised with a
            // KeyGenParameterSpec before generateKey.
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    @Provides
    public KeyPairGenerator providesKeyPairGenerator() {
        try {
            // The elliptic-curve counterpart for key pairs; like the AES generator, it needs a
            // KeyGenParameterSpec before generating.
            return KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEY_STORE);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyPairGenerator", e);
        }
    }

    @Provides
    public Cipher providesCipher() {
        try {
            // Builds the transformation "AES/CBC/PKCS7Padding"; the AES key must be generated with
            // CBC and PKCS7 allowed, or Cipher.init rejects it.
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    @Provides
    public Signature providesSignature() {
        try {
            // No provider is named, so the platform picks one that can sign with the KeyStore's EC
            // private key at initSign.
            return Signature.getInstance("SHA256withECDSA");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get an instance of Signature", e);
        }
    }

    /**
     * Unlike the other providers, this takes an Activity, which must come from elsewhere in the
     * component, since this module provides only a Context.
     */
    @Provides
    public FingerprintCipherHelper providesFingerprintCipherHelper(Activity activity) {
        return FingerprintCipherHelper.getInstance(activity);
    }
}
