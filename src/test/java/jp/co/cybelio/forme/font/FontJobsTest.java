/*
 * Tests loading fonts from files and the metrics and cmap lookups read from them. Several tests
 * patch table bytes in memory to reach unusual parsing paths. Others cover measuring fonts
 * registered under custom names, falling back to the JVM's fonts, and mapping names for AWT. Font
 * files come from installed packages through TestFonts, so a test is skipped when its package is
 * absent.
 */
package jp.co.cybelio.forme.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.c2software.documentparser.fonts.opentype.type.Tag;
import jp.co.cybelio.forme.font.ttf.loader.FontLoader;
import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme.util.text.awt.AWTModeUtility;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.documentparser.TTFData;
import jp.co.cybelio.forme2.documentparser.table.cmap;
import jp.co.cybelio.forme2.documentparser.table.glyf;
import jp.co.cybelio.forme2.documentparser.utility.TTFUtility;

/** フォントファイルの解析、登録した名前での計測、AWTへの切り替え。 */
class FontJobsTest {
	/**
	 * JUnit supplies a fresh directory for each test, and fonts are copied into it under their own
	 * file names.
	 */
	@TempDir
	Path tmp;

	@Test
	void parsesNamesAndFiguresOfAFontFile() throws Exception {
		String sans = TestFonts.copy(TestFonts.DEJAVU, "DejaVuSans.ttf", tmp).toString();
		// The 1 picks the first font in the file; the collection test shows that members are
		// counted from 1.
		OpenTypeKumihan k = FontLoader.loadFont(sans, 1);
		assertEquals(Arrays.asList("DejaVuSans", "DejaVu Sans"), Arrays.asList(k.getFamilyNames()));
		assertFalse(k.isJapaneseFont());
		// A second load of the same path and number returns the very same instance.
		assertSame(k, FontLoader.loadFont(sans, 1));
		TTFData d = new TTFData(k);
		assertEquals(2048, d.getUnit());
		assertEquals(1901.0, d.getAscentDouble());
		assertEquals(483.0, d.getDescent());
		assertEquals(6253, d.getAdvanceWidthLength());
		assertEquals(36, d.getGlyphID('A'));
		// A character the font lacks maps to glyph 0.
		assertEquals(0, d.getGlyphID('あ'));

		OpenTypeKumihan j = FontLoader.loadFont(TestFonts.copy(TestFonts.IPA, "ipagp.ttf", tmp).toString(), 1);
		assertEquals(Arrays.asList("IPAPGothic", "IPAPGothic", "IPA Pゴシック"), Arrays.asList(j.getFamilyNames()));
		assertTrue(j.isJapaneseFont());
		TTFData jd = new TTFData(j);
		assertTrue(jd.isProportionalFont());
		assertEquals(9091, jd.getGlyphID('あ'));
		// A code point above U+FFFF is passed as an int, because it lies beyond the char range.
		assertEquals(8124, jd.getGlyphID(0x20B9F));

		Path text = Files.write(tmp.resolve("not-a-font.ttf"), "hello, world".getBytes("UTF-8"));
		// A file that exists but is not a font yields null, whereas a missing path throws
		// IllegalFontPathException.
		assertNull(FontLoader.loadFont(text.toString(), 1));
		RuntimeException e = assertThrows(FontLoader.IllegalFontPathException.class,
				() -> FontLoader.loadFont(tmp.resolve("missing.ttf").toString(), 1));
		assertTrue(e.getMessage().startsWith("FONT ERROR: Invalid path in"), e.getMessage());
	}

	/** sfntの表ディレクトリでタグの項目の位置。 */
	private static int entry(ByteBuffer b, String tag) {
		// The sfnt header is 12 bytes, and each table record is 16 bytes starting with its 4-byte
		// tag. An absent tag drives r past the array and ends in IndexOutOfBoundsException.
		int r = 12;
		while (!tag.equals(new String(b.array(), r, 4, StandardCharsets.ISO_8859_1))) r += 16;
		return r;
	}

	private static ByteBuffer dejaVuSans() throws Exception {
		return ByteBuffer.wrap(Files.readAllBytes(TestFonts.find(TestFonts.DEJAVU, "DejaVuSans.ttf")));
	}

	@Test
	void loadsFontsLackingATable() throws Exception {
		ByteBuffer b = dejaVuSans();
		b.put(entry(b, "OS/2"), (byte) 'x').put(entry(b, "glyf"), (byte) 'x'); // OS/2もglyfも無い(CFFのフォントと同様)
		// The record's offset field at +8 gives the start of cmap. Adding 4 skips version and
		// numTables, and 8 × 3 reaches the platformID of the fourth 8-byte encoding record.
		b.putShort(b.getInt(entry(b, "cmap") + 8) + 4 + 8 * 3, (short) 0); // (3,1)のformat 4を(0,1)に: (3,x)のformat 4が無い
		OpenTypeKumihan k = new OpenTypeKumihan(b.array(), 0);
		assertFalse(k.isJapaneseFont());
		TTFData d = new TTFData(k);
		assertEquals(0, d.getGlyphID('A'));
		// 'A' now maps to 0. A code point above U+FFFF, which a format 4 subtable cannot hold,
		// still resolves and counts as possible.
		assertEquals(5373, d.getGlyphID(0x10300));
		assertTrue(d.isPossibleChar(0x10300));
	}

	@Test
	void externalLeadingIsTheLineGapLessTheExtraWinHeight() throws Exception {
		ByteBuffer b = dejaVuSans();
		b.putShort(b.getInt(entry(b, "hhea") + 8) + 8, (short) 200); // lineGap
		int os2 = b.getInt(entry(b, "OS/2") + 8);
		b.putShort(os2 + 74, (short) (b.getShort(os2 + 74) + 50)); // usWinAscent
		// The expected 150 is the 200 line gap less the 50 added to usWinAscent.
		assertEquals(150.0, new TTFData(new OpenTypeKumihan(b.array(), 0)).getExternalLeading());
	}

	@Test
	void parsesGlyphOutlines() throws Exception {
		glyf g = (glyf) new OpenTypeKumihan(dejaVuSans().array(), 0).getTable(Tag.glyf);
		// getGlyph takes a char and getGlyph2 an int, and both must agree for the same glyph
		// index.
		assertNull(g.getGlyph((char) 3)); // スペースは空のグリフ
		assertNull(g.getGlyph2(3));
		// 'a': 輪郭2つに点が多数、繰り返しと前と同じx/yのフラグを持つ
		assertEquals(299, g.getGlyph((char) 68).size());
		assertEquals(299, g.getGlyph2(68).size());
	}

	@Test
	void keepsTheCmapTableAsLongAsItIs() throws Exception {
		// DejaVuSansの5つの記録は3つのサブテーブルを共有する
		assertEquals(7056, ((cmap) new OpenTypeKumihan(dejaVuSans().array(), 0).getTable(Tag.cmap)).getBytes().length);
	}

	@Test
	void readsABaseCoordinateWithAVariationIndex() throws Exception {
		ByteBuffer b = dejaVuSans();
		int math = entry(b, "MATH");
		b.putInt(math, 0x42415345); // MATHの表を"BASE"に
		// Positioning at the table's offset makes the relative putShort calls below overwrite the
		// old MATH data from its start.
		b.position(b.getInt(math + 8));
		// BASE: 横のAxis、romnの1つ、latnのBaseValuesに書式3の座標100、その先にVariationIndex(outer 1, inner 0)
		for (int v : new int[] {1, 0, 8, 0, 4, 10, 1, 0x726F, 0x6D6E, 1, 0x6C61, 0x746E, 8, 6, 0, 0, 0, 1, 6, 3, 100, 6, 1, 0, 0x8000})
			b.putShort((short) v);
		TTFData d = new TTFData(new OpenTypeKumihan(b.array(), 0));
		// The variation index stored after the coordinate leaves the value read back at the plain
		// 100.
		assertEquals(100.0, d.getBaseLineValue(TTFUtility.ROMAN_BASELINE, TTFUtility.LATN_LANGUAGE));
	}

	@Test
	void measuresRegisteredFontsInPoints() throws Exception {
		// The registered name differs from the font's own family names, so lookups under it depend
		// on this registration.
		CharMetrix.setFontPath("Jobs Sans", 1, TestFonts.copy(TestFonts.DEJAVU, "DejaVuSans.ttf", tmp).toString());
		// These values equal font units over 2048 times the size. 'A' is 1401 / 2048 × 10, and the
		// height is (1901 + 483) / 2048 × 10 = 11.640625. The descent is 483 / 2048 × 10.
		assertEquals(6.8408203125, CharMetrix.charWidth("Jobs Sans", 0, 10f, 'A'));
		assertEquals(2.7783203125, CharMetrix.charWidth("Jobs Sans", 0, 10f, (int) 'i'));
		// 'あ' is glyph 0 in this font, yet it still measures the full 10pt.
		assertEquals(10.0, CharMetrix.charWidth("Jobs Sans", 0, 10f, 'あ'));
		assertEquals(11.640625, CharMetrix.getHeight("Jobs Sans", 0, 10f));
		assertEquals(13.96875, CharMetrix.getHeight("Jobs Sans", 0, 12f));
		assertEquals(2.3583984375, CharMetrix.getDecent("Jobs Sans", 0, 10.0));

		CharMetrix.setFontPath("Jobs Gothic", 1, TestFonts.copy(TestFonts.IPA, "ipag.ttf", tmp).toString());
		assertEquals(10.0, CharMetrix.charWidth("Jobs Gothic", 0, 10f, 'あ'));
		// In this font the full-width 'あ' takes the whole size, and Latin 'A' takes exactly half.
		assertEquals(5.0, CharMetrix.charWidth("Jobs Gothic", 0, 10f, 'A'));
		assertEquals(10.0, CharMetrix.getHeight("Jobs Gothic", 0, 10f));
		assertEquals(1.201171875, CharMetrix.getDecent("Jobs Gothic", 0, 10.0));
	}

	@Test
	void unregisteredNamesFallBackToTheJvmFonts() {
		// An unregistered name gives the same width, height and descent as AWTModeUtility.
		assertEquals(AWTModeUtility.charWidth("Serif", 0, 10f, 'A'), CharMetrix.charWidth("Serif", 0, 10f, 'A'));
		assertEquals(AWTModeUtility.getHeight("Serif", 0, 10f), CharMetrix.getHeight("Serif", 0, 10f));
		assertEquals(AWTModeUtility.getDescent("Serif", 0, 10.0), CharMetrix.getDecent("Serif", 0, 10.0));
		assertTrue(0 < CharMetrix.charWidth("Serif", 0, 10f, 'A'));
	}

	@Test
	void mapsPostScriptNamesToFullNames() {
		FontNameAWT.addFontName(new String[] {"JobsPSName", "Jobs Full Name"});
		// A name pair maps both the PostScript name and the full name to the full name. Unknown
		// names come back unchanged, and null stays null.
		assertEquals("Jobs Full Name", FontNameAWT.getAWTFontName("JobsPSName"));
		assertEquals("Jobs Full Name", FontNameAWT.getAWTFontName("Jobs Full Name"));
		assertEquals("Jobs Unknown", FontNameAWT.getAWTFontName("Jobs Unknown"));
		assertNull(FontNameAWT.getAWTFontName(null));
	}

	@Test
	void keepsMappedNamesOnceAnotherThreadAsks() throws Exception {
		FontNameAWT.addFontName(new String[] {"JobsEarlyPS", "Jobs Early Full"});
		// A single-element array maps a name to itself.
		FontNameAWT.addFontName(new String[] {"JobsSoloPS"});
		String[] seen = new String[1];
		// The array lets the lambda hand back its result, and join makes that write visible to
		// this thread.
		Thread other = new Thread(() -> seen[0] = FontNameAWT.getAWTFontName("JobsEarlyPS"));
		other.start();
		other.join();
		assertEquals("Jobs Early Full", seen[0]);
		FontNameAWT.addFontName(new String[] {"JobsLatePS", "Jobs Late Full"});
		FontNameAWT.addFontName(new String[] {"JobsLaterPS", "Jobs Later Full"});
		FontNameAWT.addFontName(new String[] {"JobsLateSoloPS"});
		// Entries added after another thread has read the map are still found, and the earlier
		// ones remain.
		assertEquals("JobsLateSoloPS", FontNameAWT.getAWTFontName("JobsLateSoloPS"));
		assertEquals("Jobs Early Full", FontNameAWT.getAWTFontName("JobsEarlyPS"));
		assertEquals("Jobs Late Full", FontNameAWT.getAWTFontName("JobsLatePS"));
		assertEquals("Jobs Later Full", FontNameAWT.getAWTFontName("Jobs Later Full"));
	}
}
