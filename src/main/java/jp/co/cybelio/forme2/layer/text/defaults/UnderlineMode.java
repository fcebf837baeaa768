/*
 * Text layer for the underline mode, written as style:text-underline-mode. As a hypotaxis slave it
 * copies a master's vent flag only when isHypotaxisSlave accepts that master, while the
 * one-argument handleVent sets the flag unconditionally.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

public class UnderlineMode extends TextLayer implements TextLayer.Default2Custom, Cloneable,
        jp.co.cybelio.forme2.unit.odf.ODFProperty.ODFHypotaxisSlaveProperty {
    //constructor
    public UnderlineMode() {}
    
    //localFrameworklessConstructor
    private UnderlineMode(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    
    //clone
    public Object clone() {return cloneLocalDefaultValue(new UnderlineMode());}
    public Object copy(int start, int end) {
        try {
            // Any exception from the ranged clone is printed to standard error and copy returns
            // null, so callers must expect null.
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    
    //odfFormat
    public String formatName() {return "style:text-underline-mode";}
    
    //hypotaxis
    public void handleVent(ODFHypotaxisMasterProperty hypotaxisMaster, boolean isVent) {
        if (true == isHypotaxisSlave(hypotaxisMaster, this)) setVent(isVent);
    }
    public void handleVent(boolean isVent) {setVent(isVent);}
}
