/*
 * Turns a parsed ODF text document into paragraph text and text effects in this loader's text
 * area. parseDOM builds one dynamic proxy that joins the Document, an XPath evaluator that caches
 * compiled expressions, namespace lookup, and the text and paragraph effect readers. It keeps that
 * proxy in the proxy field until parse clears it. Each text:p element is wrapped in a
 * ProxyParagraph whose paragraph calls all reach one shared paragraph item, so the text of every
 * paragraph element lands in that item. Pending text gathers in a buffer list and is flushed into
 * the item's text, and style names are resolved to property elements by style family.
 */
package jp.co.cybelio.forme2.control;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import jp.co.cybelio.forme.util.text.FindSequence;
import jp.co.cybelio.forme2.KernelSilhouette;
import jp.co.cybelio.forme2.function.layer.text.TextEffectLibrary2;
import jp.co.cybelio.forme2.function.struct.ParagraphEffectLibrary2;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.item.struct.Paragraph;
import jp.co.cybelio.forme2.unit.function.layer.TextEffectReader;
import jp.co.cybelio.forme2.unit.function.struct.ParagraphImplReader;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 
 * ODFドキュメント(*.odt)をFormeの動的なテキストレイヤとして読み込むクラスです。
 * 変換器として、Dynamic Text Layerを返します。
 * 
 * @see jp.co.cybelio.forme2.item.region.TextArea
 */

public class ODFLoader extends ODFPlatform implements InvocationHandler {

	/**
	 * Holds the combined DOM proxy while parseDOM runs, and the helper methods cast it to XPath,
	 * Document, TextEffectReader, ParagraphImplReader or KernelSilhouette. It is null outside
	 * parse, so those helpers can only run during a parse.
	 */
	protected transient Object proxy;

	public ODFLoader() {
	}

	public ODFLoader(boolean isDebug) {
		super(isDebug);
	}

	/**
	 * The argument must be a DOM Document, and any failure, a wrong type included, is rethrown as
	 * UnsupportedOperationException. The returned text area is the one the paragraphs were added
	 * to.
	 */
	public Object transchange(Object from) {
		try {
			parse((Document) from);
		} catch (Throwable t) {
			throw new UnsupportedOperationException(t);
		}
		return this.getTextArea();
	}

	private void parse(Document doc) throws Exception {

		if (true == this.isOutput())
			saveODF(doc);

		try {
			parseDOM(doc);
		} finally {
			// Clearing the proxy makes the next parse's letOverlappedHandle fall back to this
			// loader instead of the previous document's proxy handler.
			proxy = null;
		}
	}

	/**
	 * Returns the area's last paragraph, or null if there is none. If its text is non-empty and
	 * holds no CRLF anywhere, a CRLF is added so that imported text begins on a new line. For
	 * example, "abc" gets a CRLF, while "a" CRLF "b" is left as it is.
	 */
	private ParagraphSilhouette closeCurrentAreaContext() {
		// complement another ODF-ODF case!
		TextArea area = this.getTextArea();
		ParagraphSilhouette last = area.getParagraph();
		if (null != last) {
			CharSequence txt = last.getText().text();
			if (0 < txt.length()
					&& 0 > FindSequence.lastIndexOf(txt,
							TextUtilityEx.CRLF)) {
// add for inserting the carry return to paragraph end.
				area.addSourceText(TextUtilityEx.CRLF);
			}
		}
		return last;
	}
	
	/**
	 * Gives the handler that the new DOM proxy uses for calls it does not route itself: this
	 * loader when no proxy is active, otherwise the active proxy's handler.
	 */
	private InvocationHandler letOverlappedHandle() {
		return (null == proxy)
				? this
				: Proxy.getInvocationHandler(proxy);
	}
	
	private void parseDOM(Document doc) throws Exception {
		ParagraphSilhouette p = closeCurrentAreaContext();

		ProxyDOM d = newProxyDOM(doc);
		// Selects every text:p directly under office:text, through the proxy's XPath evaluate, so
		// the compiled expression is cached.
		NodeList nl = (NodeList) d.evaluate(
				"/office:document-content/office:body/office:text/text:p",
				doc, XPathConstants.NODESET);
		// With no paragraph elements nothing is created, though a CRLF may already have been added
		// by closeCurrentAreaContext.
		if (1 > nl.getLength())
			return;

		TextArea area = this.getTextArea();
		// The area has no paragraph yet, so one is made from the KernelSilhouette side of the
		// proxy. That call falls through to invoke and so reaches the text area's kernel.
		boolean isNew = (null == p);
		if (isNew)
			p = ((KernelSilhouette) proxy).newResource2Paragraphs(null,
					area.textProperty());
		// All text:p elements share one paragraph item, and only the last one is imported without
		// a trailing CRLF.
		for (int i = 0, n = nl.getLength(); n > i; ++i)
			setParagraphItem(newProxyParagraph((Element) nl.item(i), p),
					n - 1 == i);
		if (isNew)
			area.addparagraph(p);

	}

	/**
	 * Wraps a DOM element and a paragraph item in one proxy. Methods whose declaring type is a
	 * supertype of ParagraphSilhouette, Object methods included, go to the item. Element methods
	 * go to the element. self returns the item, and importContents and finalizeImport run the
	 * import steps. Anything else goes to this loader's invoke.
	 */
	private ProxyParagraph newProxyParagraph(final Element text_element,
			final ParagraphSilhouette pItem) {
		InvocationHandler handler = new InvocationHandler() {

			public Object invoke(Object thisObject, Method method, Object[] args)
					throws Throwable {
				Class declared = method.getDeclaringClass();
				boolean redirected = false;
				if (true == declared.isAssignableFrom(ParagraphSilhouette.class)) {
					thisObject = pItem;
					redirected = true;
				} else if (true == declared.isAssignableFrom(Element.class)) {
					thisObject = text_element;
					redirected = true;
				}

				if (true == redirected)
					return method.invoke(thisObject, args);

				if (true == declared.isAssignableFrom(ProxyParagraph.class)) {
					if (true == method.getReturnType().equals(Paragraph.class))
						return pItem;

					// Only importContents starts with "import", so every other ProxyParagraph
					// method with no Paragraph return type is taken as finalizeImport.
					if (true == method.getName()
							.startsWith("import")) {
						importParagraphContents(
								(ProxyParagraph) thisObject, (List) args[0]);
					} else {
						importFinally((ProxyParagraph) thisObject, (List) args[0]);
					}

					return null;
				}

				return ODFLoader.this.invoke(thisObject, method, args);
			}
		};

		return (ProxyParagraph) newProxyHandle(ProxyParagraph.class, handler);
	}

	/**
	 * Order matters here. Paragraph styles go onto the shared item first, then the children are
	 * buffered. The CRLF joins the buffer before finalizeImport flushes it into the text. The
	 * optimisation runs on the finished text property.
	 */
	private void setParagraphItem(ProxyParagraph p, boolean isLastElement) throws Exception {
		succeedStyle(p);

		List text_buffer = new LinkedList();

		p.importContents(text_buffer);

		if((true != isLastElement)) {
			text_buffer.add(TextUtilityEx.CRLF);
		}

		p.finalizeImport(text_buffer);

		((TextEffectReader)proxy).toOptimumCustoms(
				p.getText().textProperty());

	}

	/**
	 * Applies text:style-name first, then each whitespace-separated token of text:class-names in
	 * order, so a later class is applied after the style.
	 */
	private void succeedStyle(ProxyParagraph paragraph) throws Exception {
		Attr attr = paragraph.getAttributeNodeNS(
				getNSURI("text"), "style-name");
		if (null != attr) {
			updateParagraphTextProperty(
					paragraph, attr.getValue());
		}

		attr = paragraph.getAttributeNodeNS(
				getNSURI("text"), "class-names");
		if (null != attr) {
			StringTokenizer st = new StringTokenizer(attr.getValue());
			while(true == st.hasMoreTokens()) {
				updateParagraphTextProperty(
						paragraph, st.nextToken());
			}
		}
	}

	/**
	 * Looks up the style of family "paragraph". Its style:text-properties element sets the text
	 * layer, and any other property element updates the paragraph's functions through the
	 * ParagraphImplReader side of the proxy.
	 */
	private void updateParagraphTextProperty(ParagraphSilhouette p, String style_name)
			throws Exception {
		List properties = digUpProperties(style_name, "paragraph");

		for(int i = 0, n = properties.size();n > i; ++i) {
			Element values = (Element) properties.get(i);

			if(true == values.getNodeName().equals("style:text-properties")) {
				p.setTextLayerValue(values);
			} else {
				((ParagraphImplReader)proxy).updateFromElement(values, p.functions());
			}


		}

	}

	/**
	 * Builds an XPath that finds a descendant style:style element whose style:name and
	 * style:family equal the given values, each quoted in single quotes. It evaluates that against
	 * the proxied Document and keeps the first match. The capacity of 60 roughly covers the fixed
	 * text around the two values.
	 */
	private List digUpProperties(String style_name, String type)
		throws Exception {
		StringBuilder expressions = new StringBuilder(style_name.length()
				+ type.length() + 60);

		Element e = (Element) ((XPath) proxy).evaluate(expressions.append('d')
				.append('e').append('s').append('c').append('e').append('n')
				.append('d').append('a').append('n').append('t').append(':')
				.append(':').append('s').append('t').append('y').append('l')
				.append('e').append(':').append('s').append('t').append('y')
				.append('l').append('e').append('[').append('@').append('s')
				.append('t').append('y').append('l').append('e').append(':')
				.append('n').append('a').append('m').append('e').append('=')
				.append('\'').append(style_name).append('\'').append(' ')
				.append('a').append('n').append('d').append(' ').append('@')
				.append('s').append('t').append('y').append('l').append('e')
				.append(':').append('f').append('a').append('m').append('i')
				.append('l').append('y').append('=').append('\'').append(type)
				.append('\'').append(']').toString(), (Document) proxy,
				XPathConstants.NODE);

		// An unknown style name gives an empty list rather than an error.
		return (null == e) ? Collections.EMPTY_LIST
				: getFormattingProperties(e, type);
	}

	/**
	 * Flushes the pending buffer, then puts it and value into the paragraph text. With no text
	 * yet, a new text is made from pending text plus value. Otherwise existing text, pending text
	 * and value are joined and set, and extendDuration covers the range from the old length to the
	 * new last index. For example, "ab" with buffer ["c"] and value "d" gives "abcd" and the range
	 * 2..3. The buffer is always empty afterwards.
	 */
	protected void appendText(ParagraphSilhouette p, CharSequence value,
			List<CharSequence> buffer) {
		CharSequence pre_text = flushTextBuffer(buffer);
		
		TextSilhouette t = p.getText();
		if (value == null)
			value = "";
		if(null == t) {
			if (null != pre_text) {
				buffer.add(pre_text);
				buffer.add(value);
				value = flushTextBuffer(buffer);
			}
			setNewParagraphText(p, value);
		} else {
			CharSequence cs = t.text();
			int existCount = cs.length();
			if (0 < existCount)
				buffer.add(cs);
			if(null != pre_text)
				buffer.add(pre_text);

			buffer.add(value);
			value = flushTextBuffer(buffer);
			t.setText(null != value ? value : "");
			((TextEffectReader)proxy).extendDuration(
					p.textProperty(),// first tmp
					t.textProperty(),// last result
					existCount, t.text().length() - 1);

		}
	}

	/**
	 * Joins the buffer into one CharSequence and always clears it in finally. A single element is
	 * returned as it is if it is a StringBuilder, otherwise copied into one.
	 */
	private CharSequence flushTextBuffer(List buffer) {
		final int l = buffer.size();
		try {
			if(1 == l) {
				CharSequence first = (CharSequence) buffer.get(0);
				if (first instanceof StringBuilder)
					return first;
				return new StringBuilder(first.toString());
			}

			int buffersize = 0;
			StringBuilder b = null;
			CharSequence o;
			for(int i = 0;l > i; ++i) {
				o = (CharSequence) buffer.get(i);
				buffersize += o.length();
				// a leading StringBuilder is reused as the destination
				if(1 > i && o instanceof StringBuilder) {
					b = (StringBuilder) o;
					break;
				}
			}

			// A zero counted length gives null, for example for an empty list or for ["", ""].
			if (1 > buffersize)
				return null;

			int i = 0;
			if(null == b) {
				b = new StringBuilder(buffersize);
			} else {
				// The leading StringBuilder is extended in place, so whoever holds that builder
				// sees the appended text.
				i = 1;
			}

			for(;l > i; ++i) {
				b.append((CharSequence) buffer.get(i));
			}

			return b;
		} finally {
			buffer.clear();
		}
	}

	/**
	 * Maps a style family name to a nested List interface named after this object's class. For
	 * example, "table-cell" becomes "tableCell" and then ODFLoader$TableCellFamilyTemplate. It
	 * returns a proxy of that interface backed by an ArrayList. A null or empty family gives an
	 * empty list, and an unknown family raises ClassNotFoundException.
	 */
	private List getPropertyElementNames(String type)
			throws ClassNotFoundException, Exception {

		final String ename = getClass().getName();
		int n = null == type ? -1 : type.length();

		if (1 > n)
			return Collections.EMPTY_LIST;

		StringBuilder expressions = new StringBuilder(ename.length() + n + 15);

		// "table-cell" -> "tableCell"
		Matcher mc = Pattern.compile("([-]([a-z])?)")
				.matcher(type);

		if (true == mc.find()) {
			String propName = mc.group(mc.groupCount());
			// Replaces only the first hyphen and the letter after it with that letter in upper
			// case. With no letter after the hyphen, for example "a-", the hyphen is simply
			// removed.
			type = mc.replaceFirst((null == propName) ? ""
					: (0 < propName.length())
							? String.valueOf(Character
									.toUpperCase(propName.charAt(0)))
							: propName);
		}

		expressions.append(type).append('F').append('a').append('m').append('i')
				.append('l').append('y').append('T').append('e').append('m')
				.append('p').append('l').append('a').append('t').append('e');

		expressions.setCharAt(0, Character.toTitleCase(type.charAt(0)));
		// nested template interface of this class, e.g. ODFLoader$TableCellFamilyTemplate
		Class clazz = getClass().getClassLoader().loadClass(
				expressions.insert(0, '$').insert(0, ename).toString());

		// COUNT is the interface's static constant and is used only as the initial capacity of the
		// backing list.
		final byte c = ((Number) clazz.getDeclaredField("COUNT").get(null))
					.byteValue();

		final List dest = new ArrayList(c);

		return (List) newProxyHandle(clazz,
				new InvocationHandler() {

					public Object invoke(Object thisObject, Method proceed,
							Object[] args) throws Throwable {
						// clear() on the empty list fills in the family's property element names
						if (true == proceed.getName().equalsIgnoreCase("clear")
								&& 1 > dest.size()) {
							initTemplate(thisObject, dest);
							return null;
						}

						return proceed.invoke(dest, args);
					}
				});
	}

	/**
	 * Adds the property element names for the template's family, in the order in which they are
	 * later applied. The number of names matches the COUNT of that interface.
	 */
	private void initTemplate(Object templateClass, List elements) {
		if (true == templateClass instanceof TextFamilyTemplate) {
			elements.add("style:text-properties");
		} else if (true == templateClass instanceof ParagraphFamilyTemplate) {
			elements.add("style:paragraph-properties");
			elements.add("style:text-properties");
		} else if (true == templateClass instanceof SectionFamilyTemplate) {
			elements.add("style:section-properties");
		} else if (true == templateClass instanceof RubyFamilyTemplate) {
			elements.add("style:ruby-properties");
		} else if (true == templateClass instanceof TableFamilyTemplate) {
			elements.add("style:table-properties");
		} else if (true == templateClass instanceof TableColumnFamilyTemplate) {
			elements.add("style:table-column-properties");
		} else if (true == templateClass instanceof TableRowFamilyTemplate) {
			elements.add("style:table-row-properties");
		} else if (true == templateClass instanceof TableCellFamilyTemplate) {
			elements.add("style:table-cell-properties");
			elements.add("style:paragraph-properties");
			elements.add("style:text-properties");
		} else if (true == templateClass instanceof GraphicFamilyTemplate) {
			elements.add("style:drawing-page-properties");
		} else if (true == templateClass instanceof PresentationFamilyTemplate) {
			elements.add("style:drawing-page-properties");
		} else if (true == templateClass instanceof DrawingPageFamilyTemplate) {
			elements.add("style:drawing-page-properties");
		} else if (true == templateClass instanceof ChartFamilyTemplate) {
			elements.add("style:chart-properties");
			elements.add("style:paragraph-properties");
			elements.add("style:graphic-properties");
			elements.add("style:text-properties");
		}
	}

	/**
	 * Replaces each property element name with the first descendant element of the style that has
	 * that tag name, and drops names with no such element. The i-- keeps the index on the element
	 * that moved into place. For example, a paragraph style with only text properties yields a
	 * single-element list.
	 */
	private List getFormattingProperties(Element style, String families)
			throws UnsupportedOperationException, Exception {
		List propertyElements = null;

		try {
			propertyElements = getPropertyElementNames(families);
		} catch (ClassNotFoundException e) {
			throw new UnsupportedOperationException("'" + families
					+ "' is unknown!", e);
		}

		// On the still-empty proxy list, clear triggers initTemplate to fill in the names rather
		// than clearing anything.
		propertyElements.clear();
		NodeList childs;
		for(int i = 0;propertyElements.size() > i; ++i) {
			childs = style.getElementsByTagName((String) propertyElements.get(i));
			Element e = 0 < childs.getLength()
					? (Element) childs.item(0)	
								: null;
			if(null != e)
				propertyElements.set(i, e);
			else
				propertyElements.remove(i--);
		}
		return propertyElements;
	}
	
	/**
	 * Walks the child nodes of a paragraph or nested element. For text:span, pending text is
	 * flushed first and textlength records where the span's text begins, so importFinale can style
	 * from that offset. Before each text node the buffer is flushed, then the node's text is
	 * buffered, or for a user field appended with its bounds. Elements that yield text (space,
	 * line break, tab) are buffered inside spans and appended at once elsewhere. Other elements go
	 * to recImport.
	 */
	private void importParagraphContents(ProxyParagraph p,
			List buffer) throws Exception {
		String nodeName = p.getNodeName();

		NodeList ns = p.getChildNodes();
		int textlength = -1;
		TextSilhouette ts = p.getText();
		if (true == nodeName.equals("text:span")) {
			if (0 < buffer.size())
				appendText(p, null, buffer);
			textlength = ts.text().length();
		}

		for(int i = 0, length = ns.getLength();i < length; ++i) {
			Node n = ns.item(i);
			if(Node.TEXT_NODE == n.getNodeType()) {
				appendText(p, null, buffer);
				String nodeValue = ((Text) n).getNodeValue();
				if (null != nodeValue && 0 < nodeValue.length()) {
					if(true == nodeName.equals("text:user-field-get")) {
						importUserFieldText(p, buffer, nodeValue);
					} else if (true == nodeName.equals("text:span")) {
						if (0 > textlength)
							appendText(p, nodeValue, buffer);
						else
							buffer.add(nodeValue);
					} else
						buffer.add(nodeValue);
				}
			} else if(Node.ELEMENT_NODE == n.getNodeType()) {
				ProxyODFLetterNode el = toProxyNode((Element) n);
				if (null != el.getText()) {
					if(0 > textlength)
						appendText(p, el.getText(), buffer);
					else
						buffer.add(el.getText());
				} else
					el.recImport((Element) n, p, buffer);
			}
		}
		// Only spans set textlength, so only they get span styles applied.
		if(-1 < textlength) {
			importFinale(p, buffer, textlength);
		}
	}

	/**
	 * The bounds are inclusive and taken before appending, which assumes the buffer is already
	 * empty, as the flush before each text node makes it. For example, a text length of 5 and
	 * "abc" give 5..7.
	 */
	protected void importUserFieldText(ParagraphSilhouette p,
			List buffer, String nodeValue) throws Exception {
		TextSilhouette ts = p.getText();
		final int begin = ts.text().length();
		final int end = begin + nodeValue.length() - 1;
		appendText(p, nodeValue, buffer);
		ts.declareUserFieldBound(begin, end);
	}

	/**
	 * Flushes first if any style applies, so that the span's text is in the paragraph before its
	 * text properties are applied from textLength onward.
	 */
	private void importFinale(ProxyParagraph p, List buffer, int textLength)
			throws Exception {
		Attr style_name = p.getAttributeNodeNS(getNSURI("text"),"style-name");
		Attr class_names = p.getAttributeNodeNS(getNSURI("text"),"class-names");
		if(null != style_name || null != class_names)
			appendText(p, null, buffer);

		if (null != style_name) {
			List formattings = digUpProperties(style_name.getValue(), "text");
			applyTextProperty(p, formattings, textLength);
		}
		if (null != class_names) {
			StringTokenizer st = new StringTokenizer(class_names.getValue());
			while(true == st.hasMoreTokens()) {
				applyTextProperty(p, digUpProperties(st.nextToken(), "text"), textLength);
			}
		}
	}

	/**
	 * Creates the paragraph text from the buffer if none exists yet. Otherwise it appends only
	 * when something is pending.
	 */
	private void importFinally(ProxyParagraph paragraph, List buffer) throws Exception {
		TextSilhouette txt = paragraph.getText();
		if(null == txt) {
			setNewParagraphText(paragraph, flushTextBuffer(buffer));
		} else if (0 < buffer.size()){
			appendText(paragraph, null, buffer);
		}
	}

	/**
	 * Applies each text property element over textLength to the current last index. For example, a
	 * span that starts at 4 in a 7-character text gets 4..6.
	 */
	private void applyTextProperty(ProxyParagraph p,
			List formattings, int textLength) throws Exception {
		TextSilhouette t = p.getText();
		final int min = t.text().length() - 1;
		int i = 0;
		for(int length = formattings.size();length > i; ++i) {
			((TextEffectReader)proxy).loadProperties((Element) formattings.get(i), 
					p.textProperty(), t.textProperty(), textLength, min);
		}
	}

	private void setNewParagraphText(ParagraphSilhouette paragraph,
			CharSequence value) {
		paragraph.setText(new jp.co.cybelio.forme2.item.text.Text(paragraph
				.textProperty(), value));
	}

	/**
	 * Turns a text:c count into spaces. An empty or null count means one space, "3" gives three
	 * spaces, zero or a negative count gives an empty string, and non-numeric text throws
	 * NumberFormatException.
	 */
	protected String space2text(String value) {
		int l = (null != value && 0 < value.length())
				? Integer.parseInt(value)
						: 1;
		String r = "";
		if (0 < l) {
			StringBuilder b = new StringBuilder(l);
			int i = 0;
			while (l > i) {
				b.append(' ');
				++i;
			}
			r = b.toString();
		}
		return r;
	}

	/**
	 * Dispatches on the method name after its first three characters, so getText, getIdentifier
	 * and recImport become "Text", "Identifier" and "Import". getText gives text only for space,
	 * line-break and tab elements, and null for the rest. Only span and user-field-get elements
	 * are imported recursively.
	 */
	private ProxyODFLetterNode toProxyNode(final Element node) throws Exception {
		return (ProxyODFLetterNode) newProxyHandle(ProxyODFLetterNode.class,
				new InvocationHandler() {

					public Object invoke(Object thisObject, Method proceed, Object[] args)
							throws Throwable {
						String function = proceed.getName().substring(3);
						String nodeName = node.getNodeName();
						if(true == function.equalsIgnoreCase("text")) {
							if(true == nodeName.equals("text:s")) {
								return space2text(node.getAttribute("text:c"));
							} else if(true == nodeName.equals("text:line-break")) {
								return String.valueOf(TextUtilityEx.LF);
							} else if(true == nodeName.equals("text:tab")) {
								return String.valueOf(' ');
							} else {
								return null;
							}
						} else if(true == function.equalsIgnoreCase("import")) {
								if(true == nodeName.equals("text:span")
									|| true == nodeName.equals("text:user-field-get")) {
									importParagraphContents(
											newProxyParagraph((Element) args[0],
											((ProxyParagraph) args[1]).self()), (List) args[2]);
									return null;
								}
						} else if(true == function.equalsIgnoreCase("identifier")) {
							return nodeName;
						} 
						return ODFLoader.this.invoke(thisObject, proceed, args);
					}
			
				});
	
	}

	/**
	 * Caches compiled expressions by expression string in the given weak map, then calls the
	 * XPathExpression method of the same name with the first argument dropped. For example,
	 * evaluate(String, Object, QName) becomes evaluate(Object, QName) on the compiled expression.
	 */
	private Object doProxyCachedXPathEval(Object proxy, Method proceed, Object[] args, Map xPathExpressions)
			throws Throwable {
		XPathExpression xPathExpression = (XPathExpression) xPathExpressions.get(args[0]);
		if(null == xPathExpression) {
			xPathExpression = ((XPath) proxy).compile((String) args[0]) ;
			xPathExpressions.put(args[0], xPathExpression);
		}

		Class[] pTypes = proceed.getParameterTypes();
		int i = pTypes.length - 1;
		Class[] paramTypes = new Class[i];
		Object[] objects = new Object[i];
		System.arraycopy(pTypes, 1, paramTypes, 0, i);
		System.arraycopy(args, 1, objects, 0, i);

		return XPathExpression.class.getMethod(proceed.getName(), paramTypes)
				.invoke(xPathExpression,
						objects);

	}

	/**
	 * Routes calls in this order: Document methods, and Object methods as well, go to doc. XPath
	 * evaluate uses the cache, and other XPath methods go to xpath. Namespace lookups go to
	 * getNSURI. The two reader interfaces go to their effect libraries. Everything else goes to
	 * the overlapped handler.
	 */
	private ProxyDOM newProxyDOM(final Document doc) {
		final XPath xpath = XPathFactory.newInstance().newXPath();

		// Captured before the field is replaced, so unrouted calls reach the previous handler
		// rather than this new proxy.
		final InvocationHandler overlappedHandler = letOverlappedHandle();
		final Map xPathExpressions = new WeakHashMap();
		final ParagraphEffectLibrary2 paragraphLib = new ParagraphEffectLibrary2();
		final TextEffectLibrary2 textLib = new TextEffectLibrary2();
		
		InvocationHandler methods = new InvocationHandler() {

			public Object invoke(Object proxy, Method proceed, Object[] args)
					throws Throwable {
				
				Class declared = proceed.getDeclaringClass();
				if (true == declared.isAssignableFrom(Document.class))
					return proceed.invoke(doc, args);
				else if (true == declared.isAssignableFrom(XPath.class)) {
					if (true == proceed.getName().equals("evaluate")) {
						return doProxyCachedXPathEval(proxy, proceed, args, xPathExpressions);
					} else
						return proceed.invoke(xpath, args);
				} else if (true == declared
						.isAssignableFrom(NamespaceContext.class))
					return getNSURI((String) args[0]);
				else if (true == declared.isAssignableFrom(TextEffectReader.class)) {
					return textLib.callUp(overlappedHandler, declared, proxy, proceed, args);
				} else if (true == declared.isAssignableFrom(ParagraphImplReader.class)) {
					return paragraphLib.callUp(overlappedHandler, declared, proxy, proceed, args);
				}

				return overlappedHandler.invoke(proxy, proceed, args);
			}
		};
		// Stored in the field first because the helper methods and recursive calls read it while
		// parsing.
		proxy = newProxyHandle(new Class[] {ProxyDOM.class, TextEffectReader.class, ParagraphImplReader.class}, methods);
		// The XPath resolves prefixes such as office and text through the proxy's NamespaceContext
		// side, which is getNSURI.
		xpath.setNamespaceContext((NamespaceContext) proxy);
		return (ProxyDOM) proxy;
	}

	/**
	 * KernelSilhouette calls go to the text area's kernel, and other calls go to the active proxy.
	 * With no proxy active, the call fails with UndeclaredThrowableException.
	 */
	public Object invoke(Object proxy, Method proceed, Object[] objects) throws Throwable {
		if (true == proceed.getDeclaringClass().isAssignableFrom(KernelSilhouette.class))
			return proceed.invoke(getTextArea().referKernel(), objects);
		if (null != this.proxy)
			return proceed.invoke(this.proxy, objects);
		throw new UndeclaredThrowableException(
				new UnsupportedOperationException("Unexpected usage!"));
	}

	/**
	 * Each family template interface is loaded by name in getPropertyElementNames. Its COUNT
	 * equals the number of names initTemplate adds for it.
	 */
	private static interface ChartFamilyTemplate extends List {
		byte COUNT = 4;
	}

	private static interface DrawingPageFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface PresentationFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface GraphicFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface TableCellFamilyTemplate extends List {
		byte COUNT = 3;
	}

	private static interface TableRowFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface TableColumnFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface TableFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface RubyFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface SectionFamilyTemplate extends List {
		byte COUNT = 1;
	}

	private static interface ParagraphFamilyTemplate extends List {
		byte COUNT = 2;
	}

	private static interface TextFamilyTemplate extends List {
		byte COUNT = 1;
	}

	/**
	 * Implemented only by the name-based handler in toProxyNode.
	 */
	private static interface ProxyODFLetterNode {
		String getIdentifier();

		String getText();

		void recImport(Element node, ProxyParagraph paragraph, List buffer);
	}

	/**
	 * Combines the shared paragraph item and one DOM element in a single object for the import
	 * steps.
	 */
	private static interface ProxyParagraph extends ParagraphSilhouette, Element {
		Paragraph self();

		void importContents(List buffer);

		void finalizeImport(List buffer);
	}

	/**
	 * The type of the combined per-document proxy built in newProxyDOM.
	 */
	private static interface ProxyDOM extends Document, KernelSilhouette, XPath,
			NamespaceContext
	{
	}
}
