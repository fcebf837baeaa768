/*
 * Reads the header of a device table (start size, end size, delta format) and sizes an array for
 * the packed delta values it describes.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.USHORT;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

public class DeviceTable
{

	/**
	 * <p>コンストラクタ/constructor.</p>
	 * 
	 * @param data
	 * @param offset
	 */
	public DeviceTable( byte[] data, int offset )
	{
		// StartSize
		USHORT ssize = new USHORT( data, offset );
		offset += TTFUtility.getLength( TTFUtility.USHORT );
		
		// EndSize
		USHORT esize = new USHORT( data, offset );
		offset += TTFUtility.getLength( TTFUtility.USHORT );
		
		// DeltaFormat
		USHORT df = new USHORT( data, offset );
		
		
		
		// 値を持つのはDeltaFormat 1～3のみ(0x8000はVariationIndex、0はDeviceTableのオフセットが0)。サイズの範囲は両端を含む
		int dformat = df.get();
		Object[] deltaValues = new Object[( 1 <= dformat && 3 >= dformat ) ? getValueNum( esize.get() - ssize.get() + 1, dformat ) : 0];
	}

	
	
	/**
	 * <p>値の数を取得/get number of values.</p>
	 * 
	 * 
	 * @param dataSize
	 * @param deltaFormat
	 * @return
	 */
	private int getValueNum( int dataSize, int deltaFormat )
	{
		// Each value takes 2^format bits and values are packed into 16-bit words, so the count is
		// the total bits divided by 16, rounded up. The division here is integer division, so the
		// check below adds the missing word. For example, format 1 over sizes 9 to 13 is 5 values
		// and 10 bits; 10/16 is 0, and because 0*16 < 10 the count becomes 1.
		int num = Math.round( dataSize * getDelta( deltaFormat ) / 16 );
		
		// 端数がある場合は切り上げる
		if ( ( num * 16 ) < ( dataSize * getDelta( deltaFormat ) ) )
		{
			num++;
		}
		
		return num;
	}
	
	
	
	/**
	 * <p>変位の取得/get delta.</p>
	 * 
	 * @param deltaFormat
	 * @return
	 */
	private int getDelta( int deltaFormat )
	{
		return (int)Math.pow( 2, deltaFormat );
	}
	
}
