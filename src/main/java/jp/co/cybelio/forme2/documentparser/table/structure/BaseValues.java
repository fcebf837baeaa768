/*
 * Parses a set of baseline coordinates: a default index and a count, then that many offsets, each
 * resolved from the start of this structure. At each target the format number picks which
 * coordinate subclass to build. The results are kept in _BaseCoord in offset order, and Axis
 * indexes that array by tag.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseValues
{
	
	// フィールド *********************************************************
	
	/** */
	protected BaseCoordFormat[]	_BaseCoord;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public BaseValues( byte[] data, int offset )
	{
		int pos = offset;
		
		// DefaultIndex
		USHORT default_index = new USHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.USHORT );
		
		// BaseCoordCount
		USHORT baseCoordCount = new USHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		// BaseCoordOffsetArray
		int len = baseCoordCount.get();
		// All offsets are read first, so pos only walks the offset array; coordinate parsing then
		// jumps to each target.
		Offset[] baseCoordOffsets = new Offset[len];
		int tSize = TTFUtility.getLength( TTFUtility.OFFSET );
		
		for ( int i = 0; i < len; i++ )
		{
			baseCoordOffsets[i] = new Offset( data, pos );
			pos += tSize;
		}
		
		
		
		// BaseCoord
		_BaseCoord = new BaseCoordFormat[len];
		int coord_offset = 0;
		int coord_format = 0;
		
		for ( int i = 0; i < len; i++ )
		{
			coord_offset = baseCoordOffsets[i].get();					// Offsetを取得
			// For example, BaseValues at 200 with an offset of 12 reads the format from bytes 212
			// and 213 and parses the coordinate there.
			coord_format = new USHORT( data, offset + coord_offset ).get();	// フォーマット番号を取得
			
			// フォーマットにより、処理分岐
			switch ( coord_format )
			{
				case 1:
					_BaseCoord[i] = new BaseCoordFormat1( data, offset + coord_offset );
					break;
					
				case 2:
					_BaseCoord[i] = new BaseCoordFormat2( data, offset + coord_offset );
					break;
					
				case 3:
					_BaseCoord[i] = new BaseCoordFormat3( data, offset + coord_offset );
					break;
					
				// Formats other than 1 to 3 leave a null entry at that index.
				default:
					break;
			}
		}
	}
	
	
	
	/**
	 * <p>BaseCoordinate。</p>
	 * 
	 * @return 
	 */
	public BaseCoordFormat[] baseCoord()
	{
		return _BaseCoord;
	}
	

}// BaseValues
