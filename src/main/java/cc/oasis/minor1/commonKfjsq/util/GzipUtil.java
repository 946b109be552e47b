/*
 * Gzips and un-gzips data in two paired forms: raw byte arrays, and strings that carry the
 * compressed bytes one per character. Data packed by compressString must be unpacked with
 * decompressString, and data packed by compressBytes with decompressBytes.
 */
package cc.oasis.minor1.commonKfjsq.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    /**
     * 数据压缩
     */
    public static String compressString(String data) throws IOException {
        // Null or empty input is returned unchanged, and decompressString does the same, so such
        // values pass through a round trip untouched.
        if (data == null || data.length() == 0) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes here and toString in decompressString both use the platform default charset, so
        // a round trip on one device yields the original text.
        gzip.write(data.getBytes());
        gzip.close();
        // ISO-8859-1 maps each byte value from 0 to 255 to exactly one char, so the binary gzip
        // output survives the trip through String.
        return out.toString("ISO-8859-1");
    }

    /**
     * 数据压缩
     */
    public static byte[] compressBytes(byte[] data) throws IOException {
        boolean success = false;
        GZIPOutputStream gzip = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.flush();
            // close writes the gzip trailer, so toByteArray is read only after it. success keeps
            // the finally block from closing the stream a second time.
            gzip.close();
            success = true;
            return out.toByteArray();
        } finally {
            if (gzip != null && !success) {
                gzip.close();
            }
        }
    }

    /**
     * 解压数据
     */
    public static String decompressString(String data) throws IOException {
        if (data == null || data.length() == 0) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(in);
        try {
            // The buffer is as long as the compressed text, which is at least 1 here. Any positive
            // size works, because the loop keeps reading until read returns -1.
            byte[] buffer = new byte[data.length()];
            int n;
            while ((n = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            gunzip.close();
        }
        return out.toString();
    }

    /**
     * 解压数据
     */
    public static byte[] decompressBytes(byte[] data) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            is = new GZIPInputStream(new ByteArrayInputStream(data));
            os = new ByteArrayOutputStream();

            int readLen;
            // The buffer is sized to the compressed input. An empty array makes the
            // GZIPInputStream constructor throw EOFException before this line is reached.
            byte[] buf = new byte[data.length];
            while ((readLen = is.read(buf)) > 0) {
                os.write(buf, 0, readLen);
            }
            data = os.toByteArray();
            return data;
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }
}
