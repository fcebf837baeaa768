/*
 * Base for alignment settings written as ODF paragraph properties; subclasses supply the value and
 * cloning, while this class fixes the target element and exports the name and value.
 */
package jp.co.cybelio.forme2.fictive.function.location;

import java.util.Map;

import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

public abstract class AbstractAlign extends ODFProperty.AbstractODFPropertyData implements Cloneable, ODFParagraphFortify {
	/**
	 * インスタンスを生成します。
	 */
	@Deprecated
	protected AbstractAlign() throws Exception {
		this(null);
	}
	
	protected AbstractAlign(String itemName) {
		super(itemName);
	}
	
	public abstract Object clone();
	
	public final String property() {
		return "style:paragraph-properties";
	}
	
	public void pullUp(Map map) {
		// An earlier entry under the same name is replaced by this value.
		map.put(formatName(), odfValue());
	}
	
	public String toString() {
		return odfValue();
	}
}
