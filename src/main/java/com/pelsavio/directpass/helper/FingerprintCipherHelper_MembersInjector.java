/*
 * Fills the six package-private fields of FingerprintCipherHelper from Dagger Provider instances.
 * injectMembers takes one value from each provider in a fixed order and assigns it through the
 * static inject methods, which can also set a single field on their own. The injector's only state
 * is the six final providers. Whether two injections receive the same objects depends on how each
 * provider is bound.
 */
package com.pelsavio.directpass.helper;

import android.hardware.fingerprint.FingerprintManager;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FingerprintCipherHelper_MembersInjector
    implements MembersInjector<FingerprintCipherHelper> {
  /**
   * One provider per injected field. Each one is queried once for every injectMembers call.
   */
  private final Provider<FingerprintManager> mFingerprintManagerProvider;

  private final Provider<KeyStore> mKeyStoreProvider;

  private final Provider<KeyGenerator> mKeyGeneratorProvider;

  private final Provider<KeyPairGenerator> mKeyPairGeneratorProvider;

  private final Provider<Cipher> mCipherProvider;

  private final Provider<Signature> mSignatureProvider;

  public FingerprintCipherHelper_MembersInjector(
      Provider<FingerprintManager> mFingerprintManagerProvider,
      Provider<KeyStore> mKeyStoreProvider,
      Provider<KeyGenerator> mKeyGeneratorProvider,
      Provider<KeyPairGenerator> mKeyPairGeneratorProvider,
      Provider<Cipher> mCipherProvider,
      Provider<Signature> mSignatureProvider) {
    this.mFingerprintManagerProvider = mFingerprintManagerProvider;
    this.mKeyStoreProvider = mKeyStoreProvider;
    this.mKeyGeneratorProvider = mKeyGeneratorProvider;
    this.mKeyPairGeneratorProvider = mKeyPairGeneratorProvider;
    this.mCipherProvider = mCipherProvider;
    this.mSignatureProvider = mSignatureProvider;
  }

  /**
   * Static factory with the same effect as the constructor, so callers can get a MembersInjector
   * without naming this class.
   */
  public static MembersInjector<FingerprintCipherHelper> create(
      Provider<FingerprintManager> mFingerprintManagerProvider,
      Provider<KeyStore> mKeyStoreProvider,
      Provider<KeyGenerator> mKeyGeneratorProvider,
      Provider<KeyPairGenerator> mKeyPairGeneratorProvider,
      Provider<Cipher> mCipherProvider,
      Provider<Signature> mSignatureProvider) {
    return new FingerprintCipherHelper_MembersInjector(
        mFingerprintManagerProvider,
        mKeyStoreProvider,
        mKeyGeneratorProvider,
        mKeyPairGeneratorProvider,
        mCipherProvider,
        mSignatureProvider);
  }

  /**
   * Assigns fields in declaration order. If a provider's get throws, the fields that follow stay
   * unset and the exception reaches the caller; FingerprintCipherHelper's constructor catches it.
   */
  @Override
  public void injectMembers(FingerprintCipherHelper instance) {
    injectMFingerprintManager(instance, mFingerprintManagerProvider.get());
    injectMKeyStore(instance, mKeyStoreProvider.get());
    injectMKeyGenerator(instance, mKeyGeneratorProvider.get());
    injectMKeyPairGenerator(instance, mKeyPairGeneratorProvider.get());
    injectMCipher(instance, mCipherProvider.get());
    injectMSignature(instance, mSignatureProvider.get());
  }

  /**
   * These setters write fields directly, which works only because they are package-private and
   * this class shares the package.
   */
  public static void injectMFingerprintManager(
      FingerprintCipherHelper instance, FingerprintManager mFingerprintManager) {
    instance.mFingerprintManager = mFingerprintManager;
  }

  public static void injectMKeyStore(FingerprintCipherHelper instance, KeyStore mKeyStore) {
    instance.mKeyStore = mKeyStore;
  }

  public static void injectMKeyGenerator(
      FingerprintCipherHelper instance, KeyGenerator mKeyGenerator) {
    instance.mKeyGenerator = mKeyGenerator;
  }

  public static void injectMKeyPairGenerator(
      FingerprintCipherHelper instance, KeyPairGenerator mKeyPairGenerator) {
    instance.mKeyPairGenerator = mKeyPairGenerator;
  }

  public static void injectMCipher(FingerprintCipherHelper instance, Cipher mCipher) {
    instance.mCipher = mCipher;
  }

  public static void injectMSignature(FingerprintCipherHelper instance, Signature mSignature) {
    instance.mSignature = mSignature;
  }
}
