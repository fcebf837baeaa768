/*
 * Gives every Node method a fallback so subclasses override only what they support. Reads return
 * null, false, zero or an empty list. Mutation, cloning, setUserData and compareDocumentPosition
 * throw a DOMException with NOT_SUPPORTED_ERR naming the concrete class. By default a node has no
 * parent, siblings, children, attributes or owner document, and equality is identity.
 */
package jp.co.cybelio.forme2.util.xml.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * org.w3c.dom.Nodeの既定の実装。読み取りはnull(または空)を返し、変更はNOT_SUPPORTED_ERRを投げる。
 * サブクラスは必要なメソッドだけを上書きする。
 */
public abstract class DefaultNode implements Node {

	/** 空のノードリスト */
	protected static final NodeList EMPTY_NODE_LIST = new NodeList() {
		// One shared, immutable empty list: item returns null for every index, which is what
		// NodeList returns for an index out of range.
		public Node item(int index) {return null;}
		public int getLength() {return 0;}
	};

	protected DefaultNode() {
	}

	/**
	 * 対応しない操作の例外
	 * @return DOMException(NOT_SUPPORTED_ERR)
	 */
	protected DOMException notSupported() {
		// The exception is returned rather than thrown, so callers write throw notSupported(). The
		// message uses the runtime class, so it names the subclass rather than DefaultNode.
		return new DOMException(DOMException.NOT_SUPPORTED_ERR, getClass().getName() + " does not support it.");
	}

	public String getNodeName() {return null;}
	public String getNodeValue() throws DOMException {return null;}
	public void setNodeValue(String nodeValue) throws DOMException {throw notSupported();}
	/**
	 * Zero matches none of the Node type constants; subclasses override this with their type, as
	 * DefaultElement does.
	 */
	public short getNodeType() {return 0;}
	public Node getParentNode() {return null;}
	public NodeList getChildNodes() {return EMPTY_NODE_LIST;}
	public Node getFirstChild() {return null;}
	public Node getLastChild() {return null;}
	public Node getPreviousSibling() {return null;}
	public Node getNextSibling() {return null;}
	public NamedNodeMap getAttributes() {return null;}
	public Document getOwnerDocument() {return null;}
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {throw notSupported();}
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {throw notSupported();}
	public Node removeChild(Node oldChild) throws DOMException {throw notSupported();}
	public Node appendChild(Node newChild) throws DOMException {throw notSupported();}
	public boolean hasChildNodes() {return false;}
	public Node cloneNode(boolean deep) {throw notSupported();}
	/**
	 * normalize does nothing rather than throwing, because a node without children has no text to
	 * merge.
	 */
	public void normalize() {}
	public boolean isSupported(String feature, String version) {return false;}
	public String getNamespaceURI() {return null;}
	public String getPrefix() {return null;}
	public void setPrefix(String prefix) throws DOMException {throw notSupported();}
	public String getLocalName() {return null;}
	public boolean hasAttributes() {return false;}
	public String getBaseURI() {return null;}
	public short compareDocumentPosition(Node other) throws DOMException {throw notSupported();}
	public String getTextContent() throws DOMException {return null;}
	public void setTextContent(String textContent) throws DOMException {throw notSupported();}
	public boolean isSameNode(Node other) {return this == other;}
	public String lookupPrefix(String namespaceURI) {return null;}
	public boolean isDefaultNamespace(String namespaceURI) {return false;}
	public String lookupNamespaceURI(String prefix) {return null;}
	/**
	 * Equality is identity, so two distinct nodes with the same name and value are not equal here.
	 */
	public boolean isEqualNode(Node arg) {return this == arg;}
	public Object getFeature(String feature, String version) {return null;}
	public Object setUserData(String key, Object data, UserDataHandler handler) {throw notSupported();}
	public Object getUserData(String key) {return null;}
}
