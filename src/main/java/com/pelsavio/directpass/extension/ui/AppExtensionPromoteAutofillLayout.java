/*
 * Asks the user, inside the app extension, to set up autofill. One button opens autofill settings
 * through the controller; the other returns to the default view. Both buttons first write true
 * under the skip key and record a tracker event, so the choice is stored whichever button is
 * tapped. setUpView must run before setUpEvent, because setUpEvent attaches listeners to the
 * buttons that setUpView looks up.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.LocalPreference;

public class AppExtensionPromoteAutofillLayout extends AppExtensionBaseRelativeLayout implements View.OnClickListener {

    private TextView mTxtDesc;
    private Button btnSetupAutofill;
    private Button btnNotNow;

    /**
     * Static, so one preference object is shared by all instances once getPref has created it.
     */
    private static LocalPreference mPref;
    private static final String sKeySkipSetup = "as-SkipSetup";

    public AppExtensionPromoteAutofillLayout(Context context) {
        super(context);
    }

    public AppExtensionPromoteAutofillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the preference store on the first call and returns the same object afterwards.
     */
    public static LocalPreference getPref() {
        if (mPref == null) {
            mPref = new LocalPreference("AppExtPromoteAutofill.Pref");
        }
        return mPref;
    }

    /**
     * Always returns false and never reads the stored skip flag.
     */
    public static boolean readyToShowPromotionWindow() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setup_autofill:
                // The skip flag is written before the settings screen is launched, so it is
                // recorded even if launching does not complete.
                getPref().write(sKeySkipSetup, true);
                UBMTracker.getInstance(mContext).recordActionEvent("LaunchAutofillSetup", UBMProperty.actionSource.APPEXTENSION, "");
                launchAutofillSettingsUI();
                break;

            case R.id.btn_setup_autofill_cancel:
                getPref().write(sKeySkipSetup, true);
                UBMTracker.getInstance(mContext).recordActionEvent("SkipAutofillSetup", UBMProperty.actionSource.APPEXTENSION, "");
                skipAutofillSetupProcess();
                break;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void setUpView() {
        mTxtDesc = (TextView) $(R.id.promote_autofill_content);
        btnSetupAutofill = (Button) $(R.id.btn_setup_autofill);
        btnNotNow = (Button) $(R.id.btn_setup_autofill_cancel);
        // The description string is passed through AutofillUtils.replacePlaceholder before it is
        // displayed.
        mTxtDesc.setText(AutofillUtils.getInstance(mContext).replacePlaceholder(mContext.getString(R.string.app_extension_promote_autofill_description), true));
    }

    @Override
    public void setUpEvent() {
        btnSetupAutofill.setOnClickListener(this);
        btnNotNow.setOnClickListener(this);
    }

    @Override
    public void setUpAdapter() {
    }

    private void launchAutofillSettingsUI() {
        mController.launchAutofillSettingsUI();
    }

    private void skipAutofillSetupProcess() {
        // Skipping cancels this prompt and returns the controller to its default view.
        mController.cancelAndShowDefaultView();
    }
}
