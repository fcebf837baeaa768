/*
 * Reads the vertical metrics table: numOfLongVerMetrics pairs of advanceHeight and topSideBearing,
 * followed by numOfGlyphs - numOfLongVerMetrics bare topSideBearings. Both counts come from the
 * caller. The accessors return the internal arrays themselves, so changes made by a caller alter
 * this table's data.
 */
package jp.co.cybelio.forme2.documentparser.table;

import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class vmtx extends FontTable {
	private int[] _advanceHeight;
	private short[] _topSideBearing, _topSideBearingList;
	
	/**
	 * 
	 * @param bytes
	 * @param offset
	 * @param size
	 * @param numOfLongVerMetrics - vhea numOfLongVerMetrics
	 * @param numOfGlyphs  - max glyphId count
	 */
	public vmtx(byte[] bytes, int offset, int size, int numOfLongVerMetrics, int numOfGlyphs) {
		super("vmtx", bytes, offset, size);
		int prim = 0;
		
		// longVerMetric { USHORT advanceHeight; short topSideBearing; }
		_advanceHeight = new int[numOfLongVerMetrics];
		_topSideBearing   = new short[numOfLongVerMetrics];
		final int
			ushortSize = TTFUtility.getLength(TTFUtility.USHORT),
			shortSize = TTFUtility.getLength(TTFUtility.SHORT);
		for (int i = 0; numOfLongVerMetrics > i; i++) {
			_advanceHeight[i] = vmtx.getBE2Unsigned(bytes, offset + prim);
			// The prim += ushortSize inside the call steps past advanceHeight before the bearing
			// is read, so each record takes 4 bytes; record 1's advanceHeight sits at offset + 4
			// and its bearing at offset + 6.
			_topSideBearing[i]    = vmtx.getBE2Signed  (bytes, offset + (prim += ushortSize)); prim += shortSize;
		}
		
		// 残りの topSideBearing の数は numOfGlyphs から numOfLongVerMetrics を引いて得られる。
		int nTSBRemain = numOfGlyphs - numOfLongVerMetrics;
		_topSideBearingList = new short[nTSBRemain];
		for (int i = 0; nTSBRemain > i; i++) {
			_topSideBearingList[i] = vmtx.getBE2Signed(bytes, offset + prim); prim += shortSize;
		}
	}
	
	public static short getBE2Signed(byte[] bytes, int offset) {
		// The sign of the high byte survives promotion, and the cast keeps 16 bits, so 0xFF 0x9C
		// gives -100.
		return (short) (bytes[offset] << 8 | (bytes[offset+1] & 0x0FF));
	}

	public static int getBE2Unsigned(byte[] bytes, int offset) {
		// Masking both bytes keeps the value in 0–65535, which suits advanceHeight.
		return ((bytes[offset] & 0x00FF) << 8) | (bytes[offset + 1] & 0x00FF);
	}
	
	public int[] advanceHeights() {
		return _advanceHeight;
	}
	
	public short[] topSideBearings() {
		return _topSideBearing;
	}
	
	/**要素数は numOfGlyphs - numOfLongVerMetrics */
	public short[] topSideBearingList() {
		return _topSideBearingList;
	}
}
