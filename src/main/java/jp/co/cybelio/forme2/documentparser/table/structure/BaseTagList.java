/*
 * Reads a count followed by that many consecutive tags into an array, which the accessors expose
 * with the count.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseTagList
{
	
	// フィールド *********************************************************
	
	/** */
	protected USHORT		_BaseTagCount;
	
	/** */
	protected Tag[]			_BaselineTag;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public BaseTagList( byte[] data, int offset )
	{
		// BaseTagCount
		_BaseTagCount = new USHORT( data, offset );
		offset += TTFUtility.getLength( TTFUtility.USHORT );
		
		
		
		// BaselineTag
		final int len = _BaseTagCount.get();
		// A count of zero yields an empty array, not null, so callers can loop without a check.
		_BaselineTag = new Tag[len];
		
		int tSize = TTFUtility.getLength( TTFUtility.Tag );
		
		for ( int i = 0; i < len; i++ )
		{
			_BaselineTag[i] = new Tag( data, offset );
			// Tags are packed back to back, so tag i sits at the list start plus one count length
			// plus i tag lengths.
			offset += tSize;
		}
	}
	
	
	
	/**
	 * <p>BaseTagCount。</p>
	 * 
	 * @return 
	 */
	public int baseTagCount()
	{
		return _BaseTagCount.get();
	}
	
	
	/**
	 * <p>BaseLineTag。</p>
	 * 
	 * @return 
	 */
	public Tag[] baseLineTag()
	{
		// Returns the stored array itself, so any change a caller makes is seen by every later
		// caller.
		return _BaselineTag;
	}

}// BaseTagList
