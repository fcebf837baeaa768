/*
 * Pairs a character sequence with a custom text-property map that the shared Default operator
 * derives from a mapping and the text's length. User fields, which are character ranges over the
 * text, are kept in a lazily created LinkedList. declareUserFieldBound validates a new range,
 * rejects clashes and joins it to the first field. destroyTextLayer empties a layer list and
 * destroys each entry that is a Destructor.
 */
package jp.co.cybelio.forme2.item.text;

import java.util.LinkedList;
import java.util.Map;

import jp.co.cybelio.forme.unit.Destructor;
import jp.co.cybelio.forme2.fictive.item.text.AbstractTextEffectItem;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.layer.text.field.UserField;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectOperator;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.util.duration.BoundingAbility;
import jp.co.cybelio.forme2.util.duration.DurationToolKit;

/**
 * 文字列特性スキーマの実現化システム<br>
 */
public final class Text extends AbstractTextEffectItem implements TextSilhouette {
	private CharSequence text;
	private LinkedList userFields;

	private static final TextEffectOperator.Default defaultOperator;
	private static final TextEffectOperator.Custom customOperator;
	static {
		TextEffectLibrary2 library = new TextEffectLibrary2();
		defaultOperator = (TextEffectOperator.Default) library.pack(
				TextEffectOperator.Default.class, library);
		customOperator = (TextEffectOperator.Custom) library.pack(
				TextEffectOperator.Custom.class, library);
	}

	public Text() {
	}

	public Text(Map mapping, CharSequence text) {
		// text.length() is read while building the super argument, so a null text throws
		// NullPointerException.
		super(defaultOperator.toCustom(mapping, text.length()));
		this.text = text;
	}

	@Override
	public Object clone() {
		return null;
	}

	public void setText(CharSequence text) {
		this.text = text;
	}

	public CharSequence text() {
		return text;
	}

	@Override
	public void destroyTextLayer(Object layerHolder) {
		if (true == layerHolder instanceof LinkedList) {
			LinkedList duration = (LinkedList) layerHolder;
			// Draining from the front leaves the holder empty; a holder that is not a LinkedList
			// is only reported to standard error.
			while (0 < duration.size()) {
				Object obj = duration.removeFirst();
				if (true == obj instanceof Destructor) {
					((Destructor) obj).destroy();
				}
			}
		} else {
			System.err.println(new ClassCastException(getClass().getName()));
		}
	}

	@Override
	public String toString() {
		return String.valueOf(text());
	}

	public void adhibitLayer(BoundingAbility instance) {
		customOperator.adhibitCustom(this, instance);
	}

	public void setUserFieldDuration(LinkedList userFieldHolder) {
		this.userFields = userFieldHolder;
	}

	public LinkedList userFieldDuration() {
		return userFields;
	}

	public void declareUserFieldBound(int start, int end) {
		// Both ends are character indices: with a text length of 10, end 9 is accepted and end 10
		// throws.
		if (0 > start || text().length() <= end) {
			throw new IndexOutOfBoundsException("start:" + start + " or end:" + end
					+ " specify error!");
		}

		LinkedList duration = userFieldDuration();
		int durationCount = 0;
		if (null != duration) {
			durationCount = duration.size();
		} else {
			duration = new LinkedList();
			setUserFieldDuration(duration);
		}

		// A field added to an empty list is built with the list itself; later fields are built
		// standalone and linked by unite below.
		UserField rec = 0 < durationCount ? new UserField(start, end) : new UserField(
				duration, start, end);

		// rec is destroyed before each rejection throws.
		if (true == customOperator.isNoncompetition(this, rec)) {
			rec.destroy();
			throw new UnsupportedOperationException(UserField.class.getName() + "[" + start
					+ "," + end + "] already exist TextLayer!");
		}

		if (0 < durationCount) {
			UserField iteration;

			for (int i = 0, limit = duration.size(); limit > i; i++) {
				iteration = (UserField) duration.get(i);
				// A clash is any existing field whose range contains the new start or end.
				if (true == iteration.refer(start) || true == iteration.refer(end)) {
					rec.destroy();
					throw new UnsupportedOperationException(UserField.class.getName() + "["
							+ start + "," + end + "] already exist TextLayer!");
				}
			}

			DurationToolKit.unite((BoundingAbility) duration.getFirst(), rec);
		}
	}

}
