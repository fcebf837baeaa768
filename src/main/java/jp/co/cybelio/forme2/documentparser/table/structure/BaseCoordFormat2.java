/*
 * Parses format 2 BaseCoord data: init skips the coordinate, then reads a reference glyph ID
 * followed by a point index, both at positions relative to the table start.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.GlyphID;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseCoordFormat2 extends BaseCoordFormat
{
	
	// フィールド *********************************************************
	
	/** */
	protected GlyphID		_ReferenceGlyph;
	
	/** */
	protected USHORT		_BaseCoordPoint;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public BaseCoordFormat2( byte[] data, int offset )
	{
		super( data, offset );
	}
	
	
	
	/**
	 * len comes in as the Coordinate field's position relative to offset. Coordinate is only
	 * skipped here, so every later read sits at offset + len.
	 */
	@Override
	protected void init( byte[] data, int offset, int len )
	{
		// Coordinate
		len += TTFUtility.getLength( TTFUtility.SHORT );
		
		// ReferenceGlyph
		_ReferenceGlyph = new GlyphID( data, offset + len );
		len += TTFUtility.getLength( TTFUtility.GLYPHID );
		
		// BaseCoordPoint
		_BaseCoordPoint = new USHORT( data, offset + len );
	}
	
	
	

}// BaseCoordFormat2
