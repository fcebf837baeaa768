/*
 * Underline-type layer that puts an inclusive character range and an optional list it belongs to
 * on top of the default underline-type value. TextLayer.clone builds these through the private
 * three-argument constructor and adds each one to a fresh list kept as its duration, and destroy
 * reverses that. The range methods read the bound array directly, so it must be set before they
 * are called.
 */
package jp.co.cybelio.forme2.layer.text.customs;

import java.util.LinkedList;
import java.util.Map;

import jp.co.cybelio.forme2.layer.text.defaults.OodlesValue;
import jp.co.cybelio.forme2.unit.layer.text.CustomLayerHelper;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

public final class UnderlineType
        extends jp.co.cybelio.forme2.layer.text.defaults.UnderlineType
        implements ODFProperty.ODFHypotaxisMasterProperty, BoundingAbility, OodlesValue,
            Cloneable, CustomLayerHelper {
    /* local members */
    private int[] bound;
    private LinkedList duration;
    
    /* constructors */
    private UnderlineType(CharSequence aValue, int[] aBound,
            LinkedList duration) {
        setValue(aValue);
        setBound(aBound);
        setDuration(duration);
    }
    public UnderlineType() {
        this(null, null, null);
    }
    public UnderlineType(String aValue, int start, int end) {
        this(aValue, new int[]{start, end}, null);
    }
    
    /* mutators & accessors */
    private void setSlaves(Map map) {
        // For each name in SLAVE_NAMES, keeps the slave layer whose range equals this one and
        // passes that array to the setSlaves overload taking it.
        setSlaves(extractSlaves(SLAVE_NAMES, map, this));
    }
    public void setValue(String aValue) {
        // A value that filter rejects is only reported on standard error, and the stored value
        // stays as it was.
        if (true == filter(aValue)) {
            setValue((CharSequence)aValue);
            return;
        }
        System.err.println(new UnsupportedOperationException(
        "The value[" + aValue + "] of the [" + getName()
        + "]layer that I appointed is invalid."));
    }
    private void setBound(int[] bound) {this.bound = bound;}
    public int[] bound() {return bound;}
    public int boundEnd() {return bound()[1];}
    public int boundStart() {return bound()[0];}
    public Object clone() {return copy(boundStart(), boundEnd());}
    /**
     * Both ends count, so a bound of {3, 5} gives 5 + 1 - 3 = 3.
     */
    public int length() {return boundEnd() + 1 - boundStart();}
    public boolean refer(int location) {
        return (boundStart() <= location) && (boundEnd() >= location);
    }
    public void setBound(int start, int end) {
        setStart(start);
        setEnd(end);
    }
    public void setEnd(int end) {bound()[1] = end;}
    public void setStart(int start) {bound()[0] = start;}
    public void setDuration(LinkedList aDuration) {duration = aDuration;}
    public LinkedList duration() {return duration;}
    /**
     * Throws ClassCastException unless simpleCopy is this class; the target gets its own bound
     * array, so later range edits stay apart, and it joins no list.
     */
    public void copy(Object simpleCopy) throws ClassCastException {
        if (!getClass().isInstance(simpleCopy)) throw new ClassCastException();
        UnderlineType that = (UnderlineType)simpleCopy;
        that.setValue(odfValue());
        that.setBound(new int[]{boundStart(), boundEnd()});
        that.setDuration(null);
    }

    public Object newInstance(CharSequence aValue, int[] bound) {
        return new UnderlineType(aValue, bound, null);
    }
    
    @Override
    public void destroy() {
        // Takes this layer out of the list it was registered in before dropping list and range, so
        // that list keeps no destroyed layers.
        super.destroy();
        if (null != duration()) {
            duration().remove(this);
            setDuration(null);
        }
        setBound(null);
    }
}
