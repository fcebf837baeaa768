/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** uint32. */
public class ULONG extends BaseType {
    public ULONG(byte[] data, int offset) {
        super(data, offset, 4);
    }

    public long get() {
        return unsigned();
    }
}
