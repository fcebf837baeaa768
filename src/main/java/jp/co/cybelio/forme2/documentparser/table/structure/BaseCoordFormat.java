package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public abstract class BaseCoordFormat
{
	
	// フィールド *********************************************************
	
	/** */
	protected final SHORT	_Coordinate;
	
	
	
	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * 
	 * @param data
	 * @param offset
	 */
	protected BaseCoordFormat( byte[] data, int offset )
	{
		// BaseLineFormat
		int len = TTFUtility.getLength( TTFUtility.USHORT );	// baseCoordFormat

		// Coordinate
		_Coordinate = new SHORT( data, offset + len );
		
		
		init( data, offset, len );
	}
	
	
	
	/**
	 * <p>初期化/initialize.</p>
	 * 
	 * @param data
	 * @param offset
	 * @param len		BaseCoordFormat Size/BaseCoordFormatサイズ
	 */
	protected abstract void init( byte[] data, int offset, int len );
	
	
	
	/**
	 * <p>Coordinateを取得/get Coordinate.</p>
	 * <br>
	 * 
	 * @return
	 */
	public final int getBaseLineValue()
	{
		return _Coordinate.get();
	}
	
	
	

}// BaseCoordFormat
