/*
 * Keeps an emphasis mark's placement settings: a vertical offset and a flag that chooses between
 * putting marks on each letter or on the line. Both settings start cleared, so a new instance has
 * offset zero and reports isPut4Line as true until toPut4Letter is called.
 */
package jp.co.cybelio.forme2.function.text.emphasis;

import java.io.Serializable;

public class EmphasisPosition implements Cloneable, Serializable {


	private double offset;
	/**
	 * True means per letter and false means per line; the field's default is false.
	 */
	private boolean position;

	public static final byte ABOVE = 10;
	public static final byte BELOW = 11;

	public EmphasisPosition() {
		this(ABOVE);

	}

	protected EmphasisPosition(byte pos) {
		setOffset(0d);
	}

	protected EmphasisPosition(byte pos, double offset) {
		setOffset(offset);
	}

	public Object clone() {
		return new EmphasisPosition(getPosition(), offset());
	}

	public void toAbove() {
	}

	public void toBelow() {
	}

	protected byte positionValue() {
		return 0;
	}

	public byte getPosition() {
		return positionValue();
	}

	/**
	 * The value is stored as given, with no range check.
	 */
	public void setOffset(double offset) {
		this.offset = offset;
	}

	public double offset() {
		return this.offset;
	}

	public byte getAlign() {
		return -128;
	}

	private void setPosition(boolean position) {
		this.position = position;
	}

	private boolean position() {
		return this.position;
	}

	public void toPut4Letter() {
		setPosition(true);
	}

	public void toPut4Line() {
		setPosition(false);
	}

	public boolean isPut4Letter() {
		return position();
	}

	public boolean isPut4Line() {
		// Both checks read the same flag, so exactly one of isPut4Letter and isPut4Line is true at
		// any time.
		return false == position();
	}

	public String toString() {
		return super.toString();

	}

}
