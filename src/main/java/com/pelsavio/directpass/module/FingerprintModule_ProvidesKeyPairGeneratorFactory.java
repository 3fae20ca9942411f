/*
 * Turns FingerprintModule.providesKeyPairGenerator into a Provider with no dependencies beyond the
 * module; each get reaches the module again, so sharing one generator depends on the caching
 * wrapper the component applies.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.security.KeyPairGenerator;

public final class FingerprintModule_ProvidesKeyPairGeneratorFactory implements Provider {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesKeyPairGeneratorFactory(FingerprintModule fingerprintModule) {
        this.module = fingerprintModule;
    }

    public static FingerprintModule_ProvidesKeyPairGeneratorFactory create(FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesKeyPairGeneratorFactory(fingerprintModule);
    }

    /**
     * Fails with NullPointerException carrying the fixed message when the module yields null.
     */
    public static KeyPairGenerator providesKeyPairGenerator(FingerprintModule fingerprintModule) {
        return Preconditions.checkNotNull(fingerprintModule.providesKeyPairGenerator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public KeyPairGenerator get() {
        return providesKeyPairGenerator(this.module);
    }
}
