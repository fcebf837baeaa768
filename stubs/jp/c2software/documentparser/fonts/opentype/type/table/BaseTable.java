/*
 * A small working replacement of the outside library jp.c2software.documentparser,
 * written from this tree's callers (jp.co.cybelio font code); it is not the original.
 */
package jp.c2software.documentparser.fonts.opentype.type.table;

import jp.c2software.documentparser.fonts.opentype.type.Tag;

/** A table kept as raw bytes, with its tag. */
public class BaseTable {
    public Tag _tag;
    private byte[] raw = new byte[0];
    private String error;

    public BaseTable() {
    }

    public BaseTable(byte[] data, int offset, int length, Tag tag) {
        _tag = tag;
        setRawData(data, offset, length);
    }

    /** Always true: the callers parse the table. */
    public boolean needParse() {
        return true;
    }

    /** Copies the bytes, stopping at the end of the data. */
    public void setRawData(byte[] data, int offset, int length) {
        int n = (offset < 0 || offset > data.length) ? 0 : Math.max(0, Math.min(length, data.length - offset));
        raw = new byte[n];
        System.arraycopy(data, offset, raw, 0, n);
    }

    public int size() {
        return raw.length;
    }

    public void setError(String message) {
        error = message;
    }

    public byte[] getBytes() {
        return raw;
    }
}
