/*
 * Builds a namespace-aware DOM Document from SAX callbacks. startDocument creates an empty
 * document, each startElement appends an element under the current node and descends into it,
 * endElement climbs back to the parent, and characters appends text. Prefix mappings announced
 * before an element are buffered and written onto that element as xmlns attributes. Callbacks must
 * arrive in SAX order starting with startDocument, and the finished tree is left in doc.
 */
package jp.co.cybelio.forme2.control;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.co.cybelio.forme2.util.xml.NSContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAXイベントから名前空間対応のDOMを組み立てるハンドラです。
 */
class TextHandler extends DefaultHandler {

	/** 組み立てたドキュメント */
	Document doc;

	private Node current;
	/**
	 * Prefix and URI pairs are held until the next startElement and then cleared, so each
	 * declaration lands only on the element it precedes.
	 */
	private final List<String[]> mappings = new ArrayList<String[]>();

	@Override
	public void startDocument() throws SAXException {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().newDocument();
		} catch (final ParserConfigurationException ex) {
			throw new SAXException(ex);
		}
		current = doc;
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		mappings.add(new String[] { prefix, uri });
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		final Element ele = doc.createElementNS(uri, qName);
		final String xmlns = NSContext.getNSURI("xmlns");
		for (final String[] m : mappings)
			ele.setAttributeNS(xmlns, 0 < m[0].length() ? "xmlns:" + m[0] : "xmlns", m[1]);
		mappings.clear();
		for (int i = 0, n = attributes.getLength(); n > i; ++i) {
			final String name = attributes.getQName(i);
			final boolean isNS = name.equals("xmlns") || name.startsWith("xmlns:");
			// Attributes named xmlns or xmlns:* go into the xmlns namespace; all other attributes
			// keep the URI the parser reported.
			ele.setAttributeNS(true == isNS ? xmlns : attributes.getURI(i), name, attributes.getValue(i));
		}
		current.appendChild(ele);
		current = ele;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		current = current.getParentNode();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Each call adds its own text node with no merging, so one run of text may become several
		// adjacent nodes.
		current.appendChild(doc.createTextNode(new String(ch, start, length)));
	}
}
