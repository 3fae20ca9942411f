/*
 * Checks Encryption's round trips and hashes under Robolectric, whose runner supplies the
 * android.util.Base64 that every test decodes and encodes with. Ciphertexts pass between the calls
 * as Base64 strings. The first test splits stored key parameters, derives a key and encrypts, then
 * decrypts with the kept salt and IV. The second uses the password-only encrypt and decrypt pair.
 * In both, a failed decryption must give null. The last test pins the id and hash helpers to fixed
 * output for fixed input.
 */
package com.pelsavio.directpass.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    /**
     * The ü and ✓ are multibyte characters, so each round trip also checks that non-ASCII text
     * comes back unchanged.
     */
    private static final String SESSION = "ci_session=4f2a9c ü ✓";

    /** The session stored as AccountStatusHelper does: key parameters "salt]iv" kept apart. */
    @Test
    public void keyParametersRoundTripAndRefuseAnotherPasswordOrIv() {
        String[] params = Encryption.getKeyParameters();
        // Splitting on "]" works because the Base64 alphabet (letters, digits, "+", "/", "=")
        // never contains "]", so the combined string always splits into exactly the salt and the
        // IV.
        String[] kept = params[0].split("]");
        assertEquals(params[1], kept[0]);
        assertEquals(params[2], kept[1]);

        SecretKey key = Encryption.getPBKey("CI_SESSION_KEY", Base64.decode(params[1], Base64.DEFAULT));
        String secret = Encryption.encrypt(key, Base64.decode(params[2], Base64.DEFAULT), SESSION);
        assertNotEquals(SESSION, secret);

        // A second key from the same password and stored salt must equal the first, or this
        // decryption would fail, so key derivation must be deterministic.
        SecretKey again = Encryption.getPBKey("CI_SESSION_KEY", Base64.decode(kept[0], Base64.DEFAULT));
        assertEquals(SESSION, Encryption.decrypt(again, Base64.decode(kept[1], Base64.DEFAULT), Base64.decode(secret, Base64.DEFAULT)));

        SecretKey wrong = Encryption.getPBKey("OTHER_KEY", Base64.decode(kept[0], Base64.DEFAULT));
        // A wrong password or a wrong IV gives null rather than an exception, so callers only need
        // to check for null.
        assertNull(Encryption.decrypt(wrong, Base64.decode(kept[1], Base64.DEFAULT), Base64.decode(secret, Base64.DEFAULT)));
        String otherIv = Encryption.getKeyParameters()[2];
        // The IV comes from a fresh getKeyParameters call, so it is a different IV from the one
        // used to encrypt.
        assertNull(Encryption.decrypt(again, Base64.decode(otherIv, Base64.DEFAULT), Base64.decode(secret, Base64.DEFAULT)));
    }

    @Test
    public void passwordEncryptionRoundTripsAndFailsForAWrongPasswordOrDamagedText() {
        String secret = Encryption.encrypt("com.pelsavio.directpass.phone", SESSION);
        // The same password and text encrypt to different strings, so each call must add something
        // new to its output.
        assertNotEquals(secret, Encryption.encrypt("com.pelsavio.directpass.phone", SESSION));
        assertEquals(SESSION, Encryption.decrypt("com.pelsavio.directpass.phone", secret));
        // The password differs only in the case of its last letter, which must be enough to make
        // decryption fail.
        assertNull(Encryption.decrypt("com.pelsavio.directpass.phonE", secret));

        byte[] damaged = Base64.decode(secret, Base64.NO_WRAP);
        // Flipping the lowest bit of the last byte damages the ciphertext by a single bit, and
        // decrypt must still give null.
        damaged[damaged.length - 1] ^= 1;
        assertNull(Encryption.decrypt("com.pelsavio.directpass.phone", Base64.encodeToString(damaged, Base64.NO_WRAP)));
    }

    /** Passcard and app ids must stay the same for the same input. */
    @Test
    public void idsAndHashesAreStable() throws Exception {
        assertEquals(Encryption.getPBKDF2("example.com", "alice"), Encryption.getPBKDF2("example.com", "alice"));
        assertNotEquals(Encryption.getPBKDF2("example.com", "alice"), Encryption.getPBKDF2("example.com", "bob"));
        // The id derived from a single input is always 64 characters long.
        assertEquals(64, Encryption.getPBKDF2("example.com").length());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Encryption.sha1("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Encryption.getSHA256Hash("abc"));
    }
}
