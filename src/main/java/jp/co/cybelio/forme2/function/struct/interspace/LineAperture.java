/*
 * Wraps one ApertureValue describing a paragraph's line spacing in one of four modes: automatic
 * ratio, at-least height, extra spacing or fixed height. The to... methods compare the requested
 * mode and amount with the current ones, rewrite the value only on a change, and return whether
 * they did. Writes go through setValue, which picks the ODF attribute name and clamps with the
 * shared ApertureLoader. Reads go through value(), which returns a percentage as Short or a length
 * in points as Double. update copies from a DOM element, and the pullUp methods export to a list
 * or a map.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme.util.text.FindSequence;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

import org.w3c.dom.Element;

public final class LineAperture
		implements Cloneable, ODFParagraphFortify, ApertureSignal, ParagraphFunctionHelper {

	private ApertureValue value;
	
	/**
	 * Field initialisers run before any constructor body, so the String constructor can use the
	 * loader even though it does not delegate to another constructor.
	 */
	private final transient ApertureLoader loader = new ApertureLoader();
	
	private void setAperture(ApertureValue value){
		this.value = value;
	}

	private ApertureValue aperture(){
		return value;
	}

	/**
	 * Delegates with a null rc, so a new instance starts as fo:line-height at 100%, clamped to the
	 * RATE_ bounds.
	 */
	public LineAperture() {
		this((String) null);
	}

	private LineAperture(ApertureValue value) {
		super();
		setAperture(value);
	}

	@Override
	public Object clone() {
		return new LineAperture((ApertureValue)this.aperture().clone());
	}

	public byte mode() {
		return this.aperture().mode();
	}

	/**
	 * Integral numbers become percentages: Short 150 gives "150%" under fo:line-height, and mode
	 * is not consulted. Floating numbers are lengths in points, converted to config text. They are
	 * then clamped as a fixed height for LINE_HEIGHT_FIX, or as an ordinary length for the other
	 * modes. Any other Number type leaves the aperture unchanged.
	 */
	private void setValue(Number aperture, byte mode) {

		String val = aperture.toString();
		if (true == aperture instanceof Integer
				|| true == aperture instanceof Short
				|| true == aperture instanceof Byte
				|| true == aperture instanceof Long
				|| true == aperture instanceof BigInteger) {
			val = new StringBuilder(val.length() + 1).append(val).append('%')
					.toString();

			this.aperture().setFormatName("fo:line-height");
			this.aperture().setValue(loader.normalizePercentage(val));

		} else if (true == aperture instanceof Double
				|| true == aperture instanceof Float
				|| true == aperture instanceof BigDecimal) {

			String lengthStr = ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toConfigValue(aperture
					.doubleValue());

			if (LINE_HEIGHT_FIX == mode) {
				this.aperture().setFormatName("fo:line-height");
				this.aperture().setValue(loader.normalizeFixedLength(lengthStr));

			} else {

				this.aperture().setValue(loader.normalizeLength(lengthStr));
				if (LINE_AUTO_LEAST == mode) {
					this.aperture().setFormatName("style:line-height-at-least");
				} else {
					this.aperture().setFormatName("style:line-spacing");
				}
			}
		}
	}

	public boolean toSingleLineFeed() {
		return toOptionalRatio((short) 100);
	}

	public boolean toSingleMoreHalfFeed() {
		return toOptionalRatio((short) 150);
	}

	public boolean toDoubleLineFeed() {
		return toOptionalRatio((short) 200);
	}

	/**
	 * The non-short-circuit | evaluates value() even when the mode differs; in a length mode
	 * value() is a Double in points, and shortValue truncates it. Example: in auto mode at 150%,
	 * toOptionalRatio(150) returns false and changes nothing, while toOptionalRatio(200) stores
	 * 200%.
	 */
	public boolean toOptionalRatio(short ratio) {

		final boolean changeable = (mode() != LINE_HEIGHT_AUTO)
				| (value().shortValue() != ratio);

		if (true == changeable) {
			this.setValue(new Short(ratio), LINE_HEIGHT_AUTO);
		}

		return changeable;
	}

	/**
	 * Compares the current value in points with the requested point size as a float; a different
	 * amount or a different mode rewrites the value.
	 */
	public boolean toLineHeightAtLeast(float point) {
		final boolean changeable = (mode() != LINE_AUTO_LEAST)
				| (value().floatValue() != point);

		if (true == changeable) {
			this.setValue(new Float(point), LINE_AUTO_LEAST);
		}

		return changeable;
	}

	public boolean toLineSpacing(float point) {
		final boolean changeable = (mode() != LINE_AUTO_SPACE)
				| (value().floatValue() != point);

		if (true == changeable) {
			this.setValue(new Float(point), LINE_AUTO_SPACE);
		}

		return changeable;
	}

	public boolean toFix(float point) {
		final boolean changeable = (mode() != LINE_HEIGHT_FIX)
				| (value().floatValue() != point);

		if (true == changeable) {
			this.setValue(new Float(point), LINE_HEIGHT_FIX);
		}

		return changeable;
	}

	/**
	 * In LINE_HEIGHT_AUTO mode the stored text ends in '%', which is dropped before parsing, so
	 * "150%" gives Short 150. In the other modes the text is converted to points.
	 */
	public Number value() {

		String prm = this.aperture().odfValue();
		if (LINE_HEIGHT_AUTO == this.aperture().mode()) {
			prm = prm.substring(0, prm.length() - 1);
			return new Short(prm);
		}

		return new Double(ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toPoint(prm));
	}

	public void update(final Element dest) {

		this.loader.load(this.aperture(),dest);
	}

	/**
	 * Distinct objects are equal when their ApertureValue objects are equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);
		if (true != result && true == (o instanceof LineAperture)) {
			final LineAperture sibling = (LineAperture) o;
			result = this.aperture().equals(sibling.aperture());
		}
		return result;
	}

	/**
	 * Adds this object's ApertureValue to subtractive when its ODF text differs from me's. Only
	 * the value text is compared, not the attribute name.
	 */
	public void pullUp (final Object me, final List subtractive) {
		if (null != me && null != subtractive
				&& true == this.getClass().isInstance(me) && this != me) {

			final LineAperture related = (LineAperture) me;
			if (true != related.aperture().odfValue()
					.equals(this.aperture().odfValue())) {
				subtractive.add(this.aperture());
			}
		}
	}

	/**
	 * Adds a single entry mapping the attribute name to the ODF text.
	 */
	public void pullUp (final Map settings) {
		final ODFProperty base = this.aperture();
			settings.put(base.formatName(), base.odfValue());
	}

	private LineAperture(String rc) {
		this.setAperture(this.loader.load(rc));
	}

	/**
	 * The buffer is empty after the second delete, so the result is built only from the aperture.
	 * It is the value followed by "(mode=<mode>;<formatName>;)", with the byte mode printed as a
	 * decimal, for example "100%(mode=<mode>;fo:line-height;)".
	 */
	@Override
	public String toString() {
		StringBuilder message = new StringBuilder(super.toString());
		message.delete(0, FindSequence.lastIndexOf(message, '.') + 1);
		message.delete(0, message.length());

		message.append(')').insert(0, ';')
				.insert(0, this.aperture().formatName()).insert(0, ';')
				.insert(0, this.aperture().mode()).insert(0, '=')
				.insert(0, 'e').insert(0, 'd').insert(0, 'o').insert(0, 'm')
				.insert(0, '(').insert(0, aperture().odfValue());

		return message.toString();
	}

	public Object newInstance(String rc) {
		return new LineAperture(rc);
	}
}
