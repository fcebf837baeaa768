/*
 * Parses a MinMax table, made of two offsets to optional min and max BaseCoord tables, a record
 * count and then that many fixed-size feature records, all resolved against the table start.
 * getCoord picks the BaseCoord subclass from the format number, and the constructor stores the
 * table's byte size for size().
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class MinMax
{
	
	// フィールド *********************************************************
	
	/** */
	private final int		_size;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public MinMax( byte[] data, int offset )
	{
		int oSize = TTFUtility.getLength( TTFUtility.OFFSET );
		int pos = offset;
		
		// MinCoordOffset
		Offset min_off = new Offset( data, pos );
		pos += oSize;
		
		// MaxCoordOffset
		Offset max_off = new Offset( data, pos );
		pos += oSize;
		
		// FeatMinMaxCount
		USHORT featMinMaxCount = new USHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		
		int tmp_off = min_off.get();
		BaseCoordFormat coord;
		
		// An offset of zero means no coordinate is present, so nothing is parsed for it.
		if ( 0 != tmp_off )
		{
			coord = getCoord( data, offset + tmp_off );
		}
		
		tmp_off = max_off.get();
		if ( 0 != tmp_off )
		{
			coord = getCoord( data, offset + tmp_off );
		}
		
		
		
		int len = featMinMaxCount.get();
		// Size counts only the fixed header and the records. With 3 records it is two offsets, one
		// USHORT and three FeatMinMaxRecord.LENGTH; coordinate tables reached by offset are not
		// counted.
		_size = oSize * 2 + TTFUtility.getLength( TTFUtility.USHORT ) + FeatMinMaxRecord.LENGTH * len;
		FeatMinMaxRecord[] featMinMax = new FeatMinMaxRecord[len];
		int baseOffset = pos;
		
		for ( int i = 0; i < len; i++ )
		{
			featMinMax[i] = new FeatMinMaxRecord( data, baseOffset, offset );
			baseOffset += FeatMinMaxRecord.LENGTH;
		}
	}
	
	
	
	/**
	 * <p>BaseCoordFormatを取得/get BaseCoordFormat.</p>
	 * <br>
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	private BaseCoordFormat getCoord( byte[] data, int offset )
	{
		int coordFormat = new USHORT( data, offset ).get();
		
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
		
		// Any format other than 1, 2 or 3 yields null.
		return null;
	}
	
	
	/*
	 * <p>サイズを取得/get size.</p>
	 * 
	 * @return
	 */
	public int size()
	{
		return _size;
	}

}// MinMax
