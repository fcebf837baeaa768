/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.FWORD;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The 'hhea' table (horizontal header). */
public class hhea extends BaseTable {
    public final FWORD _Ascender;
    public final FWORD _Descender;
    public final FWORD _LineGap;
    public final USHORT _numberOfHMetrics;

    public hhea(byte[] data, int offset, int length) {
        super(data, offset, length, new Tag(Tag.hhea));
        _Ascender = new FWORD(data, offset + 4);
        _Descender = new FWORD(data, offset + 6);
        _LineGap = new FWORD(data, offset + 8);
        _numberOfHMetrics = new USHORT(data, offset + 34);
    }
}
