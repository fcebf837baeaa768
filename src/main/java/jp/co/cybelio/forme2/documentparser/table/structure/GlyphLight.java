/*
 * Reads the bounding-box values from a glyph header that starts at offset.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class GlyphLight
{
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * <br>
	 * 
	 * @param data
	 * @param offset
	 */
	public GlyphLight( byte[] data, int offset )
	{
		// xMin
		offset += TTFUtility.getLength( TTFUtility.SHORT );
		// offset is advanced before each read, so the first step skips the leading contour count
		// and xMin comes one SHORT length past the start, in the same header order CompositGlyph
		// uses.
		int xMin = new SHORT( data, offset ).get();
		
		// yMin
		offset += TTFUtility.getLength( TTFUtility.SHORT );
		int yMin = new SHORT( data, offset ).get();
		
		// xMax
		offset += TTFUtility.getLength( TTFUtility.SHORT );
		int xMax = new SHORT( data, offset ).get();
		
		// yMax
		offset += TTFUtility.getLength( TTFUtility.SHORT );
		int yMax = new SHORT( data, offset ).get();
	}
	
	
	

}// GlyphLight
