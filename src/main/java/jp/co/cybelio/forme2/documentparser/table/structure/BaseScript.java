/*
 * Parses a per-script baseline entry: two offsets and a language-system count, then the structures
 * they lead to. Each nonzero offset is resolved from the entry's own start. A zero offset means
 * the structure is absent, so _BaseValues stays null, and Axis tests for that before reading
 * coordinates. Language-system records follow the count back to back.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseScript
{
	
	// フィールド *********************************************************
	
	/** */
	protected BaseValues			_BaseValues;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public BaseScript( byte[] data, int offset )
	{
		int pos = offset;
		
		// BaseValuesOffset
		Offset bv_off = new Offset( data, pos );
		pos += TTFUtility.getLength( TTFUtility.OFFSET );
		
		// DefaultMinMaxOffset
		Offset dmm_off = new Offset( data, pos );
		pos += TTFUtility.getLength( TTFUtility.OFFSET );
		
		// BaseLangSysCount
		USHORT baseLangSysCount = new USHORT( data, pos );
		pos += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		int tmp_off = bv_off.get();
		if ( 0 != tmp_off )
		{
			_BaseValues = new BaseValues( data, offset + tmp_off );
		}
		
		tmp_off = dmm_off.get();
		MinMax minmax;
		if ( 0 != tmp_off )
		{
			minmax = new MinMax( data, offset + tmp_off );
		}
		
		
		int len = baseLangSysCount.get();
		BaseLangSysRecord[] langrecord = new BaseLangSysRecord[len];
		// Records start right after the count and are each one tag plus one offset wide. Each
		// record also receives this entry's start as its third argument.
		int baseOffset = pos;
		int recordSize = TTFUtility.getLength( TTFUtility.OFFSET ) + TTFUtility.getLength( TTFUtility.Tag );
		
		for ( int j = 0; j < len; j++ )
		{
			langrecord[j] = new BaseLangSysRecord( data, baseOffset, offset );
			baseOffset += recordSize;
		}
		
	}
	
	
	
	/**
	 * <p>BaseValues。</p>
	 * 
	 * @return
	 */
	public BaseValues baseValues()
	{
		return _BaseValues;
	}
	

}// BaseScript
