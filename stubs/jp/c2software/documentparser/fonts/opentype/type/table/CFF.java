/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.Tag;

/** The 'CFF ' table, kept raw. */
public class CFF extends BaseTable {
    public CFF(byte[] data, int offset, int length) {
        super(data, offset, length, new Tag(Tag.CFF));
    }
}
