/*
 * Adapts FingerprintModule.providesCipher to the Provider interface; get calls the module again on
 * every call, so any caching comes from the wrapper the component places around this factory.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import javax.crypto.Cipher;

public final class FingerprintModule_ProvidesCipherFactory implements Provider {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesCipherFactory(FingerprintModule fingerprintModule) {
        this.module = fingerprintModule;
    }

    public static FingerprintModule_ProvidesCipherFactory create(FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesCipherFactory(fingerprintModule);
    }

    /**
     * A null from the module is turned into a NullPointerException with the fixed message instead
     * of being returned.
     */
    public static Cipher providesCipher(FingerprintModule fingerprintModule) {
        return Preconditions.checkNotNull(fingerprintModule.providesCipher(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public Cipher get() {
        return providesCipher(this.module);
    }
}
