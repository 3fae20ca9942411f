/*
 * Makes FingerprintModule.providesSignature available as a Provider that depends only on the
 * module; every get repeats the module call, so reuse of one Signature comes from the component's
 * DoubleCheck wrapper.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import java.security.Signature;

public final class FingerprintModule_ProvidesSignatureFactory implements Provider {
    private final FingerprintModule module;

    public FingerprintModule_ProvidesSignatureFactory(FingerprintModule fingerprintModule) {
        this.module = fingerprintModule;
    }

    public static FingerprintModule_ProvidesSignatureFactory create(FingerprintModule fingerprintModule) {
        return new FingerprintModule_ProvidesSignatureFactory(fingerprintModule);
    }

    /**
     * Returns the module's Signature after checking it, throwing NullPointerException with the
     * fixed message if it is null.
     */
    public static Signature providesSignature(FingerprintModule fingerprintModule) {
        return Preconditions.checkNotNull(fingerprintModule.providesSignature(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public Signature get() {
        return providesSignature(this.module);
    }
}
