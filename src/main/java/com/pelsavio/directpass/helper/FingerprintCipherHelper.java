/*
 * Wraps Android Keystore objects for fingerprint-gated crypto, with all of them injected through
 * the application's fingerprint component when the single instance is built. Two key kinds share
 * the alias KEY_NAME. createKey makes an AES/CBC/PKCS7 secret key that initCipher and getCipher
 * use, and createKeyPair makes an EC signing pair that initSignature and getSignature use.
 * Generating under an existing alias replaces the entry, so whichever create method ran last
 * decides which of the two get methods can succeed. Both keys require user authentication, so the
 * returned Cipher or Signature only works after a fingerprint match. Failures are logged and end
 * in false or null rather than an exception.
 */
package com.pelsavio.directpass.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.CommonUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import org.slf4j.LoggerFactory;

public class FingerprintCipherHelper {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FingerprintCipherHelper.class), "[FingerprintCipherHelper] ");

    /**
     * One alias is shared by the secret key and the key pair, so the two kinds cannot exist at the
     * same time.
     */
    private static final String KEY_NAME = "pwdfingerprintname";
    private static final String KEY_PASS = "pwdfingerprintpass";

    /**
     * These fields are package-private so the members injector in this package can assign them. If
     * injection fails, they stay null.
     */
    FingerprintManager mFingerprintManager;
    KeyStore mKeyStore;
    KeyGenerator mKeyGenerator;
    KeyPairGenerator mKeyPairGenerator;
    Cipher mCipher;
    Signature mSignature;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FingerprintCipherHelper sInstance;
    /**
     * Only the first activity's application is used for injection; later calls return the existing
     * instance whatever activity they pass.
     */
    public static FingerprintCipherHelper getInstance(Activity activity) {

        if(sInstance == null){
            synchronized (FingerprintCipherHelper.class){
                if(sInstance == null){
                    sInstance = new FingerprintCipherHelper(activity);
                }
            }
        }
        return sInstance;
    }

    private FingerprintCipherHelper(Activity activity){

        try{
            // The cast requires the application to be a TrendApplication. Any failure here is only
            // logged, which leaves every injected field null.
            TrendApplication app = (TrendApplication) activity.getApplication();
            app.getFingerprintComponent().inject(this);
        }catch(Exception e){
            Log.error("Fingerprint is null, exception message:"+e.getMessage());
        }

    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean initSignature() {
        Log.info("initSignature");
        try {
            // Loading with null initialises the keystore before any entry is read. Later calls on
            // an already loaded keystore are harmless.
            mKeyStore.load(null);
            // If the alias holds the AES key, the cast throws ClassCastException. If it is
            // missing, initSign gets null. Both end in a catch block and a false result.
            PrivateKey key = (PrivateKey) mKeyStore.getKey(KEY_NAME, null);
            mSignature.initSign(key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            e.printStackTrace();
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        }
        Log.debug("error");
        return false;
    }


    /**
     * Derive supported algorithm from message
     *  Example:
     *      Unsupported algorithm specification [secp256r1, secp384r1, secp521r1], supported algorithms:[implicitwithca, secp256r1, secp384r1, secp521r1]
     * @param message   Message from error message.
     * @return true if a key pair was generated with the last listed algorithm, otherwise false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean regainSupportedAlgorithm(String message){

        Log.info("regainSupportedAlgorithm() "+message);

        if(TextUtils.isEmpty(message)) {
            Log.error("No supported EC spec algorithm.");
            return false;
        }

        try{

            // Removes every bracket and whitespace character. For the example message this gives
            // "...specificationsecp256r1,secp384r1,secp521r1,supportedalgorithms:implicitwithca,secp256r1,secp384r1,secp521r1".
            message = message.replaceAll("[\\[\\]\\s]+","");

            String[] array = message.split(",");
            int count=0;
            for(String item : array)
                Log.info((++count)+": "+item);

            // split always returns at least one element, so this index is in range. For the
            // example, the last element is "secp521r1", the last supported curve. A message with
            // no comma yields the whole stripped text, which then fails as a curve name and
            // returns false.
            String algorithm = array[array.length-1];
            Log.info("Choose "+algorithm);

            // Uses the same spec as createKeyPair; only the curve differs.
            mKeyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setAlgorithmParameterSpec(new ECGenParameterSpec(algorithm))
                            .setUserAuthenticationRequired(true)
                            .build());
            mKeyPairGenerator.generateKeyPair();
            return true;
        }catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            Log.error("InvalidAlgorithmParameterException=>");
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        } catch(Exception e) {
            e.printStackTrace();
            Log.error("Exception=>");
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void createKey() {
        Log.info("createKey");
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            // This replaces any entry under KEY_NAME, including a signing pair, so getSignature
            // fails until createKeyPair runs again.
            mKeyGenerator.generateKey();
            // Returning here skips the "error" debug line, which therefore marks only failed
            // attempts.
            return;
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            e.printStackTrace();
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
        }
        Log.debug("error");
    }


    /**
     * Creates a asymmetric key pair and stores it in the Android Keystore.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKeyPair() {

        Log.info("createKeyPair");

        try {
            // secp256r1 is tried first. If the device rejects it, the exception text is parsed for
            // another curve.
            mKeyPairGenerator.initialize(
                    new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_SIGN)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                            .setUserAuthenticationRequired(true)
                            .build());
            mKeyPairGenerator.generateKeyPair();
            return true;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            Log.error("InvalidAlgorithmParameterException=>");
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
            // The fallback's result becomes this method's result, so true can mean that a
            // different curve was used.
            return regainSupportedAlgorithm(e.getMessage());
        } catch(Exception e) {
            e.printStackTrace();
            Log.error("Exception=>" );
            Log.error(e.getLocalizedMessage());
            CommonUtils.recordNonFatalException(e);
            Log.debug("error");
            return false;
        }
    }


    public Cipher getCipher() {
        // Returns null when initCipher fails, so callers must check for it before building a
        // CryptoObject.
        if(!initCipher())
            return null;
        return mCipher;
    }

    public Signature getSignature(){
        // initSignature runs on every call, so each returned Signature is freshly initialised for
        // a new signing operation.
        if(!initSignature())
            return null;
        return mSignature;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            mKeyStore.load(null);
            // The AES cipher takes the secret key that createKey makes. This throws
            // ClassCastException if the entry is createKeyPair's sign-only pair, and
            // NullPointerException if it is missing. Both are caught below.
            KeyStore.SecretKeyEntry key = (KeyStore.SecretKeyEntry) mKeyStore.getEntry(KEY_NAME, null);
            // No IV is supplied, so in encrypt mode the cipher picks its own. The caller must read
            // it with getIV to decrypt later.
            mCipher.init(Cipher.ENCRYPT_MODE, key.getSecretKey());
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            e.printStackTrace();
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (ClassCastException | NullPointerException e) {
            e.printStackTrace();
        }
        Log.debug("error");
        return false;
    }

}
