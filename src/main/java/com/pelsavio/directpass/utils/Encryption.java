package com.pelsavio.directpass.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.pelsavio.directpass.misc.MyLogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.LoggerFactory;

/**
 * Password-based keys (PBKDF2) and AES-GCM encryption of strings, plus the hashes the app keeps as
 * ids. Ciphertexts are Base64 (no line breaks); a wrong key or a changed ciphertext makes decrypt
 * return null.
 */
public class Encryption {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(Encryption.class), "[Encryption] ");

    private static final String KDF = "PBKDF2WithHmacSHA1";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_BITS = 256;
    private static final int KEY_ITERATIONS = 10000;
    /** Fewer rounds for the ids, which are computed for every passcard and app. */
    private static final int HASH_ITERATIONS = 1000;
    private static final int SALT_BYTES = 16;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    /** Salt of the one-argument getPBKDF2, so the same value always gives the same id. */
    private static final String HASH_SALT = "com.pelsavio.directpass";

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Fresh key parameters: [0] is "salt]iv" (both Base64), [1] the salt and [2] the IV alone.
     */
    public static String[] getKeyParameters() {
        String salt = Base64.encodeToString(randomBytes(SALT_BYTES), Base64.NO_WRAP);
        String iv = Base64.encodeToString(randomBytes(IV_BYTES), Base64.NO_WRAP);
        return new String[]{salt + "]" + iv, salt, iv};
    }

    /** The AES key that PBKDF2 derives from the password and salt; null if the platform lacks it. */
    public static SecretKey getPBKey(String password, byte[] salt) {
        try {
            return deriveKey(password, salt);
        } catch (GeneralSecurityException e) {
            Log.error("getPBKey: " + e);
            return null;
        }
    }

    /** Base64 of the AES-GCM ciphertext of plainText under key and iv; null on failure. */
    public static String encrypt(SecretKey key, byte[] iv, String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.error("encrypt: " + e);
            return null;
        }
    }

    /** The text that encrypt(key, iv, ...) gave as cipherText; null for a wrong key or IV. */
    public static String decrypt(SecretKey key, byte[] iv, byte[] cipherText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.error("decrypt: " + e);
            return null;
        }
    }

    /**
     * Encrypts with a key derived from password and a new salt; the result carries salt and IV:
     * Base64(salt + iv + ciphertext). Null on failure.
     */
    public static String encrypt(String password, String plainText) {
        try {
            byte[] salt = randomBytes(SALT_BYTES);
            byte[] iv = randomBytes(IV_BYTES);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[SALT_BYTES + IV_BYTES + cipherText.length];
            System.arraycopy(salt, 0, out, 0, SALT_BYTES);
            System.arraycopy(iv, 0, out, SALT_BYTES, IV_BYTES);
            System.arraycopy(cipherText, 0, out, SALT_BYTES + IV_BYTES, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.error("encrypt: " + e);
            return null;
        }
    }

    /** Reverses encrypt(password, plainText); null for a wrong password or a damaged text. */
    public static String decrypt(String password, String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= SALT_BYTES + IV_BYTES) {
                return null;
            }
            byte[] salt = new byte[SALT_BYTES];
            System.arraycopy(in, 0, salt, 0, SALT_BYTES);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(TAG_BITS, in, SALT_BYTES, IV_BYTES));
            byte[] plain = cipher.doFinal(in, SALT_BYTES + IV_BYTES, in.length - SALT_BYTES - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.error("decrypt: " + e);
            return null;
        }
    }

    /**
     * A key bound to this install on this device (package name and ANDROID_ID), as 64 hex digits.
     * It protects data only where the keystore is not available.
     */
    public static String obfuscateKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return getSHA256Hash(context.getPackageName() + "]" + (androidId == null ? "" : androidId));
    }

    /** Lower-case hex of the SHA-256 of the UTF-8 text. */
    public static String getSHA256Hash(String input) {
        return digest("SHA-256", input);
    }

    /** Lower-case hex of the SHA-1 of the UTF-8 text. */
    public static String sha1(String input) {
        return digest("SHA-1", input);
    }

    /** A fixed-salt PBKDF2 hash of value as hex: the same value always gives the same id. */
    public static String getPBKDF2(String value) throws NoSuchAlgorithmException, InvalidKeySpecException {
        return getPBKDF2(value, HASH_SALT);
    }

    /** PBKDF2 hash of value with the given salt, as hex. */
    public static String getPBKDF2(String value, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeySpec spec = new PBEKeySpec(String.valueOf(value).toCharArray(), String.valueOf(salt).getBytes(StandardCharsets.UTF_8), HASH_ITERATIONS, KEY_BITS);
        return convertToHex(SecretKeyFactory.getInstance(KDF).generateSecret(spec).getEncoded());
    }

    public static String convertToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** 16 random bytes as hex, e.g. a per-item key. */
    public static String getRandomValue() {
        return convertToHex(randomBytes(16));
    }

    private static SecretKey deriveKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance(KDF).generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    private static String digest(String algorithm, String input) {
        try {
            return convertToHex(MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            Log.error(algorithm + ": " + e);
            return null;
        }
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        sRandom.nextBytes(bytes);
        return bytes;
    }
}
