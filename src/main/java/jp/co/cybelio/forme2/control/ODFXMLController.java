/*
 * Writes a DOM Document to a file as UTF-8 XML through an identity Transformer. The private
 * constructor means callers go through the shared I_O instance.
 */
package jp.co.cybelio.forme2.control;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * ODFドキュメントを入出力するクラスです。
 */
public final class ODFXMLController {

	/** 唯一のインスタンス */
	public static final ODFXMLController I_O = new ODFXMLController();

	private ODFXMLController() {
	}

	/**
	 * ドキュメントをUTF-8のXMLファイルとして保存する。
	 * @param doc ドキュメント
	 * @param path 保存先のパス
	 * @throws Exception 保存例外
	 */
	public void saveOdx(Document doc, String path) throws Exception {
		// A new factory and transformer are made on each call, so no transformer state carries
		// from one save to the next. The target file is created or overwritten, and a failure
		// surfaces as the thrown exception.
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
	}
}
