/*
 * Shows each open browser tab held by WebViewManager as a thumbnail page in a PageScrollView, and
 * hands the user's choice back to the calling activity as a result. onCreate builds one
 * RelativeLayout per tab, holding the thumbnail and an overhanging delete button, in
 * WebViewManager order, then scrolls to the page given in the "selected_index" extra. Tapping a
 * thumbnail, or pressing back once a delete has set indexchangedto, returns RESULT_OK with
 * "addNewPage" false and a "pageIdx"; the add button returns "addNewPage" true. A delete removes
 * the page view and the WebViewManager entry at the same index, so page positions and manager
 * indexes stay aligned.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.data.WebPageData;
import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;
import com.pelsavio.directpass.misc.PageScrollView;
import com.pelsavio.directpass.misc.WebViewManager;
import com.pelsavio.directpass.utils.IOUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebScrollViewTabActivity extends BaseLayoutActivity implements
        PageScrollView.PageScrollViewListener {
    static final Logger Log = LoggerFactory
            .getLogger(WebScrollViewTabActivity.class);
    /**
     * Base for the delete buttons' view ids, offset by the tab's position; the remove handler
     * reads the scroll view's current page, not this id.
     */
    private static int RMBTNBASEID = 9876;
    public static int MAX_TABS = 3;

    private LinearLayout mContainer = null;
    private ImageView imgAddWindow = null;
    private TextView webSiteTitle = null;
    private int selected_index = 0; // page scrolled to when the tab view opens
    private int indexchangedto = -1; // page to return to after a tab was deleted

    private PageScrollView mScroll = null;

    /**
     * Handles only the add-window button; any other view id falls through the switch and does
     * nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.browser_add_window_imgview:
                addNewWebTab();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.webtab);

        // Must run before the title is set below, because getDisplayWebPageTitle reads
        // selected_index.
        handleIntent();

        webSiteTitle = (TextView) findViewById(R.id.browser_website_title_txtview);
        webSiteTitle.setText(getDisplayWebPageTitle(selected_index));

        imgAddWindow = (ImageView) findViewById(R.id.browser_add_window_imgview);
        imgAddWindow.setOnClickListener(clickListener);
        // With MAX_TABS at 3, a fourth tab cannot be requested from here once three are open.
        if (WebViewManager.getCount() >= MAX_TABS) {
            imgAddWindow.setVisibility(View.INVISIBLE);
	}

        mScroll = (PageScrollView) findViewById(R.id.pagescrollview);
        mScroll.setPageScrollViewListener(this);
        mContainer = (LinearLayout) findViewById(R.id.container);

        WebPageData wpd = null;
        final int len = WebViewManager.getCount();

        for (int i = 0; i < len; i++) {
            wpd = WebViewManager.getPageData(i);
            final File wt = new File(wpd.thumbnail_file_path);
            // A tab whose thumbnail file is missing still gets a page, just without an image, so
            // page positions keep matching WebViewManager indexes.
            {
                Log.debug(i + " thumbnail_file_path:"
                        + wpd.thumbnail_file_path);
                final Bitmap bm = wt.exists()
                        ? BitmapFactory.decodeFile(wt.getAbsolutePath()) : null;
                // Converts the window size to dp so the thumbnail is sized in dp below; for
                // example, 1080 px at 480 dpi gives 1080 / 3 = 360 dp.
                final int wt_dp = pxToDp(getWinWidth());
                final int ht_dp = pxToDp(getWinHeight());
                Log.debug("wt_dp:" + wt_dp + ", ht_dp:" + ht_dp);

                final float triester_place = ((float) wt_dp) * 0.75f;
                // Thumbnail is 75% of the screen width, and its height keeps the ratio of (screen
                // height minus 96 dp) to width; for example, 360 x 640 dp gives 270 wide and 270 *
                // (544 / 360) = 408 high.
                final float triester_hieght = (float) (triester_place * ((ht_dp - 96) / (float) wt_dp));

                // container
                final RelativeLayout rl = new RelativeLayout(this);
                // Each page is the full window width and the window height less 115 dp, given in
                // pixels.
                int reservedHeightPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        115f,
                        getResources().getDisplayMetrics());
                ViewGroup.LayoutParams screenParam = new ViewGroup.LayoutParams(
                        getWinWidth(),
                        getWinHeight() - reservedHeightPx);

                rl.setLayoutParams(screenParam);

                /* Thumbnail start Begin */
                final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, triester_place,
                                getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, triester_hieght,
                                getResources().getDisplayMetrics())
                        );
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                ImageView iv = new ImageView(this);
                iv.setId(Integer.valueOf(300)); // anchor id for the delete
                                                // button
                iv.setOnTouchListener(onTouchScreenshot);
                iv.setLayoutParams(lp);
                iv.setImageBitmap(bm);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);

                /* Thumbnail start End */

                /* delete button start Begin */
                final ImageView iv2 = new ImageView(this);
                if (len == 1 && i == 0) { // hide delete button when this is
                                          // the only tab
                    iv2.setVisibility(View.INVISIBLE);
                }
                // Ids differ per tab, but the click handler does not use them to find the tab.
                iv2.setId(RMBTNBASEID + i);
                iv2.setOnClickListener(onClickRemoveButton);
                iv2.setImageResource(R.drawable.ic_delete);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every container reuses id 300 for its thumbnail; the alignment rules resolve
                // only among siblings in the same RelativeLayout, so each button anchors to its
                // own thumbnail.
                lp2.addRule(RelativeLayout.ALIGN_RIGHT, iv.getId());
                lp2.addRule(RelativeLayout.ALIGN_TOP, iv.getId());

                // Negative margins on the top and right push the button 19 dp up and out past the
                // thumbnail's top-right corner, so it overhangs the image.
                int endM = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        -19f,
                        getResources().getDisplayMetrics());
                lp2.topMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        -19f,
                        getResources().getDisplayMetrics());
                lp2.rightMargin = endM;

                iv2.setLayoutParams(lp2);

                /* delete button start End */
                rl.addView(iv);
                // Added second, so the delete button is child 1 of the container; the remove
                // handler relies on this index to hide it.
                rl.addView(iv2);
                mContainer.addView(rl);
            }
        }
        // Runs after onCreate returns and the pages have been added, then scrolls to the page from
        // the intent.
        new Handler().postDelayed(new Runnable() { // Start running after 500
                    // milliseconds.
                    @Override
                    public void run() {
                        Log.debug("gotoPage:" + selected_index + "result:"
                                + mScroll.gotoPage(selected_index));
                    }
                }, 500);

    }

    /**
     * Falls back to the default tab title both when no entry exists at that index and when the
     * entry's title is null.
     */
    private String getDisplayWebPageTitle(int page) {
        WebPageData wpd = WebViewManager.getPageData(page);
        String displaytitle = null;
        if (null != wpd) {
            displaytitle = wpd.title;
            if (null == displaytitle) {
                displaytitle = getResources().getString(
                        R.string.phone_browser_tab_default_title);
            }
        } else {
            displaytitle = getResources().getString(
                    R.string.phone_browser_tab_default_title);
        }
        return displaytitle;
    }

    private int getWinHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    private int getWinWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Divides by the density scale densityDpi / 160 and rounds; at 160 dpi, px and dp are equal.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources()
                .getDisplayMetrics();
        int dp = Math.round(px
                / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    private void handleIntent() {
        // Defaults to the first page when the caller passed no index.
        selected_index = getIntent().getIntExtra("selected_index", 0);
        Log.debug("selected index = " + selected_index);
    }

    private final View.OnTouchListener onTouchScreenshot = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.debug("MotionEvent:" + event.getAction());
            // Returning true on ACTION_DOWN keeps this view receiving the gesture, so it sees
            // ACTION_UP. On UP the result uses the scroll view's current page rather than the
            // touched thumbnail.
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    int page = mScroll.getCurrentPage();
                    launchSelectedWebViewTag( page );
                    break;
            }
            return false;
        }
    };

    private final View.OnClickListener onClickRemoveButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int page = mScroll.getCurrentPage();
            // The page view and the manager entry are removed at the same index, so both lists
            // shrink together.
            mScroll.removeViewAtIndex(page);
            deleteWebViewTab( page );

            // Deleting the selected tab, or the one just before it, takes the page the scroll view
            // lands on after the removal.
            if ( page == selected_index || page - selected_index == -1) {
                indexchangedto = mScroll.getCurrentPage();
                Log.debug("selected_index:" + selected_index
                        + ",indexchangedto:" + indexchangedto);
                selected_index = indexchangedto;
            } else if ( page - selected_index <= -2 ) {
                indexchangedto = selected_index - 1;
                Log.debug("selected_index:" + selected_index
                        + ",indexchangedto:" + indexchangedto);
                selected_index = indexchangedto;
            } else {
                Log.debug("selected_index:" + selected_index
                        + ",indexchangedto:" + indexchangedto);
            }
	    // Dropping below MAX_TABS shows the add button again.
	    final int tab_count = WebViewManager.getCount();
            if (tab_count >= MAX_TABS) {
                imgAddWindow.setVisibility(View.INVISIBLE);
            } else {
                imgAddWindow.setVisibility(View.VISIBLE);
                if (tab_count == 1) {/* only one tab left: hide its delete button */
                    RelativeLayout rl = (RelativeLayout) mContainer
                            .getChildAt(0);
                    if (rl != null) {
                        // Child 1 is the delete button added after the thumbnail in onCreate.
                        ImageView iv = (ImageView) rl.getChildAt(1);
                        if (iv != null) {
                            iv.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            // The current page may now show a different tab, so the title is reread.
            webSiteTitle
                    .setText(getDisplayWebPageTitle(mScroll.getCurrentPage()));
            }
    };

    @Override
    public void onScrollEnd(PageScrollView scrollView, int l, int t,
            final int oldl, final int oldt) {
        // Keeps the title in step with whichever tab the scroll came to rest on.
        int page = scrollView.getCurrentPage();
        webSiteTitle.setText(getDisplayWebPageTitle(page));
    }

    /**
     * Returns the chosen tab's index with "addNewPage" false and closes this screen.
     */
    private void launchSelectedWebViewTag(int pageIdx) {
        Intent resultIntent = new Intent();

        boolean addNewPage = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean("addNewPage", addNewPage);
        bundle.putInt("pageIdx", pageIdx);
        resultIntent.putExtras(bundle);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Returns only "addNewPage" true, with no "pageIdx".
     */
    private void addNewWebTab() {
        Intent resultIntent = new Intent();
        boolean addNewPage = true;
        Bundle bundle = new Bundle();
        bundle.putBoolean("addNewPage", addNewPage);
        resultIntent.putExtras(bundle);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void deleteWebViewTab(int pageIdx) {
        try {
            WebPageData data = WebViewManager.getPageData(pageIdx);
            // The thumbnail path is read from the entry, so the file is deleted before the entry
            // is removed.
            IOUtils.deleteFile(data.thumbnail_file_path);
            WebViewManager.remove(pageIdx);
            // Renumbers the entries that shifted down so each one's index field matches its
            // position; for example, after deleting 0 of 3 tabs, the remaining entries get 0 and
            // 1.
            for (int i = pageIdx; i < WebViewManager.getCount(); i++) {
                data = WebViewManager.getPageData(i);
                data.index = i;
                WebViewManager.update(i, data);
            }

            Log.debug(WebViewManager.printDebug());

        } catch(TrendException te) {
            ExceptionHandler.handleTrendException(te);
        } catch(Exception e) {
            ExceptionHandler.handleUnCheckedException(e);
        }
    }

    @Override
    public void onBackPressed() {
        Log.debug("onBackPressed");
        // After a delete that set indexchangedto, back returns that tab as the result; otherwise
        // the activity finishes without setting one.
        if ( indexchangedto != -1 ) {
            launchSelectedWebViewTag(indexchangedto);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected String getClassName() {
        return null;
    }

}
