package jp.co.cybelio.forme2;

import static jp.co.cybelio.forme2.TextAreaTest.kernel;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme.util.text.TextUtility;
import jp.co.cybelio.forme2.function.struct.interspace.LineAperture;
import jp.co.cybelio.forme2.function.struct.interspace.TextAutoSpace;
import jp.co.cybelio.forme2.function.struct.location.TextAlign;
import jp.co.cybelio.forme2.function.struct.wrap.LineBreakTrigger;
import jp.co.cybelio.forme2.function.struct.wrap.PunctuationWrapTrigger;
import jp.co.cybelio.forme2.item.region.TextArea;
import jp.co.cybelio.forme2.item.struct.TextLine;

/** 行への組版: 幅での折り返し、禁則、揃え、行送り、高さでの打ち切り。既定のフォントはAWTのDialog(全角13pt)。 */
class LayoutTest {
	/**
	 * Fifteen full-width kana: at 13pt and width 130 the first line holds ten and the second holds
	 * five.
	 */
	static final String KANA = "あいうえおかきくけこさしすせそ";

	/**
	 * The area sits at origin 0,0. Width and height bound the layout: text that passes the width
	 * wraps, and lines that pass the height are dropped.
	 */
	static TextArea area(String text, double width, double height) {
		TextArea ta = kernel().makeTextArea("lay");
		ta.addSourceText(text);
		ta.setAreaSize(0, 0, width, height);
		return ta;
	}

	static Object fn(TextArea ta, String name) {
		return ta.getParagraph().functions().get(name);
	}

	/**
	 * Bounds are inclusive, so a line over 0..8 gives nine x positions, taken relative to the
	 * line.
	 */
	static double[] xs(TextLine line) {
		double[] x = new double[line.boundEnd() - line.boundStart() + 1];
		for (int j = 0; x.length > j; j++) x[j] = line.letters().getX(j);
		return x;
	}

	@Test
	void breaksAtTheWidthAndKeepsPunctuationOffTheLineHead() {
		String t = "あいうえおかきくけこ。さしすせそ";
		// Width 130 fits exactly ten 13pt chars.
		TextArea ta = area(t, 130, 400);
		// The 。 may not start a line, so こ is carried down with it and the first line holds nine
		// chars.
		assertEquals("あいうえおかきくけ\nこ。さしすせそ\n", ta.toString());
		TextLine[] lines = ta.textLines();
		assertEquals(2, ta.textLinesCount());
		// Each full-width char advances 13 from x 0.
		assertArrayEquals(new double[] {0, 13, 26, 39, 52, 65, 78, 91, 104}, xs(lines[0]));
		// The second line starts one line feed down, which is 15.1328125 at 13pt.
		assertEquals(15.1328125, lines[1].lineSendPoint());

		TextArea cp = area(t, 130, 400);
		cp.setCharOperationMode(true);
		assertEquals("あいうえおかきくけ\nこ。さしすせそ\n", cp.toString());

		TextArea loose = area(t, 130, 400);
		((TextAutoSpace) fn(loose, "TextAutoSpace")).toNone();
		((LineBreakTrigger) fn(loose, "LineBreakTrigger")).toNormal();
		((PunctuationWrapTrigger) fn(loose, "PunctuationWrapTrigger")).toSimple();
		assertEquals("あいうえおかきくけこ\n。さしすせそ\n", loose.toString());

		// The 「 may not end a line, so it moves down to head the next one.
		assertEquals("あいうえおかきくけ\n「こさしすせそ\n", area("あいうえおかきくけ「こさしすせそ", 130, 400).toString());
	}

	@Test
	void mixedTextWrapsWordsAndDropsWhatDoesNotFitTheHeight() {
		String t = "日本語の文章です。Forme is a typesetting library。「禁則」処理を確認します。";
		assertEquals("日本語の文章で\nす。Forme is a \ntypesetting \nlibrary。「禁\n則」処理を確認\nします。\n",
				area(t, 100, 400).toString());
		// A height of 50 keeps three lines, and everything after them is dropped.
		TextArea low = area(t, 100, 50);
		assertEquals("日本語の文章で\nす。Forme is a \ntypesetting \n", low.toString());
		// The third line sits two line feeds down.
		assertEquals(2 * 15.1328125, low.textLines()[2].lineSendPoint(), 1e-9);
		// A height of 30 holds only one 13pt line, while 40 holds two.
		assertEquals("あいうえおかきくけ\n", area("あいうえおかきくけこ。さしすせそ", 130, 30).toString());
		assertEquals("あいうえおかきくけ\nこ。さしすせそ\n", area("あいうえおかきくけこ。さしすせそ", 130, 40).toString());
		// A source line break becomes an empty line of its own, and every line ends with "\n".
		assertEquals("ab\n\ncd\n", area("ab\ncd", 130, 400).toString());
		// Empty text still gives one empty line.
		assertEquals("\n", area("", 130, 400).toString());
	}

	@Test
	void alignsCentresAndJustifiesLines() {
		TextArea c = area(KANA, 130, 400);
		((TextAlign) fn(c, "TextAlign")).toCenter();
		c.infuse();
		// The five-char second line is 65 wide, so centring puts it at (130 - 65) / 2 = 32.5, and
		// its fifth char at 32.5 + 4 * 13 = 84.5.
		assertEquals(32.5, c.textLines()[1].letters().getX(0));
		assertEquals(84.5, c.textLines()[1].letters().getX(4));

		TextArea e = area(KANA, 130, 400);
		((TextAlign) fn(e, "TextAlign")).toEnd();
		e.infuse();
		// End alignment puts it at 130 - 65 = 65.
		assertEquals(65.0, e.textLines()[1].letters().getX(0));

		TextArea j = area(KANA, 136, 400);
		((TextAlign) fn(j, "TextAlign")).toJustify();
		j.infuse();
		// At width 136 the first line holds ten chars with 6 to spare, so its last char is pushed
		// to 136 - 13 = 123.
		assertEquals(123.0, j.textLines()[0].letters().getX(9), 1e-9);
		// The last line is not spread out.
		assertEquals(13.0, j.textLines()[1].letters().getX(1));
	}

	@Test
	void lineKeepsItsStartWhenTheEndIsUnset() {
		TextArea ta = area(KANA, 130, 400);
		ta.infuse();
		TextLine line = ta.textLines()[1];
		// An end of -1 leaves the start as it was.
		line.setEnd(-1);
		assertEquals(10, line.boundStart());
		// setBound sets both ends at once.
		line.setBound(4, -1);
		assertEquals(4, line.boundStart());
		assertEquals(-1, line.boundEnd());
	}

	@Test
	void lineHeightPaddingAndFontSizeMoveTheLines() {
		TextArea h = area(KANA, 130, 400);
		((LineAperture) fn(h, "LineAperture")).toSingleMoreHalfFeed();
		h.infuse();
		// One and a half feeds: 1.5 * 15.1328125.
		assertEquals(22.69921875, h.textLines()[1].lineSendPoint());

		TextArea p = area(KANA, 136, 400);
		// Padding of 3 on both sides of width 136 leaves a 130 line at x 3, and the top padding
		// moves the first line down by 3.
		p.setPaddingTop(3);
		p.setPaddingLeft(3);
		p.setPaddingRight(3);
		p.infuse();
		assertEquals(3.0, p.textLines()[0].charSendPoint());
		assertEquals(130.0, p.textLines()[0].charSendLength());
		assertEquals(3.0, p.textLines()[0].lineSendPoint());

		TextArea big = area(KANA, 130, 400);
		big.setTextLayerValue("FontSize", "20pt");
		// At 20pt, 130 / 20 = 6.5, so six chars fit per line.
		assertEquals("あいうえおか\nきくけこさし\nすせそ\n", big.toString());
		// The feed scales with size: 15.1328125 / 13 * 20 = 23.28125.
		assertEquals(23.28125, big.textLines()[1].lineSendPoint());
	}

	@Test
	void characterClassesIncludeTheirFirstLettersAndFullWidthMarks() {
		// The first letter of each range counts, in both the char and int overloads.
		assertTrue(TextUtility.isHiragana('ぁ') && TextUtility.isKatakana('ァ') && TextUtility.isKanji('一'));
		assertTrue(TextUtility.isHiragana((int) 'ぁ') && TextUtility.isKatakana((int) 'ァ') && TextUtility.isKanji((int) '一'));
		TextArea bang = area("！a", 100, 400);
		bang.infuse();
		// The full-width ！ is 13 wide, like kana.
		assertEquals(13.0, bang.textLines()[0].letters().getX(1));
		TextArea half = area("ｱa", 100, 400);
		half.infuse();
		// The half-width katakana is measured with the kernel's default Asian font at 13pt.
		assertEquals(CharMetrix.charWidth("和田研細丸ゴシック2000P", 0, 13f, 'ｱ'), half.textLines()[0].letters().getX(1));
	}

	@Test
	void aCodePointPastTheCharsIsNotJudgedByItsLowBits() throws Exception {
		final boolean[] half = new boolean[2];
		Thread t = new Thread(() -> {
			half[0] = TextUtility.isTypeHalfChar('a');
			// The low 16 bits of 0x20061 are 0x61, the code of 'a', but the whole code point must
			// not be taken as half-width.
			half[1] = TextUtility.isTypeHalfChar(0x20061);
		}, "LayoutTest-codePoint");
		t.start();
		t.join();
		assertTrue(half[0]);
		assertFalse(half[1]);
	}

	@Test
	void codePointModeKeepsSurrogatePairsWhole() {
		// 𠮷 is a surrogate pair, two chars that make one code point.
		String t = "あいうえおかきくけ𠮷さしすせそ";
		TextArea chars = area(t, 130, 400);
		chars.infuse();
		assertEquals(9, chars.textLines()[0].boundEnd());
		TextArea cp = area(t, 130, 400);
		cp.setCharOperationMode(true);
		// In code point mode the pair stays whole on the first line.
		assertEquals("あいうえおかきくけ𠮷\nさしすせそ\n", cp.toString());
	}
}
