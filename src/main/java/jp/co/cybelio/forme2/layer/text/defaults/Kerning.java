/*
 * Default layer for style:letter-kerning; its name for validation comes from the inherited
 * getName, giving Kerning.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class Kerning extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    //constructor
    public Kerning() {}
    
    //localFrameworklessConstructor
    private Kerning(String aValue) {
        // Stores without filtering by going through the CharSequence setter.
        this();
        super.setValue((CharSequence)aValue);
    }
    
    //clone
    public Object clone() {return cloneLocalDefaultValue(new Kerning());}
    public Object copy(int start, int end) {
        // Returns the customs Kerning over start..end, or null after printing a failure.
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    
    //odfFormat
    public String formatName() {return "style:letter-kerning";}
}
