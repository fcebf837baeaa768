/*
 * Holds the ODF style:writing-mode value of style:page-layout-properties, where "lr-tb" means
 * horizontal and "tb-rl" vertical writing. newInstance starts horizontal, while the public
 * constructor passes null.
 */
package jp.co.cybelio.forme2.function.text;

import jp.co.cybelio.forme2.unit.function.region.text.WritingModeCoordinator;
import jp.co.cybelio.forme2.unit.function.region.text.WritingModeVerifier;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

/**
 * 書き出し方向を管理します。
 *
 */
public class CharForwardDirection extends ODFProperty.AbstractODFPropertyData implements WritingModeVerifier, WritingModeCoordinator, Cloneable {
	public CharForwardDirection() {
		this(null);
	}
	protected CharForwardDirection(String value) {
		super(value);
	}
	
	public static CharForwardDirection newInstance() {
		return new CharForwardDirection("lr-tb");
	}


	public Object clone() {
		return new CharForwardDirection(odfValue());
	}


	@Override
	public String property() {
		return "style:page-layout-properties";
	}


	@Override
	public String formatName() {
		return "style:writing-mode";
	}

	public boolean isHorizontal() {
		return "lr-tb".equals(odfValue());
	}

	public boolean isVertical() {
		return "tb-rl".equals(odfValue());
	}
	
	/**
	 * Returns whether the value was already horizontal before it is set; toVertical does the same
	 * for vertical.
	 */
	public boolean toHorizontal() {
		boolean result = isHorizontal();
		setValue("lr-tb");
		return result;
	}
	
	public boolean toVertical() {
		boolean result = isVertical();
		setValue("tb-rl");
		return result;
	}

	public boolean equals(Object other) {
		return equals(CharForwardDirection.class, other);
	}

}
