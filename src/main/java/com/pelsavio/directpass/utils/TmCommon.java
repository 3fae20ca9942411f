/*
 * Reads a value from the app's XML config, extracts a ZIP archive into a folder, and
 * gzip-compresses or decompresses single files. Each method works independently; the only instance
 * state is the reader field, which getXmlValue replaces on every call. The file methods return 0
 * on success and -1 on failure, passing exceptions to ExceptionHandler or printStackTrace instead
 * of throwing them.
 */
package com.pelsavio.directpass.utils;

import android.util.Log;

import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.exception.ExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TmCommon {
    /**
     * Replaced on each getXmlValue call and read by no other method.
     */
    private ConfigReader xmlReader = null;

    public TmCommon() {
    }

    public String getXmlValue(String tag, String item) {
        String value;
        try {
            // A new ConfigReader is built on every lookup instead of being cached in the field.
            xmlReader = new ConfigReader(Initializer.STORAGE_APP_CONFIG_FILEPATH);
            value =  xmlReader.getXmlValue(tag, item);
        } catch (Exception e) {
            // Any exception is handed to the handler and becomes a null return, so callers must
            // treat null as a failed lookup.
            ExceptionHandler.handleTrendException("GetXmlValue failed (called by JNI)", e);
            value = null;
        }
        return value;
    }

    /**
     * Extracts every file entry of the ZIP at srcPath under dstPath. It returns -1 if the folder
     * cannot be created or any I/O error occurs; files written before the failure stay on disk.
     */
    public int FileZIPUnzip(String srcPath, String dstPath) {
        // Create folder if not existed
        if (!new File(dstPath).exists()) {
            if (!new File(dstPath).mkdirs()) {
                Log.d("TmCommon", "Cannot create folder " + dstPath);
                return -1;
            }
        }

        try {
            // The canonical form resolves '..' segments and links, so the prefix check below
            // compares real paths.
            File dstDir = new File(dstPath).getCanonicalFile();
            FileInputStream fin = new FileInputStream(srcPath);
            ZipInputStream zin = new ZipInputStream(fin);

            // Get entry and write into destination file
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    // Ignore folder, just continue to read
                    continue;
                } else {
                    File outFile = new File(dstPath + "/" + ze.getName()).getCanonicalFile();
                    // The trailing separator stops a sibling folder that shares the prefix: with
                    // dstDir /data/out, /data/out2/x fails because it does not start with
                    // /data/out/. An entry named ../x resolves to /data/x and is rejected the same
                    // way; the thrown IOException leads to the -1 return.
                    if (!outFile.getPath().startsWith(dstDir.getPath() + File.separator)) {
                        zin.close();
                        throw new IOException("Zip entry outside of target folder: " + ze.getName());
                    }
                    // Directory entries are skipped, so the parent folders of each file entry
                    // are created here.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(outFile);

                    // Copies one byte at a time. read returns -1 at the end of the current entry,
                    // not the whole archive, so the outer loop then moves on to the next entry.
                    for (int c = zin.read(); c != -1; c = zin.read()) {
                        fout.write(c);
                    }
                    fout.close();
                }
            }
            zin.close();
        } catch(FileNotFoundException e) {
            ExceptionHandler.handleCheckedException(e);
            return -1;
        } catch (IOException e) {
            ExceptionHandler.handleCheckedException(e);
            return -1;
        }
        return 0;
    }

    /**
     * Gzip-compresses fileName into zipFileName in 8 KB chunks; any exception gives -1.
     */
    public int FileGZIPZip(String fileName, String zipFileName) {

        try {

            FileOutputStream fos = new FileOutputStream(zipFileName);
            GZIPOutputStream gos = new GZIPOutputStream(fos);
            byte[] buffer = new byte[8 * 1024];
            int length;

            FileInputStream fis = new FileInputStream(fileName);
            while ((length = fis.read(buffer,0,8192)) != -1) {
                gos.write(buffer, 0, length);
            }
            fis.close();
            // Closing the gzip stream writes its trailer and closes the file stream beneath it;
            // without this the output is incomplete.
            gos.close();

        } catch (Exception e ) {
            e.printStackTrace();
            return -1;
        }

        return 0;

    }



    /**
     * Decompresses the gzip file zipFileName into fileName through a 1 KB buffer; an I/O error
     * gives -1.
     */
    public int FileGZIPUnzip(String zipFileName, String fileName) {
        try {
            GZIPInputStream gzInputStream = new GZIPInputStream(new FileInputStream(zipFileName));
            OutputStream out = new FileOutputStream(fileName);

            byte[] buf = new byte[1024];
            // The loop stops on any non-positive read count, and -1 marks the end of the data.
            for (int size = gzInputStream.read(buf); size > 0; size = gzInputStream.read(buf)) {
                out.write(buf, 0, size);
            }
            gzInputStream.close();
            out.close();

        } catch (IOException e) {
            ExceptionHandler.handleCheckedException(e);
            return -1;
        }
        return 0;
    }
}
