/*
 * Checks that MarsCacheDbHelper.deleteExpireData keeps only the rows whose time lies between the
 * given cutoff and the present.
 */
package com.pelsavio.directpass.mars;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarsCacheDbHelperTest {

    private static int count(MarsCacheDbHelper helper, String key) {
        // try-with-resources closes each cursor, so repeated counts do not leak database cursors.
        try (Cursor c = helper.query(key)) {
            return c.getCount();
        }
    }

    @Test
    public void expiredAndFutureVerdictsAreDroppedAndFreshOnesKept() {
        MarsCacheDbHelper helper = new MarsCacheDbHelper(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        helper.insert("old", 1, now - 20_000L);
        helper.insert("fresh", 2, now - 1_000L);
        helper.insert("future", 3, now + 3_600_000L);

        // Cutoff is now-10s: "old" (now-20s) is older than the cutoff and dropped, "fresh"
        // (now-1s) is kept, and "future" (now+1h) is dropped as well, being ahead of the clock.
        helper.deleteExpireData(now - 10_000L);

        assertEquals(0, count(helper, "old"));
        assertEquals(1, count(helper, "fresh"));
        assertEquals(0, count(helper, "future"));
    }
}
