/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.structure;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.ULONG;

/** A table record: tag, checksum, offset (from the file start), length. */
public class TableDirectory {
    public final Tag _tag;
    public final ULONG _offset;
    public final ULONG _length;

    public TableDirectory(byte[] data, int offset) {
        _tag = new Tag(data, offset);
        _offset = new ULONG(data, offset + 8);
        _length = new ULONG(data, offset + 12);
    }

    public int size() {
        return 16;
    }
}
