/*
 * Extends the default hidden-text property so it covers an inclusive range of offsets and can sit
 * in a shared LinkedList. Every constructor reaches the private one that stores the value, bound
 * and list. The bound methods treat the array as {start, end}. copy() and newInstance() make
 * instances with no list, and destroy() clears the superclass state, the list entry and the range.
 */
package jp.co.cybelio.forme2.layer.text.customs;

import java.util.LinkedList;

import jp.co.cybelio.forme2.layer.text.defaults.OodlesValue;
import jp.co.cybelio.forme2.unit.layer.text.CustomLayerHelper;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;

public final class TextHidden extends jp.co.cybelio.forme2.layer.text.defaults.TextHidden
implements ODFProperty,
BoundingAbility,
OodlesValue,
Cloneable,
CustomLayerHelper
{
	private LinkedList duration = null;
	private int[] bound = null;

	private TextHidden(
			final CharSequence value,
			final int[] bound,
			final LinkedList duration
	)
	{
		// Bypasses filter(): a CharSequence argument binds to the inherited CharSequence setter,
		// not to setValue(String).
		this.setValue(value);
		this.setBound(bound);
		this.setDuration(duration);
	}
	public TextHidden(){
		// Leaves the range null, so boundStart(), setStart() and the other range methods throw
		// NullPointerException until another instance's copy() gives it one.
		this(null,null,null);
	}
	public TextHidden(
			final String cstrNewValue,
			final int startOffset,
			final int endOffset
	)
	{
		this(cstrNewValue,new int[]{startOffset,endOffset},null);
	}

	public void destroy() {
		super.destroy();
		if (null != this.duration()){
			this.duration().remove(this);
			this.setDuration(null);
		}
		this.setBound(null);
	}

	public void setValue(String newValue) {
		if (true==this.filter(newValue)){
			this.setValue((CharSequence)newValue);
		}else{
			System.err.println(
					new UnsupportedOperationException(
							"The value["
							+newValue
							+"] of the ["+this.getName()+"]layer that I appointed is invalid."
					)
			);
		}
	}
	private void setBound(final int[] bound) {
		this.bound = bound;
	}
	public int[] bound(){
		return this.bound;
	}
	public int boundEnd(){
		return this.bound()[1];
	}
	public int boundStart(){
		return this.bound()[0];
	}
    public Object clone(){
    	return this.copy(this.boundStart(), this.boundEnd());
    }
	public int length(){
		// Counts offsets inclusively: {0, 0} has length 1 and {2, 5} has length 4.
		return 1 + this.boundEnd() - this.boundStart();
	}
	public boolean refer(int position){
		return this.boundStart() <= position
		&& this.boundEnd() >= position;
	}
	public void setBound(int startOffset,int endOffset){
		this.setStart(startOffset);
		this.setEnd(endOffset);
	}
	public void setEnd(int offset){
		this.bound()[1] = offset;
	}
	public void setStart(int offset){
		this.bound()[0] = offset;
	}
	public void setDuration(LinkedList duration){
		this.duration = duration;
	}
	public LinkedList duration(){
		return this.duration;
	}
	/* (non-Javadoc)
	 * @see jp.co.cybelio.forme2.unit.layer.text.CustomLayerHelper#copy(java.lang.Object)
	 */
	public void copy(Object target) throws ClassCastException {
		// Requires a TextHidden target; anything else, including null, throws ClassCastException
		// before any field is touched.
		if (true!=this.getClass().isInstance(target))throw new ClassCastException();
		TextHidden t = ((TextHidden)target);
		t.setValue(this.odfValue());
		t.setBound(new int[]{this.boundStart(),this.boundEnd()});
		t.setDuration(null);
	}
	/* (non-Javadoc)
	 * @see jp.co.cybelio.forme2.unit.layer.text.CustomLayerHelper#newInstance(java.lang.CharSequence, int[])
	 */
	public Object newInstance(CharSequence value, int[] bounds) {
		// The array passed in is kept as is, and the new instance belongs to no list.
		return new TextHidden(value,bounds,null);
	}

}
