/*
 * Background-colour layer for fo:background-color that reuses the colour handling of TextColor but
 * reports its own name, TextBgColor, for validation.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

import jp.co.cybelio.forme2.unit.odf.ODFColor;

public class TextBgColor
    extends TextColor implements TextLayer.Default2Custom, Cloneable, ODFColor {
    protected TextBgColor() {}
    /**
     * Skips filter by storing through the CharSequence setter.
     */
    private TextBgColor(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new TextBgColor());}
    public Object copy(int start, int end) {
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "fo:background-color";}

    protected String bgColor(String src) throws Exception {
        // Keeps src if ODFColor.ToolKit accepts it as a colour, otherwise falls back to
        // "transparent", so a non-matching string such as "none" becomes "transparent".
        if (true == ODFColor.ToolKit.colorMatches(src)) {
            return src;
        }
        return "transparent";
    }

    //getName
    public final String getName() {return "TextBgColor";}
}
