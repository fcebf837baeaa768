/*
 * Master text layer for style:text-underline-type. It holds the underline slave layers and passes
 * its own vent flag on to each of them.
 */
package jp.co.cybelio.forme2.layer.text.defaults;

import java.util.Map;

public class UnderlineType extends TextLayer implements TextLayer.Default2Custom, Cloneable,
        jp.co.cybelio.forme2.unit.odf.ODFProperty.ODFHypotaxisMasterProperty {
    /**
     * These are the simple class names of the four slave layers. setSlaves(Map) hands them to
     * extractSlaves to build the slave array from a map.
     */
    protected static final String[] SLAVE_NAMES =
        {"UnderlineStyle", "UnderlineWidth", "UnderlineColor", "UnderlineMode"};
    
    private ODFHypotaxisSlaveProperty[] slaves;
    
    //constructor
    public UnderlineType() {}
    
    //localFrameworklessConstructor
    private UnderlineType(String aValue) {
        this();
        super.setValue((CharSequence)aValue);
    }
    
    //clone
    public Object clone() {return cloneLocalDefaultValue(new UnderlineType());}
    public Object copy(int start, int end) {
        try {
            return clone(this, start, end);
        } catch (Exception e) {System.err.println(e); return null;}
    }
    
    //odfFormat
    public String formatName() {return "style:text-underline-type";}
    
    //hypotaxis
    protected void setSlaves(ODFHypotaxisSlaveProperty[] slaves) {this.slaves = slaves;}
    private void setSlaves(Map map) {setSlaves(extractSlaves(SLAVE_NAMES, map));}
    public ODFHypotaxisSlaveProperty[] slaves() {return slaves;}
    public String denyValue() {return "none";}
    public void handleVent(boolean isVent) {
        // The master's own flag is set before the slaves' flags. Passing this lets each slave's
        // isHypotaxisSlave check accept it, and a null array or null entries are skipped.
        setVent(isVent);
        if (null == slaves) return;
        for (int index = 0; slaves.length > index; index ++) {
            if (null != slaves[index]) slaves[index].handleVent(this, isVent);
        }
    }
}
