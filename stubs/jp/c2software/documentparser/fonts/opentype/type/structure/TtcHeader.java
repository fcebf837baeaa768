/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.structure;

import jp.c2software.documentparser.fonts.opentype.type.ULONG;

/** The TTC header: "ttcf", version, numFonts, then numFonts offsets of the fonts' offset tables. */
public class TtcHeader {
    public final ULONG[] _OffsetTable;

    public TtcHeader(byte[] data, int offset) {
        long numFonts = new ULONG(data, offset + 8).get();
        int fit = Math.max(0, (data.length - offset - 12) / 4);
        _OffsetTable = new ULONG[(int) Math.min(numFonts, fit)];
        for (int i = 0; i < _OffsetTable.length; i++) {
            _OffsetTable[i] = new ULONG(data, offset + 12 + 4 * i);
        }
    }
}
