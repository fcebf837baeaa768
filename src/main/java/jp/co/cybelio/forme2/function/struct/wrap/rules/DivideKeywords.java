/*
 * Stores keyword Patterns through the inherited cache map, built with the owning
 * DivideKeywordCache, and keeps one Euro Pattern Reference in its own field.
 */
package jp.co.cybelio.forme2.function.struct.wrap.rules;

import java.lang.ref.Reference;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * 折り返し文字列のキャッシュクラスです。
 *
 */
final class DivideKeywords extends Atomic.CacheMapImpl<Pattern> implements DivideKeywordEuroStandard {
	/**
	 * Null until setEuroPattern stores a Reference; getEuroPattern returns it as stored.
	 */
	protected Reference<Pattern> onlyEuroPatternCache;

	/**
	 * インスタンスを構築します。
	 * @param converter
	 */
	protected DivideKeywords(DivideKeywordCache converter) {
		super(converter);
	}

	public void setEuroPattern(Reference<Pattern> src) {
		onlyEuroPatternCache = src;
	}

	public Reference<Pattern> getEuroPattern() {
		return onlyEuroPatternCache;
	}

}
