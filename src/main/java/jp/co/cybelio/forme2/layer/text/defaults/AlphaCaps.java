/*
 * Default layer for capitalisation keywords, whose one value lands on one of two ODF attributes,
 * so it reports both attribute names and their neutral values instead of a single formatName.
 * nowFormatName chooses the attribute from the current value, and regex gives a RegexLibrary
 * pattern for each keyword.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

import jp.co.cybelio.forme2.unit.odf.ODFMultiFormat;
import jp.co.cybelio.forme2.util.text.RegexLibrary;

public class AlphaCaps
extends TextLayer implements TextLayer.Default2Custom, Cloneable, ODFMultiFormat {
    //constructor
    public AlphaCaps() {}
    
    //localFrameworklessConstructor
    private AlphaCaps(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    
    //clone
    public Object clone() {return cloneLocalDefaultValue(new AlphaCaps());}
    public Object copy(int start, int end) {
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    
    //odfFormat
    public String formatName() {return null;}

    /**
     * @see ODFMultiFormat#formatNames()
     */
    public String[] formatNames() {return MULTI_NAMES;}
    
    /**
     * @see ODFMultiFormat#alternativeValue()
     */
    public String[] alternativeValue() {return MULTI_VALUES;}
    
    /**
     * @see ODFMultiFormat#nowFormatName()
     */
    public String nowFormatName() {
        // "small-caps" selects fo:font-variant; "uppercase", "lowercase" and "capitalize" select
        // fo:text-transform; any other value gives null.
        final String odfValue = odfValue();
        if (true == "small-caps".equals(odfValue)) {
            return "fo:font-variant";
        } else if ((true == "uppercase".equals(odfValue))
            || (true == "lowercase".equals(odfValue))
            || (true == "capitalize".equals(odfValue))) {
            return "fo:text-transform";
        }
        return null;
    }
    
    /**
     * Compares its argument with value keywords: small-caps and uppercase both get lower_alpha,
     * lowercase gets upper_alpha, capitalize gets capitalize_word, and anything else gives null.
     */
    public static String regex(final String formatName) {
        if (true == "small-caps".equals(formatName)) {
            return new RegexLibrary().lower_alpha();
        } else if (true == "lowercase".equals(formatName)) {
            return new RegexLibrary().upper_alpha();
        } else if (true == "uppercase".equals(formatName)) {
            return new RegexLibrary().lower_alpha();
        } else if (true == "capitalize".equals(formatName)) {
            return new RegexLibrary().capitalize_word();
        }
        return null;
    }
    
    //finalResource

    /** 複数プロパティモード用ODF属性名 */
    private static final transient String[] MULTI_NAMES;
    /**
     * 複数プロパティ用キーワード
     * <p>[0] = 通常
     * <br>[1] = 変換なし
     * </p>
     */
    private static final transient String[] MULTI_VALUES;
    static {
        // Both arrays keep the same order, so entry 0 pairs fo:font-variant with "normal" and
        // entry 1 pairs fo:text-transform with "none".
        MULTI_NAMES = new String[]{"fo:font-variant", "fo:text-transform"};
        MULTI_VALUES = new String[]{"normal", "none"};
    }
}
