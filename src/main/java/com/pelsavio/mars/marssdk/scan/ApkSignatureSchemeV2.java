/*
 * Reads only the end of the APK. centralDirectoryOffset searches the last bytes for the End of
 * Central Directory record to learn where the central directory starts. hasSignature then reads
 * the signing block just before it and walks its ID-value pairs looking for the v2 ID. Every read
 * goes through read, whose little-endian buffers match the ZIP byte order.
 */
package com.pelsavio.mars.marssdk.scan;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Tells whether an APK carries an APK Signature Scheme v2 block: the APK Signing Block that sits
 * right before the ZIP central directory holds an ID-value pair with the v2 ID.
 */
public class ApkSignatureSchemeV2 {
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int V2_BLOCK_ID = 0x7109871a;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /** False for an unreadable file or one without a v2 signature. */
    public static boolean hasSignature(String apkPath) {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long cdOffset = centralDirectoryOffset(apk);
            // The 8-byte leading size and the 24-byte footer must both fit before the central
            // directory; the -1 for a missing record also ends here.
            if (cdOffset < 32) {
                return false;
            }
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI
                    || blockSize < 24 || blockSize > cdOffset - 8) {
                return false;
            }
            // The block is its size (8 bytes), the ID-value pairs and the footer; the size counts
            // the pairs and the footer.
            ByteBuffer pairs = read(apk, cdOffset - blockSize, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                // A pair's length counts its 4-byte ID and its value, so it is at least 4 and must
                // fit in what is left.
                if (length < 4 || length > pairs.remaining()) {
                    return false;
                }
                int id = pairs.getInt();
                if (id == V2_BLOCK_ID) {
                    return true;
                }
                pairs.position(pairs.position() + (int) length - 4);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return false;
    }

    /** The central directory's offset from the End of Central Directory record, or -1. */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int tail = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer buf = read(apk, fileSize - tail, tail);
        // The record ends with a comment of up to 64 KiB; search backwards for its magic.
        for (int i = tail - EOCD_MIN_SIZE; i >= 0; i--) {
            // The comment length stored at offset 20 must equal the bytes after the 22-byte
            // record, so magic bytes inside a comment don't match. With no comment, the match is
            // at i = tail - 22 with length 0.
            if (buf.getInt(i) == EOCD_MAGIC && (buf.getShort(i + 20) & 0xffff) == tail - EOCD_MIN_SIZE - i) {
                return buf.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
