/*
 * Declares Font lookup and storage keyed by style id, style and size.
 */
package jp.co.cybelio.forme2.function.text;

import java.awt.Font;

/**
 * GC用キャッシュマップです。
 *
 */
interface FontAccess {
	
	Font getFont(int styleId, int style, float size);
	void put(int styleId, int style, float size, Font font);
}
