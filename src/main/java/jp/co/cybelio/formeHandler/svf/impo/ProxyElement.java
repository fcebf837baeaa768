/*
 * Presents a string map as a DOM element: setNodeValue sets the tag name, and attribute lookups
 * read the map by qualified name. reset swaps the map so one instance can be reused.
 * getAttributeNode reuses a single cached ProxyAttr, so each hit overwrites the node returned
 * earlier.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import java.util.Map;

import jp.co.cybelio.forme2.util.xml.dom.DefaultElement;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;

final class ProxyElement extends DefaultElement{

	protected String nodeName;

	private Map<String,String> properties;
	private ProxyAttr attr;


	@Override
	public final String getNodeName(){ return nodeName; }

	protected ProxyElement( final Map<String,String> properties ){
		this.properties = properties;
	}

	protected void reset( final Map<String,String> properties ){
		this.properties = properties;
	}

	@Override
	public void setNodeValue( final String localName ) throws DOMException {
		this.nodeName = localName;
	}

	@Override
	public String getTagName(){ return this.getNodeName(); }


	@Override
	public String getAttribute( final String qName ){
		return this.properties.get( qName );
	}


	@Override
	public Attr getAttributeNode( final String qName ){

		ProxyAttr attr;
		final String value = properties.get( qName );
		// Missing keys return null and leave the cached attribute untouched.
		if( null != value ){
			attr = this.attr;
			if( null == attr ){
				attr = this.attr = new ProxyAttr( qName, value );
			}else{
				attr.reset(qName, value);
			}
			return attr;
		}

		return null;
	}
}
