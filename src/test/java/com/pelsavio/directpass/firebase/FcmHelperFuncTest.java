/*
 * Unit checks of FcmHelperFunc. It reads a value by parent and key from a JSON reply, adds
 * FLAG_IMMUTABLE to PendingIntent flags unless FLAG_MUTABLE is given, and stores or acts on a
 * tapped notification's id. All calls use the Robolectric application context.
 */
package com.pelsavio.directpass.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.directpass.helper.NotificationScheduleHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmHelperFuncTest {

    @Test
    public void jsonValuesAreFoundAtTheTopOrUnderTheirParent() {
        // domainDB holds JSON inside a string, so looking up data under it must parse that string;
        // its value comes back as JSON text.
        String reply = "{\"returncode\":\"0\",\"data\":{\"description\":\"merged\",\"count\":3},"
                + "\"domainDB\":\"{\\\"data\\\":{\\\"example.com\\\":12}}\"}";
        // An empty parent means the key is looked up at the top level.
        assertEquals("0", FcmHelperFunc.getValueFromJsonString(reply, "", "returncode"));
        assertEquals("merged", FcmHelperFunc.getValueFromJsonString(reply, "data", "description"));
        // Numbers come back in their text form: 3 gives "3".
        assertEquals("3", FcmHelperFunc.getValueFromJsonString(reply, "data", "count"));
        assertEquals("{\"example.com\":12}", FcmHelperFunc.getValueFromJsonString(reply, "domainDB", "data"));

        // Each case below yields null: a key present only under another parent, a missing parent,
        // a parent that is not an object, a reply that is not JSON, and a null reply.
        assertNull(FcmHelperFunc.getValueFromJsonString(reply, "", "description"));
        assertNull(FcmHelperFunc.getValueFromJsonString(reply, "settings", "description"));
        assertNull(FcmHelperFunc.getValueFromJsonString(reply, "returncode", "description"));
        assertNull(FcmHelperFunc.getValueFromJsonString("Internal Server Error", "", "returncode"));
        assertNull(FcmHelperFunc.getValueFromJsonString(null, "", "returncode"));
    }

    @Test
    public void pendingIntentsAreImmutableUnlessAskedMutable() {
        Context context = RuntimeEnvironment.getApplication();
        int flags = FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_IMMUTABLE is added to the caller's flags when FLAG_MUTABLE is absent, and the
        // resulting PendingIntent really is immutable.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, flags);
        assertTrue(PendingIntent.getBroadcast(context, 1, new Intent("test"), flags).isImmutable());

        int mutable = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
        // With FLAG_MUTABLE present, the flags pass through unchanged.
        assertEquals(mutable, FcmHelperFunc.getPortablePendingIntentFlags(mutable));
        assertFalse(PendingIntent.getBroadcast(context, 2, new Intent("test"), FcmHelperFunc.getPortablePendingIntentFlags(mutable)).isImmutable());
    }

    /** A tapped push's "id" as the splash screen hands it over. */
    @Test
    public void notificationActionsAreLeftForTheMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle main = new Bundle();
        // This id is stored for the main screen to act on later; after removeNotificationAction,
        // reads return an empty string.
        main.putString("id", "app_securenote");
        FcmHelperFunc.performNotificationAction(context, main);
        assertEquals("app_securenote", FcmHelperFunc.getNotificationAction(context));
        FcmHelperFunc.removeNotificationAction(context);
        assertEquals("", FcmHelperFunc.getNotificationAction(context));

        Bundle purchase = new Bundle();
        purchase.putString("id", "app_purchase");
        // app_purchase is not stored as an action; instead it sets the schedule helper's flag for
        // showing the purchase page.
        FcmHelperFunc.performNotificationAction(context, purchase);
        assertTrue(NotificationScheduleHelper.getNotificationNeedShowPurchasePage(context));
        assertEquals("", FcmHelperFunc.getNotificationAction(context));

        // A bundle without an id leaves no action behind.
        FcmHelperFunc.performNotificationAction(context, new Bundle());
        assertEquals("", FcmHelperFunc.getNotificationAction(context));
    }
}
