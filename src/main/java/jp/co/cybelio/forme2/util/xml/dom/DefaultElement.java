/*
 * Base class for read-only elements. It reports ELEMENT_NODE, uses the node name as the tag name,
 * and routes hasAttribute and getAttribute through getAttributeNode, which returns null here. A
 * subclass therefore overrides getAttributeNode and getNodeName to expose attributes. Searches
 * return the shared empty list. Every namespace-aware attribute method, including the getters,
 * throws NOT_SUPPORTED_ERR, as does every attribute setter.
 */
package jp.co.cybelio.forme2.util.xml.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * org.w3c.dom.Elementの既定の実装。属性はgetAttributeNode()から読み取り、変更はNOT_SUPPORTED_ERRを投げる。
 */
public abstract class DefaultElement extends DefaultNode implements org.w3c.dom.Element {

	protected DefaultElement() {
	}

	public short getNodeType() {return ELEMENT_NODE;}
	public String getTagName() {return getNodeName();}
	public Attr getAttributeNode(String name) {return null;}
	/**
	 * hasAttribute is true exactly when getAttributeNode returns non-null, so an attribute
	 * override belongs in that one method.
	 */
	public boolean hasAttribute(String name) {return null != getAttributeNode(name);}

	public String getAttribute(String name) {
		final Attr attr = getAttributeNode(name);
		// A missing attribute yields the empty string rather than null, as DOM getAttribute
		// requires.
		return null == attr ? "" : attr.getValue();
	}

	public NodeList getElementsByTagName(String name) {return EMPTY_NODE_LIST;}
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {return EMPTY_NODE_LIST;}
	public TypeInfo getSchemaTypeInfo() {return null;}
	public void setAttribute(String name, String value) throws DOMException {throw notSupported();}
	public void removeAttribute(String name) throws DOMException {throw notSupported();}
	public Attr setAttributeNode(Attr newAttr) throws DOMException {throw notSupported();}
	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {throw notSupported();}
	/**
	 * Even the namespace-aware reads throw, so attributes can be looked up only by qualified name,
	 * never by namespace URI and local name.
	 */
	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {throw notSupported();}
	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {throw notSupported();}
	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {throw notSupported();}
	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {throw notSupported();}
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {throw notSupported();}
	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {throw notSupported();}
	public void setIdAttribute(String name, boolean isId) throws DOMException {throw notSupported();}
	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {throw notSupported();}
	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {throw notSupported();}
}
