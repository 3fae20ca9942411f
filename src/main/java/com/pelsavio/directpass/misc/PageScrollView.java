/*
 * Turns horizontal swipes into page-by-page movement over the children of the scroll view's single
 * child layout. Page start offsets are multiples of the display width and are kept in pointList.
 * onMeasure recounts the children and extends that list, and each page change scrolls to one of
 * its entries and updates currentPage. A touch release picks the previous, next or current page,
 * and onScrollChanged notifies the listener once scrolling settles on the current page's offset.
 */
package com.pelsavio.directpass.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HorizontalScrollView that scrolls page by page, one screen width per page.
 * A swipe longer than 1/15 of the width moves to the previous or next page,
 * otherwise the view returns to the current page.
 * 
 * PageScrollView.java<br/>
 */
public class PageScrollView extends HorizontalScrollView {

    static final Logger Log = LoggerFactory.getLogger(PageScrollView.class);
    private int                 subChildCount    = 0;                       // use to get ViewPager children count;
    private ViewGroup           firstChild       = null;                    // first child of
                                                                             // HorizontalScrollView
    private int                 downX            = 0;
    /**
     * Index into pointList of the page shown or being scrolled to; changed by the next, previous
     * and goto methods and by removeViewAtIndex.
     */
    private int                 currentPage      = 0;
    /**
     * Holds start offsets for at least three pages (0, 1 and 2 screen widths); receiveChildInfo
     * adds one entry for each further page.
     */
    private ArrayList<Integer>  pointList        = new ArrayList<Integer>();
    /**
     * Null until setPageScrollViewListener is called; onScrollChanged skips the callback while it
     * is null.
     */
    private PageScrollViewListener scrollViewListener = null;

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * @param context
     */
    public PageScrollView(Context context) {
        super(context);
        init(context);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void nextPage() {
        smoothScrollToNextPage();
    }

    public void prePage() {
        smoothScrollToPrePage();
    }

    /**
     * 初始化
     */
    private void init(Context cxt) {
        this.setHorizontalScrollBarEnabled(false);
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager)cxt.getSystemService(Context.WINDOW_SERVICE);
        // Page width is the full display width in pixels, not this view's measured width, so
        // offsets assume the view spans the screen.
        wm.getDefaultDisplay().getMetrics(dm);
        // 可以找出每一頁開始的x軸位置
        for (int i = 0; i <= 2; i++) {
            pointList.add(dm.widthPixels * i);
        }

    }

    /**
     * 返回當前頁
     */
    private void smoothScrollToCurrent() {
        Log.debug("smoothScrollToCurrent");
        this.smoothScrollTo(pointList.get(currentPage).intValue(), 0);
    }

    /**
     * 下一頁
     */
    private void smoothScrollToNextPage() {
        Log.debug("smoothScrollToNextPage");
        // subChildCount stays 0 until receiveChildInfo has run, so before the first measure pass
        // this moves nowhere.
        if (currentPage < subChildCount - 1) {
            currentPage++;
            int nextx = pointList.get(currentPage);
            this.smoothScrollTo(nextx, 0);
        }
    }

    /**
     * 上一頁
     */
    private void smoothScrollToPrePage() {
        Log.debug("smoothScrollToPrePage");
        if (currentPage > 0) {
            currentPage--;
            this.smoothScrollTo(pointList.get(currentPage), 0);
        }
    }

    public boolean gotoPage(int page) {
        Log.debug("goto page:" + page + "  subChildCount:" + subChildCount);
        // Accepted pages run from 1 to subChildCount - 1; page 0 and anything at or past the child
        // count return false without scrolling.
        if (page <= 0 || page >= subChildCount) {
            return false;
        }

        int nextx = pointList.get(page);
        this.smoothScrollTo(nextx, 0);
        currentPage = page;

        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.HorizontalScrollView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass, so the page count and offsets follow children added or
        // removed since the last layout.
        receiveChildInfo();

        Log.debug("pointList:" + pointList.toString());
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        
        // A step of at most one pixel that lands exactly on the current page's offset counts as
        // the end of a scroll, so passing through that offset at speed does not fire the callback.
        if (Math.abs(x - oldx) <= 1 && x == pointList.get(currentPage)) {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollEnd(this, x, y, oldx, oldy);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.HorizontalScrollView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        
        // The raw action code is compared, so only plain down, up and cancel are handled here;
        // moves and other actions go to HorizontalScrollView, which does the dragging.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                this.downX = (int)ev.getX();
                Log.debug("downX:" + this.downX);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // 滑動距離
                if (Math.abs(ev.getX() - downX) > this.getWidth() / 15) {
                    Log.debug("ev.getX():" + ev.getX());
                    if (ev.getX() - downX > 0) {
                        this.smoothScrollToPrePage();
                    } else {
                        this.smoothScrollToNextPage();
                    }
                } else {
                    this.smoothScrollToCurrent();
                }

                break;
            default:
                return super.onTouchEvent(ev);
        }
        // Down, up and cancel are consumed here and never reach the superclass.
        return true;
    }

    /*
     * HorizontalScrollView -- subChild -- ViewPager
     * get ViewPager children count;
     */
    public void receiveChildInfo() {
        firstChild = (ViewGroup)this.getChildAt(0);
        if (firstChild == null) {} else {
            subChildCount = firstChild.getChildCount();
            // Adds offsets as multiples of the first page width: with 5 children the list [0, w,
            // 2w] gains 3w and then 4w. The list is never shortened.
            while (pointList.size() < subChildCount) {
                pointList.add(pointList.get(1) * pointList.size());
            }
            Log.debug("subChildCount:" + subChildCount);
        }
    }

    /**
     * 用道給子viewScrollView child remove ， 如果刪除中間頁會錯 只能用在刪除最後一頁用
     * 
     * @param index
     */
    public boolean removeViewAtIndex(int index) {
        if (index < 0 || index >= subChildCount) {
            return false;
        }

        boolean result = false;
        ViewGroup first = (ViewGroup)this.getChildAt(0);
        int current_pid = getCurrentPage(); // 得到當前page
        if (first != null) {
            // When the last page is shown, its index moves back one so currentPage still names a
            // page after removal; subChildCount is refreshed by the next receiveChildInfo call.
            if (current_pid == subChildCount - 1) {// 當前頁是最後一頁
                current_pid -= 1;
                currentPage = current_pid;
            }
            first.removeViewAt(index);
            result = true;
        }
        return result;

    }

    /**
     * @param scrollViewListener the scrollViewListener to set
     */
    public void setPageScrollViewListener(PageScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * 
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    public static interface PageScrollViewListener {
        void onScrollEnd(PageScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
