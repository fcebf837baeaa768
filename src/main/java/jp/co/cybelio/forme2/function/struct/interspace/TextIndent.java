/*
 * Paragraph margin for the ODF fo:text-indent attribute, defaulting to "0cm"; both the value
 * constructor and setValue pass input through validateLength with "0cm".
 */
package jp.co.cybelio.forme2.function.struct.interspace;

/* package */final class TextIndent extends ParagraphMargin {

	TextIndent() {
		super("0cm");
	}

	TextIndent(String value) {
		super(validateLength(value, "0cm"));
	}

	@Override
	public Object clone() {
		return new TextIndent(odfValue());
	}

	@Override
	public String formatName() {
		return "fo:text-indent";
	}

	@Override
	public void setValue(String value) {
		super.setValue(validateLength(value, "0cm"));
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is delegated to the base-class helper, with TextIndent as the class to match.
		return equals(TextIndent.class, obj);
	}

}
