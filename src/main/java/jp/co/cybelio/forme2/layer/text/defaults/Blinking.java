/*
 * Default layer for the ODF style:text-blinking attribute; copy(start, end) yields its ranged
 * customs counterpart through TextLayer.clone.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class Blinking
    extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    public Blinking() {}
    private Blinking(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new Blinking());}
    /**
     * Any failure inside TextLayer.clone is printed to standard error, and null is returned
     * instead.
     */
    public Object copy(int start, int end) {
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "style:text-blinking";}
}
