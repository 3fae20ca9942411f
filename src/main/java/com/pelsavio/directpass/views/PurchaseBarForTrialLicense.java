/*
 * Shows a subscription bar for trial accounts through CommonUtils.showSnackBar, placed for the
 * given owner view inside the activity's content view. Only one bar is kept, because each show
 * dismisses the previous one first. Tapping the bar's button dismisses it, opens the purchase page
 * and records a tracker event chosen by the trial state tagged on the bar.
 */
package com.pelsavio.directpass.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.SnackBarUtils;

public class PurchaseBarForTrialLicense {
    private AppCompatActivity mActivity;
    private ViewGroup mRootViewGroup;//root view of activity
    private ViewGroup mPurchaseBarOwnerView;//the purchase bar attach to
    private CustomSnackbar mSubscribeSnackbar;

    public PurchaseBarForTrialLicense(Activity activity, ViewGroup viewGroup) {
        // The activity must be an AppCompatActivity; any other activity throws ClassCastException
        // here.
        mActivity = (AppCompatActivity) activity;
        mPurchaseBarOwnerView = viewGroup;
        Window window = activity.getWindow();
        View view = window.getDecorView();
        // android.R.id.content is the container that holds the activity's own layout.
        mRootViewGroup = (ViewGroup) view.findViewById(android.R.id.content);
    }

    /**
     * Dismisses the bar, clears everything the owner view's manager holds, and drops the reference
     * so the next show builds a new bar.
     */
    private void dismissSnackbar() {
        if (mSubscribeSnackbar != null) {
            mSubscribeSnackbar.dismiss();
            CustomSnackbarManager.getInstance(mPurchaseBarOwnerView).removeAllView(null);
            mSubscribeSnackbar = null;
        }
    }

    /**
     * The purchase page opens even when the view has no tag, since only the tracking step needs
     * it; types other than the two trial ones record nothing.
     */
    void OpenPurchaseView(View view) {
        CommonUtils.startPurchasePage(mActivity);

        Object object = view.getTag();
        if (object == null) return;
        SnackBarUtils.Type type = (SnackBarUtils.Type) view.getTag();
        switch (type) {
            case NOTIFICATION_PURCHASE_IN_APP_TRIAL_VALID:
                UBMTracker.getInstance(mActivity).recordActionEvent("ClickSubscription", UBMProperty.actionSource.APPTRIALVALID, "");
                break;
            case NOTIFICATION_PURCHASE_IN_APP_TRIAL_EXPIRED:
                UBMTracker.getInstance(mActivity).recordActionEvent("ClickSubscription", UBMProperty.actionSource.APPTRIALEXPIRED, "");
                break;
        }
    }

    public void show(){
        // Uses 5000 as the default duration.
        show(5000);
    }

    public void show(int duration){
        dismissSnackbar();
        // mSubscribeSnackbar is null at this point because dismissSnackbar just cleared it.
        mSubscribeSnackbar = CommonUtils.showSnackBar(mActivity,
                mRootViewGroup,
                mPurchaseBarOwnerView,
                mSubscribeSnackbar,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks on other parts of the bar are ignored.
                        if(v.getId() == R.id.custom_snackbar_button){//only works while gesturing the button
                            dismissSnackbar();
                            OpenPurchaseView(v);
                        }
                    }
                },
                true,
                duration,
                false,
                false,
                false,
                true
        );

        // Expiry is checked first, so an account reporting both states is tagged as expired; with
        // neither state, no tag is set.
        if(AccountStatusHelper.isTrialExpired(mActivity))
            mSubscribeSnackbar.setTag(SnackBarUtils.Type.NOTIFICATION_PURCHASE_IN_APP_TRIAL_EXPIRED);
        else if(AccountStatusHelper.isTrialValid(mActivity))
            mSubscribeSnackbar.setTag(SnackBarUtils.Type.NOTIFICATION_PURCHASE_IN_APP_TRIAL_VALID);
    }
}
