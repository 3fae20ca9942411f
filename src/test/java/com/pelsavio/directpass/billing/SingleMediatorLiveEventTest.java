/*
 * Checks that SingleMediatorLiveEvent delivers each posted value to exactly one of its observers,
 * once. The value must not be replayed when the owner goes from RESUMED to CREATED and back, or
 * when a new observer joins. postValue only queues the value on the main looper, so the test idles
 * that looper before each count.
 */
package com.pelsavio.directpass.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleMediatorLiveEventTest {

    /**
     * A LifecycleOwner whose state the test sets by hand, to mimic a page moving to the background
     * and back.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    /** As the store posts its new and consumed purchases (postValue from a billing thread). */
    @Test
    public void eachPostedValueReachesOneObserverOnceAndIsNotRedeliveredOnReturn() {
        SingleMediatorLiveEvent<List<String>> newPurchase = new SingleMediatorLiveEvent<>();
        Owner page = new Owner();
        // LiveData delivers only to owners that are at least STARTED, so the page starts RESUMED.
        page.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        List<List<String>> first = new ArrayList<>();
        List<List<String>> second = new ArrayList<>();
        newPurchase.observe(page, first::add);
        newPurchase.observe(page, second::add);

        newPurchase.postValue(Arrays.asList("iz_moai_dwm_ar1month_jp"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the sum is checked, because the test does not fix which observer receives the
        // value.
        assertEquals(1, first.size() + second.size());

        // the page goes to the background and comes back: nothing is delivered again
        page.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        page.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        List<List<String>> late = new ArrayList<>();
        // A plain LiveData would hand its current value to a newly added observer; here the total
        // must stay at one.
        newPurchase.observe(page, late::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, first.size() + second.size() + late.size());

        newPurchase.postValue(Arrays.asList("iz_moai_dwm_ar1year_jp"));
        shadowOf(Looper.getMainLooper()).idle();
        // A second post is still delivered, so consumption applies per value and does not disable
        // the event after the first one.
        assertEquals(2, first.size() + second.size() + late.size());
    }
}
