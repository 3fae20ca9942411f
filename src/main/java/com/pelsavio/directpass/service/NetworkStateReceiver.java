/*
 * Handles four system or app broadcasts, told apart by action string. Boot resets the stored bound
 * and started service flags, and a locale change is only logged. A connectivity change updates the
 * UrlUtils connected flag and rebroadcasts the state under NSL_INTENT with a boolean extra. The
 * watchdog action starts a background HTTP GET to the tower info URL.
 */
package com.pelsavio.directpass.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkStateReceiver extends BroadcastReceiver {
    static final Logger Log = LoggerFactory.getLogger(NetworkStateReceiver.class);

    //Constants
    public static final String NSL_INTENT = "com.pelsavio.intent.action.networkstate";
    /**
     * Extra key on NSL_INTENT broadcasts: true when the active network is Wi-Fi or mobile, false
     * when there is no active network.
     */
    public static final String NSL_Extra = "connectivity";
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            Log.debug("BOOT_COMPLETED");
            // After a reboot no service can still be bound or started, so both flags are cleared
            // to keep earlier state from being read as current.
            AccountStatusHelper.setBoundService(context, false);
            AccountStatusHelper.setStartedService(context, false);
        }else if(Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())){
            Log.debug("Device locale changed.");
        }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            Log.debug("Network connectivity changed.");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Any active network sets the flag true, even a type that matches neither check below,
            // such as Ethernet, for which no broadcast is sent.
            UrlUtils.setNetworkConnected(networkInfo != null);
            if(networkInfo != null) {
                Intent nsl = new Intent(NSL_INTENT);
                nsl.putExtra(NSL_Extra, true);
                // A network has one type, so at most one of these two checks sends the broadcast.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    context.sendBroadcast(nsl);
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    context.sendBroadcast(nsl);
                }
            } else {
                Log.info("NO INTERNET");
                Intent nsl = new Intent(NSL_INTENT);
                nsl.putExtra(NSL_Extra, false);
                context.sendBroadcast(nsl);
            }
        }else if("directpass.intent.action.TOWER_WATCHDOG".equals(intent.getAction())){
            // A fresh task is needed for each broadcast, because an AsyncTask instance can execute
            // only once.
            new watchDogTask().execute(context);
        }
    }

    private class watchDogTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            String GET_URL = EnvProperty.DP_TOWER_GETTOWERINFO;
            Context context = params[0];
            try{
                URL obj = new URL(GET_URL);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("User-Agent", "DP_ANDROID_Tower_3_5");

                // getResponseCode sends the request. A refused connection or failed read lands in
                // the catch, which treats it as the tower not running.
                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // The body is read to the end but not used afterwards.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

            } catch (IOException e) {
                Log.debug("IOException: Tower already been killed. Start Tower!");
            }

            // True is returned whether or not the request failed, and no onPostExecute reads it.
            return true;
        }
    }

}
