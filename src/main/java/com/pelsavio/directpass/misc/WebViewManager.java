/*
 * Keeps a process-wide static list of WebPageData, one per web view position, plus the index of
 * the last changed entry. captureWebContent renders a WebView to a bitmap, taking an XWalk
 * TextureView's bitmap when one is found and otherwise drawing the view. It writes that bitmap as
 * a JPEG under the app's files/snapshot folder and fills a WebPageData with path, title, URL and
 * index. captureWebContent does not store the result; add and update place entries in the list.
 * The getters read the same list, and empty or bad input is signalled with TrendException codes
 * from 22001 to 22004.
 */
package com.pelsavio.directpass.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsavio.directpass.activity.WebScrollViewTabActivity;
import com.pelsavio.directpass.data.WebPageData;
import com.pelsavio.directpass.exception.TrendException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebViewManager
 * 
 * Singleton - Storage in static way <br>
 * 
 */
public class WebViewManager {        
    /**
     * One entry per web view position; every method here reads and writes this same static list.
     */
    private static ArrayList<WebPageData> cache             = new ArrayList<WebPageData>();
    /**
     * -1 means none has been set, and getLastModifiedPageData returns null for it.
     */
    private static int                    lastModifieIndex  = -1;
    static final Logger Log = LoggerFactory.getLogger(WebScrollViewTabActivity.class);

    /**
     * Add webpage info into cache
     * 
     * @param index
     * @param webp
     */
    public static void add(int index, WebPageData webp) throws TrendException {
        Log.debug("Add WebPageData to index:" + index);
        Log.debug("cache.size()" + cache.size());

        // Any index at or past the end appends, so with two entries add(5, x) stores x at position
        // 2, not 5; smaller indexes replace through update.
        if (index >= cache.size()) {
            cache.add(webp);
        } else {
            update(index, webp);
        }
    }

    public static WebPageData captureWebContent(float scale, float top, float width, float height,
                                                WebView webView, int current_webview_index,
                                                boolean show_webviews_effect,
                                                Context activityContext) {
        Log.debug("captureWebContent parameters width:" + width + " height:" + height);
        Log.debug("current_webview_index:" + current_webview_index);

        String snapshot_dir = activityContext.getFilesDir() + "/snapshot";
        String thumb_file_name = "";
        WebPageData wpd = null;
        // 先试着得到此Web页面资料
        wpd = current_webview_index < WebViewManager.getCount()
                ? WebViewManager.getPageData(current_webview_index) : null;
        // 建立snapshot目录
        if (!new File(snapshot_dir).exists() || !new File(snapshot_dir).isDirectory()) {
            // mkdir creates only the last folder; getFilesDir already gives an existing app
            // directory.
            new File(snapshot_dir).mkdir();
        }
        TextureView xwalkTextureView = findXWalkTextureView(webView);
        FileOutputStream fos = null;
        Bitmap bmpWebView = null;

        if (xwalkTextureView != null) {
            bmpWebView = xwalkTextureView.getBitmap();
        } else {
            // A WebView of the platform has no XWalk TextureView: the view draws the page itself.
            bmpWebView = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(bmpWebView));
        }

        // TextureView.getBitmap returns null when its surface texture is not available.
        if (bmpWebView == null) {
            Log.warn("can't getBitmap for xwalkTextureView");
            return null;
        }

        // A cached entry with a thumbnail path keeps that path: the old file is deleted and the
        // new JPEG is written under the same name, so anything holding the path sees the new
        // image.
        if (wpd != null && wpd.thumbnail_file_path != null && wpd.thumbnail_file_path.length() > 0) {
            thumb_file_name = wpd.thumbnail_file_path;
            File old_thumb = new File(wpd.thumbnail_file_path);
            if (old_thumb.exists() == true) {
                boolean d_success = old_thumb.delete();
                if (d_success == true) {
                    Log.debug("thumb_file:" + thumb_file_name + "deleted.");
                } else {
                    Log.error("Fail to delete thumb_file:" + thumb_file_name);
                }
            }

        } else {
            wpd = new WebPageData();
            // New names use the current time in milliseconds inside the snapshot folder.
            thumb_file_name = snapshot_dir + "/" + System.currentTimeMillis() + ".jpg";
        }
        try {
            fos = new FileOutputStream(thumb_file_name);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.error(e.getLocalizedMessage());
        }
        if (fos != null) {
            // Saved as JPEG at quality 100; the bitmap is recycled right after, so it must not be
            // used again past this point.
            bmpWebView.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Log.debug("compress bmp to thumb_file:" + thumb_file_name);
            bmpWebView.recycle();
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.error(e.getLocalizedMessage());
            }
            System.gc();
        }
        // The filled object is only returned, not put into the cache; the caller has to store it.
        wpd.thumbnail_file_path = thumb_file_name;
        wpd.title = webView.getTitle();
        wpd.url = webView.getUrl();
        wpd.index = current_webview_index;   
        Log.debug("thumb_file_name:" + thumb_file_name + "@" + current_webview_index);
        System.gc();
        return wpd;

    }

    /**
     * Leaves the cache empty; lastModifieIndex keeps its value, but getLastModifiedPageData still
     * returns null because the cache is empty.
     */
    public static void cleanAll() {
        for (int i = 0; i < cache.size(); i++) {
            WebPageData wpd = cache.get(i);
            cache.remove(i);
        }
        cache.clear();
    }

    /**
     * If the parent of a TextureView is an XWalk view, return that TextureView
     * return null if not found
     *
     */
    private static TextureView findXWalkTextureView(ViewGroup v) {

        // Depth-first over child views: the first TextureView whose parent's class name contains
        // "XWalk" wins, and TextureViews with other parents are skipped.
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = v.getChildAt(i);
            if ( (child instanceof TextureView) == true ) {
                Object parent_of_child = child.getParent();
                if ( parent_of_child.getClass().toString().contains("XWalk") ) {
                    return (TextureView)child;
                }
            } else if ( child instanceof ViewGroup ) {
                TextureView rtv = findXWalkTextureView( (ViewGroup) child );
                if (rtv != null) return rtv;
            }
        }
        return null;
    }

    /**
     * Get the cached webpage at the last modified index <br>
     * Returns null if the cache is empty or the index is out of range
     */
    public static WebPageData getLastModifiedPageData() {
        // Example: with three entries, an index of 3 or -1 gives null and an index of 2 gives the
        // third entry.
        if (cache.isEmpty() || WebViewManager.lastModifieIndex < 0
                || WebViewManager.lastModifieIndex > cache.size() - 1) {
            return null;
        } else {
            return cache.get(WebViewManager.lastModifieIndex);
        }
    }

    /**
     * Get the cached webpage by indicated index <br>
     * Check whether a WebPageData of the specified index is existed first<br>
     * A WebPageData must be added before access the index
     */
    public static WebPageData getPageData(int index) {

        if (cache.size() <= 0) {
            return null;
        }
        // Only the empty case returns null; an index outside the list makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return cache.get(index);
    }

    /**
     * 
     * @param index
     * @throws Exception
     */
    public static String getThumbnail(int index) throws Exception {
        // An out-of-range index throws IndexOutOfBoundsException here; the TrendException below is
        // raised only when the stored entry itself is null.
        WebPageData wbpd = cache.get(index);
        if (wbpd == null) {
            throw new TrendException("cache size is empty",
                                     new UnsupportedOperationException(), 22004);
        }
        return wbpd.thumbnail_file_path;
    }

    /**
     * Retrieve cache size from manager
     */
    public static int getCount() {
        return cache.size();
    }
    
    /**
     * Retrieve cache from manager
     */
    public static ArrayList<WebPageData> getCache() {
        // Returns the live list, so changes made through it change this manager's state.
        return cache;
    }    

    /**
     * Print simple debug info<br>
     * E.g. Size:3{(1:Baidu)(2:Facebook)(3:LinkedIn)}
     */
    public static String printDebug() {
        StringBuilder sb = new StringBuilder();
        sb.append("Size:" + cache.size() + "{");
        for (WebPageData wpd : cache) {
            // Shows the index and title stored in each entry, which can differ from the list
            // position after removals.
            sb.append("(" + wpd.index + ":" + wpd.title + ")");
        }
        sb.append("}");
        return sb.toString();
    }
    
    
    /**
     * Remove the specified pos of WebPageData from manager
     * 
     * @param index
     * @throws Exception
     */
    public static void remove(int index) throws Exception {

        WebPageData wbpd = null;

        if (cache.size() <= 0) {
            throw new TrendException("cache size is empty",
                                     new UnsupportedOperationException(), 22002);
        }

        wbpd = cache.get(index);
        // Later entries shift down one place; the index field inside each WebPageData is left
        // unchanged.
        cache.remove(index);
        
    }


    /**
     * Update WebPageData to the indicated position of manager
     * 
     * @param index
     * @param wbpd
     */
    public static void update(int index, WebPageData wbpd) throws TrendException {
        WebPageData oldData = null;

        if (cache.size() < 0 || cache.isEmpty()) {
            throw new TrendException("cache size is empty",
                                     new UnsupportedOperationException(), 22002);
        }
        // An index outside the list throws IndexOutOfBoundsException from get before the later
        // checks run; a null entry at a valid index gives code 22003.
        oldData = cache.get(index);

        if (oldData == null) {
            throw new TrendException("wrong index in cache",
                                     new UnsupportedOperationException(), 22003);
        }

        if (index > cache.size()) {
            throw new TrendException("index exceed cache size",
                                     new UnsupportedOperationException(), 22001);
        }

        // Replaces in place, so the list size does not change.
        cache.set(index, wbpd);

    }

	/**
	 * No range check is made here; getLastModifiedPageData checks the value against the cache size
	 * when it is read.
	 */
	public static void setLastModifiedIndex(int lastModifieIndex) {
		WebViewManager.lastModifieIndex = lastModifieIndex;
	}

    
}
