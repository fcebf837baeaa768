/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.BYTE;
import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.ULONG;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;

/** The 'OS/2' table; fields past the table's length are null. */
public class OS_2 extends BaseTable {
    public final BYTE[] _panose = new BYTE[10];
    public final USHORT _usFirstCharIndex;
    public final USHORT _usLastCharIndex;
    public final SHORT _sTypoAscender;
    public final SHORT _sTypoDescender;
    public final SHORT _sTypoLineGap;
    public final USHORT _usWinAscent;
    public final USHORT _usWinDescent;
    public final ULONG _ulCodePageRange1;

    public OS_2(byte[] data, int offset, int length) {
        super(data, offset, length, new Tag(Tag.OS_2));
        for (int i = 0; i < _panose.length; i++) {
            _panose[i] = new BYTE(data, offset + 32 + i);
        }
        _usFirstCharIndex = new USHORT(data, offset + 64);
        _usLastCharIndex = new USHORT(data, offset + 66);
        boolean full = length >= 78;
        _sTypoAscender = full ? new SHORT(data, offset + 68) : null;
        _sTypoDescender = full ? new SHORT(data, offset + 70) : null;
        _sTypoLineGap = full ? new SHORT(data, offset + 72) : null;
        _usWinAscent = full ? new USHORT(data, offset + 74) : null;
        _usWinDescent = full ? new USHORT(data, offset + 76) : null;
        boolean v1 = new USHORT(data, offset).get() >= 1 && length >= 86;
        _ulCodePageRange1 = v1 ? new ULONG(data, offset + 78) : null;
    }
}
