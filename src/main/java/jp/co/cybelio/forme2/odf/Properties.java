/*
 * Reads ODF paragraph style attributes from a DOM element and returns a value only when it is one
 * of a fixed set of keywords; otherwise the caller's current value comes back unchanged. Paragraph
 * holds the shared lookup, and each inner class binds it to one attribute name and its allowed
 * keywords. The classes are inner, not static, so creating one needs enclosing instances, e.g. new
 * Properties().new Paragraph().new TextAlign().
 */
package jp.co.cybelio.forme2.odf;

import java.util.Arrays;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * ODFのスタイル属性を読み取り、受け付ける値だけを返す。
 */
public class Properties {

	public Properties() {
	}

	/**
	 * 段落の属性(style:paragraph-properties)
	 */
	public class Paragraph {

		public Paragraph() {
		}

		/**
		 * 属性値を読み取る。
		 * @param node 要素
		 * @param qName 属性名
		 * @param current 現在の値
		 * @param accepted 受け付ける値
		 * @return 受け付けた属性値、それ以外は現在の値
		 */
		private String get(Element node, String qName, String current, String... accepted) {
			// The attribute is found by its literal qualified name, so the prefix must match
			// exactly. A null element or missing attribute gives null, which is never accepted, so
			// current is returned. For example, fo:text-align="centre" also returns current.
			final Attr attr = null == node ? null : node.getAttributeNode(qName);
			final String value = null == attr ? null : attr.getValue();
			return true == Arrays.asList(accepted).contains(value) ? value : current;
		}

		public class WritingMode {
			public WritingMode() {
			}

			public String get(Element node, String current) {
				return Paragraph.this.get(node, "style:writing-mode", current, "lr-tb", "tb-rl", "page");
			}
		}

		public class TextAlign {
			public TextAlign() {
			}

			public String get(Element node, String current) {
				return Paragraph.this.get(node, "fo:text-align", current, "start", "end", "left", "right", "center", "justify");
			}
		}

		public class VerticalAlignment {
			public VerticalAlignment() {
			}

			public String get(Element node, String current) {
				return Paragraph.this.get(node, "style:vertical-align", current, "top", "middle", "bottom", "auto", "baseline");
			}
		}

		public class LineBreak {
			public LineBreak() {
			}

			public String get(Element node, String current) {
				return Paragraph.this.get(node, "style:line-break", current, "normal", "strict");
			}
		}

		public class PunctuationWrap {
			public PunctuationWrap() {
			}

			public String get(Element node, String current) {
				return Paragraph.this.get(node, "style:punctuation-wrap", current, "simple", "hanging");
			}
		}

		public class TextAutospace {
			public TextAutospace() {
			}

			public String get(Element node, String current) {
				return Paragraph.this.get(node, "style:text-autospace", current, "none", "ideograph-alpha");
			}
		}
	}
}
