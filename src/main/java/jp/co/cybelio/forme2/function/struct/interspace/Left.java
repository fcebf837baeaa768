/*
 * Left paragraph margin stored as fo:margin-left; unlike Bottom, it validates with validateLength,
 * the type 1 pattern, so any input failing that pattern is stored as 0cm.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

final class Left extends ParagraphMargin {

	public Left() {
		super("0cm");
	}

	public Left(String value) {
		super(validateLength(value, "0cm"));
	}

	@Override
	public Object clone() {
		return new Left(odfValue());
	}

	@Override
	public String formatName() {
		return "fo:margin-left";
	}

	@Override
	public void setValue(String margin) {
		super.setValue(validateLength(margin, "0cm"));
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(Left.class, o);
	}
}
