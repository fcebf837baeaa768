/*
 * Parses the naming table header and its 12-byte name records into parallel arrays, and wraps each
 * record's string bytes in a NameString. The query methods filter those arrays by platform,
 * encoding, language and nameID, and decode the matching strings as UTF-16. getPostscriptName
 * returns the first platform 3 / encoding 1 / language 1033 string with nameID 6. getFamilyNames
 * puts that name first, then every platform 3 nameID 4 string.
 */
package jp.co.cybelio.forme2.documentparser.table;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.c2software.documentparser.fonts.opentype.type.structure.NameString;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class name extends FontTable {
	/**
	 * Record count; every array below has this length, and index i describes record i.
	 */
	protected int _count;
	protected int[] _platformID, _encodingID, _languageID, _nameID;
	protected NameString[] _nameString; // 各プロパティ
	
	public name(byte[] bytes, int offset, int size) {
		super("name", bytes, offset, size);
		int prim = 2;
		
		getBE2Unsigned(bytes, offset);
		_count = getBE2Unsigned(bytes, offset + prim); prim += TTFUtility.getLength(TTFUtility.USHORT);
		// String storage offset, relative to the table start. Each record's string offset is added
		// to it; for example, 0x100 + 0x20 puts the string at table offset 0x120.
		int stringOff = getBE2Unsigned(bytes, offset + prim); prim += TTFUtility.getLength(TTFUtility.USHORT);
		_platformID = new int[_count];
		_encodingID = new int[_count];
		_languageID = new int[_count];
		_nameID = new int[_count];
		int[] stringLen = new int[_count];
		int[] stringOffset = new int[_count];
		_nameString = new NameString[_count];
		
		for (int i = 0; _count > i; i++) {
			_platformID[i] = getBE2Unsigned(bytes, offset + prim);	prim += 2;
			_encodingID[i] = getBE2Unsigned(bytes, offset + prim);	prim += 2;
			_languageID[i] = getBE2Unsigned(bytes, offset + prim);	prim += 2;
			_nameID[i] = getBE2Unsigned(bytes, offset + prim);	prim += 2;
			stringLen[i] = getBE2Unsigned(bytes, offset + prim);	prim += 2;
			stringOffset[i] = getBE2Unsigned(bytes, offset + prim);	prim += 2;

			// stringOff and stringOffset[i] are both relative to the table, so offset is added
			// once to get the absolute position.
			_nameString[i] = new NameString(bytes, offset + stringOff + stringOffset[i], stringLen[i]);
		}
	}
	
	public String getPostscriptName() {
		int[] pf = _platformID, en = _encodingID, lang = _languageID, NameID = _nameID;
		int nMaxCount = _count;
		for (int i = 0; nMaxCount > i; i++) {
			// Returns the first matching record only. Java's UTF-16 decoder reads big-endian
			// unless a byte-order mark says otherwise.
			if (3 == pf[i] && 1 == en[i] && 1033 == lang[i]) {
				if (6 == NameID[i]) {
					try {
						return new String(_nameString[i].getBytes(), "UTF-16");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * PS名がある場合は先頭に置く。
	 * @return
	 */
	public String[] getFamilyNames() {
		int[] pf = _platformID, en = _encodingID, NameID = _nameID;
		int nMaxCount = _count;
		String PSName = getPostscriptName();
		List<String> list;
		if (null != PSName) {
			list = new ArrayList<String>(nMaxCount + 1);
			list.add(PSName);
		} else {
			list = new ArrayList<String>(nMaxCount);
		}
		// Encodings 1 and 2 of any language are accepted, and duplicates are kept. A record that
		// fails to decode is left out.
		for (int i = 0; nMaxCount > i; i++) {
			if (3 == pf[i] && (1 == en[i] || 2 == en[i])) {
				if (4 == NameID[i]) {
					try {
						list.add(new String(_nameString[i].getBytes(), "UTF-16"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}
	
	public int[] getFamilyNamesLanguages() {
		int maxLen = _count;
		// Sized one past _count so the fixed 1033 at index 0 always fits next to every matching
		// record.
		int[] language = new int[maxLen + 1]; // 先頭は 1033 固定
		int[] pf = _platformID, en = _encodingID, lang = _languageID, NameID = _nameID;
		int count = 0;
		language[count++] = 1033;
		for (int i = 0; maxLen > i; i++) {
			// Only encoding 1 records are counted here, while getFamilyNames also takes encoding
			// 2; the leading 1033 is added whether or not a PostScript name exists.
			if (3 == pf[i] && 1 == en[i] && 4 == NameID[i]) {
				language[count] = lang[i];
				count++;
			}
		}
		// Trims to the entries used; with two matching records the result is {1033, a, b}.
		int[] dest = new int[count];
		System.arraycopy(language, 0, dest, 0, dest.length);
		return dest;
	}
	
	public String toString(int index) {
		return toString(index, false);
	}
	
	public String toString(int index, boolean detail) {
		int pf = _platformID[index], en = _encodingID[index];
		String text = null;
		// Only platform 3 / encoding 1 records are decoded; others give null text, which shows as
		// "null" in the detailed form, such as "P1:E0:L0:N4: null".
		if (3 == pf && 1 == en) {
			try {
				text = new String(_nameString[index].getBytes(), "UTF-16");
			} catch (UnsupportedEncodingException e) { text = e.getMessage(); }
		}
		return (true == detail)
			? String.format("P%d:E%d:L%d:N%d: %s", pf, en, _languageID[index], _nameID[index], text)
			: text;
	}

	private int getBE2Unsigned(byte[] bytes, int offset) {
		return ((bytes[offset] & 0x00FF) << 8) | (bytes[offset + 1] & 0x00FF);
	}
	
}
