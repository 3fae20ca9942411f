/*
 * Wires up the objects a FingerprintCipherHelper needs: the builder requires a FingerprintModule,
 * the constructor turns that module's factories into cached providers, and inject pushes one value
 * from each provider into the helper's fields. Each provider is wrapped in DoubleCheck, so the
 * module method behind it runs at most once per component, and every helper injected by the same
 * component receives the same Cipher, KeyStore, Signature and other objects.
 */
package com.pelsavio.directpass.module;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pelsavio.directpass.helper.FingerprintCipherHelper;
import com.pelsavio.directpass.helper.FingerprintCipherHelper_MembersInjector;

import javax.inject.Provider;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public final class DaggerFingerprintComponent implements FingerprintComponent {
    private Provider<Cipher> providesCipherProvider;
    private Provider<Context> providesContextProvider;
    private Provider<FingerprintManager> providesFingerprintManagerProvider;
    private Provider<KeyGenerator> providesKeyGeneratorProvider;
    private Provider<KeyPairGenerator> providesKeyPairGeneratorProvider;
    private Provider<KeyStore> providesKeyStoreProvider;
    private Provider<Signature> providesSignatureProvider;

    /**
     * Collects the one required module; build fails with IllegalStateException if
     * fingerprintModule was never called.
     */
    public static final class Builder {
        private FingerprintModule fingerprintModule;

        private Builder() {
        }

        public FingerprintComponent build() {
            Preconditions.checkBuilderRequirement(this.fingerprintModule, FingerprintModule.class);
            return new DaggerFingerprintComponent(this.fingerprintModule);
        }

        /**
         * Rejects null at once with NullPointerException instead of waiting for build; calling
         * this twice keeps the last module.
         */
        public Builder fingerprintModule(FingerprintModule fingerprintModule) {
            this.fingerprintModule = Preconditions.checkNotNull(fingerprintModule);
            return this;
        }
    }

    /**
     * The Context provider must be set up first because the FingerprintManager factory receives
     * this.providesContextProvider; if the order were swapped, that factory would hold a null
     * provider and fail on its first get. The other five providers depend only on the module.
     */
    private void initialize(FingerprintModule fingerprintModule) {
        this.providesContextProvider = DoubleCheck.provider(FingerprintModule_ProvidesContextFactory.create(fingerprintModule));
        this.providesFingerprintManagerProvider = DoubleCheck.provider(FingerprintModule_ProvidesFingerprintManagerFactory.create(fingerprintModule, this.providesContextProvider));
        this.providesKeyStoreProvider = DoubleCheck.provider(FingerprintModule_ProvidesKeyStoreFactory.create(fingerprintModule));
        this.providesKeyGeneratorProvider = DoubleCheck.provider(FingerprintModule_ProvidesKeyGeneratorFactory.create(fingerprintModule));
        this.providesKeyPairGeneratorProvider = DoubleCheck.provider(FingerprintModule_ProvidesKeyPairGeneratorFactory.create(fingerprintModule));
        this.providesCipherProvider = DoubleCheck.provider(FingerprintModule_ProvidesCipherFactory.create(fingerprintModule));
        this.providesSignatureProvider = DoubleCheck.provider(FingerprintModule_ProvidesSignatureFactory.create(fingerprintModule));
    }

    @CanIgnoreReturnValue
    private FingerprintCipherHelper injectFingerprintCipherHelper(FingerprintCipherHelper fingerprintCipherHelper) {
        FingerprintCipherHelper_MembersInjector.injectMFingerprintManager(fingerprintCipherHelper, this.providesFingerprintManagerProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMKeyStore(fingerprintCipherHelper, this.providesKeyStoreProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMKeyGenerator(fingerprintCipherHelper, this.providesKeyGeneratorProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMKeyPairGenerator(fingerprintCipherHelper, this.providesKeyPairGeneratorProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMCipher(fingerprintCipherHelper, this.providesCipherProvider.get());
        FingerprintCipherHelper_MembersInjector.injectMSignature(fingerprintCipherHelper, this.providesSignatureProvider.get());
        return fingerprintCipherHelper;
    }

    /**
     * Entry point for building a component; the Builder constructor is private, so this is the
     * only way to obtain one.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(FingerprintCipherHelper fingerprintCipherHelper) {
        injectFingerprintCipherHelper(fingerprintCipherHelper);
    }

    private DaggerFingerprintComponent(FingerprintModule fingerprintModule) {
        initialize(fingerprintModule);
    }
}
