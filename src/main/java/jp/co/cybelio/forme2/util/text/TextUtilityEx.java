package jp.co.cybelio.forme2.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.forme.util.text.TextUtility;

/**
 * jp.co.cybelio.forme.util.text.TextUtilityを補う文字ユーティリティ。
 */
public final class TextUtilityEx {

	/** １文字単位用の改行コード(\r\n) */
	public static final String CRLF = new String(new char[] {'\r', '\n'});
	
	/** １文字単位用の改行コード(\n) */
	public static final char LF = '\n';

	/**
	 *isHalfType.
	 * 半角文字かどうか推定する
	 * @param ch ch
	 * @return boolean 2byte_character種別でなければ半角タイプ
	 */
	public static boolean isHalfTypeChar(char ch) {
	 // Any classification other than _2BYTE counts as half-width.
	 return TextUtility.is2byteCharacter(ch) 
	 	!= TextUtility._2BYTE;
	} 

	/**
	 * isHalfTypeChar.
	 * 半角文字かどうか推定する
	 * <pre>
	 * コードポイント指定での判定
	 * </pre>
	 * @param cpNum Unicode code point number
	 * @return 2byte_character種別でなければ半角タイプ
	 */
	public static boolean isHalfTypeChar(int cpNum) {
		return TextUtility.is2byteCharacter(cpNum) 
		!= TextUtility._2BYTE;
	}	

	/**
	 * アルファベットのMatcherを取得する。<p>
	 * 
	 * 英字（ラテンアルファベット）を意味する<br>
	 * 全角アルファベットも含む。
	 * 
	 * @param source 入力シーケンス
	 * @return java.util.regex.Matcher
	 */
	public static Matcher alphaMatcher(CharSequence source) {  
		// A new Pattern is compiled on every call. Callers matching many inputs can compile the
		// alpha_word regex once themselves.
		return Pattern.compile(new RegexLibrary().alpha_word()).matcher(source);
	}

	/**
	 * Holds only static members and is not instantiated.
	 */
	private TextUtilityEx() {
	}
}
