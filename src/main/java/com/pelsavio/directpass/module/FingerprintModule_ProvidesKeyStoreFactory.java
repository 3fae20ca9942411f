/*
 * Presents FingerprintModule.providesKeyStore as a Provider; get calls the module each time, and
 * the component's DoubleCheck wrapper is what makes one KeyStore shared per component.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.security.KeyStore;

public final class FingerprintModule_ProvidesKeyStoreFactory implements Provider {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesKeyStoreFactory(FingerprintModule fingerprintModule) {
        this.module = fingerprintModule;
    }

    public static FingerprintModule_ProvidesKeyStoreFactory create(FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesKeyStoreFactory(fingerprintModule);
    }

    /**
     * A null KeyStore from the module triggers NullPointerException with the fixed message rather
     * than being handed on.
     */
    public static KeyStore providesKeyStore(FingerprintModule fingerprintModule) {
        return Preconditions.checkNotNull(fingerprintModule.providesKeyStore(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public KeyStore get() {
        return providesKeyStore(this.module);
    }
}
