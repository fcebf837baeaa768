/*
 * Parses format 3 BaseCoord data, which follows the coordinate with an offset to a device table.
 * init parses that device table immediately.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.Offset;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class BaseCoordFormat3 extends BaseCoordFormat
{
	
	// フィールド *********************************************************
	
	/** */
	protected Offset		_DeviceTableOffset;
	protected DeviceTable	_DeviceTable;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	public BaseCoordFormat3( byte[] data, int offset )
	{
		super( data, offset );
	}
	
	
	
	/**
	 * The device table offset counts from offset, the start of this BaseCoord table, not from the
	 * offset field itself. For example, a stored value of 6 puts the table six bytes past offset.
	 */
	@Override
	protected void init( byte[] data, int offset, int len )
	{
		// Coordinate
		len += TTFUtility.getLength( TTFUtility.SHORT );
		
		// DeviceTableOffset
		_DeviceTableOffset = new Offset( data, offset + len );
		
		// DeviceTable
		_DeviceTable = new DeviceTable( data, offset + _DeviceTableOffset.get() );
	}
	
	
	

}// BaseCoordFormat3
