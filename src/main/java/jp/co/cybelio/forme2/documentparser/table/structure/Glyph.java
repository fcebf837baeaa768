/*
 * Holds the glyph header fields as public SHORTs, plus a raw byte buffer that subclasses allocate
 * with setRawData and then fill themselves. size reports that buffer's length.
 */
package jp.co.cybelio.forme2.documentparser.table.structure;

import jp.c2software.documentparser.fonts.opentype.type.SHORT;

/**
 * glyf table
 *
 */
public abstract class Glyph
{



	// -------------------------------------------------------------------------
	// フィールド
	// -------------------------------------------------------------------------
	
	private byte fRaw[];											// グリフRawData
	
	// フラグのビット位置/bit positions of flags
	public static final byte X_SHORT_VECTOR = 1;
	public static final byte Y_SHORT_VECTOR = 2;
	public static final byte REPEAT = 3;
	public static final byte THIS_X_IS_SAME = 4;
	public static final byte THIS_Y_IS_SAME = 5;
	
	/**
	 * This second group of positions overlaps the first (REPEAT and WE_HAVE_A_SCALE are both 3),
	 * so each constant only has meaning against the flag word it is tested on.
	 */
	public static final byte ARG_1_AND_2_ARE_WORDS = 0;
	public static final byte WE_HAVE_A_SCALE = 3;
	public static final byte MORE_COMPONENTS = 5;
	public static final byte WE_HAVE_AN_X_AND_Y_SCALE = 6;
	public static final byte WE_HAVE_A_TWO_BY_TWO = 7;
	public static final byte WE_HAVE_INSTRUCTIONS = 8;
	
	
	public SHORT _numberOfContours;		//Contour(輪郭)の数
	public SHORT _xMin;
	public SHORT _yMin;
	public SHORT _xMax;
	public SHORT _yMax;
	
	
	/**
	 * Rawデータ用の配列を生成して返す
	 * 
	 * @param size
	 */
	public final byte[] setRawData( int size ) 
	{
		// Each call replaces any earlier buffer. size reads fRaw, so it throws
		// NullPointerException until this method has been called.
		fRaw = new byte[size];
		return fRaw;
	}
	
	
	/**
	 * 
	 * @return サイズ
	 */
	public int size() { return fRaw.length; }

	
	//publicなコンストラクタが無くても、生成のための継承クラスのコンストラクタでpublicを指定しておけばいい
	
}// Glyph
