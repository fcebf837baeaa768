/*
 * Models a paragraph's ODF writing-mode as a direction that either names its own orientation or
 * defers to a base direction held in kDir. With the value "page", isHorizontal and isVertical ask
 * the base direction; otherwise only "lr-tb" counts as horizontal and only "tb-rl" as vertical.
 * update re-reads the value from a DOM element. The pullUp methods export the value: into a map
 * under the attribute name, or into a list only when it differs from the base direction's value.
 */
package jp.co.cybelio.forme2.function.struct.text;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.function.text.CharForwardDirection;
import jp.co.cybelio.forme2.odf.Properties;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;

import org.w3c.dom.Element;

public final class ParagraphCastDirection
	extends CharForwardDirection
			implements WritingModeVerifier, Cloneable, ODFParagraphFortify {

	/**
	 * Base direction consulted for "page"; clone passes this same object to the copy rather than a
	 * new one.
	 */
	private CharForwardDirection kDir;

	public ParagraphCastDirection() {

		this(CharForwardDirection.newInstance(), null);
	}

	public ParagraphCastDirection(CharForwardDirection dir, final String DEF_VALUE) {

		super(DEF_VALUE);
		setKernel(dir);
	}

	@Override
	public Object clone() {
		return new ParagraphCastDirection(baseDirection(), odfValue());
	}

	@Override
	public String property() {
		return "style:paragraph-properties";
	}

	@Override
	public String formatName() {
		return "style:writing-mode";
	}

	private void setKernel(CharForwardDirection dir) {
		kDir = dir;
	}

	private CharForwardDirection baseDirection() {
		return kDir;
	}

	@Override
	public boolean isHorizontal() {

		if (true == "page".equals(odfValue())) {
			return baseDirection().isHorizontal();
		}

		return "lr-tb".equals(odfValue());
	}

	@Override
	public boolean isVertical() {

		if (true == "page".equals(odfValue())) {
			return baseDirection().isVertical();
		}

		return "tb-rl".equals(odfValue());
	}

	public void update(final Element NODE) {

		setValue((new Properties()).new Paragraph().new WritingMode().get(NODE, odfValue()));
	}

	@Override
	public boolean equals(Object obj) {

		boolean bln = this == obj;

		if (true == bln || true == obj instanceof ParagraphCastDirection) {
			bln = equals(ParagraphCastDirection.class, obj);
		}

		return bln;
	}

	public void pullUp(final Object NODE, List lst) {

		if (null == lst) {
			return;
		}

		// NODE is not consulted here: the comparison is against the base direction, whose value
		// must be non-null.
		if (true != baseDirection().odfValue().equals(odfValue())) {
			lst.add(this);
		}
	}

	public void pullUp(Map map) {
		map.put(formatName(), odfValue());
	}
}
