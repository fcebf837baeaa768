/*
 * Default layer for fo:font-size, whose values filter checks under the name FontSize.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class FontSize extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    protected FontSize() {}
    /**
     * Sets the value directly, bypassing the filter applied by setValue(String).
     */
    private FontSize(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new FontSize());}
    public Object copy(int start, int end) {
        // A failed conversion to the customs class prints the exception and returns null.
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "fo:font-size";}
    
    //getName
    public final String getName() {return "FontSize";}
}
