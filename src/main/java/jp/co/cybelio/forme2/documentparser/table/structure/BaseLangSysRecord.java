/*
 * Reads a base language-system record, a tag followed by an offset, and parses the MinMax table
 * that the offset points to straight away.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseLangSysRecord
{
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 * @param sBaseOffset
	 */
	public BaseLangSysRecord( byte[] data, int offset, int sBaseOffset )
	{
		// BaseLangSysTag
		Tag langSysTag = new Tag( data, offset );
		offset += TTFUtility.getLength( TTFUtility.Tag );
		
		// MinMaxOffset
		Offset off = new Offset( data, offset );
		// The offset counts from sBaseOffset, not from this record's own position.
		MinMax minmax = new MinMax( data, sBaseOffset + off.get() );
	}
	
	
	

}// BaseLangSysRecord
