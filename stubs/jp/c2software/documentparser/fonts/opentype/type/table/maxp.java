/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The 'maxp' table (maximum profile). */
public class maxp extends BaseTable {
    public final USHORT _numGlyphs;

    public maxp(byte[] data, int offset, int length) {
        super(data, offset, length, new Tag(Tag.maxp));
        _numGlyphs = new USHORT(data, offset + 4);
    }
}
