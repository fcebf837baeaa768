package jp.co.cybelio.forme2.layer.text.defaults;

public class FontNameLatin
    extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    protected FontNameLatin() {}
    private FontNameLatin(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    public Object clone() {return cloneLocalDefaultValue(new FontNameLatin());}
    public Object copy(int bondStart, int bondEnd) {
        try {
            return clone(this, bondStart, bondEnd);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    //odfFormat
    public String formatName() {return "style:font-name";}
    
    //getName
    public final String getName() {return "FontNameLatin";}
}
