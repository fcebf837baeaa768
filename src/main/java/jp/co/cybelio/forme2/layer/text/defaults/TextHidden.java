/*
 * Default layer for the text:display attribute; copy(start, end) goes through TextLayer.clone to
 * the customs class.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class TextHidden extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    public TextHidden() {}
    private TextHidden(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new TextHidden());}
    public Object copy(int start, int end) {
        try {
            // Failures are printed to standard error and reported as null.
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "text:display";}
}
