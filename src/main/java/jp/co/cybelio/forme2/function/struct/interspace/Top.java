/*
 * Paragraph margin for the ODF fo:margin-top attribute, defaulting to "0cm"; unlike TextIndent,
 * the constructor and setValue pass input through validateNonNegativeLength.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

/* package */final class Top extends ParagraphMargin {

	public Top() {
		super("0cm");
	}

	public Top(String value) {
		super(validateNonNegativeLength(value, "0cm"));
	}

	@Override
	public Object clone() {
		// Copies by building a new Top from the current odfValue.
		return new Top(odfValue());
	}

	@Override
	public String formatName() {
		return "fo:margin-top";
	}

	@Override
	public void setValue(String value) {
		super.setValue(validateNonNegativeLength(value, "0cm"));
	}

	@Override
	public boolean equals(Object obj) {
		return equals(Top.class, obj);
	}
}
