/*
 * Reads and writes named text files under a fixed directory inside the app's private files
 * directory. One instance, created from the first context passed to getInstance, serves every
 * caller. Its read and write methods are synchronized on that instance, so a read never overlaps a
 * write. Reads return the file content with line breaks dropped, or an empty string when the file
 * is missing or unreadable. Writes replace the whole file and report success as a boolean.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistDataHelper {
    static final Logger Log = LoggerFactory.getLogger(PersistDataHelper.class);
    public static final String TOWER_DATA_DIRECTORY = "/www/jxcore/node_modules/towerdb/Trend Micro/DirectPass/";
    private Context mContext = null;
    private volatile static PersistDataHelper sInstance = null;

    private PersistDataHelper(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation on a volatile field. Later calls ignore their context argument and
     * return the instance built with the first one.
     */
    public static PersistDataHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PersistDataHelper.class) {
                if (sInstance == null) {
                    sInstance = new PersistDataHelper(context);
                }
            }
        }

        return sInstance;
    }

    synchronized public String readPersistDataSync(String persistDataName) {
        File file = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // This is the same path the write method uses, because the directory constant ends
            // with a slash.
            file = new File(mContext.getFilesDir() + TOWER_DATA_DIRECTORY, persistDataName);
			if (!file.exists()) {
				return "";
			}
			
            fr = new FileReader(file);
            String line = "";
            StringBuilder sb = new StringBuilder();
            br = new BufferedReader(fr);
            // readLine strips line terminators and nothing adds them back, so content "a\nb" comes
            // back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
			
            fr.close();
            br.close();
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the returns as well; closing a reader a second time has no effect.
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception, since a missing file returns earlier without this log.
        Log.debug("Read " + persistDataName + " error!!");
        return "";
    }

    synchronized public boolean writePersistDataSync(String persistDataName, String data) {
        // Null or empty data is refused without touching the file, so an existing file cannot be
        // emptied through this method.
        if (TextUtils.isEmpty(data)) {
            Log.debug("empty data");
            return false;
        }

        File file = null;
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            file = new File(mContext.getFilesDir() + TOWER_DATA_DIRECTORY + persistDataName);
            Log.debug(mContext.getFilesDir().getAbsolutePath());
            try {
                if (!file.exists()) {
                    Log.debug("create file");
                    File folder = new File(mContext.getFilesDir() + TOWER_DATA_DIRECTORY);
                    // mkdirs creates every missing level of the nested directory. If creation
                    // fails, opening the FileWriter throws, and the method ends by returning
                    // false.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    file.createNewFile();
                }
                // The false argument truncates and overwrites the file rather than appending to
                // it.
                fw = new FileWriter(file, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fw = null;
            }

            if (fw != null) {
                bw = new BufferedWriter(fw);
                bw.write(data);
                fw.flush();
                bw.flush();
                try {
				    fw.close();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returns true once the data has been flushed, even if closing the writers then
                // fails.
                return true;
            } else {
                if (fw != null) {
                    fw.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.error("write " + persistDataName + " error!!");
        return false;
    }
}
