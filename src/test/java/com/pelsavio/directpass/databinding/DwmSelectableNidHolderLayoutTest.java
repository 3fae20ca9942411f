package com.pelsavio.directpass.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.adaptor.SelectableMonitorItemsAdaptor.ItemState;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DwmSelectableNidHolderLayoutTest {

    @Test
    public void plainLayoutCarriesTheTagsItsBindingMapsAndFollowsTheItem() {
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.dwm_selectable_nid_holder, null, false);
        assertEquals("layout/dwm_selectable_nid_holder_0", root.getTag());

        DwmSelectableNidHolderBindingImpl binding = new DwmSelectableNidHolderBindingImpl(null, root);
        assertNotNull(binding.itemCheckbox);
        assertNull(root.getTag());

        MonitorItem item = new MonitorItem(1, "123456789", "");
        binding.setNidNativeName("native name");
        binding.setNidDisplayName("display name");
        binding.setItemState(new ItemState(item, ItemState.CheckState.uncheck));
        binding.executePendingBindings();
        assertEquals("native name", binding.textNidNativeName.getText().toString());
        assertEquals("display name", binding.textNidDisplayName.getText().toString());
        assertEquals("123456789", binding.textNidValue.getText().toString());

        item.setValue("987654321");
        binding.executePendingBindings();
        assertEquals("987654321", binding.textNidValue.getText().toString());
    }
}
