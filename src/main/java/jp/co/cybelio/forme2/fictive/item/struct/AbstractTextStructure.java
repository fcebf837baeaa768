/*
 * Pairs the inherited text-property map with a second map of structure functions; the constructors
 * differ in which maps they store.
 */
package jp.co.cybelio.forme2.fictive.item.struct;

import java.util.Map;

import jp.co.cybelio.forme2.fictive.item.text.AbstractTextEffectItem;
import jp.co.cybelio.forme2.unit.item.text.TextEffectSilhouette;

/**
 * TextStructureのフィクティブの基底クラスです。
 */
public abstract class AbstractTextStructure extends AbstractTextEffectItem
		implements TextEffectSilhouette {

	private Map structureFunctions;

	@Deprecated
	protected AbstractTextStructure() {
		super();
		setFunctions(null);
	}

	protected AbstractTextStructure(Map map) {
		// Chaining to the no-arg constructor calls setFunctions(null) before the text property is
		// stored.
		this();
		setTextProperty(map);
	}

	protected AbstractTextStructure(Map textProp, Map func) {
		super(textProp);
		// Assigns the field directly, bypassing setFunctions and any override of it.
		this.structureFunctions = func;
	}

	protected void setFunctions(Map func) {
		this.structureFunctions = func;
	}

	public Map functions() {
		return structureFunctions;
	}

	/**
	 * 指定されたレイヤ名のテキストの制作を要求します。
	 */
	@Deprecated
	public abstract void updateTextLayer(String layer, String text);

	@Deprecated
	public final void destroyTextLayer(Object layer) {
		destroyDefaultTextLayer(layer);
	}
}
