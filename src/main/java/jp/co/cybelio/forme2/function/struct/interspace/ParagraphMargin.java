/*
 * Base for the margin classes, sharing the style:paragraph-properties parent element, a toString
 * of the form ClassName=value, and two static validators that keep a value only if it matches a
 * DataType pattern and otherwise return the given default.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.util.misc.ClassUtility;

abstract class ParagraphMargin extends ODFProperty.AbstractODFPropertyData implements
		IndentEdge {

	ParagraphMargin() throws Exception {
		this(null);
	}

	protected ParagraphMargin(String margin) {
		super(margin);
	}

	@Override
	public String property() {
		return "style:paragraph-properties";
	}

	protected static String validateLength(String value, String default_value) {

		DataType type = new DataType();
		// Type code 1 here and type code 2 in validateNonNegativeLength are the only difference
		// between the two validators.
		return (true == value.matches(type.getTypeRegex((byte) 1)) ? value
				: default_value);
	}

	protected static String validateNonNegativeLength(String value,
			String default_value) {

		DataType type = new DataType();
		return (true == value
				.matches(type.getTypeRegex((byte) 2)) ? value
				: default_value);
	}

	@Override
	abstract public Object clone();

	@Override
	public String toString() {
		return new StringBuilder(32).append(ClassUtility.getName(getClass()))
				.append('=').append(odfValue()).toString();
	}

}
