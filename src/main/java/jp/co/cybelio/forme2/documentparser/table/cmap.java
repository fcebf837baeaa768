/*
 * Parses the font's cmap table: it reads the encoding records (platform, encoding, subtable
 * offset), builds one CmapFormat object per record according to the subtable's format, and then
 * unpacks two Windows subtables into flat arrays. The format 4 subtable (3-1, else 3-0, else 3-2)
 * becomes big-endian 16-bit words in _fCmap4, and the 3-10 format 12 subtable becomes 32-bit words
 * in _fCmap12. The getGlyphId overloads answer lookups from those arrays: BMP characters by binary
 * search over format 4 segments, and supplementary code points by binary search over format 12
 * groups. When the base table says not to parse, only the raw bytes are kept, both arrays stay
 * null, and every lookup returns MISSING_GLYPH_INDEX or 0.
 */
package jp.co.cybelio.forme2.documentparser.table;

import java.math.BigInteger;

import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat0;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat10;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat12;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat2;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat4;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat6;
import jp.c2software.documentparser.fonts.opentype.type.structure.CmapFormat8;
import jp.c2software.documentparser.fonts.opentype.type.table.BaseTable;

public class cmap extends AbstractFontTable {
	/**
	 * Parallel to _subtables, so index i holds the platform and encoding of the i-th encoding
	 * record. Both stay null when parsing is skipped.
	 */
	private int[] _i_platformID, _i_encodingID;
	/**
	 * One entry per encoding record. A format not handled by the switch leaves a null entry, which
	 * getCmap skips.
	 */
	public final CmapFormat[] _subtables;
	public final BaseTable _baseTable;
	/**
	 * The whole format 4 subtable as 16-bit words: word 3 is segCountX2 and the endCode array
	 * begins at word 7.
	 */
	private char[] _fCmap4;
	/**
	 * The format 12 subtable as 32-bit words: word 1 is the byte length, word 3 is nGroups, and
	 * three-word groups start at word 4.
	 */
	private int[] _fCmap12;
	
	public static final byte MISSING_GLYPH_INDEX = 0;

	@Override
	public byte[] getBytes() {
		return _baseTable.getBytes();
	}
	
	/**
	 * @param bytes
	 * @param offset
	 * @param size
	 */
	public cmap(byte[] bytes, int offset, int size) {
		super("cmap");
		_baseTable = new BaseTable();
		// _tag is inherited and set by super("cmap"); copying it lets the length error below name
		// the table.
		_baseTable._tag = _tag;

		// In the unparsed case _subtables is null, so getCmap returns null and no lookup array is
		// built.
		if (true != _baseTable.needParse()) {
			// このテーブルはパースしない指定
			_baseTable.setRawData(bytes, offset, size);
			_subtables = null;
			return;
		}
		
		// Header (version は読み飛ばす)
		int pos = 2;
		// nTables follows the 2-byte version. Each encoding record is 8 bytes long: platform 2,
		// encoding 2 and offset 4.
		int nTables = getBE2Unsigned(bytes, offset + pos); pos+= 2;
		_i_platformID = new int[nTables];
		_i_encodingID = new int[nTables];
		long[]
			subTableOffset = new long[nTables]; // long 4byte(32bit) - unsignable.
			for (int i = 0; nTables > i; i++) {
				_i_platformID[i] = getBE2Unsigned(bytes, offset + pos); pos+= 2;
				_i_encodingID[i] = getBE2Unsigned(bytes, offset + pos); pos+= 2;
				subTableOffset[i] = getBE4Unsigned(bytes, offset + pos); pos+=4;
			}
			// Subtables
		_subtables = new CmapFormat[nTables];
		CmapFormat cf;
			for (int i = 0; nTables > i; i++) {
				// The first two bytes of every subtable hold its format, which selects the parser
				// below.
				int format = getBE2Unsigned(bytes, offset + (int)subTableOffset[i]);
				switch (format) {
				case 0:	_subtables[i] = cf = new CmapFormat0(bytes, offset + (int) subTableOffset[i]); pos+= cf.size(); break;
				case 2:
					_subtables[i] = cf = new CmapFormat2(bytes, offset + (int)subTableOffset[i]); pos+= cf.size();
					break;
				case 4: _subtables[i] = cf = new CmapFormat4(bytes, offset + (int)subTableOffset[i]); pos+= cf.size();
					break;
				case 6: _subtables[i] = cf = new CmapFormat6(bytes, offset + (int)subTableOffset[i]); pos+= cf.size();
					break;
				case 8: _subtables[i] = cf = new CmapFormat8(bytes, offset + (int)subTableOffset[i]); pos+= cf.size();
					break;
				case 10:
					_subtables[i] = cf = new CmapFormat10(bytes, offset + (int)subTableOffset[i]); pos+= cf.size();
					break;
				case 12:
					_subtables[i] = cf = new CmapFormat12(bytes, offset + (int)subTableOffset[i]); pos+= cf.size();
					break;
				}
			}
		_baseTable.setRawData(bytes, offset, size); // 共有されるサブテーブルや詰め物があるので、サブテーブルの和でなくテーブルの長さ
		// A mismatch is recorded as an error on the base table and does not stop parsing.
		if (_baseTable.size() != size)
			_baseTable.setError(String.format("Length mismatch: %s table.", _baseTable._tag));
		
			// format4 は 3-1、3-0、3-2 の順で探す。
		byte[] b4 = getCmap(4, 3, 1); if (null == b4) b4 = getCmap(4, 3, 0); if (null == b4) b4 = getCmap(4, 3, 2);
		// どれも16ビットをつかうためcharのバイト単位でよみこめばいい。
		int ix = 0, iy = 0; // 中身をコピー
		// Only the first matching record in the 3-1, 3-0, 3-2 order is used. length / 2 drops an
		// odd trailing byte.
		if (null != b4) { // 無ければ BMP の文字はグリフ無し
			_fCmap4 = new char[b4.length / 2];
			while (_fCmap4.length > ix) {
				// The two b4[iy++] are evaluated left to right, so the high byte comes first; for
				// example, 0x01 0x02 gives char 0x0102.
				_fCmap4[ix++] = (char)getBE2Unsigned(new byte[] {b4[iy++], b4[iy++]}, 0);
			}
		}
		// Only platform 3, encoding 10 is tried; without it every supplementary code point maps to
		// glyph 0.
		byte[] b12 = getCmap(12, 3, 10);
		if (null != b12) {
			_fCmap12 = new int[b12.length / 4];
			ix = 0; iy = 0;
			while (_fCmap12.length > ix) {
				// length / 4 drops up to three trailing bytes, so getSignedValue never runs past
				// the end.
				_fCmap12[ix++] = getSignedValue(b12, iy);
				iy += 4;
			}
		}
	}
	/**
	 * offset から4バイト分の数値を符号付数値として解釈。
	 * @param orig
	 * @param offset
	 * @return
	 */
	private int getSignedValue(byte[] orig, int offset) {
		// Four bytes are read as a two's-complement big-endian number, so FF FF FF FE gives -2
		// with the same bit pattern.
		if ((offset + 4) > orig.length) throw new NumberFormatException();
		byte[] b = new byte[4];
		System.arraycopy(orig, offset, b, 0, 4);
		BigInteger bi = new BigInteger(b);
		return bi.intValue();
	}
	
	/**
	 * BMP の文字から format4 でグリフIDを引く。
	 * @param c
	 * @return
	 */
	public char getGlyphId(char c) {
		return getGlyphId4(c, _fCmap4);
	}
	public int getGlyphId(int cp) {
		// Invalid code points (negative or above 0x10FFFF) are not supplementary, so
		// Character.toChars throws IllegalArgumentException for them.
		if (true == Character.isSupplementaryCodePoint(cp)) { // non BMP(Basic Multilingual Plane)
			// cmap12 によりglyphを。
			return getGlyphId12(cp, _fCmap12);
		}
		char c = Character.toChars(cp)[0];
		return getGlyphId4(c, _fCmap4);
	}
	
	/**
	 * Returns the bytes of the first subtable matching format, platform and encoding all together,
	 * or null when none matches or the table was not parsed.
	 */
	public byte[] getCmap(int format, int platform, int encoding) {
		if (null == _subtables) return null;
		if (null == _i_platformID) return null;
		if (null == _i_encodingID) return null;
		int nTabs = _subtables.length;
		for (int i = 0; nTabs > i; i++) {
			if (null == _subtables[i]) continue;
			if (_subtables[i].getFormat() != format) continue;
			if (_i_platformID[i] != platform) continue;
			if (_i_encodingID[i] != encoding) continue;
			return _subtables[i].getBytes(); // success.
		}
		return null;
	}

	/**
	 * Word layout after endCode at word 7: one pad word, then startCode, idDelta and
	 * idRangeOffset, each segCount words long. With segCount 2, endCode sits at words 7–8,
	 * startCode at 10–11, idDelta at 12–13 and idRangeOffset at 14–15.
	 */
	private char getGlyphId4(char c, char... fCmap4) {
		if (null == fCmap4) return MISSING_GLYPH_INDEX;
		char segX2 = fCmap4[3],
			 segCount = (char)(segX2 / 2);
		final int END_CODE = 7;
		
		char index = 0xFFFF, startCode;
			final int
				START_CODE = END_CODE + 1/*pad*/ + segCount,
				ID_DELTA   = START_CODE + segCount,
				ID_RANGE_OFFSET = ID_DELTA + segCount;
		
		// Finds the first segment whose endCode is at least c.
		index = GEbinsearch(fCmap4, segCount, c, END_CODE);
		if (0xFFFF == index) return MISSING_GLYPH_INDEX;
		
		startCode = fCmap4[START_CODE + index];
		// c lies in a gap before that segment's start, so it has no glyph.
		if (c < startCode) return MISSING_GLYPH_INDEX;
		int code = c & 0xFFFF, rangeOffset = fCmap4[ID_RANGE_OFFSET + index] & 0xFFFF;
		// With idRangeOffset 0 the glyph is code + idDelta; for example, 0x41 + 0xFFE3 = 0x10024,
		// which wraps to 0x24. Otherwise idRangeOffset counts bytes from its own word, so halving
		// it and adding code - startCode gives the glyphIdArray word.
		long iGlyph = (rangeOffset == 0)
				? (code + fCmap4[ID_DELTA + index])
						: fCmap4[ID_RANGE_OFFSET + index + (rangeOffset / 2) + (code - fCmap4[START_CODE + index])];
		// A glyphIdArray value of 0 stays 0 (missing) and gets no idDelta.
		if ((0 != rangeOffset) && (0 != iGlyph)) iGlyph += fCmap4[ID_DELTA + index]; // glyphIdArray の値にも idDelta を足す
		// Wraps the sum to 16 bits, as the format 4 arithmetic is modulo 65536.
		iGlyph = (iGlyph % 0x10000L);

		return (char)(0xFFFF & iGlyph);
	}
	
	/**
	 * The group count is clamped to what the length field allows, then a binary search finds the
	 * group whose range holds cp. The result is 0 when no group does.
	 */
	private int getGlyphId12(int cp, int... fCmap12) {
		/*
   short   format;         Subtable Format = 12
   short   reserved;       reserved
   int   length;           Byte length
   int   language;         Language code for this encoding subtable, or zero if language-independent.
   int  nGroups;           Number of groupings which follow
   
  struct sequentialMapGroup {
    int  startCharCode;     First character code in this group
    int  endCharCode;       Last character code in this group
    int  startGlyphCode;    Glyph index for the FIRST character in the group.
       */
		if (null == fCmap12) return 0;
		final int
			  LENGTH		  = 1,
			  N_GROUPS        = 3,
			  SEQ_MAP_HEADER_OFFSET = 4, 
			  ENTRY_SIZE 	  = 3, // sizeof sequential_Map_Group (int単位).
			  HEADER_SIZE 	  = 16,
			  		BODY_SIZE = ((fCmap12[LENGTH] - HEADER_SIZE) / (ENTRY_SIZE * 4));
		int nGroups = fCmap12[N_GROUPS];
		nGroups = (nGroups < BODY_SIZE) ? nGroups : BODY_SIZE;
				
		int iTop = 0, iLast = nGroups, iMid, iStartCode, iEndCode;
		while (iTop < iLast) {
			iMid = (iTop + iLast) / 2;
			iStartCode = fCmap12[SEQ_MAP_HEADER_OFFSET + (ENTRY_SIZE * iMid)];
			iEndCode   = fCmap12[SEQ_MAP_HEADER_OFFSET + (ENTRY_SIZE * iMid) + 1];
			if (cp < iStartCode) { iLast = iMid; continue; }
			if (cp <= iEndCode) {
				int startGlyphCode = fCmap12[SEQ_MAP_HEADER_OFFSET + (ENTRY_SIZE * iMid) + 2];
				// For example, a group 0x20000–0x2000F starting at glyph 500 maps cp 0x20003 to
				// 503.
				return startGlyphCode + (cp - iStartCode);
			} else iTop = iMid + 1;
		}
		// out of range
		return 0;

	}
	
	/** c 以上の endCode を持つ最初のセグメント番号を返す。見つからなければ 0xFFFF。 */
private char GEbinsearch(char[] fCmapSubtable, char segCount, char c, int endCodeStart) {
	// No segments means nothing can match, so the result is 0xFFFF.
	if ((segCount == 0xFFFF) || (segCount == 0)) return 0xFFFF;
	int segment = 0xFFFF, lower = 0, upper = segCount-1; 
		int mid, endCode;
	while (lower <= upper) {
		mid = (upper + lower)/2;
		endCode = fCmapSubtable[mid + endCodeStart];
		// On a match the search keeps going left to find the lowest such segment. With endCodes
		// [0x7E, 0xFFFF] and c 0x41, the result is segment 0.
		if (endCode >= c) {
			segment = mid;
			upper = mid - 1;
		} else if (endCode < c) {
			lower = mid + 1;
		}
	}
	return (char)segment;
}
	
	private int getBE2Unsigned(byte[] bytes, int offset) {
		return ((bytes[offset] & 0x00FF) << 8) | (bytes[offset + 1] & 0x00FF);
	}
	/**
	 * The result is a long so that offsets of 2^31 or more stay positive.
	 */
	private long getBE4Unsigned(byte[] bytes, int offset) {
		return ((bytes[offset] & 0x000000FFL) << 24)
				   | ((bytes[offset + 1] & 0x000000FFL) << 16)
				   | ((bytes[offset + 2] & 0x000000FFL) << 8)
				   | ((bytes[offset + 3] & 0x000000FFL));
	}

}
