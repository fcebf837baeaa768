/*
 * Lays out one line of text character by character: it finds where a line must break, decides how
 * much space goes between each pair of neighbouring characters, and writes per-character X
 * advances and Y offsets into an EasyLetterItem. getNextLineIndex greedily fills the available
 * length using character lengths plus the minimum gap between neighbours. adjustLine then sums
 * lengths with the optimum gaps (initLetterAndGetAdjustValue), shrinks gaps level by level through
 * allocateGapByPriorityLevel when the line is too long or spreads the spare room, and finally sets
 * positions and the vertical offset from getLineSendAdjustValue. Every gap comes from
 * getGapLength, which scales a percentage read from the value table for the two characters'
 * classes by a font size, with separate rules for bracket and kutouten pairs. Each routine has a
 * code point version that joins surrogate pairs by hand so a supplementary character is measured
 * as one unit, and the static routines share no fields.
 */
package jp.co.cybelio.forme2.function.struct.interspace.gap2;

import java.awt.Font;
import java.util.Map;

import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme.util.text.TextUtility;
import jp.co.cybelio.forme2.function.struct.wrap.Wrap;
import jp.co.cybelio.forme2.function.text.FormeFont;
import jp.co.cybelio.forme2.unit.item.struct.ParagraphSilhouette;
import jp.co.cybelio.forme2.unit.item.text.TextSilhouette;
import jp.co.cybelio.forme2.unit.odf.ODFProperty;
import jp.co.cybelio.forme2.util.text.TextUtilityEx;

/**
 * Has no instance fields: the private constructor and GAP make one shared instance that carries
 * only the define-name pair, while every layout routine is static and keeps its working state in
 * locals and in the EasyLetterItem it fills.
 */
public final class Gap {

	/**
	 * Sole instance, since the constructor is private.
	 */
	public static final Gap GAP = new Gap();
	
	
	private Gap() {}

	/**
	 * Accepts a name but stores nothing, so defineName returns the same literal whatever is passed
	 * here.
	 */
	public void setDefineName(String name) {
		
	}
	
	/**
	 * この機能オブジェクトの定義名称を返す
	 * @return String 定義名称
	 */
	public String defineName() {
		// The literal is fixed and does not depend on any state of the instance.
		return "\u306a\u3057";
	}
	
	
	
	
	/**
	 * Character classes produced by getLetterTypebyString and used as the prev and next keys of
	 * value. getLetterTypebyString assigns one of these to every char, falling back to
	 * TERM_HIRAGANA, so 0 never reaches value from it. Classes that have no prev branch in value,
	 * such as the space classes and TERM_HALF_MARK_STOP, read 0 for every kind.
	 */
	private static final byte TERM_HIRAGANA				= 1;
	private static final byte TERM_KATAKANA				= 2;
	private static final byte TERM_HALF_KATAKANA		= 3;
	private static final byte TERM_KANJI				= 4;
	private static final byte TERM_ALPHA				= 5;
	private static final byte TERM_HALF_ALPHA			= 6;
	private static final byte TERM_NUMBER				= 7;
	private static final byte TERM_HALF_NUMBER			= 8;
	private static final byte TERM_BRACKET_OPEN			= 9;
	private static final byte TERM_HALF_BRACKET_OPEN	= 10;
	private static final byte TERM_BRACKET_CLOSE		= 11;
	private static final byte TERM_HALF_BRACKET_CLOSE	= 12;
	private static final byte TERM_MARK_MIDDLE			= 13;
	private static final byte TERM_HALF_MARK_MIDDLE		= 14;
	private static final byte TERM_MARK_STOP			= 15;
	private static final byte TERM_HALF_MARK_STOP		= 16;
	private static final byte TERM_MARK_END				= 17;
	private static final byte TERM_HALF_MARK_END		= 18;
	private static final byte TERM_SPACE				= 19;
	private static final byte TERM_HALF_SPACE			= 20;
	private static final byte TERM_DELIMITER			= 21;
	private static final byte TERM_HALF_DELIMITER		= 22;

	/**
	 * Selectors passed as the kind argument of value and getGapLength: MIN, MAX and OPTIMUM read a
	 * percentage of a font size, PRIORITY reads a level from 1 to 4. Being negative, they never
	 * equal any of the positive class codes above.
	 */
	private static final byte DATA_MAX						= -1;
	private static final byte DATA_MIN						= -2;
	private static final byte DATA_OPTIMUM					= -3;
	private static final byte DATA_PRIORITY					= -4;

	/**
	 * Matches the highest PRIORITY level value returns (4) plus the 1 that
	 * allocateGapByPriorityLevel adds before bucketing.
	 */
	private static final byte LEVEL_MAX_PRIORITY			= 5;


	/**
	 * Returns the table entry for the pair (prev, next) and the requested kind. For MIN, MAX and
	 * OPTIMUM the result is a percentage of a font size that getGapLength divides by 100; for
	 * PRIORITY it is a level from 1 to 4. Any pair or kind without an entry falls through to 0, so
	 * OPTIMUM is 0 for most pairs, and a PRIORITY of 0 marks a boundary that
	 * allocateGapByPriorityLevel never touches. Example: TERM_KANJI then TERM_HALF_ALPHA with
	 * DATA_MIN gives 25, a quarter of the font size.
	 */
	private static int value(byte prev, byte next, byte kind) {
		// ひらがな、カタカナ、漢字、数字、欧文
		if( TERM_HIRAGANA == prev || TERM_KATAKANA == prev || TERM_KANJI == prev || TERM_ALPHA == prev || TERM_DELIMITER == prev || TERM_NUMBER == prev ) {
			// One of the non-HALF letter classes (hiragana, katakana, kanji, alpha, delimiter,
			// number) before a HALF letter or digit. The MIN entry here is positive (25), so even
			// a compressed line targets a quarter of the font size of extra space at this
			// boundary, and this pair has its own OPTIMUM of 33.
			if( TERM_HALF_ALPHA == next || TERM_HALF_NUMBER == next ) {
				// +50%
				if( DATA_MIN == kind ) {
					return 25;
				}
				else if( DATA_MAX == kind ) {
					return 50;
				}
				else if( DATA_OPTIMUM == kind ) {
					return 33;
				}
				else if( DATA_PRIORITY == kind ) {
					return 1;
				}
			}
			else if( TERM_BRACKET_OPEN == next ) {
				// +100%
				if( DATA_MIN == kind ) {
					// Before an opening bracket a MIN of -25 lets the space shrink by a quarter of
					// the font size and MAX allows half. There is no OPTIMUM entry, so the
					// starting gap is 0.
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 50;
				}
				else if( DATA_PRIORITY == kind ) {
					return 3;
				}
			}
			else if( TERM_MARK_MIDDLE == next ) {
				// +50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			
		}
		// 半角カタカナ
		else if( TERM_HALF_KATAKANA == prev ) {
			// TERM_HALF_KATAKANA has entries only before an opening bracket or a middle mark;
			// before a HALF letter or digit it reads 0, unlike the classes in the first branch.
			if( TERM_BRACKET_OPEN == next ) {
				// +100%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 50;
				}
				else if( DATA_PRIORITY == kind ) {
					return 3;
				}
			}
			else if( TERM_MARK_MIDDLE == next ) {
				// +50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
		}
		// 半角欧文、数字
		else if( TERM_HALF_ALPHA == prev || TERM_HALF_NUMBER == prev ) {
			// Mirror of the first branch: a HALF letter or digit before one of the non-HALF letter
			// classes gets the same MIN 25, MAX 50, OPTIMUM 33 and PRIORITY 1, so such a boundary
			// is spaced the same from either side.
			if( TERM_HIRAGANA == next || TERM_KATAKANA == next || TERM_KANJI == next || TERM_ALPHA == next ||
					TERM_DELIMITER == next || TERM_NUMBER == next ) {
				// +50%
				if( DATA_MIN == kind ) {
					return 25;
				}
				else if( DATA_MAX == kind ) {
					return 50;
				}
				else if( DATA_OPTIMUM == kind ) {
					return 33;
				}
				else if( DATA_PRIORITY == kind ) {
					return 1;
				}
			}
			else if( TERM_BRACKET_OPEN == next ) {
				// +100%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 50;
				}
				else if( DATA_PRIORITY == kind ) {
					return 3;
				}
			}
			else if( TERM_MARK_MIDDLE == next ) {
				// +50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
		}
		// 始め括弧類
		else if( TERM_BRACKET_OPEN == prev ) {
			// After an opening bracket only a following middle mark has an entry; every other next
			// class reads 0, so no space is added or removed right after the bracket.
			if( TERM_MARK_MIDDLE == next ) {
				// + 50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
		}
		// 終わり括弧類
		else if( TERM_BRACKET_CLOSE == prev ) {
			// After a closing bracket most next classes share MIN -25, MAX 50 and PRIORITY 3.
			// TERM_BRACKET_CLOSE, the stop and end mark classes and the space classes are not
			// listed and read 0; a middle mark has its own smaller MAX below.
			if( TERM_HIRAGANA == next || TERM_KATAKANA == next || TERM_HALF_KATAKANA == next || TERM_KANJI == next ||
					TERM_ALPHA == next || TERM_HALF_ALPHA == next || TERM_BRACKET_OPEN == next ||
					TERM_HALF_BRACKET_OPEN == next || TERM_HALF_BRACKET_CLOSE == next ||
					TERM_HALF_MARK_MIDDLE == next || TERM_DELIMITER == next ||
					TERM_HALF_DELIMITER == next || TERM_NUMBER == next || TERM_HALF_NUMBER == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 50;
				}
				else if( DATA_PRIORITY == kind ) {
					return 3;
				}
			}
			else if( TERM_MARK_MIDDLE == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
		}
		// 中黒
		else if( TERM_MARK_MIDDLE == prev ) {
			// After a middle mark every listed next class shares MIN -25, MAX 25 and PRIORITY 2.
			// The kanji case alone adds an OPTIMUM of 50, the largest starting gap in the table.
			if( TERM_HIRAGANA == next ) {
				// + 50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_KATAKANA == next || TERM_HALF_KATAKANA  == next ) {
				// + 50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_KANJI == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_OPTIMUM == kind ) {
					return 50;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_ALPHA == next ) {
				// + 50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_HALF_ALPHA == next ) {
				// +50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_BRACKET_OPEN == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_DELIMITER == next ) {
				// + 50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
			else if( TERM_NUMBER == next ) {
				// + 50%
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 2;
				}
			}
		}
		// まる、てん
		else if( TERM_MARK_STOP == prev ) {
			// After a stop mark every entry has PRIORITY 4, the last level
			// allocateGapByPriorityLevel reaches, so these gaps are adjusted only after levels 1
			// to 3 were fully applied. Before hiragana, katakana, half katakana or kanji, MIN is
			// -25.
			if( TERM_HIRAGANA == next || TERM_KATAKANA == next || TERM_HALF_KATAKANA == next || TERM_KANJI == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
			else if( TERM_ALPHA == next || TERM_HALF_ALPHA == next ) {
				// Before a letter class MIN equals MAX at 25, and with no OPTIMUM entry the MIN
				// target here is larger than the starting gap of 0.
				if( DATA_MIN == kind ) {
					return 25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
			else if( TERM_BRACKET_OPEN == next || TERM_HALF_BRACKET_OPEN == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
			else if( TERM_BRACKET_CLOSE == next || TERM_HALF_BRACKET_CLOSE ==  next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
			else if( TERM_MARK_MIDDLE == next || TERM_HALF_MARK_MIDDLE == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
			else if( TERM_DELIMITER == next || TERM_HALF_DELIMITER == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
			else if( TERM_NUMBER == next || TERM_HALF_NUMBER == next ) {
				if( DATA_MIN == kind ) {
					return -25;
				}
				else if( DATA_MAX == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
		}
		// 欧文まる、てん
		else if( TERM_MARK_END == prev ) {
			// After an end mark a single rule covers every listed next class: MIN 25 and PRIORITY
			// 4, with no MAX or OPTIMUM entry, so those two kinds read 0.
			if( TERM_HIRAGANA == next || TERM_KATAKANA == next || TERM_HALF_KATAKANA == next || TERM_KANJI == next ||
					TERM_ALPHA == next || TERM_HALF_ALPHA == next || TERM_BRACKET_OPEN == next || TERM_HALF_BRACKET_OPEN == next ||
					TERM_BRACKET_CLOSE == next || TERM_HALF_BRACKET_CLOSE == next || TERM_MARK_MIDDLE == next || TERM_HALF_MARK_MIDDLE == next ||
					TERM_DELIMITER == next || TERM_HALF_DELIMITER == next || TERM_NUMBER == next || TERM_HALF_NUMBER == next ) {
				if( DATA_MIN == kind ) {
					return 25;
				}
				else if( DATA_PRIORITY == kind ) {
					return 4;
				}
			}
		}

		// Reached for any pair or kind without an entry, including prev classes with no branch
		// above, such as the space and HALF bracket classes.
		return 0;
	}


	/**
	 * Returns gap plus the extra space between prevChar and nextChar for the given kind; callers
	 * pass 0 for gap, so the result is the space itself. Checks run in a fixed order and the first
	 * match wins: control characters, line-separate wrap characters, four bracket and kutouten
	 * pair rules that do not read the value table, and finally the table percentage scaled by a
	 * font size picked from the two characters. Reordering them changes which rule a pair such as
	 * closing bracket then opening bracket falls under.
	 */
	private static double getGapLength(char prevChar, char nextChar, Font prevFont, Font nextFont, double gap, boolean fixedWidth, byte kind) {
		// A control character on either side yields 0.0, dropping even the passed gap.
		if( true == TextUtility.is1byteControlChar(prevChar) ) {
			return 0.0f;
		}
		else if( true == TextUtility.is1byteControlChar(nextChar) ) {
			return 0.0f;
		}

		// When Wrap reports a line-separate wrap character on either side, the base gap is
		// returned with no adjustment.
		if( true == Wrap.WRAP.isLineSeparateWrap(prevChar) || true == Wrap.WRAP.isLineSeparateWrap(nextChar) ) {
			return gap;
		}

		// Two opening brackets in a row. When both fonts are non-proportional, half of the next
		// font's size is removed; getSize is the integer size, so a 10-point font gives gap - 5
		// and 10.5 points also gives gap - 5. With any proportional font the gap is left as is.
		if( true == TextUtility.isOpenBracket(prevChar, 0) && true == TextUtility.isOpenBracket(nextChar, 0) ) {
			String prevFontName = prevFont.getFontName();
			String nextFontName = nextFont.getFontName();

			if( true != CharMetrix.isProportionalFont(prevFontName) && true != CharMetrix.isProportionalFont(nextFontName) ) {
				// 等ピッチで連続な場合に表示しない
				return gap + (-nextFont.getSize() * 0.5f);
			}
			else {
				// プロポーショナルフォントの場合に、全角幅まで詰めるとバランスがおかしくなる
				return gap;
			}
		}
		else if( true == TextUtility.isCloseBracket(prevChar, 0) && true == TextUtility.isCloseBracket(nextChar, 0) ) {
			// Two closing brackets in a row get the same half-size cut as two opening brackets.
			String prevFontName = prevFont.getFontName();
			String nextFontName = nextFont.getFontName();

			if( true != CharMetrix.isProportionalFont(prevFontName) && true != CharMetrix.isProportionalFont(nextFontName) ) {
				// 等ピッチで連続な場合に表示しない
				return gap + (-nextFont.getSize() * 0.5f);
			}
			else {
				// プロポーショナルフォントの場合に、全角幅まで詰めるとバランスがおかしくなる
				return gap;
			}
		}
		else if( true == TextUtility.isCloseBracket(prevChar, 0) && true == TextUtility.isOpenBracket(nextChar, 0) ) {
			// Closing then opening bracket: two proportional fonts add half the next font's
			// integer size, two non-proportional fonts remove it, and a mixed pair keeps the gap.
			// With a 12-point next font that is +6, -6 or 0.
			String prevFontName = prevFont.getFontName();
			String nextFontName = nextFont.getFontName();

			if( true == CharMetrix.isProportionalFont(prevFontName) && true == CharMetrix.isProportionalFont(nextFontName) ) {
				// 連続している物は、表示しない
				return gap + (+nextFont.getSize() * 0.5f);
			}
			else if( true != CharMetrix.isProportionalFont(prevFontName) && true != CharMetrix.isProportionalFont(nextFontName) ) {
				// 連続している物は、表示しない
				return gap + (-nextFont.getSize() * 0.5f);
			}
			else {
				return gap;
			}
		}
		else if( true == TextUtility.isKutouten(prevChar) && (true == TextUtility.isCloseBracket(nextChar, 0) || true == TextUtility.isCloseBracket(nextChar, 1)) ) {
			// Kutouten followed by a closing bracket of either flag: a non-proportional prev font
			// cuts half its own integer size, e.g. 10 points gives gap - 5; a proportional one
			// leaves gap unchanged.
			String prevFontName = prevFont.getFontName();
			if( true != CharMetrix.isProportionalFont(prevFontName) ) {
				// 0.5カット
				return gap + (-prevFont.getSize() * 0.5f);
			}
			return gap;
		}

		// General case: both characters are classified and value supplies the percentage for the
		// requested kind.
		double value = value(getLetterTypebyString(prevChar), getLetterTypebyString(nextChar), kind);

		// 文字サイズに対する係数
		double factor = (value / 100.0f);

		String nextFontName = nextFont.getFontName();

		// プロポーショナルの時は全角サイズ(始め括弧類の場合)
		if( true == TextUtility.isOpenBracket(nextChar, 0) && true == CharMetrix.isProportionalFont(nextFontName) ) {
			// A proportional opening bracket is padded out to a full font-size cell plus the
			// factor. With size 10, factor -0.25 and a measured width of 4, the result is gap + 10
			// × 0.75 - 4 = gap + 3.5.
			float nextSize2D = nextFont.getSize2D();
			double nextCharWidth = CharMetrix.charWidth(nextFontName, nextFont.getStyle(), nextSize2D, nextChar);

			return gap + (nextSize2D * (1.0f + factor) - nextCharWidth);
		}
		
		String prevFontName = prevFont.getFontName();
		// プロポーショナルの時は全角サイズ(終わり括弧類の場合)
		if( true == TextUtility.isCloseBracket(prevChar, 0) && true == CharMetrix.isProportionalFont(prevFontName) ) {
			// Same cell padding for a proportional closing bracket before the gap, measured with
			// the prev font.
			float prevSize2D = prevFont.getSize2D();
			double prevCharWidth = CharMetrix.charWidth(prevFontName, prevFont.getStyle(), prevSize2D, prevChar);

			return gap + (prevSize2D * (1.0f + factor) - prevCharWidth); 
		}

		// Remaining cases scale the factor by one font size: a non-proportional closing bracket
		// uses its own prev size, a half-type prev before a non-half next also uses the prev size,
		// two half-type characters get no correction at all, and anything else uses the next size.
		// Example: prev of class TERM_KANJI not half-type, next of class TERM_HALF_ALPHA half-type
		// at 12 points, DATA_MIN: the last branch gives gap + 12 × 0.25 = gap + 3.
		if( true == TextUtility.isCloseBracket(prevChar, 0) ) {
			// 終わり括弧の時は、自分の文字サイズに対する係数を求める
			return gap + (prevFont.getSize2D() * factor);
		}
		else if( true != TextUtility.isTypeHalfChar(nextChar) && true == TextUtility.isTypeHalfChar(prevChar) ) {
			// prev or nextの先頭文字が半角文字の場合は、prevのサイズに対する係数を求める
			return gap + (prevFont.getSize2D() * factor);
		}
		else if( true == TextUtility.isTypeHalfChar(nextChar) && true == TextUtility.isTypeHalfChar(prevChar) ) {
			// 英隣接補正をかけない・・
			return gap;
		}
		else {
			// その他 --> 次の文字のサイズに対する係数を求める
			return gap + (nextFont.getSize2D() * factor);
		}
	}


	/**
	 * Code point version of getGapLength with the same rule order. The line-separate wrap test is
	 * made only when neither side is supplementary, since Wrap takes a char and a cast keeps only
	 * the low 16 bits, and in the final scaling a supplementary character on either side selects
	 * the prev font size.
	 */
	private static double getGapLengthCP(int prevCodePoint, int nextCodePoint, Font prevFont, Font nextFont, double gap, boolean fixedWidth, byte kind) {
		if( true == TextUtility.is1byteControlChar(prevCodePoint) ) {
			return 0.0f;
		}
		else if( true == TextUtility.is1byteControlChar(nextCodePoint) ) {
			return 0.0f;
		}

		// Supplementary means at or above 0x10000, a code point that needed a surrogate pair.
		boolean prevMulti = (true == Character.isSupplementaryCodePoint(prevCodePoint));
		boolean nextMulti = (true == Character.isSupplementaryCodePoint(nextCodePoint));

		if( true != prevMulti && true != nextMulti ) {
			if( true == Wrap.WRAP.isLineSeparateWrap((char)prevCodePoint) || true == Wrap.WRAP.isLineSeparateWrap((char)nextCodePoint) ) {
				return gap;
			}
		}

		if( true == TextUtility.isOpenBracket(prevCodePoint, 0) && true == TextUtility.isOpenBracket(nextCodePoint, 0) ) {
			String prevFontName = prevFont.getFontName();
			String nextFontName = nextFont.getFontName();

			if( true != CharMetrix.isProportionalFont(prevFontName) && true != CharMetrix.isProportionalFont(nextFontName) ) {
				// 等ピッチで連続な場合に表示しない
				return gap + (-nextFont.getSize() * 0.5f);
			}
			else {
				// プロポーショナルフォントの場合に、全角幅まで詰めるとバランスがおかしくなる
				return gap;
			}
		}
		else if( true == TextUtility.isCloseBracket(prevCodePoint, 0) && true == TextUtility.isCloseBracket(nextCodePoint, 0) ) {
			String prevFontName = prevFont.getFontName();
			String nextFontName = nextFont.getFontName();

			if( true != CharMetrix.isProportionalFont(prevFontName) && true != CharMetrix.isProportionalFont(nextFontName) ) {
				// 等ピッチで連続な場合に表示しない
				return gap + (-nextFont.getSize() * 0.5f);
			}
			else {
				// プロポーショナルフォントの場合に、全角幅まで詰めるとバランスがおかしくなる
				return gap;
			}
		}
		else if( true == TextUtility.isCloseBracket(prevCodePoint, 0) && true == TextUtility.isOpenBracket(nextCodePoint, 0) ) {
			String prevFontName = prevFont.getFontName();
			String nextFontName = nextFont.getFontName();

			if( true == CharMetrix.isProportionalFont(prevFontName) && true == CharMetrix.isProportionalFont(nextFontName) ) {
				// 連続している物は、表示しない
				return gap + (+nextFont.getSize() * 0.5f);
			}
			else if( true != CharMetrix.isProportionalFont(prevFontName) && true != CharMetrix.isProportionalFont(nextFontName) ) {
				// 連続している物は、表示しない
				return gap + (-nextFont.getSize() * 0.5f);
			}
			else {
				return gap;
			}
		}
		else if( true == TextUtility.isKutouten(prevCodePoint) && (true == TextUtility.isCloseBracket(nextCodePoint, 0) || true == TextUtility.isCloseBracket(nextCodePoint, 1)) ) {
			String prevFontName = prevFont.getFontName();
			if( true != CharMetrix.isProportionalFont(prevFontName) ) {
				// 0.5カット
				return gap + (-prevFont.getSize() * 0.5f);
			}
			return gap;
		}

		// getLetterTypebyStringCP classes every supplementary code point as TERM_KANJI, so such a
		// pair reads the kanji row or column of the table.
		double value = value(getLetterTypebyStringCP(prevCodePoint), getLetterTypebyStringCP(nextCodePoint), kind);

		// 文字サイズに対する係数
		double factor = (value / 100.0f);

		String nextFontName = nextFont.getFontName();

		// プロポーショナルの時は全角サイズ(始め括弧類の場合)
		if( true == TextUtility.isOpenBracket(nextCodePoint, 0) && true == CharMetrix.isProportionalFont(nextFontName) ) {
			float nextSize2D = nextFont.getSize2D();
			double nextCharWidth = CharMetrix.charWidth(nextFontName, nextFont.getStyle(), nextSize2D, nextCodePoint);

			return gap + (nextSize2D * (1.0f + factor) - nextCharWidth);
		}
		
		String prevFontName = prevFont.getFontName();
		// プロポーショナルの時は全角サイズ(終わり括弧類の場合)
		if( true == TextUtility.isCloseBracket(prevCodePoint, 0) && true == CharMetrix.isProportionalFont(prevFontName) ) {
			float prevSize2D = prevFont.getSize2D();
			double prevCharWidth = CharMetrix.charWidth(prevFontName, prevFont.getStyle(), prevSize2D, prevCodePoint);

			return gap + (prevSize2D * (1.0f + factor) - prevCharWidth); 
		}

		if( true == TextUtility.isCloseBracket(prevCodePoint, 0) ) {
			// 終わり括弧の時は、自分の文字サイズに対する係数を求める
			return gap + (prevFont.getSize2D() * factor);
		}
		else if( true == prevMulti || true == nextMulti ) {
			// A supplementary side on either end scales by the prev size and takes precedence over
			// the half-type tests below.
			return gap + (prevFont.getSize2D() * factor);
		}
		else if( true != TextUtility.isTypeHalfChar(nextCodePoint) && true == TextUtility.isTypeHalfChar(prevCodePoint) ) {
			// prev or nextの先頭文字が半角文字の場合は、prevのサイズに対する係数を求める
			return gap + (prevFont.getSize2D() * factor);
		}
		else if( true == TextUtility.isTypeHalfChar(nextCodePoint) && true == TextUtility.isTypeHalfChar(prevCodePoint) ) {
			// 英隣接補正をかけない・・
			return gap;
		}
		else {
			// その他 --> 次の文字のサイズに対する係数を求める
			return gap + (nextFont.getSize2D() * factor);
		}
	}


	/**
	 * Maps a char to one class code. Tests run in order and the first that holds wins, so a char
	 * that several tests accept gets the earlier class; kanji, for instance, is tested only after
	 * all bracket and mark tests. For most tests flag 0 yields the non-HALF class and flag 1 the
	 * HALF class, while for isEndMark flag 0 yields TERM_HALF_MARK_END and flag 1 TERM_MARK_END.
	 */
	private static byte getLetterTypebyString(char ch) {
		byte value = 0x00;

		if( true == TextUtility.isMiddleMark(ch, 0) ) {
			value = TERM_MARK_MIDDLE;
		}
		else if( true == TextUtility.isMiddleMark(ch, 1) ) {
			value = TERM_HALF_MARK_MIDDLE;
		}
		else if( true == TextUtility.is1byteAlpha(ch) || (ch > '@' && ch < '[') || (ch > '`' && ch < '{') ) {
			// Besides is1byteAlpha, the two ranges accept 'A' to 'Z' and 'a' to 'z' directly: '@'
			// and '[' bound the upper-case run, '`' and '{' the lower-case one.
			value = TERM_HALF_ALPHA;
		}
		else if( true == TextUtility.is1byteDigit(ch) ) {
			value = TERM_HALF_NUMBER;
		}
		else if( true == TextUtility.isHiragana(ch) ) {
			value = TERM_HIRAGANA;
		}
		else if( true == TextUtility.isKatakana(ch) ) {
			value = TERM_KATAKANA;
		}
		else if( true == TextUtility.isOpenBracket(ch, 0) ) {
			value = TERM_BRACKET_OPEN;
		}
		else if( true == TextUtility.isOpenBracket(ch, 1) ) {
			value = TERM_HALF_BRACKET_OPEN;
		}
		else if( true == TextUtility.isCloseBracket(ch, 0) ) {
			value = TERM_BRACKET_CLOSE;
		}
		else if( true == TextUtility.isCloseBracket(ch, 1) ) {
			value = TERM_HALF_BRACKET_CLOSE;
		}
		else if( true == TextUtility.isEndMark(ch, 0) ) {  //日本語の終わり記号優先
			value = TERM_HALF_MARK_END;
		}
		else if( true == TextUtility.isEndMark(ch, 1) ) {
			value = TERM_MARK_END;
		}
		else if( true == TextUtility.isStopMark(ch, 0) ) {
			value = TERM_MARK_STOP;
		}
		else if( true == TextUtility.isStopMark(ch, 1) ) {
			value = TERM_HALF_MARK_STOP;
		}
		else if( true == TextUtility.isKanji(ch) ) {
			value = TERM_KANJI;
		}
		else if( true == TextUtility.isHalfKatakana(ch) ) {
			value = TERM_HALF_KATAKANA;
		}
		else if( true == TextUtility.isDelimiter(ch, 0) ) {
			value = TERM_DELIMITER;
		}
		else if( true == TextUtility.isDelimiter(ch, 1) ) {
			value = TERM_HALF_DELIMITER;
		}
		else if( true == TextUtility.is1byteSpace(ch) ) {
			value = TERM_HALF_SPACE;
		}
		else if( true == TextUtility.is2byteSpace(ch) ) {
			value = TERM_SPACE;
		}
		else {
			// Fallback for any char no test accepts, so every char yields a non-zero class code.
			value = TERM_HIRAGANA;
		}

		return value;
	}


	/**
	 * Code points from 0x10000 to 0x10FFFF are all classed as TERM_KANJI; anything else is
	 * narrowed to char, keeping its low 16 bits, and classified normally.
	 */
	private static byte getLetterTypebyStringCP(int codePoint) {
		if( 0x10FFFF >= codePoint && 0x010000 <= codePoint ) {
			return TERM_KANJI;
		}
		else {
			return getLetterTypebyString((char)codePoint);
		}
	}


	/**
	 * Builds the EasyLetterItem for the chars from begin to end inclusive: X slots receive
	 * per-character advances including gaps, Y slots the vertical offset. length is the room
	 * available along the line and orderEnd bounds the text span. orderDirection packs two
	 * settings: bits 8 to 15 pick the rule for getLineSendAdjustValue, and the low byte holds
	 * flags where bit 3 marks justified layout, bit 0 suppresses handing out spare room and bit 2
	 * keeps all spare room at the start instead of half.
	 */
	public static LetterItem adjustLine(ParagraphSilhouette paragraphSilhouette, TextSilhouette textSilhouette, CharSequence text, int begin, int end, int orderSize, int orderEnd, double length, int orderDirection, boolean letterWrap, boolean justifyWrap, boolean fixedWidth) {
		EasyLetterItem letterItem = new EasyLetterItem();
		letterItem.adjustSize(orderSize);

		// Keeps bits 8 to 15 of orderDirection; the byte cast drops anything higher. Example:
		// 0x0208 gives 0x02, the line-height rule of getLineSendAdjustValue.
		byte lineSendAdjustAlgorithm = (byte)(orderDirection >>> 8);

		int index;
		int maxIndex = end - begin;

		// Zeroes slots 0 through end - begin, one per char unit of the line, before gaps are added
		// to them.
		for( index = 0; index <= maxIndex; index++ ) {
			letterItem.setXY(index, 0.0f, 0.0f);
		}

		double adjustValue = 0.0f;

		char c = text.charAt(begin);

		// initLetterAndGetAdjustValue writes each boundary's OPTIMUM gap into X and returns the
		// line's total length up to the last non-space char. Subtracting it from length leaves the
		// slack, negative when the line overflows: length 100 and a total of 104 give -4.
		adjustValue = initLetterAndGetAdjustValue(textSilhouette, text, orderEnd, begin, end, trimLineEndIndex(text, begin, end), letterItem, TmpUtility.getFont(textSilhouette, text, orderEnd, begin), c, fixedWidth, justifyWrap);
		adjustValue = length - adjustValue;

		// Shifting left and then unsigned right by 8 clears the top byte, and the cast keeps bits
		// 0 to 7, so 0x0208 gives 0x08, the justified flag.
		byte gapAdjustSide = (byte)(orderDirection << 8 >>> 8);

		// Justified layout compresses only when justifyWrap is set and the slack is negative;
		// non-justified layout compresses on any negative slack. allocateGapByPriorityLevel
		// returns 0 once a priority level absorbs the rest, or whatever slack is still left after
		// every level.
		if( 1 == (1 & (gapAdjustSide >>> 3)) ) {
			// 均等割付の時は、文字ごとの補間値で決定
			if( true == justifyWrap ) {
				if( 0.0f > adjustValue ) {
					if( end != orderEnd - 1 ) { //改行文字ではない(最終 ROW は除く)
						adjustValue = allocateGapByPriorityLevel(textSilhouette, text, orderEnd, begin, end, letterItem, adjustValue);
					}
					else {
						adjustValue = allocateGapByPriorityLevel(textSilhouette, text, orderEnd, begin, end, letterItem, adjustValue);
					}
				}
			}
		}
		else if( 0.0f > adjustValue ) {
			// 均等割付ではない時は、とりあえずマイナスの補間値なら
			adjustValue = allocateGapByPriorityLevel(textSilhouette, text, orderEnd, begin, end, letterItem, adjustValue);
		}

		// とうとつな改行(またはクリップ長さ箇所での改行)の時は、残りのスペースをすべて文字間隔に割り当てる
		if( 0.0f < adjustValue && 1 != (1 & gapAdjustSide) ) {
			// Positive slack is handed out only when bit 0 of gapAdjustSide is clear. In justified
			// layout it is spread over boundaries between chars, but not on the last row of the
			// span nor on a line ending in LF; otherwise it is placed before the first char.
			if( 1 == (1 & (gapAdjustSide >>> 3)) ) {
				// 均等割付の時は、最後列（end行目）は改行させないので、とりあえず２種類
				if( end != orderEnd - 1 && TextUtilityEx.LF != text.charAt(end) ) {
					GapIndexes availableIndex = new GapIndexes();
					int i;
					// Trailing spaces are trimmed so no boundary after the last non-space char
					// receives spare room.
					end = trimLineEndIndex(text, begin, end);
					c = text.charAt(begin);
					for( i = begin + 1; i <= end; i++ ) {
						char next = text.charAt(i);

						// A boundary between two half-type chars qualifies only when one of them
						// is a space, so runs of half-type chars are widened only at spaces.
						if( true == TextUtilityEx.isHalfTypeChar(c) && true == TextUtilityEx.isHalfTypeChar(next) ) {
							if( true == TextUtility.is1byteSpace(c) || true == TextUtility.is2byteSpace(c) ||
									true == TextUtility.is1byteSpace(next) || true == TextUtility.is2byteSpace(next) ) {
								availableIndex.add(i);
							}
						}
						else if( false != letterWrap || true != Wrap.WRAP.isLineSeparateWrap(c) ) {
							// Any other boundary qualifies unless prev is a line-separate wrap
							// char (ignored when letterWrap is set) or next is a line-separate
							// wrap char, an end mark or a stop mark of either flag.
							if( true != Wrap.WRAP.isLineSeparateWrap(next) && true != TextUtility.isEndMark(next, 1) && true != TextUtility.isEndMark(next, 0) && true != TextUtility.isStopMark(next, 1) && true != TextUtility.isStopMark(next, 0) ) {
								availableIndex.add(i);
							}
						}

						c = next;
					}
					
					int size = availableIndex.size();
					// Equal share per qualifying boundary: slack 6 over 3 boundaries adds 2 to
					// each of their X slots. When none qualifies, the loop adds nothing.
					double gapTotal = adjustValue / size;
					for( int j = 0; j < size; j++ ) {
						letterItem.addX(availableIndex.get(j) - begin, gapTotal);
					}
				}
			}
			else {
				// とりあえず、紙面サイズ以内に収まってればよい
				double gap = adjustValue;
				// With bit 2 set the whole slack goes before the first char; clear, only half
				// does, so slack 10 shifts the line by 5 and leaves 5 after it.
				if( 1 != (1 & (gapAdjustSide >>> 2)) ) {
					gap /= 2.0f;
				}
				letterItem.addX(0, gap);
			}
		}

		// Vertical placement: baseLine is the descent of the first char's font, and
		// getLineHeightAndDescent gives the tallest char's extent and the descent of the font that
		// produced it.
		Font font = TmpUtility.getFont(textSilhouette, text, orderEnd, begin);
		double baseLine = CharMetrix.getDecent(font.getFontName(), font.getStyle(), font.getSize2D());
		double[] lineParam = getLineHeightAndDescent(textSilhouette, text, orderEnd, begin, end, fixedWidth);
		double lineHeight = lineParam[0];
		double lineDescent = lineParam[1];

		double fontHeight = CharMetrix.getHeight(font.getFontName(), font.getStyle(), font.getSize());
		// The third argument is how far the tallest font's descent exceeds this font's, used only
		// by the bit 3 rule of getLineSendAdjustValue; the result is stored negated as the Y
		// offset.
		adjustValue = getLineSendAdjustValue(fontHeight, lineHeight, lineDescent + (-baseLine), lineSendAdjustAlgorithm);

		letterItem.addX(0, 0.0);
		letterItem.addY(0, 0.0 - adjustValue);

		double x = letterItem.getX(0);
		// In fixed-width mode x starts past the first char's length, so each later X builds on the
		// previous char's width; otherwise each char's own length is added just before its X is
		// stored.
		if( true == fixedWidth ) {
			c = text.charAt(begin);
			x += getCharLength(c, font, fixedWidth);
		}

		int nextSegmentIndex = 0;
		// X[i - begin] becomes the previous X plus the stored gap plus one length: char i's own
		// length when fixedWidth is false, char i - 1's width when it is true. Example, fixed: X0
		// = 0, widths 10 and a gap of 1 at i give X1 = 11.
		for( int i = begin + 1; i <= end; i++ ) {
			c = text.charAt(i);
			if( true != fixedWidth ) {
				x += getCharLength(c, font, fixedWidth);
			}
			// Font, height and descent are refreshed only when i passes the index last returned by
			// getNextSegment, so each font run's metrics are fetched once; the initial 0 makes the
			// first char after begin always refresh.
			if( i > nextSegmentIndex ) {
				nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, i, end, font);
				font = TmpUtility.getFont(textSilhouette, text, orderEnd, i);
				String fontName = font.getName();
				int fontStyle = font.getStyle();
				fontHeight = CharMetrix.getHeight(fontName, fontStyle, font.getSize());
				baseLine = CharMetrix.getDecent(fontName, fontStyle, font.getSize2D());
			}
			// Recomputed for every char because fontHeight and baseLine may have changed with the
			// run.
			adjustValue = getLineSendAdjustValue(fontHeight, lineHeight, lineDescent + (-baseLine), lineSendAdjustAlgorithm);

			letterItem.addX(i - begin, x);
			letterItem.addY(i - begin, 0.0 - adjustValue);

			x = letterItem.getX(i - begin);
			if( true == fixedWidth ) {
				// Fixed-width advance is charWidth of char i at the integer size, not
				// getCharLength.
				x += CharMetrix.charWidth(font.getFontName(), font.getStyle(), font.getSize(), text.charAt(i));
			}
		}

		return letterItem;
	}


	//コードポイント版
	public static LetterItem adjustLineCP(ParagraphSilhouette paragraphSilhouette, TextSilhouette textSilhouette, CharSequence text, int begin, int end, int orderSize, int orderEnd, double length, int orderDirection, boolean letterWrap, boolean justifyWrap, boolean fixedWidth) {
		// Code point version of adjustLine with the same packing of orderDirection, the same
		// overflow and spare-room handling and the same X and Y construction. A surrogate pair
		// occupies two char units: its X and Y go into the slot of the high surrogate and the
		// loops step past both, so the low surrogate's slot keeps the zero written below.
		EasyLetterItem letterItem = new EasyLetterItem();
		letterItem.adjustSize(orderSize);

		byte lineSendAdjustAlgorithm = (byte)(orderDirection >>> 8);

		int index;
		int maxIndex = end - begin;

		for( index = 0; index <= maxIndex; index++ ) {
			letterItem.setXY(index, 0.0f, 0.0f);
		}

		double adjustValue = 0.0f;

		char c = text.charAt(begin);
		char highSurrogate = c;

		int codePoint = 0;
		boolean surrogatePair = false;

		// A high surrogate (0xD800 to 0xDBFF) followed by a low one (0xDC00 to 0xDFFF) is joined
		// into one code point; a high surrogate followed by anything else is used as a plain char.
		// The lookahead reads begin + 1, so a high surrogate must not be the last char of text.
		if( 0xD800 > c || 0xDBFF < c ) {
			// 通常文字の時
			surrogatePair = false;
		}
		else {
			// 上位サロゲートの時は、次を読む
			c = text.charAt(begin + 1);

			// Same arithmetic as Character.toCodePoint: high 0xD840 and low 0xDC0B give 0x10000 +
			// 0x0B + (0x40 << 10) = 0x2000B.
			if( 0xDC00 <= c && 0xDFFF >= c ) {
				// 以下は、Character.toCodePoint()の部分
				codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
				surrogatePair = true;
			}
			else {
				surrogatePair = false;
				c = highSurrogate;
			}
		}

		// The first code point is passed as an int together with a flag saying whether it came
		// from a pair, so the callee picks the code point or char length routine.
		adjustValue = initLetterAndGetAdjustValueCP(textSilhouette, text, orderEnd, begin, end, trimLineEndIndex(text, begin, end), letterItem, TmpUtility.getFontCP(textSilhouette, text, orderEnd, begin), (true == surrogatePair ? codePoint : c), surrogatePair, fixedWidth, justifyWrap);
		adjustValue = length - adjustValue;

		byte gapAdjustSide = (byte)(orderDirection << 8 >>> 8);

		if( 1 == (1 & (gapAdjustSide >>> 3)) ) {
			// 均等割付の時は、文字ごとの補間値で決定

			if( 0.0f > adjustValue && true == justifyWrap ) {
				if( end != orderEnd - 1 ) { //改行文字ではない(最終行は除く)
					adjustValue = allocateGapByPriorityLevelCP(textSilhouette, text, orderEnd, begin, end, letterItem, adjustValue);
				}
				else {
					adjustValue = allocateGapByPriorityLevelCP(textSilhouette, text, orderEnd, begin, end, letterItem, adjustValue);
				}
			}
		}
		else {
			// 均等割付ではない時は、とりあえずマイナスの補間値なら
			if( 0.0f > adjustValue ) {
				adjustValue = allocateGapByPriorityLevelCP(textSilhouette, text, orderEnd, begin, end, letterItem, adjustValue);
			}
		}

		// とうとつな改行(またはクリップ長さ箇所での改行)の時は、残りのスペースをすべて文字間隔に割り当てる
		if( 0.0f < adjustValue && 1 != (1 & gapAdjustSide) ) {
			if( 1 == (1 & (gapAdjustSide >>> 3)) ) {
				// 均等割付の時は、最後列（end行目）は改行させないので、とりあえず２種類
				if( end != orderEnd - 1 && TextUtilityEx.LF != text.charAt(end) ) {
					// Rebuilds the first code point and places i after it, one or two units on,
					// before walking the boundaries.
					c = text.charAt(begin);

					char wrkHighSurrogate = c;
					int wrkCodePoint;
					boolean wrkPrevSurrogate = false;

					int i = begin;

					if( 0xD800 > c || 0xDBFF < c ) {
						// 通常文字の時
						wrkCodePoint = c;
						wrkPrevSurrogate = false;
						i += 1;
					}
					else {
						// 上位サロゲートの時は、次を読む
						c = text.charAt(begin + 1);

						if( 0xDC00 <= c && 0xDFFF >= c ) {
							wrkCodePoint = 0x010000 + ((c - 0xDC00) + ((wrkHighSurrogate - 0xD800) << 10));
							wrkPrevSurrogate = true;
							i += 2;
						}
						else {
							wrkCodePoint = wrkHighSurrogate;
							wrkPrevSurrogate = false;
							i += 1;
						}
					}

					int nextCodePoint = 0;
					boolean nextSurrogate = false;
					char nextHighSurrogate;

					GapIndexes availableIndex = new GapIndexes();
					end = trimLineEndIndex(text, begin, end);

					for( ; i <= end; i++ ) {
						c = text.charAt(i);
						nextHighSurrogate = c;

						if( 0xD800 > c || 0xDBFF < c ) {
							// 通常文字の時
							nextCodePoint = c;
							nextSurrogate = false;
						}
						else {
							// 上位サロゲートの時は、次を読む
							c = text.charAt(i + 1);

							if( 0xDC00 <= c && 0xDFFF >= c ) {
								// 以下は、Character.toCodePoint()の部分
								nextCodePoint = 0x010000 + ((c - 0xDC00) + ((nextHighSurrogate - 0xD800) << 10));
								nextSurrogate = true;
							}
							else {
								nextCodePoint = nextHighSurrogate;
								nextSurrogate = false;
								c = nextHighSurrogate;
							}
						}


						// When the next code point is supplementary, the line-separate wrap test
						// on it is skipped and i steps an extra unit past its low surrogate. A
						// supplementary prev (wrkPrevSurrogate) always passes the prev test.
						if( true == nextSurrogate ) {
							// 後者が拡張文字
							if( true == TextUtilityEx.isHalfTypeChar(wrkCodePoint) && true == TextUtilityEx.isHalfTypeChar(nextCodePoint) ) {
								// 両方とも、半角文字の種類
								if( true == TextUtility.is1byteSpace(wrkCodePoint) || true == TextUtility.is2byteSpace(wrkCodePoint) ||
										true == TextUtility.is1byteSpace(nextCodePoint) || true == TextUtility.is2byteSpace(nextCodePoint) ) {
									availableIndex.add(i);
								}
							}
							else if( true == letterWrap || true == wrkPrevSurrogate || true != Wrap.WRAP.isLineSeparateWrap((char)wrkCodePoint) ) {
								if( true != TextUtility.isEndMark(nextCodePoint, 1) && true != TextUtility.isEndMark(nextCodePoint, 0) && true != TextUtility.isStopMark(nextCodePoint, 1) && true != TextUtility.isStopMark(nextCodePoint, 0) ) {
									availableIndex.add(i);
								}
							}

							wrkCodePoint = nextCodePoint;

							++i;
						}
						else {
							// 後者が通常文字
							if( true == TextUtilityEx.isHalfTypeChar(wrkCodePoint) && true == TextUtilityEx.isHalfTypeChar(c) ) {
								// 両方とも、半角文字の種類
								if( true == TextUtility.is1byteSpace(wrkCodePoint) || true == TextUtility.is2byteSpace(wrkCodePoint) ||
										true == TextUtility.is1byteSpace(c) || true == TextUtility.is2byteSpace(c) ) {
									availableIndex.add(i);
								}
							}
							else if( true == letterWrap || true == wrkPrevSurrogate || true != Wrap.WRAP.isLineSeparateWrap((char)wrkCodePoint) ) {
								if( true != Wrap.WRAP.isLineSeparateWrap(c) && true != TextUtility.isEndMark(c, 1) && true != TextUtility.isEndMark(c, 0) && true != TextUtility.isStopMark(c, 1) && true != TextUtility.isStopMark(c, 0) ) {
									availableIndex.add(i);
								}
							}

							wrkCodePoint = c;
						}
						// Carries whether the code point just handled was a pair into the next
						// boundary's prev test.
						wrkPrevSurrogate = nextSurrogate;
					}

					int size = availableIndex.size();
					double gapTotal = adjustValue / size;
					for( int j = 0; j < size; j++ ) {
						letterItem.addX(availableIndex.get(j) - begin, gapTotal);
					}
				}
			}
			else {
				// とりあえず、紙面サイズ以内に収まってればよい
				double gap = adjustValue;
				if( 1 != (1 & (gapAdjustSide >>> 2)) ) {
					gap /= 2.0f;
				}
				letterItem.addX(0, gap);
			}
		}

		// Vertical placement works as in adjustLine, using getLineHeightAndDescentCP for the
		// line's extent and descent.
		Font fontCP = TmpUtility.getFontCP( textSilhouette, text, orderEnd, begin );
		double baseLine = CharMetrix.getDecent( fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize2D() );
		double[] lineParam = getLineHeightAndDescentCP(textSilhouette, text, orderEnd, begin, end, fixedWidth);
		double lineHeight = lineParam[ 0 ];
		double lineDescent = lineParam[ 1 ];

		double fontHeight = CharMetrix.getHeight( fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize() );
		adjustValue = getLineSendAdjustValue(fontHeight, lineHeight, lineDescent + (-baseLine), lineSendAdjustAlgorithm);

		letterItem.addX(0, 0.0);
		letterItem.addY(0, 0.0 - adjustValue);
	
		double x = letterItem.getX(0);

		int i = begin;

		c = text.charAt(i);
		highSurrogate = c;

		if( 0xD800 > c || 0xDBFF < c ) {
			// 通常文字の時
			surrogatePair = false;
		}
		else {
			// 上位サロゲートの時は、次を読む
			c = text.charAt(i + 1);

			if( 0xDC00 <= c && 0xDFFF >= c ) {
				codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
				surrogatePair = true;
			}
			else {
				surrogatePair = false;
				c = highSurrogate;
			}
		}

		// First code point: in fixed-width mode x advances by its width, then i steps past it by
		// its unit count.
		if( true == surrogatePair ) {
			if( true == fixedWidth ) {
				x += getCharLengthCP(codePoint, fontCP, fixedWidth);
			}
			i += 2;
		}
		else {
			if( true == fixedWidth ) {
				x += getCharLength(c, fontCP, fixedWidth);
			}
			i += 1;
		}

		int nextSegmentIndex = 0;
		// Each code point's X goes into its first unit's slot; a pair uses the code point metric
		// and segment helpers, a plain char the char ones.
		while( i <= end ) {

			// サロゲートのみのパターンが考えられるが、ここでは考えないことにする
			c = text.charAt(i);
			highSurrogate = c;

			if( 0xD800 > c || 0xDBFF < c ) {
				// 通常文字の時
				surrogatePair = false;
			}
			else {
				// 上位サロゲートの時は、次を読む
				c = text.charAt(i + 1);

				if( 0xDC00 <= c && 0xDFFF >= c ) {
					// 以下は、Character.toCodePoint()の部分
					codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
					surrogatePair = true;
				}
				else {
					surrogatePair = false;
					c = highSurrogate;
				}
			}

			// 文字コード種類に応じたX座標の更新
			if( true == surrogatePair ) {
				if( true != fixedWidth ) {
					x += getCharLengthCP(codePoint, fontCP, fixedWidth);
				}

				// Font run refresh as in adjustLine, using the code point helpers because this
				// code point is a pair.
				if( i > nextSegmentIndex ) {
					nextSegmentIndex = TmpUtility.getNextSegmentCP(textSilhouette, text, i, end, fontCP);
					fontCP = TmpUtility.getFontCP(textSilhouette, text, orderEnd, i);
					String fontName = fontCP.getName();
					int fontStyle = fontCP.getStyle();
					fontHeight = CharMetrix.getHeight(fontName, fontStyle, fontCP.getSize());
					baseLine = CharMetrix.getDecent(fontName, fontStyle, fontCP.getSize2D());
				}
			}
			else {
				if( true != fixedWidth ) {
					x += getCharLength(c, fontCP, fixedWidth);
				}
				if( i > nextSegmentIndex ) {
					nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, i, end, fontCP);
					fontCP = TmpUtility.getFont(textSilhouette, text, orderEnd, i);
					String fontName = fontCP.getName();
					int fontStyle = fontCP.getStyle();
					fontHeight = CharMetrix.getHeight(fontName, fontStyle, fontCP.getSize());
					baseLine = CharMetrix.getDecent(fontName, fontStyle, fontCP.getSize2D());
				}
			}

			adjustValue = getLineSendAdjustValue(fontHeight, lineHeight, lineDescent + (-baseLine), lineSendAdjustAlgorithm);

			letterItem.addX(i - begin, x);
			letterItem.addY(i - begin, 0.0 - adjustValue);

			x = letterItem.getX(i - begin);

			// Fixed-width advance of this code point, followed by the step of 2 or 1 units.
			if( true == surrogatePair ) {
				if( true == fixedWidth ) {
					x += CharMetrix.charWidth( fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize(), codePoint );
				}

				i += 2;
			}
			else {
				if( true == fixedWidth ) {
					x += CharMetrix.charWidth( fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize(), c );
				}

				i += 1;
			}
		}

		return letterItem;
	}


	/**
	 * Greedily fills length from begin and returns the exclusive end index of the line: the first
	 * char that did not fit, the index just past an LF, or orderEnd. When justify is set, each
	 * char after the first also carries the DATA_MIN gap to its predecessor, so the fit is judged
	 * against the tightest spacing adjustLine may later apply. Example: length 30 and chars 10
	 * long with no gap fit three and return begin + 3.
	 */
	public static int getNextLineIndex(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, double length, boolean justify, boolean fixedDelta) {
		int gapIndex = begin;
		double value = 0.0f;

		char lastChar = 0;

		Font lastFont = null;
		Font font = null;
		double gap = 0f;
		double c_length = 0f;
		int nextSegmentIndex = -1;

		lastChar = 0xFFFF;

		// The loop also stops once value reaches length, before any further char is tested.
		while( gapIndex < orderEnd && length > value ) {
			char c = text.charAt(gapIndex);

			// An LF ends the line and is counted in it, so the next line starts after it.
			if( TextUtilityEx.LF == c ) {
				++gapIndex;
				break;
			}

			// The font is re-derived only after gapIndex passes the current run's end; getFont
			// hands back the same Font object when name, style and size are unchanged.
			if( nextSegmentIndex < gapIndex ) {
				font = getFont(textSilhouette, text, orderEnd, gapIndex, font);
				nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, gapIndex, orderEnd - 1, font);
			}
			c_length = getCharLength(c, font, fixedDelta);
			// No gap before the first char, since lastFont is still null then.
			if( null != lastFont && true == justify && -1 != lastChar ) {
				gap = getGapLength(lastChar, c, lastFont, font, 0, false, DATA_MIN);
				c_length += gap;
			}

			// The char that would push the total past length is left for the next line.
			if( length < value + c_length ) {
				break;
			}

			value += c_length;
			gapIndex++;
			lastChar = c;
			lastFont = font;
		}

		// Guarantees progress: if even the first char is longer than length it is forced onto this
		// line, so a 40-long char with length 30 returns begin + 1.
		if( gapIndex == begin ) {
			gapIndex++;
		}

		return gapIndex;
	}


	//コードポイント版
	public static int getNextLineIndexCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, double length, boolean justify, boolean fixedDelta) {
		// Code point version of getNextLineIndex: a pair is measured and fitted as one unit and
		// advances the index by 2, so a pair that fits is never split. lastCodePoint starts at -1
		// so the first code point gets no gap, and lastSurrogate selects the code point or char
		// gap routine for the following boundary.
		int gapIndex = begin;
		double value = 0.0f;

		int lastCodePoint = -1;
		boolean lastSurrogate = false; 

		Font lastFont = null;
		Font font = null;
		double gap = 0f;
		double c_length = 0f;
		int nextSegmentIndex = -1;

		while( gapIndex < orderEnd && length > value ) {
			char c = text.charAt(gapIndex);

			if( TextUtilityEx.LF == c ) {
				++gapIndex;
				break;
			}

			char highSurrogate = c;
			int codePoint;
			boolean surrogatePair;

			if( 0xD800 > c || 0xDBFF < c ) {
				// 通常文字の時
				codePoint = c;
				surrogatePair = false;
			}
			else {
				// 上位サロゲートの時は、次を読む
				c = text.charAt(gapIndex + 1);

				if( 0xDC00 <= c && 0xDFFF >= c ) {
					// 以下は、Character.toCodePoint()の部分
					codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
					surrogatePair = true;
				}
				else {
					codePoint = highSurrogate;
					surrogatePair = false;
					c = highSurrogate;
				}
			}

			if( true == surrogatePair ) {
				if( nextSegmentIndex < gapIndex ) {
					font = getFontCP(textSilhouette, text, orderEnd, gapIndex, font);
					nextSegmentIndex = TmpUtility.getNextSegmentCP(textSilhouette, text, gapIndex, orderEnd - 1, font);
				}

				c_length = getCharLengthCP(codePoint, font, fixedDelta);
				if( true == justify && -1 != lastCodePoint && null != lastFont ) {
					gap = getGapLengthCP(lastCodePoint, codePoint, lastFont, font, 0.0, false, DATA_MIN);
					c_length += gap;
				}

				if( length < value + c_length ) {
					break;
				}

				value += c_length;

				gapIndex += 2;
				lastCodePoint = codePoint;
			}
			else {
				if( nextSegmentIndex < gapIndex ) {
					font = getFont(textSilhouette, text, orderEnd, gapIndex, font);
					nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, gapIndex, orderEnd - 1, font);
				}

				c_length = getCharLength(c, font, fixedDelta);
				if( true == justify && -1 != lastCodePoint && null != lastFont ) {
					// A supplementary prev needs getGapLengthCP; otherwise the prev code point
					// fits in a char and the char routine is used.
					gap = ( (true == lastSurrogate) ? getGapLengthCP(lastCodePoint, c, lastFont, font, 0.0, false, DATA_MIN) : getGapLength((char)lastCodePoint, c, lastFont, font, 0.0, false, DATA_MIN) );
					c_length += gap;
				}

				if( length < value + c_length ) {
					break;
				}

				value += c_length;

				gapIndex += 1;
				lastCodePoint = c;
			}

			// Remembered for the next boundary's choice between the char and code point gap
			// routines.
			lastSurrogate = surrogatePair;
			lastFont = font;
		}

		if( gapIndex == begin ) {
			gapIndex++;
		}

		return gapIndex;
	}


	/**
	 * Returns the largest per-char extent over begin to end, ignoring trailing CR and LF chars;
	 * chars at or past orderEnd are skipped. For each char, when fixedWidth is false and the char
	 * is not half-type, not a bracket and not 0x30FC, its charWidth is taken, otherwise the font
	 * height, the reverse of the choice getCharLength makes.
	 */
	public static double getLineHeight(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, boolean fixedWidth) {
		char c = text.charAt(end);

		while( -1 < (TextUtilityEx.CRLF).indexOf(c) ) {
			// When end is already at begin and still a CR or LF, the line holds only breaks, and
			// the height of the font from getFullFont at begin is returned.
			if( begin >= end ) {
				Font fullFont = getFullFont(textSilhouette, begin);
				return CharMetrix.getHeight(fullFont.getFontName(), fullFont.getStyle(), fullFont.getSize());
			}
			--end;
			// Trimming stops at begin without rechecking it, so for a line of CR then LF the CR
			// itself is measured below.
			if (begin == end) {
			    break;
			}
			c = text.charAt(end);
		}  

		Font font = null;
		double maxHeight = 0.0f;
		int nextSegmentIndex = -1;
		for( int i = begin; i <= end && orderEnd > i; i++ ) {

			if( nextSegmentIndex < i ) {
				font = getFont(textSilhouette, text, orderEnd, i, font);
				nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, i, end, font);
			}

			c = text.charAt(i);

			double value = 0.0f;
			if( false == fixedWidth && false == TextUtility.isTypeHalfChar(c) && false == TextUtility.isBracket(c) && 0x30FC != c ) {
				value = CharMetrix.charWidth(font.getFontName(), font.getStyle(), font.getSize(), c);
			}
			else {
				value = CharMetrix.getHeight(font.getFontName(), font.getStyle(), font.getSize());
			}

			if( maxHeight < value ) {
				maxHeight = value;
			}
		}
		return maxHeight;
	}


	//コードポイント版
	public static double getLineHeightCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, boolean fixedWidth) {
		// Code point version of getLineHeight; a pair is measured as one code point with the code
		// point font and segment helpers and advances i by 2.
		char c = text.charAt(end);

		while( -1 < (TextUtilityEx.CRLF).indexOf(c) ) {
			if( begin >= end ) {
				Font fullFont = getFullFont(textSilhouette, begin);
				return CharMetrix.getHeight(fullFont.getFontName(), fullFont.getStyle(), fullFont.getSize());
			}
			--end;
			if( begin == end ) {
				break;
			}
			c = text.charAt(end);
		}  

		Font fontCP = null;
		double maxHeight = 0.0f;
		boolean surrogatePair;
		int codePoint;
		char lastHighSurrogate;
		int nextSegmentIndex = -1;

		int base = begin;
		for( int i = base; i <= end && orderEnd > i; ) {

			lastHighSurrogate = c = text.charAt( i );

			if( 0xD800 > c || 0xDBFF < c ) {
				// 通常文字の時
				codePoint = c;
				surrogatePair = false;
			}
			else {
				// 上位サロゲートの時は、次を読む
				c = text.charAt(i + 1);

				if( 0xDC00 <= c && 0xDFFF >= c ) {
					// 以下は、Character.toCodePoint()の部分
					codePoint = 0x010000 + ((c - 0xDC00) + ((lastHighSurrogate - 0xD800) << 10));
					surrogatePair = true;
				}
				else {
					codePoint = lastHighSurrogate;
					surrogatePair = false;
					c = lastHighSurrogate;
				}
			}

			double value = 0.0f;

			if( true == surrogatePair ) {
				// サロゲートペアの時
				if( nextSegmentIndex < i ) {
					fontCP = getFontCP(textSilhouette, text, orderEnd, i, fontCP);
					nextSegmentIndex = TmpUtility.getNextSegmentCP(textSilhouette, text, i, end, fontCP);
				}

				if( false == fixedWidth && false == TextUtility.isTypeHalfChar(codePoint) && false == TextUtility.isBracket(codePoint) && 0x30FC != codePoint ) {
					value = CharMetrix.charWidth(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize(), codePoint);
				}
				else {
					value = CharMetrix.getHeight(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize());
				}

				i += 2;
			}
			else {
				// 通常文字の時
				if( nextSegmentIndex < i ) {
					fontCP = getFont(textSilhouette, text, orderEnd, i, fontCP);
					nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, i, end, fontCP);
				}

				if( false == fixedWidth && false == TextUtility.isTypeHalfChar(c) && false == TextUtility.isBracket(c) && 0x30FC != c ) {
					value = CharMetrix.charWidth(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize(), c);
				}
				else {
					value = CharMetrix.getHeight(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize());
				}

				i += 1;
			}

			if( maxHeight < value ) {
				maxHeight = value;
			}
		}
		return maxHeight;
	}


	private static double getLineSendAdjustValue(double fontHeight, double lineHeight, double mindHeight, byte settingValue) {
		if( 1 == ((settingValue >>> 1) & 1) ) { // 行高
			return lineHeight;
		}
		else { // 中
			if( 1 == ((settingValue >>> 2) & 1) ) { // 中央
				return (fontHeight + (lineHeight - fontHeight) / 2.0f);
			}
			else { // 下端
				if( 1 == ((settingValue >>> 3) & 1) ) { // 整合
					if( fontHeight < lineHeight ) { // オーバーしている場合のみ、デフォルトフォントに加算
						return fontHeight + mindHeight; // フォントの下線分を取得
					}
				}
				return fontHeight;
			}
		}
	}

	// 文字幅から
	private static double initLetterAndGetAdjustValue(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, int adjustValueEnd, EasyLetterItem letterItem, Font font, char c, boolean fixedWidth, boolean justifyWrap) {
		// Sums the line's length and seeds X in one pass. For each char after the first, the
		// OPTIMUM gap to its predecessor (0 when justifyWrap is false) is added to X[i - begin],
		// and the char's length plus that gap joins the total only while i is at or before
		// adjustValueEnd, past which only trailing spaces remain. The total starts with the first
		// char's length in font. Example: lengths 10, 10, 10 with gaps 0 and 3 give 33.
		double start_length = getCharLength(c, font, fixedWidth);
		double gap;

		int nextSegmentIndex = 0;

		char prevChar;
		Font prevFont = null;
		for( int i = begin + 1; i <= end; ++i ) {
			// Here font holds the previous char's font and prevFont the current char's, refreshed
			// when i passes the run end; getGapLength therefore receives them in prev, next order.
			if( nextSegmentIndex < i ) {
				nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, i, end, prevFont );
				prevFont = TmpUtility.getFont(textSilhouette, text, orderEnd, i);
			}
			prevChar = c;
			c = text.charAt(i);
			if( true == justifyWrap ) {
				gap = getGapLength(prevChar, c, font, prevFont, 0.0f, false, DATA_OPTIMUM);
			}
			else {
				gap = 0.0f;
			}
			// Moves the current char's font into font for the next boundary.
			font = prevFont;

			if( adjustValueEnd >= i ) {
				start_length = start_length + getCharLength(c, prevFont, fixedWidth) + gap;
			}
			// Gaps past adjustValueEnd are still written to X even though they are left out of the
			// total.
			letterItem.addX(i - begin, gap);
		}
		return start_length;
	}


	//コードポイント版 --> 文字幅から プロポーショナル対応も
	private static double initLetterAndGetAdjustValueCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, int adjustValueEnd, EasyLetterItem letterItem, Font font, int codePoint, boolean prevSurrogate, boolean fixedWidth, boolean justifyWrap) {
		// Code point version of initLetterAndGetAdjustValue: codePoint and prevSurrogate describe
		// the first code point, and the loop decodes each following one and writes the gap into
		// the slot of its first unit. prevSurrogate is updated per step, so a boundary uses
		// getGapLengthCP whenever the current code point is a pair or the previous one was.
		double start_length = 0.0f;
		if( true == prevSurrogate ) {
			start_length = getCharLengthCP(codePoint, font, fixedWidth);
		}
		else {
			start_length = getCharLength((char)codePoint, font, fixedWidth);
		}

		double gap = 0.0f;

		// Skips the first code point: two units for a pair, one otherwise.
		int i = begin + ( ( true == prevSurrogate ) ? 2 : 1);

		int nextSegmentEnd = 0;

		char highSurrogate = 0;
		int prevCodePoint;
		boolean prevSurrogate2;

		Font prevFont = null;
		char c;
		while( i <= end ) {

			prevCodePoint = codePoint;

			c = text.charAt(i);

			highSurrogate = c;
			if( 0xD800 > c || 0xDBFF < c ) {
				// 通常文字の時
				codePoint = c;
				prevSurrogate2 = false;
			}
			else {
				// 上位サロゲートの時は、次を読む
				c = text.charAt(i + 1);

				if( 0xDC00 <= c && 0xDFFF >= c ) {
					// 以下は、Character.toCodePoint()の部分
					codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
					prevSurrogate2 = true;
				}
				else {
					codePoint = highSurrogate;
					prevSurrogate2 = false;
					c = highSurrogate;
				}
			}

			if( true == prevSurrogate2 ) {
				// サロゲートの時
				if( nextSegmentEnd < i ) {
					nextSegmentEnd = TmpUtility.getNextSegmentCP(textSilhouette, text, i, end, prevFont );
					prevFont = TmpUtility.getFontCP(textSilhouette, text, orderEnd, i);
				}

				if( true == justifyWrap ) {
					gap = getGapLengthCP(prevCodePoint, codePoint, font, prevFont, 0.0, false, DATA_OPTIMUM);
				}

				if( adjustValueEnd >= i ) {
					start_length = start_length + getCharLengthCP(codePoint, prevFont, fixedWidth) + gap;
				}
			}
			else {
				if( nextSegmentEnd < i ) {
					nextSegmentEnd = TmpUtility.getNextSegmentCP(textSilhouette, text, i, end, prevFont );
					prevFont = TmpUtility.getFont(textSilhouette, text, orderEnd, i);
				}

				if( true == justifyWrap ) {
					gap = (
							true == prevSurrogate ? getGapLengthCP( prevCodePoint, (int)c, font, prevFont, 0.0, false, DATA_OPTIMUM ) :
							getGapLength( (char)prevCodePoint, c, font, prevFont, 0.0, false, DATA_OPTIMUM )
					);
				}

				if( adjustValueEnd >= i ) {
					start_length = start_length + getCharLength(c, prevFont, fixedWidth) + gap;
				}
			}

			letterItem.addX(i - begin, gap);

			font = prevFont;
			prevSurrogate = prevSurrogate2;

			// charCount is 2 for a joined pair and 1 otherwise; an unpaired high surrogate keeps
			// its own value below 0x10000 and so steps by 1.
			i += Character.charCount(codePoint);
		}

		return start_length;
	}


	/**
	 * Shrinks (negative gap) or widens (positive gap) the line by the amount gap, boundary by
	 * boundary, moving gaps from OPTIMUM toward the DATA_MIN or DATA_MAX target. Each boundary
	 * goes into the bucket equal to its PRIORITY level from value, and each bucket totals how far
	 * its boundaries can move. Buckets 1 to 4 are then consumed in order and bucket 0 never; the
	 * result is 0 once a bucket absorbs the rest, otherwise what remains after bucket 4.
	 */
	private static double allocateGapByPriorityLevel(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, EasyLetterItem letterItem, double gap) {
		int orderLevel = 6;
		GapIndexes[] gapArrayByLevel = new GapIndexes[orderLevel];
		double[] gapSumByLevel = new double[orderLevel];
		// The sign of gap picks the target table: negative uses MIN, otherwise MAX.
		byte gapGenerate = (byte)((0.0f > gap) ? DATA_MIN : DATA_MAX);
	
		int i;
		// Only the first five buckets are created; value returns at most 4, so index 5 is never
		// reached.
		for( i = 0; i < (orderLevel - 1); i++ ) {
			gapArrayByLevel[i] = new GapIndexes(6);
		}

		Font font = TmpUtility.getFont(textSilhouette, text, orderEnd, begin);

		Font prevFont = null;
		int nextSegmentIndex = -1;
	
		char prevChar;
		char c = text.charAt(begin);

		// Trailing spaces are trimmed first so boundaries into them are never adjusted.
		end = trimLineEndIndex(text, begin, end);
		for( i = begin + 1; i <= end; ++i ) {
			if( nextSegmentIndex < i ) {
				// prevFont here is the current char's font, re-derived only when i passes the run
				// end.
				prevFont = TmpUtility.getFont( TmpUtility.getFont(textSilhouette, text, orderEnd, i), prevFont );
				nextSegmentIndex = TmpUtility.getNextSegment(textSilhouette, text, i, end, prevFont );
			}
			prevChar = c;
			c = text.charAt(i);
	
			byte kindChar;
			// PRIORITY 0 to 4 becomes 1 to 5 here and back to 0 to 4 as the index, so a boundary's
			// bucket equals its priority level.
			kindChar = (byte)((byte)value(getLetterTypebyString(prevChar), getLetterTypebyString(c), DATA_PRIORITY) + (byte)1); //0 以外の値にする
			gapArrayByLevel[kindChar - 1].add(i);
			
			// Adds OPTIMUM minus target for this boundary. Compressing at 10 points with OPTIMUM 0
			// and MIN -25 gives 0 - (-2.5) = +2.5, room that cancels part of the negative gap.
			gapSumByLevel[kindChar - 1] +=
					getGapLength(prevChar, c, font, prevFont, 0.0f, false, DATA_OPTIMUM) -
					getGapLength(prevChar, c, font, prevFont, 0.0f, false, gapGenerate);

			font = prevFont;
		}
	
		int index2nd;

		// とりあえず、優先度の低い方から順に
		for( i = 1; i < (orderLevel - 1) && gap != 0.0f; i++ ) {
			// When a whole bucket's room fits into what remains, each boundary in it is set
			// straight to its target gap and the bucket total is added to gap: gap -6 with room 4
			// sets every boundary to MIN and leaves -2.
			if( Math.abs(gapSumByLevel[i]) <= Math.abs(gap) ) { // Δが、補正値以下の時は、全て代入
				GapIndexes indices = gapArrayByLevel[i];
				int size = indices.size();
				for( int k = 0; k < size; k++ ) {
					index2nd = indices.get(k);

					double value = getGapLength( text.charAt(index2nd - 1), text.charAt(index2nd), TmpUtility.getFont(textSilhouette, text, orderEnd, index2nd - 1), TmpUtility.getFont(textSilhouette, text, orderEnd, index2nd), 0.0f, false, gapGenerate );

					// setXY replaces the OPTIMUM value written by initLetterAndGetAdjustValue and
					// keeps Y.
					letterItem.setXY(index2nd - begin, value, letterItem.getY(index2nd - begin));
				}
				gap += gapSumByLevel[i];
			}
			else { // Δが、補正値を超える時は、一部代入
				GapIndexes indices = gapArrayByLevel[i];
				// Otherwise the remaining gap is shared evenly over the bucket's boundaries, each
				// capped by its remaining room, target minus current X. Boundaries that reach
				// their cap drop out, and passes repeat until gap is 0 at float precision or no
				// boundary is left. Example: gap -2 over two boundaries with room -3 each adds -1
				// to both and ends.
				do {
					int size = indices.size();
					double gapTotal = gap / size;
					// Walks the bucket backwards, from the last recorded boundary to the first.
					for( int k = size - 1; k > -1; --k ) {
						int it = indices.get(k);

						double distance = getGapLength( text.charAt(it - 1), text.charAt(it), TmpUtility.getFont(textSilhouette, text, orderEnd, it - 1), TmpUtility.getFont(textSilhouette, text, orderEnd, it), 0.0f, false, gapGenerate );
						distance -= letterItem.getX(it - begin);
						gap = assignGapNotFull(begin, gap, indices, letterItem, gapTotal, distance, k);
					}
				} while( 0.0f != (float)gap && 0 < indices.size() );
				// Returns 0 after a partial bucket; later buckets are not visited.
				return 0.0f;
			}
		}
		// Gap left after all four buckets were fully applied, or 0 if the loop stopped on an exact
		// 0.
		return gap;
	}

	//コードポイント版
	private static double allocateGapByPriorityLevelCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, EasyLetterItem letterItem, double gap) {
		// Code point version of allocateGapByPriorityLevel: boundaries are recorded at the first
		// unit of each code point, supplementary chars are classed with getLetterTypebyStringCP,
		// and the distribution phase reads each boundary's target through the index-based
		// getGapLengthCP, which rebuilds both code points from text.
		int orderLevel = 6;
		GapIndexes[] gapArrayByLevel = new GapIndexes[orderLevel];
		double[] gapSumByLevel = new double[orderLevel];
		byte gapGenerate = (byte)((0.0f > gap) ? DATA_MIN : DATA_MAX);
	
		int i;
		for( i = 0; i < (orderLevel - 1); i++ ) {
			gapArrayByLevel[i] = new GapIndexes(6);
		}

		Font fontCP = TmpUtility.getFontCP(textSilhouette, text, orderEnd, begin);

		Font prevFontCP = null;
		int nextSegmentEndCP = -1;
	
		int prevCodePoint;
		char c = text.charAt(begin);
		char highSurrogate = c;

		boolean prevSurrogate;
		int wrkCodePoint;
		boolean surrogatePair;
		int codePoint;

		if( 0xD800 > c || 0xDBFF < c ) {
			// 通常文字の時
			wrkCodePoint = c;
			prevSurrogate = false;
		}
		else {
			// 上位サロゲートの時は、次を読む
			c = text.charAt(begin + 1);

			if( 0xDC00 <= c && 0xDFFF >= c ) {
				// 以下は、Character.toCodePoint()の部分
				wrkCodePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
				prevSurrogate = true;
			}
			else {
				wrkCodePoint = highSurrogate;
				prevSurrogate = false;
			}
		}

		i = begin + ((true == prevSurrogate) ? 2 : 1);

		end = trimLineEndIndex(text, begin, end);
		while( i <= end ) {
			// A run refresh uses the code point font helpers when the previous code point was a
			// pair.
			if( -1 == nextSegmentEndCP || nextSegmentEndCP < i ) {
				if( true == prevSurrogate ) {
					prevFontCP = TmpUtility.getFont(TmpUtility.getFontCP(textSilhouette, text, orderEnd, i), prevFontCP);
					nextSegmentEndCP = TmpUtility.getNextSegmentCP(textSilhouette, text, i, end, prevFontCP );
				}
				else {
					prevFontCP = TmpUtility.getFont(TmpUtility.getFont(textSilhouette, text, orderEnd, i), prevFontCP);
					nextSegmentEndCP = TmpUtility.getNextSegment(textSilhouette, text, i, end, prevFontCP );
				}
			}
			prevCodePoint = wrkCodePoint; // 更新

			c = text.charAt(i);
			highSurrogate = c;

			if( 0xD800 > c || 0xDBFF < c ) {
				// 通常文字の時
				codePoint = c;
				surrogatePair = false;
			}
			else {
				// 上位サロゲートの時は、次を読む
				c = text.charAt(i + 1);

				if( 0xDC00 <= c && 0xDFFF >= c ) {
					// 以下は、Character.toCodePoint()の部分
					codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
					surrogatePair = true;
				}
				else {
					codePoint = highSurrogate;
					surrogatePair = false;
					c = highSurrogate;
				}
			}
	
			// The prev side is classed with the code point mapper only if it was a pair, so a
			// supplementary prev reads as TERM_KANJI.
			if( true == surrogatePair ) {
				int kindChar = value( (true == prevSurrogate ? getLetterTypebyStringCP(prevCodePoint)
						: getLetterTypebyString((char)prevCodePoint) ), getLetterTypebyStringCP(codePoint), DATA_PRIORITY );
				kindChar += 1; //0 以外の値にする
	
				gapArrayByLevel[kindChar - 1].add(i);
				gapSumByLevel[kindChar - 1] +=
						getGapLengthCP(prevCodePoint, codePoint, fontCP, prevFontCP, 0.0f, false, DATA_OPTIMUM) -
						getGapLengthCP(prevCodePoint, codePoint, fontCP, prevFontCP, 0.0f, false, gapGenerate);

				wrkCodePoint = codePoint;
				i += 2;
			}
			else {
				int kindChar = value( (true == prevSurrogate ? getLetterTypebyStringCP(prevCodePoint)
						: getLetterTypebyString((char)prevCodePoint) ), getLetterTypebyString(c), DATA_PRIORITY );
				kindChar += 1; //0 以外の値にする

				gapArrayByLevel[kindChar - 1].add(i);
				// The room uses getGapLengthCP when the prev code point was a pair, since it no
				// longer fits in a char.
				if( true == prevSurrogate ) {
					gapSumByLevel[kindChar - 1] +=
							getGapLengthCP( prevCodePoint, (int)c, fontCP, prevFontCP, 0.0f, false, DATA_OPTIMUM ) -
							getGapLengthCP( prevCodePoint, (int)c, fontCP, prevFontCP, 0.0f, false, gapGenerate )
					;
				}
				else {
					gapSumByLevel[kindChar - 1] +=
							getGapLength( (char)prevCodePoint, c, fontCP, prevFontCP, 0.0f, false, DATA_OPTIMUM ) -
							getGapLength( (char)prevCodePoint, c, fontCP, prevFontCP, 0.0f, false, gapGenerate )
					;
				}

				wrkCodePoint = c;
				++i;
			}
			fontCP = prevFontCP;
			prevSurrogate = surrogatePair; // 更新
		}
	
		int index2nd;

		// とりあえず、優先度の低い方から順に
		for( i = 1; i < (orderLevel - 1) && gap != 0.0f; i++ ) {
			if( Math.abs(gapSumByLevel[i]) <= Math.abs(gap) ) { // Δが、補正値以下の時は、全て代入
				GapIndexes indices = gapArrayByLevel[i];
				int size = indices.size();
				for( int k = 0; k < size; k++ ) {
					index2nd = indices.get(k);
					double value = getGapLengthCP(textSilhouette, text, orderEnd, index2nd, gapGenerate);
					letterItem.setXY(index2nd - begin, value, letterItem.getY(index2nd - begin));
				}
				gap += gapSumByLevel[i];
			}
			else { // Δが、補正値を超える時は、一部代入
				GapIndexes indices = gapArrayByLevel[i];
				do {
					int size = indices.size();
					double gapTotal = gap / size;
					for( int k = size - 1; k > -1; --k ) {
						int it = indices.get(k);
						double distance = getGapLengthCP(textSilhouette, text, orderEnd, it, gapGenerate);
						distance -= letterItem.getX(it - begin);
						gap = assignGapNotFull(begin, gap, indices, letterItem, gapTotal, distance, k);
					}
				} while( 0.0f != (float)gap && 0 < indices.size() );
				return 0.0f;
			}
		}
		return gap;
	}

	/**
	 * Returns the DATA_MIN or DATA_MAX gap before the code point starting at index, rebuilding
	 * both sides from text. An index on a low surrogate returns 0, since a pair's boundary is
	 * recorded at its high surrogate. When the char before index is a low surrogate and index is
	 * above 1, the previous code point is rebuilt from index - 2 and index - 1 and the code point
	 * routine is used even for a plain current char.
	 */
	private static double getGapLengthCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int index, byte gapGenerate) {
		char lastContext = text.charAt(index);
	
		if( 0xDC00 <= lastContext && 0xDFFF >= lastContext ) {
			// 後半部分には補正値がないのでとばす
			return 0.0f;
		}
	
		boolean surrogatePair;
		char c = lastContext;
		char highSurrogate = c;
		int codePoint;

		if( 0xD800 > c || 0xDBFF < c ) {
			// 通常文字の時
			codePoint = c;
			surrogatePair = false;
		}
		else {
			// 上位サロゲートの時は、次を読む
			c = text.charAt(index + 1);

			if( 0xDC00 <= c && 0xDFFF >= c ) {
				// 以下は、Character.toCodePoint()の部分
				codePoint = 0x010000 + ((c - 0xDC00) + ((highSurrogate - 0xD800) << 10));
				surrogatePair = true;
			}
			else {
				codePoint = highSurrogate;
				surrogatePair = false;
				c = highSurrogate;
			}
		}

		int prevCodePoint;
		char prevChar = text.charAt(index - 1);

		if( 1 < index && 0xDC00 <= prevChar && 0xDFFF >= prevChar ) {
			prevCodePoint = 0x010000 + ((prevChar - 0xDC00) + ((text.charAt(index - 2) - 0xD800) << 10));
			// With a supplementary prev and a plain current char, codePoint is set to that char so
			// getGapLengthCP receives both sides.
			if( surrogatePair != true ) {
				codePoint = c;
				surrogatePair = true;
			}
		}
		else {
			prevCodePoint = prevChar;
		}

		if( true == surrogatePair ) {
			// 拡張文字が含まれていた場合
			return getGapLengthCP(prevCodePoint, codePoint, TmpUtility.getFontCP(textSilhouette, text, orderEnd, index - 1), TmpUtility.getFontCP(textSilhouette, text, orderEnd, index), 0.0, false, gapGenerate);
		}
		else {
			return getGapLength(prevChar, c, TmpUtility.getFont(textSilhouette, text, orderEnd, index - 1), TmpUtility.getFont(textSilhouette, text, orderEnd, index), 0.0, false, gapGenerate);
		}
	}

	/**
	 * Applies one boundary's share: if its remaining room delta is at least gapTotal in size, the
	 * whole share is added to X; otherwise only delta is added and the boundary is removed from
	 * indices, having reached its target. Returns gap reduced by what was added. Example: gap -3,
	 * share -1, room -0.4 adds -0.4, returns -2.6 and drops the boundary.
	 */
	private static double assignGapNotFull(int begin, double gap, GapIndexes indices, LetterItem letterItem, double gapTotal, double delta, int index) {
		double new_gap = 0;
		if( Math.abs(delta) >= Math.abs(gapTotal) ) {
			letterItem.addX(indices.get(index) - begin, gapTotal);
			new_gap = gap - gapTotal;
		}
		else {
			letterItem.addX(indices.get(index) - begin, delta);
			new_gap = gap - delta;
			indices.remove(indices.get(index));
		}
		return new_gap;
	}


	/**
	 * Length of one char along the line: control chars take 0; when fixedDelta is false, any char
	 * that is not half-type, not a bracket and not 0x30FC takes the font height; everything else
	 * takes its measured charWidth at the integer size.
	 */
	private static double getCharLength(char value, Font font, boolean fixedDelta) {
		if( true == TextUtility.is1byteControlChar(value) ) {
			return 0.0f;
		}
	
		if( true != fixedDelta && true != TextUtility.isTypeHalfChar(value) && true != TextUtility.isBracket(value) && 0x30FC != value ) {
			return CharMetrix.getHeight(font.getFontName(), font.getStyle(), font.getSize());
		}
	
		return CharMetrix.charWidth(font.getFontName(), font.getStyle(), font.getSize(), value);
	}


	//コードポイント版
	private static double getCharLengthCP(int codePoint, Font font, boolean fixedDelta) {
		// Same rule for a code point; the fixedDelta test comes first but leads to the same choice
		// as getCharLength.
		if( true == TextUtility.is1byteControlChar(codePoint) ) {
			return 0.0f;
		}

		if( true == fixedDelta ) {
			return CharMetrix.charWidth(font.getFontName(), font.getStyle(), font.getSize(), codePoint);
		}

		if( true == TextUtility.isTypeHalfChar(codePoint) || true == TextUtility.isBracket(codePoint) || 0x30FC == codePoint ) {
			return CharMetrix.charWidth(font.getFontName(), font.getStyle(), font.getSize(), codePoint);
		}
		else {
			return CharMetrix.getHeight(font.getFontName(), font.getStyle(), font.getSize());
		}
	}

	/**
	 * Like getLineHeight, but also returns the descent of the font that produced the maximum, and
	 * measures only the first char of each font run because i then jumps to one past the index
	 * getNextSegment returns. Returns {height, descent}; a line of only line breaks gives the
	 * height and descent of the full font at begin.
	 */
	private static double[] getLineHeightAndDescent(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, boolean fixedWidth) {
		char c = text.charAt(end);

		while( -1 < (TextUtilityEx.CRLF).indexOf(c) ) {
			if( begin >= end ) {
				Font fullFont = getFullFont(textSilhouette, begin);
				String fontName = fullFont.getFontName();
				int style = fullFont.getStyle();
				return new double[] { CharMetrix.getHeight(fontName, style, fullFont.getSize()), CharMetrix.getDecent(fontName, style, fullFont.getSize2D()) };
			}
			// Pre-decrement then compare: trimming stops when end reaches begin, leaving begin's
			// char to be measured.
			if( begin == (--end) ) {
				break;
			}
			c = text.charAt(end);
		}  

		Font font = null;
		double maxHeight = 0.0f;
		double descent = 0.0f;

		for( int i = begin; i <= end && orderEnd > i; ) {
			c = text.charAt(i);

			font = getFont(textSilhouette, text, orderEnd, i, font);

			double value = 0.0f;
			if( false == fixedWidth && false == TextUtility.isTypeHalfChar(c) && false == TextUtility.isBracket(c) && 0x30FC != c ) {
				value = CharMetrix.charWidth(font.getFontName(), font.getStyle(), font.getSize(), c);
			}
			else {
				value = CharMetrix.getHeight(font.getFontName(), font.getStyle(), font.getSize());
			}
			// Descent is replaced only on a strictly larger value, so on a tie the earlier run's
			// descent stays.
			if( maxHeight < value ) {
				maxHeight = value;
				descent = CharMetrix.getDecent( font.getFontName(), font.getStyle(), font.getSize2D() );
			}
			i = TmpUtility.getNextSegment(textSilhouette, text, i, end, font);
			i += 1;
		}
		return new double[] { maxHeight, descent };
	}

	/**
	 * Code point version of getLineHeightAndDescent, decoding each run's first code point and
	 * using the code point helpers for a pair.
	 */
	private static double[] getLineHeightAndDescentCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int begin, int end, boolean fixedWidth) {
		char c = text.charAt(end);

		while( -1 < (TextUtilityEx.CRLF).indexOf(c) ) {
			if( begin >= end ) {
				Font fullFont = getFullFont(textSilhouette, begin);
				String fontName = fullFont.getFontName();
				int style = fullFont.getStyle();
				return new double[] { CharMetrix.getHeight(fontName, style, fullFont.getSize()), CharMetrix.getDecent(fontName, style, fullFont.getSize2D()) };
			}
			if (begin == (--end)) {
			    break;
			}
			c = text.charAt(end);
		}  

		Font fontCP = null;
		double maxHeight = 0.0f;
		double descent = 0.0f;
		boolean surrogatePair;

		for( int i = begin; i <= end && orderEnd > i; ) {
			char wrkHighSurrogate;
			int codePoint;

			c = text.charAt(i);
			wrkHighSurrogate = c;

			if( 0xD800 > c || 0xDBFF < c ) {
				// 通常文字の時
				codePoint = c;
				surrogatePair = false;
			}
			else {
				// 上位サロゲートの時は、次を読む
				c = text.charAt(i + 1);

				if( 0xDC00 <= c && 0xDFFF >= c ) {
					// 以下は、Character.toCodePoint()の部分
					codePoint = 0x010000 + ((c - 0xDC00) + ((wrkHighSurrogate - 0xD800) << 10));
					surrogatePair = true;
				}
				else {
					codePoint = wrkHighSurrogate;
					surrogatePair = false;
					c = wrkHighSurrogate;
				}
			}

			double value = 0.0f;
			if( true == surrogatePair ) {
				fontCP = getFontCP(textSilhouette, text, orderEnd, i, fontCP);

				if( false == fixedWidth && false == TextUtility.isTypeHalfChar(codePoint) && false == TextUtility.isBracket(codePoint) && 0x30FC != codePoint ) {
					value = CharMetrix.charWidth(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize(), codePoint);
				}
				else {
					value = CharMetrix.getHeight(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize());
				}
			}
			else {
				fontCP = getFont(textSilhouette, text, orderEnd, i, fontCP);

				if( false == fixedWidth && false == TextUtility.isTypeHalfChar(c) && false == TextUtility.isBracket(c) && 0x30FC != c ) {
					value = CharMetrix.charWidth(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize(), c);
				}
				else {
					value = CharMetrix.getHeight(fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize());
				}
			}

			if( maxHeight < value ) {
				maxHeight = value;
				descent = CharMetrix.getDecent( fontCP.getFontName(), fontCP.getStyle(), fontCP.getSize2D() );
			}

			// 次のフォント切り替え箇所と、次の文字位置の算出
			i = TmpUtility.getNextSegmentCP(textSilhouette, text, i, end, fontCP);
			// Steps one past the index getNextSegmentCP returned, to the next run's first unit.
			i += 1;
		}
		return new double[] { maxHeight, descent };
	}


	/**
	 * Builds a font from the layer properties FontNameAsian, FontStyle with FontWeight, and
	 * FontSize at the given index. The last two characters of the FontSize value are dropped
	 * before parsing, so a value such as 12pt yields 12.0.
	 */
	private static Font getFullFont(TextSilhouette textSilhouette, int orderEnd) {
		String ASize = TmpUtility.getLayer(textSilhouette, "FontSize", orderEnd).odfValue();
		int ASizeLength = ASize.length();

		return FormeFont.FONT_MANAGER.getDeriveFont( TmpUtility.getLayer(textSilhouette, "FontNameAsian", orderEnd).odfValue().toString(),
									TmpUtility.getStyle(TmpUtility.getLayer(textSilhouette, "FontStyle", orderEnd), TmpUtility.getLayer(textSilhouette, "FontWeight", orderEnd)),
									Float.parseFloat(ASize.substring(0, ASizeLength-2)),
									1
		);
	}

	private static int trimLineEndIndex(CharSequence text, int begin, int end) {

		// 行末の空白を除く
		for( ; end > begin; end-- ) {
			// Moves end back over half- and full-width spaces, never below begin. Example: "ab"
			// followed by two spaces, begin 0 and end 3, gives 1; a line of only spaces gives
			// begin.
			char lastContext = text.charAt(end);
			if( (true != TextUtility.is1byteSpace(lastContext)) &&
				(true != TextUtility.is2byteSpace(lastContext))
			) {
				break;
			}
		}
		return end;
	}

	/**
	 * Height of the paragraph's own font, read from its textProperty map with the same
	 * FontNameAsian, FontStyle, FontWeight and FontSize keys and the same two-character suffix
	 * stripping as getFullFont.
	 */
	public static double getDefaultHeight(ParagraphSilhouette paragraphSilhouette) {
		Map property = paragraphSilhouette.textProperty();
		String ASize = ((ODFProperty)property.get("FontSize")).odfValue();
		Font font = FormeFont.FONT_MANAGER.getDeriveFont(
				((ODFProperty)property.get("FontNameAsian")).odfValue(),
						TmpUtility.getStyle((ODFProperty)property.get("FontStyle"), (ODFProperty)property.get("FontWeight")),
						Float.parseFloat(ASize.substring(0, ASize.length() - 2)),
					1 );

		return CharMetrix.getHeight(font.getFontName(), font.getStyle(), font.getSize());
	}
	
	
	/**
	 * Returns the Font for the char at index, reusing the passed font when its name, style and 2D
	 * size all match the properties at index and deriving a new one otherwise; a null font is
	 * first filled from TmpUtility. Callers keep the result in a loop variable, so within a run
	 * the same object is passed back and returned.
	 */
	protected static Font getFont(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int index, Font font) {
		if( null == font ) {
			font = TmpUtility.getFont(textSilhouette, text, orderEnd, index);
		}

		boolean changed = false;

		// The name comes from TmpUtility.getFontName, while style and size below are read from the
		// layers at index.
		String name = TmpUtility.getFontName(textSilhouette, text, orderEnd, index);
		if( true != font.getFontName().equals(name) ) {
			changed = true;
		}

		int style = TmpUtility.getStyle(TmpUtility.getLayer(textSilhouette, "FontStyle", index), TmpUtility.getLayer(textSilhouette, "FontWeight", index));
		if( false == changed && ( font.getStyle() != style ) ) {
			changed = true;
		}

		String ASize = TmpUtility.getLayer(textSilhouette, "FontSize", index).odfValue();
		// Compared by exact float equality against getSize2D, so any difference in the parsed
		// value derives a new font.
		float size = Float.parseFloat(ASize.substring(0, ASize.length()-2));

		if( false == changed && ( font.getSize2D() != size ) ) {
			changed = true;
		}

		if( true == changed ) {
			font = FormeFont.FONT_MANAGER.getDeriveFont(name, style, size, 1);
		}
		return font;
	}


	//コードポイント版
	protected static Font getFontCP(TextSilhouette textSilhouette, CharSequence text, int orderEnd, int index, Font font) {
		// Code point version of getFont, taking the name from getFontNameCP; the style and size
		// checks are the same.
		if( null == font ) {
			font = TmpUtility.getFontCP(textSilhouette, text, orderEnd, index);
		}

		boolean changed = false;

		String name = TmpUtility.getFontNameCP(textSilhouette, text, orderEnd, index);
		if( !font.getFontName().equals(name) ) {
			changed = true;
		}

		int style = TmpUtility.getStyle(TmpUtility.getLayer(textSilhouette, "FontStyle", index), TmpUtility.getLayer(textSilhouette, "FontWeight", index));
		if( false == changed && (font.getStyle() != style) ) {
			changed = true;
		}

		String ASize = TmpUtility.getLayer(textSilhouette, "FontSize", index).odfValue();
		float size = Float.parseFloat(ASize.substring(0, ASize.length()-2));

		if( false == changed && (font.getSize2D() != size) ) {
			changed = true;
		}

		if( true == changed ) {
			font = FormeFont.FONT_MANAGER.getDeriveFont(name, style, size, 1);
		}
		return font;
	}


}
