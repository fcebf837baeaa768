package jp.co.cybelio.forme2.control;

import java.io.File;

import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.unit.control.TextAreaMeetsODF;
import jp.co.cybelio.forme2.util.reflect.Proxyer;
import jp.co.cybelio.forme2.util.xml.NSContext;

import org.w3c.dom.Document;

/**
 * TextAreaとODFドキュメントを相互に変換するクラスの基底です。
 */
public abstract class ODFPlatform extends Proxyer implements TextAreaMeetsODF {

	private transient TextArea textArea;
	private final boolean isDebug;

	/**
	 * コンストラクタです。
	 */
	protected ODFPlatform() {
		this(false);
	}

	/**
	 * コンストラクタです。
	 * @param isDebug 入力を保存するか
	 */
	protected ODFPlatform(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * 変換するTextAreaをセットする。
	 * @param area TextArea
	 */
	public void setTextArea(TextArea area) {
		this.textArea = area;
	}

	/**
	 * 変換するTextAreaを返す。
	 * @return TextArea
	 */
	public TextArea getTextArea() {
		return this.textArea;
	}

	/**
	 * 入力を保存するかを返す。
	 * @return 保存するならtrue
	 */
	protected boolean isOutput() {
		return this.isDebug;
	}

	/**
	 * ODF形式で一時ファイルに保存する。
	 * @param node ノード
	 * @throws Exception 保存例外
	 */
	public void saveODF(Document node) throws Exception {
		final TextArea area = getTextArea();
		String prefix = (null != area) ? area.unique() : null;
		if (null == prefix || 3 > prefix.length())
			prefix = "odf";
		ODFXMLController.I_O.saveOdx(node,
				File.createTempFile(prefix, ".xml").toString());
	}

	/**
	 * 接頭詞から名前空間URIを返す。
	 * @param prefix 接頭詞
	 * @return URI
	 */
	protected String getNSURI(String prefix) {
		return NSContext.getNSURI(prefix);
	}
}
