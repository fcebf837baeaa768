/*
 * Declares a setter and getter for a single Reference to a compiled Euro Pattern.
 */
package jp.co.cybelio.forme2.function.struct.wrap.rules;

import java.lang.ref.Reference;
import java.util.regex.Pattern;

/**
 * 正規表現コンパイル結果を公開します。
 * 
 */
interface DivideKeywordEuroStandard {

	void setEuroPattern(Reference<Pattern> euro);

	Reference<Pattern> getEuroPattern();
}
