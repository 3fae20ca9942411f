/*
 * Keeps favicon bitmaps as PNG files in a "Favicon" subfolder of the app's external download
 * directory, keyed by the appName string used as the file name. It also passes parsing task
 * control on to the shared FaviconParserExecutor. Every cache read, write and clear resolves the
 * folder through getPrivateDownloadStorageDir, which creates it on demand, so callers need no
 * setup step. Staleness is tracked in private shared preferences: checkExpiredOfFavicon reports
 * true until setExpiredOfFavicon has stored the fixed version string both methods use. File errors
 * are logged and swallowed, so failed reads return null and failed writes do nothing.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelsavio.directpass.favicon.FaviconParserExecutor;
import com.pelsavio.directpass.favicon.FaviconParserTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaviconParserHelper {
    static final Logger Log = LoggerFactory.getLogger(FaviconParserHelper.class);

    // Number of threads in the parser pool
    public static int THREAD_POOL_SIZE = 20;
    // Sets the number of units that thread stays alive if idle
    public static int THREAD_ALIVE_TIME = 60;

    /**
     * Preference file name read by checkExpiredOfFavicon and written by setExpiredOfFavicon; both
     * must use the same name for the expiry check to see the stored value.
     */
    private static final String SHARED_PREFERENCE_FAVICON = "shared_pref_favicon";

    public static String FAVICON_CACHE_FOLDER_NAME = "Favicon";

    private static FaviconParserHelper sInstance = null;

    private Context mContext;

    private FaviconParserExecutor executor = null;

    /**
     * Building a helper also calls initThreadPool, so each construction re-runs initExecutor on
     * the shared executor.
     */
    public FaviconParserHelper(Context context) {
        mContext = context;
        executor = FaviconParserExecutor.getInstance();
        initThreadPool();
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument and return that
     * same instance.
     */
    public static FaviconParserHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FaviconParserHelper(context);
        }
        return sInstance;
    }

    // Get (and create if needed) a sub folder of the app's private
    // external download directory.
    private File getPrivateDownloadStorageDir(Context context, String shortFolderName) throws Exception {
        // Get the directory for the app's private download directory.
        File folderName = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS), shortFolderName);
        // The result of mkdirs is not checked. It returns false when the folder already exists,
        // and the folder is returned either way.
        folderName.mkdirs();
        return folderName;
    }

    /**
     * Returns the decoded bitmap, or null when the file is absent, cannot be decoded (decodeFile
     * returns null) or any exception is caught.
     */
    private Bitmap readImageFile(String fileName) {

        try {
            File folderName = getPrivateDownloadStorageDir(mContext, FAVICON_CACHE_FOLDER_NAME);
            File f = new File(folderName.getPath(), fileName);

            if (f.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 keeps the alpha channel, so transparent favicon areas survive
                // decoding.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeFile(f.getPath(), options);
            }

        } catch (IOException e) {
            Log.error(e.getMessage());
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

        return null;
    }

    /**
     * Overwrites any cached file with the same name. fileName is used as a single path segment, so
     * the appName key must be a valid file name.
     */
    private void writeImageFile(String fileName, Bitmap bitmap) {
        try {

            File folderName = getPrivateDownloadStorageDir(mContext, FAVICON_CACHE_FOLDER_NAME);
            File f = new File(folderName.getPath(), fileName);

            if (!f.exists()) {
                f.createNewFile();
            }

            OutputStream os = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            Log.error(e.getMessage());
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    /****************************************
     * public methods for cache process
     ***************************************/

    // detect VERSION is changed or not
    public boolean checkExpiredOfFavicon() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                SHARED_PREFERENCE_FAVICON, Context.MODE_PRIVATE);
        // With the empty default, a first run never matches, so the cache counts as expired until
        // setExpiredOfFavicon has run once.
        String buildVersion = prefs.getString("build_version", "");
        String currentVersion = "5.80.1306";
        if(buildVersion.equals(currentVersion)) {
            return false;
        } else {
            return true;
        }
    }

    // clear cache folder Favicon
    public void clearAllCache() {
        try {
            File folderName = getPrivateDownloadStorageDir(mContext, FAVICON_CACHE_FOLDER_NAME);
            if (folderName.isDirectory()) {
                // Deletes only the direct children of the folder. File.delete fails on a subfolder
                // that is not empty, and the loop does not recurse.
                String[] children = folderName.list();
                for (int i = 0; i < children.length; i++) {
                    new File(folderName, children[i]).delete();
                }
            }
        } catch (IOException e) {
            Log.error(e.getMessage());
        } catch (Exception e) {
            Log.error(e.getMessage());
        }

    }

    /**
     * Only builds and configures the task. The caller must still pass it to addTask to queue it,
     * and appName goes to setPreParseURL unchanged.
     */
    public FaviconParserTask createTask(int priority, String urlString, String appName, int suitableSize, FaviconParserTask.FaviconParserListener listener) {
        FaviconParserTask task = new FaviconParserTask(mContext, urlString, priority);
        task.setSuitableSize(suitableSize);
        task.setPreParseURL(appName);
        task.setListener(listener);
        return task;
    }

    /**
     * appName must be the same key that was given to cacheFavicon, because it is used directly as
     * the file name.
     */
    public Bitmap findFaviconFromCache(String appName) {
        Bitmap images = readImageFile(appName);
        if (images == null) {
            Log.debug("file: "+appName+" is not exist");
        }
        return images;
    }

    public void setExpiredOfFavicon() {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(
                SHARED_PREFERENCE_FAVICON, Context.MODE_PRIVATE).edit();
        edit.putString("build_version", "5.80.1306");
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a later checkExpiredOfFavicon in this process already returns false.
        edit.apply();
    }

    public void addTask(FaviconParserTask task){
        executor.addTask(task);
    }

    public void cacheFavicon(Bitmap images, String appName) {
        writeImageFile(appName, images);
    }

    public void clearQueue() {
        executor.clear();
    }

    public void initThreadPool(){
        executor.initExecutor();
    }

    /**
     * taskId must be an id the executor knows; this helper keeps no task ids itself.
     */
    public void setTaskPriority(int taskId, int priority){
        executor.setPriority(taskId, priority);
    }

    public void stopAllTask() {
        executor.stopAll();
    }
}
