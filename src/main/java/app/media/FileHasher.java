/*
 * Computes a file's MD5 digest as a lowercase hex string, reading the file in 1024-byte chunks.
 * Anything that is not an existing regular file, and any exception while hashing, yields an empty
 * string instead of an error.
 */
package app.media;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class FileHasher {

    public static String fileMd5Hex(File file) {
        if (!file.isFile()) {
            return "";
        }
        byte[] buffer = new byte[1024];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
            while (true) {
                int len = in.read(buffer, 0, 1024);
                if (len == -1) {
                    break;
                }
                // Only the len bytes just read are hashed, so a short final chunk adds no leftover
                // bytes from the previous read.
                digest.update(buffer, 0, len);
            }
            if (!TextUtils.isEmpty(null)) {
                throw null;
            }
            in.close();
            byte[] result = digest.digest();
            if (result == null || result.length <= 0) {
                return "";
            }
            char[] chars = new char[result.length * 2];
            int pos = 0;
            for (byte b : result) {
                // Lowercase hex digit: '0'..'9' or 'a'..'f'
                int v = b >>> 4 & 0xF;
                int index = pos + 1;
                // Example: byte -1 sign-extends to 0xFFFFFFFF, the shift and mask give 15, and 15
                // + 87 yields 'f'; a nibble of 3 gives 3 + 48, the digit '3'.
                chars[pos] = (char) (v + (v >= 10 ? 87 : 48));
                int v2 = b & 0xF;
                pos = index + 1;
                chars[index] = (char) (v2 + (v2 >= 10 ? 87 : 48));
            }
            return new String(chars);
        } catch (Exception ignored) {
            return "";
        }
    }
}
