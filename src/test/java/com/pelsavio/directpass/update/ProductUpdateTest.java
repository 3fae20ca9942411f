package com.pelsavio.directpass.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.server.StandInServer;

/** The product update: the check against the update server, the download, the install screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductUpdateTest {
    private Application app;
    private NotificationManager notifications;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startStandIns();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a device with room for the package
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Registers the same figures for the data directory as for external storage: 100,000
        // blocks in total, with 50,000 free and 50,000 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
    }

    @Test
    public void aNewerProductIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[20_000];
        Arrays.fill(apk, (byte) 7);
        // Published as 5.80.1400, while the second test publishes 5.80.1306 and expects no offer,
        // so the two tests differ in the version string they publish.
        StandInServer.shared().publishProduct(1, "5.80.1400", apk);

        // IDSafeMainConsoleWebView binds the service and asks for the check
        UpdateProductService.UpdateProductBinder binder = (UpdateProductService.UpdateProductBinder)
                Robolectric.buildService(UpdateProductService.class).create().get().onBind(new Intent());
        binder.doProductUpdate(app);
        // The offer is looked up under the notification id equal to the product_update_title
        // string resource.
        Notification offer = shadowOf(notifications).getNotification(R.string.product_update_title);
        assertNotNull(offer);

        // Firing the offer's pending intent only records a service start under Robolectric, so the
        // test fetches that intent and starts the service with it by hand, using flags 0 and start
        // id 1.
        offer.contentIntent.send();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateProductService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UpdateProductService.class, start).create().startCommand(0, 1);

        Notification install = null;
        // Polls for up to 200 rounds of 50 ms, about ten seconds, idling the main looper each
        // round so work posted to it runs; a result notification counts only once its content
        // intent opens an activity.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Notification result = shadowOf(notifications).getNotification(UpdateProductNotification.NOTIFICATION_ID_RESULT);
            if (result != null && result.contentIntent != null && shadowOf(result.contentIntent).isActivityIntent()) {
                install = result;
            }
        }
        assertNotNull("no install notification", install);
        Intent installer = shadowOf(install.contentIntent).getSavedIntent();
        assertEquals(InstallProductActivity.class.getName(), installer.getComponent().getClassName());
        File downloaded = new File(installer.getStringExtra(InstallProductActivity.APK_PATH));
        // The downloaded file must hold all 20,000 published bytes.
        assertEquals(apk.length, downloaded.length());

        Robolectric.buildActivity(InstallProductActivity.class, installer).create();
        // Creating the activity is enough: it starts a view intent for the APK type whose data
        // names the downloaded file.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallProductActivity.mimeType_apk, view.getType());
        assertTrue(view.getDataString().endsWith(downloaded.getName()));
    }

    @Test
    public void noOfferWhenTheInstalledVersionIsTheLatest() throws Exception {
        StandInServer.shared().publishProduct(1, "5.80.1306", new byte[10]);

        // Here the check goes through the static entry point rather than the binder.
        UpdateProductService.checkProductUpdate(app);

        assertNull(shadowOf(notifications).getNotification(R.string.product_update_title));
    }
}
