/*
 * A mutable attribute node whose name and value can be replaced by reset. A reference returned
 * earlier then shows the new name and value. The name is kept in the inherited nodeName field.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * ProxyElementが返す、再利用される属性ノードです。
 */
final class ProxyAttr extends ProxyNode implements Attr{

	private String value;


	protected ProxyAttr( final String qName, final String value ){
		this.reset( qName, value );
	}

	protected void reset( final String qName, final String value ){
		this.nodeName = qName;
		this.value = value;
	}


	@Override
	public String getName(){ return this.nodeName; }

	@Override
	public String getValue(){ return this.value; }

	@Override
	public String getNodeValue(){ return this.value; }

	@Override
	public void setValue( final String value ){ this.value = value; }

	@Override
	public boolean getSpecified(){ return true; }

	@Override
	public Element getOwnerElement(){ return null; }

	@Override
	public TypeInfo getSchemaTypeInfo(){ return null; }

	@Override
	public boolean isId(){ return false; }
}
