/*
 * Reads the vertical header's Fixed version, then picks a 1.1 or 1.0 header parser for the fields
 * that follow. It exposes numOfLongVerMetrics, which the vmtx table needs to split its data.
 */
package jp.co.cybelio.forme2.documentparser.table;

import jp.c2software.documentparser.fonts.opentype.type.Fixed;
import jp.co.cybelio.forme2.documentparser.table.structure.VerticalHeader;
import jp.co.cybelio.forme2.documentparser.table.structure.VerticalHeader_V_1_0;
import jp.co.cybelio.forme2.documentparser.table.structure.VerticalHeader_V_1_1;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class vhea extends FontTable {
	protected VerticalHeader _vHeader;
	
	public vhea(byte[] bytes, int offset, int size) {
		super("vhea", bytes, offset, size);

			// FixedVersion
		Fixed version = new Fixed(bytes, offset);
		// The header parsers start at the field right after the 4-byte version.
		offset += TTFUtility.getLength(TTFUtility.FIXED);
		
		// Only bit 0x1000 is tested: 0x00011000 selects V1_1, while 0x00010000 masks to 0 and
		// falls back to V1_0.
		long 	minorVersion = version.get() & 0x1000L, // 1.1 は 0x00011000
				minorVersion1_1 = 0x1000L;
		_vHeader = (minorVersion1_1 == minorVersion)
			? new VerticalHeader_V_1_1(bytes, offset)
			: new VerticalHeader_V_1_0(bytes, offset);
	}

	public int getNumOfLongVerMetrics() {
		return _vHeader.getNumOfLongVerMetrics();
	}

}
