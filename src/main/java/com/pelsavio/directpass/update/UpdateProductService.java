/*
 * Runs a product download-and-install flow as an Android service, and also offers static helpers
 * for an update check that needs no service instance. When the service starts, onStart sends two
 * messages to a handler on a private HandlerThread. The first empties the AU_Temp folder. The
 * second checks connectivity and any APK already downloaded, then launches an AsyncTask whose
 * background step queries the AU server through TmmsAntiMalwareJni, checks free storage and
 * downloads. parseAUReturnCode maps the native result to the UPDATE_* codes, which onPostExecute
 * turns into a notification before stopping the service. Static fields such as mUpdateNow and
 * mVersionInfo are shared across instances, and mUpdateNow stops a second start from running a
 * parallel update until onDestroy resets it.
 */
package com.pelsavio.directpass.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateProductService extends Service {
    /**
     * Result codes produced by parseAUReturnCode and read by onPostExecute; several are also
     * passed to UpdateProductNotification as notification ids.
     */
    public static final int UPDATE_SUCCESSFUL = 0;
    public static final int NO_UPDATE_NEEDED = 1;
    public static final int UPDATE_FAILED = 2;
    public static final int UPDATE_CANCELLED = 3;
    public static final int UPDATE_OTHER_UPDATE = 4;
    public static final int UPDATE_NOT_MEMORY = 5;
    public static final int UPDATE_FILE_DAMAGED = 6;
    /**
     * Message codes for UIHandler; only MESSAGE_CLEAR_TEMP and MESSAGE_UPDATE_PRODUCT have cases
     * there, and any other code goes to the default Handler behaviour.
     */
    private static final int MESSAGE_CLEAR_TEMP = 800;
    private static final int MESSAGE_UPDATE_PRODUCT = 801;
    private static final int MESSAGGE_UPDATE_NOTIFICATION_PROGRESS = 802;
    private static final int MESSAGGE_UPDATE_NOTIFICATION_TEXTVIEW_TEXT = 803;
    static final Logger Log = LoggerFactory.getLogger(UpdateProductService.class);
    /**
     * Static, so it outlives a single service instance; it is set in onStart and cleared only in
     * onDestroy.
     */
    private static boolean mUpdateNow = false;
    private static String mVersionPath;
    /**
     * Version string passed to updateProduct: either the version of an APK already downloaded or
     * the installed version from mVersionInfo, as chosen in doUpdateProduct.
     */
    private static String mVersionForAu;
    private static VersionInfo mVersionInfo;
    /**
     * Set in onBind and cleared in onDestroy; clients read it through the binder's isBoundService.
     */
    private static boolean mIsBound = false;
    private UpdateProductTask mUpdateProductTask;
    private HandlerThread mThread;
    private UIHandler mHandler;
    private Binder mBinder = new UpdateProductBinder();
    /**
     * Recreated in every onCreate, so its size is always 0 when the thread name is built, giving
     * "update-service-1".
     */
    private List<HandlerThread> mThreadList;

    /**
     * Cancels without needing a service instance. It asks the native layer to cancel, clears the
     * UPDATE_SUCCESSFUL notification, posts a false BooleanEvent and clears both flags in
     * AccountStatusHelper; a nonzero native result is only logged after all of that has happened.
     */
    public static void cancelUpdateByJni(Context context) {
        Log.debug("");
        int ret = TmmsAntiMalwareJni.cancelProductUpdate();
        UpdateProductNotification.clearNotification(context, UPDATE_SUCCESSFUL);
        EventBus.getDefault().post(new BooleanEvent(5002, false));
        AccountStatusHelper.setBoundService(context, false);
        AccountStatusHelper.setStartedService(context, false);
        if (ret != 0) {
            Log.error("cancelProductUpdate ERROR!");
        }
    }


    /**
     * This function checks for a product update and shows a notification
     * when one is available.
     *
     * @param context application context
     */
    public static void checkProductUpdate(Context context) {

        Log.debug("Do product update check");
        UpdateProductNotification.clearNotification(context, UPDATE_SUCCESSFUL);
        UpdateProductNotification.clearNotification(context, UPDATE_FAILED);
        // Points the native VERSION_PATH at the app's files dir plus "/product/", the same folder
        // used for internal APK storage.
        TmmsAntiMalwareJni.VERSION_PATH = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/product/";
        Log.debug("VERSION_PATH = " + TmmsAntiMalwareJni.VERSION_PATH);

        //check net work
        boolean netStat = new ConnectivityChecker(context).checkConnectivity();
        if (!netStat) {
            Log.warn("Network not exist, do not check product update");
            return;
        }

        // Called for its side effects: it sets Utils.DN_PATH and creates the download folder, and
        // the returned path is discarded here.
        Utils.getApkFolderPath(context);

        // Loaded lazily so the check also works when onCreate has not run in this process.
        if (mVersionInfo == null) {
            mVersionInfo = VersionInfo.getInstance(context);
        }
        int ret = doUpdateCheck(context, mVersionInfo.getVerStringForAU());
        Log.debug("In checkProductUpdate, doUpdateCheck return = " + ret);
        // -1 is the same code on which doProductUpdate starts a download; every other result
        // leaves both notifications cleared.
        if (ret == -1) {
            UpdateProductNotification.showUpdateNotification(context);
        }
    }


    /**
     * This function clear AU_Temp dir used by AU
     */
    private void clearAUTemp() {
        String AUTempPath = Utils.getAppDir(this.getApplicationContext()) + "Library/AU_Data/AU_Temp";
        Log.debug("AUTempPath = " + AUTempPath);
        deleteFiles(AUTempPath, false);
    }

    /*The following method will get the update info from remote AU server.
     * Parameter:
     * context: application context can get from function getApplicationContext().
     * VersionSet: version info that contains product version,pattern version and pattern update date,
     *             can get VersionSet from mVersionInfo.getVerStringForAU();
     * */
    public static int doUpdateCheck(Context context, String VersionSet) {
        // get proxy setting
        String auProxy = ProxyInformation.getAuProxyHost(context);
        int auPort = ProxyInformation.getAuProxyPort(context);

        // A null or empty host becomes "NA", and so do the address, user name and password below.
        if (TextUtils.isEmpty(auProxy)) {
            auProxy = "NA";
        }
        // Flag passed to the native call: 1 when a host and a port are both set, 0 when the host
        // is "NA" or the port is -1. For example, an empty host with port 8080 gives 0.
        int auProxyPort = 1;
        if (auProxy == "NA" || auPort == -1) {
            auProxyPort = 0;
        }
        // Proxy credentials are always sent as "NA"; none are read from settings.
        String auProxyUsername = "NA";
        String auProxyPassword = "NA";

        String auAddress = ProxyInformation.getAuAddress(context);
        if (auAddress == null) {
            auAddress = "NA";
        }
        String apkFolderPath = Utils.getApkFolderPath(context);

        int product_type;
        try {
            // Packages whose name contains "jpcessp" use the cessp product type resource. Either
            // resource must parse as an int, or the method returns -1 without contacting the
            // server.
            if (context.getPackageName().indexOf("jpcessp") != -1) {
                product_type = Integer.parseInt(context.getString(R.string.au_phone_product_cessp_type));
            } else {
                product_type = Integer.parseInt(context.getString(R.string.au_phone_product_type));
            }
        } catch (NumberFormatException e) {
            Log.error("the product type format error!");
            e.printStackTrace();
            return -1;
        }

        Log.debug("product_type = " + product_type);

        //get update info from AU server
        int ret = TmmsAntiMalwareJni.getProductUpdateInfo(auProxy,
                auPort,
                auProxyUsername,
                auProxyPassword,
                auProxyPort,
                auAddress,
                VersionSet,
                apkFolderPath,
                TmmsAntiMalwareJni.getAuPath(context),
                product_type);
        Log.debug("getProductUpdateInfo return = " + ret);
        Log.debug("doInBackground, getProductUpdateInfo over! ret = " + ret + ", auMessage = " + TmmsAntiMalwareJni.getErrorMessage());

        // Returns the native code unchanged. Callers act on -1 (notify or download) and -2
        // (doUpdateProduct keeps the stored APK).
        return ret;
    }


    /**
     * Runs on the HandlerThread in response to MESSAGE_UPDATE_PRODUCT. It decides whether an
     * existing APK is reused and which version string the download will send, then starts
     * UpdateProductTask. With no network it shows notification 7, stops the service and returns
     * without downloading.
     */
    private void doUpdateProduct() {
        boolean netStat = new ConnectivityChecker(getApplicationContext()).checkConnectivity();
        if (!netStat) {
            Log.warn("Mobile network status is DISCONNECTED");
            UpdateProductNotification.setNotification(getApplicationContext(), 7);
            stopSelf();
            doUnbind();
            return;
        }

        // Three outcomes. With no APK, leftovers are deleted and the installed version is used. An
        // APK whose version has three dot-separated parts and whose size matches is checked
        // against the server. Anything else is deleted and the installed version is used.
        if (CheckApkExistOrNot()) {
            Log.debug("Apk exist, check its version.");

            mVersionForAu = TmmsAntiMalwareJni.getCurrentDownloadProductVersion();

            // A version such as "1.2.3" splits into three parts and passes; null or "1.2" is
            // treated as unusable.
            if (mVersionForAu != null && mVersionForAu.split("\\.").length == 3) {
                if (!TmmsAntiMalwareJni.checkDownloadProductSize()) {
                    Log.debug("Apk size does not match, download a new APK.");
                    deleteInstallApk(getApplicationContext());
                    // Falling back to the installed version means the download is requested
                    // relative to what is installed, not to the deleted APK.
                    mVersionForAu = mVersionInfo.getVerStringForAU();
                } else {
                    Log.debug("check if it need to download a new APK, current APK version=" + mVersionForAu);
                    int ret = doUpdateCheck(this.getApplicationContext(), mVersionForAu);
                    // On -2 the stored APK is kept, and the service stops without starting the
                    // task.
                    if (ret == -2) {
                        Log.debug("The latest Apk exist, lanuch install without download. ret= " + ret);
                        // Uses the same notification id that onPostExecute shows when a finished
                        // download leaves an APK in the folder.
                        UpdateProductNotification.setNotification(getApplicationContext(), UPDATE_FAILED);
                        stopSelf();
                        doUnbind();
                        return;
                    } else {
                        // Any result other than -2 deletes the stored APK, but mVersionForAu keeps
                        // that APK's version for the download.
                        Log.debug("The pre-download Apk is old, delete it and down a new APK.");
                        deleteInstallApk(getApplicationContext());
                    }
                }
            } else {
                Log.debug("can not find Apk version or the version format illegal, download a new APK.");
                deleteInstallApk(getApplicationContext());
                mVersionForAu = mVersionInfo.getVerStringForAU();
            }
        } else {
            Log.debug("Apk does not exist, download a new APK.");
            deleteInstallApk(getApplicationContext());
            mVersionForAu = mVersionInfo.getVerStringForAU();
        }

        Log.debug("current thread: " + Thread.currentThread().getName());

        // A new task is created each time because an AsyncTask instance can execute only once;
        // onDestroy cancels the one held here.
        mUpdateProductTask = new UpdateProductTask();
        mUpdateProductTask.execute();
    }

    /*The following method will delete all files specified by path
     * Parameter:
     * path: the path where to delete files
     * isDelete: whether the folder itself is deleted after it is emptied
     * */
    public void deleteFiles(String path, boolean isDelete) {
        Log.debug("Path = " + path + " isDelete = " + isDelete);

        try {
            // Recurses depth-first, and every child is deleted with isDelete true. The whole tree
            // below path is removed, and the root goes only when isDelete is true. For example,
            // for A/b/c.txt with isDelete false, c.txt and b are deleted and A is kept.
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles();
                // listFiles returns null for a plain file or on an I/O error, so a file is deleted
                // directly without recursion.
                if (files != null) {
                    for (File items : files) {
                        String filepath = items.toString();
                        deleteFiles(filepath, true);
                    }
                }
                if (isDelete == true) {
                    try {
                        // File.delete reports failure through its return value, which is only
                        // logged; a directory whose children could not be deleted stays in place.
                        boolean flag = file.delete();
                        Log.debug("delete file =" + file + " flag = " + flag);
                    } catch (Exception e) {
                        Log.error("failed to delete file: " + file + ", skip it");
                    }
                } else {
                    Log.debug("do not delete the root folder");
                }
            } else {
                // A missing path is logged and otherwise ignored, so callers may clear folders
                // that were never created.
                Log.error("Delete folder not exist");
            }
        } catch (Exception e) {
            Log.error("clear path failed!");
        }
    }

    public void deleteInstallApk(Context context) {
        // Empties both folders that Utils.getApkFolderPath can choose, so an APK saved while
        // storage was in a different state is also removed; the folders themselves are kept.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String auSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobile_security/";
            Log.debug("APK in Sdcard path = " + auSDCardPath);
            deleteFiles(auSDCardPath, false);
        }
        String auInsideMemo = context.getFilesDir().getAbsolutePath() + "/product/";
        Log.debug("APK in memory of system path = " + auInsideMemo);
        deleteFiles(auInsideMemo, false);
    }

    public void doUnbind() {
        // Only posts a false BooleanEvent and clears the bound and started flags in
        // AccountStatusHelper; no unbind call is made here.
        Log.debug("");
        EventBus.getDefault().post(new BooleanEvent(5002, false));
        AccountStatusHelper.setBoundService(this, false);
        AccountStatusHelper.setStartedService(this, false);
    }

    /**
     * Binding marks the service as both bound and started in AccountStatusHelper and sets the
     * static mIsBound. Every client gets the same UpdateProductBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.debug("");
        mIsBound = true;
        AccountStatusHelper.setBoundService(this, true);
        AccountStatusHelper.setStartedService(this, true);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug("");

        mThreadList = new ArrayList<>();
        // Reloaded on each create; checkProductUpdate reuses this static value instead of loading
        // its own.
        mVersionInfo = VersionInfo.getInstance(this.getApplicationContext());

        mThread = new HandlerThread("update-service-" + (mThreadList.size() + 1));
        mThread.start();
        mThreadList.add(mThread);
        // The handler runs on the HandlerThread's looper, so doUpdateProduct and clearAUTemp run
        // off the main thread.
        mHandler = new UIHandler(mThread.getLooper(), this);
    }

    @Override
    public void onDestroy() {
        Log.debug("");

        // Resetting mUpdateNow here is the only thing that lets a later onStart run another
        // update.
        mUpdateNow = false;
        mIsBound = false;
        AccountStatusHelper.setBoundService(this, false);
        AccountStatusHelper.setStartedService(this, false);

        // Runs the native cancel and clears the notification even when no update was in progress.
        cancelUpdateByJni(this);

        // cancel(true) interrupts the thread running doProductUpdate; a cancelled AsyncTask skips
        // onPostExecute, so the result notification is not posted.
        if (mUpdateProductTask != null && !mUpdateProductTask.isCancelled()) {
            mUpdateProductTask.cancel(true);
        }

        // quit stops the looper and drops pending messages, such as a MESSAGE_UPDATE_PRODUCT still
        // queued.
        if (mThread != null) {
            mThread.quit();
            mThread.interrupt();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("");
        // The default implementation calls onStart, where the work is done.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.debug("" + mUpdateNow);

        // Runs for every start request, including ones the guard below ignores.
        UpdateProductNotification.clearNotification(getApplicationContext(), UPDATE_FAILED);
        // Prevents overlapping runs: a start request during an update only clears the failure
        // notification.
        if (mUpdateNow) {
            Log.debug("update already running, ignore this start request");
            return;
        }

        mUpdateNow = true;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.string.product_update_title);
        mVersionPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/product/";
        Log.debug("mVersionPath = " + mVersionPath);

        // Both messages go to the same looper in order, so AU_Temp is emptied before
        // doUpdateProduct looks at the APK folder and starts the task.
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CLEAR_TEMP));
        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPDATE_PRODUCT));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.debug("" + mIsBound);
        // mIsBound is not cleared on unbind; it stays true until onDestroy.
        return super.onUnbind(intent);
    }

    /*following method checks whether a downloaded apk file exists in the apk folder*/
    public boolean CheckApkExistOrNot() {
        // getApkPath also recreates the APK folder and overwrites Utils.DN_PATH and Utils.PATH as
        // side effects.
        if (Utils.getApkPath(getApplicationContext()) == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isBound() {
        return mIsBound;
    }

    /**
     * Runs on the AsyncTask background thread. It builds the same proxy arguments as
     * doUpdateCheck, queries with the installed version, and only on -1 checks storage and
     * downloads mVersionForAu. The native code is then mapped to an UPDATE_* value.
     */
    private int doProductUpdate() {
        Log.debug("start doProductUpdate");

        // get proxy setting
        String auProxy = ProxyInformation.getAuProxyHost(getApplicationContext());
        int auPort = ProxyInformation.getAuProxyPort(getApplicationContext());
        int product_type;
        if (auProxy == null || auProxy.equals("")) {
            auProxy = "NA";
        }
        int auProxyPort = 1;
        if (auProxy == "NA" || auPort == -1) {
            auProxyPort = 0;
        }
        String auProxyUsername = "NA";
        String auProxyPassword = "NA";

        String auAddress = ProxyInformation.getAuAddress(this.getApplicationContext());
        if (auAddress == null) {
            auAddress = "NA";
        }
        try {
            if (this.getApplicationContext().getPackageName().indexOf("jpcessp") != -1) {
                product_type = Integer.parseInt(this.getApplicationContext().getString(R.string.au_phone_product_cessp_type));
            } else {
                product_type = Integer.parseInt(this.getApplicationContext().getString(R.string.au_phone_product_type));
            }
        } catch (NumberFormatException e) {
            Log.error("the product type format error!");
            e.printStackTrace();
            return 7;
        }

        Log.debug("auProxy=" + auProxy +
                "||auPort=" + auPort + "||auProxyUsername=" + auProxyUsername + "||getAuProxyPassword=" + auProxyPassword + "||proxyFlg=" + auProxyPort + "||auAddress=" + auAddress
                + "||VersionInfo.getVerStringForAU()=" + mVersionInfo.getVerStringForAU() + "||UpdateProductService.DN_PATH=" + Utils.DN_PATH + "||TmmsAntiMalwareJni.getAuPath()=" + TmmsAntiMalwareJni.getAuPath(getApplicationContext()) + "||product_type=" + product_type);

        // get update info from AU server
        int ret = TmmsAntiMalwareJni.getProductUpdateInfo(auProxy,
                auPort, auProxyUsername, auProxyPassword,
                auProxyPort, auAddress, mVersionInfo.getVerStringForAU(), Utils.getApkFolderPath(this.getApplicationContext()), TmmsAntiMalwareJni.getAuPath(this.getApplicationContext()), product_type);
        Log.debug("getProductUpdateInfo = " + ret);

        // The default 7, which maps to UPDATE_FAILED, is kept when the query returns -4.
        int update_product = 7;
        if (ret == -1) {

            // Size reported by the native layer; it is compared directly with the free-space byte
            // counts below.
            long size = TmmsAntiMalwareJni.getTotalSize();
            Log.debug("size = " + size);

            File path;
            StatFs stat;
            long blockSize;
            long availableBlocks;
            long freeStorage;
            // Stays true unless a mounted card has too little space, so with no card only the
            // internal check can fail.
            boolean bNeedSdcard = true;
            // Internal storage must hold 5 times the size when no card is mounted, and 4 times
            // when a card also holds 2 times. For example, with size 30 MB and a mounted card, the
            // card needs 60 MB and internal storage 120 MB; with no card, internal storage needs
            // 150 MB.
            int nFactor = 5;

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                bNeedSdcard = true;
                nFactor = 4;

                path = Environment.getExternalStorageDirectory();
                stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                Log.debug("sdcard blockSize = " + blockSize);
                availableBlocks = stat.getAvailableBlocks();
                Log.debug("sdcard availableBlocks = " + availableBlocks);
                // Both operands are long, so the product holds the full byte count of large
                // volumes.
                freeStorage = availableBlocks * blockSize;
                Log.debug("sdcard freeStorage = " + freeStorage + ", should has 2 times of APK size, need size = " + 2
                        * size);
                if (freeStorage < 2 * size) {
                    bNeedSdcard = false;
                }
            }

            path = Environment.getDataDirectory();
            stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            Log.debug("internal blockSize = " + blockSize);
            availableBlocks = stat.getAvailableBlocks();
            Log.debug("internal availableBlocks = " + availableBlocks);
            freeStorage = availableBlocks * blockSize;
            Log.debug("internal freeStorage = " + freeStorage + ", should has + " + nFactor
                    + " times of APK size, need size = " + nFactor * size);

            // A shortage in either place gives 16, which parseAUReturnCode maps to
            // UPDATE_NOT_MEMORY, and no download starts.
            if (freeStorage < nFactor * size || bNeedSdcard == false) {
                Log.warn("Not enough storage is available to update pattern.");
                update_product = 16;
            } else {
                // Downloads with mVersionForAu from doUpdateProduct, not the installed version
                // used in the query, into Utils.DN_PATH as last set by getApkFolderPath.
                update_product = TmmsAntiMalwareJni.updateProduct(auProxy, auPort, auProxyUsername, auProxyPassword, auProxyPort, auAddress, mVersionForAu, TmmsAULibPrepare.getUserAgent(), Utils.DN_PATH, TmmsAntiMalwareJni.getAuPath(this.getApplicationContext()), product_type);
            }

            Log.debug("update_product return = " + update_product);
            Log.debug("doInBackground, updateProduct over! ret = " + update_product + ", auMessage = " + TmmsAntiMalwareJni.getErrorMessage());
        } else if (ret == -2 || ret == -3) {
            // UPDATE_OTHER_UPDATE equals 4, which parseAUReturnCode maps again, so -2 and -3 end
            // as NO_UPDATE_NEEDED.
            update_product = UpdateProductService.UPDATE_OTHER_UPDATE;
        } else if (ret != -4) {
            // Any other code passes through unchanged; for example, 10 becomes UPDATE_CANCELLED
            // and 0 becomes UPDATE_SUCCESSFUL.
            update_product = ret;
        }

        return parseAUReturnCode(update_product);

    }

    /**
     * Maps native codes to the UPDATE_* constants. Any code not listed, including negative ones,
     * becomes UPDATE_OTHER_UPDATE; for example, 47 gives UPDATE_FILE_DAMAGED (6).
     */
    public static int parseAUReturnCode(int update_product) {
        int retVal = UPDATE_SUCCESSFUL;
        switch (update_product) {
            case 0: {
                retVal = UPDATE_SUCCESSFUL;
                break;
            }
            case 4: {
                retVal = NO_UPDATE_NEEDED;
                break;
            }
            case 7: {
                retVal = UPDATE_FAILED;
                break;
            }
            case 10: {
                retVal = UPDATE_CANCELLED;
                break;
            }
            case 16: {
                retVal = UPDATE_NOT_MEMORY;
                break;
            }
            case 47: {
                retVal = UPDATE_FILE_DAMAGED;
                break;
            }
            default:
            {
                retVal = UPDATE_OTHER_UPDATE;
                break;
            }
        }
        return retVal;
    }


    /**
     * Returned to every bound client. Most methods forward to static members, so only
     * isBoundService depends on this service instance.
     */
    public class UpdateProductBinder extends Binder {
        public void updateNotificationBuilderProgress(int max, int progress, boolean indeterminate) {
            if (UpdateProductNotification.mNotificationUtils != null) {
                UpdateProductNotification.mNotificationUtils.updateProgress(max, progress, indeterminate);
            }
        }

        /**
         * Changes the RemoteViews of the shared notification object in place; the change appears
         * once that notification is posted again.
         */
        public void updateNotificationProgress(int viewId, int max, int progress, boolean indeterminate) {
            if (UpdateProductNotification.notification.contentView != null) {
                UpdateProductNotification.notification.contentView.setProgressBar(viewId, max, progress, indeterminate);
            }
        }

        public void updateNotificationTextViewText(int viewId, CharSequence text) {
            if (UpdateProductNotification.notification.contentView != null) {
                UpdateProductNotification.notification.contentView.setTextViewText(viewId, text);
            }
        }

        public void cancelUpdate(Context context) {
            UpdateProductService.cancelUpdateByJni(context);
        }

        /**
         * Runs only the static update check and notification, not the download flow.
         */
        public void doProductUpdate(Context context) {
            UpdateProductService.checkProductUpdate(context);
        }

        public boolean isBoundService() {
            return UpdateProductService.this.isBound();
        }

        /**
         * Passing false does nothing.
         */
        public void setNotification(Context context, boolean visibility) {
            if (visibility) {
                UpdateProductNotification.showNotification(context);
            }
        }
    }

    /**
     * Holds the service through a WeakReference, so queued messages do not keep a destroyed
     * service reachable.
     */
    private static class UIHandler extends Handler {
        private WeakReference<UpdateProductService> mReference;

        public UIHandler(Looper looper, UpdateProductService service) {
            super(looper);
            mReference = new WeakReference<UpdateProductService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_PRODUCT:
                    mReference.get().doUpdateProduct();
                    break;
                case MESSAGE_CLEAR_TEMP:
                    mReference.get().clearAUTemp();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private class UpdateProductTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            Log.debug("current thread: " + Thread.currentThread().getName());
            Log.debug("start doInBackground");

            // Posts notification 0 before any network work starts.
            UpdateProductNotification.setNotification(getApplicationContext(), 0);

            return doProductUpdate();
        }

        @Override
        protected void onPostExecute(Integer result) {

            Log.debug("UpdateProductTask onPostExecute: " + result);

            // Clears the UPDATE_SUCCESSFUL notification, the one cancelUpdateByJni also clears,
            // before the outcome is posted.
            UpdateProductNotification.clearNotification(getApplicationContext(), UPDATE_SUCCESSFUL);

            // AU_Temp is emptied after every finished run, as well as before it in onStart.
            clearAUTemp();

            // A cancelled run shows notification 1 and returns before the other result branches.
            if (result == UPDATE_CANCELLED) {
                Log.debug("User cancelled.");
                UpdateProductNotification.setNotification(getApplicationContext(), 1);
                UpdateProductService.this.stopSelf();
                UpdateProductService.this.doUnbind();
                return;
            }

            if (result == UPDATE_SUCCESSFUL) {
                Log.debug("Launch new apk to install");
                // After a success the APK folder is scanned again: a found APK gives notification
                // id UPDATE_FAILED, and none gives UPDATE_FILE_DAMAGED.
                UpdateProductNotification.setNotification(getApplicationContext(), CheckApkExistOrNot() ? UPDATE_FAILED : UPDATE_FILE_DAMAGED);
            } else if (result == NO_UPDATE_NEEDED) {
                UpdateProductNotification.setNotification(getApplicationContext(), 3);
                Log.debug("No update needed");
            } else {
                if (result == UPDATE_FILE_DAMAGED) {
                    UpdateProductNotification.setNotification(getApplicationContext(), 4);
                    Log.debug("File damaged, not launch it");
                } else if (result == UPDATE_NOT_MEMORY) {
                    UpdateProductNotification.setNotification(getApplicationContext(), 5);
                    Log.debug("No memory limit, not launch it");
                } else {
                    UpdateProductNotification.setNotification(getApplicationContext(), 6);
                    Log.debug("Download failed, not launch it");
                }
            }
            // Every non-cancelled result ends here; onDestroy then resets mUpdateNow for the next
            // start.
            UpdateProductService.this.stopSelf();
            UpdateProductService.this.doUnbind();
        }
    }
}
