package com.pelsavio.directpass.activity;

import android.os.Bundle;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.fragment.passcard.PasscardChooserFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds a passcard from the console: hosts PasscardChooserFragment, which opens AddPasswordTypeFragment
 * for the picked template on top of itself. Back leaves the form for the chooser, then closes; a
 * saved passcard (PassCardEvent 3004) closes the screen, and the console shows the new passcard.
 */
public class PasscardChooserActivity extends SecurityInspectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        getSupportActionBar().hide();
        EventBus.getDefault().register(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PasscardChooserFragment.Builder().setEnterAnimation(false).build())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPassCardEvent(PassCardEvent event) {
        if (event.getType() == 3004) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.trans_down_out);
    }
}
