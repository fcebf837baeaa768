/*
 * Subclasses set nodeName; getNodeName is final and returns it unchanged.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import jp.co.cybelio.forme2.util.xml.dom.DefaultNode;

abstract class ProxyNode extends DefaultNode{
	
	protected String nodeName;
	
	
	@Override
	public final String getNodeName(){ return this.nodeName; }
}
