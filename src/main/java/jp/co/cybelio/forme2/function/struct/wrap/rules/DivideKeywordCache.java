/*
 * Caches compiled Pattern objects, creating a DivideKeywords selector and an atomic selector
 * around it; the Euro pattern accessors call processSync before delegating to the current
 * selector.
 */
package jp.co.cybelio.forme2.function.struct.wrap.rules;

import java.lang.ref.Reference;
import java.util.regex.Pattern;

import jp.co.cybelio.forme2.util.misc.Atomic;

/**
 * 折り返し文字列のキャッシュクラスです。
 *
 */
final class DivideKeywordCache extends Atomic.VariantCacheMap<Pattern> implements DivideKeywordEuroStandard {

	@Override
	protected Atomic.CacheMap<Pattern> createSelector() {
		return new DivideKeywords(this);
	}

	@Override
	protected Atomic.CacheMap<Pattern> createAtomicSelector() {
		// The cast expects getSelector to return the DivideKeywords made by createSelector.
		return new DivideKeywordsAtomic((DivideKeywords)getSelector(), this);
	}


	public void setEuroPattern(Reference<Pattern> src) {
		processSync();
		((DivideKeywordEuroStandard)getSelector()).setEuroPattern(src);
	}

	public Reference<Pattern> getEuroPattern() {
		processSync();
		return ((DivideKeywordEuroStandard)getSelector()).getEuroPattern();
	}
}
