/*
 * Converts between XML namespace prefixes and namespace URIs using two fixed lookup chains over
 * the same nine pairs. getNSURI and getNSPrefix are inverses, so a listed prefix passed through
 * one and then the other comes back unchanged; a new pair must be added to both methods to keep
 * that true. Neither method holds state, so calls can come in any order.
 */
package jp.co.cybelio.forme2.util.xml;

/**
 * namespaceの接頭詞と名前空間URIを相互に変換する。
 */
public class NSContext {
	/**
	 * 接頭詞からURI変換
	 * @param nsprefix 接頭詞
	 * @return URI
	 */
	public static final String getNSURI(String nsprefix) {		
		// Null yields the empty string rather than an exception, the same result as an unknown
		// prefix.
		if (null == nsprefix) {
			return "";
		} else if (true == nsprefix.equals("text")) {
			return "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
		} else if (true == nsprefix.equals("style")) {
			return "urn:oasis:names:tc:opendocument:xmlns:style:1.0";
		} else if (true == nsprefix.equals("fo")) {
			return "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0";
		} else if (true == nsprefix.equals("svg")) {
			return "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0";
		} else if (true == nsprefix.equals("config")) {
			return "urn:oasis:names:tc:opendocument:xmlns:config:1.0";
		} else if (true == nsprefix.equals("office")) {
			return "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
		} else if (true == nsprefix.equals("fcore")) {
			return "urn:publicid:-:fit:forme+core+2.1.9:JA";
		} else if (true == nsprefix.equals("xmlns")) {
			// The xmlns and xml pairs are the bindings reserved by the XML Namespaces standard.
			return "http://www.w3.org/2000/xmlns/";
		} else if (true == nsprefix.equals("xml")) {
			return "http://www.w3.org/XML/1998/namespace";
		}
		// Callers cannot tell a null prefix from an unlisted one, since both give "".
		return "";
	}
	
	/**
	 * URIから接頭詞に変換
	 * @param uri URI
	 * @return 接頭詞
	 */
	public static final String getNSPrefix(String uri) {
		// A null URI gives "" like any unlisted URI; for example, "urn:x" also returns "".
		if (null == uri) {
			return "";
		} else if (true == uri.equals(
				"urn:oasis:names:tc:opendocument:xmlns:text:1.0")) {
			return "text";
		} else if (true == uri.equals(
				"urn:oasis:names:tc:opendocument:xmlns:style:1.0")) {
			return "style";
		} else if (true == uri.equals(
				"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0")) {
			return "fo";
		} else if (true == uri.equals(
				"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0")) {
			return "svg";
		} else if (true == uri.equals(
				"urn:oasis:names:tc:opendocument:xmlns:config:1.0")) {
			return "config";
		} else if (true == uri.equals(
				"urn:oasis:names:tc:opendocument:xmlns:office:1.0")) {
			return "office";
		} else if (true == uri.equals(
				"urn:publicid:-:fit:forme+core+2.1.9:JA")) {
			return "fcore";
		} else if (true == uri.equals(
				"http://www.w3.org/2000/xmlns/")) {
			return "xmlns";
		} else if (true == uri.equals(
				"http://www.w3.org/XML/1998/namespace")) {
			return "xml";
		} 
		return "";

	}
}
