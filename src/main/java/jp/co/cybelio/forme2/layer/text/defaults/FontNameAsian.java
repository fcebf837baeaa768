/*
 * Default layer for style:font-name-asian, validated under the fixed name FontNameAsian.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class FontNameAsian
    extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    protected FontNameAsian() {}
    /**
     * Stores through the CharSequence setter, so the package check and filter of setValue(String)
     * are skipped.
     */
    private FontNameAsian(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new FontNameAsian());}
    public Object copy(int start, int end) {
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "style:font-name-asian";}
    
    //getName
    public final String getName() {return "FontNameAsian";}
}
