/*
 * Parses the kern table header (version, nTables), then each subtable's 6-byte header (version,
 * length, coverage), and hands the rest of each subtable to KernFormat0 whatever its real format.
 * Kerning lookups consult only the first subtable.
 */
package jp.co.cybelio.forme2.documentparser.table;

import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.table.structure.KernFormat0;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

/**
 * サブテーブルはすべて format0 として読み込む。
 */
public class kern extends FontTable {
	protected KernFormat0[] _subtables;
	
	/**
	 * このテーブルで利用するテーブル・データは当テーブルの処理で終わらせる。
	 * @param bytes
	 * @param offset
	 * @param size
	 */
	public kern(byte[] bytes, int offset, int size) {
		super("kern", bytes, offset, size);
		
		int prim = 0;
		USHORT version, nTables, subLen, coverage;
		version = new USHORT(bytes, offset ); prim += TTFUtility.getLength(TTFUtility.USHORT);
		nTables = new USHORT(bytes, offset + prim); prim += TTFUtility.getLength(TTFUtility.USHORT);
		_subtables = new KernFormat0[nTables.get()];
		for (int i = 0; nTables.get() > i; i++) {
			/* 0.USHORT */ version = new USHORT(bytes, offset + prim); prim += TTFUtility.getLength(TTFUtility.USHORT);
			/* 2.USHORT */ subLen = new USHORT(bytes, offset + prim); prim += TTFUtility.getLength(TTFUtility.USHORT);
			/* 4.USHORT */ coverage = new USHORT(bytes, offset + prim); prim += TTFUtility.getLength(TTFUtility.USHORT);
			// Subtable format 0
			_subtables[i] = new KernFormat0(bytes, offset + prim);
			// subLen includes the 6 header bytes already consumed, so only the remainder is
			// skipped; for example, a subLen of 20 advances 14 more bytes.
			prim += subLen.get() - TTFUtility.getLength(TTFUtility.USHORT) * 3 /*最初の３要素を除いて*/;
		}
	}
	
	public double getKernValue(int GIDL, int GIDR) {
		// Only subtable 0 is used; a table with zero subtables makes this index out of bounds.
		return _subtables[0].getKernValue(GIDL, GIDR);
	}
	public KernFormat0 getSubtable(int index) { return _subtables[index]; }
}
