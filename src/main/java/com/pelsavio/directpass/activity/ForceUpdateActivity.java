/*
 * Shows a blocking screen asking the user to update the app; its layout is bound through data
 * binding to a ButtonHandler, and a screen view is logged on creation.
 */
package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.databinding.ForceUpdateActivityBinding;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.utils.CommonUtils;

public class ForceUpdateActivity extends AppCompatActivity {

    private ForceUpdateActivityBinding binding;
    private ButtonHandler buttonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.force_update_activity);

        // The handler is passed to the binding so the layout can reach cilckUpdate.
        buttonHandler = new ButtonHandler(this);
        binding.setButtonHandler(buttonHandler);

        this.getSupportActionBar().hide();

        // log screen view
        FcmAnalytics.logScreenView(this,"ForceUpdateBlockingPage");
    }

    static public class ButtonHandler {
        Activity activity;

        ButtonHandler(Activity a) {
            this.activity = a;
        }

        /**
         * finish only schedules the close, so the store hand-off and the event log still run after
         * it with the same activity reference.
         */
        public void cilckUpdate(View v) {
            this.activity.finish();

            CommonUtils.gotoGooglePlay(this.activity);

            // log event
            FcmAnalytics.logEvent("click_update_btn",null);
        }
    }
}
