/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** uint16. */
public class USHORT extends BaseType {
    public USHORT(byte[] data, int offset) {
        super(data, offset, 2);
    }

    public int get() {
        return (int) unsigned();
    }
}
