/*
 * Default layer for fo:color that can edit single red, green or blue parts of its value through
 * ODFColor.ToolKit and turn the value into a java.awt.Color. TextBgColor extends it and overrides
 * getName, so both share this colour logic while being validated under separate names.
 */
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
    public void setBlue(Integer blue) {setColor(blue, ToolKit.CODE_BLUE);}
    /**
     * Each setter changes one component of the current value via ToolKit, picking it with the
     * matching CODE constant.
     */
    public void setGreen(Integer green) {setColor(green, ToolKit.CODE_GREEN);}
    public void setRed(Integer red) {setColor(red, ToolKit.CODE_RED);}
    private void setColor(Integer value, byte offset) {
        try {
            // Hands ToolKit the stored CharSequence itself, so any change lands on the value this
            // layer holds; errors are only printed.
            ToolKit.setColor(value(), offset, value);
        } catch (Exception e) {System.err.println(e);}
    }
    
    //toColor              
    public Color toColor() {
        try {
            // Reads each component as a decimal from the ODF colour text; if parsing fails the
            // error is printed and Color.RED is returned.
            return new Color(
                ToolKit.odfcode2targetcolor4decimal(toString(), ToolKit.CODE_RED), 
                ToolKit.odfcode2targetcolor4decimal(toString(), ToolKit.CODE_GREEN), 
                ToolKit.odfcode2targetcolor4decimal(toString(), ToolKit.CODE_BLUE));
        } catch (Exception e) {
            System.err.println(e);
            return Color.RED;
        }
    }

    protected String color(String src) throws Exception {
        // Delegates to ToolKit.normalize and casts its result to String.
        return (String)ToolKit.normalize(src);
    }
    
    //getName
    @Override
    public String getName() {return "TextColor";}
}
