/*
 * Round-trips the native PIN functions of NativeMethodPool. CreatePin builds a table, and
 * storedTable turns it into the form the app stores. NewValidate, GetGoldenKeyWithMasterPin,
 * ChangePin and the Quick encrypt and decrypt calls are then checked against that table. Each test
 * creates its own table, so the tests share nothing but the PIN constant.
 */
package com.pelsavio.directpass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelsavio.directpass.model.UserDataResponse;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodPoolTest {

    /**
     * Mixed case, a space, a digit and punctuation; the wrong PIN used below differs only in its
     * last character.
     */
    private static final String PIN = "Correct horse 9!";

    /** CreatePin's table as the app keeps it: the server's MasterpasswordBean written by Gson. */
    private static String storedTable(String created) {
        Gson gson = new Gson();
        return gson.toJson(gson.fromJson(created, UserDataResponse.DataBean.MasterpasswordBean.class));
    }

    private static String create(String pin) {
        // The PIN is passed twice, as PIN and confirmation; the hint holds a quote and a non-ASCII
        // letter, which must come back unchanged.
        return NativeMethodPool.CreatePin(pin, pin, "my hint \"ü\"", "acc-1", "Welcome", "Body ✓");
    }

    @Test
    public void tableValidatesWithItsPinAndRefusesAnotherPinOrAChangedTable() throws Exception {
        JSONObject created = new JSONObject(create(PIN));
        assertEquals("acc-1", created.getString("Identifier"));
        assertEquals("my hint \"ü\"", created.getString("Hint"));
        String table = storedTable(created.toString());

        JSONObject ok = new JSONObject(NativeMethodPool.NewValidate(table, PIN, "session-1"));
        // Success shows as a non-empty data value; its content is not checked.
        assertFalse(ok.getString("data").trim().isEmpty());

        JSONObject wrong = new JSONObject(NativeMethodPool.NewValidate(table, "Correct horse 9?", "session-1"));
        assertTrue(wrong.isNull("data"));
        assertEquals("wrong_pin", wrong.getString("error"));

        // Changing the Identifier in the table makes it fail as bad_table even with the right PIN.
        created.put("Identifier", "acc-2");
        JSONObject changed = new JSONObject(NativeMethodPool.NewValidate(created.toString(), PIN, "s"));
        assertTrue(changed.isNull("data"));
        assertEquals("bad_table", changed.getString("error"));

        assertEquals("pin_mismatch", new JSONObject(NativeMethodPool.CreatePin(PIN, PIN + "x", "", "a", "t", "b"))
                .getString("error"));
    }

    @Test
    public void goldenKeyDecryptsWhatItEncryptedAndAWrongKeyDoesNot() throws Exception {
        JSONObject created = new JSONObject(create(PIN));
        String table = storedTable(created.toString());
        String gk = NativeMethodPool.GetGoldenKeyWithMasterPin(table, PIN, "init");
        byte[] plain = "passcard fields ✓".getBytes(StandardCharsets.UTF_8);

        String encrypted = NativeMethodPool.QuickEncryptByteArray2String(gk, plain);
        assertArrayEquals(plain, NativeMethodPool.QuickDecryptString2ByteArray(gk, encrypted));
        // NoteTitle in CreatePin's result was encrypted with the same golden key, so it decrypts
        // to the title passed in.
        assertEquals("Welcome", new String(
                NativeMethodPool.QuickDecryptString2ByteArray(gk, created.getString("NoteTitle")), StandardCharsets.UTF_8));

        // A second table made with the same PIN yields a different key, and decrypting with that
        // key gives null rather than wrong bytes.
        String otherGk = NativeMethodPool.GetGoldenKeyWithMasterPin(storedTable(create(PIN)), PIN, "init");
        assertNull(NativeMethodPool.QuickDecryptString2ByteArray(otherGk, encrypted));
        // A wrong PIN gives an empty string instead of a key.
        assertEquals("", NativeMethodPool.GetGoldenKeyWithMasterPin(table, "wrong", "init"));
    }

    @Test
    public void changedPinOpensTheSameDataKey() throws Exception {
        String table = storedTable(create(PIN));
        String changed = NativeMethodPool.ChangePin(table, PIN, "new pin 2", "new pin 2");

        assertTrue(new JSONObject(NativeMethodPool.NewValidate(changed, PIN, "s")).isNull("data"));
        // Changing the PIN keeps the golden key, so data encrypted before the change still
        // decrypts.
        assertEquals(NativeMethodPool.GetGoldenKeyWithMasterPin(table, PIN, "init"),
                NativeMethodPool.GetGoldenKeyWithMasterPin(changed, "new pin 2", "init"));
        assertEquals("wrong_pin", new JSONObject(NativeMethodPool.ChangePin(table, "bad", "n", "n")).getString("error"));
    }
}
