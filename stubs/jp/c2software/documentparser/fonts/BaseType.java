/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts;

/**
 * A big-endian value of a few bytes from sfnt data. Bytes past the end of the data read as 0.
 */
public class BaseType {
    protected final byte[] bytes;

    public BaseType(byte[] data, int offset, int length) {
        bytes = new byte[Math.max(0, length)];
        for (int i = 0; i < bytes.length; i++) {
            int p = offset + i;
            bytes[i] = (p >= 0 && p < data.length) ? data[p] : 0;
        }
    }

    /** The bytes as one unsigned big-endian number. */
    protected long unsigned() {
        long v = 0;
        for (int i = 0; i < bytes.length; i++) {
            v = (v << 8) | (bytes[i] & 0xFF);
        }
        return v;
    }

    /** One char per byte (ISO-8859-1). */
    public String toString() {
        char[] c = new char[bytes.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(c);
    }

    /** The first 4 bytes as a signed 16.16 fixed number. */
    public double toFixed16DOT16() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (i < bytes.length ? bytes[i] & 0xFF : 0);
        }
        return v / 65536.0;
    }

    /** Bit 0 is the least significant bit. */
    public boolean isSetBit(int bit) {
        return ((unsigned() >>> bit) & 1) != 0;
    }
}
