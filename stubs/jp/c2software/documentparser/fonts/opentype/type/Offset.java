/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** Offset16 (unsigned). */
public class Offset extends BaseType {
    public Offset(byte[] data, int offset) {
        super(data, offset, 2);
    }

    public int get() {
        return (int) unsigned();
    }
}
