/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.structure;

import jp.c2software.documentparser.fonts.BaseType;
import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** A cmap subtable, kept raw from its format field, as long as its own length field says. */
public abstract class CmapFormat extends BaseType {
    public CmapFormat(byte[] data, int offset) {
        super(data, offset, length(data, offset));
    }

    private static int length(byte[] data, int offset) {
        int format = new USHORT(data, offset).get();
        long length = (format == 8 || format == 10 || format == 12)
                ? new ULONG(data, offset + 4).get() : new USHORT(data, offset + 2).get();
        return (int) Math.max(0, Math.min(length, (long) data.length - offset));
    }

    public int size() {
        return bytes.length;
    }

    public int getFormat() {
        return new USHORT(bytes, 0).get();
    }

    public byte[] getBytes() {
        return bytes;
    }
}
