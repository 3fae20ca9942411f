/*
 * Groups device helpers: unit conversions between dp, sp and pixels, finding a bindable local
 * port, network status, an MD5 hex digest, and toggling screen capture. Screen capture goes
 * through a chain of overloads, Fragment to Activity to Window, where FLAG_SECURE is set or
 * cleared. A separate pair of methods persists a boolean capture preference in a LocalPreference
 * store named "dev.cap".
 */
package com.pelsavio.directpass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUtils {

    final static Logger Log = LoggerFactory.getLogger(DeviceUtils.class);
    static String DEV_CAPABILITY = "dev.cap";
    static String KEY_CAPTURE_SCREEN = "cap.scr";

    /**
     * The cast truncates. Example: 10 dip at density 2.0 gives 20 px, and at density 1.5, 5 dip
     * gives 7.5, which becomes 7.
     */
    public static int convertDIPtoPixel(Context context, int dip) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

    /**
     * Uses the scaled density, so the user's font scale affects the result as well as screen
     * density.
     */
    public static int convertSPtoPixel(Context context, int sp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    /**
     * Any IOException from binding is rethrown as a new IOException with the message "no free port
     * found".
     */
    public static ServerSocket create(int port) throws IOException {
        try {
            return new ServerSocket(port);
        } catch (IOException e) {
            throw new IOException("no free port found");
        }
    }

    /**
     * Binding port 0 lets the system choose a free port, which is read and then released. Returns
     * -1 if binding fails.
     */
    public static int findFreePort() {
        int port = -1;
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
        } catch (Exception e) {
            port = -1;
        }

        Log.debug("freeport:" + port);
        return port;
    }

    private static String getDeviceID(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

    private static String getMACAddress(Context context) {
        WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * The ServerSocket returned by create is closed before returning, so the port can be taken
     * again before the caller binds it.
     */
    public static int getPort(int port) {
        try {
            ServerSocket serverSocket = create(port);
            System.out.println("listening on port: " + serverSocket.getLocalPort());
            int localPort = serverSocket.getLocalPort();
            serverSocket.close();
            return localPort;

        } catch (IOException ex) {
            // Falls through to return -1 whenever create throws.
            System.err.println("no available ports");
        }

        return -1;
    }

    /**
     * Returns false when there is no connectivity service or no active network. An exception while
     * querying is printed and also yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null && connManager.getActiveNetworkInfo() != null) {
            try {
                result = connManager.getActiveNetworkInfo().isConnectedOrConnecting();
                Log.debug("connected: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null if MD5 is unavailable. A null input throws NullPointerException.
     */
    public static String md5Digest(String input) {
        MessageDigest md = null;
        String encoded = null;
        input.getBytes();
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            encoded = toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean readWindowCaptureCapability() {
        LocalPreference pref = new LocalPreference(DEV_CAPABILITY);
        return pref.read(KEY_CAPTURE_SCREEN, false);
    }

    /**
     * Does nothing for a null fragment or one with no activity, and does not touch the stored
     * preference.
     */
    public static void setWindowCaptureCapability(Fragment fragment, boolean allow) {
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            setWindowCaptureCapability(activity, allow);
        }
    }

    /**
     * Masking with 0xFF turns negative bytes into 0–255, and single-digit results get a leading
     * zero. Example: byte -1 becomes "ff" and byte 10 becomes "0a".
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static void writeWindowCaptureCapability(boolean allow) {
        LocalPreference pref = new LocalPreference(DEV_CAPABILITY);
        pref.write(KEY_CAPTURE_SCREEN, allow);
    }

    public static void setWindowCaptureCapability(Activity activity, boolean allow) {
        if (activity != null) {
            Window window = activity.getWindow();
            setWindowCaptureCapability(window, allow);
        }
    }

    /**
     * When allow is false, FLAG_SECURE blocks screenshots and display on non-secure outputs; when
     * it is true, the flag is cleared. A null window is ignored.
     */
    public static void setWindowCaptureCapability(Window window, boolean allow) {
        if (window != null) {
            if (!allow) {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Adds 0.5 before the cast to round. Example: 75 px at density 2.0 gives 37.5 + 0.5, which
     * becomes 38.
     */
    public static int convertPixelToDip(Context context, float pixels) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pixels / scale + 0.5f);
    }

    /**
     * Uses system resources rather than a context, giving raw pixel dimensions of the default
     * display.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
