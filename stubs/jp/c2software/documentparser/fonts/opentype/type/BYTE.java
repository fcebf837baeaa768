/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** uint8. */
public class BYTE extends BaseType {
    public BYTE(byte[] data, int offset) {
        super(data, offset, 1);
    }

    public int get() {
        return (int) unsigned();
    }
}
