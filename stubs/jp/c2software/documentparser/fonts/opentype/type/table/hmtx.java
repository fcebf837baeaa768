/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The 'hmtx' table: longHorMetric[numberOfHMetrics] {advance, lsb}, then lsb[] of the other glyphs. */
public class hmtx extends BaseTable {
    private final int[] width;
    private final int[] lsb;

    public hmtx(byte[] data, int offset, int length, int numberOfHMetrics, int numGlyphs) {
        super(data, offset, length, new Tag(Tag.hmtx));
        int n = Math.max(0, numGlyphs);
        width = new int[n];
        lsb = new int[n];
        int advance = 0;
        for (int i = 0; i < n; i++) {
            if (i < numberOfHMetrics) {
                advance = new USHORT(data, offset + 4 * i).get();
                lsb[i] = new SHORT(data, offset + 4 * i + 2).get();
            } else {
                lsb[i] = new SHORT(data, offset + 4 * numberOfHMetrics + 2 * (i - numberOfHMetrics)).get();
            }
            width[i] = advance;
        }
    }

    /** Advance widths of all glyphs; glyphs past the long metrics repeat the last advance. */
    public int[] getWidth() {
        return width;
    }

    public int[] getLsb() {
        return lsb;
    }
}
