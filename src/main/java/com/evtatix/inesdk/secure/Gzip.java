/*
 * Compresses and expands byte arrays in the gzip format wholly in memory, with no state shared
 * between the two static methods. Passing the output of compress to uncompress gives back the
 * original bytes.
 */
package com.evtatix.inesdk.secure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {

    public static byte[] compress(byte[] data) throws IOException {

        GZIPOutputStream gzip = null;
        // isClose records that close already ran, so the finally block closes the stream only when
        // write, flush or close threw first.
        boolean isClose = false;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.flush();
            // Close must run before toByteArray because GZIPOutputStream writes its trailer on
            // close; reading bos earlier would give output without the trailer.
            gzip.close();
            isClose = true;
            return bos.toByteArray();
        }
        finally {
            if (gzip != null && !isClose) {
                    gzip.close();
            }
        }
    }

    public static byte[] uncompress(byte[] data) throws IOException {

        ByteArrayInputStream bis = null;
        GZIPInputStream gzip = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new ByteArrayInputStream(data);
            gzip = new GZIPInputStream(bis);
            bos = null;
            // The read buffer is sized to the compressed input, so 20 input bytes means at most 20
            // bytes per read; bos grows to hold the full expanded result.
            byte[] buff = new byte[data.length];
            int num = 0;
            bos = new ByteArrayOutputStream();
            while ((num = gzip.read(buff)) > 0) {
                bos.write(buff, 0, num);
            }
            byte[] plainData = bos.toByteArray();
            gzip.close();
            bos.close();
            return plainData;
        }
        finally {
            // This runs on both paths; when an IOException is thrown, such as for input that is
            // not gzip, it closes whatever was opened before the exception propagates.
            if (gzip != null) {
                gzip.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
    }
}
