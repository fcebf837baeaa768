/*
 * LetterItem subclass whose clone fills a new instance from this one through addAll; adjustSize
 * only forwards to the parent.
 */
package jp.co.cybelio.forme2.function.struct.interspace.gap2;

public final class EasyLetterItem extends LetterItem implements Cloneable {

	@Override
	public void adjustSize(int newSize) {
		super.adjustSize(newSize);
	}

	@Override
	public Object clone() {
		EasyLetterItem letterItem = new EasyLetterItem();
		letterItem.addAll(this);
		return letterItem;
	}

}
