/*
 * Parses one feature-specific min/max record: a feature tag and two offsets, each leading to a
 * baseline coordinate. Both offsets are resolved from minmaxBase, the start of the enclosing
 * min/max table supplied by the caller, not from the record's own position. At each target the
 * format number is read first, and getCoord builds the matching coordinate subclass.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class FeatMinMaxRecord
{
	
	// フィールド *********************************************************
	
	/** */
	protected static final int		LENGTH;
	
	
	
	// static
	static
	{
		// Record size in bytes: one tag and two offsets, the same fields the constructor reads in
		// order.
		LENGTH = TTFUtility.getLength( TTFUtility.Tag ) + TTFUtility.getLength( TTFUtility.OFFSET ) * 2;
	}
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 * @param minmaxBase
	 */
	public FeatMinMaxRecord( byte[] data, int offset, int minmaxBase )
	{
		// FeatureTag
		Tag featureTag = new Tag( data, offset );
		offset += TTFUtility.getLength( TTFUtility.Tag );
		
		// MinCoordOffset
		Offset minoff = new Offset( data, offset );
		offset += TTFUtility.getLength( TTFUtility.OFFSET );
		
		// MaxCoordOffset
		Offset maxoff = new Offset( data, offset );
		
		
		BaseCoordFormat coord;
		
		
		// MinCoord
		int minOffset = minoff.get();
		// For example, a minmaxBase of 300 and a min offset of 20 read the format at 320 and parse
		// the coordinate from there.
		int minFormat = new USHORT( data, minmaxBase + minOffset ).get();
		coord = getCoord( minFormat, data, minmaxBase + minOffset );
		
		
		// MaxCoord
		int maxOffset = maxoff.get();
		int maxFormat = new USHORT( data, minmaxBase + maxOffset ).get();
		coord = getCoord( maxFormat, data, minmaxBase + maxOffset );
		
	}
	
	
	
	/**
	 * <p>BaseCoordFormatを取得/get BaseCoordFormat.</p>
	 * 
	 * 
	 * @param coordFormat
	 * @param data
	 * @param offset
	 * @return
	 */
	private BaseCoordFormat getCoord( int coordFormat, byte[] data, int offset )
	{
		if ( 1 == coordFormat )
		{
			return new BaseCoordFormat1( data, offset );
		}
		else if ( 2 == coordFormat )
		{
			return new BaseCoordFormat2( data, offset );
		}
		else if ( 3 == coordFormat )
		{
			return new BaseCoordFormat3( data, offset );
		}
		
		// Formats outside 1 to 3 produce null rather than an exception.
		return null;
	}
	

}// FeatMinMaxRecord
