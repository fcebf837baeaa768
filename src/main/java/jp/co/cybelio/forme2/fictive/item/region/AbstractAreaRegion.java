/*
 * Extends the text-property holder with a region attribute map and one paragraph group, each
 * stored as a plain reference behind final accessors.
 */
package jp.co.cybelio.forme2.fictive.item.region;

import java.util.Map;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.fictive.item.text.AbstractTextEffectItem;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;

/**
 * 領域のフィクティブの基底クラスです。
 */
public abstract class AbstractAreaRegion extends AbstractTextEffectItem
		implements Cloneable, Destructor {

	private Map regionAttributes;

	protected ParagraphSilhouette contents;

	@Deprecated
	protected AbstractAreaRegion() {
	}

	protected final void setRegionAttributes(Map regionAttr) {
		this.regionAttributes = regionAttr;
	}

	public final Map regionAttributes() {
		return regionAttributes;
	}

	/**
	 * 段落群です。
	 */
	public final ParagraphSilhouette getParagraph() {
		return contents;
	}

	/**
	 * Despite its name this replaces rather than appends: each call overwrites the single stored
	 * paragraph group.
	 */
	public final void addparagraph(ParagraphSilhouette para) {
		this.contents = para;
	}

	public abstract void clear();

	@Deprecated
	public final void destroyTextLayer(Object layer) {
		// Uses the shared cast-and-destroy helper.
		destroyDefaultTextLayer(layer);
	}
}
