package com.pelsavio.directpass.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.LoggerFactory;

/**
 * Checks that a purchase's data was signed by the store with the key of this app: an RSA
 * signature (SHA1withRSA) of the purchase JSON, checked against the app's base64 X.509 public key
 * in the string resource billing_public_key. Without a key, or with any data missing or
 * malformed, the purchase does not verify.
 */
public class Security {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(Security.class), "[IAB] ");

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String signedData, String signature) {
        String base64PublicKey = TrendApplication.getContext().getString(R.string.billing_public_key);
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            Log.error("Purchase verification failed: missing data or public key.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.error("Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            // A malformed key or signature (bad base64, wrong key spec) fails the check.
            Log.error("Purchase verification failed: " + e);
            return false;
        }
    }
}
