/*
 * Parses one base script record, a tag followed by an offset, and builds the referenced BaseScript
 * at once, so the accessors only return stored objects.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseScriptRecord
{
	
	// フィールド *********************************************************
	
	/** */
	protected Tag		_BaseScriptTag;
	
	/** */
	protected BaseScript _BaseScript;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 * @param sOffset
	 */
	public BaseScriptRecord( byte[] data, int offset, int sOffset )
	{
		// BaseScriptTag
		_BaseScriptTag = new Tag( data, offset );
		// The tag is fixed-size, so stepping past it lands on the offset field. That offset is
		// resolved against the caller's sOffset, not the record's position, so callers must pass
		// the base that the offsets are relative to.
		offset += TTFUtility.getLength( TTFUtility.Tag );
		
		
		// BaseScriptOffset
		Offset bs_off = new Offset( data, offset );
		
		// BaseScript
		_BaseScript = new BaseScript( data, sOffset + bs_off.get() );
	}
	
	
	
	/**
	 * <p>BaseScript。</p>
	 * 
	 * @return
	 */
	public BaseScript baseScript()
	{
		// Returns the object built in the constructor; nothing is reparsed.
		return _BaseScript;
	}
	
	
	/**
	 * <p>BaseScriptTag。</p>
	 * 
	 * @return
	 */
	public Tag baseScriptTag()
	{
		return _BaseScriptTag;
	}
	
	

}// BaseScriptRecord
