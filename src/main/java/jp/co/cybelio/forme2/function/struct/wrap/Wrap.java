/*
 * Decides where a line of text may be broken by applying line-break rules. Three fixed character
 * sets hold characters that must not begin a line, must not end a line, or must not be separated
 * from their neighbours, and a per-thread keyword set holds words that must not be split. Each
 * thread gets its own PatternManager through the ThreadLocal, so adding or removing keywords via
 * the shared WRAP instance affects only the calling thread. setLineEndIndex and setLineEndIndexCP
 * take a proposed break and keep pulling it back through applyDivideWrap and the character rules
 * until nothing moves.
 */
package jp.co.cybelio.forme2.function.struct.wrap;

import java.util.regex.Matcher;

import jp.co.cybelio.forme.util.text.TextUtility;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

public final class Wrap extends ThreadLocal<PatternManager> {
	
	public static final Wrap WRAP = new Wrap();
	
	public static final byte RULE_LINE_HEAD = 1;
	public static final byte RULE_LINE_END = 2;
	public static final byte RULE_LINE_SEPARATE = 3;
	public static final String RULE_DIVIDE_KEYWORD = "NonDivideWord";
	
	private static final String LINE_HEAD_WRAP_CHARS =
		"!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2030\u2032\u2033\u2103\u3001\u3002\u3005\u3009"
		+ "\u300b\u300d\u300f\u3011\u3015\u309b\u309c\u309d\u309e\u30fb\u30fd\u30fe\uff01"
		+ "\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d\uff61\uff63\uff64\uff65\uff9e"
		+ "\uff9f\uffe0";
	
	private static final String LINE_END_WRAP_CHARS =
		"$([\\{\u00a3\u00a5\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\uff04\uff08\uff3b"
		+ "\uff5b\uff62\uffe1\uffe5";
	
	private static final String LINE_SEPARATE_CHARS =
		"\u30fc\u2015\u2026";
	
	private Wrap() {
	}
	
	public void setLevel(final String DEF_LEVEL) {
		// TODO 振り分け処理, 現在は標準ルールのみ
	}
	
	public String level() {
		return "標準レベル";
	}
	
	public boolean isLineHeadWrap(final char CH) {
		return -1 < LINE_HEAD_WRAP_CHARS.indexOf(CH);
	}
	
	public boolean isLineEndWrap(final char CH) {
		return -1 <LINE_END_WRAP_CHARS.indexOf(CH);
	}
	
	public boolean isLineSeparateWrap(final char CH) {
		return -1 < LINE_SEPARATE_CHARS.indexOf(CH);
	}
	
	/**
	 * Returns -1 when no keyword match starts at or after BEGIN; otherwise it packs the match into
	 * one long, e.g. start 5 and end 9 give (5 << 32) | 8, which applyDivideWrap unpacks.
	 */
	public long isNextDivideBounds(final CharSequence INPUT, final int BEGIN) {
		final Matcher M = get().get(INPUT);
		
		if (true == M.find(BEGIN)) {
			// upper 32 bits: match start, lower 32 bits: last index of the match
			return (((long) M.start()) << 32) | M.end() - 1;
		}
		
		return -1;
	}
	
	/**
	 * Returns the characters of the given rule; the string argument is ignored.
	 */
	@Deprecated
	public Object setLineWrapValue(final byte RULE, final String INPUT) {
		
		return getRuleCharacters(RULE);
	}
	
	/**
	 * Returns true and clears this thread's manager only when the keyword set reports a change; a
	 * duplicate word leaves everything as it is.
	 */
	public boolean addDivideWrapWord(final String WORD) { //TODO エスケープが必要な文字への対応を行う?
		final PatternManager MG = get();
		if (true == MG.divWrap.add(WORD)) {
			MG.clear();
			return true;
		}
		
		return false;
	}
	
	public boolean removeDivideWrapWord(final String WORD) {
		final PatternManager MG = get();
		if (true == MG.divWrap.remove(WORD)) {
			MG.clear();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Any rule other than the three RULE_ constants yields null.
	 */
	public String getRuleCharacters(final byte RULE) {
		if (RULE_LINE_HEAD == RULE) {
			return LINE_HEAD_WRAP_CHARS;
		} else if (RULE_LINE_END == RULE) {
			return LINE_END_WRAP_CHARS;
		} else if (RULE_LINE_SEPARATE == RULE) {
			return LINE_SEPARATE_CHARS;
		}
					 
			return null;
	}
	
	/**
	 * The argument is not used; the words come from this thread's keyword set.
	 */
	public String[] getRuleWords(final String SPLIT_INPUT) { //TODO キーワードから取る場合ってある???
		
		return get().divWrap.configValue().toArray(new String[0]);
	}
	
	@Override
	protected PatternManager initialValue() {
		return new PatternManager();
	}
	
	/**
	 * Returns the index at which the next line should start. END must be above 0, since END - 1 is
	 * read first. The loop only runs while the candidate is above BEGIN and below line_width, so
	 * an END at or past line_width comes back unchanged. Example with BEGIN 0, END 5, width 10,
	 * ADJUST on, no keyword matches or spaces, and chars 3 and 4 in no set: if the char at 5 is in
	 * the line-head set, the break moves to 4, the next pass finds nothing to move, and 4 is
	 * returned.
	 */
	public static int setLineEndIndex(final CharSequence LINE,
			final int BEGIN, final int END, final int line_width, final boolean ADJUST, final boolean ZENKAKU) {
		
			if (LINE.charAt(END - 1) == TextUtilityEx.LF) {
				return END;
			}
			
			int i = END, limit = END;
			boolean exe = true;
			
			while (true == exe && i > BEGIN && line_width > i) {
				exe = false;
				limit = i;
				
				//分割処理の適用
				i = applyDivideWrap(LINE, BEGIN, i);
				// A break at BEGIN would leave an empty line, so the candidate from before this
				// pass is returned as is.
				if (i == BEGIN) {
					return limit;
				}
				
				limit = i;
				char ch = LINE.charAt(i);
				// With ZENKAKU, a break that lands on spaces is judged by the nonspace characters
				// on either side of the run, not by the spaces.
				if (true == ZENKAKU && (true == TextUtility.is1byteSpace(ch) || true == TextUtility.is2byteSpace(ch))) {
					int back = i;
					char c2 = ch;
					if (back > BEGIN) {
						back--;
						c2 = LINE.charAt(back);
						//前にスペースが何文字続いても無視する
						while (back > BEGIN && (true == TextUtility.is1byteSpace(c2) || true == TextUtility.is2byteSpace(c2))) {
							back--;
							c2 = LINE.charAt(back);
						}
					}
					
					// A line-end character in front of the spaces must not end the line, so the
					// break moves back onto it.
					if (true == WRAP.isLineEndWrap(c2)) {
						ch = c2;
						i = back;
					} else {
						final int LAST = line_width - 1;
						//後にスペースが何文字続いても無視する（半角スペースは"文字用量"を越えても続く可能性がある）
						while (LAST > i && (true == TextUtility.is1byteSpace(ch) || true == TextUtility.is2byteSpace(ch))) {
							i++;
							ch = LINE.charAt(i);
						}
					
						if (true == WRAP.isLineHeadWrap(ch)) {
							ch = c2;
							i = back;
						} else if (true == WRAP.isLineSeparateWrap(ch)) {
							ch = c2;
							i = back;
						}
					}
				}
				
				if (i <= BEGIN) {
					return limit;
				} else {
					//分割後に製袋用文字が来た場合は、分割開始位置を後ろにずらす
					int before = i;
					char prev = LINE.charAt(before - 1);
					// Each stage returns the candidate from before that stage when moving further
					// would reach BEGIN; setting exe makes the outer loop rerun the keyword and
					// rule checks from the new position.
					while (((true == WRAP.isLineSeparateWrap(prev) || true == WRAP.isLineSeparateWrap(ch))) && before > BEGIN) {
						before--;
						ch = prev;
						exe = true;
						if (before > BEGIN) {
							prev = LINE.charAt(before - 1);
						} else {
							return i;
						}
					}
					
					i = before;
					
					//禁則処理を有効化した上で行頭禁則文字が来た場合は分割開始位置を後ろにずらす
					if (true == ADJUST) {
						while (true == WRAP.isLineHeadWrap(ch) && before > BEGIN) {
							before--;
							ch = prev;
							exe = true;
							
							if (before > BEGIN) {
								prev = LINE.charAt(before - 1);
							} else {
								return i;
							}
						}
						
						//同じく、分割開始位置が行末禁則文字の場合は分割開始位置を後ろにずらす
						i = before;
						while (true == WRAP.isLineEndWrap(prev)) {
							before--;
							exe = true;
							
							if (before > BEGIN) {
								prev = LINE.charAt(before - 1);
							} else {
								return i;
							}
						}
						
						i = before;
					}
				}
			}
		
		// A candidate that ended at BEGIN falls back to END.
		return i == BEGIN ? END : i;
	}

	//サロゲートペア対応版
	public static int setLineEndIndexCP(final CharSequence LINE,
			final int BEGIN, final int END, final int line_width, final boolean ADJUST, final boolean ZENKAKU) {
		
			if (LINE.charAt(END - 1) == TextUtilityEx.LF) {
				return END;
			}
			
			int i = END, limit = END;
			boolean exe = true;
			
			while (true == exe && i > BEGIN && line_width > i) {
				exe = false;
				limit = i;
				
				//分割処理の適用
				i = applyDivideWrap(LINE, BEGIN, i);
				if (i == BEGIN) {
					return limit;
				}
				
				limit = i;
				char ch = LINE.charAt(i);
				char b = ch;
				boolean s = false;
				
				if (0xd800 <= ch && 0xdbff >= ch) {
					b = LINE.charAt(i + 1);
					if (0xdc00 <= b && 0xdfff >= b) {
						s = true;
					} else {
						b = ch;
					}
				}
				
				if (true == ZENKAKU && false == s && (true == TextUtility.is1byteSpace(b) || true == TextUtility.is2byteSpace(b))) {
					int back = i;
					char c2 = b;
					if (back > BEGIN) {
						back--;
						c2 = LINE.charAt(back);
						//前にスペースが何文字続いても無視する
						while (back > BEGIN && (true == TextUtility.is1byteSpace(c2) || true == TextUtility.is2byteSpace(c2))) {
							back--;
							c2 = LINE.charAt(back);
						}
					}
					
					if (true == WRAP.isLineEndWrap(c2)) {
						b = c2;
						i = back;
					} else {
						final int LAST = line_width - 1;
						//後にスペースが何文字続いても無視する（半角スペースは"文字用量"を越えても続く可能性がある）
						while (LAST > i && (true == TextUtility.is1byteSpace(b) || true == TextUtility.is2byteSpace(b))) {
							i++;
							b = LINE.charAt(i);
						}
					
						if (true == WRAP.isLineHeadWrap(b)) {
							b = c2;
							i = back;
						} else if (true == WRAP.isLineSeparateWrap(b)) {
							b = c2;
							i = back;
						}
					}
				}
				
				if (i <= BEGIN) {
					return limit;
				} else {
					//分割後に製袋用文字が来た場合は、分割開始位置を後ろにずらす
					int before = i;
					char prev = LINE.charAt(before - 1);
					
					if (false == s && 0xdc00 <= b && 0xdfff >= b) {
						char surr = LINE.charAt(before - 1);
						if (0xd800 <= surr && 0xdbff >= surr) {
							s = true;
						}
					}
					
					while (false == s &&
							((true == WRAP.isLineSeparateWrap(prev)
							|| true == WRAP.isLineSeparateWrap(b)))
							&& before > BEGIN
					) {
						before--;
						b = prev;
						prev = LINE.charAt(before - 1);
						
						// Landing on a low surrogate steps back once more so that the pair stays
						// whole on one line.
						if (0xdc00 <= b && 0xdfff >= b) {
							before--;
							if (0xd800 <= prev && 0xdbff >= prev) {
								s = true;
							}
						}
						
						exe = true;
						if (before <= BEGIN) {
							return i;
						}
					}
					
					i = before;
					
					//禁則処理を有効化した上で行頭禁則文字が来た場合は分割開始位置を後ろにずらす
					if (true == ADJUST) {
						while (false == s
								&& true == WRAP.isLineHeadWrap(b) && before > BEGIN) {
							before--;
							b = prev;
							prev = LINE.charAt(before - 1);
							
							if (0xdc00 <= b && 0xdfff >= b) {
								before--;
								if (0xd800 <= prev && 0xdbff >= prev) {
									s = true;
								}
							}
							
							exe = true;
							if (before <= BEGIN) {
								return i;
							}
						}
						
						//同じく、分割開始位置が行末禁則文字の場合は分割開始位置を後ろにずらす
						i = before;
						while (false == s && true == WRAP.isLineEndWrap(prev)) {
							before--;
							prev = LINE.charAt(before - 1);
							
							if (0xdc00 <= prev && 0xdfff >= prev) {
								before--;
								s = true;
							}
							
							exe = true;
							if (before <= BEGIN) {
								return i;
							}
						}
						
						i = before;
					}
				}
			}
		
		return i == BEGIN ? END : i;
	}
	
	/**
	 * Scans keyword matches from BEGIN for the first one whose last index reaches END. If that
	 * match starts at or before END, the break moves to its start so the keyword is not split;
	 * otherwise END is returned unchanged.
	 */
	private static int applyDivideWrap(final CharSequence LINE, final int BEGIN, final int END) {
		long i = WRAP.isNextDivideBounds(LINE, BEGIN);
		int s, e = -1;
		
		if (-1 == i) {
			return END;
		}
		
		do {
			// The low 32 bits hold the match's last index and the high 32 bits its start.
			e = (int) (i << 32 >>> 32);
			if (e >= END) {
				break;
			} else {
				i = WRAP.isNextDivideBounds(LINE, e + 1);
				if (-1 == i) {
					break;
				}
			}
		} while (true);
		
		if (-1 == i) {
			return END;
		} else {
			s = (int) (i >>> 32);
			// Without the retry such a match would yield BEGIN, which the callers treat as no
			// usable break; the word is removed only for the nested call and added back
			// afterwards.
			if (BEGIN == s && s < e) {
				// a keyword at the line start is retried without that keyword
				final String WORD = (String) LINE.subSequence(s, e + 1);
				if (true == WRAP.removeDivideWrapWord(WORD)) {
					final int RET =  applyDivideWrap(LINE, BEGIN, END);
					WRAP.addDivideWrapWord(WORD);
					return RET;
				}
			}
			
			if (s <= END && e >= END) {
				return s;
			} else {
				return END;
			}
		}
	}
}
