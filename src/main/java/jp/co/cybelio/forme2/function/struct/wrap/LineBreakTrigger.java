/*
 * Holds the ODF paragraph line-break setting as a string value that is "strict" when none is
 * given, with helpers to test for and switch between "normal" and "strict". update refreshes the
 * value from a DOM element. pullUp either copies the value into a map under the attribute name,
 * or, given another instance, lists this one only when the two values differ.
 */
package jp.co.cybelio.forme2.function.struct.wrap;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.odf.Properties;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

import org.w3c.dom.Element;

public final class LineBreakTrigger
	extends ODFProperty.AbstractODFPropertyData
			implements Cloneable, ODFParagraphFortify, ParagraphFunctionHelper {
	
	public LineBreakTrigger() {
		this((String)null);
	}
	
	@Override
	public Object clone() {
		return new LineBreakTrigger(this);
	}
	
	public Object newInstance(final String DEF_VALUE) {
		return new LineBreakTrigger(DEF_VALUE);
	}
	
	@Override
	public String property() {
		return "style:paragraph-properties";
	}
	
	@Override
	public String formatName() {
		return "style:line-break";
	}

	/**
	 * Sets "normal" and reports whether the value already was normal, so false means this call
	 * changed it.
	 */
	public boolean toNormal() {
		final boolean RET = isNormal();
		setValue("normal");
			return RET;
	}
	
	public boolean toStrict() {
		final boolean RET = isStrict();
		setValue("strict");
			return RET;
	}

	public boolean isNormal() {
		return "normal".equals(odfValue());
	}
	
	public boolean isStrict() {
		return "strict".equals(odfValue());
	}

	public void update(final Element NODE) {

		setValue((new Properties()).new Paragraph().new LineBreak().get(NODE, odfValue()));
	}

	@Override
	public boolean equals(Object o) {
		return equals(LineBreakTrigger.class, o);
	}
	
	public void pullUp(final Object NODE, List lst) {
		// Only another LineBreakTrigger, never this same instance, is compared; any other
		// argument, or a null list, leaves the list untouched.
		if (null != NODE && null != lst && true == getClass().isInstance(NODE) && this != NODE) {
			if (true != ((LineBreakTrigger) NODE).odfValue().equals(odfValue())) {
				lst.add(this);
			}
		}
	}
	
	public void pullUp(Map map) {
		map.put(formatName(), odfValue());
	}
	
	// the initial value is "strict" unless a value is given
	private LineBreakTrigger(final String DEF_VALUE) {
		super(null != DEF_VALUE ? DEF_VALUE : "strict");
	}
	
	private LineBreakTrigger(final LineBreakTrigger OBJ) {
		super(OBJ.odfValue());
	}

	@Override
	public String toString() {
		return odfValue();
	}
}
