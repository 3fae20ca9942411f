/*
 * Checks VaultUtils.validateNoteContent, which returns the rewritten JSON when a date field held
 * as text must become a number, and an empty string when there is nothing to rewrite.
 */
package com.pelsavio.directpass.fragment.vault;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultUtilsTest {

    @Test
    public void openingAnItemForEditTurnsDateTextIntoNumbersAndLeavesEverythingElse() throws Exception {
        // Only issue_date is rewritten: the non-zero numeric string becomes a Long, while birthday
        // "0" stays the string "0" and the name is untouched.
        JSONObject passport = new JSONObject(VaultUtils.validateNoteContent(
                "{\"holder_name\":\"ADA\",\"issue_date\":\"1607558400000\",\"birthday\":\"0\"}"));
        assertEquals(Long.valueOf(1607558400000L), passport.get("issue_date"));
        assertEquals("0", passport.get("birthday"));
        assertEquals("ADA", passport.get("holder_name"));

        // nothing to rewrite: a card's expiry is text, a zero date means none, a free-form note is no JSON
        assertEquals("", VaultUtils.validateNoteContent("{\"card_type\":\"VISA\",\"expiration_date\":\"07/31\"}"));
        // A date that is already the number 0 also needs no rewrite, so the result is empty rather
        // than the same JSON.
        assertEquals("", VaultUtils.validateNoteContent("{\"issue_date\":0}"));
        // Input that is not JSON, including the empty string, yields an empty result instead of an
        // exception.
        assertEquals("", VaultUtils.validateNoteContent("Wifi at home\npassword: tulip-42"));
        assertEquals("", VaultUtils.validateNoteContent(""));
    }
}
