/*
 * Keeps one Matcher from DivideKeywordWrap, compiled from the first get call's input; clear
 * discards it so the next get compiles afresh.
 */
package jp.co.cybelio.forme2.function.struct.wrap;

import java.util.regex.Matcher;

import jp.co.cybelio.forme2.function.struct.wrap.rules.DivideKeywordWrap;

final class PatternManager {
	
	protected final DivideKeywordWrap divWrap = new DivideKeywordWrap();
	protected Matcher regex;
	private boolean hasRegex;
	
	protected Matcher get(final CharSequence INPUT) {
		Matcher m = this.regex;
		
		if (true == hasRegex) {
			// Later calls reuse the cached pattern, only rebinding it to the new input.
			m.reset(INPUT);
		} else {
			this.regex = m = divWrap.compile(INPUT);
			hasRegex = true;
		}
		
		return m;
	}
	
	protected void clear() {
		if (true == hasRegex) {
			regex = null;
			hasRegex = false;
		}
	}
}
