package com.pelsavio.directpass.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream and file helpers.
 */
public class IOUtils {

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }

    /** Deletes the file at path; false when there is no path or nothing was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
