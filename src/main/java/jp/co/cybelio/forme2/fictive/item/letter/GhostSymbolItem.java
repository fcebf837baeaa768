/*
 * Abstract base whose destroy and clone hook do nothing, leaving subclasses to supply the public
 * clone.
 */
package jp.co.cybelio.forme2.fictive.item.letter;

import jp.co.cybelio.forme.unit.Destructor;

public abstract class GhostSymbolItem implements Destructor, Cloneable {

	protected GhostSymbolItem() {
	}

	public abstract Object clone();

	protected void clone(GhostSymbolItem ghost) {
	}

	public void destroy() {
	}

	public String toString() {
		return super.toString();
	}
}
