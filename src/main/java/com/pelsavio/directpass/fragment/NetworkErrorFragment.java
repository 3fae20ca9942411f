/*
 * Shows a network error screen whose try-again button posts a BooleanEvent with code 5004 and
 * false on the default EventBus, but only when DeviceUtils reports a network connection; otherwise
 * the tap does nothing. setUpEvent needs setUpView to have bound the button first.
 */
package com.pelsavio.directpass.fragment;

import android.view.View;
import android.widget.Button;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

public class NetworkErrorFragment extends BaseFragment implements View.OnClickListener {
    private Button mTryAgainButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_try_again:
                if (DeviceUtils.isNetworkConnected(getActivity())) {
                    EventBus.getDefault().post(new BooleanEvent(5004, false));
                }
                break;
        }
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_network_error;
    }

    @Override
    public void init() {
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpEvent() {
        // Attached without a null check, so the layout must contain btn_try_again.
        mTryAgainButton.setOnClickListener(this);
    }

    @Override
    public void setUpView(View view) {
        mTryAgainButton = $(R.id.btn_try_again);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }
}
