package jp.co.cybelio.forme2.util.text;

/**
 * 機能が確定済みの正規表現集。
 */
public final class RegexLibrary {
	
    /**
     * 基幹部分ユーロトークンを受け入れる正規表現.
     * アポストロフィは２文字続かない
     * ユーロトークンとは、ラテンアルファベット[a-z][A-Z]、数字、ハイフン、アンダースコアとアポストロフィで構成された語を言う。
     * @return regex
     * @see java.util.regex.Pattern
     */
    public String euro_word() {
    	// The first alternative needs at least two word characters with at most one apostrophe
    	// between them, e.g. "don't" or "it's". The second catches runs the first cannot, such as
    	// the single letter "a".
    	return "([\\-_a-zA-Z0-9]+('{0,1}?)[\\-_a-zA-Z0-9]+)|[\\-_a-zA-Z0-9]+";
    }

    /**
     * 拡張ユーロワードを受け入れる正規表現<br>
     *  ラテンアルファベットRangeに全角を含む<br>
     *  以下を受け入れる<br>
     *  <br>
     *  - ユーロトークンが単体<br>
     *  - .,?! の記号（全角含む）が１文字語末に付加している場合<br>
     *  - 途中にアポストロフィがある場合<br>
     * @return regex
     */
    public String euro_word_ex() {
        // Unlike euro_word, digits, hyphen and underscore are not accepted, and apostrophes (ASCII
        // or U+FF07) may appear anywhere, even doubled. Only one trailing mark is taken, so in
        // "Hi!!" the match is "Hi!".
        return "[a-zA-Z'\\uff21-\\uff3A\\uff41-\\uff5a\\uff07]+[.,?!\\uff0c\\uff0e\\uff1f\\uff01]?";
    }
    
    /**
     * アルファベットのみにマッチする<br>
     * （語頭・語末に記号があるが考慮しない)
     * ハイフンも考慮しない。
     * 
     * @return regex
     */
    public String alpha_word() {
        return "[a-zA-Z\\uff21-\\uff3A\\uff41-\\uff5a]+";
    }

    /**
     * 先頭１文字のみを対象とするもの<br>
     * 言語規則として先頭１文字は大文字になることがある
     *  ラテンアルファベットRangeに全角を含む<br>
     * @return regex
     */
    public String capitalize_word() {
        // The lookbehind forces the match to begin at the first letter of a word, and only an
        // ASCII lowercase first letter qualifies. In "abc Def" only "abc" matches.
        return "(?<![a-zA-Z\\uff21-\\uff3A\\uff41-\\uff5a])[a-z]{1,1}[a-zA-Z\\uff21-\\uff3A\\uff41-\\uff5a]*";
    }

    /**
     * アルファベット小文字のみ<br>
      *  ラテンアルファベットRangeに全角を含む<br>
     * @return regex
     */
    public String lower_alpha() {
        return "[a-z\\uff41-\\uff5a&&[^A-Z\\uff21-\\uff3A]]+";
    }
    
    /**
     * アルファベット大文字のみ.
     * ラテンアルファベットRangeに全角を含む<br>
     * @return regex
     */
    public String upper_alpha() {
        return "[A-Z\\uff21-\\uff3A&&[^a-z\\uff41-\\uff5a]]+";
    }


    /**
     * 文字コード#ff0000等の色情報を受け入れる正規表現
     * @return regex
     */
    public String color_extract_code() {
    	return "#[0-9a-fA-F]{%}([0-9a-fA-F]{2})";
    }
    

    /**
     * 数値type actual_number：正規表現(小数点以下あり)
     * 数字の頭と後ろの否数文字を認め
     * 浮動少数（.）による小数点一桁以上の場合のみ処理する
     * 
     * @return regex
     */
    public String actual_number() {
        // Both an integer part and a fraction part are required. In "v 3.14 m" the match is
        // "3.14", "12." does not match, and "1.2.3" yields "1.2".
        return "(?<=[\\s\\D]|^)[0-9]+[.][0-9]+(?=[.,\\s\\D]|$)";
    }
    
    /**
     * 数値type integral_number：正規表現(単純数値)<br>
     * 浮動少数は除外する
     * 数字単体
     * 数字の前、後ろに浮動少数にマッチする成分が来てはならない
     * 数字は複数連結する
     * 
     * @return regex
     */
    public String integral_number() {
        // The possessive run cannot give back digits, so a number touching ',' or '.' on either
        // side is rejected whole. "x 42 y" gives "42", while "3.14" and "1,000" give nothing.
        return "(?<=[\\s\\D]|^)(?<![,.])[0-9]++(?![,.])[0-9]?";
    }

    /**
     * XML文書のヘッダ部を検出する。
     * @return regex
     */
    public String xml_declaration() {
    	// Line breaks are control characters, so a declaration split across lines does not match.
    	// Whitespace around it is part of the match.
    	return "\\s*<\\?xml[^\\p{Cntrl}]+\\?>\\s*";
    }

	/**
	 * XML文書のネームスペース部を検出する。
	 * @return regex
	 */
	public String xmlns_declaration() {
	    // Only prefixed declarations match, because a default xmlns="..." has no colon. A value
	    // containing a space ends the match.
	    return "(\\s*xmlns:[\\p{Alnum}]+=\"[\\p{Graph}]+\")+";
	}
	
	/**
	 * フィールド要素のname属性値を検出する。<br>
	 * nonDividedWord属性はname属性の前後どちらにあってもよい。
	 * <pre>
	 * &lt;field name='fff' /&gt;
	 * </pre>
	 * 
	 * @return regex(1:head, 2:nonDividedWord(前), 3:name値, 4:tail, 5:nonDividedWord(後))
	 */
	public String svf_field_nameFinder() {
	 // Group 1 ends at the opening quote and group 4 starts at the closing quote, so $1, a new
	 // value and $4 rebuild the tag with only the name changed. Only spaces, not tabs or line
	 // breaks, may separate the parts.
	 return "([<][fF][iI][eE][lL][dD][ ]+"
			+ "([nN][oO][nN][dD][iI][vV][iI][dD][eE][wW][oO][rR][dD][ ]*[=][ ]*"
				+ "[\"'][^\\p{Cntrl}]+[\"'][ ]*)?"
			+ "[nN][aA][mM][eE][ ]*[=][ ]*[\"'])([^\\p{Cntrl}]+?)([\"'][ ]*"
			+ "([nN][oO][nN][dD][iI][vV][iI][dD][eE][wW][oO][rR][dD][ ]*[=][ ]*"
				+ "[\"'][^\\p{Cntrl}]+[\"'][ ]*)?"
			+ "[/]?[ ]*[>])";
	}
	
	/**
	 * Field要素をnonDividedWord属性の有無で場合分けするための正規表現。<br>
	 * name属性はnonDividedWord属性の前後どちらにあってもよい。
	 * <pre>
	 *    &lt;field name='fff' nonDividedWord='ccc' /&gt;
	 * </pre>
	 * 
	 * @return regex(1:name(前), 2:nonDividedWord属性, 3:nonDividedWord値, 4:name(後))
	 */
	public String svf_field_dividedStatus() {
		// Only name and nonDividedWord may appear, and the tag must end with "/>". Group 3 is null
		// when nonDividedWord is absent.
		return "<[fF][iI][eE][lL][dD]\\s+"
				+ "("
					+ "[nN][aA][mM][eE]\\s*="
						+ "\\s*['\"][^\\p{Cntrl}]+?['\"]\\s*"
				+ ")?"
				+ "("
					+ "[nN][oO][nN][dD][iI][vV][iI][dD][eE][wW][oO][rR][dD]\\s*[=]\\s*"
							+ "[\"']([^\\p{Cntrl}]+)[\"']\\s*"
				+ ")?"
				+ "("
					+ "[nN][aA][mM][eE]\\s?=\\s?['\"][^\\p{Cntrl}]+?['\"]\\s*"
				+ ")?/>";
	}
		
}
