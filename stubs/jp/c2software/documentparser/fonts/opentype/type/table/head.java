/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The 'head' table (font header). */
public class head extends BaseTable {
    public final USHORT _unitsPerEm;
    public final SHORT _xMin;
    public final SHORT _yMin;
    public final SHORT _xMax;
    public final SHORT _yMax;
    public final SHORT _indexToLocFormat;

    public head(byte[] data, int offset, int length) {
        super(data, offset, length, new Tag(Tag.head));
        _unitsPerEm = new USHORT(data, offset + 18);
        _xMin = new SHORT(data, offset + 36);
        _yMin = new SHORT(data, offset + 38);
        _xMax = new SHORT(data, offset + 40);
        _yMax = new SHORT(data, offset + 42);
        _indexToLocFormat = new SHORT(data, offset + 50);
    }
}
