/*
 * Hashes a string's UTF-8 bytes with MD5 and returns uppercase hex. One MessageDigest, created in
 * the static initializer, is shared by all callers under a class lock. If the platform has no MD5,
 * the digest stays null and every call returns an empty string.
 */
package app.media;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {

    public static final MessageDigest md5Digest;
    public static final char[] hexChars;

    public static String md5Hex(String str) {
        MessageDigest digest = md5Digest;
        // Null or empty input returns an empty string, while an empty digest result returns null.
        if (digest == null || TextUtils.isEmpty(str)) {
            return "";
        }
        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        byte[] digestBytes;
        // The shared digest instance is not thread-safe
        synchronized (Md5Hasher.class) {
            digestBytes = digest.digest(bytes);
        }
        if (digestBytes == null || digestBytes.length == 0) {
            return null;
        }
        char[] hexChars = Md5Hasher.hexChars;
        char[] out = new char[digestBytes.length << 1];
        int i = 0;
        for (byte b : digestBytes) {
            int pos = i + 1;
            // Masking before shifting keeps negative bytes in range: 0xAB gives (0xAB & 0xF0) >> 4
            // = 10, which is 'A', then 0x0B, which is 'B'.
            out[i] = hexChars[(b & 0xF0) >> 4];
            i = pos + 1;
            out[pos] = hexChars[b & 0x0F];
        }
        return new String(out);
    }

    static {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException ignored) {
        }
        md5Digest = digest;
        hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    }
}
