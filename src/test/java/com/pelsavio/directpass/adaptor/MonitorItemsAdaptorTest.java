/*
 * Checks that MonitorItemsAdaptor fills the account card from what BasicAccountMonitorBean has
 * saved, since the MonitorItem it is given carries only empty strings. The test saves one
 * unverified e-mail and one verified phone. It then hosts the adaptor in a real RecyclerView so a
 * holder is created and bound, and inspects the card's included rows through its data binding.
 */
package com.pelsavio.directpass.adaptor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.databinding.DwmMonitorItemHolderForAccountBinding;
import com.pelsavio.directpass.databinding.DwmMonitorItemHolderForAccountBindingImpl;
import com.pelsavio.directpass.model.dwm.BasicAccountMonitorBean;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorItemsAdaptorTest {

    /** The account card (type 9): its three included rows show the stored e-mail and phones, unverified ones with a verify button. */
    @Test
    public void accountCardShowsTheMonitoredEmailAndPhonesInItsIncludedRows() {
        // A plain AppCompatActivity is enough both to host the list and to serve as the Context
        // the bean is saved through.
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BasicAccountMonitorBean.save(activity, BasicAccountMonitorBean.fromGsonString("{\"email\":[{\"display_value\":\"me@mail.example\","
                + "\"is_validated\":false}],\"telephone\":[{\"display_value\":\"886912345678\",\"is_validated\":true}]}"));

        // Built for type 9 with a null last argument. The items are supplied only after the list
        // is attached.
        MonitorItemsAdaptor adaptor = new MonitorItemsAdaptor(activity, 9, null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adaptor);
        activity.setContentView(list);
        adaptor.setMonitorItemList(Collections.singletonList(new MonitorItem(9, "", "")));
        // Layout and binding run on the main looper, so it is drained before the holder at
        // position 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        DwmMonitorItemHolderForAccountBinding card = ((MonitorItemsAdaptor.ItemViewHolder) list.findViewHolderForAdapterPosition(0))
                .dwmMonitorItemHolderForAccountBinding;
        assertEquals(DwmMonitorItemHolderForAccountBindingImpl.class, card.getClass());

        assertEquals("me@mail.example", card.dwmAccountMonitorChildEmail.tvItemValue.getText().toString());
        // The unvalidated e-mail keeps its verify button, and since an e-mail exists the
        // add-e-mail row is hidden.
        assertEquals(View.VISIBLE, card.dwmAccountMonitorChildEmail.btnVerify.getVisibility());
        assertEquals(View.GONE, card.dwmAccountMonitorAddEmail.getVisibility());
        // The saved number is shown with a plus sign put in front of it.
        assertEquals("+886912345678", card.dwmAccountMonitorChildPhone1.tvItemValue.getText().toString());
        assertEquals(View.GONE, card.dwmAccountMonitorChildPhone1.btnVerify.getVisibility());
        // With a single saved phone the second phone card is hidden. The first card shows with no
        // verify button because that number is validated.
        assertEquals(View.GONE, card.dwmAccountMonitorChildPhone2.monitorItemCard.getVisibility());
        assertEquals(View.GONE, card.dwmAccountMonitorAddPhone.getVisibility());
        assertEquals(View.VISIBLE, card.dwmAccountMonitorChildPhone1.monitorItemCard.getVisibility());
    }
}
