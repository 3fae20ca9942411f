/*
 * Checks two vault helpers under Robolectric: that VaultUtils.validateNoteContent turns numeric
 * date strings in a JSON note into numbers and returns an empty string when there is nothing to
 * rewrite, and that Gson with VaultListResponseTypeAdapter reads a text data field as no items
 * while keeping the return code.
 */
package com.pelsavio.directpass.fragment.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultListResponseTypeAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultUtilsTest {

    @Test
    public void openingAnItemForEditTurnsDateTextIntoNumbersAndLeavesEverythingElse() throws Exception {
        JSONObject passport = new JSONObject(VaultUtils.validateNoteContent(
                "{\"holder_name\":\"ADA\",\"issue_date\":\"1607558400000\",\"birthday\":\"0\"}"));
        // The quoted issue date comes back as a Long rather than a String, while the "0" birthday
        // stays text because a zero date is left alone.
        assertEquals(Long.valueOf(1607558400000L), passport.get("issue_date"));
        assertEquals("0", passport.get("birthday"));
        assertEquals("ADA", passport.get("holder_name"));

        // nothing to rewrite: a card's expiry is text, a zero date means none, a free-form note is no JSON
        assertEquals("", VaultUtils.validateNoteContent("{\"card_type\":\"VISA\",\"expiration_date\":\"07/31\"}"));
        assertEquals("", VaultUtils.validateNoteContent("{\"issue_date\":0}"));
        assertEquals("", VaultUtils.validateNoteContent("Wifi at home\npassword: tulip-42"));
        assertEquals("", VaultUtils.validateNoteContent(""));
    }

    @Test
    public void aVaultListWhoseDataIsTextKeepsItsReturnCodeAndHasNoItems() {
        Gson gson = new GsonBuilder().registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter()).create();
        // Both key orders are parsed, so the adapter must read returncode whether it comes before
        // or after data.
        for (String reply : new String[]{"{\"data\":\"none\",\"returncode\":\"0\"}", "{\"returncode\":\"0\",\"data\":\"none\"}"}) {
            VaultListResponse list = gson.fromJson(reply, VaultListResponse.class);
            assertEquals(reply, "0", list.getReturncode());
            // The expected result is null, not an empty list.
            assertNull(reply, list.getData());
        }
    }
}
