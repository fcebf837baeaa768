/*
 * Bottom paragraph margin stored as fo:margin-bottom; the constructor and setValue both pass input
 * through validateNonNegativeLength, so any value failing that check becomes 0cm.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

final class Bottom extends ParagraphMargin {

	public Bottom() {
		super("0cm");
	}

	public Bottom(String value) {
		super(validateNonNegativeLength(value, "0cm"));
	}

	@Override
	public Object clone() {
		return new Bottom(odfValue());
	}

	@Override
	public String formatName() {
		return "fo:margin-bottom";
	}

	@Override
	public void setValue(String value) {
		super.setValue(validateNonNegativeLength(value, "0cm"));
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(Bottom.class, o);
	}
}
