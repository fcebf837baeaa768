/*
 * Holds three list-indent distances as doubles: space before, label-to-text for all lines, and
 * label-to-text for the first line. Every setter, including those the constructor calls, clamps
 * negatives to zero, and clone rebuilds through that constructor.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

public final class ListIndent implements Cloneable {

	private double space_before;
	private double label2textAll;
	private double label2text1st;

	public ListIndent() {
		this(0, 0, 0);
	}

	public ListIndent(double white, double left, double left1st) {
		super();

		this.setSpaceBefore(white);
		this.setLabel2TextAll(left);
		this.setLabel2Text1st(left1st);
	}

	@Override
	public Object clone() {
		return new ListIndent(spaceBefore(), label2TextAll(), label2Text1st());
	}

	private double nonNegativeValue(double value) {
		// For example, -2.5 becomes 0, while NaN passes through because 0 > NaN is false.
		return 0 > value ? 0 : value;
	}

	public void setSpaceBefore(double white) {
		this.space_before = nonNegativeValue(white);
	}

	public double spaceBefore() {
		return space_before;
	}

	public void setLabel2TextAll(double left) {
		this.label2textAll = nonNegativeValue(left);
	}

	public double label2TextAll() {
		return label2textAll;
	}

	public void setLabel2Text1st(double left1st) {
		this.label2text1st = nonNegativeValue(left1st);
	}

	public double label2Text1st() {
		return label2text1st;
	}
}
