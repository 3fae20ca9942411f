/*
 * Shows a small feedback dialog with three buttons: close, a like button that opens the app's
 * store listing, and a concerns button that opens a web feedback form in a fragment. The like and
 * concerns buttons first send a tracking event, and every resume records a page event.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.fragment.settings.FeedbackFormFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedBackDialogActivity extends SimpleBaseActivity {
    static final Logger Log = LoggerFactory.getLogger(FeedBackDialogActivity.class);

    /**
     * The three buttons are looked up once in onCreate and are only read by their own listeners.
     */
    Button btn_close;
    Button btn_like;
    Button btn_concerns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        // requestWindowFeature must run before setContentView, because the platform throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_view);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_like = (Button) findViewById(R.id.feedback_like_btn);
        btn_concerns = (Button) findViewById(R.id.feedback_concerns_btn);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FeedBackDialogActivity.this.finish();
            }
        });

        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidSideBar", "action_GiveFeedback", "giveFeedback_ILikeIt");
                Log.info("click btn_like");
                String pkgName = getPackageName();
                Intent intent;
                // Only the exact phone package id opens its own listing; any other package name,
                // including the other build, opens the fixed second listing id.
                if(pkgName.equals("com.pelsavio.directpass.phone")){
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pkgName));
                }else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.pelsavio.directpass.phone.jp"));
                }
                startActivity(intent);

            }
        });

        btn_concerns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidSideBar", "action_GiveFeedback", "giveFeedback_IHaveConcerns");
                // Stays empty in local mode, so the form URL then ends with an empty email
                // parameter.
                String account = "";
                if (!AccountStatusHelper.isLocalMode(FeedBackDialogActivity.this)) {
                    account = AccountStatusHelper.getAccountInfo(FeedBackDialogActivity.this).getAccount();
                }
                // Example: base URL B and version name 3.1 give
                // B?locale=en-us&version=3.1&pf=android&email=<account>; the locale is always
                // en-us and the account is appended as it is.
                String feedbackUrl = CommonUtils.getFeedbackURL(getApplicationContext())+"?locale=en-us&version="+CommonUtils.getAppVersionName(getApplicationContext())+"&pf=android&email="+account;
                Log.error("feedback url:"+feedbackUrl);

                FeedbackFormFragment fragment = new FeedbackFormFragment();
                fragment.setURL(feedbackUrl, "");

                // The form replaces whatever is in main_view and is pushed on the back stack, so
                // back returns to the previous content; commitAllowingStateLoss lets the commit go
                // through even after the activity state was saved.
                CustomFragmentManager.getInstance(getSupportFragmentManager()).beginTransaction().
                        replace(R.id.main_view, fragment).addToBackStack("tab_settings", fragment).
                        commitAllowingStateLoss();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, not only the first, so coming back from the store or the form
        // counts again.
        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_ShareYourThoughts");
    }


}
