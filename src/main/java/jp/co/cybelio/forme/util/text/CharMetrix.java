/*
 * Routes font metric queries (character width, height, descent, proportionality) either to
 * AWT-based measurement or to the shared TTFMetricsManager. The choice is made per thread by a
 * mode stored in a ThreadLocal, and a thread that never calls setMode measures in TTF mode. Font
 * loading, font paths and the font list go to TTFMetricsManager whatever the mode.
 */
package jp.co.cybelio.forme.util.text;

import jp.co.cybelio.forme.font.ttf.metrics.TTFMetricsManager;
import jp.co.cybelio.forme.util.text.awt.AWTModeUtility;

public final class CharMetrix
{
	private static final TTFMetricsManager TTFMtxMgr = TTFMetricsManager.getInstance();
	
	/**
	 * Each thread keeps its own mode, so setMode on one thread leaves others unchanged. Pooled
	 * threads keep whatever mode was last set on them.
	 */
	private static final ThreadLocal<Byte> FONT_MODE = new ThreadLocal<Byte>()
	{
		@Override
		protected Byte initialValue()
		{
			// 仮にデフォルトをTTFモードとする
			return Byte.valueOf(TTF_MODE);
		}
	};
	
	public static final byte
	TTF_MODE = 0x00, 
	AWT_MODE = 0x01; 
	
	public static int getMode()
	{
		return FONT_MODE.get();
	}
	
	/**
	 * The int is narrowed to a byte, and dispatch tests only for equality with AWT_MODE. So
	 * setMode(1) selects AWT, setMode(2) falls back to TTF, and setMode(257) also selects AWT
	 * because (byte)257 is 1.
	 */
	public static void setMode(int value)
	{
		FONT_MODE.set((byte)value);
	}
	
	public static void loadFont(String fonts)
	{
		TTFMtxMgr.loadFont(fonts);
	}
	
	public static double charWidth(String fonts, int style, float size, char ch)
	{
		return FONT_MODE.get() == AWT_MODE ? 
				AWTModeUtility.charWidth(fonts, style, size, ch) : 
					TTFMtxMgr.charWidth(fonts, style, size, ch);
	}
	
	public static double getHeight(String fontName, int fontMask, float fontPoint) 
	{
		return FONT_MODE.get() == AWT_MODE ? 
				AWTModeUtility.getHeight(fontName, fontMask, fontPoint) :
					TTFMtxMgr.getHeight(fontName, fontMask, fontPoint);
	}
	
	public static boolean isProportionalFont(String fontName) 
	{
		return FONT_MODE.get() == AWT_MODE ? 
				AWTModeUtility.isProportionalFont(fontName) : 
					TTFMtxMgr.isProportionalFont(fontName);
	}
	
	public static String[] getFontList(int mode)
	{
		return TTFMtxMgr.getFontList(mode);
	}
	
	public static double getDecent(String fontName, int java2DTypeFlag, double fontPoint) 
	{
		return FONT_MODE.get() == AWT_MODE ? 
				AWTModeUtility.getDescent(fontName, java2DTypeFlag, fontPoint) : 
					TTFMtxMgr.getDescent(fontName, java2DTypeFlag, fontPoint);
	}
	
	/**
	 * フォント名とスタイルに対応するフォントファイルのパスを登録します。
	 * 
	 * @param fonts フォント名
	 * @param style スタイル
	 * @param fontFile フォントファイルのパス
	 */
	public static void setFontPath(String fonts, int style, String fontFile) 
	{
		TTFMtxMgr.putFontPath(fonts, style, fontFile);
	}

	public static double charWidth(String fonts, int style, float point, int ucs4) 
	{
		return FONT_MODE.get() == AWT_MODE ? 
				AWTModeUtility.charWidth(fonts, style, point, ucs4) : 
					TTFMtxMgr.charWidth(fonts, style, point, ucs4);
	}
}
