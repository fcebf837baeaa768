package jp.co.cybelio.forme2.layer.text.defaults;

import java.awt.Color;

import jp.co.cybelio.forme2.unit.odf.ODFColor;

public class TextColor
        extends TextLayer implements TextLayer.Default2Custom, Cloneable, ODFColor {
    //constructor
    protected TextColor() {}

    //localFrameworklessConstructor
    private TextColor(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }

    //clone
    public Object clone() {return cloneLocalDefaultValue(new TextColor());}
    public Object copy(int start, int end) {
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }

    //odfFormat
    public String formatName() {return "fo:color";}

    //accessor's
    public void setBlue(Integer blue) {setColor(blue, (byte)4);}
    public void setGreen(Integer green) {setColor(green, (byte)2);}
    public void setRed(Integer red) {setColor(red, (byte)0);}
    private void setColor(Integer value, byte offset) {
        try {
            ToolKit.setColor(value(), offset, value);
        } catch (Exception e) {System.err.println(e);}
    }
    
    //toColor              
    public Color toColor() {
        try {
            return new Color(
                ToolKit.odfcode2targetcolor4decimal(toString(), (byte)0), 
                ToolKit.odfcode2targetcolor4decimal(toString(), (byte)2), 
                ToolKit.odfcode2targetcolor4decimal(toString(), (byte)4));
        } catch (Exception e) {
            System.err.println(e);
            return Color.RED;
        }
    }

    protected String color(String src) throws Exception {
        return (String)ToolKit.normalize(src);
    }
    
    //getName
    @Override
    public String getName() {return "TextColor";}
}
