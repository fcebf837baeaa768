package jp.co.cybelio.forme2.util.xml;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 具象XPathAPIのラッパー。<br>
 * ここに内包されているXPathオブジェクトは共有されており、スレッドセーフではない。
 *
 */
public final class XPathFactory implements NamespaceContext {
	private static final XPath XPATH;
	
	static {
		XPath path = javax.xml.xpath.XPathFactory.newInstance().newXPath();
		path.setNamespaceContext(new XPathFactory());
		XPATH = path;
	}
	
	private XPathFactory() {
	}
	
	/**
	 * -★スレッドセーフではない★-
	 * 
	 * 共有のXPathで式を評価する<br>
	 * @param xpathExp xpathExp
	 * @param ctxNode ctxNode
	 * @return boolean
	 * @throws XPathExpressionException
	 */
	public static boolean evalBoolean(
			String xpathExp, Object ctxNode) throws XPathExpressionException {		
		return (Boolean) XPATH.compile(xpathExp).evaluate(ctxNode, XPathConstants.BOOLEAN);
	}
	
	/**
	 * -★スレッドセーフではない★-
	 * 
	 * 共有のXPathで式を評価する<br>
	 * @param xpathExp xpath
	 * @param ctxNode ctx
	 * @return num
	 * @throws XPathExpressionException
	 */
	public static Number evalNumber(String xpathExp, Object ctxNode) throws XPathExpressionException {		
		return (Number) XPATH.compile(xpathExp).evaluate(ctxNode, XPathConstants.NUMBER);
	}
	
	/**
	 * -★スレッドセーフではない★-
	 * 
	 * 共有のXPathで式を評価する<br>
	 * @param xpathExp xpathExp
	 * @param ctxNode ctxNode
	 * @return string
	 * @throws XPathExpressionException s
	 */
	public static String evalString(
			String xpathExp, Object ctxNode) throws XPathExpressionException {
		return (String) XPATH.compile(xpathExp).evaluate(ctxNode, XPathConstants.STRING);
	}
	
	/**
	 * -★スレッドセーフではない★-
	 * 
	 * 共有のXPathで式を評価する<br>
	 * @param xpathExp xpathExp
	 * @param ctxNode ctxNode
	 * @param <N> base Node
	 * @return node
	 * @throws XPathExpressionException la
	 */
	@SuppressWarnings("unchecked")
	public static <N extends Node> N evalNode(
			String xpathExp, Object ctxNode) throws XPathExpressionException {
		return (N) XPATH.compile(xpathExp).evaluate(ctxNode, XPathConstants.NODE);
	}	
	
	/**
	 * -★スレッドセーフではない★-
	 * 
	 * 共有のXPathで式を評価する<br>
	 * 
	 * @param xpathExp xpathExp
	 * @param ctxNode ctxNode
	 * @return NodeList 対象の複数ノード
	 * @throws XPathExpressionException se
	 */
	public static NodeList evalList(
			String xpathExp, Object ctxNode) throws XPathExpressionException {
		return (NodeList)XPATH.compile(xpathExp).evaluate(ctxNode, XPathConstants.NODESET);
	}


	public String getNamespaceURI(String nsprefix) {
		return NSContext.getNSURI(nsprefix);
	}

	/**
	 * not implemented.
	 */
	public String getPrefix(String nsuri) {
		return null;
	}

	/**
	 * not implemented.
	 */
	public Iterator getPrefixes(String nsuri) {
		return null;
	}
}
