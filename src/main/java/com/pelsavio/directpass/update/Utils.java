/*
 * Chooses and creates the APK download folder, finds a downloaded APK in it and resolves the app's
 * data directory. getApkFolderPath uses the external "mobile_security" folder when storage is
 * mounted and the internal "product" folder otherwise, storing the choice in static DN_PATH.
 * findAPK stores its last result in static PATH. Every call overwrites both, so readers see
 * whatever the latest call left.
 */
package com.pelsavio.directpass.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Utils {

    private static final String LOG_TAG = "Utils";

    public static String DN_PATH;
    public static String PATH;

    public static String getApkFolderPath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String auSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/mobile_security/";
            DN_PATH = auSDCardPath;

            File file = new File(auSDCardPath);
            // The mkdirs result is ignored, so an existing folder is simply reused.
            file.mkdirs();

        } else {
            DN_PATH = context.getFilesDir().getAbsolutePath() + "/product/";
            File file = new File(DN_PATH);
            file.mkdirs();
            // Only the internal folder is given mode 775, by running a shell command.
            chmod(DN_PATH);
        }
        return DN_PATH;
    }

    public static String getApkPath(Context context) {
        String apk = findAPK(getApkFolderPath(context));
        Log.d(LOG_TAG, "Apk =" + apk);
        return apk;
    }

    public static String findAPK(String strDir) {
        File file = new File(strDir);
        // Returns the first name ending in ".apk", ignoring case, in listFiles order, which has no
        // guaranteed order; a missing folder gives null.
        if (file.exists() && file.listFiles() != null) {
            for (File f : file.listFiles()) {
                if (f.getName().toLowerCase().endsWith(".apk")) {
                    PATH = f.getAbsolutePath();
                    return PATH;
                }
            }
        }
        // PATH is reset to null when nothing matches.
        PATH = null;
        return PATH;
    }

    /**
     * Changes the permission of the given path to 775.
     *
     * @param path the path where to change permission
     */
    public static void chmod(String path) {
        String command = "chmod 775 " + path;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // Blocks until chmod exits. Exit code 0 is logged as success, exceptions are only
            // printed, and the process is always destroyed in finally.
            int updateProduct = process.waitFor();
            if (updateProduct == 0) {
                Log.d(LOG_TAG, "chmod " + path + "success");
            } else {
                Log.d(LOG_TAG, "chmod " + path + "failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static String getAppDir(Context context) {
        String dir = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            dir = appInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the parent of the files dir when the package cannot be looked up.
            dir = context.getFilesDir().getParent();
        }

        // Guarantees a trailing slash, so callers can append relative paths, as clearAUTemp does.
        if (!dir.endsWith("/")) {
            dir += "/";
        }

        return dir;
    }
}
