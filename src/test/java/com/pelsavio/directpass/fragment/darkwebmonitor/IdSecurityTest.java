package com.pelsavio.directpass.fragment.darkwebmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.databinding.FragmentIdSecurityAddNewMonitorItemBinding;
import com.pelsavio.directpass.databinding.FragmentIdSecurityEditMonitorItemBinding;
import com.pelsavio.directpass.databinding.FragmentIdSecurityMainBinding;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.testing.SignedInApp;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IdSecurityTest {

    private static final String CARD = "4111111111111111";

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    /** ID security as the console opens it (MoreToolsActivity, fragment_id 0), past its introduction. */
    private static MoreToolsActivity idSecurity(SignedInApp app) {
        MoreToolsActivity tools = app.start(new Intent(app.screen(), MoreToolsActivity.class)
                .putExtra("fragment_id", 0).putExtra("dwm_type_id", -1));
        SignedInApp.idle();
        View skip = tools.findViewById(R.id.vault_fte_skip);
        if (skip != null) {
            skip.performClick();
        }
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityMainFragment, SignedInApp.TIMEOUT);
        SignedInApp.idle();
        return tools;
    }

    private static Fragment page(MoreToolsActivity tools) {
        tools.getSupportFragmentManager().executePendingTransactions();
        return tools.getSupportFragmentManager().findFragmentById(R.id.more_tools_main_view);
    }

    private static <T extends androidx.databinding.ViewDataBinding> T binding(MoreToolsActivity tools) {
        return DataBindingUtil.getBinding(page(tools).getView());
    }

    private static JsonArray onServer(SignedInApp app, String category) {
        return app.account().monitors().has(category) ? app.account().monitors().getAsJsonArray(category) : new JsonArray();
    }

    /** Lays a list out as a screen would, so that its rows exist. */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The texts a list shows. */
    private static String shown(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        texts(layout(list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void aCreditCardMonitorIsAddedAndDeletedOnTheServer() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        MoreToolsActivity tools = idSecurity(app);

        FragmentIdSecurityMainBinding main = binding(tools);
        layout(main.rvMonitorTypes).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type_image).performClick();
        SignedInApp.idle();
        main.btnAddItem.performClick();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityAddNewMonitorItemFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityAddNewMonitorItemBinding add = binding(tools);
        SignedInApp.idle();
        add.itemValue.setText(CARD);
        add.btnAddDataToMonitor.performClick();
        SignedInApp.idleUntil(() -> onServer(app, "credit_card").size() == 1, SignedInApp.TIMEOUT);
        JsonObject added = onServer(app, "credit_card").get(0).getAsJsonObject();
        assertEquals(DWMHelper.getInstance().getSha256HashWithLowercase(CARD), added.get("value").getAsString());
        assertEquals("************1111", added.get("mask_data").getAsString());
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityMainFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityMainBinding list = binding(tools);
        SignedInApp.idleUntil(() -> shown(list.rvMonitorItems).contains(CARD), SignedInApp.TIMEOUT);

        list.editMonitoredItem.performClick();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityEditMonitorItemFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityEditMonitorItemBinding edit = binding(tools);
        SignedInApp.idle();
        layout(edit.rvMonitorItems).findViewHolderForAdapterPosition(0).itemView.performClick();
        edit.btnRemoveData.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        SignedInApp.idleUntil(() -> onServer(app, "credit_card").size() == 0, SignedInApp.TIMEOUT);
    }

    @Test
    public void anEmailMonitorIsVerifiedWithThePinTheServerSentAndAWrongPinIsRefused() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        String email = "Watched." + SignedInApp.newEmail();
        MoreToolsActivity tools = idSecurity(app);
        FragmentIdSecurityMainBinding main = binding(tools);
        main.btnAddItem.performClick();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityAddNewMonitorItemFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityAddNewMonitorItemBinding add = binding(tools);
        SignedInApp.idle();
        add.itemValue.setText(email);
        add.btnAddDataToMonitor.performClick();

        VerifyMonitorItemActivity verify = app.follow(VerifyMonitorItemActivity.class);
        verify.findViewById(R.id.btn_send_code).performClick();
        SignedInApp.idleUntil(() -> verify.findViewById(R.id.btn_verify) != null, SignedInApp.TIMEOUT);
        String pin = app.server().lastPin(email.toLowerCase());
        TextView error = verify.findViewById(R.id.txt_error_msg);
        ((TextView) verify.findViewById(R.id.edittext_pin_code)).setText(pin.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_verify).performClick();
        SignedInApp.idleUntil(error::isShown, SignedInApp.TIMEOUT);
        assertEquals(verify.getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg), error.getText().toString());
        assertEquals(0, onServer(app, "email").size());

        ((TextView) verify.findViewById(R.id.edittext_pin_code)).setText(pin);
        verify.findViewById(R.id.btn_verify).performClick();
        SignedInApp.idleUntil(() -> verify.isFinishing() && onServer(app, "email").size() == 1, SignedInApp.TIMEOUT);
        assertEquals(DWMHelper.getInstance().getSha256HashWithLowercase(email),
                onServer(app, "email").get(0).getAsJsonObject().get("value").getAsString());
        app.back();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityMainFragment
                && shown(((FragmentIdSecurityMainBinding) binding(tools)).rvMonitorItems).contains(email.toLowerCase()), SignedInApp.TIMEOUT);
        View row = ((FragmentIdSecurityMainBinding) binding(tools)).rvMonitorItems.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.text_item_unverified).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_verify_email).getVisibility());
    }
}
