/*
 * Default layer for the fo:font-weight attribute, checked under the name FontWeight.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class FontWeight
        extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    protected FontWeight() {}
    /**
     * Assigns the value directly, so filter is not run on it.
     */
    private FontWeight(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new FontWeight());}
    public Object copy(int start, int end) {
        // Builds the ranged customs FontWeight; on any exception prints it and returns null.
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "fo:font-weight";}
    
    //getName
    public final String getName() {return "FontWeight";}
}
