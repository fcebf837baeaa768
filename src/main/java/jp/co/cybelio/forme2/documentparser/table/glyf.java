/*
 * Holds the glyf table's bytes together with per-glyph offsets supplied by the caller, and slices
 * out glyph records on demand. getGlyphData copies the bytes between two consecutive offsets.
 * getGlyph chooses a simple or composite parser by the sign of the contour count, getGlyph2 builds
 * a NewGlyph and checks its parsed size, and getAllGlyphLight builds bounding-box objects for
 * every glyph.
 */
package jp.co.cybelio.forme2.documentparser.table;

import jp.co.cybelio.forme2.documentparser.table.structure.CompositGlyph;
import jp.co.cybelio.forme2.documentparser.table.structure.Glyph;
import jp.co.cybelio.forme2.documentparser.table.structure.GlyphLight;
import jp.co.cybelio.forme2.documentparser.table.structure.NewGlyph;
import jp.co.cybelio.forme2.documentparser.table.structure.SimpleGlyph;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class glyf extends FontTable {
	/**
	 * Glyph i spans _fOffsets[i] up to _fOffsets[i+1] within getBytes(), so the last entry serves
	 * only as the end of the previous glyph.
	 */
	private int[] _fOffsets;
	
	/**
	 * それぞれのグリフは必要なときに別インスタンスとして読み込み、このクラスは自身単独のテーブルとしての動きを主とする。
	 * @param bytes
	 * @param offset
	 * @param size
	 * @param glyphOffsets
	 */
	public glyf(byte[] bytes, int offset, int size, int[] glyphOffsets) {
		super("glyf", bytes, offset, size);
		
		_fOffsets = glyphOffsets;
	}
	
	public int getOffset(char CID) {
		return ((null == _fOffsets) || (_fOffsets.length <= CID))
				? 0 
				: _fOffsets[CID];
	}
	
	public byte[] getGlyphData(char CID) {
		int offset = ((null == _fOffsets) || (_fOffsets.length <= CID))
				? 0 
				: _fOffsets[CID];
		// The last index, or any index beyond it, gets length 0, because it has no following
		// offset.
		int length = ((_fOffsets.length - 1) > CID)
				? _fOffsets[CID + 1] - _fOffsets[CID]
				: 0;
		byte[] ret = new byte[length];
		System.arraycopy(this.getBytes(), offset, ret, 0, ret.length);
		return ret;
	}
	
	public Glyph getGlyph(char CID) {
		byte[] bytes = getGlyphData(CID);
			if (0 == bytes.length) return null; // 空のグリフ(スペースなど)は輪郭を持たない
			short numOfContours = getBE2Signed(bytes, 0);
			// A numberOfContours of zero or more means a simple glyph; a negative value means a
			// composite.
			if (-1 < numOfContours) {
				return new SimpleGlyph(bytes, 0);
			} else {
				return new CompositGlyph(bytes, 0);
			}
	}
	
	public NewGlyph getGlyph2(int CID) {
		NewGlyph glyph = null; int errorCode = -1;
		if (null != _fOffsets) {
			int offset = _fOffsets[CID];
			// Equal consecutive offsets mean the glyph has no data.
			if (offset == _fOffsets[CID + 1]) return null; // 空のグリフ(スペースなど)は輪郭を持たない
			glyph = new NewGlyph(getBytes(), offset);
			int length = (_fOffsets[CID + 1] - offset);
			int glyphSize = glyph.size();
			// Error -2 is raised when the slot length exceeds the parsed size by more than 3
			// bytes; for example, a length of 20 and a size of 16 fail. With no offsets at all,
			// errorCode stays -1 and the Error is thrown.
			errorCode = (3 < (Math.abs(length) - glyphSize)) && (0 < length)
				? -2
				:0;
		}
		if (0 > errorCode) throw new Error(String.format("loading error detected, exit code: [%d]", errorCode));
		return glyph;
	}
	
	public GlyphLight[] getAllGlyphLight() {
		// The final offset entry always yields zero-length data, so its slot, like any skipped
		// glyph, stays null.
		int count = ((null != _fOffsets) ? _fOffsets.length : 0);
		GlyphLight[] ret = new GlyphLight[count];
		for (int i = 0; count > i; i++) {
				// x_min, y_min, x_max, y_max (short) の 8byte に満たないグリフは飛ばす。
			byte[] glyphData = getGlyphData((char)i);
			if (glyphData.length < ((TTFUtility.getLength(TTFUtility.SHORT))*4)) { continue; }
			
			ret[i] = new GlyphLight(glyphData, 0);
		}
		
		return ret;
	}
	
	/**	signed short data(-32768 - 32767)を読み込み格納。 */
	private short getBE2Signed(byte[] bytes, int offset) {
		// The high byte keeps its sign through promotion, and the cast keeps the low 16 bits, so
		// FF FE gives -2.
		return (short) (bytes[offset] << 8 | (bytes[offset + 1] & 0x0FF));
	}
	
}
