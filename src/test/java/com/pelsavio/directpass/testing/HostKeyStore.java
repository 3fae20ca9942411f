/*
 * Registers a JCA provider named AndroidKeyStore whose generators make AES, HmacSHA256, RSA and EC
 * keys and whose KeyStore serves them back. The generators must be initialised with a
 * KeyGenParameterSpec: they read its alias and key size by reflection, generate the key with the
 * JVM's own means and file it in the static KEYS map under that alias. Store reads and writes the
 * same map, so within the JVM a generated key is found by alias through
 * KeyStore.getInstance("AndroidKeyStore") until it is deleted.
 */
package com.pelsavio.directpass.testing;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's "AndroidKeyStore" provider, which the host (a phone) gives the app and a JVM has not:
 * keys made under an alias from a KeyGenParameterSpec and kept by alias in this process's memory.
 * Installed for the tests and the start command through java.security.properties (see the pom).
 */
public final class HostKeyStore extends Provider {

    /** SecretKey or KeyPair by alias. */
    static final Map<String, Object> KEYS = new ConcurrentHashMap<>();

    /**
     * Each entry maps a service type and algorithm to the class the JCA instantiates for it; any
     * algorithm not listed here is not offered.
     */
    public HostKeyStore() {
        super("AndroidKeyStore", "1.0", "the device keystore of the test host");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Aes.class.getName());
        put("KeyGenerator.HmacSHA256", Hmac.class.getName());
        put("KeyPairGenerator.RSA", Rsa.class.getName());
        put("KeyPairGenerator.EC", Ec.class.getName());
    }

    /** The alias and key size of an android.security.keystore.KeyGenParameterSpec (read by reflection: it is the sandbox's class). */
    static Object spec(AlgorithmParameterSpec spec, String getter) {
        try {
            return spec.getClass().getMethod(getter).invoke(spec);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a KeyGenParameterSpec: " + spec, e);
        }
    }

    static int keySize(AlgorithmParameterSpec spec, int fallback) {
        // Unboxes getKeySize(); a size of zero or below falls back to the default, so an RSA spec
        // without a size gives 2048.
        int size = (Integer) spec(spec, "getKeySize");
        return size > 0 ? size : fallback;
    }

    public static class Aes extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        /**
         * Inits with only a size or a random source are refused, because without a spec there is
         * no alias to file the key under.
         */
        @Override protected void engineInit(SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(int size, SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom r) {
            alias = (String) spec(params, "getKeystoreAlias");
            bits = keySize(params, 256);
            // A null random source keeps the generator's own SecureRandom.
            if (r != null) random = r;
        }
        protected String algorithm() { return "AES"; }
        @Override protected SecretKey engineGenerateKey() {
            // The key length in bytes is bits divided by 8: 256 bits gives 32 bytes, 128 gives 16.
            byte[] key = new byte[bits / 8];
            random.nextBytes(key);
            SecretKey secret = new SecretKeySpec(key, algorithm());
            // The key is filed under the alias, replacing any key an earlier call left there.
            KEYS.put(alias, secret);
            return secret;
        }
    }

    /**
     * Reuses the AES flow and its 256-bit default; only the algorithm name on the key differs.
     */
    public static class Hmac extends Aes {
        @Override protected String algorithm() { return "HmacSHA256"; }
    }

    abstract static class Pair extends KeyPairGeneratorSpi {
        private String alias;
        private int bits;
        private SecureRandom random = new SecureRandom();

        abstract String algorithm();
        abstract int defaultBits();
        /**
         * Refused for the same reason as the AES size-only init: there is no alias.
         */
        @Override public void initialize(int keysize, SecureRandom r) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom r) {
            alias = (String) spec(params, "getKeystoreAlias");
            bits = keySize(params, defaultBits());
            if (r != null) random = r;
        }
        @Override public KeyPair generateKeyPair() {
            try {
                // the host's first provider of the algorithm (this one comes after the platform's)
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm());
                if (algorithm().equals("EC")) {
                    // The bit count names the curve, so 256 gives secp256r1 and 384 gives
                    // secp384r1; a size with no such curve fails and is wrapped below.
                    generator.initialize(new ECGenParameterSpec("secp" + bits + "r1"), random);
                } else {
                    // RSA takes the size directly, 2048 unless the spec gives one.
                    generator.initialize(bits, random);
                }
                KeyPair pair = generator.generateKeyPair();
                // The whole pair is kept, so Store can hand out the private key and a certificate
                // carrying the public one.
                KEYS.put(alias, pair);
                return pair;
            } catch (Exception e) {
                // Any failure of the host generator, an unknown curve included, surfaces as an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Rsa extends Pair {
        @Override String algorithm() { return "RSA"; }
        @Override int defaultBits() { return 2048; }
    }

    public static class Ec extends Pair {
        @Override String algorithm() { return "EC"; }
        @Override int defaultBits() { return 256; }
    }

    /** The certificate the keystore keeps for a key pair: it carries the public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;
        KeyCertificate(PublicKey key) { super("X.509"); this.key = key; }
        /**
         * Returns the public key's encoding, not an X.509 structure.
         */
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "certificate of " + key; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object key = KEYS.get(alias);
            // A pair yields its private key and a secret key is returned as it is; the password is
            // ignored, and an unknown alias gives null.
            return key instanceof KeyPair ? ((KeyPair) key).getPrivate() : (Key) key;
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            // The chain holds one certificate for a pair, and is null for a secret key or an
            // unknown alias.
            return certificate == null ? null : new Certificate[] {certificate};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object key = KEYS.get(alias);
            return key instanceof KeyPair ? new KeyCertificate(((KeyPair) key).getPublic()) : null;
        }
        /** Entries without a password, as the device's keystore gives them (a JVM keystore asks for one). */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Object key = KEYS.get(alias);
            if (key instanceof KeyPair) {
                return new KeyStore.PrivateKeyEntry(((KeyPair) key).getPrivate(), engineGetCertificateChain(alias));
            }
            // Any other stored entry is taken to be a SecretKey.
            return key == null ? null : new KeyStore.SecretKeyEntry((SecretKey) key);
        }
        /**
         * No creation time is kept: a known alias gets the time of the call.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Given a chain, the private key is stored as a pair with the first certificate's
            // public key; without one, the key is stored alone.
            KEYS.put(alias, chain != null && chain.length > 0 ? new KeyPair(chain[0].getPublicKey(), (java.security.PrivateKey) key) : key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        /**
         * Removes the entry from KEYS, so the key is gone for every Store instance at once.
         */
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Nothing is written or read: store and load accept any stream, and the keys live only in
         * KEYS.
         */
        @Override public void engineStore(java.io.OutputStream stream, char[] password) { }
        @Override public void engineLoad(java.io.InputStream stream, char[] password) { }
    }
}
