package jp.co.cybelio.forme2.documentparser.table.structure;

import java.util.HashMap;
import java.util.Map;

import jp.c2software.documentparser.fonts.opentype.type.FWORD;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class KernFormat0
{
	
	// フィールド *********************************************************
	
	/** */
	private Map<String, Integer>	_values;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public KernFormat0( byte[] data, int offset )
	{
		// nPairs//	This gives the number of kerning pairs in the table.
		USHORT pairs = new USHORT( data, offset );
		// _tmpOffset is relative to offset and counts bytes consumed so far.
		int _tmpOffset = TTFUtility.getLength( TTFUtility.USHORT );
		
		
		// searchRange//	The largest power of two less than or equal to the value of nPairs, multiplied by the size in bytes of an entry in the table.
		USHORT searchRange = new USHORT( data, offset + _tmpOffset );
		_tmpOffset += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		// entrySelector//	This is calculated as log2 of the largest power of two less than or equal to the value of nPairs. This value indicates how many iterations of the search loop will have to be made. (For example, in a list of eight items, there would have to be three iterations of the loop).
		USHORT entrySelector = new USHORT( data, offset + _tmpOffset );
		_tmpOffset += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		// rangeShift//	The value of nPairs minus the largest power of two less than or equal to nPairs, and then multiplied by the size in bytes of an entry in the table.
		USHORT rangeShift = new USHORT( data, offset + _tmpOffset );
		// The search header fields are read only to skip past them; the pair list is read in
		// order.
		_tmpOffset += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		
		
		int len = pairs.get();
		// The capacity is the pair count; a duplicate pair replaces the earlier value.
		_values = new HashMap<String, Integer>( len );
		
		
		StringBuilder sb = new StringBuilder( 10 );
		int leftTag, rightTag;
		FWORD value;
		int fwordSize = TTFUtility.getLength( TTFUtility.FWORD );
		
		
		// Each pair is a 2-byte left glyph, a 2-byte right glyph, then an FWORD value.
		for ( int i = 0; i < len; i++ )
		{
			// Read unsigned so glyph indices above 32767 stay positive and match the keys
			// getKernValue builds.
			leftTag = getBE2Unsigned( data, offset + _tmpOffset );
			_tmpOffset += 2;
			rightTag = getBE2Unsigned( data, offset + _tmpOffset );
			_tmpOffset += 2;
			
			value = new FWORD( data, offset + _tmpOffset );
			
			
			// The key is "left_right", e.g. glyphs 36 and 57 give "36_57".
			_values.put( sb.append( leftTag ).append( '_' ).append( rightTag ).toString(), value.get() );
			sb.setLength( 0 );
			
			_tmpOffset += fwordSize;
		}// for
	}
	
	
	
	/**
	 * <p>KernValueの取得/get Kern Value.</p>
	 * 
	 * @param left
	 * @param right
	 * @return
	 */
	public double getKernValue( int left, int right )
	{
		// Must use the same "left_right" form as the keys stored by the constructor.
		String key = String.format( "%d_%d", left, right );

		// リストのキーとkeyが一致した場合はリストの値を返す
		for ( Map.Entry<String, Integer> kValues : _values.entrySet() )
		{
			// 前後のキーが一致した場合、見つかった値を返す
			if ( true == key.equals( kValues.getKey() ) )
			{
				return kValues.getValue().intValue();
			}
		}

		// 見つからなかった場合は0を返す
		return 0;
	}
	
	
	
	/**
	 * <p>2バイトの、Big-endianでUnsignedな値をintで取得/get 2byte big-endian unsigned value as int.</p>
	 * 
	 * @param data
	 * @param pos
	 * @return
	 */
	private int getBE2Unsigned( byte[] data, int pos )
	{
		// 陽に unsigned にするため、ANDを取る
		return ( data[pos] & 0xff ) << 8 | ( data[pos + 1] & 0xff );
	}

}// KernFormat0
