/*
 * Holds a map of text layers and tears them down together: destroy passes each map value to the
 * subclass's destroyTextLayer.
 */
package jp.co.cybelio.forme2.fictive.item.text;

import java.util.Iterator;
import java.util.Map;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.unit.item.text.TextEffectSilhouette;

/**
 * 可能な任意の出力テキスト層を保持するフィクティブの基底クラスです。
 */
public abstract class AbstractTextEffectItem implements Cloneable, Destructor,
		TextEffectSilhouette {

	private Map textProp;

	/**
	 * コンストラクタです。
	 */
	protected AbstractTextEffectItem() {
		super();
	}

	/**
	 * コンストラクタです。
	 */
	protected AbstractTextEffectItem(Map map) {
		this.textProp = map;
	}

	/**
	 * テキストプロパティの全レイヤを破棄します。
	 */
	public void destroy() {
		// With a null map, as after the no-arg constructor, this throws NullPointerException.
		for (Iterator i = textProperty().values().iterator(); i.hasNext();) {
			destroyTextLayer(i.next());
		}
	}

	public abstract Object clone();

	/**
	 * 指定されたレイヤ名のテキストエフェクタを破棄します。
	 */
	@Deprecated
	public abstract void destroyTextLayer(Object layer);

	protected final void destroyDefaultTextLayer(Object layer) {
		// Each layer must implement Destructor; a failed cast or destroy error is printed to
		// standard error and swallowed, so remaining layers still get destroyed.
		try {
			((Destructor) layer).destroy();
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * テキストプロパティをセットします。
	 */
	public void setTextProperty(Map map) {
		this.textProp = map;
	}

	/**
	 * テキストプロパティです。
	 */
	public Map textProperty() {
		return textProp;
	}
}
