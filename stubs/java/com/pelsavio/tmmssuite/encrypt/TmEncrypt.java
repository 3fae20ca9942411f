// Stand-in for the app suite's SSO token cipher (TmEncrypt, not served by Maven Central): AES-GCM under a key derived from a suite secret.
package com.pelsavio.tmmssuite.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the SSO token that the suite's apps share through their {@code *.provider.sso}
 * providers. The text is Base64 (no wrap) of a random 12-byte IV followed by the AES-256-GCM
 * ciphertext and tag. Every app of the suite derives the same key, so each reads the others' tokens.
 */
public final class TmEncrypt {

    private static final String SUITE_SECRET = "tmmssuite/sso-token/v1";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private TmEncrypt() {
    }

    /** Encrypts the first {@code length} characters of {@code str} (callers pass its whole length). */
    public static String encryptStr(String str, int length) {
        try {
            byte[] plain = str.substring(0, Math.min(length, str.length())).getBytes(StandardCharsets.UTF_8);
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("SSO token encryption failed", e);
        }
    }

    /** The token {@link #encryptStr} sealed, or "" when the text is not one (bad Base64, wrong key, altered). */
    public static String decryptStr(String str) {
        try {
            byte[] in = Base64.decode(str, Base64.NO_WRAP);
            if (in.length < IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SUITE_SECRET.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
