/*
 * Declares byte constants for five ruby alignments and keeps an erosion flag. enableErosion and
 * disableErosion set the flag through setErosion, and erosion reads it. A new instance starts with
 * the flag false.
 */
package jp.co.cybelio.forme2.function.text.ruby;

import java.io.Serializable;

public final class RubyAlign implements Cloneable, Serializable {


	public static final byte LEFT = 0;
	public static final byte RIGHT = 1;
	public static final byte CENTER = 2;
	public static final byte CENTER_JUSTIFY = 3;
	public static final byte CENTER_SPACE = 4;

	private boolean erodible;

	public RubyAlign() {
		this(LEFT);
	}

	private RubyAlign(byte align) {
	}

	public Object clone() {
		return new RubyAlign(getAlign());
	}

	public void toLeft() {
	}

	public void toRight() {
	}

	public void toCenter() {
	}

	public void toCenterJustify() {
	}

	public void toCenter4Space() {
	}

	public byte getAlign() {
		return 0;
	}

	private void setErosion(boolean erodible) {
		this.erodible = erodible;
	}

	public void enableErosion() {
		setErosion(true);
	}

	public void disableErosion() {
		setErosion(false);
	}

	public boolean erosion() {
		return this.erodible;
	}

	public String toString() {
		return super.toString();
	}

}
