/*
 * Abstract screen base that adds a four-item footer under the layout supplied by
 * TrendBaseWebPageActivity and highlights the selected item. The static FOOTER_BASE_SELECTED_FLAG,
 * shared by every instance, holds that item as 4097 to 4100. The touch listener writes it on
 * ACTION_DOWN, initSubFooter reads it when the footer is built, and onDestroy sets it back to
 * 4097.
 */
package com.pelsavio.directpass.activity;

import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsavio.directpass.R;

public abstract class BaseLayoutActivity extends TrendBaseWebPageActivity {
    private static final String TAG = BaseLayoutActivity.class.getSimpleName();
    /**
     * Static selection read by initSubFooter; per the switch below, 4097 marks auto sign-in, 4098
     * secure note, 4099 auto form and 4100 setting.
     */
    public static int FOOTER_BASE_SELECTED_FLAG = 4097;
    protected ViewGroup mVGFooterAutoSignin = null;
    protected ViewGroup mVGFooterSecureNote = null;
    protected ViewGroup mVGFooterAutoForm = null;
    protected ViewGroup mVGFooterSetting = null;
    protected View mViewAutoSignin = null;
    protected View mViewSecureNote = null;
    protected View mViewAutoForm = null;
    protected View mViewSetting = null;
    protected ViewGroup mVGHeaderDebugTitle = null;
    protected int footerHeight = 0;
    /**
     * Per-instance copy taken when the footer is built; stays at 4097 when the static value
     * matches no case.
     */
    protected int SELECTED_FLAG = 4097;

    private void attachFooterHandlers() {
    }

    private void doFinish() {
    }


    protected abstract String getClassName();

    /**
     * Subclasses whose isUsedFooter returns false keep only the superclass footer.
     */
    @Override
    protected void initFooter() {
        super.initFooter();
        if (isUsedFooter()) {
            initSubFooter();
            attachFooterHandlers();
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    protected boolean isNeedFinish() {
        return false;
    }

    @Override
    protected boolean isNoTitle() {
        return true;
    }

    protected boolean isUsedDebugHeader() {
        return true;
    }

    protected boolean isUsedFooter() {
        return true;
    }


    /**
     * Inflates settings_footer with no parent and finds the four containers and their image
     * buttons. It marks the button matching the static selection with footer_selected and appends
     * the footer to footer_layout, so inflater and footer_layout must be ready after
     * super.initFooter().
     */
    private void initSubFooter() {
        Log.d(TAG, "inflater = " + inflater);
        ViewGroup vg_footer = (ViewGroup) inflater.inflate(R.layout.settings_footer, null);
        mVGFooterAutoSignin = (ViewGroup) vg_footer.findViewById(R.id.footer_auto_signin);
        mVGFooterSecureNote = (ViewGroup) vg_footer.findViewById(R.id.footer_secure_note);
        mVGFooterAutoForm = (ViewGroup) vg_footer.findViewById(R.id.footer_auto_form);
        mVGFooterSetting = (ViewGroup) vg_footer.findViewById(R.id.footer_setting);

        mViewAutoSignin = vg_footer.findViewById(R.id.imgbtn_auto_signin);
        mViewSecureNote = vg_footer.findViewById(R.id.imgbtn_secure_note);
        mViewAutoForm = vg_footer.findViewById(R.id.imgbtn_auto_form);
        mViewSetting = vg_footer.findViewById(R.id.imgbtn_setting);

        // Mark the selected footer item
        switch (FOOTER_BASE_SELECTED_FLAG) {
            case 4097:
                SELECTED_FLAG = 4097;
                ((ImageView) mViewAutoSignin).setImageResource(R.drawable.footer_selected);
                break;
            case 4098:
                SELECTED_FLAG = 4098;
                ((ImageView) mViewSecureNote).setImageResource(R.drawable.footer_selected);
                break;
            case 4099:
                SELECTED_FLAG = 4099;
                ((ImageView) mViewAutoForm).setImageResource(R.drawable.footer_selected);
                break;
            case 4100:
                SELECTED_FLAG = 4100;
                ((ImageView) mViewSetting).setImageResource(R.drawable.footer_selected);
                break;
            default:
                break;
        }

        footer_layout.addView(vg_footer);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Records the touched item only on ACTION_DOWN and returns false, so the touch is not consumed
     * and still reaches the view's own handling.
     */
    private View.OnTouchListener footerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (view.getId() == R.id.footer_auto_signin) {
                    BaseLayoutActivity.FOOTER_BASE_SELECTED_FLAG = 4097;
                }
                if (view.getId() == R.id.footer_secure_note) {
                    BaseLayoutActivity.FOOTER_BASE_SELECTED_FLAG = 4098;
                }
                if (view.getId() == R.id.footer_auto_form) {
                    BaseLayoutActivity.FOOTER_BASE_SELECTED_FLAG = 4099;
                }
                if (view.getId() == R.id.footer_setting) {
                    BaseLayoutActivity.FOOTER_BASE_SELECTED_FLAG = 4100;
                }
            }
            return false;
        }
    };

    /**
     * Returns the child of content_layout that has or holds focus, or null when none does or the
     * layout is null.
     */
    public View getContentChildView() {
        View view = null;
        if (null != content_layout) {
            view = content_layout.getFocusedChild();
        }
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared selection after each destroy, so the next footer built marks auto
        // sign-in unless a touch changes it first.
        FOOTER_BASE_SELECTED_FLAG = 4097;
    }
}
