package jp.co.cybelio.forme2.layer.text.defaults;

public class Kerning extends TextLayer implements TextLayer.Default2Custom, Cloneable {
    //constructor
    public Kerning() {}
    
    //localFrameworklessConstructor
    private Kerning(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    
    //clone
    public Object clone() {return cloneLocalDefaultValue(new Kerning());}
    public Object copy(int bondStart, int bondEnd) {
        try {
            return clone(this, bondStart, bondEnd);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    
    //odfFormat
    public String formatName() {return "style:letter-kerning";}
}
