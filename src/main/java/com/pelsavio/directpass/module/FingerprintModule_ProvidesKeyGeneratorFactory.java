/*
 * Wraps FingerprintModule.providesKeyGenerator as a Provider that needs nothing but the module;
 * each get repeats the module call, leaving reuse to whatever wrapper holds this factory.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import javax.crypto.KeyGenerator;

public final class FingerprintModule_ProvidesKeyGeneratorFactory implements Provider {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesKeyGeneratorFactory(FingerprintModule fingerprintModule) {
        this.module = fingerprintModule;
    }

    public static FingerprintModule_ProvidesKeyGeneratorFactory create(FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesKeyGeneratorFactory(fingerprintModule);
    }

    /**
     * Checks the module's result for null and fails with NullPointerException and the fixed
     * message instead of returning it.
     */
    public static KeyGenerator providesKeyGenerator(FingerprintModule fingerprintModule) {
        return Preconditions.checkNotNull(fingerprintModule.providesKeyGenerator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public KeyGenerator get() {
        return providesKeyGenerator(this.module);
    }
}
