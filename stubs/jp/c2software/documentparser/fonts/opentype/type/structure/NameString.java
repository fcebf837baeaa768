/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.structure;

import jp.c2software.documentparser.fonts.BaseType;

/** The raw bytes of a name record string. */
public class NameString extends BaseType {
    public NameString(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
