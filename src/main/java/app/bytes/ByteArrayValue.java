/*
 * Holds a copy of a byte-array prefix and compares, hashes and prints it by content, so equal
 * contents give equal values and equal hash codes.
 */
package app.bytes;

import java.util.Arrays;

/**
 * Value object for byte arrays, compared and hashed by content.
 */
public final class ByteArrayValue {
    public final byte[] bytes;

    /**
     * Copies source[0..length); a length above source.length makes arraycopy throw, and a length
     * of zero gives an empty value.
     */
    public ByteArrayValue(byte[] source, int length) {
        bytes = new byte[length];
        System.arraycopy(source, 0, bytes, 0, length);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ByteArrayValue)) return false;

        return Arrays.equals(((ByteArrayValue) other).bytes, bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public final String toString() {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        final char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking gives 0..255, so byte -1 becomes 255, which prints as ff.
            final int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v / 16];
            hexChars[j * 2 + 1] = hexArray[v % 16];
        }

        return "Bytes(" + new String(hexChars) + ")";
    }
}
