/*
 * Holds one paragraph-property attribute by a settable name and string value, and classifies
 * line-spacing attributes: mode checks the name and, for fo:line-height, tests the value against
 * DataType patterns.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import jp.co.cybelio.forme2.odf.DataType;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

final class ApertureValue extends ODFProperty.AbstractODFPropertyData implements
		ApertureSignal {

	private String attrName;

	ApertureValue() {
		super();
	}

	private ApertureValue(String formatName, String value) {
		super(value);
		setFormatName(formatName);
	}

	public void setParameter(String attrName,String value) {
		setFormatName(attrName);
		setValue(value);
	}

	@Override
	public Object clone() {
		try {
			return new ApertureValue(this.formatName(), this.odfValue());
		} catch (final Exception e) {
			System.err.println(e);
			return null;
		}
	}

	@Override
	public String property() {
		return "style:paragraph-properties";
	}

	@Override
	public String formatName() {
		return attrName;
	}

	void setFormatName(String attrName) {
		this.attrName = attrName;
	}

	@Override
	public boolean equals(Object o) {
		return  super.equals(ApertureValue.class,o);
	}

	/**
	 * Returns -1 for any other name, and also for fo:line-height when the value matches neither
	 * the type 2 nor the type 4 pattern; type 2 is tested first, so a value matching both yields
	 * LINE_HEIGHT_FIX.
	 */
	byte mode() {
		if (true == "fo:line-height".equals(formatName())) {
			DataType type = new DataType();
			if (true == odfValue().matches(
					type.getTypeRegex((byte) 2))) {

				return ApertureSignal.LINE_HEIGHT_FIX;
			} else if (true == odfValue().matches(
					type.getTypeRegex((byte) 4))) {

				return ApertureSignal.LINE_HEIGHT_AUTO;
			}
		} else {
			if (true == "style:line-height-at-least"
					.equals(formatName())) {
				return ApertureSignal.LINE_AUTO_LEAST;
			}
			if (true == "style:line-spacing"
					.equals(formatName())) {

				return ApertureSignal.LINE_AUTO_SPACE;
			}
		}

		return -1;
	}
}
