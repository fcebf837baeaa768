package jp.co.cybelio.forme.font;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.cybelio.forme.font.ttf.loader.FontLoader;
import jp.co.cybelio.forme.util.text.CharMetrix;
import jp.co.cybelio.forme.util.text.awt.AWTModeUtility;
import jp.co.cybelio.forme2.documentparser.OpenTypeKumihan;
import jp.co.cybelio.forme2.documentparser.TTFData;

/** フォントファイルの解析、登録した名前での計測、AWTへの切り替え。 */
class FontJobsTest {
	@TempDir
	Path tmp;

	@Test
	void parsesNamesAndFiguresOfAFontFile() throws Exception {
		String sans = TestFonts.copy(TestFonts.DEJAVU, "DejaVuSans.ttf", tmp).toString();
		OpenTypeKumihan k = FontLoader.loadFont(sans, 1);
		assertEquals(Arrays.asList("DejaVuSans", "DejaVu Sans"), Arrays.asList(k.getFamilyNames()));
		assertFalse(k.isJapaneseFont());
		assertSame(k, FontLoader.loadFont(sans, 1));
		TTFData d = new TTFData(k);
		assertEquals(2048, d.getUnit());
		assertEquals(1901.0, d.getAscentDouble());
		assertEquals(483.0, d.getDescent());
		assertEquals(6253, d.getAdvanceWidthLength());
		assertEquals(36, d.getGlyphID('A'));
		assertEquals(0, d.getGlyphID('あ'));

		OpenTypeKumihan j = FontLoader.loadFont(TestFonts.copy(TestFonts.IPA, "ipagp.ttf", tmp).toString(), 1);
		assertEquals(Arrays.asList("IPAPGothic", "IPAPGothic", "IPA Pゴシック"), Arrays.asList(j.getFamilyNames()));
		assertTrue(j.isJapaneseFont());
		TTFData jd = new TTFData(j);
		assertTrue(jd.isProportionalFont());
		assertEquals(9091, jd.getGlyphID('あ'));
		assertEquals(8124, jd.getGlyphID(0x20B9F));

		Path text = Files.write(tmp.resolve("not-a-font.ttf"), "hello, world".getBytes("UTF-8"));
		assertNull(FontLoader.loadFont(text.toString(), 1));
		RuntimeException e = assertThrows(FontLoader.IllegalFontPathException.class,
				() -> FontLoader.loadFont(tmp.resolve("missing.ttf").toString(), 1));
		assertTrue(e.getMessage().startsWith("FONT ERROR: Invalid path in"), e.getMessage());
	}

	@Test
	void measuresRegisteredFontsInPoints() throws Exception {
		CharMetrix.setFontPath("Jobs Sans", 1, TestFonts.copy(TestFonts.DEJAVU, "DejaVuSans.ttf", tmp).toString());
		assertEquals(6.8408203125, CharMetrix.charWidth("Jobs Sans", 0, 10f, 'A'));
		assertEquals(2.7783203125, CharMetrix.charWidth("Jobs Sans", 0, 10f, (int) 'i'));
		assertEquals(10.0, CharMetrix.charWidth("Jobs Sans", 0, 10f, 'あ'));
		assertEquals(11.640625, CharMetrix.getHeight("Jobs Sans", 0, 10f));
		assertEquals(13.96875, CharMetrix.getHeight("Jobs Sans", 0, 12f));
		assertEquals(2.3583984375, CharMetrix.getDecent("Jobs Sans", 0, 10.0));

		CharMetrix.setFontPath("Jobs Gothic", 1, TestFonts.copy(TestFonts.IPA, "ipag.ttf", tmp).toString());
		assertEquals(10.0, CharMetrix.charWidth("Jobs Gothic", 0, 10f, 'あ'));
		assertEquals(5.0, CharMetrix.charWidth("Jobs Gothic", 0, 10f, 'A'));
		assertEquals(10.0, CharMetrix.getHeight("Jobs Gothic", 0, 10f));
		assertEquals(1.201171875, CharMetrix.getDecent("Jobs Gothic", 0, 10.0));
	}

	@Test
	void unregisteredNamesFallBackToTheJvmFonts() {
		assertEquals(AWTModeUtility.charWidth("Serif", 0, 10f, 'A'), CharMetrix.charWidth("Serif", 0, 10f, 'A'));
		assertEquals(AWTModeUtility.getHeight("Serif", 0, 10f), CharMetrix.getHeight("Serif", 0, 10f));
		assertEquals(AWTModeUtility.getDescent("Serif", 0, 10.0), CharMetrix.getDecent("Serif", 0, 10.0));
		assertTrue(0 < CharMetrix.charWidth("Serif", 0, 10f, 'A'));
	}

	@Test
	void mapsPostScriptNamesToFullNames() {
		FontNameAWT.addFontName(new String[] {"JobsPSName", "Jobs Full Name"});
		assertEquals("Jobs Full Name", FontNameAWT.getAWTFontName("JobsPSName"));
		assertEquals("Jobs Full Name", FontNameAWT.getAWTFontName("Jobs Full Name"));
		assertEquals("Jobs Unknown", FontNameAWT.getAWTFontName("Jobs Unknown"));
		assertNull(FontNameAWT.getAWTFontName(null));
	}

	@Test
	void keepsMappedNamesOnceAnotherThreadAsks() throws Exception {
		FontNameAWT.addFontName(new String[] {"JobsEarlyPS", "Jobs Early Full"});
		FontNameAWT.addFontName(new String[] {"JobsSoloPS"});
		String[] seen = new String[1];
		Thread other = new Thread(() -> seen[0] = FontNameAWT.getAWTFontName("JobsEarlyPS"));
		other.start();
		other.join();
		assertEquals("Jobs Early Full", seen[0]);
		FontNameAWT.addFontName(new String[] {"JobsLatePS", "Jobs Late Full"});
		FontNameAWT.addFontName(new String[] {"JobsLaterPS", "Jobs Later Full"});
		FontNameAWT.addFontName(new String[] {"JobsLateSoloPS"});
		assertEquals("JobsLateSoloPS", FontNameAWT.getAWTFontName("JobsLateSoloPS"));
		assertEquals("Jobs Early Full", FontNameAWT.getAWTFontName("JobsEarlyPS"));
		assertEquals("Jobs Late Full", FontNameAWT.getAWTFontName("JobsLatePS"));
		assertEquals("Jobs Later Full", FontNameAWT.getAWTFontName("Jobs Later Full"));
	}
}
