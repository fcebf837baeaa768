/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The 'loca' table: numGlyphs + 1 offsets into 'glyf'. */
public class loca extends BaseTable {
    private final int[] offsets;

    public loca(byte[] data, int offset, int length, int numGlyphs, int indexToLocFormat) {
        super(data, offset, length, new Tag(Tag.loca));
        offsets = new int[Math.max(0, numGlyphs) + 1];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = (0 == indexToLocFormat)
                    ? new USHORT(data, offset + 2 * i).get() * 2
                    : (int) new ULONG(data, offset + 4 * i).get();
        }
    }

    /** Byte offsets into the 'glyf' table. */
    public int[] getGlyphOffsets() {
        return offsets;
    }
}
