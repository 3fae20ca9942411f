/*
 * Shows a help screen with three rows, each leading to a different follow-up for the master
 * password. The first row opens a landing page in a browser; its address is a string resource with
 * the display locale and "?view=WebView" appended. The second row opens a tutorial link, and the
 * third hands off to the shared forgot-master-password flow in CommonUtils. The on-screen back
 * button and the system back key both close the screen with the same right-slide animation. Each
 * time the screen comes to the front, a page-view event is recorded.
 */
package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutMasterPassword extends BaseActivity {
    static final Logger Log = LoggerFactory.getLogger(BaseActivity.class);

    @Override
    public void onBackPressed() {
        // The transition override applies to the finish that super has just requested, so it has
        // to come after this call to replace the default closing animation.
        super.onBackPressed();
        // custom animation, need add this
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultOrientation(this);

        setContentView(R.layout.activity_about_master_password);
        // The system action bar is hidden because the layout provides its own title bar with
        // action_bar_title and btn_back.
        getSupportActionBar().hide();
        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_title.setText(getText(R.string.about_master_password_nav_title));
        final ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);

        // Item1
        View item_about_master_password = (View) findViewById(R.id.item_about_master_password);
        item_about_master_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever string getDispLocale returns is appended directly after the resource
                // text with no separator, followed by the query part, giving resource text +
                // locale + "?view=WebView".
                String disp_locale = CommonUtils.getDispLocale(getApplicationContext());
                String uri_Str = getString(R.string.gr_link_landingpage_aboutmasterpin) +
                        disp_locale  + "?view=WebView";
                AboutMasterPassword.Log.debug("uriStr:" + uri_Str);
                // The third argument is the event label that tells this browser launch apart from
                // the one in the second row.
                CommonUtils.startGeneralBrowser(AboutMasterPassword.this, uri_Str,
                        "AndroidScreen_OpenBrowser_AboutMasterPassword", false);
            }
        });

        // Item2
        View item_about_master_password2 = (View) findViewById(R.id.item_about_passwordmanager);
        // The second and third rows reuse one row layout with an item_title child, so their titles
        // are set here; the first row's title is left as the layout defines it.
        TextView item_about_master_password2_title = (TextView) item_about_master_password2.findViewById(R.id.item_title);
        item_about_master_password2_title.setText(getText(R.string.about_master_password_item2));
        item_about_master_password2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startGeneralBrowser(AboutMasterPassword.this,
                        getString(R.string.view_tutorial_web_link),
                        "AndroidScreen_OpenBrowser_AboutPasswordManager", false);
            }
        });

        // Item3
        View item_about_master_password3 = (View) findViewById(R.id.item_forget_master_password);
        TextView item_about_master_password3_title = (TextView) item_about_master_password3.findViewById(R.id.item_title);
        item_about_master_password3_title.setText(getText(R.string.about_master_password_item3));
        item_about_master_password3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything past this tap, including what the false argument selects, is decided
                // inside CommonUtils.
                CommonUtils.actionForForgetMasterPassword(AboutMasterPassword.this, false);
            }
        });

        // Back button
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish is called first so that the following transition override replaces the
                // default animation for this close.
                finish();
                // custom animation, need add this
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });
    }

    @Override
    protected void onResume() {
        // Because this runs in onResume rather than onCreate, the event is recorded again on every
        // return to the screen, not just on first display.
        super.onResume();
        // Record the page view event.
        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_AboutYourMasterPassword");
    }

}
