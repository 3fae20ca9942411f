/*
 * Builds a FingerprintCipherHelper from the module and an Activity; get first asks
 * activityProvider for the Activity and then hands it to the module, so every call to get performs
 * a fresh Activity lookup and a fresh module call.
 */
package com.pelsavio.directpass.module;

import dagger.internal.Preconditions;

import android.app.Activity;

import com.pelsavio.directpass.helper.FingerprintCipherHelper;

import javax.inject.Provider;

public final class FingerprintModule_ProvidesFingerprintCipherHelperFactory implements Provider {
    private final Provider<Activity> activityProvider;
    private final FingerprintModule module;

    public FingerprintModule_ProvidesFingerprintCipherHelperFactory(FingerprintModule fingerprintModule, Provider<Activity> provider) {
        this.module = fingerprintModule;
        this.activityProvider = provider;
    }

    public static FingerprintModule_ProvidesFingerprintCipherHelperFactory create(FingerprintModule fingerprintModule, Provider<Activity> provider) {
        return new FingerprintModule_ProvidesFingerprintCipherHelperFactory(fingerprintModule, provider);
    }

    /**
     * The static form lets a caller supply the Activity directly; a null helper from the module
     * becomes a NullPointerException, while a null activity is passed on without a check here.
     */
    public static FingerprintCipherHelper providesFingerprintCipherHelper(FingerprintModule fingerprintModule, Activity activity) {
        return Preconditions.checkNotNull(fingerprintModule.providesFingerprintCipherHelper(activity), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override // javax.inject.Provider
    public FingerprintCipherHelper get() {
        return providesFingerprintCipherHelper(this.module, this.activityProvider.get());
    }
}
