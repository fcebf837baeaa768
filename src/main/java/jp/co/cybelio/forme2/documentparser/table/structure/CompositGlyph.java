/*
 * Reads the glyph header, five SHORT fields in sequence, and then copies those same header bytes
 * into the raw buffer that Glyph provides.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

/**
 * <p>コンポジットグリフ/composit glyph.</p>
 *
 */
public class CompositGlyph extends Glyph
{
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * @param data
	 * @param offset
	 */
	public CompositGlyph( byte[] data, int offset )
	{
		// pos walks forward while offset stays fixed, so the consumed span can be measured
		// afterwards.
		int pos = offset;
		
		// numberOfContours
		this._numberOfContours = new SHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.SHORT );
		
		
		// xMin
		this._xMin = new SHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.SHORT );
		
		// yMin
		this._yMin = new SHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.SHORT );
		
		// xMax
		this._xMax = new SHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.SHORT );
		
		// yMax
		this._yMax = new SHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.SHORT );
		
		
		
		
		// The buffer covers only pos - offset, five SHORT lengths (ten bytes if a SHORT is two),
		// so bytes after the header are not copied.
		byte[] dest = this.setRawData( pos - offset );
		System.arraycopy( data, offset, dest, 0, dest.length );
	}
	
	

}// CompositGlyph
