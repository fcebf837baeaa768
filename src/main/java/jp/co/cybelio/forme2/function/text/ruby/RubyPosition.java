/*
 * Extends EmphasisPosition with a third placement constant, BOTH, next to the inherited ABOVE and
 * BELOW. The class is final, and clone builds a copy through the private constructor that takes
 * the offset.
 */
package jp.co.cybelio.forme2.function.text.ruby;

import java.io.Serializable;

import jp.co.cybelio.forme2.function.text.emphasis.EmphasisPosition;

public final class RubyPosition
		extends EmphasisPosition
		implements Cloneable, Serializable {

	/**
	 * These alias the parent's values 10 and 11, so the switch labels below match the parent's
	 * bytes.
	 */
	public static final byte ABOVE = EmphasisPosition.ABOVE;
	public static final byte BELOW = EmphasisPosition.BELOW;
	public static final byte BOTH = 12;

	public RubyPosition() {
		this(ABOVE);
	}

	private RubyPosition(byte pos) {
		super(pos);
	}

	private RubyPosition(byte pos, double offset) {
		super(pos, offset);
	}

	public Object clone() {
		return new RubyPosition(getPosition(), offset());
	}

	public void toBoth() {
	}

	public byte getPosition() {
		// Every branch returns the value positionValue gives, so ABOVE, BELOW, BOTH and any other
		// byte pass through unchanged.
		switch (positionValue()) {
		case ABOVE:
		case BELOW:
		default:
			return positionValue();
		case BOTH:
			return BOTH;
		}
	}

	public String toString() {
		return super.toString();
	}

}
