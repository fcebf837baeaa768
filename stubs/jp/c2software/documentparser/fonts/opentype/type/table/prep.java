/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.Tag;

/** The 'prep' table, kept raw. */
public class prep extends BaseTable {
    public prep(byte[] data, int offset, int length) {
        super(data, offset, length, new Tag(Tag.prep));
    }
}
