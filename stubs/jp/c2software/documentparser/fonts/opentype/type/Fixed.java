/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** 16.16 fixed number; get() gives the raw 32 bits. */
public class Fixed extends BaseType {
    public Fixed(byte[] data, int offset) {
        super(data, offset, 4);
    }

    public int get() {
        return (int) unsigned();
    }
}
