/*
 * Declares one operation: fill the fields of a given FingerprintCipherHelper.
 */
package com.pelsavio.directpass.module;

import com.pelsavio.directpass.helper.FingerprintCipherHelper;

public interface FingerprintComponent {
    void inject(FingerprintCipherHelper fingerprintCipherHelper);
}
