/*
 * Supplies a FingerprintManager by asking contextProvider for a Context and passing it to the
 * module's providesFingerprintManager, once for each get call. The Context dependency arrives as a
 * Provider rather than a value, so it is resolved only when get runs.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesFingerprintManagerFactory implements Provider {
    private final Provider<Context> contextProvider;
    private final FingerprintModule module;

    public FingerprintModule_ProvidesFingerprintManagerFactory(FingerprintModule fingerprintModule, Provider<Context> provider) {
        this.module = fingerprintModule;
        this.contextProvider = provider;
    }

    public static FingerprintModule_ProvidesFingerprintManagerFactory create(FingerprintModule fingerprintModule, Provider<Context> provider) {
        return new FingerprintModule_ProvidesFingerprintManagerFactory(fingerprintModule, provider);
    }

    /**
     * Throws NullPointerException with the fixed message if the module returns null for the given
     * context.
     */
    public static FingerprintManager providesFingerprintManager(FingerprintModule fingerprintModule, Context context) {
        return Preconditions.checkNotNull(fingerprintModule.providesFingerprintManager(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public FingerprintManager get() {
        return providesFingerprintManager(this.module, this.contextProvider.get());
    }
}
