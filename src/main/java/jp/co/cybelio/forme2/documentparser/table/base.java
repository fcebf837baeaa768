/*
 * Parses the BASE table. After copying the raw bytes, it skips a Fixed field and reads two offsets
 * to horizontal and vertical Axis tables. A zero offset leaves that axis null, which its accessor
 * then returns.
 */
package jp.co.cybelio.forme2.documentparser.table;

import jp.c2software.documentparser.fonts.opentype.type.Fixed;
import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.co.cybelio.forme2.documentparser.table.structure.Axis;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

//OpenType Spec. / OpenType Layout Common Table Formats
public class base extends FontTable {
	private Axis _HorzAxis, _VertAxis;
	
	public base(byte[] bytes, int offset, int size) {
		super("BASE", bytes, offset, size);
		new Fixed(bytes, offset);
		// pos is the Fixed field's length, so the horizontal offset starts right after it. The
		// vertical offset follows one Offset length later.
		int pos = TTFUtility.getLength(TTFUtility.FIXED);
		Offset  offHorz = new Offset(bytes, offset + pos),
				offVert = new Offset(bytes, offset + pos + TTFUtility.getLength(TTFUtility.OFFSET)); // ... To BaseAxis Table.
		int iHorz = offHorz.get(), iVert = offVert.get();
		// オフセットはテーブル先頭からの相対位置
		if (0 != iHorz)
			_HorzAxis = new Axis(bytes, offset + iHorz);
		if (0 != iVert)
			_VertAxis = new Axis(bytes, offset + iVert);
	}
	
	public final Axis horizonAxis() {
		return _HorzAxis;
	}
	public final Axis verticalAxis() {
		return _VertAxis;
	}
	
}
