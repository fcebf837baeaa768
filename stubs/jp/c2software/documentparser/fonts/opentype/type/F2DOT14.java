/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type;

import jp.c2software.documentparser.fonts.BaseType;

/** 2.14 fixed number. */
public class F2DOT14 extends BaseType {
    public F2DOT14(byte[] data, int offset) {
        super(data, offset, 2);
    }
}
