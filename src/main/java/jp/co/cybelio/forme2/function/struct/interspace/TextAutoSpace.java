/*
 * Holds the paragraph's style:text-autospace value as a string, defaulting to "ideograph-alpha"
 * when built with no value. toNone and toAuto switch it between "none" and "ideograph-alpha", and
 * update re-reads it from a style element. The pullUp methods either report a differing instance
 * into a list or put the attribute name and value into a map.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.odf.Properties;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

import org.w3c.dom.Element;

public final class TextAutoSpace extends ODFProperty.AbstractODFPropertyData
		implements Cloneable, ODFParagraphFortify, ParagraphFunctionHelper {

	public TextAutoSpace() {
		this((String) null);
	}

	@Override
	public Object clone() {
		return new TextAutoSpace(this);
	}

	@Override
	public String property() {
		return "style:paragraph-properties";
	}

	@Override
	public String formatName() {
		return "style:text-autospace";
	}

	public boolean toNone() {
		// The old state is taken before the write, so a value that is already "none" returns true.
		boolean old = isNone();
		setValue("none");
		return old;
	}

	public boolean toAuto() {
		boolean old = isAuto();
		setValue("ideograph-alpha");
		return old;
	}

	public boolean isNone() {
		return "none".equals(odfValue());
	}

	public boolean isAuto() {
		return "ideograph-alpha".equals(odfValue());
	}

	public void update(Element elem) {
		setValue(new Properties().new Paragraph().new TextAutospace()
				.get(elem, odfValue()));
	}

	@Override
	public boolean equals(Object obj) {
		return equals(TextAutoSpace.class, obj);
	}

	public void pullUp(Object obj, List pullups) {
		// Null arguments, another type or this same instance leave the list unchanged.
		if (obj == null || pullups == null
				|| false == TextAutoSpace.class.isInstance(obj) || obj == this) {
			return;
		}
		TextAutoSpace other = (TextAutoSpace) obj;
		if (true != other.odfValue().equals(odfValue())) {
			pullups.add(this);
		}
	}

	public void pullUp(Map attributes) {
		attributes.put(formatName(), odfValue());
	}

	private TextAutoSpace(String style) {
		// A null style, as passed by the public constructor, becomes "ideograph-alpha".
		super(null != style ? style : "ideograph-alpha");
	}

	private TextAutoSpace(TextAutoSpace space) {
		super(space.odfValue());
	}

	@Override
	public String toString() {
		return odfValue();
	}

	public Object newInstance(String value) {
		return new TextAutoSpace(value);
	}

}
