/*
 * Right paragraph margin stored as fo:margin-right; like Left, the constructor and setValue both
 * use validateLength, so any input failing the type 1 pattern is stored as 0cm.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

final class Right extends ParagraphMargin {

	public Right() {
		super("0cm");
	}

	public Right(String value) {
		super(validateLength(value, "0cm"));
	}

	@Override
	public Object clone() {
		return new Right(odfValue());
	}

	@Override
	public String formatName() {
		return "fo:margin-right";
	}

	@Override
	public void setValue(String value) {
		super.setValue(validateLength(value, "0cm"));
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(Right.class, o);
	}
}
