/*
 * Base for list structure items with a no-op destroy and a parent lookup returning null;
 * extractParent exposes that protected lookup statically.
 */
package jp.co.cybelio.forme2.fictive.item.struct;

import jp.co.cybelio.forme.unit.Destructor;

/**
 * ListStructureItemのフィクティブの基底クラスです。
 */
public abstract class ListStructureItem implements Destructor {

	protected ListStructureItem() {
	}

	public void destroy() {

	}

	public abstract void infuse();

	protected ListStructureItem parentListStructure() {
		return null;
	}

	protected static ListStructureItem extractParent(
			ListStructureItem item) {
		return item.parentListStructure();
	}
}
