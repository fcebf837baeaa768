/*
 * Wraps GhostSymbolItem as a label. The CharSequence passed to the constructor or to
 * clone(CharSequence) is not stored, and text() returns null.
 */
package jp.co.cybelio.forme2.item.struct.list;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.fictive.item.letter.GhostSymbolItem;

/**
 *<span style="color:red;"><b>未使用（準備中）！</b>
 * ■下層への受け渡しがない（内部での暫定）<br>
 * </span><br>
 */
public final class Label extends GhostSymbolItem implements Destructor, Cloneable {

	public Label(CharSequence mother) {
	this();
}

	private Label() {
}

	@Override
	public Object clone() {
Label newLabel = new Label();
		clone(newLabel);
		return newLabel;
	}

	public Label clone(CharSequence newAdded) {
		return (Label) clone();
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public CharSequence text() {
		return null;
	}

	@Override
	public String toString() {
		return super.toString();
	}


}
