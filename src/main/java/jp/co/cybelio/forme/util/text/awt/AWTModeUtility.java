/*
 * Measures characters and font metrics through AWT for fonts obtained from FormeFont.FONT_MANAGER.
 * Widths come from the glyph metrics of a one-character glyph vector. The vertical metrics come
 * from a FontMetrics built on a throwaway JLabel. getHeight, getAscent and getDescent first read
 * the metrics object's own ascent, descent and leading fields by reflection, and fall back to the
 * int getters on any failure. The methods share no state, so they can be called in any order.
 */
package jp.co.cybelio.forme.util.text.awt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import jp.co.cybelio.forme.font.FontNameAWT;
import jp.co.cybelio.forme2.function.text.FormeFont;

/**
 * AWTモード専用のユーティリティーです。
 * 
 */
public class AWTModeUtility
{
    /**
     * フォントメトリクスを取得します。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     * @return フォントメトリクス
     */
    private static FontMetrics getFontMetrics(String fontname, int fontstyle, float fontsize)
    {
        // The JLabel exists only to hand out a FontMetrics. The font name goes to FONT_MANAGER
        // unchanged, whereas charWidth and isPossibleChar pass it through
        // FontNameAWT.getAWTFontName first.
        JLabel label = new JLabel();
        Font font = FormeFont.FONT_MANAGER.getDeriveFont(fontname, fontstyle, fontsize, 1);
        return label.getFontMetrics(font);
    }

    /**
     * 指定した文字の横幅を取得します。<br>
     * 指定された文字をフォントが表示できない場合、フォントサイズを返します。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     * @param character
     */
    public static double charWidth(String fontname, int fontstyle, float fontsize, char character)
    {
        Font font = FormeFont.FONT_MANAGER.getDeriveFont(FontNameAWT.getAWTFontName(fontname), fontstyle, fontsize,
                1);
        // Starting at fontsize means an undisplayable character reports the font size, e.g. size
        // 12 gives 12.0.
        double width = fontsize;
        boolean canDisplay;
        GlyphMetrics glyph;
        Rectangle2D glyphBounds;
        double advance;
        FontRenderContext frc;
        GlyphVector gv;

        canDisplay = font.canDisplay(character);
        if (canDisplay != true)
        { // ないとき
            return width;
        }

        String text = String.valueOf(character);
        // The render context uses the font's own transform, with antialiasing and fractional
        // metrics off, and only the first glyph of the one-character vector is measured.
        frc = new FontRenderContext(font.getTransform(), false, false);
        gv = font.createGlyphVector(frc, text);
        glyph = gv.getGlyphMetrics(0);

        glyphBounds = glyph.getBounds2D();
        // The ink's right edge is its x offset plus its width, and the larger of that and the
        // advance wins. For example, x 1.5 and width 9 give 10.5, which beats an advance of 10; an
        // advance of 11 would give 11.
        width = glyphBounds.getWidth() + glyphBounds.getX();
        advance = glyph.getAdvance();
        if (width < advance)
        {
            width = advance;
        }
        return width;
    }

    /**
     * 指定したフォントの行間の高さを取得します。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     */
    public static double getHeight(String fontname, int fontstyle, float fontsize)
    {
        FontMetrics metrics = getFontMetrics(fontname, fontstyle, fontsize);
        Class<?> cls = metrics.getClass();
        Field field;
        try
        {
            double ret;

            // getDeclaredField searches only the runtime class of metrics, not its superclasses. A
            // missing field or a refused setAccessible throws, which lands in the catch below.
            field = cls.getDeclaredField("ascent");
            if (field.isAccessible() != true)
            {
                field.setAccessible(true);
            }
            // Casting to Number accepts any numeric field type, and taking the absolute value
            // keeps a field stored with a negative sign from shrinking the sum.
            ret = Math.abs(((Number) field.get(metrics)).doubleValue());

            field = cls.getDeclaredField("descent");
            if (field.isAccessible() != true)
            {
                field.setAccessible(true);
            }
            ret += Math.abs(((Number) field.get(metrics)).doubleValue());

            field = cls.getDeclaredField("leading");
            if (field.isAccessible() != true)
            {
                field.setAccessible(true);
            }
            ret += Math.abs(((Number) field.get(metrics)).doubleValue());

            return ret;
        }
        catch (Throwable e)
        {
            // 失敗しても処理を進めるように
        }
        // Any partial sum built in the try block is dropped, and the whole height is recomputed
        // from the int getters.
        return metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
    }

    /**
     * 指定したフォントの行間の領域の高さを取得します。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     */
    public static int getLeading(String fontname, int fontstyle, float fontsize)
    {
        FontMetrics metrics = getFontMetrics(fontname, fontstyle, fontsize);
        // Unlike getHeight, this reads only the int getter, with no reflective lookup.
        return metrics.getLeading();
    }

    /**
     * 指定されたフォント名がプロポーショナルフォントであるか判定します。 プロポーショナルフォントの場合true、そうでない場合(等幅フォント)
     * falseを返します。
     * 
     * @param fontname
     * @return フォントがプロポーショナルフォントの場合、true
     */
    public static boolean isProportionalFont(String fontname)
    {
        // 文字幅の差異を比較するため、同じ文字のサイズを大きく
        float fontsize = 100F;
        int fontstyle = Font.PLAIN;
        String mincho = "\u300c";
        // The character held in mincho is measured plain at size 100, and the result is true below
        // 60. A width of 50 gives true, and 100 gives false. An undisplayable character makes
        // charWidth return 100, so it gives false.
        double mincho_width = charWidth(fontname, fontstyle, fontsize, mincho.charAt(0));
        return mincho_width < 60;
    }

    /**
     * フォントファミリ名の一覧を取得します。
     * 
     * @return フォントファミリ名の一覧
     */
    public static String[] getFontList(int n)
    {
        GraphicsEnvironment env;
        Font[] fonts;
        String[] fontlist;

        env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        fonts = env.getAllFonts();
        // getAllFonts lists font faces, so a family name repeats once for each face it has.
        fontlist = new String[fonts.length];
        for (int i = 0; i < fontlist.length; i++)
        {
            fontlist[i] = fonts[i].getFamily();
        }
        return fontlist;
    }

    /**
     * フォントに依存する文字上限位置を取得する。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     */
    public static double getAscent(String fontname, int fontstyle, double fontsize)
    {
        // fontsize is narrowed to float for getFontMetrics, then ascent is read as in getHeight.
        FontMetrics metrics = getFontMetrics(fontname, Font.PLAIN, (float) fontsize);
        Class<?> cls = metrics.getClass();
        Field field;
        try
        {
            field = cls.getDeclaredField("ascent");
            if (field.isAccessible() != true)
            {
                field.setAccessible(true);
            }
            return Math.abs(((Number) field.get(metrics)).doubleValue());

        }
        catch (Throwable e)
        {
            // 失敗しても処理を進めるように
        }
        // The fallback is the int ascent, so any fractional part a reflected field might carry is
        // lost.
        return Math.abs(metrics.getAscent());
    }

    /**
     * フォントに依存する文字の下限位置を取得する。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     */
    public static double getDescent(String fontname, int fontstyle, double fontsize)
    {
        FontMetrics metrics = getFontMetrics(fontname, Font.PLAIN, (float) fontsize);
        Class<?> cls = metrics.getClass();
        Field field;
        try
        {
            field = cls.getDeclaredField("descent");
            if (field.isAccessible() != true)
            {
                field.setAccessible(true);
            }
            // The absolute value keeps the descent positive whatever sign the stored field has.
            return Math.abs(((Number) field.get(metrics)).doubleValue());
        }
        catch (Throwable e)
        {
            // 失敗しても処理を進めるように
        }
        return Math.abs(metrics.getDescent());
    }

    /**
     * フォントが文字を表示可能か判定する。<br>
     * 表示可能でも欠落グリフに置き換わる場合は表示不可とする。
     * 
     * @param fontname
     * @param character
     */
    public static boolean isPossibleChar(String fontname, char character)
    {
        Font font;
        Font missingfont;

        font = FormeFont.FONT_MANAGER.getDeriveFont(FontNameAWT.getAWTFontName(fontname), Font.PLAIN, 10F, 1);
        // There are two checks: canDisplay first, then a comparison of the produced glyph code
        // with the missing-glyph code.
        if (true != font.canDisplay(character))
        {
            return false;
        }
        FontRenderContext frc = new FontRenderContext(font.getTransform(), false, false);
        GlyphVector gv = font.createGlyphVector(frc, String.valueOf(character));
        // The missing-glyph code comes from a second font that FONT_MANAGER returns for the
        // unconverted fontname. A character that passes canDisplay but maps to that code still
        // counts as not possible.
        missingfont = FormeFont.FONT_MANAGER.getDeriveFont(fontname, Font.PLAIN, 0F, 10);
        return gv.getGlyphCode(0) != missingfont.getMissingGlyphCode();
    }

    /**
     * 指定した文字の横幅を取得します。
     * 
     * @param fontname
     * @param fontstyle
     * @param fontsize
     * @param character
     */
    public static double charWidth(String fontname, int fontstyle, float fontsize, int character)
    {
        Font font = FormeFont.FONT_MANAGER.getDeriveFont(FontNameAWT.getAWTFontName(fontname), fontstyle, fontsize,
                1);
        double width = fontsize;
        boolean canDisplay;
        GlyphMetrics glyph;
        Rectangle2D glyphBounds;
        double advance;
        FontRenderContext frc;
        GlyphVector gv;

        canDisplay = font.canDisplay(character);
        if (canDisplay != true)
        { // ないとき
            return width;
        }
        // Character.toChars yields one char, or a surrogate pair for a supplementary code point,
        // so this overload also measures characters outside the BMP.
        String text = new String(Character.toChars(character));
        frc = new FontRenderContext(font.getTransform(), false, false);
        gv = font.createGlyphVector(frc, text);
        glyph = gv.getGlyphMetrics(0);
        // Missing glyph metrics fall back to fontsize, just like an undisplayable code point.
        if (null == glyph)
        {
            return width;
        }
        glyphBounds = glyph.getBounds2D();
        width = glyphBounds.getWidth() + glyphBounds.getX();
        advance = glyph.getAdvance();
        if (width < advance)
        {
            width = advance;
        }
        return width;
    }
}
