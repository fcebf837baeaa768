/*
 * Parses a count followed by that many fixed-size script records, and stores both for the
 * accessors.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseScriptList
{
	
	// フィールド *********************************************************
	
	/** */
	protected USHORT 			_BaseScriptCount;
	
	/** */
	protected BaseScriptRecord[]	_BaseScriptRecord;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public BaseScriptList( byte[] data, int offset )
	{
		_BaseScriptCount = new USHORT( data, offset );
		// Records begin just past the count. A count of zero yields an empty array and no further
		// reads.
		int baseOffset = offset + TTFUtility.getLength( TTFUtility.USHORT );
		
		
		int len = _BaseScriptCount.get();
		_BaseScriptRecord = new BaseScriptRecord[len];
		int recordSize = TTFUtility.getLength( TTFUtility.OFFSET ) + TTFUtility.getLength( TTFUtility.Tag );
		
		for ( int i = 0; i < len; i++ )
		{
			// Each record gets its own position plus the list start, which is passed unchanged to
			// every record; the next record is found by stepping one tag plus one offset.
			_BaseScriptRecord[i] = new BaseScriptRecord( data, baseOffset, offset );
			baseOffset += recordSize;
		}
	}
	
	
	
	/**
	 * <p>BaseScriptCount。</p>
	 * <br>
	 * 
	 * @return
	 */
	public int baseScriptCount()
	{
		return _BaseScriptCount.get();
	}
	
	
	/**
	 * <p>ScriptRecord。</p>
	 * <br>
	 * 
	 * @return
	 */
	public BaseScriptRecord[] records()
	{
		return _BaseScriptRecord;
	}
	
	

}// BaseScriptList
