/*
 * Loads a list of predefined websites from a JSON file bundled in the app's assets and parses it
 * with Gson into a PredefineWebsites object. The file is chosen by the display locale, or fixed to
 * Japanese by loadPredefineList_JP. Both loaders also keep the last parsed result on the instance.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.pelsavio.directpass.model.PredefineWebsites;
import com.pelsavio.directpass.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredefineListHelper {
    static final Logger Log = LoggerFactory.getLogger(PredefineListHelper.class);
    private static final String LOCAL_PREDEFINE_LIST_PATH = "predefinesite/";
    private static final String LOCAL_PREDEFINE_LIST_FILE_NAME = "pwm_predefined_list_%s.json";
    private Context mContext;
    private PredefineWebsites mPredefineWebsites;
    private static PredefineListHelper sInstance;

    /**
     * Replaces the cached instance whenever a different context is passed, which drops the list
     * loaded through the previous one.
     */
    public static PredefineListHelper getInstance(Context context) {
        if (null == sInstance || sInstance.mContext != context) {
            sInstance = new PredefineListHelper(context);
        }
        return sInstance;
    }

    public PredefineListHelper(Context context) {
        mContext = context;
    }

    private String readFile(String fileName) {
        AssetManager am = mContext.getAssets();

        StringBuilder sb = new StringBuilder();
        try {
            // Files are read from assets/predefinesite/. An IOException, such as the one a missing
            // file raises, yields an empty string.
            InputStream is = am.open(LOCAL_PREDEFINE_LIST_PATH + fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String s;
            while ((s = br.readLine()) != null) {
                // Lines are joined with no separator between them.
                sb.append(s);
            }
            br.close();
        } catch (IOException e) {
            Log.error("IOException: " + e.getMessage());
            return "";
        }

        return sb.toString();
    }

    public PredefineWebsites loadPredefineList() {
        String displayLocale = CommonUtils.getDispLocale(mContext);
        String predefineJson;
        // Only "ja-JP" and "zh-TW" have their own files. Any other locale, for example "fr-FR",
        // reads pwm_predefined_list_en.json.
        if (displayLocale.equals("ja-JP")) {
            predefineJson = readFile(String.format(LOCAL_PREDEFINE_LIST_FILE_NAME, "jp"));
        } else if (displayLocale.equals("zh-TW")) {
            predefineJson = readFile(String.format(LOCAL_PREDEFINE_LIST_FILE_NAME, "tw"));
        } else {
            predefineJson = readFile(String.format(LOCAL_PREDEFINE_LIST_FILE_NAME, "en"));
        }

        Gson gson = new Gson();
        // Gson returns null for empty input, so an unreadable asset leaves null both as the return
        // value and in mPredefineWebsites.
        mPredefineWebsites = gson.fromJson(predefineJson, PredefineWebsites.class);
        return mPredefineWebsites;
    }

    /**
     * Always reads the Japanese file, whatever the display locale, and also replaces the kept
     * result.
     */
    public PredefineWebsites loadPredefineList_JP() {
        String predefineJson;
        predefineJson = readFile(String.format(LOCAL_PREDEFINE_LIST_FILE_NAME, "jp"));

        Gson gson = new Gson();
        mPredefineWebsites = gson.fromJson(predefineJson, PredefineWebsites.class);

        return mPredefineWebsites;
    }

    public void preparePredefineList() {
        downloadPredefinelList();
    }

    private void downloadPredefinelList() {

    }

}
