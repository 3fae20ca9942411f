/*
 * Exposes FingerprintModule.providesContext as a Provider; each get goes back to the module, and
 * the component wraps this factory so that its single Context also feeds the FingerprintManager
 * factory.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import android.content.Context;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesContextFactory implements Provider {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesContextFactory(FingerprintModule fingerprintModule) {
        this.module = fingerprintModule;
    }

    public static FingerprintModule_ProvidesContextFactory create(FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesContextFactory(fingerprintModule);
    }

    /**
     * Throws NullPointerException with the given message when the module returns null.
     */
    public static Context providesContext(FingerprintModule fingerprintModule) {
        return Preconditions.checkNotNull(fingerprintModule.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public Context get() {
        return providesContext(this.module);
    }
}
