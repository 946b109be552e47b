// Stand-in for the app's API server (test stub): the request/reply body encoding of /work/codec-spec.md.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * XOR with "oasis-minor1-&lt;type&gt;" plus Base64, optionally over a Base64 of the gzipped text,
 * exactly as the app's VpnUtils.encodeBody / decodeBody and the JNI codec do.
 */
public final class BodyCodec {

    private BodyCodec() {
    }

    private static byte[] key(int type) {
        return ("oasis-minor1-" + type).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] xor(byte[] data, int type) {
        byte[] k = key(type);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static String encrypt(String text, boolean isUrl, int type) {
        if (text == null) {
            return null;
        }
        byte[] out = xor(text.getBytes(StandardCharsets.UTF_8), type);
        return isUrl ? Base64.getUrlEncoder().withoutPadding().encodeToString(out)
                : Base64.getEncoder().encodeToString(out);
    }

    /** Accepts either alphabet, padding optional; "" on malformed input. */
    public static String decrypt(String text, boolean isUrl, int type) {
        if (text == null) {
            return null;
        }
        byte[] raw = base64(text);
        return raw == null ? "" : new String(xor(raw, type), StandardCharsets.UTF_8);
    }

    private static byte[] base64(String text) {
        String s = text.trim().replace('-', '+').replace('_', '/');
        while (s.endsWith("=")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.length() % 4 == 1) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(s + "==".substring(0, (4 - s.length() % 4) % 4));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeBody(String json, boolean gzip, int encrypt) {
        String s = json;
        if (gzip) {
            s = Base64.getEncoder().encodeToString(gzip(s.getBytes(StandardCharsets.UTF_8)));
        }
        if (encrypt != 0) {
            s = encrypt(s, false, encrypt);
        }
        return s;
    }

    /** Inverse of encodeBody; null when the gzip layer is malformed. */
    public static String decodeBody(String body, boolean gzip, int encrypt) {
        String s = body;
        if (encrypt != 0) {
            s = decrypt(s, false, encrypt);
        }
        if (gzip) {
            byte[] raw = base64(s);
            if (raw == null) {
                return null;
            }
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                s = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
        return s;
    }

    private static byte[] gzip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bos)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
