/*
 * Shows a short full-screen tutorial overlay whose layout is chosen by the "tutorialType" int
 * extra. For the accessibility and autofill types it shows the image area, fills the text with the
 * short product ID and picks the top image to match the display locale. The overlay type keeps its
 * layout as defined. A tap anywhere or the back key closes the screen, and it also closes itself
 * 5000 ms after each resume.
 */
package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.Locale;

public class AppExtensionTutorialViewActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mMainLayout;
    private RelativeLayout mImageLayout;
    private ImageView mTopImage;
    /**
     * The constants are the values of the "tutorialType" extra; getTutorialLayout treats any value
     * other than 1 or 2 as the accessibility layout.
     */
    public static final int TUTORIAL_ACCESSIBILITY = 0;
    public static final int TUTORIAL_OVERLAYS_LAYOUT = 1;
    public static final int TUTORIAL_AUTOFILL_SERVICE = 2;
    /**
     * Default used when the activity has no intent or the extra is missing.
     */
    private int mTutorialType = TUTORIAL_ACCESSIBILITY;

    private void setUpView() {
        mMainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mImageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        mTopImage = (ImageView) findViewById(R.id.img_top);
        // The overlay type skips this block and keeps the text and image from its own layout.
        if (mTutorialType == TUTORIAL_ACCESSIBILITY || mTutorialType == TUTORIAL_AUTOFILL_SERVICE) {
            // image_layout is checked for null before use, while tutorial_content is not, so both
            // tutorial layouts handled here must contain tutorial_content.
            if (mImageLayout != null) {
                mImageLayout.setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView) findViewById(R.id.tutorial_content);
            textView.setText(getString(R.string.app_extension_accessibility_permission_tutorial,
                    getString(R.string.short_product_id)));
        }
        updateTopImageByLocale();
        mMainLayout.setOnClickListener(this);
    }

    private void updateTopImageByLocale() {
        if (mTopImage != null && (mTutorialType == TUTORIAL_ACCESSIBILITY || mTutorialType == TUTORIAL_AUTOFILL_SERVICE)) {
            String disp_locale = CommonUtils.getDispLocale(this);
            if (!TextUtils.isEmpty(disp_locale)) {
                // Matching uses contains on the language tags "ja-JP" and "zh-TW"; for example,
                // "zh-TW" selects the ch image, "en-US" selects the en image, and an empty locale
                // leaves the layout's default image.
                if (disp_locale.contains(Locale.JAPAN.toLanguageTag())) {
                    mTopImage.setImageResource(R.drawable.img_allow_permission_in_settings_jp);
                } else if (disp_locale.contains(Locale.TAIWAN.toLanguageTag())) {
                    mTopImage.setImageResource(R.drawable.img_allow_permission_in_settings_ch);
                } else {
                    mTopImage.setImageResource(R.drawable.img_allow_permission_in_settings_en);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_layout) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Just close the tutorial without calling super
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        getSupportActionBar().hide();
        if (getIntent() != null) {
            // The type is read before setContentView because getTutorialLayout depends on it.
            mTutorialType = getIntent().getIntExtra("tutorialType", TUTORIAL_ACCESSIBILITY);
        }
        setContentView(getTutorialLayout());
        setUpView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Close the tutorial after 5 sec.
        final Handler handler = new Handler();
        // Each onResume posts a new 5000 ms timer that finishes the activity when it fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    private int getTutorialLayout() {
        // Type 0 and any unknown value fall through to the accessibility layout.
        switch (mTutorialType) {
            case TUTORIAL_OVERLAYS_LAYOUT:
                return R.layout.app_extension_tutorial_overlays_layout;
            case TUTORIAL_AUTOFILL_SERVICE:
                return R.layout.app_extension_tutorial_autofill;
        }
        return R.layout.app_extension_tutorial_accessibility_layout;
    }
}
