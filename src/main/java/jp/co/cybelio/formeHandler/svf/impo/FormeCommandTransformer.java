/*
 * Parses a command string into an XHTML DOM with XHTMLManager and replays that DOM as SAX events
 * into the given handler through an identity Transformer.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import jp.co.cybelio.formeHandler.svf.lib.XHTMLManager;

import org.w3c.dom.Document;

/**
 * XHTMLコマンドをJTidyで解析し、SAXイベントとしてハンドラへ通知するクラスです。
 */
final class FormeCommandTransformer{

	private final SVFImportDirectHandler handle;
	private Transformer transformer;


	protected FormeCommandTransformer( final SVFImportDirectHandler handle ){
		this.handle = handle;
	}


	protected void doXHTMLTransform( final String command, final XHTMLFormeCommandHandler handler ){
		try{
			final Document doc = new XHTMLManager().parseCommandXHTML( command );
			// The Transformer is created on first use and reused afterwards, so one instance of
			// this class must not be used from several threads at once.
			Transformer trn = this.transformer;
			if( null == trn ){
				trn = this.transformer = TransformerFactory.newInstance().newTransformer();
			}
			trn.transform( new DOMSource( doc ), new SAXResult( handler ) );
		}catch( final Exception ex ){
			// Any parse or transform failure is wrapped in an unchecked RuntimeException.
			throw new RuntimeException( ex );
		}
	}
}
