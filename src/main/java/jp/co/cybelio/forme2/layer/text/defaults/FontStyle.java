/*
 * Default layer for fo:font-style, checked under the name FontStyle.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class FontStyle
        extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    protected FontStyle() {}
    /**
     * Assigns the raw value without the validation setValue(String) performs.
     */
    private FontStyle(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new FontStyle());}
    public Object copy(int start, int end) {
        // Returns a customs FontStyle over start..end, or null after printing an error.
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "fo:font-style";}
    
    //getName
    public final String getName() {return "FontStyle";}
}
