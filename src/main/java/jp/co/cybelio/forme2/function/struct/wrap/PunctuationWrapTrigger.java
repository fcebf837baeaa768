/*
 * Holds the ODF paragraph punctuation-wrap setting as a string value that is "hanging" when none
 * is given, with helpers to test for and switch between "simple" and "hanging". update refreshes
 * the value from a DOM element. pullUp either copies the value into a map under the attribute
 * name, or, given another instance, lists this one only when the two values differ.
 */
package jp.co.cybelio.forme2.function.struct.wrap;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.odf.Properties;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

import org.w3c.dom.Element;

public final class PunctuationWrapTrigger
	extends ODFProperty.AbstractODFPropertyData
			implements Cloneable, ODFParagraphFortify, ParagraphFunctionHelper {
	
	public PunctuationWrapTrigger() {
		this((String)null);
	}
	
	@Override
	public Object clone() {
		return new PunctuationWrapTrigger(this);
	}
	
	/**
	 * Passing null gets the same "hanging" default as the no-argument constructor.
	 */
	public Object newInstance(final String DEF_VALUE) {
		return new PunctuationWrapTrigger(DEF_VALUE);
	}
	
	@Override
	public String property() {
		return "style:paragraph-properties";
	}
	
	@Override
	public String formatName() {
		return "style:punctuation-wrap";
	}

	public boolean toSimple() {
		final boolean RET = isSimple();
		setValue("simple");
			return RET;
	}
	
	/**
	 * Sets "hanging" and reports whether the value already was hanging, so false means this call
	 * changed it.
	 */
	public boolean toHanging() {
		final boolean RET = isHanging();
		setValue("hanging");
			return RET;
	}

	public boolean isSimple() {
		return "simple".equals(odfValue());
	}
	
	public boolean isHanging() {
		return "hanging".equals(odfValue());
	}

	public void update(final Element NODE) {

		setValue((new Properties()).new Paragraph().new PunctuationWrap().get(NODE, odfValue()));
	}
	
	@Override
	public boolean equals(Object o) {
		return equals(PunctuationWrapTrigger.class, o);
	}
	
	public void pullUp(final Object NODE, List lst) {
		// Only another PunctuationWrapTrigger, never this same instance, is compared; any other
		// argument, or a null list, leaves the list untouched.
		if (null != NODE && null != lst && true == getClass().isInstance(NODE) && this != NODE) {
			if (true != ((PunctuationWrapTrigger) NODE).odfValue().equals(odfValue())) {
				lst.add(this);
			}
		}
	}
	
	public void pullUp(Map map) {
		map.put(formatName(), odfValue());
	}
	
	// the initial value is "hanging" unless a value is given
	private PunctuationWrapTrigger(final String DEF_VALUE) {
		super(null != DEF_VALUE ? DEF_VALUE : "hanging");
	}
	
	private PunctuationWrapTrigger(final PunctuationWrapTrigger OBJ) {
		super(OBJ.odfValue());
	}

	@Override
	public String toString() {
		return odfValue();
	}
}
