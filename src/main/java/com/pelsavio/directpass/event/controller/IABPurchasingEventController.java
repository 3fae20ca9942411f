/*
 * Reacts to in-app billing events on the EventBus by starting the account-creation activity,
 * showing a success toast or showing an error dialog, all through one stored Context. getInstance
 * keeps one shared instance, replacing and unregistering it when a different Context is passed;
 * registerEventBus then subscribes that shared instance. A local-mode purchase sets a flag that
 * later picks the success message.
 */
package com.pelsavio.directpass.event.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.CreateAccountIAPActivity;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.LocalModeIABPurchased;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.IABHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IAB(In app billing)'s purchasing events controller.
 */
public class IABPurchasingEventController {
    static final Logger Log = LoggerFactory.getLogger(IABPurchasingEventController.class);

    private static IABPurchasingEventController sInstance = null;

    /**
     * getInstance compares this with != (reference identity), so any other Context object replaces
     * the shared instance.
     */
    public Context mContext;
    /**
     * Set only by onLocalModeIABPurchased; nothing in this class clears it afterwards.
     */
    private boolean mIsIAPFromLocalMode = false;

    public IABPurchasingEventController(Context ctx) {
        mContext = ctx;
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    public static IABPurchasingEventController getInstance(Context context) {
        if (sInstance == null
            || (sInstance != null && sInstance.mContext != context)) {
            // Unregistering the old instance first stops it from receiving events alongside its
            // replacement.
            if (sInstance != null)
                EventBus.getDefault().unregister(sInstance);
            sInstance = new IABPurchasingEventController(context);
        }
        return sInstance;
    }

    /**
     * MAIN thread delivery lets these handlers start an activity, show a toast or build a dialog
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalModeIABPurchased(LocalModeIABPurchased event) {
        Log.info("[IAB][Signup] onLocalModeIABPurchased(LocalModeIABPurchased) called, go to CreateAccountIAPActivity.");
        mIsIAPFromLocalMode = true;
        Intent intent = new Intent(mContext, CreateAccountIAPActivity.class);
        // The activity receives the purchased item serialised to JSON under purchaseInfo, with
        // fromSplashPage set to true.
        intent.putExtra("purchaseInfo", new Gson().toJson(event.item));
        intent.putExtra("fromSplashPage", true);
        mContext.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPwMJobsEvent(PwMJobsEvent ev)
    {
        Log.info("onPwMJobsEvent:" + ev.what);
        switch (ev.what) {
            case 5502:
                // The flag is read through getInstance, so it reflects the shared instance for
                // this Context.
                Toast.makeText(mContext,
                    getInstance(mContext).isIAPFromLocalMode() ? R.string.purchase_successful_local_to_cloud : R.string.purchase_successful, Toast.LENGTH_LONG)
                    .show();
                break;
            case 5503:
                // The error dialog appears only while a purchase flow is active; otherwise the
                // event is ignored.
                if (IABHandler.getInstance().isInPurchaseFlow) {
                    new CustomDialog.Builder(mContext).setTitle(
                        mContext.getResources().getString(R.string.license_down_grade_connection_error_dialog_title)).setMessage(
                        mContext.getResources().getString(R.string.error_page_cantretry_error_msg) + " " + ev.errorCode).setPositiveButton(
                        mContext.getResources().getString(R.string.purchase_iab_license_error_button), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The help URL is a string resource followed by fixed query
                                // parameters and the display locale from CommonUtils.
                                String url = mContext.getString(R.string.gr_link_ikb) + "ID10&FunID=&Locale=" + CommonUtils.getDispLocale(
                                    mContext);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                mContext.startActivity(i);
                            }
                        }).build().show();
                }
                break;
            default:
                break;
        }
    }

    public void registerEventBus()
    {
        // EventBus throws when the same subscriber is registered twice; any exception here is
        // logged as that case and swallowed, so calling this more than once does not fail.
        try {
            EventBus.getDefault().register(getInstance(mContext));
        } catch (Exception e) {
            Log.debug("IABPurchasingEventController has registered on the event bus.");
        }
    }

    public boolean isIAPFromLocalMode() {
        return mIsIAPFromLocalMode;
    }
}
