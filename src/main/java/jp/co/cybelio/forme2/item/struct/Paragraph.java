/*
 * Represents a paragraph as a localized map of paragraph functions, held by the superclass, plus
 * one Text holding its characters and per-character properties. The public constructor localizes a
 * global blueprint for a given character direction. make then builds new paragraphs that reuse
 * this one's text properties and functions for a new character sequence. Text-layer updates go
 * through a single ForParagraph operator shared by every instance, which receives both the
 * paragraph's and the Text's property maps.
 */
package jp.co.cybelio.forme2.item.struct;

import java.util.Map;

import jp.co.cybelio.forme2.fictive.item.struct.AbstractTextStructure;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.function.text.CharForwardDirection;
import jp.co.cybelio.forme2.item.text.Text;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectOperator;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;

import org.w3c.dom.Element;

/**
 * 段落構造
 *
 */
public final class Paragraph extends AbstractTextStructure implements ParagraphSilhouette {
	private Text text;
	private static final ParagraphEffectLibrary2 paragraphLibrary;
	private static final TextEffectOperator.ForParagraph operator;
	static {
		// One TextEffectLibrary2 is packed into the ForParagraph operator once per class load, and
		// every paragraph shares that operator and the paragraph library.
		TextEffectLibrary2 library = new TextEffectLibrary2();
		operator = (TextEffectOperator.ForParagraph) library.pack(
				TextEffectOperator.ForParagraph.class, library);
		paragraphLibrary = new ParagraphEffectLibrary2();
	}

	public Paragraph() {
	}

	public Paragraph(Map blueprint, CharForwardDirection cast) {
		this();

		super.setFunctions(paragraphLibrary.global2local(blueprint, cast));
	}

	/**
	 * {@link #make(CharSequence)}からの組み立て用。
	 *
	 * @param customField
	 *            ローカル化された文字列特性Map
	 * @param blueprint
	 *            複製された段落機能Map
	 */
	private Paragraph(Map customField, Map blueprint) {
		super(customField, blueprint);
	}

	@Override
	public Object clone() {
		return null;
	}

	public void setText(Text text) {
		this.text = text;
	}

	public Paragraph make(CharSequence text) {
		Paragraph paragraph = new Paragraph(operator.toLocal(textProperty()),
				paragraphLibrary.localCopy(functions()));
		// The Text is built from this template paragraph's textProperty(), not from the new
		// paragraph's localized map.
		paragraph.setText(new Text(textProperty(), text));
		return paragraph;
	}

	public ParagraphSilhouette create(CharSequence text) {
		return make(text);
	}

	@Override
	@Deprecated
	public void updateTextLayer(String tag, String val) {
		throw new UnsupportedOperationException("throw Exception since 2.10!!!!");
	}

	public void setTextLayerValue(String name, CharSequence newValue) {
		// Needs a Text set by setText or make first, otherwise this.text is null and the call
		// throws NullPointerException.
		operator
				.updateWithCustom(textProperty(), this.text.textProperty(), name, newValue);
	}

	public void setTextLayerValue(Element elem) throws Exception {
		operator.updateWithCustomFromDOM(textProperty(), text.textProperty(), elem);
	}

	public String getTextLayerValue(String tag) throws Exception {
		throw new UnsupportedOperationException("throw Exception since 2.10!!!!");
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	public TextSilhouette getText() {
		return text;
	}

}
