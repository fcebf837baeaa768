/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.structure;

import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The sfnt offset table: sfntVersion, numTables, searchRange, entrySelector, rangeShift. */
public class SfntHeader {
    public final USHORT _numTables;

    public SfntHeader(byte[] data, int offset) {
        _numTables = new USHORT(data, offset + 4);
    }

    public int size() {
        return 12;
    }
}
