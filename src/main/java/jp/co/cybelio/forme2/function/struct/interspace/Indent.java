/*
 * Holds a paragraph's five indent edges (left, right, top, bottom and first-line text indent) as
 * IndentEdge objects in one array. Setters take points and store them in the converter's config
 * form; getters convert the stored ODF text back to points. update overwrites edges from
 * same-named attributes of a DOM element. The pullUp methods export the edges either as
 * formatName-to-value pairs or as the list of edges that differ from another Indent. newInstance
 * builds an instance with every edge set to 0cm.
 */
package jp.co.cybelio.forme2.function.struct.interspace;

import java.util.List;
import java.util.Map;

import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphFunctionHelper;
import jp.co.cybelio.forme2.unit.odf.ODFParagraphFortify;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public final class Indent
		implements Cloneable, ODFParagraphFortify, ParagraphFunctionHelper {

	/**
	 * Fixed order set by loadEdges: 0 Left, 1 Right, 2 Top, 3 Bottom, 4 TextIndent. The typed
	 * accessors below cast by index, so reordering loadEdges makes them throw ClassCastException.
	 */
	private IndentEdge[] values;

	public Indent() {
		super();
		this.setValues(this.loadEdges());
	}

	private Indent(IndentEdge[] values) {
		super();
		this.setValues(values);
	}

	/**
	 * Deep copy: each edge is cloned, so changes to the copy do not reach this instance's edges.
	 */
	@Override
	public Object clone() {
		final IndentEdge[] values = this.edges();
		final int index = values.length;

		final IndentEdge[] dupValues = new IndentEdge[index];
		for (int i = 0; index > i; i++) {
			dupValues[i] = (IndentEdge) (values[i].clone());
		}
		return new Indent(dupValues);
	}

	private void setValues(IndentEdge[] values) {
		this.values = values;
	}

	private Left leftValue() {
		return (Left) this.edges()[0];
	}

	private Right rightValue() {
		return (Right) this.edges()[1];
	}

	private Top topValue() {
		return (Top) this.edges()[2];
	}

	private Bottom bottomValue() {
		return (Bottom) this.edges()[3];
	}

	private TextIndent indentValue() {
		return (TextIndent) this.edges()[4];
	}

	/**
	 * Takes a width in points, the unit the getters return, and stores it in the converter's
	 * config form; left1st targets the TextIndent edge at index 4.
	 */
	public void setLeft1st(double left1st) {
		this.indentValue().setValue(
				ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toConfigValue(left1st));
	}

	public void setLeft(double width) {
		this.leftValue().setValue(
				ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toConfigValue(width));
	}

	public void setRight(double width) {
		this.rightValue().setValue(
				ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toConfigValue(width));
	}

	public void setTop(double width) {
		this.topValue().setValue(
				ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toConfigValue(width));
	}

	public void setBottom(double width) {
		this.bottomValue().setValue(
				ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toConfigValue(width));
	}

	/**
	 * Reads back as points, so a value set through setLeft1st round-trips through the converter.
	 */
	public double left1st() {
		return ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toPoint(indentValue().odfValue());

	}

	public double left() {
		return ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toPoint(leftValue().odfValue());

	}

	public double right() {
		return ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toPoint(rightValue().odfValue());

	}

	public double top() {
		return ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toPoint(topValue().odfValue());

	}

	public double bottom() {
		return ParagraphEffectLibrary2.LEN2NUM_CONVERTER.toPoint(bottomValue().odfValue());

	}

	/**
	 * For each edge, looks up the attribute named by its formatName. A missing or empty attribute
	 * leaves that edge's current value in place.
	 */
	public void update(final Element dest) {
		final IndentEdge[] values = this.edges();

		final int index = values.length;
		for (int i = 0; index > i; i++) {
			final Attr valueNode = dest.getAttributeNode(values[i]
					.formatName());

			final String value = (null != valueNode) ? valueNode.getValue()
					: null;
			if (null != value && 0 < value.length()) {
				values[i].setValue(value);
			}
		}
	}

	/**
	 * Two distinct Indent objects are equal when every edge is equal pairwise by index. This
	 * relies on both arrays holding the five edges built by the constructors.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);

		if (true != result && true == (o instanceof Indent)) {
			final Indent sibling = (Indent) o;
			result = true;

			final IndentEdge[] fromValues = this.edges();
			final IndentEdge[] toValues = sibling.edges();

			final int index = fromValues.length;
			for (int i = 0; index > i; i++) {
				result &= fromValues[i].equals(toValues[i]);
			}
		}
		return result;
	}

	/**
	 * Appends to subtractive each of this instance's edges whose ODF text differs from the
	 * matching edge of me. Nothing happens when me is null, not an Indent, or this very object.
	 */
	public void pullUp (final Object me, final List subtractive) {
		if (null != me && null != subtractive
				&& true == this.getClass().isInstance(me) && this != me) {

			final Indent related = (Indent) me;
			final IndentEdge[] baseVals = this.edges();
			final IndentEdge[] vals = related.edges();

			final int index = baseVals.length;
			for (int i = 0; index > i; i++) {
				if (true == !vals[i].odfValue().equals(baseVals[i].odfValue())) {
					subtractive.add(baseVals[i]);
				}
			}
		}
	}

	/**
	 * Writes one entry per edge, keyed by formatName, so a later put for the same key replaces an
	 * earlier one.
	 */
	public void pullUp (final Map settings) {
		final IndentEdge[] edges = this.edges();
		final int index = edges.length;
		for (int i = 0; index > i; i++) {
			final ODFProperty base = edges[i];
			settings.put(base.formatName(), base.odfValue());
		}
	}

	/**
	 * rc is not read; the default edges from this() are each set to 0cm.
	 */
	private Indent(String rc) {
		this();
		this.loadEdgesFromURI(this.edges(), rc);
	}

	private IndentEdge[] edges() {
		return values;
	}

	private IndentEdge[] loadEdges() {
		return new IndentEdge[]{new Left(), new Right(), new Top(), new Bottom(), new TextIndent()};
	}

	private void loadEdgesFromURI(IndentEdge[] edges, String rc) {
		int count = edges.length;
		for (int i = 0; count > i; i++) {
			edges[i].setValue("0cm");
		}
	}

	/**
	 * Produces "{e0, e1, ...}" from each edge's own toString, in array order.
	 */
	@Override
	public String toString() {
		StringBuilder message = new StringBuilder(256);
		final IndentEdge[] indentValues = this.edges();
		int count = indentValues.length;

		for (int i = 0; count > i; i++) {
			if (0 < i) {
				message.append(',').append(' ');
			}
			message.append(String.valueOf(indentValues[i]));
		}

		message.insert(0, '{').append('}');
		return message.toString();
	}

	public Object newInstance(String rc){
		return new Indent(rc);
	}
}
