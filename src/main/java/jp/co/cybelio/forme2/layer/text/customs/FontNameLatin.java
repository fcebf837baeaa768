/*
 * Stores a string-valued text property, documented as the Latin font family, over an inclusive
 * {start, end} range, together with the LinkedList (the duration) that holds it. Every bound
 * method works on one two-slot array, which setStart and setEnd change in place. copy and
 * newInstance build instances whose duration is null, and clone sends the current bounds to copy.
 * destroy unlinks the property and drops the bound, so the bound methods must not be called after
 * it.
 */
package jp.co.cybelio.forme2.layer.text.customs;

import java.util.LinkedList;

import jp.co.cybelio.forme2.layer.text.defaults.OodlesValue;
import jp.co.cybelio.forme2.unit.layer.text.CustomLayerHelper;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

/**
 * 欧文フォントファミリーを表すプロパティ。
 */
public final class FontNameLatin extends jp.co.cybelio.forme2.layer.text.defaults.FontNameLatin implements
        ODFProperty, BoundingAbility, OodlesValue, Cloneable, CustomLayerHelper {
    
    private LinkedList duration;
    
    /**
     * Slot [0] is the start and slot [1] is the end, both inclusive. It is null after the private
     * no-arg constructor or after destroy.
     */
    private int[] bound;
    
    private FontNameLatin() {
        this(null, null, null);
    }
    
    public FontNameLatin(String fontName, int start, int end) {
        this(fontName, new int[] { start, end }, null);
    }
    
    private FontNameLatin(CharSequence fontName, int[] bound,
            LinkedList duration) {
        // With fontName typed CharSequence, this calls setValue(CharSequence), not the filtering
        // setValue(String) further down.
        setValue(fontName);
        setBound(bound);
        setDuration(duration);
    }
    
    public void destroy() {
        super.destroy();
        
        // Unlinks the object before clearing the bound. LinkedList.remove finds the element by
        // equals.
        if (null != duration()) {
            duration().remove(this);
            setDuration(null);
        }
        
        setBound(null);
    }
    
    public void setValue(String value) {
        // A rejected name is reported on standard error only. Nothing is thrown, and the stored
        // value stays as it was.
        if (true == filter(value)) {
            setValue((CharSequence) value);
        } else {
            System.err.println(new UnsupportedOperationException("The value["
                    + value + "] of the [" + getName()
                    + "]layer that I appointed is invalid."));
        }
    }
    
    private void setBound(int[] bound) {
        this.bound = bound;
    }
    
    public int[] bound() {
        return this.bound;
    }
    
    public int boundStart() {
        return bound()[0];
    }
    
    public int boundEnd() {
        return bound()[1];
    }
    
    /**
     * @see jp.co.cybelio.forme2.layer.text.defaults.FontNameLatin#clone()
     */
    public Object clone() {
        return copy(boundStart(), boundEnd());
    }
    
    /**
     * @see jp.co.cybelio.forme2.unit.util.duration.BoundingAbility#length()
     */
    public int length() {
        // Both ends are inclusive: start 2 and end 7 give 7 + 1 - 2 = 6 positions.
        return boundEnd() + 1 - boundStart();
    }
    
    /**
     * @see jp.co.cybelio.forme2.unit.util.duration.BoundingAbility#refer(int)
     * @see #boundStart()
     * @see #boundEnd()
     */
    public boolean refer(int index) {
        // With bound {2, 7}, indexes 2 to 7 give true, and 1 or 8 give false.
        return boundStart() <= index && boundEnd() >= index;
    }
    
    /**
     * @see jp.co.cybelio.forme2.unit.util.duration.BoundingAbility#setBound(int,
     *      int)
     */
    public void setBound(int start, int end) {
        setStart(start);
        setEnd(end);
    }
    
    /**
     * @see jp.co.cybelio.forme2.unit.util.duration.BoundingAbility#setEnd(int)
     */
    public void setEnd(int index) {
        bound()[1] = index;
    }
    
    /**
     * @see jp.co.cybelio.forme2.unit.util.duration.BoundingAbility#setStart(int)
     */
    public void setStart(int index) {
        bound()[0] = index;
    }
    
    /**
     * @see jp.co.cybelio.forme2.unit.util.duration.BoundingAbility#setDuration(java.util.LinkedList)
     */
    public void setDuration(LinkedList duration) {
        this.duration = duration;
    }
    
    public LinkedList duration() {
        return this.duration;
    }
    
    public void copy(Object obj) throws ClassCastException {
        // obj is the destination, and it must be an instance of this object's class, otherwise
        // ClassCastException is thrown.
        if (true != getClass().isInstance(obj)) {
            throw new ClassCastException();
        }
        
        FontNameLatin fontNameLatin = (FontNameLatin) obj;
        fontNameLatin.setValue(odfValue());
        // A new array keeps the target's setStart or setEnd calls from altering this bound. A null
        // duration keeps the target out of any list.
        fontNameLatin.setBound(new int[] { boundStart(), boundEnd() });
        fontNameLatin.setDuration(null);
    }
    
    public Object newInstance(CharSequence value, int[] bound) {
        // The caller's array becomes the bound directly, with no copy made.
        return new FontNameLatin(value, bound, null);
    }
}
