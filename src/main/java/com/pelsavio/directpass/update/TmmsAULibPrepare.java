/*
 * Prepares the update library on disk. setPath records the app directory and the APK path,
 * checkDirs makes a Library subdirectory under that directory, and installFiles extracts each APK
 * entry under a fixed assets prefix into it. setPath must run before the other two, since both
 * read the paths. checkDirs must run before installFiles, which creates no directories.
 * getUserAgent is a separate static helper.
 */
package com.pelsavio.directpass.update;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TmmsAULibPrepare {
  private static final String DEFAULT_PATTERN_NAME = "msvpnaos";
  private static final String LOG_TAG = "TmmsAULibPrepare";
  /**
   * Static and reassigned by installFiles, so once any instance has installed files, every
   * instance uses the new prefix.
   */
  private static String APK_FILE_PREFIX = "assets/PelsaVio/";
  /**
   * File names are appended directly, so this path must end with a separator; for example
   * "/data/home/" plus "Library" gives "/data/home/Library".
   */
  public String CORE_FILE_PATH;
  public String APK_FILE_PATH;

  // Builds a browser-like User-Agent from the OS version, locale, model and build id
  public static String getUserAgent() {
    String defaultUserAgent = "";
    Locale locale = Locale.getDefault();
    StringBuffer buffer = new StringBuffer();
    String strVer = Build.VERSION.RELEASE;
    if (strVer.length() > 0) {
      buffer.append(strVer);
    } else {
      // An empty release string is replaced by "1.0".
      buffer.append("1.0");
    }

    buffer.append("; ");
    String language = locale.getLanguage();
    if (language != null) {
      buffer.append(language.toLowerCase());
      String country = locale.getCountry();
      // Language "en" with country "US" gives "en-us"; an empty country still adds the dash,
      // giving "en-".
      if (country != null) {
        buffer.append("-");
        buffer.append(country.toLowerCase());
      }
    } else {
      buffer.append("en");
    }
    // The model is added only on release builds.
    if ("REL".equals(Build.VERSION.CODENAME)) {
      final String model = Build.MODEL;
      if (model.length() > 0) {
        buffer.append("; ");
        buffer.append(model);
      }
    }
    final String id = Build.ID;
    if (id.length() > 0) {
      buffer.append(" Build/");
      buffer.append(id);
    }
    // A buffer of "9; en-us; ModelX Build/XYZ1" becomes the text inside "Android %s)".
    defaultUserAgent =
        String
            .format(
                "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
                buffer);
    Log.i(LOG_TAG, defaultUserAgent);
    return defaultUserAgent;
  }

  public void checkDirs() {
    File dir = new File(CORE_FILE_PATH);
    // A missing home directory is only logged and is not created, which leaves installFiles with
    // nowhere to write.
    if (!dir.exists()) {
      Log.e(LOG_TAG, "Application home does not exist!");
    } else {
      String[] dirs = {"Library"};
      for (int i = 0; i < dirs.length; i++) {
        String dirname = dirs[i];
        dir = new File(CORE_FILE_PATH + dirname);
        if (!dir.exists()) {
          boolean suc = dir.mkdir();
          if (!suc) {
            // A failed mkdir is only logged, so the error shows up later when installFiles writes
            // files.
            Log.e(LOG_TAG, "Couldn't create " + CORE_FILE_PATH + dirname + " directory!");
          }
        } else {
          Log.d(LOG_TAG, "Directory " + String.format("'%s'", dir.getAbsolutePath())
              + " already exists!");
        }
      }
    }
  }

  public void installFiles() throws IOException {
    ZipFile zipFile = null;
    FileOutputStream os = null;
    try {
      Log.d("", "load latest AU...");
      // Changes the shared prefix before entries are matched, so only entries under
      // PelsaVio_latest are extracted.
      APK_FILE_PREFIX = "assets/PelsaVio_latest/";
      byte[] buf = new byte[1024 * 8];
      Log.d(LOG_TAG, "APK_FILE_PATH = " + APK_FILE_PATH);
      zipFile = new ZipFile(APK_FILE_PATH);
      for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
        ZipEntry entry = entries.nextElement();
        String entryName = entry.getName();
        Log.d(LOG_TAG, "entryName = " + entryName);
        if (entryName != null && entryName.startsWith(APK_FILE_PREFIX)) {
          // "assets/PelsaVio_latest/lib.so" becomes "lib.so"; a name containing further slashes
          // needs that subdirectory under Library to exist already.
          String fileName = entryName.substring(APK_FILE_PREFIX.length());
          File outFile = null;
          outFile = new File(CORE_FILE_PATH + "Library" + "/" + fileName);
          // Returns false if the file already exists; the stream opened below then truncates it,
          // so existing files are overwritten.
          outFile.createNewFile();
          InputStream is = zipFile.getInputStream(entry);
          os = new FileOutputStream(outFile);
          int len;
          // Copies in 8 KB chunks until read returns -1 at the end of the entry.
          while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
          }
          is.close();
          os.close();
        }
      }
      zipFile.close();
    } catch (Exception e) {
      try {
        if (os != null) {
          os.close();
        }
        if (zipFile != null) {
          zipFile.close();
        }
      } catch (IOException err) {
        err.printStackTrace();
      }
      e.printStackTrace();
      // Callers only need to catch IOException, because any other exception is wrapped in one
      // after the open streams are closed.
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw new IOException(e);
    } finally {
      if (zipFile != null) {
        zipFile.close();
      }
    }
  }

  public void setPath(String core_file_path, String apk_file_path) {
    // Stored as given, with nothing added or checked.
    CORE_FILE_PATH = core_file_path;
    APK_FILE_PATH = apk_file_path;
  }
}
