/*
 * Checks user input: whether an EditText holds any text, and how strong a PIN is, by mapping the
 * zxcvbn score and the PIN length onto the values 25, 50, 75 and 100, with 0 for empty input or a
 * library failure.
 */
package com.pelsavio.directpass.misc;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nulabinc.zxcvbn.Zxcvbn;

/**
 * ParamChecker
 */
public class ParamChecker {

    /**
     * 
     * @param input
     */
    private static boolean checkInputStr(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        return true;
    }

    /**
     * 
     * @param input
     */
    public static boolean checkInputEditText(EditText input) {
        // A null view or null text counts as missing input, the same as empty text.
        if (input == null || input.getText() == null) {
            return false;
        }

        if (checkInputStr(input.getText().toString()) == false) {
            return false;
        }

        return true;
    }

    /**
     * Zxcvbn method use to check the pin strength.
     * @param pin1
     */
    public static int getPinStrength(final String pin1) {
        String pin = pin1;
        if (TextUtils.isEmpty(pin)) {
            return 0;
        }

        try {
            // Use check method to get the strong of the specified pin
            if (pin.length() >= 64) {
                // Only the first 64 characters are scored; anything longer is judged by that
                // prefix alone.
                pin = pin.substring(0,64);
            }
            Zxcvbn zxcvbn = new Zxcvbn();
            int strength = zxcvbn.measure(pin).getScore();
            
            // get progress bar strength and colar
            if (TextUtils.isEmpty(pin) == false && pin.length() >= 8) {
                if (strength <= 1) { // weak
                    return 50;
                } else if (strength <= 3) { // good
                    return 75;
                } else { // strong
                    return 100;
                }
            } else {
                return 25;
            }
        } catch ( Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("getPinStrength(): The given pin causes this exception in Zxcvbn library.");
            FirebaseCrashlytics.getInstance().recordException(e);
            return 0;
        }
    }
}
