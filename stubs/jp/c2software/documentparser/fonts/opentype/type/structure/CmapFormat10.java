/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.structure;

/** cmap subtable format 10. */
public class CmapFormat10 extends CmapFormat {
    public CmapFormat10(byte[] data, int offset) {
        super(data, offset);
    }
}
