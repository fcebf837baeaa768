/*
 * Wraps the paragraph's style:vertical-align value as a string, defaulting to "baseline" when
 * built with no value. The toX methods write one of baseline, top, middle, bottom or auto and
 * return whether it was already set. update re-reads the value from a style element, and pullUp
 * reports this instance into a list when another VerticalAlign differs.
 */
package jp.co.cybelio.forme2.function.struct.location;

import java.util.List;

import jp.co.cybelio.forme2.fictive.function.location.AbstractAlign;
import jp.co.cybelio.forme2.odf.Properties;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;

import org.w3c.dom.Element;

public final class VerticalAlign extends AbstractAlign implements Cloneable, ParagraphFunctionHelper {

	/**
	 * パラグラフの垂直方向の位置揃え--新規生成デフォルトプロクシ
	 */
	public VerticalAlign() {
		this((String) null);
	}

	@Override
	public Object clone() {
		return new VerticalAlign(this);
	}

	/**
	 * ODF内のfortifier名を取得する。
	 * 
	 * @return ODF内のfortifier名
	 */
	@Override
	public String formatName() {
		return "style:vertical-align";
	}

	/**
	 * 現在の値が"baseline"かどうかを返し、値を"baseline"とする
	 * 
	 * @return 元値
	 */
	public boolean toBaseLine() {
		// Reading isBaseLine first matters, because after setValue it would always be true; a
		// value of "top" returns false and becomes "baseline".
		boolean old = isBaseLine();
		setValue("baseline");
		return old;
	}

	/**
	 * 現在の値が"top"かどうかを返し、値を"top"とする。
	 * 
	 * @return 元値
	 */
	public boolean toTop() {
		boolean old = isTop();
		setValue("top");
		return old;
	}

	/**
	 * 現在の値が"middle"かどうかを返し、値を"middle"とする。
	 * 
	 * @return 元値
	 */
	public boolean toMiddle() {
		boolean old = isMiddle();
		setValue("middle");
		return old;
	}

	/**
	 * 現在の値が"bottom"かどうかを返し、値を"bottom"とする。
	 * 
	 * @return 元値
	 */
	public boolean toBottom() {
		boolean old = isBottom();
		setValue("bottom");
		return old;
	}

	/**
	 * 現在の値が"auto"かどうかを返し、値を"auto"とする。
	 * 
	 * @return 元値
	 */
	public boolean toAuto() {
		boolean old = isAuto();
		setValue("auto");
		return old;
	}

	/**
	 * 値は"baseline"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isBaseLine() {
		return "baseline".equals(odfValue());
	}

	/**
	 * 値は"top"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isTop() {
		return "top".equals(odfValue());
	}

	/**
	 * 値は"middle"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isMiddle() {
		return "middle".equals(odfValue());
	}

	/**
	 * 値は"bottom"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isBottom() {
		return "bottom".equals(odfValue());
	}

	/**
	 * 値は"auto"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isAuto() {
		return "auto".equals(odfValue());
	}

	/**
	 * 当ODFPropertyをelemエレメントによって更新する。
	 * 
	 * @param elem
	 *           パラグラフスタイルエレメント
	 */
	public void update(Element elem) {
		// The Properties helper here is VerticalAlignment, not VerticalAlign; it receives elem and
		// the current value, and its result becomes the new value.
		setValue(new Properties().new Paragraph().new VerticalAlignment().get(elem,
				odfValue()));
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is decided by the inherited equals given VerticalAlign.class.
		return equals(VerticalAlign.class, obj);
	}

	public void pullUp(Object obj, List pullups) {
		// A null list or object, another type, or this same instance returns at once with nothing
		// added.
		if (obj == null
				|| pullups == null
				|| false == VerticalAlign.class.isInstance(obj) || obj == this) {
			return;
		}
		VerticalAlign other = (VerticalAlign) obj;
		if (true != other.odfValue().equals(odfValue())) {
			pullups.add(this);
		}
	}

	private VerticalAlign(String style) {
		// A null style, as passed by the public constructor, becomes "baseline".
		super(null != style ? style : "baseline");
	}

	private VerticalAlign(VerticalAlign align) {
		super(align.odfValue());
	}

	public Object newInstance(String value) {
		return new VerticalAlign(value);
	}
}
