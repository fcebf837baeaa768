/*
 * Cache map of keyword patterns that also carries the base word pattern reference, copying it from
 * the DivideKeywords source at construction when the source has one set.
 */
package jp.co.cybelio.forme2.function.struct.wrap.rules;

import java.lang.ref.Reference;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.util.misc.Atomic;

final class DivideKeywordsAtomic extends Atomic.AtomicCacheMap<Pattern> implements DivideKeywordEuroStandard {
	/**
	 * Volatile so that a reference set by one thread is seen by others.
	 */
	private volatile Reference<Pattern> onlyEuroPatternCache;

	/**
	 * インスタンスを構築します。
	 * @param converter
	 */
	protected DivideKeywordsAtomic(DivideKeywords reference, DivideKeywordCache converter) {
		super(reference, converter, converter);
		Reference<Pattern> euroPattern = reference.onlyEuroPatternCache;
		if(null != euroPattern) {
			setEuroPattern(euroPattern);
		}
	}

	public void setEuroPattern(Reference<Pattern> src) {
		onlyEuroPatternCache = src;
	}

	public Reference<Pattern> getEuroPattern() {
		return onlyEuroPatternCache;
	}

}
