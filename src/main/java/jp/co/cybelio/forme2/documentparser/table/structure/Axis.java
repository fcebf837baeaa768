/*
 * Parses one axis of a baseline table: two offsets at the given position lead to a tag list and a
 * script list, each built by its own constructor and kept for the accessors. It then pairs every
 * tag index with every script index and, for scripts that carry base values, reads the coordinate
 * at the tag's index.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import java.util.HashMap;
import java.util.Map;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class Axis
{
	
	// フィールド *********************************************************
	
	/** */
	protected BaseTagList		_BaseTagList;			//struct	HoriBaseTagList/VertBaseTagList;
	
	/** */
	protected BaseScriptList	_BaseScriptList;		//struct	HoriBaseScriptList/VertBaseScriptList;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * <br>
	 * 
	 * @param data
	 * @param offset
	 */
	public Axis( byte[] data, int offset )
	{
		int pos = offset;
		
		// BaseTagListOffset
		Offset bt_off = new Offset( data, pos );
		pos += TTFUtility.getLength( TTFUtility.OFFSET );
		
		
		// BaseScriptListOffset
		Offset bs_off = new Offset( data, pos );
		
		
		
		// BaseTagList
		_BaseTagList	= new BaseTagList( data, offset + bt_off.get() );
		
		// BaseScriptList
		_BaseScriptList	= new BaseScriptList( data, offset + bs_off.get() );
		
		
		
		Map<String, Integer> map = new HashMap<String, Integer>();
		BaseValues values;
		BaseScriptRecord[] records = _BaseScriptList._BaseScriptRecord;
		StringBuilder sb = new StringBuilder( 10 );
		
		int tagCount = _BaseTagList._BaseTagCount.get();
		int scriptCount = _BaseScriptList._BaseScriptCount.get();
		
		for ( int tagIndex = 0; tagIndex < tagCount; tagIndex++ )
		{
			for ( int scriptIndex = 0; scriptIndex < scriptCount; scriptIndex++ )
			{
				values	= records[scriptIndex]._BaseScript._BaseValues;
				if ( null != values )
				{
					// The key is the tag index, an underscore, then the script index, so tag 2
					// with script 0 gives "2_0". The builder is cleared after each key so that
					// keys do not run together.
					map.put( sb.append(tagIndex).append('_').append(scriptIndex).toString(), values._BaseCoord[tagIndex].getBaseLineValue() );
					sb.setLength( 0 );
				}
			}
		}
	}
	
	
	
	/**
	 * <p>BaseTagList。</p>
	 * 
	 * @return 
	 */
	public BaseTagList baseTagList()
	{
		return _BaseTagList;
	}
	
	/**
	 * <p>BaseScriptList。</p>
	 * 
	 * @return 
	 */
	public BaseScriptList baseScriptList()
	{
		return _BaseScriptList;
	}
	

}// Axis
