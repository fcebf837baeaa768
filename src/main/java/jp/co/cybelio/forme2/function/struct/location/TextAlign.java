/*
 * Wraps the paragraph's fo:text-align value as a string, defaulting to "start" when built with no
 * value. Each toX method records whether the value already equals its keyword and then writes it,
 * and the isX methods compare against the same keywords. update re-reads the value from a style
 * element, and pullUp adds this instance to a list when another TextAlign holds a different value.
 */
package jp.co.cybelio.forme2.function.struct.location;

import java.util.List;

import jp.co.cybelio.forme2.fictive.function.location.AbstractAlign;
import jp.co.cybelio.forme2.odf.Properties;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;

import org.w3c.dom.Element;

/**
 * 段落の水平方向の位置揃え設定(fo:text-align)
 */
public final class TextAlign extends AbstractAlign implements Cloneable,
		ParagraphFunctionHelper {

	/**
	 * 段落の水平方向の位置揃え--新規生成デフォルトプロクシ
	 */
	public TextAlign() {
		this((String) null);
	}

	@Override
	public Object clone() {
		return new TextAlign(this);
	}

	/**
	 * ODF内のfortifier名を取得する。
	 * 
	 * @return ODF内のfortifier名
	 */
	@Override
	public String formatName() {
		return "fo:text-align";
	}

	/**
	 * 現在の値が"start"かどうかを返し、値を"start"とする
	 * 
	 * @return 元値
	 */
	public boolean toStart() {
		// The old state is read before setValue, so calling toStart on a value that is already
		// "start" returns true and leaves it unchanged.
		boolean old = isStart();
		setValue("start");
		return old;
	}

	/**
	 * 現在の値が"end"かどうかを返し、値を"end"とする
	 * 
	 * @return 元値
	 */
	public boolean toEnd() {
		boolean old = isEnd();
		setValue("end");
		return old;
	}

	/**
	 * 現在の値が"left"かどうかを返し、値を"left"とする
	 * 
	 * @return 元値
	 */
	public boolean toLeft() {
		boolean old = isLeft();
		setValue("left");
		return old;
	}

	/**
	 * 現在の値が"right"かどうかを返し、値を"right"とする
	 * 
	 * @return 元値
	 */
	public boolean toRight() {
		boolean old = isRight();
		setValue("right");
		return old;
	}

	/**
	 * 現在の値が"center"かどうかを返し、値を"center"とする
	 * 
	 * @return 元値
	 */
	public boolean toCenter() {
		boolean old = isCenter();
		setValue("center");
		return old;
	}

	/**
	 * 現在の値が"justify"かどうかを返し、値を"justify"とする
	 * 
	 * @return 元値
	 */
	public boolean toJustify() {
		boolean old = isJustify();
		setValue("justify");
		return old;
	}

	/**
	 * 値は"start"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isStart() {
		return "start".equals(odfValue());
	}

	/**
	 * 値は"end"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isEnd() {
		return "end".equals(odfValue());
	}

	/**
	 * 値は"left"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isLeft() {
		return "left".equals(odfValue());
	}

	/**
	 * 値は"right"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isRight() {
		return "right".equals(odfValue());
	}

	/**
	 * 値は"center"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isCenter() {
		return "center".equals(odfValue());
	}

	/**
	 * 値は"justify"の場合、trueを返す
	 * 
	 * @return trueまたはfalse
	 */
	public boolean isJustify() {
		return "justify".equals(odfValue());
	}

	/**
	 * 当ODFPropertyをelemエレメントによって更新する。
	 * 
	 * @param elem
	 *           パラグラフスタイルエレメント
	 */
	public void update(Element elem) {
		// A new Properties chain is built on each call; the current value goes in as the second
		// argument, and the returned string replaces it.
		setValue(new Properties().new Paragraph().new TextAlign().get(elem,
				odfValue()));
	}

	@Override
	public boolean equals(Object obj) {
		// Delegates to the inherited two-argument equals with TextAlign.class as the class to
		// match.
		return equals(TextAlign.class, obj);
	}

	public void pullUp(Object obj, List pullups) {
		// Null arguments, a non-TextAlign object or this same instance leave the list untouched.
		if (obj == null
				|| pullups == null
				|| false == TextAlign.class.isInstance(obj) || obj == this) {
			return;
		}
		TextAlign other = (TextAlign) obj;
		// Only this instance is added, never other, and equal values add nothing.
		if (true != other.odfValue().equals(odfValue())) {
			pullups.add(this);
		}
	}

	private TextAlign(String style) {
		// Null, as passed by the public constructor, becomes "start".
		super(null != style ? style : "start");
	}

	private TextAlign(TextAlign align) {
		super(align.odfValue());
	}

	public Object newInstance(String value) {
		return new TextAlign(value);
	}
}
